/*
 * Obtains one location fix from the enabled GPS and network providers, with a timeout. getLocation
 * subscribes both listeners and starts a Timer. Whichever provider reports first cancels the timer
 * and unsubscribes both. Otherwise GetLastLocation runs on the timer thread, unsubscribes, picks a
 * cached fix and posts it through guiHandler to the thread that created the executor.
 */
package com.jalvito.utils.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

class LocationExecutor {

	Timer timer1;
	LocationManager lm;
	LocationExecutorListener mListener;
	boolean gps_enabled = false;
	boolean network_enabled = false;

	private int waitMillis=20 * 1000;
	
	/**
	 * Bound to the creating thread's Looper, so the executor must be built on a thread that has
	 * one, such as the main thread.
	 */
	private Handler guiHandler = new Handler();
	
	public LocationExecutor() {
	}

	/**
	 *
	 * @param waitMillis Maximal time to wait for location.
	 */
	public LocationExecutor(int waitMillis) {
		this.waitMillis=waitMillis;
	}

	public boolean getLocation(Context context, LocationExecutorListener mListener) {
		// A null context returns true without requesting anything, so the caller reports no
		// missing provider and the listener receives no callback.
		if(context==null) return true;
		this.mListener = mListener;
		if (lm == null)
			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// A provider check that throws leaves its flag unchanged, which is false on first use.
		try {
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}

		if (!gps_enabled && !network_enabled) {
			return false;
		} else {
			this.mListener.onLocationRequested();
			if (gps_enabled)
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
			if (network_enabled)
				lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
			timer1 = new Timer();
			timer1.schedule(new GetLastLocation(), waitMillis);
			return true;
		}
	}

	LocationListener locationListenerGps = new LocationListener() {

		public void onLocationChanged(Location location) {
			timer1.cancel();
			mListener.onLocationReceived(location);
			lm.removeUpdates(this);
			lm.removeUpdates(locationListenerNetwork);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	LocationListener locationListenerNetwork = new LocationListener() {

		public void onLocationChanged(Location location) {
			timer1.cancel();
			mListener.onLocationReceived(location);
			lm.removeUpdates(this);
			lm.removeUpdates(locationListenerGps);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	class GetLastLocation extends TimerTask {
		@Override
		public void run() {
			lm.removeUpdates(locationListenerGps);
			lm.removeUpdates(locationListenerNetwork);

			Location netLoc = null;
			Location gpsLoc = null;
			if (gps_enabled)
				gpsLoc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (network_enabled)
				netLoc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			// if there are both values use the latest one
			Location location;
			// With both cached fixes the newer one wins; then a GPS fix younger than ten minutes
			// overrides it, and a network fix younger than ten minutes overrides that. GPS 2
			// minutes old and network 5 minutes old yields the network fix; a single fix older
			// than ten minutes yields null.
			if (gpsLoc != null && netLoc != null) {
				if (gpsLoc.getTime() > netLoc.getTime())
					location = gpsLoc;
				else
					location = netLoc;

			} else {
				location = null;
			}

			if ((gpsLoc != null) && (gpsLoc.getTime() + 10 * 60 * 1000 > Calendar.getInstance().getTimeInMillis())) {
				location = gpsLoc;
			}

			if ((netLoc != null) && (netLoc.getTime() + 10 * 60 * 1000 > Calendar.getInstance().getTimeInMillis())) {
				location = netLoc;
			}

			final Location result = location;
			guiHandler.post(new Runnable() {
				@Override
				public void run() {
					mListener.onLocationReceived(result);
				}
			});
		}
	}
}
