/*
 * Robolectric tests that fetch weather for stored places from each provider, search places by
 * name, and keep stored weather when a provider does not answer. Requests go to LoopbackServer,
 * and silence(path) stops it answering requests under that path. The default preferences choose
 * the provider, LocationStore holds what was fetched, and ThreadPools.executor runs the background
 * fetches.
 */
package com.drabeto.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.drabeto.weather.controller.WeatherUtils;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowLooper;

import app.alerts.AppSettings;
import app.alerts.ThreadPools;
import app.alerts.LocationStore;
import app.alerts.WeatherUpdater;
import app.model.HourlyForecast;
import app.model.StringRecord;
import app.model.WeatherData;
import app.model.WeatherSummary;
import loopback.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class FetchWeatherTest {

    @After
    public void answerAgain() {
        // null makes every path answer again, so a path silenced in one test does not stay silent
        // for the next.
        LoopbackServer.silence(null);
    }

    private static SharedPreferences.Editor prefs() {
        // Callers commit() so that the setting is written before the next fetch reads it.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    /**
     * A saved place as the pages read it back: checks the current conditions, days and hours of
     * the place at offset hours from UTC, fetched since start (UTC), and returns its hourly temperatures.
     */
    private static List<String> checkStored(int index, String offset, LocalDateTime start) {
        WeatherData place = LocationStore.getWeatherData(index);
        // Only the whole hours are kept: "9.0" gives 9 and "0.0" gives 0.
        long hours = Long.parseLong(offset.split("\\.")[0]);
        // Both bounds are moved into the place's local time as ISO text, so stored local times can
        // be compared as strings; a start at 23:30 UTC with offset 9 gives 08:30 on the next day.
        String from = start.plusHours(hours).toString(), now = LocalDateTime.now(ZoneOffset.UTC).plusHours(hours).toString();
        assertEquals("A|" + offset, place.session.details.timeZoneOffset);
        // The stored Celsius text must equal the converted Fahrenheit value, so the Fahrenheit
        // temperature must be an integer string.
        assertEquals(String.valueOf(WeatherUtils.fahrenheitToCelsius(Integer.parseInt(place.session.details.temperature))), place.session.details.temperatureCelsius);
        assertFalse(place.session.details.description.isEmpty());
        assertTrue(place.session.details.sunrise.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
        List<WeatherSummary> days = LocationStore.getDailyForecasts(place.id);
        assertTrue(days.size() >= 5);
        // The date is matched against the first 10 characters of from, the day part; a date equal
        // to today's day part still passes the now bound because a prefix compares lower.
        assertTrue(days.get(0).date, days.get(0).date.compareTo(from.substring(0, 10)) >= 0 && days.get(0).date.compareTo(now) <= 0);
        assertEquals(String.valueOf(WeatherUtils.fahrenheitToCelsius(Integer.parseInt(days.get(0).highTemp))), days.get(0).highTempCelsius);
        assertFalse(days.get(0).description.isEmpty());
        List<HourlyForecast> hourly = LocationStore.getHourlyForecasts(place.id);
        // The first stored hour may not be earlier than the fetch start in the place's local time.
        assertTrue(hourly.get(0).time.compareTo(from) >= 0);
        List<String> temps = new ArrayList<>();
        for (HourlyForecast hour : hourly) temps.add(hour.temp);
        return temps;
    }

    @Test
    public void eachProviderFillsThePlacesWeather() {
        // The provider is set before each place is added, so the fetch on adding uses that
        // provider.
        for (String provider : new String[] {"Foreca", "WorldWeatherOnline.com", "MyWeather2.com"}) {
            LocalDateTime start = LocalDateTime.now(ZoneOffset.UTC);
            prefs().putString("weather_provider", provider).commit();
            List<String> paris = checkStored(TestSupport.addPlace("Paris"), "0.0", start);
            List<String> tokyo = checkStored(TestSupport.addPlace("Tokyo"), "9.0", start);
            // Different places must give different hourly temperatures; the provider name is the
            // failure message.
            assertNotEquals(provider, paris, tokyo);
        }
    }

    /** The device's geocoder (Robolectric's, which never answers) first, then Nominatim, then Google. */
    @Test
    public void searchByNameFindsPlacesAndFallsBackToGoogle() {
        TestSupport.startServer();
        List<StringRecord> found = AppSettings.searchLocations("Tokyo");
        assertEquals(1, found.size());
        assertEquals("35.6762 139.6503 Tokyo Tokyo, Tokyo, Japan",
                found.get(0).first + " " + found.get(0).second + " " + found.get(0).third + " " + found.get(0).fourth);
        // With no geocoder reported, the search must get all three results from the server.
        ShadowGeocoder.setIsPresent(false);
        assertEquals(3, AppSettings.searchLocations("Springfield").size());

        // With /search unanswered, only the coordinates and name are checked on the result that
        // comes back.
        LoopbackServer.silence("/search");
        found = AppSettings.searchLocations("New York");
        assertEquals("40.7128 -74.006 New York", found.get(0).first + " " + found.get(0).second + " " + found.get(0).third);
    }

    @Test
    public void unknownOrEmptyNameFindsNothing() {
        TestSupport.startServer();
        ShadowGeocoder.setIsPresent(false);
        for (String name : new String[] {"Atlantis", ""}) {
            List<StringRecord> found = AppSettings.searchLocations(name);
            // Nothing found may come back as either null or an empty list.
            assertTrue(name, found == null || found.isEmpty());
        }
    }

    @Test
    public void silentProviderKeepsStoredWeatherAndStampsTheErrorTime() throws Exception {
        prefs().putBoolean("get_my_location", false).commit();
        int index = TestSupport.addPlace("Paris");
        // Re-saving with a fixed old update stamp gives a value that a successful refresh has to
        // replace.
        LocationStore.save(LocationStore.getWeatherData(index), "2000/01/01 00:00", null);
        WeatherData before = LocationStore.getWeatherData(index);
        // Taken before the refresh, so the error time stamped during it is at or after this value.
        long start = System.currentTimeMillis();

        LoopbackServer.silence("/foreca");
        refreshInBackground();
        assertTrue(AppSettings.getWeatherLong("error_time") >= start);
        WeatherData after = LocationStore.getWeatherData(index);
        // The update stamp, temperature and wind stay as they were, so a failed fetch overwrites
        // nothing.
        assertEquals(before.lastUpdate, after.lastUpdate);
        assertEquals(before.session.details.temperature + before.session.details.wind, after.session.details.temperature + after.session.details.wind);

        LoopbackServer.silence(null);
        refreshInBackground();
        // Once the server answers again, the refresh stores a new update stamp.
        assertNotEquals(before.lastUpdate, LocationStore.getWeatherData(index).lastUpdate);
    }

    /** The background update of all places, waiting for its fetches (they run one after another). */
    private static void refreshInBackground() throws Exception {
        new WeatherUpdater().refreshWeather(false, false);
        // The empty task is queued behind the fetches, so get() returns only after they have run.
        ThreadPools.executor.submit(() -> { }).get();
        // Runs the work the fetches posted back to the main thread.
        ShadowLooper.idleMainLooper();
    }
}
