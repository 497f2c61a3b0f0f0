/*
 * Drives the live-radio page. On creation it fetches the schedule and shows the title, text and
 * image of its first entry. Its buttons send Intents to StreamService and play nothing themselves.
 * Between onStart and onStop it listens for the UPDATE_CONTROLS_INTENT broadcast, then hides the
 * buffering spinner and redraws the play/pause icon from StreamService.isPlayingLiveStream. The
 * chosen quality is kept in streamUrl and the on-air title in streamInfo, and both go out with the
 * next play Intent.
 */
package fm.teos.radio.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import fm.teos.radio.BuildConfig;
import fm.teos.radio.R;
import fm.teos.radio.api.ApiFacade;
import fm.teos.radio.entity.Program;
import fm.teos.radio.service.StreamService;
import fm.teos.radio.ui.ProgramActivity;
import fm.teos.radio.ui.view.CustomBackgroundDrawable;
import fm.teos.radio.ui.view.CustomBackgroundDrawableButton;
import fm.teos.radio.ui.view.RoundedCornersImageView;
import fm.teos.radio.utils.CheckingInternetConnection;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The live radio page: the programme on air, play/pause, stop and the stream quality. Playing is
 * done by StreamService, which toggles play and pause for the same URL.
 */
public class PlayFragment extends Fragment {

    /**
     * Set by StreamService on stop and close; cleared when the page starts playing.
     */
    public static boolean isStopService;

    /**
     * ButterKnife fills every bound field in onCreateView, so these views are null before that
     * call and must not be used earlier.
     */
    @BindView(R.id.imageViewMain)
    RoundedCornersImageView imageViewMain;
    @BindView(R.id.layoutButtonStop)
    LinearLayout layoutButtonStop;
    @BindView(R.id.layoutButtons)
    LinearLayout layoutButtons;
    @BindView(R.id.textViewTitleName)
    TextView textViewTitleName;
    @BindView(R.id.textViewSoundHQ)
    TextView textViewSoundHQ;
    @BindView(R.id.textViewSoundLQ)
    TextView textViewSoundLQ;
    @BindView(R.id.textViewDescription)
    TextView textViewDescription;
    @BindView(R.id.playMainImageView)
    ImageButton playMainImageView;
    @BindView(R.id.imageMainRelativeLayout)
    RelativeLayout imageMainRelativeLayout;
    @BindView(R.id.mainControlLayout)
    RelativeLayout mainControlLayout;
    @BindView(R.id.mainDataLayout)
    LinearLayout mainDataLayout;
    @BindView(R.id.bufferingProgressBar)
    ProgressBar bufferingProgressBar;
    @BindView(R.id.info_text_scroll_view)
    ScrollView infoScrollView;

    /**
     * Created in onCreate, so it already exists when onCreateView calls showStreamInfo.
     */
    private ApiFacade api;
    /**
     * The chosen quality; high until LQ is chosen.
     */
    private String streamUrl = BuildConfig.HQ_STREAM;
    /**
     * Title of the programme on air, handed to the service for its notification once known.
     */
    private String streamInfo;

    public static PlayFragment newInstance() {
        PlayFragment fragment = new PlayFragment();

        Bundle bundle = new Bundle();
        // An empty Bundle is attached so that getArguments() returns an object rather than null;
        // the page reads no parameters from it.
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = new ApiFacade();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_play, container, false);
        // Must run before any bound view is used, which includes the radius, shadow and
        // stream-info calls that follow.
        ButterKnife.bind(this, rootView);

        float radius = getResources().getDimension(R.dimen.default_radius);
        imageViewMain.setRadius(radius, radius, radius, radius, radius, radius, radius, radius);
        setBackgroundShadow();
        showStreamInfo();
        return rootView;
    }

    private void setBackgroundShadow() {
        // View.setBackground only exists from Jelly Bean on, so older devices keep the backgrounds
        // set in the layout and get no custom shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imageMainRelativeLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            imageMainRelativeLayout.setBackground(new CustomBackgroundDrawable(
                    getResources().getDimension(R.dimen.record_image_margin),
                    getResources().getDimension(R.dimen.record_image_margin),
                    getResources().getDimension(R.dimen.image_corner_radius)));
            playMainImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            playMainImageView.setBackground(new CustomBackgroundDrawableButton(
                    getResources().getDimension(R.dimen.play_button_radius),
                    getResources().getDimension(R.dimen.play_button_shadow)));
        }
    }

    /**
     * The first programme of the schedule is the one on air.
     */
    private void showStreamInfo() {
        // The callback arrives later on the main thread, after onCreateView has returned, so the
        // views are bound by then but the page may already be gone.
        api.getCurrentStreamInfo(new Callback<List<Program>>() {
            @Override
            public void success(List<Program> programs, Response response) {
                // The page may be gone by the time the answer comes.
                if (getActivity() == null || programs == null || programs.isEmpty()) {
                    return;
                }
                Program program = programs.get(0);
                // Kept so that a later play tap can pass the title to the service. Until this
                // callback has run, play Intents carry no stream_info extra.
                streamInfo = program.title;
                textViewTitleName.setText(program.title);
                // content holds HTML, which ProgramActivity's helper turns into plain text before
                // it is shown.
                textViewDescription.setText(ProgramActivity.html2text(program.content));
                // Glide is tied to this fragment, so the image load follows the fragment's
                // lifecycle instead of the activity's.
                Glide.with(PlayFragment.this).load(program.image).into(imageViewMain);
            }

            @Override
            public void failure(RetrofitError error) {
                // A toast appears only when the device is offline, so a server error while online
                // fails silently. getContext() is checked first because the fragment may already
                // be detached.
                if (getContext() != null && !new CheckingInternetConnection(getContext()).connected()) {
                    Toast.makeText(getContext(), getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Broadcasts sent while the page is stopped are missed. Calling updatePlayButton right
        // after registering brings the icon up to date with any change made in the meantime.
        getActivity().registerReceiver(updateControlsReceiver, new IntentFilter(StreamService.UPDATE_CONTROLS_INTENT));
        updatePlayButton();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Matches the registration in onStart. Unregistering a receiver that is not registered
        // throws, so the two calls must stay paired.
        getActivity().unregisterReceiver(updateControlsReceiver);
    }

    private final BroadcastReceiver updateControlsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any controls update ends the buffering phase that a play tap started, whatever the
            // new state is.
            bufferingProgressBar.setVisibility(View.GONE);
            updatePlayButton();
        }
    };

    private void updatePlayButton() {
        // Reads the service's static flag rather than extras from the broadcast, so the icon
        // always shows the last state the service recorded.
        playMainImageView.setImageResource(StreamService.isPlayingLiveStream ? R.drawable.ic_pause : R.drawable.ic_play);
    }

    @OnClick(R.id.playMainImageView)
    public void playButtonClick() {
        // Marks the live stream as the source before the service receives the Intent.
        StreamService.setPlayingSourceName(StreamService.LIVE_STREAM);
        isStopService = false;
        // Stays visible until the next UPDATE_CONTROLS_INTENT broadcast hides it.
        bufferingProgressBar.setVisibility(View.VISIBLE);
        Intent intent = new Intent(getActivity(), StreamService.class);
        intent.putExtra("url", streamUrl);
        if (streamInfo != null) {
            intent.putExtra("stream_info", streamInfo);
        }
        // startService starts the service if needed and delivers each later tap to the instance
        // already running.
        getActivity().startService(intent);
    }

    @OnClick(R.id.layoutButtonStop)
    public void stopButtonClick() {
        Intent intent = new Intent(getActivity(), StreamService.class);
        // Stop is sent as an action on an ordinary start Intent rather than through stopService,
        // so the service handles the stop itself.
        intent.setAction(StreamService.ACTION_STOP);
        getActivity().startService(intent);
    }

    @OnClick(R.id.textViewSoundHQ)
    public void onCheckedSoundHQ() {
        chooseStream(BuildConfig.HQ_STREAM, textViewSoundHQ, textViewSoundLQ);
    }

    @OnClick(R.id.textViewSoundLQ)
    public void onCheckedSoundLQ() {
        chooseStream(BuildConfig.LQ_STREAM, textViewSoundLQ, textViewSoundHQ);
    }

    /**
     * A playing live stream restarts on the new URL; the same URL again would only pause it.
     */
    private void chooseStream(String url, TextView chosen, TextView other) {
        // The colours are set again on every tap. When url already equals streamUrl, nothing else
        // changes.
        chosen.setTextColor(getResources().getColor(R.color.active_buttons));
        other.setTextColor(getResources().getColor(R.color.not_active_buttons));
        // Worked out before streamUrl is overwritten. For example, if HQ is playing and LQ is
        // tapped, the result is true and the stream replays on LQ. Tapping HQ while HQ plays gives
        // false, so the toggle never pauses the stream. When nothing is playing, the choice is
        // only stored for the next play tap.
        boolean restart = StreamService.isPlayingLiveStream && !url.equals(streamUrl);
        streamUrl = url;
        // Goes through the normal play path, so a restart also marks the live source, shows the
        // spinner and sends the title.
        if (restart) {
            playButtonClick();
        }
    }
}
