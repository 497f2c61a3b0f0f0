/*
 * Connects CallActivity's annotated fields and click handlers to its views. The constructor looks
 * up each required view, casts it to the field's type and stores it in the target. For the three
 * clickable views it adds a DebouncingOnClickListener that forwards to the matching handler. It
 * keeps those views in its own fields so that unbind can detach the listeners, after which it
 * clears every bound field.
 */
package fm.teos.radio.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fm.teos.radio.R;

public class CallActivity_ViewBinding implements Unbinder {
  private CallActivity target;

  private View view2131230808;

  private View view2131231054;

  private View view2131230906;

  @UiThread
  public CallActivity_ViewBinding(CallActivity target) {
    // Uses the window's decor view as the root for the lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CallActivity_ViewBinding(final CallActivity target, View source) {
    this.target = target;

    View view;
    // Utils.findRequiredViewAsType fails if the view is missing or of another type; the string
    // names the field in that error.
    target.chronometer = Utils.findRequiredViewAsType(source, R.id.chronometer, "field 'chronometer'", Chronometer.class);
    target.callTextView = Utils.findRequiredViewAsType(source, R.id.callTextView, "field 'callTextView'", TextView.class);
    target.imageVolumeButton = Utils.findRequiredViewAsType(source, R.id.imageVolumeButton, "field 'imageVolumeButton'", ImageView.class);
    target.imageMicButton = Utils.findRequiredViewAsType(source, R.id.imageMicButton, "field 'imageMicButton'", ImageView.class);
    // This view is both a bound field and the end-button target, so it is looked up once and then
    // cast.
    view = Utils.findRequiredView(source, R.id.endCullLayout, "field 'endCullLayout' and method 'onClickEndButton'");
    target.endCullLayout = Utils.castView(view, R.id.endCullLayout, "field 'endCullLayout'", LinearLayout.class);
    view2131230808 = view;
    // The debouncing listener drops a second click that arrives close after the first, so the end
    // handler isn't run twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEndButton();
      }
    });
    target.titleActionBarTextView = Utils.findRequiredViewAsType(source, R.id.titleActionBarTextView, "field 'titleActionBarTextView'", TextView.class);
    target.backButtonImage = Utils.findRequiredViewAsType(source, R.id.backButtonImage, "field 'backButtonImage'", ImageView.class);
    target.shadowCallView = Utils.findRequiredView(source, R.id.shadowCallView, "field 'shadowCallView'");
    view = Utils.findRequiredView(source, R.id.volumeButtonLayout, "method 'onClickVolumeButton'");
    view2131231054 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickVolumeButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.microphoneButtonLayout, "method 'onClickMicButton'");
    view2131230906 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMicButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CallActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chronometer = null;
    target.callTextView = null;
    target.imageVolumeButton = null;
    target.imageMicButton = null;
    target.endCullLayout = null;
    target.titleActionBarTextView = null;
    target.backButtonImage = null;
    target.shadowCallView = null;

    // Detaching the listeners means a later click can't reach the unbound activity.
    view2131230808.setOnClickListener(null);
    view2131230808 = null;
    view2131231054.setOnClickListener(null);
    view2131231054 = null;
    view2131230906.setOnClickListener(null);
    view2131230906 = null;
  }
}
