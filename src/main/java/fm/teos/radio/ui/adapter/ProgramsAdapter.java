/*
 * Supplies rows that list Program entries in an AdapterView. getView reuses a recycled row through
 * the ViewHolder stored in its tag, or inflates programs_element and binds a new holder. It then
 * applies the shadow background, rounded corners, plain-text title and content, and the Glide
 * image load. The context serves for inflation, dimension resources and image loading in each row.
 */
package fm.teos.radio.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import fm.teos.radio.R;
import fm.teos.radio.entity.Program;
import fm.teos.radio.ui.view.CustomBackgroundDrawable;
import fm.teos.radio.ui.view.RoundedCornersImageView;

import java.util.List;

public class ProgramsAdapter extends BaseAdapter {

	private List<Program> programs;
	private Context context;
	private final LayoutInflater inflater;

	public ProgramsAdapter(Context context, List<Program> programs) {
		this.programs = programs;
		this.context = context;
		this.inflater = context != null ? LayoutInflater.from(context) : null;
	}

	@Override
	public int getCount() {
		return programs.size();
	}

	@Override
	public Object getItem(int position) {
		return programs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its holder in its tag, set when the row was first
		// inflated.
		if (contentView != null) {
			holder = (ViewHolder) contentView.getTag();
		} else {
			contentView = inflater.inflate(R.layout.programs_element, parent, false);
			holder = new ViewHolder(contentView);
			// Stores the holder on the row so later calls skip inflation and view lookups.
			contentView.setTag(holder);
		}

		Program program = programs.get(position);
		setBackgroundShadow(holder);
		float defaultRadius = context.getResources().getDimension(R.dimen.default_radius);
		// Passes default_radius for all eight arguments.
		holder.programImageView.setRadius(defaultRadius, defaultRadius, defaultRadius, defaultRadius, defaultRadius, defaultRadius, defaultRadius, defaultRadius);
		// fromHtml followed by toString keeps only the text, so "<b>News</b>" is shown as "News".
		holder.titleProgramTextView.setText(Html.fromHtml(program.title).toString());
		holder.descriptionProgramTextView.setText(Html.fromHtml(program.content).toString());

		// Glide loads the image into the reused view, so a recycled row gets the image of its new
		// position.
		Glide.with(context).load(program.image).into(holder.programImageView);
		return contentView;

	}

	private void setBackgroundShadow(ViewHolder holder) {
		// setBackground exists from Jelly Bean on, so older releases keep the layout's own
		// background.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			holder.imageProgramsRelativeLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			// program_image_margin fills the first two arguments and image_corner_radius the
			// third.
			holder.imageProgramsRelativeLayout.setBackground(new CustomBackgroundDrawable(
					context.getResources().getDimension(R.dimen.program_image_margin),
					context.getResources().getDimension(R.dimen.program_image_margin),
					context.getResources().getDimension(R.dimen.image_corner_radius)));
		}
	}

	/**
	 * Filled by ButterKnife through ProgramsAdapter$ViewHolder_ViewBinding; the ids must all exist
	 * in programs_element.
	 */
	static class ViewHolder {

		@BindView(R.id.programImageView)
		RoundedCornersImageView programImageView;
		@BindView(R.id.titleProgramTextView)
		TextView titleProgramTextView;
		@BindView(R.id.descriptionProgramTextView)
		TextView descriptionProgramTextView;
		@BindView(R.id.imageProgramsRelativeLayout)
		RelativeLayout imageProgramsRelativeLayout;

		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}


}
