/*
 * Looks up a location off the main thread for LocationDialog. It checks for a reported service
 * error, fetches weather for the given record, then either overwrites the first stored location or
 * saves a new one. The background step leaves its outcome in fields: dialog.query, result,
 * locationCount and selectedIndex. onPostExecute reads them to close the dialog on success, or on
 * failure to choose between a provider-change prompt and a toast.
 */
package app.forecast;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.drabeto.weather.R;
import com.drabeto.weather.controller.AppRef;

import app.alerts.AppUtils;
import app.core.result.LocationFetcher;
import app.model.Session;
import app.model.StringRecord;
import app.model.WeatherData;
import text.TextFormatter;

/**
 * AsyncTask that fetches and stores weather data for a location chosen in LocationDialog.
 */
public final class LocationSearchTask extends AsyncTask<StringRecord, String, Boolean> {

    /**
     * Left null when the task stops before reading its argument or when a null record is passed.
     * onPostExecute then shows the generic fetch-failed toast instead of the provider prompt.
     */
    public StringRecord result;
    public final LocationDialog dialog;
    public int locationCount = 0;
    /**
     * -1 means no new entry was picked. It is set only when a save raised the location count above
     * one.
     */
    public int selectedIndex = -1;

    public LocationSearchTask(LocationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onPreExecute() {
        // Switches the dialog's progress display to state 2 before the background work starts.
        LocationDialog.showProgressForState(dialog, 2);
    }

    @Override
    public final Boolean doInBackground(final StringRecord... theLocation) {
        Boolean finished = false;
        try {
            // A non-null message from the search service ends the lookup at once. It is kept in
            // dialog.query so onPostExecute can show it as a toast.
            dialog.query = dialog.searchService.getErrorMessage();
            if (dialog.query != null) {
                return finished;
            }
            result = theLocation[0];
            if (result != null) {
                final LocationFetcher locator = dialog.dataHelper;
                Session weather = locator.fetchWeather(true, result, dialog.settings.getWeatherProvider(), dialog.cancelable);
                if (weather != null) {
                    // With locations already stored and a cancelable dialog, the fetched weather
                    // overwrites the entry at index 0 instead of adding a new one.
                    if (dialog.settings.getLocationCount() > 0 && dialog.cancelable) {
                        WeatherData prevLocation = dialog.weatherRepo.getWeatherData(0);
                        dialog.mediaHelper.updateWeather(prevLocation, result, weather);
                    } else {
                        final int prevCount = dialog.settings.getLocationCount();
                        dialog.mediaHelper.saveWeather(result, weather, 1);
                        locationCount = dialog.settings.getLocationCount();
                        dialog.settings.putWeatherBoolean("new_location", true);
                        // Storing the very first location turns off the get_my_location flag in
                        // the default shared preferences.
                        if (locationCount == 1) {
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppRef.appContext);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("get_my_location", false);
                            editor.apply();
                        }
                        // Example: two locations before the save and three after gives
                        // selectedIndex 2, the new last entry. A save that did not raise the count
                        // leaves -1.
                        if (locationCount > prevCount && locationCount > 1) {
                            selectedIndex = locationCount - 1;
                        }
                    }
                    finished = true;
                }
            }
        } catch (Exception e) {
            // Any exception is logged and the task reports false, so onPostExecute takes its
            // failure branch.
            Log.e("Search_doInBackground", "", e);
        }
        return finished;
    }

    @Override
    public final void onPostExecute(Boolean success) {
        dialog.dismissProgress();
        // Any exception in the success steps is swallowed, and the steps after it are skipped.
        if (success) {
            try {
                // Reads back the entry added at selectedIndex; the result is not used.
                if (locationCount > 1 && selectedIndex > 0) {
                    dialog.weatherRepo.getWeatherData(selectedIndex);
                }
                AppUtils.sendWidgetUpdate(1);
                if (dialog.cancelable) {
                    dialog.locationHelper.refreshStatusNotification();
                }
                dialog.settings.setItemAdded(true);
                dialog.countryInput.setText("");
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        } else if (!dialog.busy) {
            // Failures are reported only while the dialog is not busy. A service message in query
            // takes priority over every other outcome.
            String errorMessage = dialog.query;
            if (errorMessage == null) {
                // With no service error but a record that was searched, the fetch itself failed.
                // The user is then asked whether to change weather provider. open_provider is
                // cleared first and set back by the Yes button.
                if (this.result != null) {
                    dialog.settings.putWeatherBoolean("open_provider", false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(dialog.getContext());
                    String msg = TextFormatter.getString(R.string.change_provider) + "\n";
                    builder.setMessage(msg)
                            .setCancelable(false)
                            .setPositiveButton(TextFormatter.getString(R.string.yes),
                                    new DialogButtonListener(dialog, 2));
                    builder.setNegativeButton(TextFormatter.getString(R.string.no),
                            new DialogCancelListener(4));
                    builder.create().show();
                    return;
                }
                // Reached when no record was searched, so the generic fetch-failed text is shown.
                errorMessage = TextFormatter.getString(R.string.strFetchFailed);
            }
            dialog.showToast(errorMessage);
        }
    }
}
