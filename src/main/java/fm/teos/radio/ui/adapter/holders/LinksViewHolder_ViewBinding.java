/*
 * Connects a LinksViewHolder to its row layout. The constructor finds the image and text views by
 * id and stores them in the holder's fields, failing if either view is missing or has the wrong
 * type. unbind later drops both references.
 */
package fm.teos.radio.ui.adapter.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fm.teos.radio.R;

public class LinksViewHolder_ViewBinding implements Unbinder {
    private LinksViewHolder target;

    @UiThread
    public LinksViewHolder_ViewBinding(LinksViewHolder target, View source) {
        this.target = target;

        target.itemImage = Utils.findRequiredViewAsType(source, R.id.link_item_image, "field 'itemImage'", ImageView.class);
        target.itemText = Utils.findRequiredViewAsType(source, R.id.link_item_text, "field 'itemText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is cleared before the fields are, so a second unbind call throws instead of
        // running twice.
        LinksViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.itemImage = null;
        target.itemText = null;
    }
}
