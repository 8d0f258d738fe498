/*
 * Obtains the device location through Google Play services' fused provider for a given place
 * record. The constructor prepares the client, a settings client, a callback and a request whose
 * priority depends on the dont_use_gps preference. When Play services is not usable, these stay
 * null and statusMessage gives the reason. fetchLocation checks Play services, permissions and
 * enabled providers, then asks for the last known location and hands it to IntentLauncher.
 * requestLocationUpdates starts a settings check whose outcome goes to SettingsCallback, and
 * shouldUpdateLocation uses a daily timestamp in settings to decide whether a new point counts as
 * a move.
 */
package app.alerts;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import androidx.preference.PreferenceManager;

import app.model.StringRecord;

import com.drabeto.weather.controller.AppRef;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import java.util.ArrayList;

public final class LocationFetcher {
    public final Context context;
    /**
     * Receives update batches and stores the chosen fix in lastLocation.
     */
    public LocationUpdateCallback locationCallback;
    public LocationSettingsRequest settingsRequest;
    public FusedLocationProviderClient fusedLocationClient;
    /**
     * Set by LocationUpdateCallback; stays null until an update arrives.
     */
    public Location lastLocation;
    public LocationRequest locationRequest;
    public final StringRecord place;
    public SettingsClient settingsClient;
    /**
     * Empty unless Play services, permission or an enabled provider is missing, in which case it
     * holds the reason.
     */
    public String statusMessage = "";

    public LocationFetcher(Context context, StringRecord place) {
        this.context = context;
        this.place = place;
        LocationRequest.Builder requestBuilder;
        // 0 is ConnectionResult.SUCCESS; any other result skips all setup, so the later calls that
        // use these clients depend on this check having passed.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0) {
            this.fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
            this.settingsClient = LocationServices.getSettingsClient(context);
            this.locationCallback = new LocationUpdateCallback(this);
            AppSettings.getInstance();
            // 102 = balanced power accuracy, 100 = high accuracy
            if (PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("dont_use_gps", false)) {
                requestBuilder = new LocationRequest.Builder(102, 1000L);
            } else {
                requestBuilder = new LocationRequest.Builder(100, 1000L);
            }
            requestBuilder.setWaitForAccurateLocation(false);
            requestBuilder.setMinUpdateIntervalMillis(-1L);
            // Allows up to 3 updates at 1 s intervals and no cached fix older than 15 s; batching
            // may delay delivery by up to 5 s.
            requestBuilder.setMaxUpdateAgeMillis(15000L);
            requestBuilder.setMaxUpdates(3);
            requestBuilder.setMaxUpdateDelayMillis(5000L);
            this.locationRequest = requestBuilder.build();
            ArrayList arrayList = new ArrayList();
            arrayList.add(this.locationRequest);
            // Wraps the single location request for the settings check made in
            // requestLocationUpdates, without requiring BLE.
            this.settingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(arrayList).setAlwaysShow(false).setNeedBle(false).build();
            return;
        }
        this.statusMessage = "Google hms is not installed";
        Log.i("weather_Location", "Service not installed");
    }

    // Points closer than 600 m within a day count as the same location
    public static boolean shouldUpdateLocation(StringRecord oldPoint, StringRecord newPoint) {
        AppSettings.getInstance();
        long systemTime = System.currentTimeMillis();
        // If a day (86,400,000 ms) or more has passed since the stored time, an update is always
        // forced and the time is reset.
        if (systemTime - AppSettings.getWeatherLong("curr_loc_time") >= 86400000) {
            AppSettings.setCurrLocTime(System.currentTimeMillis());
            return true;
        } else if ((oldPoint == null) || (newPoint == null)) {
            Log.i("weather_SameLocation", "NULL");
            AppSettings.setCurrLocTime(System.currentTimeMillis());
            return true;
        } else if ((oldPoint.first.isEmpty()) || (oldPoint.second.isEmpty()) || (newPoint.first.isEmpty()) || (newPoint.second.isEmpty())) {
            Log.i("weather_SameLocation", "Empty");
            AppSettings.setCurrLocTime(System.currentTimeMillis());
            return true;
        } else {
            // Coordinates are strings, latitude in first and longitude in second; a non-numeric
            // value throws NumberFormatException to the caller.
            Location oldLocation = new Location("currPoint");
            oldLocation.setLatitude(Double.parseDouble(oldPoint.first));
            oldLocation.setLongitude(Double.parseDouble(oldPoint.second));
            Location location2 = new Location("newPoint");
            location2.setLatitude(Double.parseDouble(newPoint.first));
            location2.setLongitude(Double.parseDouble(newPoint.second));
            double distance = (double) oldLocation.distanceTo(location2);
            Log.i("weather_Distance", String.valueOf(distance));
            // Returns false without touching the timestamp, so 450 m apart within the day keeps
            // the old time, while 700 m resets it and returns true.
            if (distance < 600) {
                return false;
            }
            AppSettings.setCurrLocTime(System.currentTimeMillis());
            return true;
        }
    }

    public final boolean hasLocationPermission() {
        // Both coarse and fine permission must be granted (0 is PERMISSION_GRANTED); coarse alone
        // returns false.
        return (((this.context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION")) == 0) && (this.context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION")) == 0);
    }

    /**
     * isManual is only passed on to IntentLauncher, together with the last known location.
     */
    public final void fetchLocation(boolean isManual) {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.context) == 0) {
            if (this.hasLocationPermission()) {
                LocationManager locationManager = ((LocationManager) AppRef.appContext.getSystemService("location"));
                AppSettings.getInstance();
                boolean gpsEnabled;
                // The GPS provider counts only when the dont_use_gps preference is off, and a
                // check that throws counts as disabled.
                if (!PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("dont_use_gps", false)) {
                    try {
                        gpsEnabled = locationManager.isProviderEnabled("gps");
                    } catch (Exception ignored) {
                        gpsEnabled = false;
                    }
                } else {
                    gpsEnabled = false;
                }
                boolean networkEnabled = false;
                try {
                    networkEnabled = locationManager.isProviderEnabled("network");
                } catch (Exception e) { }
                AppSettings.getInstance();
                boolean providerEnabled;
                // With GPS turned off in the settings only the network provider counts
                if (!PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("dont_use_gps", false)) {
                    providerEnabled = gpsEnabled || networkEnabled;
                } else {
                    providerEnabled = networkEnabled;
                }
                if (!providerEnabled) {
                    this.statusMessage = "Location Disabled";
                    return;
                }
                // getLastLocation may deliver null when no fix is cached; IntentLauncher receives
                // whatever result comes back.
                this.fusedLocationClient.getLastLocation().addOnSuccessListener(new IntentLauncher(this, isManual));
                return;
            }
            this.statusMessage = "You should grant ACCESS_COARSE_LOCATION and ACCESS_FINE_LOCATION first";
            Log.e("weather_Location", this.statusMessage);
            return;
        }
        this.statusMessage = "Google hms is not installed";
        Log.e("weather_Location", this.statusMessage);
    }

    public final void requestLocationUpdates() {
        // Without permission nothing happens, and statusMessage is left unchanged.
        if (this.hasLocationPermission()) {
            Log.i("weather_Location", "Starting request");
            // Relies on the constructor having found Play services; otherwise settingsClient and
            // settingsRequest are null.
            Task settingsTask = this.settingsClient.checkLocationSettings(this.settingsRequest);
            SettingsCallback successCallback = new SettingsCallback(this);
            // The success listener and the failure listener both run on the main thread.
            settingsTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, successCallback);
            SettingsCallback failureCallback = new SettingsCallback(this);
            settingsTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, failureCallback);
        }
    }
}
