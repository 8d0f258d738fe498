package com.drabeto.weather;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.media.WeatherWriter;

import app.alerts.AppSettings;
import app.alerts.LocationStore;
import app.core.result.LocationFetcher;
import app.model.Session;
import app.model.StringRecord;
import loopback.LoopbackServer;

import org.robolectric.shadows.ShadowGeocoder;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Helpers shared by the test classes.
 */
public final class TestSupport {

    /** Starts the loopback stand-in server for weather and places (once per test run). */
    public static void startServer() {
        LoopbackServer.start();
    }

    /**
     * Saves a place found by name with its weather from the provider in the settings, through the
     * app's own search, fetch and store, as adding a city does; returns the place's index.
     * The device has no geocoder here (Robolectric's never answers a search by name: the search
     * waits 15 s for it, then asks Nominatim), so the search goes to Nominatim at once.
     */
    public static int addPlace(String name) {
        // The server is started here too, so callers need not start it first.
        startServer();
        ShadowGeocoder.setIsPresent(false);
        // The first match is the place that gets saved.
        StringRecord place = AppSettings.searchLocations(name).get(0);
        Session weather = LocationFetcher.fetchWeather(true, place, AppSettings.getWeatherProvider(), false);
        new WeatherWriter(0).saveWeather(place, weather, 1);
        // The place is taken to be stored last, so the first call returns 0 and the second returns
        // 1.
        return LocationStore.count() - 1;
    }

    /** Runs the main looper while background work goes on, until done holds (at most 30 s). */
    public static void waitFor(BooleanSupplier done) {
        // Each round moves the main looper's clock on by 100 ms and lets background threads run
        // for 100 ms of real time; 300 rounds give the 30 s.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // The interrupt becomes an unchecked exception, so callers need not declare it.
                throw new IllegalStateException(e);
            }
        }
        // The test fails here if done never held in time.
        assertTrue(done.getAsBoolean());
        // Runs whatever the last round left posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The device's calendar provider (Robolectric.setupContentProvider(Calendar.class,
     * CalendarContract.AUTHORITY)): two calendars, and one event an hour from now.
     */
    public static class Calendar extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // addRow throws when a row's length differs from the projection's, so the app's
            // queries must ask for exactly four calendar columns and seven event columns, in this
            // order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The start is worked out on each query, so the event stays an hour ahead however long
            // the test runs.
            long start = System.currentTimeMillis() + 3600000L;
            // Any other path, such as events or instances, gets the single event row.
            if (uri.getPath().startsWith("/calendars")) {
                cursor.addRow(new Object[] {7, "me@home", "Family", "me@home"});
                cursor.addRow(new Object[] {9, "me@work", "Office", "me@work"});
            } else {
                // The id 42 is what the widget test expects in the event uri it opens; the event
                // ends an hour after it starts.
                cursor.addRow(new Object[] {42L, "Dentist", "Main Street", start, start + 3600000L, 0, 1L});
            }
            return cursor;
        }

        /**
         * Returning true marks the provider as loaded.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
