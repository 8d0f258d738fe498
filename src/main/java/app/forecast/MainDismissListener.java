/*
 * Runs follow-up work in MainActivity after a dialog closes, chosen by mode. Modes 0 and 1 consume
 * one-shot boolean flags from the weather settings, clearing each flag so its action runs once per
 * setting. Any other mode asks for location permissions.
 */
package app.forecast;

import android.content.DialogInterface;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import app.alerts.AppSettings;
import app.alerts.AppUtils;

import com.drabeto.weather.view.MainActivity;

public final class MainDismissListener implements DialogInterface.OnDismissListener {
    public final int mode;
    public final MainActivity activity;

    public MainDismissListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        MainActivity a = activity;
        switch (mode) {
            case 0:
                // A newly added item takes priority, and open_provider is checked only when no
                // item was added, so at most one of the two actions happens per dismissal.
                if (AppSettings.getWeatherBoolean("item_added", false)) {
                    AppSettings.setItemAdded(false);
                    a.setCurrentPage(AppSettings.getCurrentSpinIndex());
                } else {
                    if (AppSettings.getWeatherBoolean("open_provider", false)) {
                        AppSettings.putWeatherBoolean("open_provider", false);
                        a.openPreferences(23);
                    }
                }
                break;
            case 1:
                int PAGE_DEFAULT = MainActivity.DEFAULT_PAGE;
                // Widgets are told to update on every mode-1 dismissal, before the time-zone flag
                // is checked.
                AppUtils.sendWidgetUpdate(2);
                if (AppSettings.getWeatherBoolean("timezone_changed", false)) {
                    // A time-zone change needs a full refresh; otherwise only the previously
                    // selected tab is shown again.
                    a.refresh();
                    AppSettings.putWeatherBoolean("timezone_changed", false);
                } else {
                    a.setCurrentPage(a.selectedTab);
                }
                break;
            default:
                int PAGE_DEFAULT2 = MainActivity.DEFAULT_PAGE;
                int CODE_13 = 13;
                // Request code 13 comes back in the activity's permission result callback. API 29
                // also asks for background location; API 30 and up, and anything below 29, ask for
                // fine and coarse location only.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    ActivityCompat.requestPermissions(a, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, CODE_13);
                } else if (Build.VERSION.SDK_INT == 29) {
                    ActivityCompat.requestPermissions(a, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION"}, CODE_13);
                } else {
                    ActivityCompat.requestPermissions(a, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, CODE_13);
                }
                break;
        }
    }
}
