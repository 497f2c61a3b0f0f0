/*
 * Connects InformationActivity's annotated fields and click handlers to views found under a root
 * view, and undoes the connection in unbind. The one-argument constructor uses the window's decor
 * view as the root. The two-argument constructor assigns the three view fields and installs click
 * listeners that call openHelpScreen and goBack. unbind works once: it clears target first, so a
 * second call throws.
 */
package fm.teos.radio.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fm.teos.radio.R;

public class InformationActivity_ViewBinding implements Unbinder {
  private InformationActivity target;

  /**
   * Kept only so unbind can remove the listener set on this view.
   */
  private View view2131230753;

  private View view2131230847;

  @UiThread
  public InformationActivity_ViewBinding(InformationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InformationActivity_ViewBinding(final InformationActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws when the id is absent or the view has the wrong type, and puts the
    // quoted description in the message.
    target.titleActionBarTextView = Utils.findRequiredViewAsType(source, R.id.titleActionBarTextView, "field 'titleActionBarTextView'", TextView.class);
    target.linksRecycler = Utils.findRequiredViewAsType(source, R.id.links_recycler, "field 'linksRecycler'", RecyclerView.class);
    // helpButton is looked up once and serves as both the field value and the click source.
    view = Utils.findRequiredView(source, R.id.helpButton, "field 'helpButton' and method 'openHelpScreen'");
    target.helpButton = Utils.castView(view, R.id.helpButton, "field 'helpButton'", Button.class);
    view2131230847 = view;
    // A debouncing listener ignores a click that arrives before the main thread has handled the
    // previous one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openHelpScreen();
      }
    });
    view = Utils.findRequiredView(source, R.id.backButtonImage, "method 'goBack'");
    view2131230753 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    InformationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleActionBarTextView = null;
    target.linksRecycler = null;
    target.helpButton = null;

    // Clearing the listeners drops the anonymous listeners' references to the activity.
    view2131230847.setOnClickListener(null);
    view2131230847 = null;
    view2131230753.setOnClickListener(null);
    view2131230753 = null;
  }
}
