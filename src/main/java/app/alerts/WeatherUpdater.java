/*
 * Decides which saved locations need new weather and starts one FetchWeatherTask per chosen
 * location on ThreadPools.executor. When device location is used and permitted, the first location
 * may get a FetchLocationTask instead. updateAllLocations fetches every location, and
 * updateLocations fetches only those stale for 10 minutes or more, saving the rest again.
 * refreshWeather applies the user's interval and time window through shouldUpdate. Every task
 * receives this updater, whose public refreshMode, pendingCount and updateNeeded are set before
 * the tasks start. Loops are bounded by AppSettings.getLocationCount() while indexing the
 * LocationStore list, so both counts must agree.
 */
package app.alerts;

import android.Manifest;
import com.drabeto.weather.controller.DateServices;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.drabeto.weather.R;
import com.drabeto.weather.controller.AppRef;
import com.drabeto.weather.controller.PermissionHelper;

import app.model.StringRecord;
import app.model.WeatherData;
import text.TextFormatter;

import java.util.Date;
import java.util.List;
import java.util.Objects;

public final class WeatherUpdater {
    public android.support.v4.media.WeatherWriter writer;
    public NotificationHelper notificationHelper;
    public int pendingCount;
    public boolean updateNeeded = false;
    public int refreshMode = 2;
    public AppSettings settings;
    public AdManager adManager;
    public LocationStore locationStore;

    /**
     * Fields are still null when the constructor runs, so all four helpers and settings are always
     * created here.
     */
    public WeatherUpdater() {
        if (writer == null) {
            writer = new android.support.v4.media.WeatherWriter(1);
        }
        if (notificationHelper == null) {
            notificationHelper = new NotificationHelper();
        }
        if (settings == null) {
            settings = AppSettings.getInstance();
        }
        if (adManager == null) {
            adManager = new AdManager(1);
        }
        if (locationStore==null) {
            this.locationStore = new LocationStore();
        }
    }

    /**
     * From API 29 only background location counts, so fine location alone returns false; below 29
     * fine location is enough.
     */
    public static boolean hasLocationPermission() {
        boolean isEnabled = false;
        if (Build.VERSION.SDK_INT >= 29) {
            if (ContextCompat.checkSelfPermission(AppRef.appContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                isEnabled = true;
            }
            return isEnabled;
        }
        isEnabled = ContextCompat.checkSelfPermission(AppRef.appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        return isEnabled;
    }

    /**
     * Returns false for a null record or when no locations are saved. A record that has never been
     * updated (null or empty lastUpdate) always returns true.
     */
    public final boolean shouldUpdate(WeatherData weatherRecord) {
        try {
            boolean update = true;
            if (weatherRecord == null) {
                return false;
            } else {
                if (AppSettings.getLocationCount() == 0) {
                    return false;
                } else {
                    String lastUpdated = weatherRecord.lastUpdate;
                    if (lastUpdated != null && !lastUpdated.equals("")) {
                        // The interval is in minutes, stored as a string with a default of "60"; a
                        // stored 0 turns off automatic updates.
                        String interval = PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getString("updates_interval", "60");
                        Objects.requireNonNull(interval);
                        int minutes = Integer.parseInt(interval);
                        if (minutes == 0) {
                            update = false;
                        } else {
                            Date now = new Date();
                            boolean restrictTimeframe = PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("update_timeframe", false);
                            // When the time-window setting is on, updates happen only between the
                            // saved from and to times.
                            if (restrictTimeframe && !DateServices.isInBetween(now, AppSettings.getFromTime(), AppSettings.getToTime())) {
                                update = false;
                            } else {
                                Date lastUpdatedDate = DateServices.getDateFromString(weatherRecord.lastUpdate, "yyyy/MM/dd HH:mm");
                                // Elapsed minutes are compared as a float. With the last update at
                                // 10:00, now 10:45 and an interval of 60, 45 < 60, so no update is
                                // made.
                                if ((now.getTime() - lastUpdatedDate.getTime()) / 60000.0F < minutes) {
                                    update = false;
                                }
                            }
                        }
                    }

                    return update;
                }
            }
        } catch (Exception e) {
            // A non-numeric interval, a null preference or an unparsable date ends here, and the
            // method returns false.
            Log.e("wxapp_IsUpdateNow", e.getMessage(), e);
        }

        return false;
    }

    /**
     * A missing record, no saved locations or an empty lastUpdate all count as stale. Exceptions
     * log and return false, meaning not stale.
     */
    public final boolean isStale(WeatherData record) {
        try {
            if (record == null) {
                return true;
            } else {
                if (AppSettings.getLocationCount() == 0) {
                    return true;
                } else {
                    long mins;
                    String lastUpdated = record.lastUpdate;
                    if (lastUpdated != null && !lastUpdated.equals("")) {
                        Date now = new Date();
                        Date lastUpdatedDate = DateServices.getDateFromString(record.lastUpdate, "yyyy/MM/dd HH:mm");
                        // Integer division rounds elapsed time down to whole minutes: 9 min 59 s
                        // gives 9, which is not stale; exactly 10 is stale.
                        mins = (now.getTime() - lastUpdatedDate.getTime()) / 60000;
                        return mins >= 10;
                    } else {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("wxapp_IsUpdateNow", e.getMessage(), e);
        }

        return false;
    }

    public final void requestLocationPermission() {
        // The user's don't-show-again choice stops every permission prompt from here.
        if (AppSettings.getWeatherBoolean("location_notice_dontshowagain", false)) {
            return;
        }

        // API 30 and up asks only for background location, API 29 asks for fine and background
        // together, and older versions ask for fine location with request code 13 instead of 17.
        if (Build.VERSION.SDK_INT >= 30) {
            PermissionHelper.showPermissionNotification(
                    (AppRef) AppRef.appContext,
                    new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                    17,
                    TextFormatter.getString(R.string.fine_location_permission_title),
                    TextFormatter.getString(R.string.fine_location_permission_body)
            );
        } else if (Build.VERSION.SDK_INT == 29) {
            PermissionHelper.showPermissionNotification(
                    (AppRef) AppRef.appContext,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                    17,
                    TextFormatter.getString(R.string.fine_location_permission_title),
                    TextFormatter.getString(R.string.fine_location_permission_body)
                    );
        } else {
            PermissionHelper.showPermissionNotification(
                    (AppRef) AppRef.appContext,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    13,
                    TextFormatter.getString(R.string.fine_location_permission_title),
                    TextFormatter.getString(R.string.fine_location_permission_body)
            );
        }
    }

    public final void updateAllLocations() {
        try {
            List<WeatherData> records;
            int size;
            records = locationStore.getLocations();
            // refreshMode is 1 when more than one location is saved, and 2 for one or none.
            this.refreshMode = AppSettings.getLocationCount() > 1 ? 1 : 2;
            for (size = 0; size < AppSettings.getLocationCount(); size++) {
                WeatherData weatherRecord = records.get(size);
                StringRecord record = AppUtils.toLocationData(weatherRecord);
                // Only the first location's task gets the extra true argument.
                if (size == 0) {
                    (new FetchWeatherTask(this)).executeOnExecutor(ThreadPools.executor, new Object[]{record, weatherRecord, true});
                } else {
                    (new FetchWeatherTask(this)).executeOnExecutor(ThreadPools.executor, new Object[]{record, weatherRecord});
                }
            }
        } catch (Exception e) {
            Log.e("wxapp_updateWeather", "", e);
        }

    }

    public final void updateLocations() {
        try {
            List<WeatherData> records;
            int size;
            records = locationStore.getLocations();
            this.refreshMode = AppSettings.getLocationCount() > 1 ? 1 : 2;
            boolean refreshed = false;
            for (size = 0; size < AppSettings.getLocationCount(); ++size) {
                WeatherData weatherRecord = records.get(size);
                // Fresh records are not fetched. Instead the location count is written with the
                // "location_count" key, and the record is saved again with
                // DateServices.getUpdateDate().
                if (isStale(weatherRecord)) {
                    StringRecord ld = AppUtils.toLocationData(weatherRecord);
                    if (size == 0) {
                        (new FetchWeatherTask(this)).executeOnExecutor(ThreadPools.executor, new Object[]{ld, weatherRecord, true});
                    } else {
                        (new FetchWeatherTask(this)).executeOnExecutor(ThreadPools.executor, new Object[]{ld, weatherRecord});
                    }

                    refreshed = true;
                } else {
                    AppSettings.getInstance().putWeatherInt(LocationStore.count(), "location_count");
                    StringRecord ld = AppUtils.toLocationData(weatherRecord);
                    if (ld==null || ld.third==null || ld.third.equals("")) {
                        ld = AppUtils.toLocationData(weatherRecord);
                    }
                    LocationStore.save(weatherRecord, DateServices.getUpdateDate(), ld);
                }
            }

            // The finished broadcast is sent here only when no fetch was started.
            if (!refreshed) {
                AppRef.appContext.sendBroadcast(new Intent(AppUtils.ACTION_APPUPDATE_FINISHED));
            }
        } catch (Exception e) {
            Log.e("wxapp_updateWeather", "", e);
        }

    }

    public final void refreshWeather(boolean showDialog, boolean showLoader) {
        List<WeatherData> weatherLocations;
        int locationCount;

        try {
            // pendingCount is reset before any task starts; if the locations cannot be read, the
            // method returns early and nothing is launched.
            this.pendingCount = 0;
            weatherLocations = locationStore.getLocations();
            locationCount = weatherLocations.size();
        } catch (Exception e) {
            Log.e("wxapp_updateWeather", "", e);
            return;
        }

        try {
            // With no saved locations and device location on, a location lookup starts only when
            // showLoader is true and permission is granted. Without permission the user is
            // prompted, and without showLoader nothing happens.
            if (locationCount==0) {
                if (AppSettings.isGetMyLocation()) {
                    if (showLoader) {
                        if (hasLocationPermission()) {
                            (new FetchLocationTask(this)).executeOnExecutor(ThreadPools.executor, new Boolean[]{true});
                            return;
                        }
                        requestLocationPermission();
                    }
                    return;
                }
            }
            this.refreshMode = AppSettings.getLocationCount() > 1 ? 1 : 2;

            for (int r = 0; r < AppSettings.getLocationCount(); r++) {
                WeatherData weatherRecord = weatherLocations.get(r);
                boolean shouldUpdate = this.shouldUpdate(weatherRecord);
                // updateNeeded is overwritten on each pass, so after the loop it holds the result
                // for the last location.
                this.updateNeeded = shouldUpdate;

                StringRecord locationData;
                // showDialog forces a fetch even when shouldUpdate says the data is still fresh.
                if (shouldUpdate || showDialog) {
                    if (r == 0) {
                        if (AppSettings.isGetMyLocation()) {
                            // With permission, row 0 gets a location lookup instead of a weather
                            // fetch. Without it, the user is prompted and the saved record is
                            // still fetched.
                            if (hasLocationPermission()) {
                                (new FetchLocationTask(this)).executeOnExecutor(ThreadPools.executor, new Boolean[]{true});
                            } else {
                                this.requestLocationPermission();
                                locationData = AppUtils.toLocationData(weatherRecord);
                                (new FetchWeatherTask(this)).executeOnExecutor(ThreadPools.executor, new Object[]{locationData, weatherRecord, true});
                            }
                        } else {
                            locationData = AppUtils.toLocationData(weatherRecord);
                            (new FetchWeatherTask(this)).executeOnExecutor(ThreadPools.executor, new Object[]{locationData, weatherRecord, true});
                        }
                    } else {
                        locationData = AppUtils.toLocationData(weatherRecord);
                        (new FetchWeatherTask(this)).executeOnExecutor(ThreadPools.executor, new Object[]{locationData, weatherRecord});
                    }
                }
            }
        } catch (Exception e) {
            // If the saved count exceeds the list size, get throws and the remaining locations are
            // skipped after logging.
            Log.e("wxapp_updateWeather", "", e);
        }

    }
}
