/*
 * Finds a device location for the app and hands it to callers through getLocation and getFeedBack.
 * RequestLocation checks which providers are on, skipping GPS when the preference turns it off,
 * and reports NO_PROVIDERS if none can be used. If the cached fix rates better than the stored one
 * under isBetterLocation, it is used at once. Otherwise each usable provider gets its own thread
 * with a Looper and a listener that stores the first fix, saves it through AppUtil, stamps the
 * time, then unregisters and quits its looper. A network fix that arrives while GPS is on is held
 * by WaitForGPS until GPS answers or the wait ends.
 */
package com.drabeto.weather.controller;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.drabeto.weather.model.AWGeoPoint;

public class AutoLocationServices {
	/**
	 * MIN_DISTANCE is 500 metres and MIN_TIME is two minutes (120000 ms). Both go to
	 * requestLocationUpdates and are reused as thresholds in isBetterLocation and sameLocation.
	 */
	private static final int MIN_DISTANCE = 500, MIN_TIME = 1000 * 60 * 2;
	/**
	 * How long, in milliseconds, WaitForGPS holds a network fix while waiting for GPS.
	 */
	private static final int GPS_WAIT_LIMIT = 20 * 1000;
	private static final int  ONE_MINUTE = 1000 * 60, ONE_SECOND = 1000;	
	private ServiceFeedback feedback;
	LocationManager lm = null;
	/**
	 * The result getLocation returns. RequestLocation resets it to null, and the listener or
	 * WaitForGPS that delivers first fills it in.
	 */
	Location _location = null;
	private android.location.Location _lastKnownLocation = null;
	LocationListener locationListenerGps;
	LocationListener locationListenerNetwork;
	boolean gps_enabled = false;
	boolean network_enabled = false;
	Handler handler;
	/**
	 * Volatile because each is set on its provider thread and read by RemoveUpdates and WaitForGPS
	 * on other threads.
	 */
	volatile Looper gpsLooper = null, networkLooper = null;
	AppSharedPreferences pref;
	
	public AutoLocationServices(){
		// new Handler() binds to the Looper of the constructing thread and throws if that thread
		// has none. The network listener posts WaitForGPS through it.
		if(handler==null)handler = new Handler();
		if(pref==null) pref = AppSharedPreferences.getInstance();
		if(lm==null) lm = (LocationManager) AppRef.getContext().getSystemService(Context.LOCATION_SERVICE);
	}
	
	/**
	 * Null-safe equality: two null providers count as the same.
	 */
	private boolean isSameProvider(String provider1, String provider2) {
	    if (provider1 == null) {
	      return provider2 == null;
	    }
	    return provider1.equals(provider2);
	}
	
	/**
	 * Each provider is torn down in its own try, so a failure on GPS still lets the network
	 * listener be removed. Quitting a looper ends its Looper.loop so the thread can finish.
	 */
	public void RemoveUpdates(){
		try{
			if(lm!=null)
				if(locationListenerGps!=null)
					lm.removeUpdates(locationListenerGps);
			if(gpsLooper!=null)gpsLooper.quit();
		}
		catch(Exception ex){}
		
		try{
			if(lm!=null)
				if(locationListenerNetwork!=null)
					lm.removeUpdates(locationListenerNetwork);
			if(networkLooper!=null)networkLooper.quit();
		}
		catch(Exception ex){}
	}
	
	public void RequestLocation() {
		try{		
			// getLocation returns null until a fix from this request arrives.
			_location = null;
			if(!pref.DontUseGps()){
				try{gps_enabled=lm.isProviderEnabled(LocationManager.GPS_PROVIDER);}catch(Exception ex){}
			}
			try{network_enabled=lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);}catch(Exception ex){}
			
			// With GPS allowed, either provider is enough; with GPS turned off in preferences,
			// only the network provider counts.
			if(!pref.DontUseGps()){
				if(!gps_enabled && !network_enabled){
					setFeedBack(ServiceFeedback.NO_PROVIDERS);
					return;
				}
				
			}
			else{
				if(!network_enabled){
					setFeedBack(ServiceFeedback.NO_PROVIDERS);
					return;
				}
			}
			
			// The cached GPS fix is preferred, and the network's cached fix is tried only when GPS
			// has none.
			if(gps_enabled)
				_lastKnownLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(_lastKnownLocation==null && network_enabled)
			{
				_lastKnownLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}			
			
			//condition to restrict requesting location each and every time
			if (_lastKnownLocation != null && isBetterLocation(_lastKnownLocation, AppUtil.getLastLocation()))
			{
				// Cached fix accepted: no listeners are started, and feedback keeps whatever value
				// it had before.
				AppUtil.setLastLocation(_lastKnownLocation);  
	            _location=_lastKnownLocation;
	            pref.setLastLocTime(System.currentTimeMillis());
			}
			else
				{
				
				// Define a listener that responds to location updates
				if(gps_enabled && !pref.DontUseGps()){
					// Runs on the GPS thread, so Looper.myLooper() here is gpsLooper. Quitting it
					// after the first fix stops that thread.
					locationListenerGps = new LocationListener() {
						public void onLocationChanged(Location location) {
							AppUtil.setLastLocation(location);
							_location=location;
							pref.setLastLocTime(System.currentTimeMillis());
							try {
								if(lm==null)lm = (LocationManager) AppRef.getContext().getSystemService(Context.LOCATION_SERVICE);
								lm.removeUpdates(this);
								Looper.myLooper().quit();
							} catch (Exception e) {}
						}
	
						public void onStatusChanged(String provider, int status, Bundle extras) {}
	
						public void onProviderEnabled(String provider) {
							// The network listener reads gps_enabled to decide whether to wait for
							// GPS, so provider changes update it.
							gps_enabled = true;
						}
	
						public void onProviderDisabled(String provider) {
							gps_enabled = false;
						}
					};
					// Each provider gets its own thread with a prepared Looper, because
					// requestLocationUpdates delivers callbacks on the looper of the calling
					// thread. Looper.loop blocks until the looper is quit when the listener is
					// removed.
					new Thread(new Runnable() {
				         public void run() {
				           try {
				             Looper.prepare();
				             gpsLooper = Looper.myLooper();
				             lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, locationListenerGps);
				             Looper.loop();
				           }
				           catch(Exception ex) {}
				         }
				       }).start();
				}
				if(network_enabled){
					locationListenerNetwork = new LocationListener() {
						public void onLocationChanged(final Location location) {							
							// While GPS is on, the network fix is not used yet. WaitForGPS is
							// started on the handler's thread and keeps the fix as a fallback.
							if(gps_enabled)
							{
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										AppUtil.execute(new WaitForGPS(),location);
									}
								});
							}
							else {
								// Without GPS, the network fix is taken at once, in the same way
								// as the GPS listener does.
								AppUtil.setLastLocation(location);
								_location=location;
								pref.setLastLocTime(System.currentTimeMillis());
								try {
									if(lm==null)lm = (LocationManager) AppRef.getContext().getSystemService(Context.LOCATION_SERVICE);
									lm.removeUpdates(this);
									Looper.myLooper().quit();
								} catch (Exception e) {}
							}
						}
	
						public void onStatusChanged(String provider, int status, Bundle extras) {}
	
						public void onProviderEnabled(String provider) {
							network_enabled = true;
						}
	
						public void onProviderDisabled(String provider) {
							network_enabled = false;
						}
					};
					new Thread(new Runnable() {
				         public void run() {
				           try {
				             Looper.prepare();
				             networkLooper = Looper.myLooper();
				             lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, locationListenerNetwork);
				             Looper.loop();
				           }
				           catch(Exception ex) {}
				         }
				       }).start();
				}
				// SERVICE_OK only means listeners were started; callers must poll getLocation for
				// the fix.
				setFeedBack(ServiceFeedback.SERVICE_OK);
				}
		}
		catch(Exception ex){}
		}
	
	/**
	 * Deadline in epoch milliseconds, set when WaitForGPS starts.
	 */
	long gps_timeout;
	/**
	 * Polls _location once a second. If GPS fills it first, the loop ends and the held fix is
	 * dropped. Otherwise, past the deadline it adopts the network fix and stops GPS. For example,
	 * started at t with no GPS answer, the network fix becomes the result on the first check after
	 * t+20 s.
	 */
	class WaitForGPS extends AsyncTask<Location, Void, Boolean>
	{
		@Override
		protected void onPreExecute() {
			gps_timeout = System.currentTimeMillis()+GPS_WAIT_LIMIT;			
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Location... locations) {
			try
			{
				while (_location == null)
				{
					if (System.currentTimeMillis() > gps_timeout)
					{
						AppUtil.setLastLocation(locations[0]);
						_location = locations[0];
						pref.setLastLocTime(System.currentTimeMillis());
						if(lm==null)lm = (LocationManager) AppRef.getContext().getSystemService(Context.LOCATION_SERVICE);
						if(locationListenerGps!=null)lm.removeUpdates(locationListenerGps);
						if(gpsLooper!=null)gpsLooper.quit();
						break;
					}
					try{Thread.sleep(1000);}catch(Exception ex){}
				}
			}
			catch (Exception ex) { }	
			return true;
		}				
	}
	
	public ServiceFeedback getFeedBack(){
		return this.feedback;
	}
	
	public Location getLocation(){
		return _location;
	}
	
	/**
	 * Time wins first. For example, a fix 150000 ms newer (over 120000) returns true, and one
	 * 150000 ms older returns false, whatever their accuracy. Within two minutes, accuracy
	 * decides: new 30 m against old 50 m gives a delta of -20, so it is more accurate and returns
	 * true. New 600 m against old 50 m gives a delta of 550, over 500, so it returns false even
	 * when newer.
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
		// A new location is always better than no location
	    if (currentBestLocation == null) {
	      return true;
	    }
	 
	    // Check whether the new location fix is newer or older
	    long timeDelta = location.getTime() - currentBestLocation.getTime();
	    boolean isSignificantlyNewer = timeDelta > MIN_TIME;
	    boolean isSignificantlyOlder = timeDelta < -MIN_TIME;
	    boolean isNewer = timeDelta > 0;
	 
	    // If it's been more than two minutes since the current location, use the new location
	    // because the user has likely moved
	    if (isSignificantlyNewer) {
	      return true;
	    // If the new location is more than two minutes older, it must be worse
	    } else if (isSignificantlyOlder) {
	      return false;
	    }
	 
	    // Check whether the new location fix is more or less accurate
	    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
	    boolean isLessAccurate = accuracyDelta > 0;
	    boolean isMoreAccurate = accuracyDelta < 0;
	    boolean isSignificantlyLessAccurate = accuracyDelta > 500;
	 
	    // Check if the old and new location are from the same provider
	    boolean isFromSameProvider = isSameProvider(location.getProvider(),
	            currentBestLocation.getProvider());
	 
	    // Determine location quality using a combination of timeliness and accuracy
	    if (isMoreAccurate) {
	      return true;
	    } else if (isNewer && !isLessAccurate) {
	      return true;
	    } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
	      return true;
	    }
	    return false;
	  }
	
	/**
	 * Uses the same provider rules as RequestLocation and also refreshes the gps_enabled and
	 * network_enabled fields.
	 */
	public boolean isLocationEnabled() {
		boolean isEnabled=false;
		if(!pref.DontUseGps()){
			try{gps_enabled=lm.isProviderEnabled(LocationManager.GPS_PROVIDER);}catch(Exception ex){}
		}
		try{network_enabled=lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);}catch(Exception ex){}
		
		if(!pref.DontUseGps()){
			if(gps_enabled || network_enabled){
				isEnabled=true;
			}
		}
		else{
			if(network_enabled){
				isEnabled=true;
			}
		}
		return isEnabled;
	}
	
	/**
	 * Coordinates are strings parsed with Double.parseDouble, so text that is not a number throws
	 * NumberFormatException to the caller. Points under 500 m apart count as the same: 300 m gives
	 * true, while exactly 500 m gives false.
	 */
	public boolean sameLocation(AWGeoPoint lastGeoPoint, AWGeoPoint geopoint){
		if(lastGeoPoint==null || geopoint==null){
			Log.i("sameLocation", "NULL");
			return false;
		}
		if(lastGeoPoint.getLatitude().equals("") || lastGeoPoint.getLongitude().equals("") 
				|| geopoint.getLatitude().equals("") || geopoint.getLongitude().equals("")){
			//if either is empty return false
			Log.i("sameLocation", "Empty");
			return false;
		}
		
		Location currPoint = new Location("currPoint");
		currPoint.setLatitude(Double.parseDouble(lastGeoPoint.getLatitude()));
		currPoint.setLongitude(Double.parseDouble(lastGeoPoint.getLongitude()));
		
		Location newPoint = new Location("newPoint");
		newPoint.setLatitude(Double.parseDouble(geopoint.getLatitude()));
		newPoint.setLongitude(Double.parseDouble(geopoint.getLongitude()));
		
		double distance = currPoint.distanceTo(newPoint);
		if (distance < MIN_DISTANCE){
			Log.i("distance", String.valueOf(distance));
			return true;
		}
		return false;
	}
	
	public static enum ServiceFeedback{
		NO_PROVIDERS, SERVICE_OK
	}
	
	public void setFeedBack(ServiceFeedback feedback){
		this.feedback = feedback;
	}

	/**
	 * Replaces the result directly, bypassing the listeners.
	 */
	public void setLocation(Location location) {
		_location=location;
	}
}
