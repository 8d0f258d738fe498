package common;

import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.drabeto.weather.controller.AppRef;

import app.alerts.ActionReceiver;
import app.alerts.AppUtils;
import app.alerts.NotificationHelper3;
import dates.DateFormatter;

/**
 * Start-up work that AppRef posts after onCreate. Mode 0 registers the ActionReceiver for the
 * broadcasts a manifest cannot deliver, mode 1 arms the minute tick and the update job, mode 2
 * shows the status-bar temperature again.
 */
public final class PreferenceIntentTask implements Runnable {
    public final AppRef app;
    public final int mode;

    public PreferenceIntentTask(AppRef app, int mode) {
        this.app = app;
        this.mode = mode;
    }

    @Override
    public final void run() {
        try {
            // Any failure is logged rather than thrown, so a broken start-up step does not stop
            // the app.
            switch (this.mode) {
                case 0:
                    // Registered once per process; the filter stays on the application.
                    if (app.intentFilter == null) {
                        app.intentFilter = new IntentFilter();
                        // The minute tick is delivered only to receivers registered at run time.
                        app.intentFilter.addAction(Intent.ACTION_TIME_TICK);
                        app.intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
                        app.intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
                        app.intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                        app.intentFilter.addAction(AppUtils.ACTION_ENFORCE_SERVICE_UPDATE);
                        app.intentFilter.addAction(AppUtils.ACTION_LOCATION_PERMISSION_GRANTED);
                        app.intentFilter.addAction(AppUtils.ACTION_BACKGROUND_LOCATION_PERMISSION_GRANTED);
                        app.intentFilter.addAction(AppUtils.ACTION_CALENDAR_PERMISSION_GRANTED);
                        NotificationHelper3.registerReceiver(app, new ActionReceiver(), app.intentFilter);
                    }
                    break;
                case 1:
                    // The update job is scheduled after the tick alarm.
                    app.scheduleTickAlarm(app);
                    DateFormatter.scheduleUpdates(app);
                    break;
                // Any mode other than 0 and 1 lands here.
                default:
                    app.weatherCache.refreshStatusNotification();
                    break;
            }
        } catch (Exception e) {
            Log.e("devex_startup", "", e);
        }
    }
}
