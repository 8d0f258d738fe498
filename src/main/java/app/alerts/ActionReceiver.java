/*
 * Reacts to system and app broadcasts by requesting widget refreshes, storing the battery charge
 * and scheduling update work. Each action is tested on its own, so onReceive runs every branch
 * whose action matches. The enforce-update branch writes locationIndex and manualLocation onto the
 * receiver before posting an UpdateTask that is given this receiver, so the task can read those
 * values. All deferred work goes through the one Handler made in the constructor.
 */
package app.alerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Handler;
import android.util.Log;

public final class ActionReceiver extends BroadcastReceiver {
    public final LocationUpdater bootTasks = new LocationUpdater();
    public final AppSettings prefs = AppSettings.getInstance();
    public final AdManager tracker = new AdManager(1);
    public final WeatherUpdater monitor = new WeatherUpdater();
    public final Handler handler;
    public int locationIndex;
    public boolean manualLocation;

    public ActionReceiver() {
        this.handler = new Handler();
        this.locationIndex = -1;
        this.manualLocation = false;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Returning here keeps the equals calls below from throwing NullPointerException on a null
        // action.
        if (intent.getAction() == null) {
            return;
        }

        if (intent.getAction().equals(Intent.ACTION_TIME_TICK) || intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
            AppUtils.sendWidgetUpdate(2);
            // The task is deferred by 100 ms rather than run inline.
            handler.postDelayed(new UpdateTask(this, 0), 100);
        }
        if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED) || intent.getAction().equals(AppUtils.ACTION_CALENDAR_PERMISSION_GRANTED)) {
            AppUtils.sendWidgetUpdate(2);
        }

        if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            int bl = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int bm = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Battery charge in percent, -1 when the extras are missing or invalid
            int batLevel = (bl >= 0 && bm > 0) ? (bl * 100 / bm) : -1;
            // Integer division truncates, e.g. level 45 of scale 200 gives 22. The value is saved
            // and widgets refreshed only when it differs from the stored level, so repeated
            // broadcasts at the same charge do nothing.
            if (batLevel != prefs.getBatteryLevel()) {
                prefs.putWeatherInt(batLevel, "battery_level");
                AppUtils.sendWidgetUpdate(2);
            }
        }

        if (intent.getAction().equals(AppUtils.ACTION_ENFORCE_SERVICE_UPDATE) || intent.getAction().equals(AppUtils.ACTION_LOCATION_PERMISSION_GRANTED)
                || intent.getAction().equals(AppUtils.ACTION_BACKGROUND_LOCATION_PERMISSION_GRANTED)) {
            locationIndex = intent.getIntExtra("locationIndex", -1);
            // Reset on every matching intent, so a value from an earlier intent never carries over
            // when the extra is absent.
            manualLocation = false;
            Log.i("devex_broacast", "ACTION_ENFORCE_SERVICE_UPDATE Received");
            if (intent.hasExtra("manualLocation")) {
                manualLocation = intent.getBooleanExtra("manualLocation", false);
            }
            // A null result means the update can go ahead
            if (tracker.getErrorMessage() == null) {
                handler.post(new UpdateTask(this, 1));
            } else {
                Log.i("devex_broacast", "Error...");
                AppUtils.sendWidgetUpdate(1);
            }
            // Recorded whether the task was posted or the error path was taken.
            prefs.putWeatherLong("last_enforce_update", System.currentTimeMillis());
        }

        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            handler.post(new androidx.lifecycle.f_2(bootTasks, 1));
        }
    }

}
