/*
 * Shows a list of InfoLink entries in a RecyclerView. Each row is inflated from links_item_layout
 * into a LinksViewHolder. Binding hands the row's InfoLink and the shared click listener to that
 * holder. The list is stored as given, so changes to it show only after the adapter is notified.
 */
package fm.teos.radio.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fm.teos.radio.R;
import fm.teos.radio.entity.InfoLink;
import fm.teos.radio.ui.adapter.holders.LinksViewHolder;

import java.util.List;

public class LinksAdapter extends RecyclerView.Adapter {
    private List<InfoLink> linksList;
    private Context context;
    private View view;
    /**
     * view and linksViewHolder only ever hold the most recently created row; the adapter does not
     * read them back.
     */
    private LinksViewHolder linksViewHolder;
    private final LinkOnClickListener linkOnClickListener;

    public LinksAdapter(@NonNull Context context,
                        @NonNull LinkOnClickListener listener,
                        @NonNull List<InfoLink> linksList) {
        this.linksList = linksList;
        this.context = context;
        this.linkOnClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(context).inflate(R.layout.links_item_layout, parent, false);
        linksViewHolder = new LinksViewHolder(view, context);
        return linksViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        InfoLink infoLink = linksList.get(position);
        ((LinksViewHolder) holder).bind(infoLink, linkOnClickListener);
    }

    @Override
    public int getItemCount() {
        // Returns zero for an empty list, so no rows are created.
        return linksList.size();
    }
}
