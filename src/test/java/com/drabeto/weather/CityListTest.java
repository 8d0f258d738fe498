/*
 * Robolectric tests that drive the city list screen, which is reached through the navigation
 * drawer, read back through its row labels and reordered with simulated drags. Each test begins
 * with two stored places, Paris and Berlin, added in that order. The stored places and the default
 * shared preferences are shared state, so the place order and the my-location setting carry across
 * screens.
 */
package com.drabeto.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.alerts.LocationStore;

import com.drabeto.weather.view.AboutActivity;
import com.drabeto.weather.view.CityListActivity;
import com.drabeto.weather.view.MainActivity;
import com.drabeto.weather.view.TouchInterceptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The city list (open, reorder, delete) and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class CityListTest {

    @Before
    public void twoPlaces() {
        TestSupport.addPlace("Paris");
        TestSupport.addPlace("Berlin");
    }

    /** Picks a drawer entry and returns the screen it starts. */
    private static Intent pick(Activity activity, com.google.android.material.navigation.NavigationView nav, int item) {
        nav.getMenu().performIdentifierAction(item, 0);
        // Runs any work the menu action posted to the main looper, so the started intent is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static List<String> names(CityListActivity activity) {
        List<String> out = new ArrayList<>();
        // Child 0 is left out, so only rows from index 1 on are compared; with two places, child 1
        // is Paris and child 2 is Berlin.
        for (int i = 1; i < activity.cityListView.getChildCount(); i++) {
            out.add(((TextView) activity.cityListView.getChildAt(i).findViewById(R.id.city_label)).getText().toString());
        }
        return out;
    }

    /** Drags the row at child index from by its grab area onto child index to. */
    private static void drag(TouchInterceptor list, int from, int to) {
        long t = SystemClock.uptimeMillis();
        // Each touch point sits 5 px inside the top-left corner of its row: the press lands on row
        // from and the release lands on row to.
        int y = list.getChildAt(from).getTop() + 5, y2 = list.getChildAt(to).getTop() + 5;
        // Down, move and up events carry times 0, 50 and 100 ms after t, so the list sees one
        // ordered gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 5, y2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5, y2, 0));
        // Lets the reorder work the gesture posted run before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CityListActivity openFromMain() {
        // The list is opened from the intent the main screen's drawer starts, not from a plain
        // intent, as a user would open it.
        MainActivity main = ScreenSupport.start(MainActivity.class, new Intent());
        return ScreenSupport.start(CityListActivity.class, pick(main, main.navigationView, R.id.menu_cities));
    }

    @Test
    public void listShowsPlacesAndDragReordersThemForTheMainScreen() {
        CityListActivity list = openFromMain();
        // Rows start in the order the places were added.
        assertEquals(Arrays.asList("Paris", "Berlin"), names(list));
        // While my-location is on, the located place keeps the first row.
        drag(list.cityListView, 2, 1);
        // Dragging Berlin (child 2) onto Paris (child 1) leaves the order as it was.
        assertEquals(Arrays.asList("Paris", "Berlin"), names(list));
        // commit() writes synchronously, so the next drag already sees my-location off.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("get_my_location", false).commit();
        drag(list.cityListView, 2, 1);
        assertEquals(Arrays.asList("Berlin", "Paris"), names(list));
        // Returning through the drawer checks that the main screen's pages follow the new stored
        // order.
        MainActivity main = ScreenSupport.start(MainActivity.class, pick(list, list.navView, R.id.menu_weather));
        assertEquals("Berlin", main.pagerAdapter.getLocation(0).name);
        assertEquals("Paris", main.pagerAdapter.getLocation(1).name);
    }

    @Test
    public void deleteFromContextMenuAsksThenRemoves() {
        CityListActivity list = ScreenSupport.start(CityListActivity.class, new Intent());
        // A long press on child 2, the Berlin row, opens the context menu as a dialog.
        list.cityListView.getChildAt(2).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        // Nothing is removed until the confirmation is accepted.
        assertEquals(2, LocationStore.count());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the unpressed place stays, both on screen and in the store.
        assertEquals(Arrays.asList("Paris"), names(list));
        assertEquals(1, LocationStore.count());
    }

    @Test
    public void aboutOpensFromTheDrawerAndShowsTheVersion() {
        CityListActivity list = ScreenSupport.start(CityListActivity.class, new Intent());
        // The drawer entry must start the about screen, and that intent is reused to open it.
        Intent intent = pick(list, list.navView, R.id.menu_about);
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = ScreenSupport.start(AboutActivity.class, intent);
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.desc)).getText().toString());
    }
}
