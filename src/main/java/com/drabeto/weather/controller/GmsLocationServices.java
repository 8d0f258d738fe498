/*
 * Fetches one device location through the Google Play services fused location provider and stores
 * it for the rest of the app. RequestLocation builds the API client once, checks that Play
 * services and a permitted provider are available, and then connects. onConnected either accepts
 * the provider's cached fix, when isBetterLocation prefers it over the app's stored one and it is
 * recent enough, or starts live updates through requestLocationInternal. The first non-null fix
 * reaches onLocationChanged, which saves it to AppUtil and preferences and then stops updates and
 * disconnects. Callers read the outcome through getLocation, which stays null until a fix arrives,
 * and getError.
 */
package com.drabeto.weather.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeto.weather.R;
import com.drabeto.weather.model.AWGeoPoint;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class GmsLocationServices  implements  GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener,LocationListener {

    /**
     * Built on the first RequestLocation and reused afterwards; each request connects it, and
     * RemoveUpdates disconnects it again after a fix.
     */
    private GoogleApiClient locationClient;
    
    private boolean autoUpdate;
    private boolean showError;
    private LocationRequest locationRequest;
    
    /**
     * Refreshed only by isLocationEnabled, and read by requestLocationInternal to choose the
     * request priority.
     */
    private boolean gps_enabled = false;
    private boolean network_enabled = false;
    private Location currentLocation=null;
    private final static int ONE_SECOND=1000;
    /**
     * Two minutes (120000 ms): the time gap beyond which isBetterLocation decides on age alone.
     */
    private final static int MIN_TIME = ONE_SECOND * 60 * 2;
    /**
     * Used by isBetterLocation as the largest allowed loss of accuracy in metres for a newer fix
     * from the same provider.
     */
    private final static int MIN_DISTANCE = 500;
    private final static int ONE_MINUTE=60 * ONE_SECOND;
    private Location lastKnownLocation=null;
    private LocationManager lm=null;
    /**
     * -1 means no error and 1 means Play services were unavailable or the request threw;
     * RequestLocation resets it on every call.
     */
    private int errorCode=-1;
    private  AppSharedPreferences pref;

    public GmsLocationServices(boolean _showError)
    {
       showError=_showError;
       if (pref==null) pref=AppSharedPreferences.getInstance(); 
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
     * Does nothing unless the client is connected, so it only has effect from onConnected. High
     * accuracy is used only when GPS is enabled and the user has not turned GPS off in
     * preferences.
     */
    private void requestLocationInternal()
    {     
        if (locationClient.isConnected())
        {
            locationRequest = LocationRequest.create();
            // Set the request type.
            if (gps_enabled && !pref.DontUseGps()) locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            else locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, locationRequest, this);
        }
    }
    
    @SuppressLint("InflateParams")
    private void showMessage(int res)
    {
      LayoutInflater inflater = LayoutInflater.from(AppRef.getContext()); 
      View layout = inflater.inflate(R.layout.loadingcustomtoast, null);
    
      float scale = AppRef.getContext().getResources().getDisplayMetrics().density;
      TextView tv=(TextView)layout.findViewById(R.id.textMessage);
      tv.setText(res);
    
      Toast toast = new Toast(AppRef.getContext());        
      // Raises the toast 40 dp above the bottom; at density 2.0 that is 80 px.
      toast.setGravity(Gravity.BOTTOM|Gravity.CENTER, 0, (int)(40 * scale));
      toast.setDuration(Toast.LENGTH_LONG);
      toast.setView(layout);
      toast.show();
    }
    
    /**
     * Makes each request one-shot: called after the first fix and when the connection fails. Any
     * exception thrown while stopping is swallowed.
     */
    public void RemoveUpdates()
    {
        try
        {
       if (locationClient!=null && locationClient.isConnected())
       {
           LocationServices.FusedLocationApi.removeLocationUpdates(locationClient, this);
           locationClient.disconnect();
       }
      }
        catch (Exception ex)
        {}
    }
    
    public void RequestLocation(final boolean requestAutoUpdate)
    {
      try
      {
       // Kept so onConnected can decide whether a cached fix is too old.
       autoUpdate=requestAutoUpdate;   
       errorCode=-1;    
       if (locationClient==null)
       { 
       locationClient = new  GoogleApiClient.Builder(AppRef.getContext())
               .addApi(LocationServices.API)
         .addConnectionCallbacks(this)
         .addOnConnectionFailedListener(this)
         .build();            
       }
      // 0 is ConnectionResult.SUCCESS.
      if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(AppRef.getContext()) == 0)  
      {         
         // Cleared so getLocation returns null until this request produces a fix.
         currentLocation = null;
         // When no permitted provider is enabled, nothing connects, errorCode stays -1 and
         // getLocation stays null.
         if (isLocationEnabled())
         {
           if (!locationClient.isConnected() || !locationClient.isConnecting())
             locationClient.connect();
         }
      }
       else 
       {
          if (showError) showMessage(R.string.noServices);           
         errorCode=1;
       }
       }
      catch (Exception ex) 
        {
         errorCode=1;
        }
     
    }
   
    
   public int getError()
     {
        return errorCode;
     }
   
    public Location getLocation()
     {
        return currentLocation; 
     }
    
    /**
     * Example: a fix 3 minutes newer wins on age alone. A fix with the same timestamp and an
     * accuracy of 20 m against 50 m gives a delta of -30, so it wins. A fix 1 minute newer with
     * 600 m against 50 m gives 550 > 500 and loses. With 150 m against 50 m it wins only when both
     * fixes come from the same provider.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) { 
        if (currentBestLocation == null)
            return true;

        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > MIN_TIME;
        boolean isSignificantlyOlder = timeDelta < -MIN_TIME;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer)
            return true;
        else if (isSignificantlyOlder)
                 return false;
        
        // The cast truncates fractional metres, so a difference of 0.7 m counts as equal accuracy.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > MIN_DISTANCE;

        boolean isFromSameProvider = isSameProvider(location.getProvider(),currentBestLocation.getProvider());

        if (isMoreAccurate)
            return true;
        else if (isNewer)
            {
             if (!isLessAccurate)
               return true;
             else 
               return (isNewer && !isSignificantlyLessAccurate && isFromSameProvider);
            }
      return false;
    }
   
     /**
      * Returns true when any provider the user allows is enabled. GPS is queried only when
      * preferences allow it, and a provider query that throws keeps the flag's previous value.
      */
     public boolean isLocationEnabled()
    {
       if (lm==null) lm=(LocationManager)AppRef.getContext().getSystemService(Context.LOCATION_SERVICE);       
      if(!pref.DontUseGps())
       {
         try { gps_enabled=lm.isProviderEnabled(LocationManager.GPS_PROVIDER);} catch(Exception ex){} 
       }
      try 
        {
        network_enabled=lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
       catch(Exception ex){}
         
      if(!pref.DontUseGps())
       {
       if(!gps_enabled && !network_enabled)return false;
       }
      else
      {
        if (!network_enabled) return false;
      }
      return true;
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
        RemoveUpdates();
    }
    
    @Override
    public void onConnected(Bundle arg0) {
       lastKnownLocation=LocationServices.FusedLocationApi.getLastLocation(locationClient);
       if (lastKnownLocation!=null)
       {
           // With auto update on and an interval of 30, a cached fix older than 30 minutes is
           // ignored and fresh updates are requested. Otherwise the cached fix is used only if it
           // beats the location AppUtil already holds.
           if (autoUpdate && (System.currentTimeMillis() - lastKnownLocation.getTime()) >= (ONE_MINUTE * pref.getUpdateInterval()))
           {
               requestLocationInternal();
           }
           else if (isBetterLocation(lastKnownLocation,AppUtil.getLastLocation()))
                {
                  onLocationChanged(lastKnownLocation);
                }  
                else requestLocationInternal();
       }
       else
       {
           requestLocationInternal();
       }
    }
    
    @Override
    public void onConnectionSuspended(int arg0) {
    }
    
    @Override
    public void onLocationChanged(Location luc) {
        if (luc!=null)
       {
          AppUtil.setLastLocation(luc);
          currentLocation=luc;
          pref.setLastLocTime(currentLocation.getTime());
          RemoveUpdates();
       }
    }
    
    /**
     * Treats two points less than 500 m apart as the same place. A null point or any empty
     * coordinate gives false, and a coordinate that is not numeric makes Double.parseDouble throw
     * NumberFormatException.
     */
    public boolean sameLocation(AWGeoPoint currpoint, AWGeoPoint newpoint)
    {
        Log.i("sameLocation", "ENTER");
        if (currpoint==null || newpoint==null)
        {
            Log.i("sameLocation", "NULL");
            return false;
        }
        
        if (currpoint.getLatitude().equals("") || currpoint.getLongitude().equals("")||
            newpoint.getLatitude().equals("") || newpoint.getLongitude().equals(""))
        {
            Log.i("sameLocation", "Empty");
            return false;
        }
       
        Location currentPoint = new Location("currPoint");
        currentPoint.setLatitude(Double.parseDouble(currpoint.getLatitude()));
        currentPoint.setLongitude(Double.parseDouble(currpoint.getLongitude()));
      
     Location forecastPoint=new Location("newPoint");
     forecastPoint.setLatitude(Double.parseDouble(newpoint.getLatitude()));
     forecastPoint.setLongitude(Double.parseDouble(newpoint.getLongitude()));
      
     // distanceTo returns metres, so 499.9 counts as the same location and 500 does not.
     double dist=currentPoint.distanceTo(forecastPoint);
     Log.i("distance", String.valueOf(dist));
     if (dist < 500)
     {
         return true;
     }
        
     return false;
    }
 
  
}
