/*
 * Adapter for the favourites screen that keeps its own event list and location, reusing the events
 * row layout. Rows are not selectable. Taps on a row go to a separate click view and taps on the
 * star go to the activity's favoritesClick; both views carry the event as their tag.
 * setLastLocation recomputes each event's distance, and a null location clears them all.
 */
package pl.jaldevo.adapter;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import pl.jaldevo.App;
import pl.jaldevo.EventTypeDrawableProvider;
import pl.jaldevo.R;
import pl.jaldevo.activity.FavoritiesActivity;
import pl.jaldevo.model.Event;
import pl.jaldevo.utils.MapsUtils;

public class FavoritiesListAdapter extends BaseAdapter implements ListAdapter {
	
	private ArrayList<Event> mEvents = new ArrayList<>();

	private Location mLastLocation;
	private FavoritiesActivity mActivity;
	/**
	 * Listener attached to each row's click view; the tapped event is read from the view's tag.
	 */
	private android.view.View.OnClickListener onCLick;

	public FavoritiesListAdapter(FavoritiesActivity activity, View.OnClickListener l) {
		super();
		mActivity = activity;
		onCLick = l;
	}

	@Override
	public int getCount() {
		return mEvents.size();
	}

	@Override
	public Event getItem(int position) {
		return mEvents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// The list never selects rows itself; interaction goes through the click view and the
		// star.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_events_row, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.event_name);
			viewHolder.name.setTypeface(App.getCustomBoldTf());
			viewHolder.place = (TextView) convertView.findViewById(R.id.event_place_name);
			viewHolder.place.setTypeface(App.getCustomBoldTf());
			viewHolder.distance = (TextView) convertView.findViewById(R.id.event_place_distance);
			viewHolder.datetime = (TextView) convertView.findViewById(R.id.event_datetime);
			viewHolder.adress = (TextView) convertView.findViewById(R.id.event_adress);
			viewHolder.eventTypeIcon = convertView.findViewById(R.id.event_colour_layout);
			viewHolder.clickView = convertView.findViewById(R.id.click_view);
			viewHolder.favorities = (ImageView) convertView.findViewById(R.id.event_favorites);
			// The listener is attached once per inflated row; the event comes from the star's tag,
			// which is updated on each bind, so recycled rows report the right event.
			viewHolder.favorities.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mActivity.favoritesClick(v);
				}
			});
			viewHolder.name.setSingleLine(true);
			viewHolder.name.setMaxLines(1);
			convertView.setTag(viewHolder);
		}
		Event event = mEvents.get(position);
		if (event != null) {
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			int nameColor = EventTypeDrawableProvider.getInstance().getTypeColor(event);
			Drawable typeIcon = EventTypeDrawableProvider.getInstance().getEventTypeDrawable(event);
			
			viewHolder.name.setBackgroundResource(R.drawable.event_title_background);
			viewHolder.name.setTextColor(nameColor);
			viewHolder.eventTypeIcon.setBackgroundDrawable(typeIcon);
			viewHolder.name.setText(event.title);
			viewHolder.adress.setText(event.adress);
			viewHolder.place.setText(event.sellerName);
			// Listener and tag are reassigned on every bind, because the row may have been
			// recycled from another event.
			viewHolder.clickView.setOnClickListener(onCLick);
			viewHolder.clickView.setTag(event);

			// Every row shows the same filled star image.
			viewHolder.favorities.setImageResource(R.drawable.ic_star_1);
			viewHolder.favorities.setTag(event);
			viewHolder.favorities.setVisibility(View.VISIBLE);

			if (event.getDistance() == null) {
				viewHolder.distance.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.distance.setVisibility(View.VISIBLE);
				viewHolder.distance.setText(MapsUtils.getFormattedDistance(event.getDistance()));
			}
			viewHolder.datetime.setText(event.getDateTimeString());
		}
		return convertView;
	}

	/**
	 * Unlike the paged events adapter, no page counter is kept here.
	 */
	public void add(Event[] events) {
		for (Event e : events) {
			mEvents.add(e);
		}
		recalculateDistances();
	}

	/**
	 * Without a location all distances are cleared; otherwise events with no parsable googleMaps
	 * value keep their old distance.
	 */
	private void recalculateDistances() {
		if (mLastLocation != null) {
			for (Event e : mEvents) {
				if (!TextUtils.isEmpty(e.googleMaps)) {
					LatLng eventLatlng = MapsUtils.getGeoPoint(e.googleMaps);
					if (eventLatlng != null) {
						float distance = MapsUtils.calculateDistance(eventLatlng, mLastLocation);
						e.setDistance(distance);
					}
				}
			}
		} else {
			clearLocation();
		}
	}

	/**
	 * Passing null takes the clearing branch of recalculateDistances.
	 */
	public void setLastLocation(Location location) {
		mLastLocation = location;
		recalculateDistances();
	}

	public void clearLocation() {
		mLastLocation = null;
		for (Event e : mEvents) {
			e.setDistance(null);
		}
	}

	private static class ViewHolder {
		TextView name;
		TextView place;
		View eventTypeIcon;
		TextView datetime;
		TextView distance;
		TextView adress;
		View clickView;
		ImageView favorities;
	}
	
}
