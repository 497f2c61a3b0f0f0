/*
 * Fills the four view fields of a ProgramsAdapter.ViewHolder from one row view and clears them
 * again on unbind. Construction fails if any of the four ids is missing from the row. unbind works
 * once; a second call throws.
 */
package fm.teos.radio.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fm.teos.radio.R;
import fm.teos.radio.ui.view.RoundedCornersImageView;

public class ProgramsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ProgramsAdapter.ViewHolder target;

  @UiThread
  public ProgramsAdapter$ViewHolder_ViewBinding(ProgramsAdapter.ViewHolder target, View source) {
    this.target = target;

    target.programImageView = Utils.findRequiredViewAsType(source, R.id.programImageView, "field 'programImageView'", RoundedCornersImageView.class);
    target.titleProgramTextView = Utils.findRequiredViewAsType(source, R.id.titleProgramTextView, "field 'titleProgramTextView'", TextView.class);
    target.descriptionProgramTextView = Utils.findRequiredViewAsType(source, R.id.descriptionProgramTextView, "field 'descriptionProgramTextView'", TextView.class);
    target.imageProgramsRelativeLayout = Utils.findRequiredViewAsType(source, R.id.imageProgramsRelativeLayout, "field 'imageProgramsRelativeLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProgramsAdapter.ViewHolder target = this.target;
    // A null target marks bindings that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.programImageView = null;
    target.titleProgramTextView = null;
    target.descriptionProgramTextView = null;
    target.imageProgramsRelativeLayout = null;
  }
}
