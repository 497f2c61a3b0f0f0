/*
 * Connects PlayFragment's thirteen annotated fields to views in an inflated layout. Four of those
 * views also get click handlers: the stop layout calls stopButtonClick, the HQ and LQ texts call
 * onCheckedSoundHQ and onCheckedSoundLQ, and the main play button calls playButtonClick. Each
 * lookup fails if the id is missing or the view has the wrong type. unbind can run once; it clears
 * all fields and removes the four listeners.
 */
package fm.teos.radio.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fm.teos.radio.R;
import fm.teos.radio.ui.view.RoundedCornersImageView;

public class PlayFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private PlayFragment target;

  /**
   * The four view fields below hold the clicked views only so unbind can detach their listeners
   * later.
   */
  private View view2131230873;

  private View view2131231022;

  private View view2131231023;

  private View view2131230939;

  @UiThread
  public PlayFragment_ViewBinding(final PlayFragment target, View source) {
    this.target = target;

    View view;
    target.imageViewMain = Utils.findRequiredViewAsType(source, R.id.imageViewMain, "field 'imageViewMain'", RoundedCornersImageView.class);
    // A single lookup both fills layoutButtonStop and receives the stop click handler.
    view = Utils.findRequiredView(source, R.id.layoutButtonStop, "field 'layoutButtonStop' and method 'stopButtonClick'");
    target.layoutButtonStop = Utils.castView(view, R.id.layoutButtonStop, "field 'layoutButtonStop'", LinearLayout.class);
    view2131230873 = view;
    // Debouncing drops a click that arrives before the previous one is handled, so a fast double
    // tap triggers stopButtonClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stopButtonClick();
      }
    });
    target.layoutButtons = Utils.findRequiredViewAsType(source, R.id.layoutButtons, "field 'layoutButtons'", LinearLayout.class);
    target.textViewTitleName = Utils.findRequiredViewAsType(source, R.id.textViewTitleName, "field 'textViewTitleName'", TextView.class);
    // The HQ and LQ texts are wired the same way, each to its own method, so a tap on one does not
    // call the other's handler.
    view = Utils.findRequiredView(source, R.id.textViewSoundHQ, "field 'textViewSoundHQ' and method 'onCheckedSoundHQ'");
    target.textViewSoundHQ = Utils.castView(view, R.id.textViewSoundHQ, "field 'textViewSoundHQ'", TextView.class);
    view2131231022 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckedSoundHQ();
      }
    });
    view = Utils.findRequiredView(source, R.id.textViewSoundLQ, "field 'textViewSoundLQ' and method 'onCheckedSoundLQ'");
    target.textViewSoundLQ = Utils.castView(view, R.id.textViewSoundLQ, "field 'textViewSoundLQ'", TextView.class);
    view2131231023 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckedSoundLQ();
      }
    });
    target.textViewDescription = Utils.findRequiredViewAsType(source, R.id.textViewDescription, "field 'textViewDescription'", TextView.class);
    // The play control is cast to ImageButton, so the layout must declare it as that type or a
    // subclass.
    view = Utils.findRequiredView(source, R.id.playMainImageView, "field 'playMainImageView' and method 'playButtonClick'");
    target.playMainImageView = Utils.castView(view, R.id.playMainImageView, "field 'playMainImageView'", ImageButton.class);
    view2131230939 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playButtonClick();
      }
    });
    target.imageMainRelativeLayout = Utils.findRequiredViewAsType(source, R.id.imageMainRelativeLayout, "field 'imageMainRelativeLayout'", RelativeLayout.class);
    target.mainControlLayout = Utils.findRequiredViewAsType(source, R.id.mainControlLayout, "field 'mainControlLayout'", RelativeLayout.class);
    target.mainDataLayout = Utils.findRequiredViewAsType(source, R.id.mainDataLayout, "field 'mainDataLayout'", LinearLayout.class);
    target.bufferingProgressBar = Utils.findRequiredViewAsType(source, R.id.bufferingProgressBar, "field 'bufferingProgressBar'", ProgressBar.class);
    // The layout id info_text_scroll_view differs from the field name infoScrollView; renaming
    // either side must keep this pairing.
    target.infoScrollView = Utils.findRequiredViewAsType(source, R.id.info_text_scroll_view, "field 'infoScrollView'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayFragment target = this.target;
    // A second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewMain = null;
    target.layoutButtonStop = null;
    target.layoutButtons = null;
    target.textViewTitleName = null;
    target.textViewSoundHQ = null;
    target.textViewSoundLQ = null;
    target.textViewDescription = null;
    target.playMainImageView = null;
    target.imageMainRelativeLayout = null;
    target.mainControlLayout = null;
    target.mainDataLayout = null;
    target.bufferingProgressBar = null;
    target.infoScrollView = null;

    // Listeners are removed after the fields are nulled. Each listener captured the fragment, so
    // removing it frees that reference.
    view2131230873.setOnClickListener(null);
    view2131230873 = null;
    view2131231022.setOnClickListener(null);
    view2131231022 = null;
    view2131231023.setOnClickListener(null);
    view2131231023 = null;
    view2131230939.setOnClickListener(null);
    view2131230939 = null;
  }
}
