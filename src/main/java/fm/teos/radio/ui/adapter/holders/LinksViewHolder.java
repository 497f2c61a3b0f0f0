/*
 * Fills one row of a RecyclerView list of links. The constructor attaches the row's image and text
 * views through ButterKnife. bind loads the link's icon into the image with Glide, shows its
 * title, and passes each tap on to the listener as the row's adapter position.
 */
package fm.teos.radio.ui.adapter.holders;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import fm.teos.radio.R;
import fm.teos.radio.entity.InfoLink;
import fm.teos.radio.ui.adapter.LinkOnClickListener;

public class LinksViewHolder extends RecyclerView.ViewHolder {

    Context context;

    @BindView(R.id.link_item_image)
    ImageView itemImage;
    @BindView(R.id.link_item_text)
    TextView itemText;


    public LinksViewHolder(@NonNull View itemView, Context context) {
        super(itemView);
        this.context = context;
        ButterKnife.bind(this, itemView);
    }

    public void bind(InfoLink infoLink, final LinkOnClickListener onClickListener) {
        Glide.with(context).load(infoLink.getIcon()).into(itemImage);

        itemText.setText(infoLink.getTitle());

        itemView.setOnClickListener(view -> {
            // The position is read when the tap happens rather than captured in bind, so it stays
            // correct after items move; it can be RecyclerView.NO_POSITION while the row is being
            // removed.
            int pos = getAdapterPosition();
            onClickListener.onLinkClicked(pos);
        });
    }
}
