/*
 * Spinner adapter over seller names stored in shared preferences as a JSON string, with an
 * all-sellers entry always placed first. initNames parses the stored value and inserts that entry
 * at index 0. refreshValues reads the preferences again so the list can follow later changes.
 */
package pl.jaldevo.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.jaldevo.App;
import pl.jaldevo.R;
import pl.jaldevo.utils.JsonParser;

public class SellerNamesSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
	
	private Context mContext;
	private List<String> mSellerNames;
	public String ALL_SELLERS;

	private static class ViewHolder{
		TextView nameTextView;
	}
	
	public SellerNamesSpinnerAdapter(Context context){
		mContext = context;
		mSellerNames = new ArrayList<String>();
		// Has to be set before initNames runs, because initNames inserts this label.
		ALL_SELLERS = context.getString(R.string.all_sellers);
		initNames();
	}


	private void initNames() {
		SharedPreferences prefs = mContext.getSharedPreferences(App.PREFERENCES_NAME, Context.MODE_PRIVATE);
		// A missing key yields the empty string, which is passed to the parser as is.
		String names = prefs.getString("seller_names", "");
		
		// The parser's returned list replaces the current one and then gets add called on it, so
		// that list has to allow insertion.
		mSellerNames = JsonParser.parseSellerNames(names);
		// The all-sellers label always sits at index 0, which shifts stored names to positions 1
		// and up; for example, two stored names give a count of 3.
		mSellerNames.add(0, ALL_SELLERS);
	}

	@Override
	public int getCount() {
		return mSellerNames.size();
	}

	@Override
	public String getItem(int index) {
		return mSellerNames.get(index);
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
			convertView.setPadding(10, 15, 10, 15);
			holder = new ViewHolder();
			holder.nameTextView = (TextView) convertView.findViewById(android.R.id.text1);
			convertView.setTag(holder);
		}

		String sellerName = getItem(index);
		holder = (ViewHolder) convertView.getTag();
		holder.nameTextView.setText(sellerName);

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

		String sellerName = getItem(index);
		holder = (ViewHolder) convertView.getTag();
		holder.nameTextView.setText(sellerName);
		
		return convertView;
	}


	/**
	 * Rebuilds the list from preferences but does not call notifyDataSetChanged.
	 */
	public void refreshValues() {
		initNames();
	}

}
