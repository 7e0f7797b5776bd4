/*
 * Forward-geocodes the place name in params[0] into up to five addresses in the Polish locale on a
 * plain AsyncTask, retrying a failed lookup up to five times.
 */
package com.jalvito.utils.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.jalvito.util.LogUtil;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeocoderByNameTask extends AsyncTask<String, Void, List<Address>>{
	
	private Context mContext;
	private GeocoderTaskListener listener;
	private Exception exception;
	
	public GeocoderByNameTask(Context context, GeocoderTaskListener listener) {
		this.mContext=context;
		this.listener=listener;
	}

	@Override
	protected List<Address> doInBackground(String... params) {
		List<Address> addresses=null;
		try {
			
			Geocoder geocoder = new Geocoder(mContext,new Locale("pl","PL"));
			
			int maxAttepmts=5;
			do {
				LogUtil.logD("GETTING ADDRESS FOR : "+params[0]+" ATTEMPTS LEFT: "+maxAttepmts);
				// Checked before each attempt, so a cancelled task stops retrying, and AsyncTask
				// then skips onPostExecute.
				if(isCancelled()) return null;
				maxAttepmts--;
				try{
					addresses = geocoder.getFromLocationName(params[0], 5);
				}catch (IOException e) {
					// retried while attempts are left
				}

			} while (addresses == null && maxAttepmts>0);

			// If every attempt threw IOException, this is null with no stored exception, and
			// onPostExecute then calls neither listener method.
			return addresses;
			
			
		}catch (Exception e) {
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
		}else if(listener!=null && result!=null){
			listener.onAddressesLoaded(result);
		}
	}
	
	protected void onError() {
		if(listener!=null){
			listener.onAddressesLoadError(exception);			
		}
	}

}
