/*
 * Runs the main screen's menu jobs under Robolectric against the loopback server that the @Before
 * method starts. The jobs are adding a place by name, locating the device on first run, deleting,
 * setting a manual time zone and sharing. Each test stores its places with TestSupport, starts
 * MainActivity through ScreenSupport, and then drives dialogs and menu items as a user would. Work
 * that runs off the main thread is awaited with TestSupport.waitFor, until LocationStore holds the
 * expected rows or a dialog appears. LocationSupport's shadows, set for the whole class, supply a
 * device position and answer the location permission request.
 */
package com.drabeto.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabeto.weather.controller.DateServices;
import com.drabeto.weather.controller.TimezoneHelper;
import com.drabeto.weather.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import app.alerts.LocationStore;
import app.forecast.LocationDialog;
import app.forecast.TimezoneDialog;
import app.model.WeatherData;
import text.TextFormatter;

/** The main screen's menu jobs: add a place by name, locate the device, delete, time zone, share. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LocationSupport.Services.class, LocationSupport.Availability.class})
public class MenuJobsTest {

    @Before
    public void server() {
        // Each test starts the server before its activity exists, so the first request already
        // finds it running.
        TestSupport.startServer();
    }

    // Opens the add dialog from the menu, types the name and presses search; the caller waits for
    // the outcome, since the search itself is not awaited here.
    private static LocationDialog search(MainActivity activity, String name) {
        shadowOf(activity).clickMenuItem(R.id.menu_add);
        LocationDialog dialog = (LocationDialog) ShadowDialog.getLatestDialog();
        dialog.countryInput.setText(name);
        dialog.searchButton.performClick();
        return dialog;
    }

    // Walks the view tree depth first and collects the text of every local-time view, inside
    // nested groups as well as at the top level.
    private static List<String> times(View view, List<String> out) {
        if (view.getId() == R.id.txt_localtime) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) times(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    @Test
    public void addingAPlaceByNameMakesANewPageWithItsWeather() {
        TestSupport.addPlace("Paris");
        MainActivity activity = ScreenSupport.start(MainActivity.class, null);
        LocationDialog dialog = search(activity, "London");
        // The row is stored before the task's last step closes the dialog and adds the page.
        TestSupport.waitFor(() -> LocationStore.count() == 2 && !dialog.isShowing());
        WeatherData london = LocationStore.getWeatherData(1);
        assertEquals("London", london.name);
        assertFalse(london.session.details.temperature.isEmpty());
        // At least five daily forecast rows must have been stored under the new place's id.
        assertTrue(LocationStore.getDailyForecasts(london.id).size() >= 5);
        assertFalse(dialog.isShowing());
        assertEquals(2, activity.viewPager.getAdapter().getCount());
        // The new page is the second one, and its title is the place's name.
        assertEquals("London", activity.viewPager.getAdapter().getPageTitle(1));
    }

    @Test
    public void anEmptyNameIsRefusedAndTenPlacesAreTheLimit() {
        // Nine places leave room for exactly one more under the ten-place limit.
        for (int i = 0; i < 9; i++) TestSupport.addPlace("Paris");
        MainActivity activity = ScreenSupport.start(MainActivity.class, null);
        // A name of spaces only is refused with a toast; the dialog stays open and nothing is
        // stored.
        LocationDialog dialog = search(activity, "   ");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TextFormatter.getString(R.string.strLocationInvalid), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(9, LocationStore.count());
        dialog.cancel();
        // The tenth place reaches the limit, so the add item must show the limit toast, and the
        // earlier dialog must stay closed.
        TestSupport.addPlace("Paris");
        shadowOf(activity).clickMenuItem(R.id.menu_add);
        assertEquals(TextFormatter.getString(R.string.maximumLocationMsg), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void severalResultsShowTheChooser() {
        TestSupport.addPlace("Paris");
        MainActivity activity = ScreenSupport.start(MainActivity.class, null);
        // This name must give three matches, and the entry at position 1 must mention
        // Massachusetts.
        search(activity, "Springfield");
        // The search's progress dialog is an AlertDialog too: wait for the one with the list.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, chooser.getListView().getAdapter().getCount());
        assertTrue(chooser.getListView().getAdapter().getItem(1).toString().contains("Massachusetts"));
        // Picking that entry must save it as the second place, with Massachusetts in its address.
        shadowOf(chooser).clickOnItem(1);
        TestSupport.waitFor(() -> LocationStore.count() == 2);
        assertTrue(LocationStore.getWeatherData(1).address.contains("Massachusetts"));
    }

    @Test
    public void firstRunLocatesTheDeviceAndSavesThePlace() {
        MainActivity activity = ScreenSupport.start(MainActivity.class, null);
        // The notice about the location permission comes first; after it the app asks for it.
        activity.noticeDialog.findViewById(R.id.btn_action1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The shadowed location services supply the position whose latitude is checked below.
        LocationSupport.allow(activity);
        TestSupport.waitFor(() -> LocationStore.count() == 1);
        WeatherData here = LocationStore.getWeatherData(0);
        // The latitude is stored as a string, so it is parsed and compared within 1e-6.
        assertEquals(LocationSupport.latitude, Double.parseDouble(here.latitude), 1e-6);
        assertEquals("London", here.name);
        assertTrue(here.address.startsWith("London"));
        assertFalse(here.session.details.temperature.isEmpty());
    }

    @Test
    public void deletingRemovesThePageAndItsRowsButNeverPageZero() {
        TestSupport.addPlace("Paris");
        TestSupport.addPlace("Berlin");
        long berlin = LocationStore.getWeatherData(1).id;
        MainActivity activity = ScreenSupport.start(MainActivity.class, null);
        // With page 0 current, delete must be refused with a toast, and nothing is removed.
        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        assertEquals(TextFormatter.getString(R.string.defaultLocationDelete), ShadowToast.getTextOfLatestToast());
        // On the second page, delete asks for confirmation, and the positive button carries it
        // out.
        activity.viewPager.setCurrentItem(1);
        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, LocationStore.count());
        assertEquals("Paris", LocationStore.getWeatherData(0).name);
        // Berlin's id was read before the delete, so these checks show that its daily and hourly
        // rows went with it.
        assertTrue(LocationStore.getDailyForecasts(berlin).isEmpty());
        assertTrue(LocationStore.getHourlyForecasts(berlin).isEmpty());
        assertEquals(1, activity.viewPager.getAdapter().getCount());
    }

    @Test
    public void aManualTimeZoneChangesTheLocalTimeShown() {
        TestSupport.addPlace("Paris");
        TestSupport.addPlace("Tokyo");
        MainActivity activity = ScreenSupport.start(MainActivity.class, null);
        activity.viewPager.setCurrentItem(1);
        shadowOf(activity).clickMenuItem(R.id.menu_timezone);
        TimezoneDialog dialog = (TimezoneDialog) ShadowDialog.getLatestDialog();
        // Manual mode with no daylight saving and an offset of -5.0 is what OK should save as
        // "M|-5.0".
        dialog.manualRadio.setChecked(true);
        dialog.dstCheckBox.setChecked(false);
        dialog.offsetField.setText("-5.0");
        // The expected zone is built from the same string the dialog is expected to save, so its
        // local time can be compared with the screen.
        TimeZone zone = TimezoneHelper.GetTimezoneFromSavedTZ("M|-5.0", "N|+1.0");
        String before = DateServices.GetDefaultTime(false, zone);
        // Before OK, no local-time view may already show the expected time.
        assertFalse(times(activity.getWindow().getDecorView(), new ArrayList<>()).contains(before));
        dialog.okButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("M|-5.0", LocationStore.getWeatherData(1).session.details.timeZoneOffset);
        List<String> shown = times(activity.getWindow().getDecorView(), new ArrayList<>());
        // The expected time is computed again after OK because the minute may have changed between
        // the two readings; either value passes.
        assertTrue(shown.contains(before) || shown.contains(DateServices.GetDefaultTime(false, zone)));
    }

    @Test
    public void sharingSendsAJpegThroughTheFileProvider() throws Exception {
        TestSupport.addPlace("Paris");
        MainActivity activity = ScreenSupport.start(MainActivity.class, null);
        // Activities started earlier are cleared, so the next started activity is the one the
        // share item starts.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        // The image is prepared off the main thread, so the test polls until an activity has been
        // started.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The started intent is a chooser, and the send intent it wraps is stored under
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertEquals("com.drabeto.weather.provider", image.getAuthority());
        // The content URI must belong to the app's provider authority, and the resolver must
        // report it as a JPEG.
        assertEquals("image/jpeg", activity.getContentResolver().getType(image));
        try (InputStream picture = activity.getContentResolver().openInputStream(image)) {
            // Reading one byte that is not -1 shows the shared file has content.
            assertTrue(picture.read() != -1);
        }
    }
}
