package app.alerts;

import android.os.Looper;
import android.util.Log;

import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Result of the location settings check: when the settings allow it, updates start and reach the
 * fetcher's LocationUpdateCallback; otherwise the fetcher reports the location as disabled.
 */
public final class SettingsCallback implements OnSuccessListener<LocationSettingsResponse>, OnFailureListener {
    public final LocationFetcher fetcher;

    public SettingsCallback(LocationFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public final void onSuccess(LocationSettingsResponse response) {
        LocationFetcher fetcher = this.fetcher;
        // Updates are delivered on the main thread's looper.
        fetcher.fusedLocationClient.requestLocationUpdates(fetcher.locationRequest, fetcher.locationCallback, Looper.getMainLooper());
    }

    @Override
    public final void onFailure(Exception e) {
        Log.e("weather_Location", "Location settings", e);
        // No updates are requested. Only the status text records the failure.
        this.fetcher.statusMessage = "Location Disabled";
    }
}
