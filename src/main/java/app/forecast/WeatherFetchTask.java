/*
 * Refreshes weather for the main screen in the background, subject to a ten-minute cooldown.
 * Within the cooldown no fetch is made, and the shown location is passed again to
 * LocationStore.save with DateServices.getUpdateDate(). Otherwise LocationFetcher fetches a
 * Session, which is saved as the first location or merged into activity.currentLocation.
 * onPostExecute reads errorMessage and connected, both set during the background step. It uses
 * them to choose between refreshing the page, a toast and the change-provider dialog, then hides
 * progress.
 */
package app.forecast;

import android.os.AsyncTask;
import com.drabeto.weather.controller.DateServices;
import android.util.Log;
import android.widget.Toast;

import com.drabeto.weather.R;
import com.drabeto.weather.view.MainActivity;

import app.alerts.AppUtils;
import app.alerts.LocationStore;
import app.alerts.AdManager;
import app.alerts.AppSettings;
import app.core.result.LocationFetcher;
import app.model.Session;
import app.model.StringRecord;
import text.TextFormatter;

/**
 * AsyncTask that fetches weather data for a given location target.
 */
public final class WeatherFetchTask extends AsyncTask<StringRecord, String, Boolean> {

    /**
     * Created in onPreExecute only if still null, so a checker assigned before execute is kept.
     */
    public AdManager networkChecker;
    public String errorMessage;
    public LocationFetcher locator;
    public final MainActivity activity;
    /**
     * Recorded before any fetch. onPostExecute uses it to tell a failed fetch on a connected
     * device from a missing connection.
     */
    public boolean connected = false;

    public WeatherFetchTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();

        if (networkChecker == null)
            networkChecker = new AdManager(1);
        if (locator == null)
            locator = new LocationFetcher();

        // Shows progress state 2 before the background work starts.
        activity.showProgress(2);
    }

    @Override
    public final Boolean doInBackground(final StringRecord... theLocation) {
        Boolean finished = false;

        try {
            errorMessage = networkChecker.getErrorMessage();
            if (errorMessage == null) {
                connected = networkChecker.isConnected();
                StringRecord location = theLocation[0];
                // Requests the current position when the first page is shown or no location is
                // stored yet.
                boolean showCurrentLocation = (activity.prefs2.getCurrentPageIndex() == 0 || activity.prefs2.getLocationCount() == 0);

                // Check 10-min update cooldown
                boolean allowUpdate = true;
                // The cooldown only applies once a location with a non-empty condition code is already
                // shown.
                if (activity.currentLocation != null
                        && activity.currentLocation.session != null
                        && activity.currentLocation.session.details != null
                        && activity.currentLocation.session.details.icon != null
                        && !activity.currentLocation.session.details.icon.equals("")) {

                    // A changed provider or a pending automatic-location request bypasses the
                    // cooldown. Otherwise updating is refused unless one of the checks below
                    // allows it.
                    if (!activity.prefs2.getWeatherBoolean("provider_changed", false)
                            && !activity.prefs2.getWeatherString("auto_loc_request", "false").equals("true")) {
                        allowUpdate = false;
                        if (activity.currentLocation != null) {
                            try {
                                // With no stored locations, or no recorded update time, the fetch
                                // is always allowed.
                                if (activity.prefs2.getLocationCount() == 0
                                        || activity.currentLocation.lastUpdate == null
                                        || activity.currentLocation.lastUpdate.equals("")) {
                                    allowUpdate = true;
                                } else {
                                    java.util.Date currentTime = new java.util.Date();
                                    // Any exception while parsing lastUpdate or comparing times is
                                    // swallowed and leaves allowUpdate false.
                                    java.util.Date updateTime = DateServices.getDateFromString(activity.currentLocation.lastUpdate, "yyyy/MM/dd HH:mm");
                                    long diffInMillis = currentTime.getTime() - updateTime.getTime();
                                    // Integer division drops the remainder. 599,999 ms gives 9
                                    // minutes, still within the cooldown, while 600,000 ms gives
                                    // 10 and allows the fetch.
                                    int diffInMinutes = (int) (diffInMillis / (60 * 1000));
                                    if (diffInMinutes >= 10)
                                        allowUpdate = true;
                                }
                            } catch (Exception ignored) {
                            }
                        } else {
                            allowUpdate = true;
                        }
                    }
                }

                if (!allowUpdate) {
                    // Within the cooldown the stored location_count is refreshed from
                    // LocationStore before the shown location is saved again.
                    AppSettings.getInstance().putWeatherInt(LocationStore.count(), "location_count");
                    StringRecord locData = location;
                    // A missing record, or one with an empty third field, is replaced by data
                    // built from the shown location.
                    if (locData == null || locData.third == null || locData.third.equals(""))
                        locData = AppUtils.toLocationData(activity.currentLocation);

                    LocationStore.save(activity.currentLocation, DateServices.getUpdateDate(), locData);
                    // The two-second sleep runs on the background thread, so the progress view
                    // stays visible at least that long before onPostExecute.
                    Thread.sleep(2000);
                    finished = true;
                } else {
                    Session s = locator.fetchWeather(true, location, activity.prefs2.getWeatherProvider(), showCurrentLocation);
                    if (s != null) {
                        // A missing or incomplete request record is replaced by the Session's
                        // current record for the save or update below.
                        if (location == null || location.third == null || location.third.equals(""))
                            location = s.current;

                        // With nothing stored, the result is saved as the first entry and
                        // new_location is set. Otherwise it updates the location on the current
                        // page.
                        if (activity.prefs2.getLocationCount() == 0) {
                            activity.mediaHelper.saveWeather(location, s, 1);
                            activity.prefs2.putWeatherBoolean("new_location", true);
                        } else {
                            // With no location shown yet, the pager adapter is built first so the
                            // location at the current page index can be looked up.
                            if (activity.currentLocation == null) {
                                activity.createPagerAdapter(false);
                                activity.currentLocation = activity.pagerAdapter.getLocation(activity.prefs2.getCurrentPageIndex());
                            }
                            activity.mediaHelper.updateWeather(activity.currentLocation, location, s);
                        }
                        finished = true;
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and the task reports false.
            Log.e("getWeather", e.getMessage(), e);
        }

        return finished;
    }

    @Override
    public final void onPostExecute(Boolean result) {
        try {
            // Cleared on every completion, so an automatic-location request bypasses the cooldown
            // only once.
            activity.prefs2.putWeatherString("auto_loc_request", "false");
            if (result) {
                AppUtils.sendWidgetUpdate(1);
                // After success, widgets are told to update and the pager moves to the stored
                // spinner index. The status notification is refreshed only on the first page.
                activity.setCurrentPage(activity.prefs2.getCurrentSpinIndex());

                if (activity.prefs2.getCurrentPageIndex() == 0)
                    activity.notificationHelper.refreshStatusNotification();
            } else {
                // The checker's error message comes first. After that, a connected device with no
                // stored locations gets the change-provider dialog and a disconnected device gets
                // the no-internet toast. A connected device with locations shows nothing.
                if (errorMessage != null) {
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                } else {
                    try {
                        if (connected) {
                            if (activity.prefs2.getLocationCount() == 0)
                                MainActivity.showChangeProviderDialog(activity);
                        } else {
                            Toast.makeText(activity, TextFormatter.getString(R.string.strNoInternet), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e1) {
                        Log.e("devex_data", e1.getMessage(), e1);
                    }
                }
            }
            activity.hideProgress();
        } catch (Exception e) {
            Log.e("devex_data", e.getMessage(), e);
        }
    }
}
