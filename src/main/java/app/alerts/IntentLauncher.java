package app.alerts;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Receives the last known location. A background fetch takes it when there is one; a fetch from
 * the main screen, or one with no known location, asks for fresh updates instead.
 */
public final class IntentLauncher implements OnSuccessListener<Location> {
    public final LocationFetcher fetcher;
    public final boolean background;

    public IntentLauncher(LocationFetcher fetcher, boolean background) {
        this.fetcher = fetcher;
        this.background = background;
    }

    @Override
    public final void onSuccess(Location location) {
        // With no known location a fresh request is always made. A foreground fetch asks too, even
        // when a location is known.
        if (location != null && this.background) {
            this.fetcher.lastLocation = location;
        } else {
            this.fetcher.requestLocationUpdates();
        }
    }
}
