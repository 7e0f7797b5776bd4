/*
 * Lists the activities that can receive a share, labelling each row with the label the
 * PackageManager loads for its ResolveInfo, in white text on the share background colour.
 * getViewWidth inflates one throwaway row with the same padding and background and measures it
 * once for each label. That gives the width needed to fit the longest entry.
 */
package pl.jaldevo.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.jaldevo.R;

public class ShareAdapter extends BaseAdapter implements ListAdapter{

	private PackageManager mPackageManager;
	private ArrayList<ResolveInfo> mActivities;
	private Context mContext;

	private static class ViewHolder {
		TextView nameTextView;
	}

	public ShareAdapter(Context applicationContext, List<ResolveInfo> activities) {
		mContext = applicationContext;
		// The given list is cast, not copied, so it has to be an ArrayList, and later changes to
		// it show up in this adapter.
		mActivities = (ArrayList<ResolveInfo>) activities;
		mPackageManager = mContext.getPackageManager();
	}

	@Override
	public int getCount() {
		return mActivities.size();
	}

	@Override
	public ResolveInfo getItem(int index) {
		return mActivities.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}
	
	/**
	 * Measures the row with each label and returns the widest, or 0 for an empty list.
	 */
	public int getViewWidth(){
		// The styling matches the rows from getView except for the white text colour, which does
		// not affect the measured width.
		View v = LayoutInflater.from(mContext).inflate(R.layout.layout_spinner_dropdown_item, null);
		v.setBackgroundColor(mContext.getResources().getColor(R.color.share_item_bg));
		v.setPadding(10, 15, 10, 15);
		TextView textView = (TextView) v.findViewById(android.R.id.text1);
		int maxWidth = 0;
		for(ResolveInfo info : mActivities){
			textView.setText(info.loadLabel(mPackageManager).toString());
			// UNSPECIFIED lets the row take its natural width with no limit from a parent.
			v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			// Keeps a running maximum; for example, rows measuring 180, 240 and 200 pixels give
			// 240.
			if(v.getMeasuredWidth()>maxWidth) maxWidth = v.getMeasuredWidth();
		}
		return maxWidth;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Colours and padding are applied only at inflation, so recycled rows keep them and only
		// the label is reset.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_spinner_dropdown_item, null);
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.share_item_bg));
			convertView.setPadding(10, 15, 10, 15);
			holder = new ViewHolder();
			holder.nameTextView = (TextView) convertView.findViewById(android.R.id.text1);
			holder.nameTextView.setTextColor(mContext.getResources().getColor(android.R.color.white));
			convertView.setTag(holder);
		}
		
		ResolveInfo info = getItem(index);
		if(info!=null){
			holder = (ViewHolder) convertView.getTag();
			holder.nameTextView.setText(info.loadLabel(mPackageManager).toString());
		}
		return convertView;
	}

}
