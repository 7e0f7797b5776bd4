/*
 * Supplies autocomplete rows for a location search: row 0 is always a fixed current-location
 * entry, and the rest come from geocoding a typed query. fetchSuggestions cancels any pending task
 * and starts a new GeocoderByNameTask on the thread pool. That task's listener clears the task
 * reference, turns the returned addresses into place suggestions and runs the filter. The filter
 * returns nothing while a task reference is set, so the listener clearing it is what lets results
 * through.
 */
package pl.jaldevo.adapter;

import android.app.Activity;
import android.location.Address;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jalvito.util.LogUtil;
import com.jalvito.utils.location.GeocoderByNameTask;
import com.jalvito.utils.location.GeocoderTaskListener;

import java.util.ArrayList;
import java.util.List;

import pl.jaldevo.R;
import pl.jaldevo.model.SearchSuggestion;

public class LocationSuggestionAdapter extends BaseAdapter implements Filterable, ListAdapter{

	private ArrayList<SearchSuggestion> mSuggestions;
	private SearchSuggestion mMyLocationSuggestion;
	private Filter mFilter;
	private GeocoderByNameTask mGeocodingByNameTask;
	private Activity mActivity;
	/**
	 * Label of the fixed row shown at position 0.
	 */
	public static final String NEARBY = "W pobli\u017cu";

	@Override
	public int getCount() {
		// Adds one slot for the fixed current-location row, so an empty suggestion list still
		// gives a count of 1.
		return mSuggestions.size()+1;
	}

	public LocationSuggestionAdapter(Activity act){
		mActivity = act;
		mSuggestions = new ArrayList<SearchSuggestion>();
		mMyLocationSuggestion = new SearchSuggestion(SearchSuggestion.SearchSuggestionType.CURRENT_LOCATION, NEARBY);
		mFilter = new LocationFilter();
	}

	public void addAddresses(final List<Address> addresses) {
		// A null list clears all place suggestions, leaving only the fixed row.
		if(addresses == null){
			mSuggestions.clear();
		}else{
			try{
				ArrayList<SearchSuggestion> suggestions = new ArrayList<SearchSuggestion>();
				for (final Address address : addresses) {
					// Only addresses with country code PL are considered, and only their locality
					// becomes the suggestion name.
					if ("PL".equals(address.getCountryCode())) {
						LogUtil.logD("Adding address: " +address);
						String addressLb = address.getLocality();		
						double lon = address.getLongitude();
						double lat = address.getLatitude();
						SearchSuggestion sug = new SearchSuggestion(SearchSuggestion.SearchSuggestionType.PLACE,addressLb);
						// Addresses without a locality are dropped, so a query can yield fewer
						// suggestions than addresses.
						if(!TextUtils.isEmpty(addressLb)){
							suggestions.add(sug);
						}
					}
				}		
				// The old list is replaced only after the new one is fully built, so a
				// NoClassDefFoundError during the loop leaves the previous suggestions in place.
				mSuggestions.clear();
				mSuggestions.addAll(suggestions);
			}catch(NoClassDefFoundError e){}
		}
		notifyDataSetChanged();
	}

	@Override
	public SearchSuggestion getItem(int position) {
		// Position 0 maps to the fixed row, and position p > 0 maps to mSuggestions index p-1; for
		// example, position 3 reads index 2.
		return position == 0 ? mMyLocationSuggestion : mSuggestions.get(position-1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void reset() {
		mSuggestions.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View v, ViewGroup vg) {
		ViewHolder holder;
		// A row is inflated and its TextView cached in the tag only when no recycled view is
		// supplied.
		if(v==null){
			v = LayoutInflater.from(mActivity).inflate(R.layout.layout_row_location_suggestion, null);
			holder = new ViewHolder();
			holder.nameTextView = (TextView) v.findViewById(R.id.suggestion);
			v.setTag(holder);
		}
		SearchSuggestion result = getItem(position);
		if(result!=null){
			holder = (ViewHolder) v.getTag();
			holder.nameTextView.setText(result.name);
		}
		return v;
	}

	private class LocationFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// no results while geocoding is still running
			if(mGeocodingByNameTask!=null) return null;
			FilterResults results = new FilterResults();
			results.values = getSuggestions();
			// The count mirrors the list from getSuggestions, which always holds at least the
			// fixed row.
			results.count = ((List<SearchSuggestion>)results.values).size();
			return results;
		}
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Results are not copied into the adapter, because the rows are already read from
			// mSuggestions; this step only triggers a redraw.
			notifyDataSetChanged();
		}
	}

	@Override
	public Filter getFilter() {
		return mFilter;
	}

	private List<SearchSuggestion> getSuggestions() {
		ArrayList<SearchSuggestion> suggestions = new ArrayList<SearchSuggestion>();
		suggestions.add(mMyLocationSuggestion);
		suggestions.addAll(mSuggestions);
		return suggestions;
	}

	public void fetchSuggestions(String query){
		// A newer query supersedes a pending one, and cancel(true) allows the running task to be
		// interrupted.
		if(mGeocodingByNameTask!=null){
			mGeocodingByNameTask.cancel(true);
		}
		mGeocodingByNameTask = new GeocoderByNameTask(mActivity, mOnGeocodingComplete);
		mGeocodingByNameTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
	}

	private GeocoderTaskListener mOnGeocodingComplete = new GeocoderTaskListener() {

		@Override
		public void onAddressesLoaded(List<Address> addreses) {
			// The reference must be cleared before filtering, because performFiltering returns
			// null while a task is set.
			mGeocodingByNameTask = null;
			addAddresses(addreses);
			mFilter.filter(null);
		}

		@Override
		public void onAddressesLoadError(Exception exception) {}
	};

	private static class ViewHolder{
		TextView nameTextView;
	}

}
