/*
 * Exercises the main screen through Robolectric on data prepared by TestSupport and LocationStore.
 * These tests cover one pager page per saved place, the pressure unit shown for a US place, the
 * drawer's page types, the list and graph toggle, pull-to-refresh and the dialog shown when a
 * provider answers nothing. Each test stores places or settings first and then launches
 * MainActivity, so the activity reads that state as it starts. The pages' fragments are reached
 * through the pager adapter and their shown texts are read with ScreenSupport.texts. Expected
 * strings are built with the same TextFormatter calls the screen uses, so the checks follow the
 * stored data rather than fixed values.
 */
package com.drabeto.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.drabeto.weather.view.AWFragmentWeather;
import com.drabeto.weather.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.alerts.AppSettings;
import app.alerts.LocationStore;
import app.forecast.HourlyForecastFragment;
import app.forecast.MoonPhaseFragment;
import app.forecast.WeatherGraphsFragment;
import app.model.WeatherData;
import lecho.lib.hellocharts.view.LineChartView;
import loopback.LoopbackServer;
import text.TextFormatter;

/** The main screen: its pager of saved places, drawer, list/graph toggle, refresh and provider dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Runs the activity through create, start and resume, then hands it to ScreenSupport.settle
     * before any test reads its views.
     */
    private static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScreenSupport.settle(activity);
        return activity;
    }

    /** The page fragment the pager shows for the place at index. */
    private static Fragment page(MainActivity activity, int index) {
        // The pager is moved to the page first; asking the adapter for the same position
        // afterwards yields that page's fragment, whose view the tests read.
        activity.viewPager.setCurrentItem(index);
        return (Fragment) activity.pagerAdapter.instantiateItem(activity.viewPager, index);
    }

    private static String temperature(int index) {
        // Formats the stored details the same way the page is checked against, so the result can
        // be looked up among the page's shown texts.
        return TextFormatter.formatTemperature(LocationStore.getWeatherData(index).session.details);
    }

    /** Berlin and Nairobi: the stand-in's temperatures for them differ at every hour of the year. */
    @Test
    public void pagerShowsOnePagePerPlaceWithNameAndTemperature() {
        TestSupport.addPlace("Berlin");
        TestSupport.addPlace("Nairobi");
        MainActivity activity = launch();

        assertEquals(2, activity.viewPager.getAdapter().getCount());
        // The tab titles are compared in upper case, in the order the places were added.
        assertEquals(List.of("BERLIN", "NAIROBI"), ScreenSupport.texts(activity.tabLayout));
        for (int i = 0; i < 2; i++) {
            List<String> shown = ScreenSupport.texts(page(activity, i).getView());
            // The failure message lists everything shown; each page's first text must begin with
            // its own place's name.
            assertTrue(shown.toString(), shown.get(0).startsWith(i == 0 ? "Berlin" : "Nairobi"));
            assertTrue(shown.toString(), shown.contains(temperature(i)));
        }
        // Because the two temperatures differ, the loop above would fail if the pages showed each
        // other's data.
        assertNotEquals(temperature(0), temperature(1));
    }

    /** A first place in the US sets the US units, and its page shows the pressure in one of them. */
    @Test
    public void aFirstPlaceInTheUsShowsItsPressureWithAUnit() {
        TestSupport.addPlace("New York");
        List<String> shown = ScreenSupport.texts(page(launch(), 0).getView());
        // One text must end in a colon, a number and "inHg", as in "…: 30.02 inHg".
        assertTrue(shown.toString(), shown.stream().anyMatch(text -> text.matches(".*: [0-9.]+ inHg")));
    }

    @Test
    public void eachDrawerEntrySwitchesThePageType() {
        TestSupport.addPlace("Madrid");
        MainActivity activity = launch();
        String[] types = activity.getResources().getStringArray(R.array.weatherTypes);
        // items and pages line up by index: each drawer entry must produce the fragment class at
        // the same position.
        int[] items = {R.id.menu_daily, R.id.menu_hourly, R.id.menu_moon, R.id.menu_5day};
        Class<?>[] pages = {WeatherGraphsFragment.class, HourlyForecastFragment.class, MoonPhaseFragment.class, AWFragmentWeather.class};
        assertTrue(page(activity, 0) instanceof AWFragmentWeather);
        for (int i = 0; i < items.length; i++) {
            // The drawer is opened first, so the check that it is closed afterwards shows the
            // selection closed it.
            activity.drawerLayout.openDrawer(GravityCompat.START);
            ScreenSupport.settle(activity);
            activity.navigationView.getMenu().performIdentifierAction(items[i], 0);
            ScreenSupport.settle(activity);
            assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
            assertEquals(pages[i], page(activity, 0).getClass());
            // Entry i selects type i + 1, wrapping at four: the daily entry (i = 0) sets title
            // types[1], and the 5-day entry (i = 3) sets types[0], the AWFragmentWeather page
            // shown before any click.
            assertEquals(types[(i + 1) % 4], activity.getSupportActionBar().getTitle());
            assertFalse(activity.progressDialog.isShowing());
        }
    }

    @Test
    public void menuTogglesDailyPageBetweenListAndGraphs() {
        TestSupport.addPlace("London");
        // Spinner index 1 is the type the daily entry selects, following the (i + 1) % 4 mapping
        // above, so the app opens on the daily page in list mode.
        AppSettings.putWeatherInt(1, "current_spin_index");
        MainActivity activity = launch();
        View shown = page(activity, 0).getView();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.day_forecast_list).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.graph_layout).getVisibility());

        // Choosing the graph item must store "graph" as the list mode and swap which of the two
        // views is visible.
        shadowOf(activity).clickMenuItem(R.id.menu_graph);
        ScreenSupport.settle(activity);
        // The page's view is read again after the switch rather than reusing the earlier
        // reference.
        shown = page(activity, 0).getView();
        assertEquals("graph", AppSettings.getForecastListMode());
        assertEquals(View.GONE, shown.findViewById(R.id.day_forecast_list).getVisibility());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.graph_layout).getVisibility());
        // the providers give the chance of precipitation
        assertEquals("%", ((LineChartView) shown.findViewById(R.id.precipGraph)).getLineChartData().getAxisYLeft().getName());
    }

    @Test
    public void pullToRefreshFetchesFromTheServerAndUpdatesThePage() {
        TestSupport.addPlace("Paris");
        TestSupport.addPlace("Berlin");
        WeatherData berlin = LocationStore.getWeatherData(1);
        // Berlin as stored long ago with another temperature: the refresh must fetch it again.
        berlin.session.details.temperature = "-40";
        berlin.session.details.temperatureCelsius = "-40";
        berlin.lastUpdate = "2020/01/01 10:00";
        LocationStore.save(berlin);
        // The expected text is computed from the -40 values just saved, so it must be on screen
        // before the pull and gone after it.
        String stale = temperature(1);
        // Storing page index 1 makes the activity open on Berlin, the page the pull acts on.
        AppSettings.setCurrentPageIndex(1);
        MainActivity activity = launch();
        assertTrue(ScreenSupport.texts(page(activity, 1).getView()).contains(stale));

        pull(activity);
        ScreenSupport.settle(activity);
        // The stamp and temperature must both change, the new temperature must be on the page, and
        // the spinner must have stopped.
        assertNotEquals("2020/01/01 10:00", LocationStore.getWeatherData(1).lastUpdate);
        assertNotEquals(stale, temperature(1));
        assertTrue(ScreenSupport.texts(page(activity, 1).getView()).contains(temperature(1)));
        assertFalse(activity.swipeRefresh.isRefreshing());
    }

    /**
     * A finger drawn down the page from its top. The spinner then slides into place; Robolectric
     * runs that slide without the view's end-of-animation call, which is given here.
     */
    private static void pull(MainActivity activity) {
        ViewGroup target = activity.swipeRefresh;
        // Every event shares the same down time t; each move is stamped 16 ms after the one
        // before.
        long t = SystemClock.uptimeMillis();
        float x = target.getWidth() / 2f;
        // The touch starts 20 px from the top, where a downward drag can start a refresh.
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        // Thirty moves of 40 px, from 40 down to 1200, drag well past the distance needed to
        // trigger a refresh.
        for (int y = 40; y <= 1200; y += 40) {
            target.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, x, 1200, 0));
        assertTrue(activity.swipeRefresh.isRefreshing());
        // The refresh layout's spinner is whichever of its first two children is not the pager.
        View spinner = target.getChildAt(target.getChildAt(0) == activity.viewPager ? 1 : 0);
        ReflectionHelpers.callInstanceMethod(spinner, "onAnimationEnd");
    }

    @Test
    @Config(shadows = {LocationSupport.Services.class, LocationSupport.Availability.class})
    public void providerAnsweringNothingOffersAnotherProvider() {
        TestSupport.startServer();
        // Location is granted up front, so the first launch can locate the device and ask the
        // provider for that place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Requests to "/foreca" now get no answer; the finally block passes null to restore
        // answers for later tests.
        LoopbackServer.silence("/foreca");
        try {
            MainActivity activity = launch();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The dialog's message is the change-provider text followed by a newline, and no place
            // may have been saved.
            assertEquals(TextFormatter.getString(R.string.change_provider) + "\n", shadowOf(dialog).getMessage().toString());
            assertEquals(0, LocationStore.count());
        } finally {
            LoopbackServer.silence(null);
        }
    }
}
