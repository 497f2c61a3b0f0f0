/*
 * Connects a ProgramActivity to the views in its layout. The constructor looks up each required
 * view in the source hierarchy and stores it in the activity's fields. It also attaches debounced
 * click listeners to the play and back buttons, which call onPlay and onBackImagePressed. unbind
 * undoes this exactly once: it nulls the activity's view fields and removes both listeners, so it
 * may only follow a completed constructor.
 */
package fm.teos.radio.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fm.teos.radio.R;
import fm.teos.radio.ui.view.RoundedCornersImageView;

public class ProgramActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind treats null as meaning the bindings were
   * already cleared.
   */
  private ProgramActivity target;

  /**
   * Holds the backButtonImage view, which has no field on the activity, so that unbind can still
   * remove its listener.
   */
  private View view7f080021;

  /**
   * Holds the play button view so that unbind can remove the listener set on it.
   */
  private View view7f08002b;

  @UiThread
  public ProgramActivity_ViewBinding(ProgramActivity target) {
    // Uses the window's decor view as the search root, so every id is looked up across the whole
    // activity window; the content view must already be set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProgramActivity_ViewBinding(final ProgramActivity target, View source) {
    this.target = target;

    View view;
    target.titleActionBarTextView = Utils.findRequiredViewAsType(source, R.id.titleActionBarTextView, "field 'titleActionBarTextView'", TextView.class);
    target.titleListeningProgramTextView = Utils.findRequiredViewAsType(source, R.id.titleListeningProgramTextView, "field 'titleListeningProgramTextView'", TextView.class);
    target.dateListeningProgramTextView = Utils.findRequiredViewAsType(source, R.id.dateListeningProgramTextView, "field 'dateListeningProgramTextView'", TextView.class);
    target.passedTimeTextView = Utils.findRequiredViewAsType(source, R.id.passedTimeTextView, "field 'passedTimeTextView'", TextView.class);
    target.leftTimeTextView = Utils.findRequiredViewAsType(source, R.id.leftTimeTextView, "field 'leftTimeTextView'", TextView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
    // The play button is found once as a plain View so the same instance receives both the cast
    // field and the listener; the description names both uses so a missing id reports them
    // together.
    view = Utils.findRequiredView(source, R.id.buttonPlayImageView, "field 'buttonPlayImageView' and method 'onPlay'");
    target.buttonPlayImageView = Utils.castView(view, R.id.buttonPlayImageView, "field 'buttonPlayImageView'", ImageView.class);
    view7f08002b = view;
    // A debouncing listener drops rapid repeat clicks, so one burst of taps calls onPlay once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlay();
      }
    });
    target.programImageView = Utils.findRequiredViewAsType(source, R.id.programImageView, "field 'programImageView'", RoundedCornersImageView.class);
    target.descriptionListeningProgramTextView = Utils.findRequiredViewAsType(source, R.id.descriptionListeningProgramTextView, "field 'descriptionListeningProgramTextView'", TextView.class);
    target.emptyListTextView = Utils.findRequiredViewAsType(source, R.id.emptyListTextView, "field 'emptyListTextView'", TextView.class);
    target.recordsList = Utils.findRequiredViewAsType(source, R.id.recordsList, "field 'recordsList'", RecyclerView.class);
    target.imageRecordRelativeLayout = Utils.findRequiredViewAsType(source, R.id.imageRecordRelativeLayout, "field 'imageRecordRelativeLayout'", RelativeLayout.class);
    target.loadingListProgressBar = Utils.findRequiredViewAsType(source, R.id.loadingListProgressBar, "field 'loadingListProgressBar'", ProgressBar.class);
    target.connectingProgressBar = Utils.findRequiredViewAsType(source, R.id.connectingProgressBar, "field 'connectingProgressBar'", ProgressBar.class);
    target.listLayout = Utils.findRequiredViewAsType(source, R.id.listLayout, "field 'listLayout'", LinearLayout.class);
    target.recordDataLayout = Utils.findRequiredViewAsType(source, R.id.recordDataLayout, "field 'recordDataLayout'", LinearLayout.class);
    // The back button is only used for its click handler, so it is stored here and nowhere on the
    // activity.
    view = Utils.findRequiredView(source, R.id.backButtonImage, "method 'onBackImagePressed'");
    view7f080021 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackImagePressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProgramActivity target = this.target;
    // A second unbind fails loudly instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleActionBarTextView = null;
    target.titleListeningProgramTextView = null;
    target.dateListeningProgramTextView = null;
    target.passedTimeTextView = null;
    target.leftTimeTextView = null;
    target.seekBar = null;
    target.buttonPlayImageView = null;
    target.programImageView = null;
    target.descriptionListeningProgramTextView = null;
    target.emptyListTextView = null;
    target.recordsList = null;
    target.imageRecordRelativeLayout = null;
    target.loadingListProgressBar = null;
    target.connectingProgressBar = null;
    target.listLayout = null;
    target.recordDataLayout = null;

    // The anonymous listeners capture target, so detaching them keeps the views from holding onto
    // the activity after unbind.
    view7f08002b.setOnClickListener(null);
    view7f08002b = null;
    view7f080021.setOnClickListener(null);
    view7f080021 = null;
  }
}
