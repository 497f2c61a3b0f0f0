/*
 * Connects a RecordViewHolder to its row layout. The constructor looks up thirteen views by id and
 * stores them in the holder's fields, failing if any is missing or has the wrong type. Four of
 * those views also get click listeners that call the holder's delete, download, select and play
 * handlers. unbind clears the fields and removes those listeners.
 */
package fm.teos.radio.ui.adapter.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fm.teos.radio.R;
import fm.teos.radio.ui.view.RoundedCornersImageView;

public class RecordViewHolder_ViewBinding implements Unbinder {
  private RecordViewHolder target;

  /**
   * These references to the clickable views are kept only so unbind can detach their listeners.
   */
  private View deleteRecordView;
  private View loadAudioView;
  private View recordSelectView;
  private View playAudioView;

  @UiThread
  public RecordViewHolder_ViewBinding(final RecordViewHolder target, View source) {
    this.target = target;

    // view is reused for each clickable lookup: it is found once, cast into the holder's field,
    // kept for unbind, and then given its listener.
    View view;
    target.nameAudioRecordingTextView = Utils.findRequiredViewAsType(source, R.id.nameAudioRecordingTextView, "field 'nameAudioRecordingTextView'", TextView.class);
    target.dateAudioRecordingTextView = Utils.findRequiredViewAsType(source, R.id.dateAudioRecordingTextView, "field 'dateAudioRecordingTextView'", TextView.class);
    target.downloadImageView = Utils.findRequiredViewAsType(source, R.id.downloadImageView, "field 'downloadImageView'", ImageView.class);
    target.recordImageView = Utils.findRequiredViewAsType(source, R.id.recordImageView, "field 'recordImageView'", RoundedCornersImageView.class);
    view = Utils.findRequiredView(source, R.id.deleteAudioImageView, "field 'deleteAudioImageView' and method 'onDeleteRecord'");
    target.deleteAudioImageView = Utils.castView(view, R.id.deleteAudioImageView, "field 'deleteAudioImageView'", ImageView.class);
    deleteRecordView = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a double tap
    // does not start two deletes or downloads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteRecord();
      }
    });
    view = Utils.findRequiredView(source, R.id.loadAudioImageView, "field 'loadAudioImageView' and method 'onStartDownload'");
    target.loadAudioImageView = Utils.castView(view, R.id.loadAudioImageView, "field 'loadAudioImageView'", ImageView.class);
    loadAudioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartDownload();
      }
    });
    target.progressLoadingLayout = Utils.findRequiredViewAsType(source, R.id.progressLoadingLayout, "field 'progressLoadingLayout'", LinearLayout.class);
    target.percentLoadingTextView = Utils.findRequiredViewAsType(source, R.id.percentLoadingTextView, "field 'percentLoadingTextView'", TextView.class);
    // backgroundImageRecord is stored as a plain View, so it needs no type check.
    target.backgroundImageRecord = Utils.findRequiredView(source, R.id.backgroundImageRecord, "field 'backgroundImageRecord'");
    view = Utils.findRequiredView(source, R.id.recordRelativeLayout, "field 'recordRelativeLayout' and method 'onRecordSelect'");
    target.recordRelativeLayout = Utils.castView(view, R.id.recordRelativeLayout, "field 'recordRelativeLayout'", RelativeLayout.class);
    recordSelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRecordSelect();
      }
    });
    view = Utils.findRequiredView(source, R.id.playAudioImageView, "field 'playAudioImageView' and method 'onStartPlaying'");
    target.playAudioImageView = Utils.castView(view, R.id.playAudioImageView, "field 'playAudioImageView'", ImageView.class);
    playAudioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartPlaying();
      }
    });
    target.downloadProgressBar = Utils.findRequiredViewAsType(source, R.id.downloadProgressBar, "field 'downloadProgressBar'", ProgressBar.class);
    target.percentSymbol = Utils.findRequiredViewAsType(source, R.id.percentSymbol, "field 'percentSymbol'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a second unbind call throws instead of touching
    // already-cleared listeners.
    this.target = null;

    target.nameAudioRecordingTextView = null;
    target.dateAudioRecordingTextView = null;
    target.downloadImageView = null;
    target.recordImageView = null;
    target.deleteAudioImageView = null;
    target.loadAudioImageView = null;
    target.progressLoadingLayout = null;
    target.percentLoadingTextView = null;
    target.backgroundImageRecord = null;
    target.recordRelativeLayout = null;
    target.playAudioImageView = null;
    target.downloadProgressBar = null;
    target.percentSymbol = null;

    // Listeners are removed from the kept views so the rows no longer call into the holder after
    // unbinding.
    deleteRecordView.setOnClickListener(null);
    deleteRecordView = null;
    loadAudioView.setOnClickListener(null);
    loadAudioView = null;
    recordSelectView.setOnClickListener(null);
    recordSelectView = null;
    playAudioView.setOnClickListener(null);
    playAudioView = null;
  }
}
