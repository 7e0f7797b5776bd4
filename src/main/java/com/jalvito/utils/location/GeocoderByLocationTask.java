/*
 * Reverse-geocodes one Location into at most one address in the Polish locale on a background
 * thread, retrying up to five times, then reports to a GeocoderTaskListener. A failure is stored
 * in the exception field during doInBackground and read in onPostExecute, which picks which of the
 * two listener callbacks to call.
 */
package com.jalvito.utils.location;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.jalvito.util.AsyncTaskWithDialogs;
import com.jalvito.util.ConnectionStatus;
import com.jalvito.util.LogUtil;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import pl.jaldevo.App;

public class GeocoderByLocationTask extends AsyncTaskWithDialogs<Location, Void, List<Address>>{

	private Context mContext;
	private GeocoderTaskListener listener;
	
	private Exception exception;

	public GeocoderByLocationTask(Activity context, GeocoderTaskListener listener, boolean showDialog) {
		super(context, showDialog, "Ładowanie...");
		this.showDialog =showDialog;
		this.mContext=context;
		this.listener=listener;
	}

	@Override
	protected List<Address> doInBackground(Location... params) {
		List<Address> addresses=null;
		try {

			Location location = params[0];

			// A null location skips geocoding and returns null without an exception, so the
			// listener's success callback receives null.
			if (location != null) {
				Geocoder geocoder = new Geocoder(mContext, new Locale("pl", "PL"));
				boolean noConnection=false;
				int maxAttepmts=5;
				do {
					LogUtil.logD("GEOCODER BY LOCATION: ATTEMPTS LEFT :"+maxAttepmts);
					try {
						// status 0 means no connection
						if(ConnectionStatus.getConnectionStatus(App.getContext())==ConnectionStatus.NOT_CONNECTED){
							noConnection=true;
							throw new IOException("Brak połączenia z internetem");
						}
						maxAttepmts--;
						addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					} catch (IOException e) {
						// The counter drops only after the connectivity check passes, so a missing
						// connection is rethrown at once instead of using up attempts.
						if(noConnection)
							throw e;
						// After the fifth failed lookup the counter reaches 0 and the failure is
						// raised; earlier failures loop again.
						if(maxAttepmts==0)
							throw new IOException("Nie udało się pobrać współrzędnych lokalizacji");
					}
				} while (addresses == null && maxAttepmts>0 && !noConnection);
				
				// An empty list is treated as a failure, the same as exhausted retries.
				if(addresses!=null && addresses.size()==0)
					throw new IOException("Nie udało się pobrać współrzędnych lokalizacji");
				
				return addresses;

			}

		} catch (Exception e) {
			LogUtil.logE(e);
			exception=e;
		}
		return addresses;
	}

	@Override
	protected void onPostExecute(List<Address> result) {
		super.onPostExecute(result);
		if(exception!=null){
			onError();
			return;
		}else if(listener!=null){
			listener.onAddressesLoaded(result);
		}
	}

	@Override
	protected void onError() {
		if(listener!=null){
			listener.onAddressesLoadError(exception);			
		}
	}

}
