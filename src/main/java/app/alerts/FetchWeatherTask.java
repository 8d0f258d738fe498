/*
 * Background task that downloads weather for one location, stores it, then reports that the
 * refresh has ended. Its arguments are a StringRecord location, the stored WeatherData record or
 * null, and an optional Boolean that turns on alerts. Results are saved through the owner's
 * writer. onPostExecute counts finished tasks in the owner's pendingCount, shows alerts and the
 * status notification when enabled, and broadcasts ACTION_APPUPDATE_FINISHED plus a widget update.
 */
package app.alerts;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.drabeto.weather.controller.AppRef;

import app.model.Session;
import app.model.StringRecord;
import app.model.WeatherData;
import app.core.result.LocationFetcher;

public final class FetchWeatherTask extends AsyncTask<Object, Void, Boolean> {
    public LocationFetcher weatherSource;
    public boolean showAlert = false;
    public final WeatherUpdater owner;
    public WeatherData weatherLocation;

    public FetchWeatherTask(WeatherUpdater socket) {
        owner = socket;
    }

    @Override
    public Boolean doInBackground(Object... params) {
        try {
            if (owner.updateNeeded) {
                if (owner.adManager.getAutoErrorMessage() != null) return false;
            } else if (owner.adManager.getErrorMessage() != null) return false;
            StringRecord currentLocation = (StringRecord) params[0];
            if (params.length > 2) showAlert = ((Boolean) params[2]);
            if (params[1] != null) weatherLocation = (WeatherData) params[1];
            Session weatherData = weatherSource.fetchWeather(!owner.updateNeeded, currentLocation, owner.settings.getWeatherProvider(), showAlert);
            if (weatherData != null) {
                // A location without a name takes the current record from the downloaded session.
                if (currentLocation == null || currentLocation.third == null || currentLocation.third.equals(""))
                    currentLocation = weatherData.current;
                // With no stored locations, the result is saved as a new entry and read back as
                // index 0 so alerts can use it. Otherwise an existing record is updated only when
                // one was passed. True is returned whenever weather arrived, even if neither
                // branch stored it.
                if (owner.settings.getLocationCount() == 0) {
                    owner.writer.saveWeather(currentLocation, weatherData, 2);
                    weatherLocation = owner.locationStore.getWeatherData(0);
                } else if (params[1] != null) {
                    owner.writer.updateWeather(weatherLocation = ((WeatherData) params[1]), currentLocation, weatherData);
                }
                return true;

            }
        } catch (Exception e) {
            Log.e("examplesoft_GettingWeather", "", e);
        }
        return false;
    }

    @Override
    public void onPostExecute(Boolean result) {

        try {
            owner.pendingCount++;
            if (result && showAlert && weatherLocation != null) {
                // checkAlert depends on the enableAlert preference (default true), but the status
                // notification is refreshed either way.
                if (PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("enableAlert", true))
                    owner.notificationHelper.checkAlert(weatherLocation);

                owner.notificationHelper.refreshStatusNotification();
            }
            // In refresh mode 1, completion is reported only once pendingCount reaches the stored
            // location count. With three locations, the first two calls return early and the third
            // broadcasts.
            if (owner.refreshMode == 1) {

                if (owner.pendingCount < owner.settings.getLocationCount()) {
                    System.gc();
                    return;
                }
                AppRef.appContext.sendBroadcast(new Intent(AppUtils.ACTION_APPUPDATE_FINISHED));
                AppUtils.sendWidgetUpdate(1);

            } else {
                AppRef.appContext.sendBroadcast(new Intent(AppUtils.ACTION_APPUPDATE_FINISHED));
                AppUtils.sendWidgetUpdate(1);
            }
            owner.settings.putWeatherBoolean("provider_changed", false);


            System.gc();
        } catch (Exception e) {
            AppUtils.sendWidgetUpdate(1);
            Log.e("examplesoft_GettingWeather", "", e);
        }
    }

    @Override
    public void onPreExecute() {
        if (weatherSource == null) {
            weatherSource = new LocationFetcher();
        }
        AppUtils.sendWidgetUpdate(2);
    }
}
