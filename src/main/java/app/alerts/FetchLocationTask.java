/*
 * Background task that gets the device's position and decides whether it differs enough from the
 * first stored location to need reverse geocoding. It then starts a FetchWeatherTask on the shared
 * executor with the resulting location and stored record. onPreExecute runs first on the main
 * thread: it shows progress state 2 on the widgets, loads the cached location, creates the fetcher
 * if none was assigned, and sets the 15-second deadline that doInBackground polls against.
 * onPostExecute always stops fused location updates. On failure it clears provider_changed and
 * signals completion instead of starting the weather fetch.
 */
package app.alerts;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.drabeto.weather.controller.AppRef;

import app.model.StringRecord;
import app.model.WeatherData;

public final class FetchLocationTask extends AsyncTask<Boolean, Void, Boolean> {
    /**
     * Either assigned from outside or created in onPreExecute. doInBackground polls its
     * lastLocation and statusMessage.
     */
    public LocationFetcher locator;
    public final WeatherUpdater owner;
    /**
     * Set when waiting ended through a status message or the deadline. The cached location is then
     * used instead of a new fix.
     */
    public boolean timedOut;
    public StringRecord currentLocation = null;
    public WeatherData weatherLocation;
    // deadline for waiting on a location fix
    public long startTime;
    public StringRecord cachedLocation = null;
    /**
     * Taken from the first execute argument and forwarded to FetchWeatherTask as its third
     * argument, where it becomes showAlert.
     */
    public boolean backgroundMode = false;

    public FetchLocationTask(WeatherUpdater socket) {
        owner = socket;
    }

    @Override
    public Boolean doInBackground(Boolean... params) {
        try {
            // Nothing is fetched while the network check reports a problem.
            if (owner.updateNeeded) {
                if (owner.adManager.getAutoErrorMessage() != null)
                    return false;
            } else if (owner.adManager.getErrorMessage() != null) {
                return false;
            }
            if (owner.settings.getLocationCount() > 0) {
                weatherLocation = owner.locationStore.getWeatherData(0);
                cachedLocation = AppUtils.toLocationData(weatherLocation);
            }
            if (params.length > 0) {
                backgroundMode = params[0];
            }
            locator.fetchLocation(true);
            // wait for a fix until the fetcher reports a status or the deadline passes
            while (locator.lastLocation == null) {
                // With the 15-second deadline and one-second sleeps, a missing fix gives up after
                // about 15 to 16 polls. Any non-empty status from the fetcher ends the wait at
                // once.
                if (!locator.statusMessage.equals("") || System.currentTimeMillis() > startTime) {
                    timedOut = true;
                    break;
                }
                Thread.sleep(1000);
            }
            if (!timedOut && locator.lastLocation != null) {
                currentLocation = new StringRecord();
                currentLocation.first = String.valueOf(locator.lastLocation.getLatitude());
                currentLocation.second = String.valueOf(locator.lastLocation.getLongitude());
                // Fresh coordinates are geocoded only when shouldUpdateLocation says they differ
                // from the cached ones. If the geocoder returns an empty latitude, the code falls
                // back to the cached record, which is null when no location is stored.
                if (locator.shouldUpdateLocation(cachedLocation, currentLocation)) {
                    currentLocation = AppSettings.reverseGeocodeAndroid(currentLocation.first, currentLocation.second);
                    if (currentLocation.first.equals("")) {
                        currentLocation = cachedLocation;
                    }
                } else {
                    currentLocation = cachedLocation;
                }
            } else {
                currentLocation = cachedLocation;
            }
            // Success needs a record with a non-empty latitude. Otherwise the first stored
            // location is read again and accepted if it has one.
            if (currentLocation != null && !currentLocation.first.equals("")) {
                return true;
            }
            if (owner.settings.getLocationCount() > 0) {
                weatherLocation = this.owner.locationStore.getWeatherData(0);
                currentLocation = AppUtils.toLocationData(weatherLocation);
                if (!(this.currentLocation == null || this.currentLocation.first.equals(""))) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public void onPostExecute(Boolean sucess) {

        if (locator != null) {
            try {
                // Updates are removed whether or not a fix arrived, so the fetcher stops receiving
                // locations once the task ends.
                if (locator.fusedLocationClient
                        != null) {
                    try {
                        locator.fusedLocationClient.removeLocationUpdates(
                                locator.locationCallback);
                    } catch (Exception e) {

                        try {
                            Log.e("examplesoft_RemoveUpdates", "", e);
                        } catch (Exception ignored) {
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        if (sucess) {
            if (backgroundMode)
            {
                // Both calls pass the location and the stored record. Only the background run adds
                // the flag that turns on alerts in FetchWeatherTask.
                new FetchWeatherTask(owner).executeOnExecutor(ThreadPools.executor,currentLocation, weatherLocation, backgroundMode);
            }
            else {
                new FetchWeatherTask(owner).executeOnExecutor(ThreadPools.executor,currentLocation, weatherLocation);
            }
        } else {
            this.owner.settings.putWeatherBoolean("provider_changed", false);
            // With more than one stored location only the widgets are refreshed. With one stored
            // location, or none, ACTION_APPUPDATE_FINISHED is also broadcast.
            if (owner.settings.getLocationCount() > 0) {
                AppUtils.sendWidgetUpdate(1);
                if (owner.settings.getLocationCount() == 1) {
                    AppRef.appContext.sendBroadcast(new Intent(AppUtils.ACTION_APPUPDATE_FINISHED));
                }
            } else {
                AppRef.appContext.sendBroadcast(new Intent(AppUtils.ACTION_APPUPDATE_FINISHED));

            }
        }
        System.gc();
    }

    @Override
    public void onPreExecute() {
        AppUtils.sendWidgetUpdate(2);
        if (owner.settings.getLocationCount() > 0) {
            weatherLocation = owner.locationStore.getWeatherData(0);
            cachedLocation = AppUtils.toLocationData(weatherLocation);
        }
        if (locator == null) {
            locator = new LocationFetcher(AppRef.appContext, cachedLocation);
        }

        // The deadline is an absolute time, now plus 15 000 ms, which doInBackground compares with
        // System.currentTimeMillis.
        startTime = System.currentTimeMillis() + (15 * 1000);
    }
}
