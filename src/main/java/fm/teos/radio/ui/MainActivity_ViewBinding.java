/*
 * Binds MainActivity's thirteen annotated view fields and five click handlers to views found under
 * a root view, and releases them in unbind. The one-argument constructor uses the activity
 * window's decor view as the root. Every lookup is required, so a missing id or a wrong view type
 * fails while this object is being constructed rather than on first use. unbind reverses each
 * field assignment and listener. It clears target first, so a second call throws
 * IllegalStateException.
 */
package fm.teos.radio.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fm.teos.radio.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Each of these five fields holds one clickable view so unbind can remove its listener. Nothing
   * else reads them.
   */
  private View view2131230864;

  private View view2131230862;

  private View view2131230877;

  private View view2131230876;

  private View view2131230875;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // Typed lookups cast the view to the declared class. Fields declared as plain View use the
    // untyped findRequiredView and need no cast.
    target.imagePlayFragment = Utils.findRequiredViewAsType(source, R.id.imagePlayFragment, "field 'imagePlayFragment'", ImageView.class);
    target.imageFeedbackFragment = Utils.findRequiredViewAsType(source, R.id.imageFeedbackFragment, "field 'imageFeedbackFragment'", ImageView.class);
    target.imageBroadcastsFragment = Utils.findRequiredViewAsType(source, R.id.imageBroadcastsFragment, "field 'imageBroadcastsFragment'", ImageView.class);
    target.textPlayFragment = Utils.findRequiredViewAsType(source, R.id.textPlayFragment, "field 'textPlayFragment'", TextView.class);
    target.textFeedbackFragment = Utils.findRequiredViewAsType(source, R.id.textFeedbackFragment, "field 'textFeedbackFragment'", TextView.class);
    target.textBroadcastsFragment = Utils.findRequiredViewAsType(source, R.id.textBroadcastsFragment, "field 'textBroadcastsFragment'", TextView.class);
    target.viewPlayFragment = Utils.findRequiredView(source, R.id.viewPlayFragment, "field 'viewPlayFragment'");
    target.viewFeedbackFragment = Utils.findRequiredView(source, R.id.viewFeedbackFragment, "field 'viewFeedbackFragment'");
    target.viewBroadcastsFragment = Utils.findRequiredView(source, R.id.viewBroadcastsFragment, "field 'viewBroadcastsFragment'");
    target.navigationLinearLayout = Utils.findRequiredViewAsType(source, R.id.navigationLinearLayout, "field 'navigationLinearLayout'", LinearLayout.class);
    target.backgroundViewPagerView = Utils.findRequiredView(source, R.id.backgroundViewPagerView, "field 'backgroundViewPagerView'");
    target.mainViewPager = Utils.findRequiredViewAsType(source, R.id.mainViewPager, "field 'mainViewPager'", ViewPager.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mainLayout'", RelativeLayout.class);
    // The handlers for the two header icons take no arguments, so the clicked view is dropped.
    view = Utils.findRequiredView(source, R.id.imageViewSocialNetworks, "method 'sendLink'");
    view2131230864 = view;
    // A debouncing listener ignores a click that arrives before the main thread has handled the
    // previous one, so a quick double tap runs the action once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendLink();
      }
    });
    view = Utils.findRequiredView(source, R.id.imageViewInformation, "method 'openInformationScreen'");
    view2131230862 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openInformationScreen();
      }
    });
    // The three section handlers are declared with a View parameter, so the listener passes them
    // the clicked view p0.
    view = Utils.findRequiredView(source, R.id.layout_play_radio, "method 'sectionPlayerClick'");
    view2131230877 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sectionPlayerClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_feedback, "method 'sectionFeedbackClick'");
    view2131230876 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sectionFeedbackClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_broadcasts, "method 'sectionScheduleClick'");
    view2131230875 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sectionScheduleClick(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a repeated call stops at the null check above.
    this.target = null;

    target.imagePlayFragment = null;
    target.imageFeedbackFragment = null;
    target.imageBroadcastsFragment = null;
    target.textPlayFragment = null;
    target.textFeedbackFragment = null;
    target.textBroadcastsFragment = null;
    target.viewPlayFragment = null;
    target.viewFeedbackFragment = null;
    target.viewBroadcastsFragment = null;
    target.navigationLinearLayout = null;
    target.backgroundViewPagerView = null;
    target.mainViewPager = null;
    target.mainLayout = null;

    // Removing each listener releases that listener's reference to the activity together with the
    // stored view.
    view2131230864.setOnClickListener(null);
    view2131230864 = null;
    view2131230862.setOnClickListener(null);
    view2131230862 = null;
    view2131230877.setOnClickListener(null);
    view2131230877 = null;
    view2131230876.setOnClickListener(null);
    view2131230876 = null;
    view2131230875.setOnClickListener(null);
    view2131230875 = null;
  }
}
