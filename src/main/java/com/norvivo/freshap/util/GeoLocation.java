/*
 * Returns a longitude and latitude pair as strings, starting at "-1","-1". On devices with GPS it
 * registers a network-provider listener that stores each fix in the static array and in the
 * "FreshAp" SharedPreferences. Fixes arrive later through the listener, so a call returns whatever
 * was stored before it, and a first call usually returns the -1 values.
 */
package com.norvivo.freshap.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class GeoLocation {
    /**
     * Order is longitude then latitude; shared across calls, and each fix replaces the array
     * rather than changing it.
     */
    static String[] loc = { "-1", "-1" };
    
    public static String[] getGeoLocation(final Context inContext) {
    	LocationListener locationListener;
    	// The check is for the GPS feature, but updates are requested from the network provider.
    	if (inContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {


    		LocationManager locationManager = (LocationManager) inContext.getSystemService(Context.LOCATION_SERVICE);
    		locationListener = new LocationListener() {

    			@Override
    			public void onLocationChanged(Location inLocation) {
    				Log.d("GEOLOCATION", inLocation.getLatitude() + " - " + inLocation.getLongitude());
    				SharedPreferences prefs = inContext.getSharedPreferences("FreshAp", Context.MODE_PRIVATE);
            		SharedPreferences.Editor prefsEditor = prefs.edit();
            		prefsEditor.putString("location_longitude", String.valueOf(inLocation.getLongitude()));
            		prefsEditor.putString("location_latitude", String.valueOf(inLocation.getLatitude()));
            		// commit writes synchronously, so the values are on disk before the array is
            		// replaced.
            		prefsEditor.commit();
    				loc = new String[] { String.valueOf(inLocation.getLongitude()),
    						String.valueOf(inLocation.getLatitude()) };
    			}

    			@Override
    			public void onStatusChanged(String provider, int status, Bundle extras) {
    			}

    			@Override
    			public void onProviderEnabled(String provider) {
    			}

    			@Override
    			public void onProviderDisabled(String provider) {
    			}
    		};

    		boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    		if(isNetworkEnabled){
    			try{
    				// Minimum time 0 ms and distance 0 m, so every network fix is delivered.
    				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
    				// A null Looper delivers callbacks on the calling thread's looper, so the
    				// caller's thread needs one.
    				locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
    			}catch(SecurityException e){
    				// location permission missing: keep the last known values
    			}
    		}
		}
    	else {
    		// Without GPS, -1 is stored in preferences, but the returned array keeps any earlier
    		// fix.
    		SharedPreferences prefs = inContext.getSharedPreferences("FreshAp", Context.MODE_PRIVATE);
    		SharedPreferences.Editor prefsEditor = prefs.edit();
    		prefsEditor.putString("location_longitude", String.valueOf(-1));
    		prefsEditor.putString("location_latitude", String.valueOf(-1));
    		prefsEditor.commit();
    	}
		return loc;
    	
    }
}
