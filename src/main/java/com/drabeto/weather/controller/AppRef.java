/*
 * Application subclass that sets up process-wide state. It publishes a static context, first in
 * attachBaseContext and then as the application context in onCreate. In onCreate it replaces the
 * platform monospace typeface with a bundled font, builds a randomized browser user-agent string,
 * creates the shared helpers once, starts the Mobile Ads SDK and queues three PreferenceIntentTask
 * runs on the main thread. scheduleTickAlarm arms a repeating once-a-minute wake-up broadcast to
 * this package unless one is already registered. onRequestPermissionsResult turns granted
 * permissions into app broadcasts.
 */
package com.drabeto.weather.controller;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.multidex.MultiDex;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import app.alerts.AppUtils;
import app.alerts.NotificationHelper;
import common.PreferenceIntentTask;
import app.alerts.AppSettings;
import app.alerts.WeatherUpdater;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class AppRef extends Application implements ActivityCompat.OnRequestPermissionsResultCallback, OnInitializationCompleteListener {

    /**
     * Set in attachBaseContext and replaced in onCreate; it is null if read before
     * attachBaseContext runs.
     */
    public static Context appContext;

    public static Context getContext() {
        return appContext;
    }

    /**
     * Filled once in onCreate by buildUserAgent; it stays null if that block throws before
     * reaching the assignment.
     */
    public static String userAgent;

    public Handler handler = null;

    public Intent updateIntent = null;
    public IntentFilter intentFilter = null;
    public Intent tickIntent = null;
    public AlarmManager alarmManager = null;

    /**
     * The helpers below are created in onCreate only while still null, so each field holds a
     * single instance for the process.
     */
    public AppSettings settings = null;

    public NotificationHelper weatherCache = null;

    public WeatherUpdater notifier = null;

    public static String buildUserAgent() {

        // The Chrome version parts are random on each call: major 60 to 78, build 3423 to 4542 and
        // patch 30 to 150.
        String model =
                "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + ";) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/"+(new Random().nextInt(19)+60)+".0."+(new Random().nextInt(1120)+3423)+"."+(new Random().nextInt(121)+30)+" Mobile Safari/537.36";

        return model;
    }

    public void scheduleTickAlarm(Context context) {
        try {
            if (tickIntent == null) {
                tickIntent = new Intent(AppUtils.ACTION_WAKEUP);
                // The widgets take the wake-up in the manifest, which gets no implicit broadcast.
                tickIntent.setPackage(context.getPackageName());
            }
            tickIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            // With FLAG_NO_CREATE the call returns null when no PendingIntent with request code
            // 100 and an equal intent exists, so an alarm that is already armed is neither
            // rescheduled nor shifted.
            boolean alarmUp = (PendingIntent.getBroadcast(context, 100, tickIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null);
            if (!alarmUp) {

                // Request code 100 must match the lookup above, or that check would never find
                // this alarm.
                PendingIntent pi = PendingIntent.getBroadcast(context, 100, tickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                if (alarmManager == null) {
                    this.alarmManager = (AlarmManager)context.getSystemService(ALARM_SERVICE);
                }
                if (alarmManager != null) {
                    long firstTime = SystemClock.elapsedRealtime();
                    // first tick at the start of the next minute, then once a minute
                    TimeZone tz = TimeZone.getDefault();
                    Locale loc = Locale.getDefault();
                    Calendar tmpCal = Calendar.getInstance(tz, loc);
                    int seconds = tmpCal.get(Calendar.SECOND);
                    // Delay to the next whole minute: at 12:00:45 the seconds value is 45, giving
                    // (60 - 45) × 1000 = 15000 ms; at exactly :00 the delay is a full 60000 ms.
                    int secondsUntilNextTick = (60 - seconds) * 1000;
                    long initialInterval = secondsUntilNextTick;
                    // Elapsed-realtime wake-up alarm repeating every 60000 ms; because it is
                    // inexact, the system may shift or batch the deliveries.
                    alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime + initialInterval, 60000, pi);
                }
            }
        } catch(Exception exc) {
            android.util.Log.e("devex_TickAlarmManager", "", exc);
        }
    }
    @Override
    public void onCreate() {
        try {
            appContext = getApplicationContext();

            try {
                Class.forName("android.os.AsyncTask");

                Hashtable fontCache = Typefaces.cache;
                Typeface font = Typeface.createFromAsset(getAssets(), "Archivo-Regular.ttf");
                try {
                    // Overwrites the static Typeface.MONOSPACE through reflection, so any later
                    // code that uses that constant renders with the font loaded from assets.
                    final Field staticField = Typeface.class
                            .getDeclaredField("MONOSPACE");
                    staticField.setAccessible(true);
                    staticField.set(null, font);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                userAgent = buildUserAgent();
            } catch (Throwable ex) {
            }

            if (settings==null){
                settings = AppSettings.getInstance();
            }

            if (this.handler == null) {
                // Created on the main thread in onCreate, so its posts go to the main looper.
                this.handler = new Handler();
            }

            if (weatherCache == null) {
                weatherCache = new NotificationHelper();
            }

            if (notifier == null) {
                notifier = new WeatherUpdater();
            }

            try{

                // This object is also the completion listener, so onInitializationComplete logs
                // once the SDK is ready.
                MobileAds.initialize(this, this);

            }catch (Exception ex) {
                Log.e("devex_ads", ex.getMessage(), ex);
            }

            // The tasks are posted rather than run directly, so they run in order 0, 1, 2 after
            // onCreate returns.
            handler.post(new PreferenceIntentTask(this, 0));
            handler.post(new PreferenceIntentTask(this, 1));
            handler.post(new PreferenceIntentTask(this, 2));

            super.onCreate();
        } catch(Exception exc) {
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Receivers declared in the manifest may be created before onCreate runs.
        appContext = this;

        try {
            // MultiDex must be installed here, before onCreate, so classes in secondary dex files
            // can load.
            MultiDex.install(this);
        } catch (Exception exc) {

        }
    }

    @Override
    public void onInitializationComplete(InitializationStatus status) {
        Log.i("devex_ads", "Admob Initialized");

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        boolean permissionLocationGranted = false;
        boolean permissionBackLocationGranted = false;
        boolean permissionCalendarGranted = false;
        boolean permissionWriteGranted = false;
        // Walks permissions and grantResults as parallel arrays; a permission listed more than
        // once still yields only one broadcast.
        for (int i = 0; i < grantResults.length; i++) {

            if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                permissionLocationGranted = true;
            }

            // Background location exists only from API 29 (Q) onward, so it is counted only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && permissions[i].equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                permissionBackLocationGranted = true;
            }

            if (permissions[i].equals(Manifest.permission.READ_CALENDAR) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                permissionCalendarGranted = true;
            }

            // Storage write is counted only up to API 29, and the broadcast below checks the same
            // bound again.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                permissionWriteGranted = true;
            }

        }
        // Each granted group sends its own broadcast, so one result can send up to four.
        if(permissionLocationGranted){
            Intent intent = new Intent(AppUtils.ACTION_LOCATION_PERMISSION_GRANTED);
            sendBroadcast(intent);
        }
        if(permissionBackLocationGranted){
            Intent intent = new Intent(AppUtils.ACTION_BACKGROUND_LOCATION_PERMISSION_GRANTED);
            sendBroadcast(intent);
        }

        if(permissionCalendarGranted){
            Intent intent2 = new Intent(AppUtils.ACTION_CALENDAR_PERMISSION_GRANTED);
            sendBroadcast(intent2);
        }

        if(permissionWriteGranted && android.os.Build.VERSION.SDK_INT<=29){
            Intent intent2 = new Intent(AppUtils.ACTION_STORAGE_PERMISSION_GRANTED);
            sendBroadcast(intent2);
        }
    }

}
