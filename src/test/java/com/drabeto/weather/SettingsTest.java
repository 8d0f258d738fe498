/*
 * Drives the app's settings screens the way a user does and checks what each change stores or sets
 * off: preference values, the home place, the background picture, alert conditions and sound,
 * widget colour and style, and the clock-app and calendar pickers. Helpers tap a preference by
 * finding its row in the screen's list, open the settings from the main screen's drawer, and hand
 * the settings' result back to the main screen, so tests that start from MainActivity see the
 * refresh that follows. Background tasks run inline and idle() drains the main looper after each
 * step, so assertions see finished work.
 */
package com.drabeto.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeto.weather.view.AppListActivity;
import com.drabeto.weather.view.AppPreferences;
import com.drabeto.weather.view.AppWidgetPreferences;
import com.drabeto.weather.view.CalListActivity;
import com.drabeto.weather.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import app.alerts.AppSettings;
import app.alerts.LocationStore;
import app.forecast.LocationDialog;
import app.forecast.RgbColorDialog;

/** The settings screens: units and provider, widget looks, and the app and calendar pickers. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The Robolectric application, used for system services, the package manager, the cache
     * directory and the broadcasts it records.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Makes every AsyncTask run its background work on the calling thread as soon as it is
     * executed, so only its posted results wait on the main looper, and idle() then delivers them;
     * without it, fetches started by the screens could still be running when the assertions read
     * the settings.
     */
    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Runs every task queued on the main looper, including results posted by the inline AsyncTasks
     * and work queued by clicks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the preference with the key in the screen's list, as the user does. */
    private static void tap(PreferenceActivity screen, String key) {
        ListView list = screen.getListView();
        Preference preference = screen.findPreference(key);
        // Rows are matched by identity, since the adapter holds the very Preference objects the
        // screen finds by key; a key that is not in this list clicks nothing.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) shadowOf(list).performItemClick(i);
        }
        // Runs what the click queued, so a dialog or a started activity is in place when the
        // caller looks for it.
        idle();
    }

    /** The texts the main screen shows, each followed by "|". */
    private static String shown(MainActivity main) {
        // The trailing "|" makes every text end with the separator, so "°C|" matches a text ending
        // in °C: texts "Paris" and "12°C" give "Paris|12°C|".
        return String.join("|", ScreenSupport.texts(main.getWindow().getDecorView())) + "|";
    }

    /** Opens the settings from the main screen's drawer, as the user does. */
    private static ActivityController<AppPreferences> openSettings(MainActivity main) {
        // The drawer item starts the settings for a result; the intent it recorded is then used to
        // build the settings activity, so the screen opened is the one the app asked for.
        main.navigationView.getMenu().performIdentifierAction(R.id.menu_settings, 0);
        idle();
        return Robolectric.buildActivity(AppPreferences.class, shadowOf(main).getNextStartedActivityForResult().intent).setup();
    }

    /** Leaves the settings with Back; the main screen gets its result. */
    private static void back(MainActivity main, ActivityController<AppPreferences> settings) {
        // Back lets the settings set their result and finish before their lifecycle is run down;
        // the result is then handed to the main screen by hand, matched by the intent it started,
        // with code 0 and no data.
        settings.get().onBackPressed();
        settings.pause().stop().destroy();
        shadowOf(main).receiveResult(settings.getIntent(), 0, null);
        // Runs the work the main screen posts on getting the result, before the caller reads what
        // it shows.
        idle();
    }

    @Test
    public void changingTheTemperatureUnitChangesTheTemperaturesShown() {
        // Stores the place with its weather through the app's own search and fetch, so the main
        // screen starts with a place whose temperatures show in Celsius.
        TestSupport.addPlace("Paris");
        MainActivity main = ScreenSupport.start(MainActivity.class, null);
        assertTrue(shown(main).contains("°C|"));
        ActivityController<AppPreferences> settings = openSettings(main);
        ((ListPreference) settings.get().findPreference("temp_unit")).setValue("0");
        back(main, settings);
        String shown = shown(main);
        // The whole screen is checked: no text may still contain °C, so every temperature shown,
        // not just one, was redrawn.
        assertTrue(shown, shown.contains("°F|") && !shown.contains("°C"));
    }

    @Test
    public void theNextRefreshAsksTheChosenProvider() {
        TestSupport.addPlace("Paris");
        MainActivity main = ScreenSupport.start(MainActivity.class, null);
        // Foreca codes are letter+digits ("n400"), WorldWeatherOnline codes three digits ("176")
        assertTrue(LocationStore.getWeatherData(0).session.details.icon.matches("[a-z]\\d+"));
        ActivityController<AppPreferences> settings = openSettings(main);
        ((ListPreference) settings.get().findPreference("weather_provider")).setValue("WorldWeatherOnline.com");
        back(main, settings);
        // Reads the stored weather again, so the check sees what the refresh saved rather than
        // what the screen shows.
        assertTrue(LocationStore.getWeatherData(0).session.details.icon.matches("\\d{3}"));
    }

    @Test
    public void offlineTheProviderListOpenedAfterAFailedFetchKeepsTheProvider() {
        // A null active network makes the device look offline to anything reading
        // ConnectivityManager.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Started with this requestCode extra, the settings show the provider list at once, which
        // is then found as the latest dialog.
        Robolectric.buildActivity(AppPreferences.class, new Intent(app, AppPreferences.class).putExtra("requestCode", 23)).setup();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(list.isShowing());
        // Picking the second entry while offline must leave the stored provider as it was;
        // provider_changed is read with a default of true, so the check passes only if false was
        // actually stored.
        shadowOf(list.getListView()).performItemClick(1);
        idle();
        assertEquals("Foreca", AppSettings.getWeatherProvider());
        assertFalse(AppSettings.getWeatherBoolean("provider_changed", true));
    }

    @Test
    public void theHomePlaceIsReplacedFromTheSettings() {
        TestSupport.addPlace("Paris");
        // Built without an intent, the settings open on their main list.
        AppPreferences settings = Robolectric.buildActivity(AppPreferences.class).setup().get();
        tap(settings, "btnSetLocation");
        LocationDialog dialog = (LocationDialog) ShadowDialog.getLatestDialog();
        // Typing a name and pressing search runs the same place search that addPlace used.
        dialog.countryInput.setText("Berlin");
        dialog.searchButton.performClick();
        idle();
        // One place, not two: the found place replaces the stored home place at index 0, and the
        // setting's summary and the preferences_Changes flag are updated with it.
        assertEquals(1, LocationStore.count());
        assertEquals("Berlin", LocationStore.getWeatherData(0).name);
        assertEquals("Berlin", settings.findPreference("btnSetLocation").getSummary().toString());
        assertEquals("true", AppSettings.getWeatherString("preferences_Changes", "false"));
    }

    @Test
    public void aPictureChosenAsBackgroundIsSavedForTheMainScreen() throws Exception {
        // Written before the settings open, so the background choice is stored under the dark
        // theme's key, dark_background.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("theme", "dark").commit();
        AppPreferences settings = Robolectric.buildActivity(AppPreferences.class).setup().get();
        tap(settings, "btnSetBackground");
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.background_list);
        // Position 5 in the background list asks for the user's own picture, which starts a picker
        // for a result instead of storing a built-in background.
        shadowOf(choices).performItemClick(5);
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 1600×1200 JPEG written to the cache directory is what the picker hands back.
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(5, AppSettings.getWeatherInt("dark_background"));
        // The saved background is scaled down, 1600 wide becoming 800, and a 120-pixel-wide
        // thumbnail is written too; both are decoded from the paths the settings store.
        assertEquals(800, BitmapFactory.decodeFile(AppSettings.getCustomBackground()).getWidth());
        assertEquals(120, BitmapFactory.decodeFile(AppSettings.getWeatherString("custom_thumbnail", "")).getWidth());
    }

    @Test
    public void aTickedAlertConditionAndAPickedAlertSoundAreStored() {
        AppPreferences settings = Robolectric.buildActivity(AppPreferences.class).setup().get();
        tap(settings, "alert_cond");
        // Ticking the first condition stores two keys, rain and showers, at the start of
        // alert_list, each followed by a comma.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(AppSettings.getWeatherString("alert_list", "").startsWith("chance_of_rain,chance_of_showers,"));
        tap(settings, "select_sound");
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.intent.getAction());
        Uri sound = Uri.parse("content://media/internal/audio/media/12");
        // Gives Robolectric's media player info for the picked sound's data source, which it needs
        // before that source can be opened.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo());
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
        // Only the path of the picked content URI is stored, not the whole URI.
        assertEquals(sound.getPath(), AppSettings.getAlertSound());
    }

    @Test
    public void aThemeChangeRestartsTheMainScreen() {
        ActivityController<AppPreferences> settings = Robolectric.buildActivity(AppPreferences.class).setup();
        ((ListPreference) settings.get().findPreference("theme")).setValue("dark");
        // The theme change takes effect when the settings pause: they start the main screen in a
        // cleared new task and finish, so the app comes back under the new theme.
        settings.pause();
        idle();
        Intent restart = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Masking keeps just these two flags, so any other flags on the intent do not affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(settings.get().isFinishing());
    }

    @Test
    public void widgetTextColourIsStoredForTheWidgetsAndTheyAreToldToUpdate() {
        AppWidgetPreferences screen = Robolectric.buildActivity(AppWidgetPreferences.class).setup().get();
        tap(screen, "text_color");
        RgbColorDialog dialog = (RgbColorDialog) ShadowDialog.getLatestDialog();
        dialog.redText.setText("10");
        dialog.greenText.setText("20");
        // Blue 300 lies outside 0–255; the stored colour shows it kept as 255, while 10 and 20
        // pass unchanged.
        dialog.blueText.setText("300");
        // Cleared just before OK, so the first broadcast read afterwards is the one the colour
        // change sent.
        shadowOf(app).clearBroadcastIntents();
        dialog.okButton.performClick();
        assertEquals(Color.rgb(10, 20, 255), AppSettings.getTextColor());
        Intent update = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        // The update is addressed to the app's own package, so only its widget providers receive
        // it.
        assertEquals(app.getPackageName(), update.getPackage());
    }

    @Test
    public void theOwnBackgroundStyleOffersTheBackgroundColour() {
        AppWidgetPreferences screen = Robolectric.buildActivity(AppWidgetPreferences.class).setup().get();
        // The background colour setting is not on the screen until the own-background style is
        // chosen.
        assertEquals(null, screen.mainScreen.findPreference("widget_bg_color"));
        tap(screen, "btnSetWidgetStyle");
        shadowOf(app).clearBroadcastIntents();
        // Position 5 of the style list stores style 5, adds the colour setting to the screen and
        // asks the widgets to update.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.background_list)).performItemClick(5);
        assertEquals(5, AppSettings.getWidgetStyle());
        assertTrue(screen.mainScreen.findPreference("widget_bg_color") != null);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void appPickerStoresTheChosenClockApp() {
        ResolveInfo clock = new ResolveInfo();
        clock.nonLocalizedLabel = "Big Clock";
        clock.activityInfo = new ActivityInfo();
        clock.activityInfo.packageName = "org.example.clock";
        clock.activityInfo.name = "org.example.clock.ClockActivity";
        clock.activityInfo.applicationInfo = new ApplicationInfo();
        clock.activityInfo.applicationInfo.processName = "org.example.clock";
        // Registers a launcher app that the package manager reports for MAIN/LAUNCHER queries, so
        // the picker can list it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), clock);
        AppWidgetPreferences screen = Robolectric.buildActivity(AppWidgetPreferences.class).setup().get();
        tap(screen, "btnSetClockPackage");
        ShadowActivity.IntentForResult open = shadowOf(screen).getNextStartedActivityForResult();
        // The picker is built from the intent the settings started, so it gets whatever extras the
        // settings put there.
        AppListActivity picker = Robolectric.buildActivity(AppListActivity.class, open.intent).setup().get();
        idle();
        // populateItems creates the list's child views from its adapter; without it getChildAt
        // finds nothing.
        shadowOf(picker.listView).populateItems();
        for (int i = 0; i < picker.listView.getChildCount(); i++) {
            TextView name = picker.listView.getChildAt(i).findViewById(R.id.txt_name);
            // Rows are found by their label rather than by position.
            if (name.getText().toString().equals("Big Clock")) picker.listView.getChildAt(i).performClick();
        }
        assertEquals("org.example.clock", AppSettings.getClockPackage());
        assertEquals("org.example.clock.ClockActivity", AppSettings.getClockClass());
        // The picker stores the choice and finishes itself; the settings only refresh the summary
        // when they get the result.
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(open.intent, Activity.RESULT_OK, null);
        assertEquals("Big Clock", screen.findPreference("btnSetClockPackage").getSummary().toString());
    }

    @Test
    public void calendarPickerListsTheDeviceCalendarsAndStoresTheTickedOnes() {
        // The device calendars come from TestSupport.Calendar: id 7 (Family, me@home) and id 9
        // (Office, me@work).
        Robolectric.setupContentProvider(TestSupport.Calendar.class, CalendarContract.AUTHORITY);
        AppWidgetPreferences screen = Robolectric.buildActivity(AppWidgetPreferences.class).setup().get();
        tap(screen, "cal_list");
        // Tapping the calendar list first asks for calendar read access; granting it and idling
        // lets the settings start the picker.
        assertEquals(Manifest.permission.READ_CALENDAR, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        LocationSupport.allow(screen);
        idle();
        CalListActivity picker = Robolectric.buildActivity(CalListActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        idle();
        ListView list = picker.listView;
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        // Rows show the calendar name after " - ", and the second row's account is me@work.
        assertEquals(" - Family", ((TextView) list.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());
        assertEquals("me@work", ((TextView) list.getChildAt(1).findViewById(R.id.txt_act)).getText().toString());
        // all calendars start ticked; untick the first
        list.getChildAt(0).findViewById(R.id.chk_selected).performClick();
        // Unticking calendar 7 leaves only 9 stored, each id followed by a comma.
        assertEquals("9,", AppSettings.getWeatherString("calendar_list", null));
    }
}
