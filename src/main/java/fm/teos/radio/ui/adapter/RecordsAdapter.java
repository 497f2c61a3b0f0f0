/*
 * Shows a RecyclerView of the RecordsViewModel list taken from a MainViewModel, with rows inflated
 * from record_element into RecordViewHolder. The list is fetched once in the constructor. Binding
 * passes each model and the stored context to its holder, and a holder is told to recycle when the
 * RecyclerView recycles it.
 */
package fm.teos.radio.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fm.teos.radio.R;
import fm.teos.radio.ui.adapter.holders.RecordViewHolder;
import fm.teos.radio.ui.records.MainViewModel;
import fm.teos.radio.ui.records.RecordsViewModel;

import java.util.List;

public class RecordsAdapter extends RecyclerView.Adapter<RecordViewHolder> {

	private List<RecordsViewModel> recordsViewModels;
	private Context context;

	public RecordsAdapter(Context context, MainViewModel mainViewModel) {
		recordsViewModels = mainViewModel.getRecordsViewModels();
		this.context = context;
	}

	@Override
	public void onViewRecycled(RecordViewHolder holder) {
		super.onViewRecycled(holder);
		// Calls the holder's own recycle step after the base class has handled the recycled view.
		holder.recycle();
	}

	@Override
	public RecordViewHolder onCreateViewHolder(ViewGroup parent, int i) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.record_element, parent, false);
		return new RecordViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecordViewHolder recordViewHolder, int i) {
		// Passes the adapter's context, not the parent's, to the holder.
		recordViewHolder.bind(recordsViewModels.get(i), context);
	}

	@Override
	public int getItemCount() {
		return recordsViewModels.size();
	}

}
