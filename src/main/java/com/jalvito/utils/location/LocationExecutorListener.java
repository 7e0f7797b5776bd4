/*
 * Callbacks for one location request: started, result (possibly null), or no provider.
 */
package com.jalvito.utils.location;

import android.location.Location;

public interface LocationExecutorListener {
	public void onLocationRequested();
	public void onLocationReceived(Location result);
	public void onNoLocationProvider();
	
}
