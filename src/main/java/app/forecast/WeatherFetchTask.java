package app.forecast;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.drabeto.weather.R;
import com.drabeto.weather.view.MainActivity;

import app.alerts.AppUtils;
import app.alerts.LocationStore;
import app.alerts.NetworkChecker;
import app.alerts.WeatherHelper;
import app.location.LocationFetcher;
import app.model.Session;
import app.model.StringRecord;
import app.text.TextFormatter;
import app.util.DateFormatter;

/**
 * AsyncTask that fetches weather data for a given location target.
 */
public final class WeatherFetchTask extends AsyncTask<StringRecord, String, Boolean> {

    /**
     * Set in doInBackground and read in onPostExecute, where it picks between the provider-change
     * dialog and the no-internet toast.
     */
    public NetworkChecker networkChecker;
    public String errorMessage;
    public LocationFetcher locator;
    public final MainActivity activity;
    public boolean connected = false;

    public WeatherFetchTask(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Creates the checker and the fetcher only if they were not set beforehand, then shows
     * progress on the UI thread before the background work starts.
     */
    @Override
    public final void onPreExecute() {
        super.onPreExecute();

        if (networkChecker == null)
            networkChecker = new NetworkChecker(1);
        if (locator == null)
            locator = new LocationFetcher();

        activity.showProgress(2);
    }

    /**
     * Returns true only when stored data was refreshed or re-saved. Any exception is logged and
     * gives false.
     */
    @Override
    public final Boolean doInBackground(final StringRecord... theLocation) {
        Boolean finished = false;

        try {
            // A non-null message skips all work, and onPostExecute shows it as a toast.
            errorMessage = networkChecker.getErrorMessage();
            if (errorMessage == null) {
                connected = networkChecker.isConnected();
                StringRecord location = theLocation[0];
                // The current location is shown when the first page is selected or when no saved
                // locations exist.
                boolean showCurrentLocation = (activity.settings.getCurrentPageIndex() == 0 || activity.settings.getLocationCount() == 0);

                // Check 10-min update cooldown
                boolean allowUpdate = true;
                // The cooldown only applies once a location with a non-empty title is already
                // shown.
                if (activity.currentLocation != null
                        && activity.currentLocation.session != null
                        && activity.currentLocation.session.details != null
                        && activity.currentLocation.session.details.title != null
                        && !activity.currentLocation.session.details.title.equals("")) {

                    // A provider change or an automatic location request skips the cooldown.
                    if (!activity.settings.getWeatherBoolean("provider_changed", false)
                            && !activity.settings.getWeatherString("auto_loc_request", "false").equals("true")) {
                        allowUpdate = false;
                        if (activity.currentLocation != null) {
                            try {
                                // With no saved locations or no recorded update time, there is
                                // nothing to compare, so the fetch goes ahead.
                                if (activity.settings.getLocationCount() == 0
                                        || activity.currentLocation.updateTime == null
                                        || activity.currentLocation.updateTime.equals("")) {
                                    allowUpdate = true;
                                } else {
                                    java.util.Date currentTime = new java.util.Date();
                                    java.util.Date updateTime = DateFormatter.parse(activity.currentLocation.updateTime, "yyyy/MM/dd HH:mm");
                                    long diffInMillis = currentTime.getTime() - updateTime.getTime();
                                    // For example, 12:00 to 12:09 gives 9 minutes, which is
                                    // blocked; 12:10 gives 10, which is allowed. A parse failure
                                    // falls into the empty catch and leaves the update blocked.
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

                // Within the cooldown, the stored record is saved again with the current time
                // instead of fetching. The 2 s sleep keeps the progress indicator visible.
                if (!allowUpdate) {
                    WeatherHelper.getInstance().putWeatherInt(LocationStore.size(), "location_count");
                    StringRecord locData = location;
                    if (locData == null || locData.third == null || locData.third.equals(""))
                        locData = AppUtils.toLocationData(activity.currentLocation);

                    LocationStore.save(activity.currentLocation, DateFormatter.now(), locData);
                    Thread.sleep(2000);
                    finished = true;
                } else {
                    Session s = locator.fetch(true, location, activity.settings.getWeatherProvider(), showCurrentLocation);
                    if (s != null) {
                        // If the caller gave no usable location, the fetched session's current
                        // location is used.
                        if (location == null || location.third == null || location.third.equals(""))
                            location = s.current;

                        if (activity.settings.getLocationCount() == 0) {
                            activity.mediaHelper.saveWeather(location, s, 1);
                            activity.settings.putWeatherBoolean("new_location", true);
                        } else {
                            // The pager adapter is built on demand so there is an existing record
                            // to update.
                            if (activity.currentLocation == null) {
                                activity.createPagerAdapter(false);
                                activity.currentLocation = activity.pagerAdapter.load(activity.settings.getCurrentPageIndex());
                            }
                            activity.mediaHelper.updateWeather(activity.currentLocation, location, s);
                        }
                        finished = true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("getWeather", e.getMessage(), e);
        }

        return finished;
    }

    @Override
    public final void onPostExecute(Boolean result) {
        try {
            // The auto-location flag is cleared on every completion, so it only affects one run.
            activity.settings.putWeatherString("auto_loc_request", "false");
            if (result) {
                AppUtils.sendWidgetUpdate(1);
                activity.setCurrentPage(activity.settings.getCurrentSpinIndex());

                if (activity.settings.getCurrentPageIndex() == 0)
                    activity.notificationHelper.refresh();
            } else {
                if (errorMessage != null) {
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                } else {
                    try {
                        if (connected) {
                            // Online but failed with no saved locations: the user is offered a
                            // different provider.
                            if (activity.settings.getLocationCount() == 0)
                                MainActivity.showChangeProviderDialog(activity);
                        } else {
                            Toast.makeText(activity, TextFormatter.getString(R.string.strNoInternet), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e1) {
                        Log.e("devex_data", e1.getMessage(), e1);
                    }
                }
            }
            // Progress is hidden on both outcomes, unless an earlier step throws.
            activity.hideProgress();
        } catch (Exception e) {
            Log.e("devex_data", e.getMessage(), e);
        }
    }
}
