/*
 * Receives fused location update batches for a LocationFetcher and stores one fix from each batch
 * in the fetcher's lastLocation, replacing the previous fix.
 */
package app.alerts;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.util.Collections;

public final class LocationUpdateCallback extends LocationCallback {
    public final LocationFetcher fetcher;

    public LocationUpdateCallback(LocationFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public final void onLocationResult(LocationResult locationResult) {
        // Keep the first location after sorting the delivered batch
        Collections.sort(locationResult.getLocations(), new SortComparator(1));
        // get(0) needs a non-empty batch, and which fix ends up first depends on SortComparator in
        // mode 1.
        Location location = (Location) locationResult.getLocations().get(0);
        this.fetcher.lastLocation = location;
    }
}
