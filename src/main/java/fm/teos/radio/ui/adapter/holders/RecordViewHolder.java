/*
 * Shows one audio record in a RecyclerView list and lets the user select, download, delete or play
 * it through the row's RecordsViewModel. bind resets every view the previous record could have
 * changed, then fills in the image, title and date. It registers a RecordCallback so the model can
 * redraw the row as downloads progress and finish. Click handlers wired by ButterKnife forward to
 * the same model, and setupItemRecord derives all button and highlight state from the model's
 * exist, select and loading flags. recycle undoes bind's Glide loads and callback, so bind must
 * run again before the holder is used.
 */
package fm.teos.radio.ui.adapter.holders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import fm.teos.radio.BuildConfig;
import fm.teos.radio.R;
import fm.teos.radio.entity.Record;
import fm.teos.radio.ui.records.RecordCallback;
import fm.teos.radio.ui.records.RecordsViewModel;
import fm.teos.radio.ui.view.RoundedCornersImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class RecordViewHolder extends RecyclerView.ViewHolder {

    private Context context;

    @BindView(R.id.nameAudioRecordingTextView)
    TextView nameAudioRecordingTextView;
    @BindView(R.id.dateAudioRecordingTextView)
    TextView dateAudioRecordingTextView;
    @BindView(R.id.downloadImageView)
    ImageView downloadImageView;
    @BindView(R.id.recordImageView)
    RoundedCornersImageView recordImageView;
    @BindView(R.id.deleteAudioImageView)
    ImageView deleteAudioImageView;
    @BindView(R.id.loadAudioImageView)
    ImageView loadAudioImageView;
    @BindView(R.id.progressLoadingLayout)
    LinearLayout progressLoadingLayout;
    @BindView(R.id.percentLoadingTextView)
    TextView percentLoadingTextView;
    @BindView(R.id.backgroundImageRecord)
    View backgroundImageRecord;
    @BindView(R.id.recordRelativeLayout)
    RelativeLayout recordRelativeLayout;
    @BindView(R.id.playAudioImageView)
    ImageView playAudioImageView;
    @BindView(R.id.downloadProgressBar)
    ProgressBar downloadProgressBar;
    @BindView(R.id.percentSymbol)
    TextView percentSymbol;

    private RecordsViewModel model;
    private Record record;
    // The image request's target, which Glide can't find through the view, so it is cleared here.
    private SimpleTarget<Drawable> imageTarget;

    public RecordViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Holders are reused for other records, so the old image requests are cancelled and the views
     * reset first. Otherwise a load started for the previous record could finish later and
     * overwrite this row's image.
     */
    public void bind(RecordsViewModel recordsViewModel, Context context) {
        Glide.with(context).clear(recordImageView);
        Glide.with(context).clear(imageTarget);
        recordImageView.setImageDrawable(null);
        backgroundImageRecord.setBackgroundDrawable(null);

        // These defaults matter because setupButtonItem's loading branch leaves playAudioImageView
        // untouched and relies on it already being hidden.
        nameAudioRecordingTextView.setTextColor(context.getResources().getColor(R.color.not_select_item_color));
        downloadImageView.setVisibility(View.GONE);
        deleteAudioImageView.setVisibility(View.GONE);
        loadAudioImageView.setVisibility(View.GONE);
        progressLoadingLayout.setVisibility(View.GONE);
        playAudioImageView.setVisibility(View.GONE);

        // model and context must be set before setupItemRecord runs, because setupMainDataRecord
        // reads context and every setup step reads model.
        model = recordsViewModel;
        this.context = context;
        record = recordsViewModel.getRecord();

        float cornerRadius = context.getResources().getDimension(R.dimen.default_radius);
        recordImageView.setRadius(cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius);

        // The returned target is kept so the next bind or recycle can cancel this request.
        imageTarget = Glide.with(context)
                .load(record.image)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        recordImageView.setImageDrawable(resource);
                    }
                });
        // A record with no title is labelled with the first five words of its content instead.
        if (record.title == null || record.title.isEmpty()) {
            nameAudioRecordingTextView.setText(takeNumberOfWords(0, 5, record.content));
        } else {
            nameAudioRecordingTextView.setText(record.title);
        }

        // record.date is passed as seconds; getDate scales it to milliseconds.
        dateAudioRecordingTextView.setText(getDate(record.date));

        setupItemRecord();
        setupListener();
    }

    // Cuts the content after the given number of whitespace-separated words and appends "..."
    private String takeNumberOfWords(int currentIndex, int maxSpaceCount, String content) {
        // Example: "one two three four five six" is cut at the fifth space (index 23), giving "one
        // two three four five...". With fewer than five spaces, the whole content gets "..."
        // appended. content must be non-null. Spaces are counted from currentIndex on.
        int spaceCount = 0;
        String newContent;

        String contentResult;

        // Empty content gives back record.title unchanged, with no "..." added.
        if (content.length() == 0) {
            return record.title;
        }

        contentResult = content;

        for (int i = 0; i < content.length() - currentIndex; i++) {
            if (Character.isWhitespace(content.charAt(currentIndex + i))) {
                spaceCount++;
                // In the recursive call, the character at currentIndex is the space where the
                // previous cut ended. That space is counted, but the target is raised by one so
                // the cut falls on the next space rather than at length zero.
                if (maxSpaceCount == spaceCount && i == 0) {
                    maxSpaceCount++;
                }

                if (maxSpaceCount == spaceCount && i != 0) {
                    // i counts from currentIndex: bind passes 0, and the recursive call passes the
                    // previous cut length.
                    currentIndex += i;
                    newContent = content.substring(0, currentIndex);
                    contentResult = newContent;
                    break;
                }
            }
        }

        // Handles a cut that ends in a one-letter word: it counts one more space from the previous
        // cut. "a b c d e f g" is first cut to "a b c d e" (length 9, index 7 is a space). The
        // recursion cuts "a b c d e f", which ends in a one-letter word too, so it recurses once
        // more and finds no space left: "a b c d e f g...".
        if (contentResult.length() < content.length() && contentResult.length() >= 3
                && Character.isWhitespace(contentResult.charAt(contentResult.length() - 2))) {
            newContent = takeNumberOfWords(currentIndex, 1, content);
            // The recursive result always ends in "...", so that suffix is removed and added once
            // more to avoid a doubled ellipsis.
            newContent = newContent.substring(0, newContent.length() - 3);
            return newContent.concat("...");
        } else {
            contentResult = contentResult.concat("...");
        }

        return contentResult;
    }

    @OnClick(R.id.loadAudioImageView)
    void onStartDownload() {
        deleteAudioImageView.setVisibility(View.GONE);
        loadAudioImageView.setVisibility(View.GONE);
        playAudioImageView.setVisibility(View.GONE);
        // One application id shows a numeric percent starting at "0" and hides the bar. Every
        // other id shows the progress bar and hides the percent text and its symbol.
        if (BuildConfig.APPLICATION_ID.equals("ua.radiom")) {
            progressLoadingLayout.setVisibility(View.VISIBLE);
            percentLoadingTextView.setText("0");
            downloadProgressBar.setVisibility(View.GONE);
        } else {
            progressLoadingLayout.setVisibility(View.VISIBLE);
            downloadProgressBar.setVisibility(View.VISIBLE);
            percentLoadingTextView.setVisibility(View.GONE);
            percentSymbol.setVisibility(View.GONE);
        }
        // The views are switched before the model is told, and later progress arrives through the
        // callback's onStartDownload.
        model.startDownload();
    }

    @OnClick(R.id.deleteAudioImageView)
    void onDeleteRecord() {
        model.deleteRecord();
    }

    @OnClick(R.id.recordRelativeLayout)
    void onRecordSelect() {
        model.setRecordSelect();
    }

    @OnClick(R.id.playAudioImageView)
    void onStartPlaying() {
        model.onStartPlaying();
        playAudioImageView.setVisibility(View.GONE);
    }

    @SuppressLint("SimpleDateFormat")
    private String getDate(long time) {
        // Seconds become milliseconds and are formatted in the device's time zone, with two spaces
        // between date and time; in UTC, time 86400 gives "02.01.1970  00:00".
        Date date = new Date(time * 1000L);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(date);
    }

    private void setupListener() {
        // Each bind registers a new callback on the current model, and recycle removes it. Apart
        // from progress and play, every event simply rebuilds the row's state from the model.
        model.setRecordCallback(new RecordCallback() {
            @Override
            public void onSelectRecord(RecordsViewModel recordsViewModel) {
                setupItemRecord();
            }

            @Override
            public void onStartDownload(RecordsViewModel recordsViewModel, int percentLoading) {
                // Only this branch writes the percent value; the other branch just keeps the bar
                // visible and ignores percentLoading.
                if (BuildConfig.APPLICATION_ID.equals("ua.radiom")) {
                    deleteAudioImageView.setVisibility(View.GONE);
                    loadAudioImageView.setVisibility(View.GONE);
                    progressLoadingLayout.setVisibility(View.VISIBLE);
                    percentLoadingTextView.setText(String.valueOf(percentLoading));
                } else {
                    deleteAudioImageView.setVisibility(View.GONE);
                    loadAudioImageView.setVisibility(View.GONE);
                    progressLoadingLayout.setVisibility(View.VISIBLE);
                    percentLoadingTextView.setVisibility(View.GONE);
                    downloadProgressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinishDownload(RecordsViewModel recordsViewModel) {
                setupItemRecord();
            }

            @Override
            public void onDeletedSuccess() {
                setupItemRecord();
            }

            @Override
            public void onStartPlaying(RecordsViewModel recordsViewModel) {
                playAudioImageView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Rebuilds all model-driven views in a fixed order: the download marker, then the selection
     * highlight, then the buttons.
     */
    private void setupItemRecord() {
        setupSyncImage();
        setupMainDataRecord();
        setupButtonItem();
    }

    private void setupSyncImage() {
        if (model.isRecordExist()) {
            downloadImageView.setVisibility(View.VISIBLE);
        } else {
            downloadImageView.setVisibility(View.GONE);
            // When the record is not stored, any leftover download bar is hidden along with the
            // marker.
            downloadProgressBar.setVisibility(View.GONE);
        }
    }

    private void setupMainDataRecord() {
        if (model.isRecordSelect()) {
            backgroundImageRecord.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.img_play));
            nameAudioRecordingTextView.setTextColor(context.getResources().getColor(R.color.select_item_color));
        } else {
            backgroundImageRecord.setBackgroundDrawable(null);
            nameAudioRecordingTextView.setTextColor(context.getResources().getColor(R.color.not_select_item_color));
        }
    }

    private void setupButtonItem() {
        // Loading takes priority over selection: a record that is still downloading shows only its
        // progress, whatever its selected state.
        if (model.isRecordLoading()) {
            deleteAudioImageView.setVisibility(View.GONE);
            loadAudioImageView.setVisibility(View.GONE);
            progressLoadingLayout.setVisibility(View.VISIBLE);
        } else if (model.isRecordSelect()) {
            // A selected record always shows play; it shows delete if the record is stored, or
            // load if it is not.
            if (model.isRecordExist()) {
                deleteAudioImageView.setVisibility(View.VISIBLE);
                loadAudioImageView.setVisibility(View.GONE);
                playAudioImageView.setVisibility(View.VISIBLE);
            } else {
                deleteAudioImageView.setVisibility(View.GONE);
                loadAudioImageView.setVisibility(View.VISIBLE);
                playAudioImageView.setVisibility(View.VISIBLE);
            }
            progressLoadingLayout.setVisibility(View.GONE);
        } else {
            deleteAudioImageView.setVisibility(View.GONE);
            loadAudioImageView.setVisibility(View.GONE);
            progressLoadingLayout.setVisibility(View.GONE);
            playAudioImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the context and model from the last bind, so it must not be called before bind. After
     * it runs, model is null and the click handlers would fail until the next bind.
     */
    public void recycle(){
        Glide.with(context).clear(recordImageView);
        Glide.with(context).clear(imageTarget);
        recordImageView.setImageDrawable(null);
        model.setRecordCallback(null);
        model = null;
    }
}
