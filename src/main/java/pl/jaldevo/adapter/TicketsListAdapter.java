/*
 * Shows tickets as event rows on top of LocationAdapter, using its shared elements list and
 * mLastLocation. Tickets are merged in without duplicates and kept sorted. When a location is
 * known, each ticket with a parseable map reference gets a distance for its row; rows without a
 * distance hide that text. Any position with no ticket, including the one just past the last
 * ticket, is drawn with a header view inflated once in the constructor.
 */
package pl.jaldevo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.jaldevo.App;
import pl.jaldevo.EventTypeDrawableProvider;
import pl.jaldevo.R;
import pl.jaldevo.model.Ticket;
import pl.jaldevo.utils.MapsUtils;

public class TicketsListAdapter extends LocationAdapter implements ListAdapter {
	
	public static final int BY_USER_ID = 0;
	
	private Context mContext;
	/**
	 * Inflated once with no parent and returned for every position that has no ticket, so all such
	 * rows share this one View object.
	 */
	private View mHeader;

	public TicketsListAdapter(Context context) {
		super();
		this.mContext = context;
		mHeader = LayoutInflater.from(mContext).inflate(R.layout.layout_header, null);
	}

	/**
	 * Membership is decided by the ticket's equals, and the whole list is re-sorted by the
	 * tickets' natural ordering after the merge; no notifyDataSetChanged is issued here.
	 */
	public void addTicketsByUid(ArrayList<Ticket> tickets) {
		for (Ticket t : tickets) {
			if (!elements.contains(t)) {
				elements.add(t);
			}
		}
		Collections.sort(elements);
	}

	@Override
	public Ticket getItem(int position) {
		// The slot just past the last ticket yields null, which getView turns into the header row;
		// any larger position also yields null.
		if (position == elements.size()) {
			return null;
		} else if (position < elements.size()) {
			return (Ticket) elements.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View mRowLayout = convertView;
		// A recycled view is reused only if its id is the row layout's id, so any other view, such
		// as the header, is replaced by a freshly inflated row with a new holder.
		if (mRowLayout == null || mRowLayout.getId() != R.id.event_info_layout) {

			mRowLayout = LayoutInflater.from(mContext).inflate(R.layout.layout_events_row, null);

			ViewHolder viewHolder = new ViewHolder();

			viewHolder.name = (TextView) mRowLayout.findViewById(R.id.event_name);
			viewHolder.name.setTypeface(App.getCustomBoldTf());

			viewHolder.place = (TextView) mRowLayout.findViewById(R.id.event_place_name);
			viewHolder.place.setTypeface(App.getCustomBoldTf());

			viewHolder.distance = (TextView) mRowLayout.findViewById(R.id.event_place_distance);

			viewHolder.datetime = (TextView) mRowLayout.findViewById(R.id.event_datetime);

			viewHolder.adress = (TextView) mRowLayout.findViewById(R.id.event_adress);

			viewHolder.eventTypeIcon = mRowLayout.findViewById(R.id.event_colour_layout);

			viewHolder.name.setSingleLine(true);
			viewHolder.name.setMaxLines(1);

			mRowLayout.setTag(viewHolder);
		}

		Ticket ticket = position < elements.size() ? getItem(position) : null;

		if (ticket != null) {

			ViewHolder holder = (ViewHolder) mRowLayout.getTag();
			
			final int eventTypeColor = EventTypeDrawableProvider.getInstance().getTypeColor(ticket);
			final Drawable eventTypeIcon = EventTypeDrawableProvider.getInstance().getEventTypeDrawable(ticket);

			holder.name.setTextColor(eventTypeColor);
			holder.eventTypeIcon.setBackgroundDrawable(eventTypeIcon);
			holder.name.setText(ticket.title);
			holder.adress.setText(ticket.address);
			holder.place.setText(ticket.roomName);

			// The distance stays null until recalculateDistances sets it; INVISIBLE rather than
			// GONE keeps the text's space in the row.
			if (ticket.getDistance() == null) {
				holder.distance.setVisibility(View.INVISIBLE);
			} else {
				holder.distance.setVisibility(View.VISIBLE);
				holder.distance.setText(MapsUtils.getFormattedDistance(ticket.getDistance()));
			}

			holder.datetime.setText(ticket.getDateTimeString());

		} else {
			// The inflated or recycled row is dropped and the shared header is returned in its
			// place.
			mRowLayout = mHeader;
		}

		return mRowLayout;
	}

	private static class ViewHolder {
		TextView name;
		TextView place;
		TextView distance;
		TextView datetime;
		TextView adress;

		View eventTypeIcon;
	}

	@Override
	protected void recalculateDistances() {
		if (mLastLocation != null) {
			// The double cast lets the base class's element list be iterated as tickets; it relies
			// on only Ticket objects being added, as addTicketsByUid does.
			for (Ticket t : (List<Ticket>) (List) elements) {
				if (!TextUtils.isEmpty(t.googleMaps)) {
					LatLng ticketGeoPoint = MapsUtils.getGeoPoint(t.googleMaps);
					if (ticketGeoPoint != null) {
						t.setDistance(MapsUtils.calculateDistance(ticketGeoPoint, mLastLocation));
					}
				}
			}
		} else {
			clearLocation();
		}
	}

	/**
	 * Drops all tickets and redraws; the header view is kept.
	 */
	public void reset() {
		elements.clear();
		notifyDataSetChanged();
	}

}
