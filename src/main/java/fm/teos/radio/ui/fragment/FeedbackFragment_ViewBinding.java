/*
 * Connects FeedbackFragment's annotated fields to views in an inflated layout and wires two click
 * handlers: the reset text calls clearAll and the call-studio layout calls onCall. The constructor
 * looks up every view by id and fails if one is missing or of the wrong type. unbind reverses this
 * once: it nulls every field and removes both click listeners.
 */
package fm.teos.radio.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fm.teos.radio.R;

public class FeedbackFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which is also how a second unbind is detected.
   */
  private FeedbackFragment target;

  /**
   * The two clickable views are kept here only so unbind can remove their listeners. The
   * call-studio layout has no field in the fragment at all.
   */
  private View view2131230767;

  private View view2131230953;

  @UiThread
  public FeedbackFragment_ViewBinding(final FeedbackFragment target, View source) {
    this.target = target;

    View view;
    target.nameFeedbackEditText = Utils.findRequiredViewAsType(source, R.id.nameFeedbackEditText, "field 'nameFeedbackEditText'", EditText.class);
    target.messageFeedbackEditText = Utils.findRequiredViewAsType(source, R.id.messageFeedbackEditText, "field 'messageFeedbackEditText'", EditText.class);
    target.contactsFeedbackEditText = Utils.findRequiredViewAsType(source, R.id.contactFeedbackEditText, "field 'contactsFeedbackEditText'", EditText.class);
    target.sendMessageButton = Utils.findRequiredViewAsType(source, R.id.sendMessageButton, "field 'sendMessageButton'", Button.class);
    // A single lookup serves both the resetMessageTextView field and its click handler.
    view = Utils.findRequiredView(source, R.id.resetMessageTextView, "field 'resetMessageTextView' and method 'clearAll'");
    target.resetMessageTextView = Utils.castView(view, R.id.resetMessageTextView, "field 'resetMessageTextView'", TextView.class);
    view2131230953 = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled, so a quick double tap calls clearAll once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearAll();
      }
    });
    target.contentRelativeLayout = Utils.findRequiredViewAsType(source, R.id.contentRelativeLayout, "field 'contentRelativeLayout'", RelativeLayout.class);
    // No type check here, because the field is declared as a plain View.
    target.sendButtonBackgroundView = Utils.findRequiredView(source, R.id.sendButtonBackgroundView, "field 'sendButtonBackgroundView'");
    target.callScrollView = Utils.findRequiredViewAsType(source, R.id.callScrollView, "field 'callScrollView'", ScrollView.class);
    target.messageProgressBar = Utils.findRequiredViewAsType(source, R.id.messageProgressBar, "field 'messageProgressBar'", ProgressBar.class);
    target.sendingButtonLayout = Utils.findRequiredViewAsType(source, R.id.sendingButtonLayout, "field 'sendingButtonLayout'", RelativeLayout.class);
    target.callButtonLayout = Utils.findRequiredViewAsType(source, R.id.callButtonLayout, "field 'callButtonLayout'", LinearLayout.class);
    target.callButtonTextView = Utils.findRequiredViewAsType(source, R.id.callButtonTextView, "field 'callButtonTextView'", TextView.class);
    target.sendMessageTitle = Utils.findRequiredViewAsType(source, R.id.sendMessageTitle, "field 'sendMessageTitle'", TextView.class);
    // The call-studio layout is looked up only to attach onCall; no fragment field receives it.
    view = Utils.findRequiredView(source, R.id.callStudioLayout, "method 'onCall'");
    view2131230767 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCall();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedbackFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameFeedbackEditText = null;
    target.messageFeedbackEditText = null;
    target.contactsFeedbackEditText = null;
    target.sendMessageButton = null;
    target.resetMessageTextView = null;
    target.contentRelativeLayout = null;
    target.sendButtonBackgroundView = null;
    target.callScrollView = null;
    target.messageProgressBar = null;
    target.sendingButtonLayout = null;
    target.callButtonLayout = null;
    target.callButtonTextView = null;
    target.sendMessageTitle = null;

    // Removing the listeners drops their references to the fragment, so the kept views no longer
    // hold it.
    view2131230953.setOnClickListener(null);
    view2131230953 = null;
    view2131230767.setOnClickListener(null);
    view2131230767 = null;
  }
}
