/*
 * Spinner adapter whose items are the integers 0 through amount inclusive, each equal to its
 * position, so amount 3 gives 0, 1, 2 and 3. getView and getDropDownView inflate different layouts
 * but bind the same number text.
 */
package pl.jaldevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import pl.jaldevo.R;

public class AmountSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

	private Context mContext;
	private int mAmount;

	public AmountSpinnerAdapter(Context context, int amount) {
		mContext = context;
		mAmount = amount;
	}

	@Override
	public int getCount() {
		// Adds one so that zero is included as a choice.
		return mAmount + 1;
	}

	@Override
	public Integer getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_spinner_dropdown_item, null);
			// The padding is in raw pixels and applies only to drop-down rows.
			convertView.setPadding(10, 15, 10, 15);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.nameTextView = (TextView) convertView.findViewById(android.R.id.text1);
			convertView.setTag(viewHolder);
		}
		Integer amount = getItem(position);
		if (amount != null) {
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.nameTextView.setText(amount + "");
		}
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_spinner, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.nameTextView = (TextView) convertView.findViewById(android.R.id.text1);
			convertView.setTag(viewHolder);
		}
		Integer amount = getItem(position);
		if (amount != null) {
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.nameTextView.setText(amount + "");
		}
		return convertView;
	}

	/**
	 * Caches the text view so that recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView nameTextView;
	}

}
