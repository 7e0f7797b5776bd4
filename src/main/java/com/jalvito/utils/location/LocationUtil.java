/*
 * Static entry point that runs one LocationExecutor per request with App.getContext(). It wraps
 * the caller's listener so the latest non-null fix is kept for getLastLocation.
 */
package com.jalvito.utils.location;

import android.location.Location;

import pl.jaldevo.App;

public class LocationUtil {

	private static Location lastLocation;

	public static void getLocation(LocationExecutorListener listener) {
		// The default wait is 15 seconds, shorter than the executor's own 20-second default.
		getLocation(listener, 15 * 1000);
	}

	public static void getLocation(LocationExecutorListener listener, int waitTime) {
		LocationExecutor locationExecutor = new LocationExecutor(waitTime);
		LocationExecutorListener currentListener = decorateListener(listener);
		boolean hasLocationProviders = locationExecutor.getLocation(App.getContext(), currentListener);
		if(!hasLocationProviders) {
			currentListener.onNoLocationProvider();
		}
	}

	public static Location getLastLocation() {
		return lastLocation;
	}

	private static LocationExecutorListener decorateListener(final LocationExecutorListener listener) {
		return new LocationExecutorListener() {
			@Override
			public void onLocationReceived(Location l) {
				// A null result is passed on but not cached, so the previous fix survives a failed
				// request.
				if(l!=null)
					lastLocation=l;
				listener.onLocationReceived(l);
			}

			@Override
			public void onNoLocationProvider() {
				listener.onNoLocationProvider();
			}

			@Override
			public void onLocationRequested() {
				listener.onLocationRequested();
			}
		};
	}
}
