/*
 * Tracks the device position through the network and GPS providers. The constructor calls
 * updateLocation at once, which registers this object for updates and seeds location from the last
 * known fix; later fixes arrive in onLocationChanged. The getters read the newest fix and fall
 * back to cached coordinates. stopUpdates must be called to unregister, otherwise fixes keep
 * arriving at this listener.
 */
package zaltetec.cknb.com.zaltetec.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class LocationTracker implements LocationListener {
	
    boolean gpsEnabled = false;
    boolean active = false;
    boolean networkEnabled = false;

    Location location;
    double latitude;
    double longitude;    
    /**
     * Zero minimum time and distance ask for every update the provider delivers.
     */
    private final long minTime = 0; 
    private final long minDistance = 0; 
    protected LocationManager locationManager;
    private Context context;

    public LocationTracker(Context context) { 
    	this.context = context;
    	updateLocation();
    }
    
    /**
     * Network is tried first, and GPS is registered only when the network gave no last known fix,
     * so with both enabled and a cached network fix GPS is never requested. Returns null when no
     * provider is on or none has a cached fix. requestLocationUpdates with a listener needs a
     * calling thread that has a Looper.
     */
    public Location updateLocation() {
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(
									                    LocationManager.NETWORK_PROVIDER);
            // With neither provider enabled nothing is registered and location keeps its earlier
            // value.
            if (!gpsEnabled && !networkEnabled) {

            } else {
                if (networkEnabled) {
                	try {
	                    locationManager.requestLocationUpdates(
	                    		LocationManager.NETWORK_PROVIDER, minTime, minDistance, this);
	                    Logger.log("Network", "Network");
	                    if (locationManager != null) {
	                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	                    }
	                    if (location != null) {
	                        latitude = location.getLatitude();
	                        longitude = location.getLongitude();
	                    }                        
                	} catch(SecurityException e) {
                		
                	}
                }
                if (gpsEnabled) {
                	if (location == null) {
                		// Without location permission registration throws SecurityException, which
                		// is caught so the cached coordinates still apply.
                		try {
							locationManager.requestLocationUpdates(
									LocationManager.GPS_PROVIDER, minTime, minDistance, this);
							Logger.log("GPS Enabled", "GPS Enabled");
							if (locationManager != null) {
								location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
								if (location != null) {
									latitude = location.getLatitude();
									longitude = location.getLongitude();
								}
							}
                		} catch(SecurityException e) {
                			
                		}
                	}
				}
            }
            Log.e("GPSinfo", "ing GPSinfo");
        }catch (Exception e) {
            e.printStackTrace();
        }
        
        return location;
    }

    /**
     * Gives 0.0 when no fix was ever obtained, since the coordinate fields start at zero; the same
     * holds for getLatitude.
     */
    public double getLongitude(){
        if(location != null){
        	longitude = location.getLongitude();
        }
        return longitude;
    }
    
    
    public double getLatitude(){
        if(location != null){
        	latitude = location.getLatitude();
        }
        return latitude;
    }
    
    /**
     * Unregisters this listener from every provider; does nothing if the location service was
     * never obtained.
     */
    public void stopUpdates(){
        if(locationManager != null){
            locationManager.removeUpdates(LocationTracker.this);
        }
        Log.e("Gpsinfo", "stop GPSinfo");
    }

	 @Override
	    public void onLocationChanged(Location location) {
	       this.location = location;
	    }

	    @Override
	    public void onProviderDisabled(String provider) {
	    	Logger.log("gps Disabled");
	    }

	    @Override
	    public void onProviderEnabled(String provider) {
	    	Logger.log("gps enabled");
	    }

	    @Override
	    public void onStatusChanged(String provider, int status, Bundle extras) {
	    }
	
}
