/*
 * Dialog button handler for the main screen, with the mode fixed at construction picking the
 * action. Mode 0 opens the system location settings with request code 5. Mode 1 fetches weather
 * for the current location when any locations are stored. Mode 2 removes the shown page's location
 * and refreshes the display and widgets. Any other mode opens preferences with request code 23.
 */
package app.forecast;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import app.alerts.AppUtils;
import app.alerts.ThreadPools;
import app.alerts.AppSettings;
import app.model.StringRecord;
import app.model.WeatherData;

import com.drabeto.weather.view.MainActivity;

public final class MainDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public MainDialogClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity activity = this.activity;
        switch (this.mode) {
            case 0: {
                int tab = MainActivity.DEFAULT_PAGE;
                activity.startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 5);
                return;
            }
            case 1: {
                // With no stored locations nothing is fetched, but the dialog is still cancelled.
                int count = AppSettings.getLocationCount();
                if (count > 0) {
                    StringRecord location = AppUtils.toLocationData(activity.currentLocation);
                    AsyncTask task = new WeatherFetchTask(activity);
                    StringRecord[] locations = new StringRecord[] {location};
                    // The fetch runs on the shared executor with a one-element array holding the
                    // current location, converted to a StringRecord.
                    task.executeOnExecutor(ThreadPools.executor, locations);
                }
                dialog.cancel();
                return;
            }
            case 2: {
                // Deletes the place of the page now shown before the display and widgets are
                // updated.
                WeatherData data = activity.currentLocation = activity.pagerAdapter.getLocation(activity.viewPager.getCurrentItem());
                activity.mediaHelper.removeLocation(data);
                AppUtils.sendWidgetUpdate(2);
                // After the removal, the pager returns to the page stored as the current spin
                // index.
                activity.setCurrentPage(AppSettings.getCurrentSpinIndex());
                return;
            }
            default: {
                int tab = MainActivity.DEFAULT_PAGE;
                activity.openPreferences(23);
            }
        }
    }
}
