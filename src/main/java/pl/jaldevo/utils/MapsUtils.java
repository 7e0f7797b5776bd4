/*
 * Converts "lat,lng" strings to LatLng points and formats the distance from a user's Location to
 * such a point in meters or whole kilometers.
 */
package pl.jaldevo.utils;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;

public class MapsUtils {

	/**
	 * Any failure, such as null, a missing comma or a non-number, returns null; parts after the
	 * second are ignored.
	 */
	public static LatLng getGeoPoint(String coords) {
		try {
			String[] coordsParts = coords.split(",");
			double latitude = Double.parseDouble(coordsParts[0]);
			double longitude = Double.parseDouble(coordsParts[1]);

			return new LatLng(latitude, longitude);
		} catch (Exception ex) {
			return null;
		}
	}
	
	public static String getFormattedDistance(LatLng loc, Location userGeoLocation) {
        return getFormattedDistance(calculateDistance(loc, userGeoLocation));
    }
    
    /**
     * Above 1000 m the value is shown in kilometers without decimals, using DecimalFormat's
     * default half-even rounding. So 1500 gives "2 km", 2500 also gives "2 km", and 800.6 gives
     * "801 m".
     */
    public static String getFormattedDistance(Float distance) {
        // distance in meters
    	
    	if (distance > 1000) {
    		//W kilometrach zaokrąglamy do liczb całkowitych
    		return new DecimalFormat("####").format(distance / 1000) + " km";
    	} else {
    		//W metrach nie wyświetlamy części dziesiętnych
    	    return new DecimalFormat("###").format(distance) + " m";
    	}
    }


    public static float calculateDistance(LatLng loc, Location userGeoLocation) {
    	// A null point or location gives 0, which formats as "0 m".
    	if (loc == null || userGeoLocation == null) return 0;
    	
        Location place = new Location("");
        place.setLatitude((float)loc.latitude);
        place.setLongitude((float)loc.longitude);
        return userGeoLocation.distanceTo(place);
    }
}
