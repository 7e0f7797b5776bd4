/*
 * Base list adapter that keeps the last known location and a list of elements that carry a
 * distance. Setting a location stores it and calls the subclass hook that recomputes distances.
 * Clearing it sets every element's distance to null.
 */
package pl.jaldevo.adapter;

import android.location.Location;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import pl.jaldevo.model.ElementWithDistance;
import pl.jaldevo.model.SerializableElementWithDistance;

public abstract class LocationAdapter extends BaseAdapter {

	protected Location mLastLocation;
	protected List<SerializableElementWithDistance> elements = new ArrayList<SerializableElementWithDistance>(); 
	
	public void setLastLocation(Location location){
		mLastLocation = location;
		recalculateDistances();
	}
	
	/**
	 * Clears distances without calling notifyDataSetChanged, so any redraw of shown rows is left
	 * to the caller.
	 */
	public void clearLocation(){
		mLastLocation = null;
		for(ElementWithDistance e : elements){
			e.setDistance(null);
		}
	}

	@Override
	public int getCount() {
		return elements.size();
	}

	protected abstract void recalculateDistances();

}
