package com.drabeto.weather;

import android.support.v4.media.WeatherWriter;

import app.alerts.AppSettings;
import app.alerts.LocationStore;
import app.core.result.LocationFetcher;
import app.model.Session;
import app.model.StringRecord;
import loopback.LoopbackServer;

import org.robolectric.shadows.ShadowGeocoder;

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
        startServer();
        ShadowGeocoder.setIsPresent(false);
        StringRecord place = AppSettings.searchLocations(name).get(0);
        Session weather = LocationFetcher.fetchWeather(true, place, AppSettings.getWeatherProvider(), false);
        new WeatherWriter(0).saveWeather(place, weather, 1);
        return LocationStore.count() - 1;
    }
}
