/*
 * Spinner adapter for sections. The closed spinner shows a plain TextView row, and the open list
 * uses a separate layout; both are labelled with each section's toString. The first getView call
 * that has a parent also sets that parent's background, and does so only once.
 */
package pl.jaldevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pl.jaldevo.R;
import pl.jaldevo.model.room.SectionInterface;

public class SectionsDropDownAdapter extends BaseAdapter {

	private boolean spinnerBgWasSet;
	private Context context;
	private List<SectionInterface> items;

	public SectionsDropDownAdapter(Context context, List<SectionInterface> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.section_list_dropdown, null);
		}

		// The whole section_list_dropdown layout is cast to TextView, so its root view has to be
		// one.
		TextView tv = (TextView) rowView;
		tv.setText(getItem(position).toString());
		// spinnerBgWasSet limits the background change to the first call with a non-null parent
		// for each adapter instance.
		if (!spinnerBgWasSet && parent != null) {
			parent.setBackgroundResource(R.drawable.spinner_default_white);
			spinnerBgWasSet = true;
		}

		return rowView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.section_list_item, null);
		}

		// Unlike the closed row, the drop-down layout holds its TextView under id tv.
		TextView tv = (TextView) rowView.findViewById(R.id.tv);
		tv.setText(getItem(position).toString());

		return rowView;
	}

}
