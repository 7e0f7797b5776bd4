/*
 * Callbacks through which both geocoder tasks deliver addresses or a failure.
 */
package com.jalvito.utils.location;

import android.location.Address;

import java.util.List;

public interface GeocoderTaskListener {
	public void onAddressesLoaded(List<Address> addresses);
	public void onAddressesLoadError(Exception e);
}
