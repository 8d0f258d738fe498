/*
 * Drives the app's background update paths under Robolectric and checks what they leave behind:
 * registered receivers, pending alarms and jobs, sent broadcasts, stored weather rows and posted
 * notifications. Places are added through TestSupport and stamped with an old last-update time, so
 * a changed stamp later proves that a fetch rewrote the row. Each test triggers work in one of two
 * ways: it broadcasts an intent or calls the update job directly. It then drains the main looper
 * or polls with TestSupport.waitFor until the pooled background work reaches LocationStore.
 * Preferences are written with commit() before each trigger, and they decide which branch the
 * update code takes.
 */
package com.drabeto.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.drabeto.weather.controller.AppRef;
import com.drabeto.weather.controller.PermissionHelper.PermissionRequestActivity;
import com.drabeto.weather.controller.UpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import app.alerts.ActionReceiver;
import app.alerts.AppSettings;
import app.alerts.AppUtils;
import app.alerts.ThreadPools;
import app.alerts.LocationStore;
import app.alerts.NotificationHelper;
import app.model.WeatherData;
import weather.WeatherUtils;

/** Background work: app start, enforced and timed updates, the update job, notifications. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundUpdateTest {
    /**
     * A last-update stamp far in the past; any other value in a row's lastUpdate means an update
     * fetched and saved that place again.
     */
    private static final String OLD = "2001/01/01 00:00";
    private AppRef app;
    private NotificationManager notifications;

    @Before
    public void start() {
        app = (AppRef) RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(Looper.getMainLooper()).idle();
        // With "my location" off, updates work from saved places alone; commit() writes
        // synchronously, so the flag is in place before any broadcast reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("get_my_location", false).commit();
    }

    @Test
    public void appStartRegistersReceiverAndArmsTickAndJob() {
        // Startup must have registered an ActionReceiver at runtime, so it appears among the
        // shadow application's registered receivers.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver instanceof ActionReceiver));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm's PendingIntent is unwrapped to the intent it will fire, which
        // must carry the wakeup action.
        assertEquals(AppUtils.ACTION_WAKEUP, shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getAction());
        // get(0) fails the test with an index error if startup scheduled no job at all.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        assertEquals(UpdateService.class.getName(), job.getService().getClassName());
    }

    @Test
    public void enforcedUpdateFetchesEveryPlaceTellsWidgetsAndShowsTemperature() {
        addOldPlaces("London", "Paris");
        // Broadcasts recorded while the places were set up are dropped, so sent() below sees only
        // what the enforced update sends.
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent(AppUtils.ACTION_ENFORCE_SERVICE_UPDATE));
        // Both rows must carry new stamps and the finish broadcast must have gone out; each is
        // polled because the fetches run on the background pool.
        TestSupport.waitFor(() -> !OLD.equals(LocationStore.getWeatherData(0).lastUpdate) && !OLD.equals(LocationStore.getWeatherData(1).lastUpdate)
                && sent(AppUtils.ACTION_APPUPDATE_FINISHED));
        // The widget refresh must be addressed to this package and carry showProgress set to 1.
        TestSupport.waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction())
                && i.getIntExtra("showProgress", 0) == 1 && app.getPackageName().equals(i.getPackage())));
        Notification temperature = shadowOf(notifications).getNotification(3);
        assertNotNull(temperature);
        // The default of -1 tells a missing extra apart from index 0, the first place, which the
        // notification's tap should open.
        assertEquals(0, shadowOf(temperature.contentIntent).getSavedIntent().getIntExtra("locationIndex", -1));
    }

    @Test
    public void minuteTickFetchesOnlyInsideTheUpdateTimeFrameAndOnAllowedNetworks() {
        addOldPlaces("Berlin");
        long now = System.currentTimeMillis();
        // The window runs from two to three hours ahead (7200000 and 10800000 ms), so the current
        // minute lies outside it and the tick must submit nothing.
        setTimeFrame(now + 7200000, now + 10800000);
        // The executor's task count only grows as tasks are submitted, so an equal count after the
        // tick shows no fetch was even queued.
        long tasks = ThreadPools.executor.getTaskCount();
        tick();
        assertEquals(tasks, ThreadPools.executor.getTaskCount());
        assertEquals(OLD, LocationStore.getWeatherData(0).lastUpdate);

        // the device is on mobile data: automatic updates set to Wi-Fi only stay put
        setTimeFrame(now - 3600000, now + 3600000);
        // Only the Wi-Fi-only flag changes here; the window now spans an hour either side of now,
        // so the network rule alone blocks the fetch.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("wifi_only_updates_auto", true).commit();
        tick();
        // Waiting until every submitted task has completed keeps the unchanged-stamp check from
        // passing just because a fetch had not finished yet.
        TestSupport.waitFor(() -> ThreadPools.executor.getCompletedTaskCount() == ThreadPools.executor.getTaskCount());
        assertEquals(OLD, LocationStore.getWeatherData(0).lastUpdate);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("wifi_only_updates_auto", false).commit();
        // The same tick with the Wi-Fi restriction off must fetch, which shows the previous
        // refusal came from the network rule.
        tick();
        TestSupport.waitFor(() -> !OLD.equals(LocationStore.getWeatherData(0).lastUpdate));

        // Wi-Fi and mobile data both up: Wi-Fi only updates go ahead
        LocationStore.save(LocationStore.getWeatherData(0), OLD, null);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("wifi_only_updates_auto", true).commit();
        // A connected Wi-Fi network is added to the shadow ConnectivityManager, so the Wi-Fi-only
        // rule now finds Wi-Fi up.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        tick();
        TestSupport.waitFor(() -> !OLD.equals(LocationStore.getWeatherData(0).lastUpdate));
    }

    @Test
    public void alertIsPostedOnlyForAMatchingCondition() {
        TestSupport.addPlace("Madrid");
        WeatherData place = LocationStore.getWeatherData(0);
        // The alert list is matched against the lowercase condition text for the place's current
        // icon; Locale.ROOT keeps the lowercasing independent of the device language.
        String condition = WeatherUtils.getConditionText(place.session.details.icon).toLowerCase(Locale.ROOT);
        // A name that matches nothing must post no notification with id 1, and neither must an
        // empty list.
        AppSettings.putWeatherString("alert_list", "no_such_condition");
        new NotificationHelper().checkAlert(place);
        assertNull(shadowOf(notifications).getNotification(1));
        AppSettings.putWeatherString("alert_list", "");
        new NotificationHelper().checkAlert(place);
        assertNull(shadowOf(notifications).getNotification(1));

        // The matching condition is placed second in the comma-separated list, so entries after
        // the first must be matched too.
        AppSettings.putWeatherString("alert_list", "no_such_condition," + condition);
        new NotificationHelper().checkAlert(place);
        assertNotNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void updateJobWakesTheWidgetsAndSchedulesTheNextRun() {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job armed at startup is cancelled, so the pending job read afterwards can only be
        // the one onStartJob scheduled.
        scheduler.cancelAll();
        shadowOf(app).clearBroadcastIntents();
        Robolectric.setupService(UpdateService.class).onStartJob(null);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> AppUtils.ACTION_WAKEUP.equals(i.getAction())
                && app.getPackageName().equals(i.getPackage())));
        // 60 * 60000 = 3600000 ms, so the next run may start no sooner than one hour later.
        assertEquals(60 * 60000L, scheduler.getAllPendingJobs().get(0).getMinLatencyMillis());
    }

    @Test
    @Config(shadows = {LocationSupport.Services.class, LocationSupport.Availability.class})
    public void deniedPermissionIsAskedInANotificationAndTheGrantStartsItsWork() {
        // Reading calendar events without the calendar permission must post the permission
        // notification that the helper then taps, id 14.
        AppSettings.getCalendarEvents(0, System.currentTimeMillis());
        PermissionRequestActivity screen = allowFromNotification(14);
        assertTrue(sent(AppUtils.ACTION_CALENDAR_PERMISSION_GRANTED));
        assertTrue(sent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        assertTrue(screen.isFinishing());

        // "my location" on with foreground location only: the update asks for background location
        TestSupport.startServer();
        // Only foreground location is granted, which leaves background location to be requested
        // through notification 17 during the update.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("get_my_location", true).commit();
        app.sendBroadcast(new Intent(AppUtils.ACTION_ENFORCE_SERVICE_UPDATE));
        // Idling lets the main-thread part of the enforced update run and post the permission
        // notification before it is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        allowFromNotification(17);
        TestSupport.waitFor(() -> LocationStore.count() == 1);
        // The latitude is stored as a string, so it is parsed back and compared with a 1e-6
        // tolerance.
        assertEquals(LocationSupport.latitude, Double.parseDouble(LocationStore.getWeatherData(0).latitude), 1e-6);
        assertFalse(LocationStore.getWeatherData(0).session.details.temperature.isEmpty());
    }

    /** Taps the permission notification, then "OK" and "Allow" on the screen it opens. */
    private PermissionRequestActivity allowFromNotification(int id) {
        // The first saved intent inside the notification's PendingIntent is the one that starts
        // the permission screen.
        Intent open = shadowOf(shadowOf(notifications).getNotification(id).contentIntent).getSavedIntents()[0];
        PermissionRequestActivity screen = Robolectric.buildActivity(PermissionRequestActivity.class, open).setup().get();
        screen.okButton.performClick();
        // Broadcasts are cleared after OK and before Allow, so sent() in the caller sees only what
        // the grant itself sends.
        shadowOf(app).clearBroadcastIntents();
        LocationSupport.allow(screen);
        // Idling the main looper runs the work the grant posts, including the screen finishing
        // itself.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Each name becomes a place through TestSupport and is saved again with the OLD stamp, so the
     * tests can tell when an update has rewritten it.
     */
    private void addOldPlaces(String... names) {
        for (String name : names) {
            int index = TestSupport.addPlace(name);
            WeatherData place = LocationStore.getWeatherData(index);
            LocationStore.save(place, OLD, null);
        }
    }

    /**
     * Turns the update time frame on and stores both ends as HH:mm in the default time zone; at
     * 10:30, for example, plus two and three hours gives "12:30" to "13:30".
     */
    private void setTimeFrame(long from, long to) {
        SimpleDateFormat hours = new SimpleDateFormat("HH:mm", Locale.ROOT);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("update_timeframe", true)
                .putString("from_time", hours.format(new Date(from))).putString("to_time", hours.format(new Date(to))).commit();
    }

    /**
     * ACTION_TIME_TICK is the system's once-a-minute broadcast; idleFor then moves the main looper
     * 200 ms ahead, so posts delayed within that span run too.
     */
    private void tick() {
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Searches every broadcast recorded since the last clear for one with the given action.
     */
    private boolean sent(String action) {
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }
}
