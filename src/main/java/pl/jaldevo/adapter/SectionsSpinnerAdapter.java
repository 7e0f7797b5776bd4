/*
 * Spinner adapter over a list of Section objects that shows each section's name in both the closed
 * row and the drop-down row, with a ViewHolder caching the standard text1 view. Any position at or
 * past the list size shows the ticket-kind hint string instead. A caller can therefore request one
 * position beyond getCount to display a prompt.
 */
package pl.jaldevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pl.jaldevo.R;
import pl.jaldevo.model.Section;

public class SectionsSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
	
	private Context mContext;
	private ArrayList<Section> mSections;
	/**
	 * Hint text loaded once from resources in the constructor.
	 */
	private CharSequence HINT;

	private static class ViewHolder{
		TextView nameTextView;
	}
	
	public SectionsSpinnerAdapter(Context context, ArrayList<Section> sections){
		mContext = context;
		mSections = sections;
		HINT = context.getString(R.string.ticket_kind);
	}

	@Override
	public int getCount() {
		return mSections.size();
	}

	@Override
	public Section getItem(int index) {
		return mSections.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getDropDownView(int index, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_spinner_dropdown_item, null);
			// setPadding takes raw pixels, not density-independent units.
			convertView.setPadding(10, 15, 10, 15);
			holder = new ViewHolder();
			holder.nameTextView = (TextView) convertView.findViewById(android.R.id.text1);
			convertView.setTag(holder);
		}
		// For example, with 3 sections, indexes 0 to 2 show names and index 3 shows HINT. A null
		// section leaves the recycled row's text unchanged.
		if(index<getCount()){
			Section section = getItem(index);
			if(section!=null){
				holder = (ViewHolder) convertView.getTag();
				holder.nameTextView.setText(section.name);
			}
		}else{
			holder = (ViewHolder) convertView.getTag();
			holder.nameTextView.setText(HINT);
		}
		
		return convertView;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_spinner, null);
			holder = new ViewHolder();
			holder.nameTextView = (TextView) convertView.findViewById(android.R.id.text1);
			convertView.setTag(holder);
		}
		// Uses the same index rule as the drop-down row, but with the closed-spinner layout.
		if(index<getCount()){
			Section section = getItem(index);
			if(section!=null){
				holder = (ViewHolder) convertView.getTag();
				holder.nameTextView.setText(section.name);
			}
		}else{
			holder = (ViewHolder) convertView.getTag();
			holder.nameTextView.setText(HINT);
		}
		
		return convertView;
	}

}
