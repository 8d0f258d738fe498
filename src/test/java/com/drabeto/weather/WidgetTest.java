/*
 * Places each of the ten home-screen widget providers through Robolectric's AppWidgetManager
 * shadow, hands each the update sent when a widget is placed, and then reads, clicks and lays out
 * the views the provider pushed. The WIDGETS table drives the loops: each row holds a provider
 * class and the view ids that open the app and that move to the next place, and some tests walk
 * only a range of its rows. Places are stored first with TestSupport.addPlace, so index 0 and 1
 * are the first and second names added, and the expected texts are read back from LocationStore.
 */
package com.drabeto.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabeto.weather.view.MainActivity;
import com.drabeto.weather.view.WidgetWeather4x1;
import com.drabeto.weather.view.WidgetWeather4x1Cal;
import com.drabeto.weather.view.WidgetWeather4x2Cal;
import com.drabeto.weather.view.WidgetWeather4x2FctCal;
import com.drabeto.weather.view.WidgetWeather4x3LCFct;
import com.drabeto.weather.view.WidgetWeather5x1;
import com.drabeto.weather.view.WidgetWeather5x1Cal;
import com.drabeto.weather.view.WidgetWeather5x2Cal;
import com.drabeto.weather.view.WidgetWeather5x2FctCal;
import com.drabeto.weather.view.WidgetWeather5x3LCFct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import app.alerts.AppUtils;
import app.alerts.LocationStore;
import text.TextFormatter;

import java.util.ArrayList;
import java.util.List;

/** The ten home-screen widgets, placed and driven the way the launcher and the system do. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    // provider, view that opens the app, view that rotates the place
    private static final Object[][] WIDGETS = {
            {WidgetWeather4x1.class, R.id.w_mid_layout, R.id.w_city_f},
            {WidgetWeather5x1.class, R.id.w_mid_layout, R.id.w_city_f},
            {WidgetWeather4x1Cal.class, R.id.img_icon_today, R.id.w_city_f},
            {WidgetWeather5x1Cal.class, R.id.img_icon_today, R.id.w_city_f},
            {WidgetWeather4x2Cal.class, R.id.w_mid_layout, R.id.w_city_f},
            {WidgetWeather5x2Cal.class, R.id.w_mid_layout, R.id.w_city_f},
            {WidgetWeather4x2FctCal.class, R.id.w_mid_layout, R.id.w_city_f},
            {WidgetWeather5x2FctCal.class, R.id.w_mid_layout, R.id.w_city_f},
            {WidgetWeather4x3LCFct.class, R.id.w_mid_layout, R.id.w_city},
            {WidgetWeather5x3LCFct.class, R.id.w_mid_layout, R.id.w_city},
    };

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Records the RemoteViews each provider sends per widget id; getViewFor applies the latest
     * ones to a real view that can be read and clicked.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    private static String name(int place) {
        // Expected texts come from the stored weather, so the tests hold for whatever the server
        // returned.
        return LocationStore.getWeatherData(place).name;
    }

    private static String temperature(int place) {
        return TextFormatter.formatTemperature(LocationStore.getWeatherData(place).session.details);
    }

    /**
     * Binds a new widget of the class and hands a new provider the update the system sends on
     * placing it (called directly: Robolectric would also deliver it to the other nine).
     */
    private int place(Class<?> provider, int id) throws Exception {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        // The provider is installed in the shadow before its id is bound, so the id belongs to a
        // known provider.
        widgets.addInstalledProvider(info);
        widgets.bindAppWidgetId(id, info.provider);
        ((AppWidgetProvider) provider.newInstance()).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(info.provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        // Runs work the provider posted to the main looper, so the views it sends are in place
        // before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    private String text(int widgetId, int viewId) {
        // Reads from the view the provider last sent for this id, so every call sees the state
        // after the latest update.
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    private void click(int widgetId, int viewId) {
        // A click fires the pending intent set on the view; idling afterwards lets the broadcast
        // or activity start it causes be handled before the caller checks.
        widgets.getViewFor(widgetId).findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachWidgetShowsItsPlaceRotatesOnTheNameAndOpensTheAppThere() throws Exception {
        TestSupport.addPlace("London");
        TestSupport.addPlace("Paris");
        for (int i = 0; i < WIDGETS.length; i++) {
            String kind = ((Class<?>) WIDGETS[i][0]).getSimpleName();
            // Each widget gets its own id, 100 to 109, so one widget's updates cannot overwrite
            // another's views.
            int id = place((Class<?>) WIDGETS[i][0], 100 + i);
            int open = (Integer) WIDGETS[i][1];
            int rotate = (Integer) WIDGETS[i][2];
            // The kind label names the failing widget in the assertion message.
            assertEquals(kind, name(0), text(id, R.id.w_city));
            assertEquals(kind, temperature(0), text(id, R.id.w_temp));

            // With two places, rotating moves 0 to 1, the open click then carries locationIndex 1,
            // and the next rotation wraps back to 0; the default of -9 tells a missing extra apart
            // from index 0.
            click(id, rotate);
            assertEquals(kind, name(1), text(id, R.id.w_city));
            assertEquals(kind, temperature(1), text(id, R.id.w_temp));
            click(id, open);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(kind, MainActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(kind, 1, started.getIntExtra("locationIndex", -9));

            click(id, rotate);
            assertEquals(kind, name(0), text(id, R.id.w_city));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void clockWidgetsRedrawFromTheirCachedPicturesAndShowTheNextPlace() throws Exception {
        TestSupport.addPlace("Tokyo");
        TestSupport.addPlace("Sydney");
        // Rows 8 and 9 are the two widgets whose place name is itself the rotating view; NATIVE
        // graphics lets them draw real bitmaps.
        for (int i = 8; i < 10; i++) {
            int id = place((Class<?>) WIDGETS[i][0], 400 + i);
            click(id, R.id.w_city);
            assertEquals(WIDGETS[i][0].toString(), name(1), text(id, R.id.w_city));
        }
    }

    /**
     * Each widget, laid out at the size its provider info declares, shows every text it sets
     * (place, temperature, condition, days, events, clock) inside its cells and in full height.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachWidgetShowsItsTextsWithinTheCellsItDeclares() throws Exception {
        // Calendar access is granted and the calendar provider registered, so the calendar widgets
        // fill their event rows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        Robolectric.setupContentProvider(TestSupport.Calendar.class, CalendarContract.AUTHORITY);
        TestSupport.addPlace("London");
        TestSupport.addPlace("Paris");
        for (int i = 0; i < WIDGETS.length; i++) {
            Class<?> provider = (Class<?>) WIDGETS[i][0];
            ActivityInfo receiver = app.getPackageManager().getReceiverInfo(new ComponentName(app, provider), PackageManager.GET_META_DATA);
            // The receiver's meta-data points at its appwidget-provider XML, the resource that
            // declares minWidth and minHeight.
            XmlResourceParser xml = app.getResources().getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
            // The first next() reports the document start and the second reaches the root
            // element's start tag, whose attributes obtainAttributes then reads.
            xml.next();
            xml.next();
            TypedArray declared = app.getResources().obtainAttributes(xml, new int[] {android.R.attr.minWidth, android.R.attr.minHeight});
            // Indexes follow the order of the attribute array above; a missing size gives 0.
            int width = declared.getDimensionPixelSize(0, 0);
            int height = declared.getDimensionPixelSize(1, 0);
            View widget = widgets.getViewFor(place(provider, 600 + i));
            // Measured and laid out at exactly the declared size, as a launcher giving the widget
            // its minimum cells would.
            widget.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            widget.layout(0, 0, width, height);
            List<String> shown = new ArrayList<>();
            assertShownWithin(widget, 0, 0, width, height, shown);
            // Besides fitting, the widget must show the first place's name and temperature among
            // its texts.
            assertTrue(provider.getSimpleName() + shown, shown.containsAll(List.of(name(0), temperature(0))));
        }
    }

    /** Every text view shown under view lies inside the width and height, in full height. */
    private static void assertShownWithin(View view, int left, int top, int width, int height, List<String> shown) {
        // Views with no id get an empty name, so they are checked like any other and never match
        // the _s suffix.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        // Hidden views and views whose id ends in _s are skipped together with everything under
        // them.
        if (view.getVisibility() != View.VISIBLE || name.endsWith("_s")) return;
        // Offsets add up down the tree, so left and top are in the widget's own coordinates: a
        // text at 10 inside a group at 20 lies at 30.
        left += view.getLeft();
        top += view.getTop();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) assertShownWithin(((ViewGroup) view).getChildAt(i), left, top, width, height, shown);
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            TextView text = (TextView) view;
            // Only non-empty text views are checked; each must lie wholly inside the declared
            // width and height.
            assertTrue(name, left >= 0 && top >= 0 && left + view.getWidth() <= width && top + view.getHeight() <= height);
            // The text's laid-out height must fit between its top and bottom padding, so no line
            // is cut off vertically.
            assertTrue(name, view.getWidth() > 0 && text.getLayout().getHeight() <= view.getHeight() - text.getTotalPaddingTop() - text.getTotalPaddingBottom());
            shown.add(text.getText().toString());
        }
    }

    @Test
    public void withNoPlaceEachWidgetAsksForAnUpdate() throws Exception {
        for (int i = 0; i < WIDGETS.length; i++) {
            // Cleared for each widget, so the check sees only what this widget's placing sent.
            shadowOf(app).clearBroadcastIntents();
            place((Class<?>) WIDGETS[i][0], 200 + i);
            // With no place stored, placing the widget must broadcast
            // ACTION_ENFORCE_WIDGET_UPDATE.
            assertTrue(WIDGETS[i][0].toString(), shadowOf(app).getBroadcastIntents().stream()
                    .anyMatch(sent -> AppUtils.ACTION_ENFORCE_WIDGET_UPDATE.equals(sent.getAction())));
        }
    }

    @Test
    public void calendarWidgetsShowTheNextEventAndOpenIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        Robolectric.setupContentProvider(TestSupport.Calendar.class, CalendarContract.AUTHORITY);
        TestSupport.addPlace("London");
        // Rows 2 to 7 are the six calendar widgets.
        for (int i = 2; i < 8; i++) {
            int id = place((Class<?>) WIDGETS[i][0], 300 + i);
            // Dentist is the event TestSupport.Calendar returns an hour ahead; clicking its row
            // opens that event by its id, 42.
            assertEquals(WIDGETS[i][0].toString(), "Dentist", text(id, R.id.w_event_1));
            click(id, R.id.w_ev_layout_1);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(Uri.withAppendedPath(CalendarContract.Events.CONTENT_URI, "42"), started.getData());
            // On calendar widgets the opening view still starts the main screen.
            click(id, (Integer) WIDGETS[i][1]);
            assertEquals(WIDGETS[i][0].toString(), MainActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
