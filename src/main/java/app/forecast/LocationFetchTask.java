/*
 * Finds the device position for MainActivity and then starts a weather fetch for it. onPreExecute
 * runs on the UI thread: it shows progress, clears the activity's pausedState, creates the
 * provider and the fetcher, reads the first saved location and sets a 15-second deadline.
 * doInBackground polls the fetcher once per second. It then resolves the coordinates to a named
 * location, falling back to the saved first page when needed. onPostExecute runs on the UI thread
 * and acts on the Boolean result. It either shows a page, starts a WeatherFetchTask or reports the
 * failure, and it removes location updates on every path except the "Location Disabled" dialog.
 */
package app.forecast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import app.alerts.AdManager;
import app.alerts.AppUtils;
import app.alerts.LocationFetcher;
import app.alerts.ThreadPools;
import app.alerts.AppSettings;
import app.model.StringRecord;

import com.drabeto.weather.R;
import com.drabeto.weather.view.MainActivity;

import text.TextFormatter;
import com.google.android.gms.location.FusedLocationProviderClient;

public final class LocationFetchTask extends AsyncTask {
    /**
     * Filled from provider.getErrorMessage() in doInBackground. A non-null value ends the task
     * with FALSE and is later shown as a toast.
     */
    public String errorMessage;
    /**
     * An absolute wall-clock time in milliseconds, set by onPreExecute to start time + 15000.
     */
    public long deadline;
    public AdManager provider;
    public final MainActivity activity;
    public StringRecord location = null;
    public StringRecord cachedLocation = null;
    /**
     * Set when the polling loop passes the deadline without a fix. The fetched coordinates are
     * then ignored and a timeout toast may be shown.
     */
    public boolean timedOut = false;
    public boolean preferCache = false;
    /**
     * When this is true, onPostExecute only moves to the saved spinner page and starts no weather
     * fetch.
     */
    public boolean cacheUsed = false;
    public LocationFetcher locator = null;

    public LocationFetchTask(MainActivity mainActivity) {
        super();
        this.activity = mainActivity;
    }

    @Override // android.os.AsyncTask
    public final Object doInBackground(Object[] params) {
        Boolean[] flags = (Boolean[]) params;
        MainActivity activity = this.activity;
        try {
            if ((errorMessage = provider.getErrorMessage()) != null) {
                return Boolean.FALSE;
            }
            if (flags.length > 0) {
                // Only the first Boolean argument is read. For example, execute(true) lets the
                // task finish early from saved locations.
                preferCache = flags[0];
            }
            locator.fetchLocation(false);
            // Wait for a fix until it arrives, the task is paused, the fetcher reports a problem or the deadline passes
            while (locator.lastLocation == null && !activity.pausedState) {
                // A non-empty statusMessage means the fetcher reported a problem. onPostExecute
                // reads the same text to decide which message to show.
                if (!locator.statusMessage.equals("")) {
                    return Boolean.FALSE;
                }
                // With preferCache set and at least one saved location, the task succeeds without
                // waiting for a fix.
                if (preferCache) {
                    if (AppSettings.getLocationCount() > 0) {
                        cacheUsed = true;
                        return Boolean.TRUE;
                    }
                }
                // The loop sleeps one second per pass, so with the 15000 ms deadline it checks
                // about 15 times before timing out.
                if (System.currentTimeMillis() <= deadline) {
                    Thread.sleep(1000L);
                    continue;
                }
                timedOut = true;
                break;
            }

            if (!timedOut) {
                Location lastLocation = locator.lastLocation;
                if (lastLocation != null) {
                    location = new StringRecord();
                    location.first = String.valueOf(lastLocation.getLatitude());
                    location.second = String.valueOf(locator.lastLocation.getLongitude());
                    if (AppSettings.getLocationCount() > 0) {
                        cachedLocation = AppUtils.toLocationData(activity.pagerAdapter.getLocation(0));
                    }
                    // The fix is reverse-geocoded only when shouldUpdateLocation accepts the
                    // cached/new pair. Otherwise the saved first-page location is used.
                    if (LocationFetcher.shouldUpdateLocation(cachedLocation, location)) {
                        // Resolve the coordinates to a named location
                        location = AppSettings.reverseGeocodeAndroid(location.first, location.second);
                        // An empty first field from reverse geocoding counts as a failure, so the
                        // task falls back to the cached location.
                        if (location.first.equals("")) {
                            location = cachedLocation;
                        }
                    } else {
                        location = cachedLocation;
                    }
                } else {
                    location = cachedLocation;
                }
            } else {
                location = cachedLocation;
            }

            // This is the last fallback: it re-reads the first saved page. It returns FALSE when
            // no locations are saved or that entry is also empty.
            if (location == null || location.first.equals("")) {
                if (AppSettings.getLocationCount() <= 0) {
                    return Boolean.FALSE;
                }
                location = AppUtils.toLocationData(activity.pagerAdapter.getLocation(0));
                if (location == null || location.first.equals("")) {
                    return Boolean.FALSE;
                }
            }
            return Boolean.TRUE;
        } catch (Exception e) {
            Log.e("wxapp_location", "", e);
            return Boolean.FALSE;
        }
    }

    @Override  // android.os.AsyncTask
    public final void onPostExecute(Object obj) {
        boolean result = (Boolean) obj;
        MainActivity activity = this.activity;
        if (result) {
            if (cacheUsed) {
                activity.setCurrentPage(AppSettings.getCurrentSpinIndex());
            } else {
                StringRecord[] params = {location};
                new WeatherFetchTask(activity).executeOnExecutor(ThreadPools.executor, params);
            }
        } else if (!activity.pausedState) {
            String str2 = errorMessage;
            if (str2 != null) {
                Toast.makeText(activity, str2, Toast.LENGTH_LONG).show();
            } else {
                if (!locator.statusMessage.equals("")) {
                    if (locator.statusMessage.equals("Location Disabled")) {
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage(TextFormatter.getString(R.string.strLocationDisabledMsg) + "\n").setCancelable(false).setPositiveButton(TextFormatter.getString(R.string.yes), new MainDialogClickListener(activity, 0));
                            builder.setNegativeButton(TextFormatter.getString(R.string.no), new MainDialogClickListener(activity, 1));
                            Dialog alert = builder.create();
                            // The dialog is skipped while the activity is finishing, and any
                            // exception from building or showing it is ignored.
                            if (!activity.isFinishing()) {
                                alert.show();
                            }
                        } catch (Exception ignored) {
                        }
                        // This branch returns here, so the removal of location updates below does
                        // not run on it.
                        activity.hideProgress();
                        return;
                    }
                    Toast.makeText(activity, TextFormatter.getString(R.string.strLocationFailed) + " : " + locator.statusMessage, Toast.LENGTH_LONG).show();
                } else if (timedOut) {
                    Toast.makeText(activity, TextFormatter.getString(R.string.strLocationFailed), Toast.LENGTH_LONG).show();
                }
            }
        }
        // Stops the fused-location updates that were registered through the fetcher's
        // locationCallback.
        LocationFetcher fetcher = locator;
        if (fetcher != null) {
            try {
                FusedLocationProviderClient client = fetcher.fusedLocationClient;
                if (client != null) {
                    client.removeLocationUpdates(fetcher.locationCallback);
                }
            } catch (Exception e) {
                try {
                    Log.e("wxapp_RemoveUpdates", "", e);
                } catch (Exception ignored) {
                }
            }
        }
        activity.hideProgress();
    }

    @Override  // android.os.AsyncTask
    public final void onPreExecute() {
        super.onPreExecute();
        MainActivity activity = this.activity;
        activity.showProgress(1);
        // Clearing pausedState before the background loop starts keeps the loop from stopping at
        // once.
        activity.pausedState = false;
        if (provider == null) {
            provider = new AdManager(1);
        }
        if (AppSettings.getLocationCount() > 0) {
            cachedLocation = AppUtils.toLocationData(activity.pagerAdapter.getLocation(0));
        }
        // The provider and fetcher are created only when these fields are still null, so values
        // already set on the task are reused.
        if (locator == null) {
            locator = new LocationFetcher(activity, cachedLocation);
        }
        deadline = System.currentTimeMillis() + 15000L;
    }
}
