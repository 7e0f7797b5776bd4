/*
 * Paged list adapter for events, built on LocationAdapter, which supplies the elements list, the
 * last location and clearLocation. Each add call appends one downloaded page, bumps the page
 * counter and recomputes distances from the last location. getSavedInstance and the second
 * constructor carry the counters and elements across a re-creation, and reset empties everything.
 * Rows show the title in its event-type colour, the address, the room or seller name, the date and
 * an optional distance.
 */
package pl.jaldevo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import pl.jaldevo.App;
import pl.jaldevo.EventTypeDrawableProvider;
import pl.jaldevo.R;
import pl.jaldevo.model.Event;
import pl.jaldevo.utils.MapsUtils;
import pl.jaldevo.utils.PropertiesUtil;

public class EventsListAdapter extends LocationAdapter implements ListAdapter {
	public final static int PER_PAGE = 10;

	private Context mContext;
	/**
	 * mTotalItemCount is only stored here and set by callers; mLastDownloadedPage counts add
	 * calls.
	 */
	private int mTotalItemCount, mLastDownloadedPage;

	public EventsListAdapter(Context context) {
		super();
		mTotalItemCount = 0;
		mLastDownloadedPage = 0;
		mContext = context;
	}

	public EventsListAdapter(Context context, ListAdapterSavedInstance<Event> listAdapterSavedInstance) {
		super();
		mContext = context;
		mTotalItemCount = listAdapterSavedInstance.totalItemCount;
		mLastDownloadedPage = listAdapterSavedInstance.lastDownloadedPage;
		elements.addAll(listAdapterSavedInstance.events);
	}

	public ListAdapterSavedInstance<Event> getSavedInstance() {
		// The snapshot holds the same elements list object, so later changes to the adapter show
		// up in it.
		return new ListAdapterSavedInstance<>(mTotalItemCount, mLastDownloadedPage, elements);
	}

	public int getTotalItemCount() {
		return mTotalItemCount;
	}

	public void setTotalItemCount(int totalItemCount) {
		mTotalItemCount = totalItemCount;
	}

	@Override
	public Event getItem(int position) {
		// elements holds Event objects in this adapter, so the cast is expected to succeed.
		return (Event) elements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_events_row, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.event_name);
			viewHolder.name.setTypeface(App.getCustomBoldTf());
			viewHolder.place = (TextView) convertView.findViewById(R.id.event_place_name);
			viewHolder.place.setTypeface(App.getCustomBoldTf());
			viewHolder.distance = (TextView) convertView.findViewById(R.id.event_place_distance);
			viewHolder.datetime = (TextView) convertView.findViewById(R.id.event_datetime);
			viewHolder.adress = (TextView) convertView.findViewById(R.id.event_adress);
			viewHolder.eventTypeIcon = convertView.findViewById(R.id.event_colour_layout);
			viewHolder.name.setSingleLine(true);
			viewHolder.name.setMaxLines(1);
			convertView.setTag(viewHolder);
		}
		Event event = getItem(position);
		if (event != null) {
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			int nameColor = EventTypeDrawableProvider.getInstance().getTypeColor(event);
			Drawable typeIcon = EventTypeDrawableProvider.getInstance().getEventTypeDrawable(event);
			viewHolder.name.setTextColor(nameColor);
			viewHolder.eventTypeIcon.setBackgroundDrawable(typeIcon);
			viewHolder.name.setText(event.title);
			viewHolder.adress.setText(event.adress);
			// The property is read on every row bind and chooses between showing the room name and
			// the seller name.
			if (PropertiesUtil.readProperty("roomNameOnSearch").equals("true")) {
				viewHolder.place.setText(event.roomName);
			} else {
				viewHolder.place.setText(event.sellerName);
			}

			// INVISIBLE keeps the distance's space in the row, so rows with and without a distance
			// line up.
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
	 * Each call counts as one page whatever the array length; after a restore at page 2, adding 10
	 * events moves the counter to 3.
	 */
	public void add(Event[] events) {
		for (Event e : events) {
			elements.add(e);
		}
		++mLastDownloadedPage;
		recalculateDistances();
	}

	/**
	 * Events with no googleMaps value, or one that does not parse to a point, keep their previous
	 * distance; with no location, every distance is cleared.
	 */
	@Override
	protected void recalculateDistances() {
		if (mLastLocation != null) {
			for (Event e : (List<Event>) (List) elements) {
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

	public int getLatelyDownloadedPage() {
		return mLastDownloadedPage;
	}

	/**
	 * Also notifies the list, so the view empties at once.
	 */
	public void reset() {
		mTotalItemCount = 0;
		mLastDownloadedPage = 0;
		elements.clear();
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		TextView name;
		TextView place;
		View eventTypeIcon;
		TextView datetime;
		TextView distance;
		TextView adress;
	}
	
}
