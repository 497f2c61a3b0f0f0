/*
 * Callback that receives the adapter position of a clicked link row.
 */
package fm.teos.radio.ui.adapter;

public interface LinkOnClickListener {
    void onLinkClicked(int position);
}
