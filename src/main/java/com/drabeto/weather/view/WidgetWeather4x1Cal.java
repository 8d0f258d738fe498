/*
 * Renders a home-screen widget that shows the current weather for one stored location, a date and
 * time line, and the next two calendar events within a week. Broadcasts arrive at onReceive, which
 * posts updater or rotation runnables on a Handler. onUpdate and updateWidets both lead into
 * updateWidgetViews, which builds one styled RemoteViews template and then fills a copy of it per
 * widget id. The settings singleton, the LocationStore with its per-widget counters and weather
 * data, and the handler are created lazily by ensureInitialized, and every entry point calls it
 * before use. The locationIndex field is overwritten for each widget id and then read when
 * building that widget's click intents.
 */
package com.drabeto.weather.view;

import android.app.PendingIntent;
import com.drabeto.weather.controller.TimezoneHelper;
import com.drabeto.weather.controller.StringHandler;
import com.drabeto.weather.controller.DateServices;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.CalendarContract;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.drabeto.weather.R;

import app.alerts.AppSettings;
import app.alerts.AppUtils;
import app.alerts.LocationStore;

import app.forecast.Weather4x1CalUpdater;

import app.model.Counter;
import app.model.ForecastRecord;
import app.model.StringRecord;
import app.model.WeatherData;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;


import weather.WeatherUtils;

import dates.DateFormatter;

import text.TextFormatter;

/**
 * The remaining fields are shared by every broadcast this provider instance handles and are filled
 * lazily rather than in a constructor.
 */
public class WidgetWeather4x1Cal extends AppWidgetProvider {
    public static final int initialIndex = 0;

    /**
     * Taken from AppSettings.getInstance(); it supplies style, colors, sizes, location count and
     * calendar events.
     */
    public AppSettings settings;
    /**
     * Holds the per-widget Counter records whose index picks the location to show, plus the
     * WeatherData read by index.
     */
    public LocationStore stateStore;
    /**
     * Created with the no-arg constructor, so posted runnables run on the looper of the thread
     * that first called ensureInitialized.
     */
    public Handler handler;

    /**
     * Location currently being rendered; it is set per widget id inside the loop in
     * updateWidgetViews and then copied into the app-launch intent, where 0 is the first stored
     * location and -1 means none.
     */
    public int locationIndex = 0;

    /**
     * Applies the user text color to every primary text view, including both city views; which
     * city view stays visible is decided later by overriding one of them with a transparent color.
     */
    public static void setMainTextColors(RemoteViews view, int neutralColor) {
        view.setTextColor(R.id.w_city, neutralColor);
        view.setTextColor(R.id.w_city_center, neutralColor);
        view.setTextColor(R.id.w_cond, neutralColor);
        view.setTextColor(R.id.w_date, neutralColor);
        view.setTextColor(R.id.w_temp, neutralColor);
        view.setTextColor(R.id.w_event_1, neutralColor);
        view.setTextColor(R.id.w_event_1_time, neutralColor);
        view.setTextColor(R.id.w_event_1_location, neutralColor);
        view.setTextColor(R.id.w_event_2, neutralColor);
        view.setTextColor(R.id.w_event_2_time, neutralColor);
        view.setTextColor(R.id.w_event_2_location, neutralColor);
    }

    /**
     * Each shadow view mirrors a primary view, so giving it the shadow color, or 0 (fully
     * transparent) when shadows are off, hides or shows the shadow without changing the layout.
     */
    public static void setSmallTextColors(RemoteViews view, int shadowColor) {
        view.setTextColor(R.id.w_cond_s, shadowColor);
        view.setTextColor(R.id.w_date_s, shadowColor);
        view.setTextColor(R.id.w_temp_s, shadowColor);
        view.setTextColor(R.id.w_event_1_s, shadowColor);
        view.setTextColor(R.id.w_event_1_time_s, shadowColor);
        view.setTextColor(R.id.w_event_1_location_s, shadowColor);
        view.setTextColor(R.id.w_event_2_s, shadowColor);
        view.setTextColor(R.id.w_event_2_time_s, shadowColor);
        view.setTextColor(R.id.w_event_2_location_s, shadowColor);
    }

    /**
     * Sizes are offsets from the user size in dip; for fontScale 14 the city is 14, the condition
     * 10, date and temperature 12, event titles 13, event time and location 11. Each shadow view
     * gets the same size as its primary view so the two stay aligned.
     */
    public static void setTextSizes(RemoteViews view, int fontScale) {

        view.setTextViewTextSize(R.id.w_city, TypedValue.COMPLEX_UNIT_DIP, fontScale);
        view.setTextViewTextSize(R.id.w_city_center, TypedValue.COMPLEX_UNIT_DIP, fontScale);
        view.setTextViewTextSize(R.id.w_cond, TypedValue.COMPLEX_UNIT_DIP, fontScale - 4);
        view.setTextViewTextSize(R.id.w_date, TypedValue.COMPLEX_UNIT_DIP, fontScale - 2);
        view.setTextViewTextSize(R.id.w_temp, TypedValue.COMPLEX_UNIT_DIP, fontScale - 2);
        view.setTextViewTextSize(R.id.w_event_1, TypedValue.COMPLEX_UNIT_DIP, fontScale - 1);
        view.setTextViewTextSize(R.id.w_event_1_time, TypedValue.COMPLEX_UNIT_DIP, fontScale - 3);
        view.setTextViewTextSize(R.id.w_event_1_location, TypedValue.COMPLEX_UNIT_DIP, fontScale - 3);
        view.setTextViewTextSize(R.id.w_event_2, TypedValue.COMPLEX_UNIT_DIP, fontScale - 1);
        view.setTextViewTextSize(R.id.w_event_2_time, TypedValue.COMPLEX_UNIT_DIP, fontScale - 3);
        view.setTextViewTextSize(R.id.w_event_2_location, TypedValue.COMPLEX_UNIT_DIP, fontScale - 3);

        view.setTextViewTextSize(R.id.w_cond_s, TypedValue.COMPLEX_UNIT_DIP, fontScale - 4);
        view.setTextViewTextSize(R.id.w_date_s, TypedValue.COMPLEX_UNIT_DIP, fontScale - 2);
        view.setTextViewTextSize(R.id.w_temp_s, TypedValue.COMPLEX_UNIT_DIP, fontScale - 2);
        view.setTextViewTextSize(R.id.w_event_1_s, TypedValue.COMPLEX_UNIT_DIP, fontScale - 1);
        view.setTextViewTextSize(R.id.w_event_1_time_s, TypedValue.COMPLEX_UNIT_DIP, fontScale - 3);
        view.setTextViewTextSize(R.id.w_event_1_location_s, TypedValue.COMPLEX_UNIT_DIP, fontScale - 3);
        view.setTextViewTextSize(R.id.w_event_2_s, TypedValue.COMPLEX_UNIT_DIP, fontScale - 1);
        view.setTextViewTextSize(R.id.w_event_2_time_s, TypedValue.COMPLEX_UNIT_DIP, fontScale - 3);
        view.setTextViewTextSize(R.id.w_event_2_location_s, TypedValue.COMPLEX_UNIT_DIP, fontScale - 3);
    }

    /**
     * Routes broadcasts to background work; the base class call comes first because
     * AppWidgetProvider itself dispatches the standard update action to onUpdate, so that action
     * both renders at once and posts an updater.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // A null context, intent or action leaves nothing to route, so such broadcasts are dropped
        // before any state is created.
        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }
        // Every branch below uses settings or handler, which may still be null on the first
        // broadcast.
        ensureInitialized();

        // Standard and app-specific updates, clock changes and unlocking all post the same updater
        // with mode 0.
        if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                || intent.getAction().equals(AppUtils.ACTION_APPWIDGET_UPDATE)
                || intent.getAction().equals(Intent.ACTION_TIME_CHANGED)
                || intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {

            // With no stored locations, an explicit update request also broadcasts
            // ACTION_ENFORCE_WIDGET_UPDATE; time-change and unlock broadcasts do not trigger it.
            if (settings.getLocationCount() == 0
                    && (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    || intent.getAction().equals(AppUtils.ACTION_APPWIDGET_UPDATE))) {
                context.sendBroadcast(new Intent(AppUtils.ACTION_ENFORCE_WIDGET_UPDATE));
            }

            // The updater gets this provider, so it can call back into updateWidgets or
            // updateWidgetViews once its work is done.
            handler.post(new Weather4x1CalUpdater(0, context, this));
        }
        // Wake-up broadcasts post the same updater class with mode 1 instead of 0.
        if (intent.getAction().equals(AppUtils.ACTION_WAKEUP)) {
            handler.post(new Weather4x1CalUpdater(1, context, this));
        }
        // Rotation broadcasts come from the city tap intent built in updateWidgetViews, which
        // always carries the widget id extra; a rotation without that extra is ignored.
        if (intent.getAction().equals(AppUtils.ACTION_ROTATE_CITY)) {
            if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                // Posts the ActionRunnable with this provider, the tapped widget id, 4 and the
                // context.
                handler.post(new androidx.profileinstaller.ActionRunnable(this, appWidgetId, 4, context));
            }
        }
    }

    /**
     * Idempotent: each field is created only if it is still null, so repeated calls from
     * onReceive, updateWidgetViews and the updaters reuse the same objects.
     */
    public final void ensureInitialized() {
        if (settings == null) settings = AppSettings.getInstance();
        if (stateStore == null) stateStore = new LocationStore();
        if (handler == null) handler = new Handler();
    }

    /**
     * Any exception from rendering is swallowed so the base class onUpdate still runs.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        try {
            updateWidgetViews(context, appWidgetManager, appWidgetIds);
        } catch (Exception ignored) { }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Builds the shared template first (layout, style, colors, sizes), then for each id picks its
     * location, fills weather, date and events, wires click intents and pushes the views to
     * AppWidgetManager.
     */
    public final void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        ensureInitialized();

        int neutralColor = settings.getTextColor();
        // Shadow color 0 is fully transparent, so disabling shadows hides the shadow views while
        // keeping their text.
        int shadowColor = settings.isEnableTextShadow() ? settings.getTextShadowColor() : 0;

        String packageName = context.getPackageName();
        RemoteViews view;
        // The fixed and flexible height layouts must both contain every view id set below, since
        // either one may be in use.
        if (settings.isFixedWidgetHeight())
            view = new RemoteViews(packageName, R.layout.widget_nx1_cal_fixed);
        else
            view = new RemoteViews(packageName, R.layout.widget_nx1_cal);

        int widgetStyle = settings.getWidgetStyle();

        // Each style sets background, separators and middle panel background together; a style
        // value outside 0 to 5 leaves the layout defaults untouched.
        switch (widgetStyle) {
            case 0:
                view.setInt(R.id.TopView, "setBackgroundResource", 0);
                view.setViewVisibility(R.id.sep_line, View.GONE);
                view.setViewVisibility(R.id.sep_line_4, View.GONE);
                view.setInt(R.id.w_mid_layout, "setBackgroundResource", 0);
                break;
            case 1:
                view.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s1);
                view.setViewVisibility(R.id.sep_line, View.GONE);
                view.setViewVisibility(R.id.sep_line_4, View.GONE);
                view.setInt(R.id.w_mid_layout, "setBackgroundResource", R.drawable.mid_widget_background);
                break;
            case 2:
                view.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s2);
                view.setViewVisibility(R.id.sep_line, View.VISIBLE);
                view.setViewVisibility(R.id.sep_line_4, View.GONE);
                view.setInt(R.id.w_mid_layout, "setBackgroundResource", 0);
                break;
            case 3:
                view.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s2);
                // INVISIBLE keeps the separator's space in the layout while hiding it, unlike GONE
                // in the other styles.
                view.setViewVisibility(R.id.sep_line, View.INVISIBLE);
                view.setViewVisibility(R.id.sep_line_4, View.GONE);
                view.setInt(R.id.w_mid_layout, "setBackgroundResource", 0);
                break;
            case 4:
                view.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s2);
                view.setViewVisibility(R.id.sep_line, View.GONE);
                view.setViewVisibility(R.id.sep_line_4, View.VISIBLE);
                view.setInt(R.id.w_mid_layout, "setBackgroundResource", R.drawable.clock_bg_style_4);
                break;
            case 5:
                view.setViewVisibility(R.id.sep_line, View.INVISIBLE);
                view.setViewVisibility(R.id.sep_line_4, View.GONE);
                view.setInt(R.id.w_mid_layout, "setBackgroundResource", 0);
                // Style 5 replaces the background with a plain color from settings instead of a
                // drawable resource.
                view.setInt(R.id.TopView, "setBackgroundColor", settings.getWidgetBgColor());
                break;

        }

        // Colors and sizes go on the template before the per-id copies are made, so every widget
        // inherits them.
        setMainTextColors(view, neutralColor);
        setSmallTextColors(view, shadowColor);

        int fontScale = settings.getWidgetTextSize();
        setTextSizes(view, fontScale);

        // Each id starts from a copy of the shared views, so nothing of the id before it carries over.
        RemoteViews sharedViews = view;
        // The id array comes from onUpdate or from getAppWidgetIds in updateWidgets; an empty
        // array pushes nothing.
        for (int appWidgetId : appWidgetIds) {
            view = sharedViews.clone();
            // An id unknown to AppWidgetManager is skipped; every later id in the array is still
            // rendered.
            if (AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId) == null)
                continue;

            int i = 0;
            // The counter for this widget id stores which location the widget shows, and a
            // rotation tap changes it.
            Counter c = stateStore.getCounter(appWidgetId);

            if (c != null) {
                locationIndex = i = c.index;
                int numlocations = settings.getLocationCount();
                // Locations can be removed after a widget stored its index; for example with 3
                // locations a stored index of 5 fails 5 > 2 and is reset to 0, while an index of 2
                // is kept.
                if (i > numlocations - 1) {
                    locationIndex = 0;
                    c.index = 0;
                }
            } else {
                // A widget with no counter yet starts at location 0, and the new counter records
                // the widget id in its count field.
                c = new Counter();
                c.index = 0;
                c.count = appWidgetId;
                stateStore.addCounter(c);
            }

            int n_location = settings.getLocationCount();

            // With no locations, the weather and event block is skipped, and the widget keeps the
            // template text with only click intents and date visibility set.
            if (n_location > 0) {

                try {

                    WeatherData weatherInfo = stateStore.getWeatherData(locationIndex);
                    TimeZone timeZone = TimeZone.getDefault();

                    // The zone comes from the stored offset and daylight saving fields, read as
                    // strings.
                    String offset = weatherInfo.session.details.timeZoneOffset;
                    String dst = weatherInfo.session.details.dstOffset;

                    // Location 0 always uses the device zone; other locations use their stored
                    // offset only when the local-time setting is on.
                    if (locationIndex > 0 && settings.isDisplayLocaltime()) {
                        timeZone = TimezoneHelper.GetTimezoneFromSavedTZ(offset, dst);
                    }

                    // The boolean passed along is the remove-hour-zero setting, which is forwarded
                    // to both the time and the date formatter.
                    String time = DateServices.GetDefaultTime(settings.isRemoveHourZero(), timeZone);
                    // Strips the space-prefixed suffix, so "9:05 PM" becomes "9:05"; other suffix
                    // spellings are left unchanged.
                    if (!settings.isShowAmpm())
                        time = time.replace(" AM", "").replace(" PM", "");

                    // In right-to-left languages the time string is reformatted for the default
                    // locale after the AM/PM removal.
                    if (AppUtils.isRtlLanguage())
                        time = DateFormatter.localizeTime(Locale.getDefault(), time, settings.isRemoveHourZero());

                    Date date = new Date();
                    String dateStr = DateServices.GetDateByFormat(date, settings.getDateFormat(), timeZone, settings.isRemoveHourZero());
                    // Date and time share one text view, for example "Mon, 3 Jun" plus " " plus
                    // "9:05" gives "Mon, 3 Jun 9:05".
                    dateStr = dateStr + " " + time;
                    view.setTextViewText(R.id.w_date, dateStr);
                    view.setTextViewText(R.id.w_date_s, dateStr);

                    // Both city views always receive the same text; which of them is visible is
                    // decided purely by color below.
                    if (settings.isShowDetailedAddress()) {
                        view.setTextViewText(R.id.w_city, weatherInfo.address);
                        view.setTextViewText(R.id.w_city_center, weatherInfo.address);
                    } else {
                        view.setTextViewText(R.id.w_city_center, weatherInfo.name);
                        view.setTextViewText(R.id.w_city, weatherInfo.name);
                    }

                    // Centered mode makes the left-aligned view transparent and shows the centered
                    // one; the else branch does the opposite.
                    if (settings.isCenterLocation()) {
                        view.setTextColor(R.id.w_city, context.getResources().getColor(R.color.color_transparent));
                        view.setTextColor(R.id.w_city_center, settings.getTextColor());

                        if (locationIndex == 0 && settings.isGetMyLocation()) {
                            if (settings.isShowDetailedAddress()) {
                                view.setTextViewText(R.id.w_city, weatherInfo.address);
                                view.setTextViewText(R.id.w_city_center, weatherInfo.address);
                            } else {
                                view.setTextViewText(R.id.w_city_center, weatherInfo.name);
                                view.setTextViewText(R.id.w_city, weatherInfo.name);
                            }
                        }

                    } else {
                        view.setTextColor(R.id.w_city_center, context.getResources().getColor(R.color.color_transparent));
                        view.setTextColor(R.id.w_city, settings.getTextColor());
                    }

                    // These transparency overrides run after the centering choice, so they win:
                    // with secondary locations shown only location 0 loses its name, otherwise
                    // every location does.
                    if (!settings.isShowLocation()) {
                        if (settings.isShowSecondary()) {
                            if (locationIndex == 0) {
                                view.setTextColor(R.id.w_city_center, context.getResources().getColor(R.color.color_transparent));
                                view.setTextColor(R.id.w_city, context.getResources().getColor(R.color.color_transparent));
                            }
                        } else {
                            view.setTextColor(R.id.w_city_center, context.getResources().getColor(R.color.color_transparent));
                            view.setTextColor(R.id.w_city, context.getResources().getColor(R.color.color_transparent));
                        }
                    }

                    // The condition is keyed by the condition code, and the icon below uses
                    // the same key, so text and icon always match.
                    String cond = WeatherUtils.getConditionText(weatherInfo.session.details.icon);
                    view.setTextViewText(R.id.w_cond, StringHandler.getStringByName(cond));
                    view.setTextViewText(R.id.w_cond_s, StringHandler.getStringByName(cond));

                    // The icon uses the condition code, the location coordinates wrapped in a
                    // StringRecord, and the chosen weather provider.
                    view.setImageViewResource(R.id.img_icon_today, WeatherUtils.getIconResource(weatherInfo.session.details.icon, new StringRecord(weatherInfo.latitude,weatherInfo.longitude), 1, settings.getWeatherProvider(), "void", "void", "void"));

                    view.setTextViewText(R.id.w_temp, TextFormatter.formatTemperature(weatherInfo.session.details));
                    view.setTextViewText(R.id.w_temp_s, TextFormatter.formatTemperature(weatherInfo.session.details));

                    // Events are requested from now to now plus 604,800,000 ms, which is 7 days;
                    // only the first two returned entries are shown.
                    ArrayList<ForecastRecord> events = settings.getCalendarEvents(new Date().getTime(), new Date().getTime() + (7 * 24 * 60 * 60 * 1000L));

                    PendingIntent open_event_pendingIntent = null;
                    if (events.size() > 0) {

                        // A null event location is shown as an empty string so that the location
                        // text from an earlier render is overwritten.
                        String ev_location = events.get(0).unit == null ? "" : events.get(0).unit;

                        view.setTextViewText(R.id.w_event_1, events.get(0).label);
                        view.setTextViewText(R.id.w_event_1_s, events.get(0).label);
                        view.setTextViewText(R.id.w_event_1_location, ev_location);
                        view.setTextViewText(R.id.w_event_1_location_s, ev_location);

                        // The event level chooses the last flag passed to formatEventTime: false
                        // for level 0, true for any other value.
                        if (events.get(0).level == 0) {
                            view.setTextViewText(R.id.w_event_1_time, DateFormatter.formatEventTime(events.get(0).sequence, events.get(0).expiry, false));
                            view.setTextViewText(R.id.w_event_1_time_s, DateFormatter.formatEventTime(events.get(0).sequence, events.get(0).expiry, false));
                        } else {
                            view.setTextViewText(R.id.w_event_1_time, DateFormatter.formatEventTime(events.get(0).sequence, events.get(0).expiry, true));
                            view.setTextViewText(R.id.w_event_1_time_s, DateFormatter.formatEventTime(events.get(0).sequence, events.get(0).expiry, true));
                        }

                        // Opens the calendar entry whose id is the event's timestamp field
                        // appended to the Events content URI; NEW_TASK is needed because the
                        // activity starts from outside an activity.
                        Intent open_event_intent = new Intent(Intent.ACTION_VIEW);
                        Uri.Builder builder = CalendarContract.Events.CONTENT_URI.buildUpon();
                        ContentUris.appendId(builder, events.get(0).timestamp);
                        open_event_intent.setData(builder.build());
                        open_event_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // FLAG_IMMUTABLE exists from API 23; older versions get only
                        // FLAG_UPDATE_CURRENT.
                        if (Build.VERSION.SDK_INT >= 23)
                            open_event_pendingIntent = PendingIntent.getActivity(context, 0, open_event_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        else
                            open_event_pendingIntent = PendingIntent.getActivity(context, 0, open_event_intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        view.setOnClickPendingIntent(R.id.w_ev_layout_1, open_event_pendingIntent);

                        // The second event intent reuses request code 0, but its data URI differs
                        // from the first event's, so Android treats the two as separate
                        // PendingIntents.
                        if (events.size() > 1) {
                            ev_location = events.get(1).unit == null ? "" : events.get(1).unit;
                            view.setTextViewText(R.id.w_event_2, events.get(1).label);
                            view.setTextViewText(R.id.w_event_2_s, events.get(1).label);
                            view.setTextViewText(R.id.w_event_2_location, ev_location);
                            view.setTextViewText(R.id.w_event_2_location_s, ev_location);

                            if (events.get(1).level == 0) {
                                view.setTextViewText(R.id.w_event_2_time, DateFormatter.formatEventTime(events.get(1).sequence, events.get(1).expiry, false));
                                view.setTextViewText(R.id.w_event_2_time_s, DateFormatter.formatEventTime(events.get(1).sequence, events.get(1).expiry, false));
                            } else {
                                view.setTextViewText(R.id.w_event_2_time, DateFormatter.formatEventTime(events.get(1).sequence, events.get(1).expiry, true));
                                view.setTextViewText(R.id.w_event_2_time_s, DateFormatter.formatEventTime(events.get(1).sequence, events.get(1).expiry, true));
                            }

                            Intent open_event_intent2 = new Intent(Intent.ACTION_VIEW);
                            Uri.Builder builder2 = CalendarContract.Events.CONTENT_URI.buildUpon();
                            ContentUris.appendId(builder2, events.get(1).timestamp);
                            open_event_intent2.setData(builder2.build());
                            open_event_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (Build.VERSION.SDK_INT >= 23)
                                open_event_pendingIntent = PendingIntent.getActivity(context, 0, open_event_intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            else
                                open_event_pendingIntent = PendingIntent.getActivity(context, 0, open_event_intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                            view.setOnClickPendingIntent(R.id.w_ev_layout_2, open_event_pendingIntent);
                        } else {
                            // With exactly one event the second row is blanked and its tap
                            // removed, and the middle panel tap is cleared too.
                            view.setTextViewText(R.id.w_event_2, "");
                            view.setTextViewText(R.id.w_event_2_s, "");
                            view.setTextViewText(R.id.w_event_2_location, "");
                            view.setTextViewText(R.id.w_event_2_location_s, "");
                            view.setTextViewText(R.id.w_event_2_time, "");
                            view.setTextViewText(R.id.w_event_2_time_s, "");
                            view.setOnClickPendingIntent(R.id.w_ev_layout_2, null);
                            view.setOnClickPendingIntent(R.id.w_mid_layout, null);
                        }
                    } else {
                        // With no events, the first row's location line shows the no-events text
                        // and every other event text is blanked.
                        view.setTextViewText(R.id.w_event_1, "");
                        view.setTextViewText(R.id.w_event_1_s, "");
                        view.setTextViewText(R.id.w_event_1_location, TextFormatter.getString(R.string.no_events));
                        view.setTextViewText(R.id.w_event_1_location_s, TextFormatter.getString(R.string.no_events));
                        view.setTextViewText(R.id.w_event_1_time, "");
                        view.setTextViewText(R.id.w_event_1_time_s, "");
                        view.setTextViewText(R.id.w_event_2, "");
                        view.setTextViewText(R.id.w_event_2_s, "");
                        view.setTextViewText(R.id.w_event_2_location, "");
                        view.setTextViewText(R.id.w_event_2_location_s, "");
                        view.setTextViewText(R.id.w_event_2_time, "");
                        view.setTextViewText(R.id.w_event_2_time_s, "");
                        // The calendar app is looked up only while its package or class setting is
                        // empty; the first entry's columns 1 and 2 are saved as package and class.
                        if (settings.getCalPackage().equals("") || settings.getCalClass().equals("")) {
                            String intentList[][] = AppUtils.findCalendarApp();
                            if (intentList != null) {
                                settings.setCalPackage(intentList[0][1]);
                                settings.setCalClass(intentList[0][2]);
                            }
                        }
                        // Launches the saved calendar app's main activity; request code 101 keeps
                        // this PendingIntent apart from the request code 0 event intents.
                        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                                .setComponent(new ComponentName(settings.getCalPackage(), settings.getCalClass()));
                        // Both event rows share this launcher intent, so tapping either one opens
                        // the calendar app.
                        if (Build.VERSION.SDK_INT >= 23)
                            open_event_pendingIntent = PendingIntent.getActivity(context, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        else
                            open_event_pendingIntent = PendingIntent.getActivity(context, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        view.setOnClickPendingIntent(R.id.w_ev_layout_1, open_event_pendingIntent);
                        view.setOnClickPendingIntent(R.id.w_ev_layout_2, open_event_pendingIntent);
                    }

                } catch (Exception ignored) { }
            }
            // Kept in its own try block so that a failure while filling weather or events still
            // leaves this widget with working tap targets.
            try {
                int nLocation = settings.getLocationCount();
                // -1 tells MainActivity that no location is selected.
                if (nLocation == 0)
                    locationIndex = -1;

                // CLEAR_TOP with NEW_TASK brings an existing MainActivity forward instead of
                // stacking another one.
                Intent intent = new Intent();
                intent.setClass(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("locationIndex", locationIndex);
                PendingIntent pendingIntent;
                // Using the widget id as request code gives each widget its own PendingIntent;
                // with one shared code, FLAG_UPDATE_CURRENT would overwrite the locationIndex
                // extra of other widgets.
                if (Build.VERSION.SDK_INT >= 23)
                    pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                else
                    pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                view.setOnClickPendingIntent(R.id.img_icon_today, pendingIntent);

                // Explicit broadcast back to this provider with the widget id extra, which
                // onReceive turns into an ActionRunnable for this widget.
                intent = new Intent();
                intent.setClass(context, WidgetWeather4x1Cal.class);
                intent.setAction(AppUtils.ACTION_ROTATE_CITY);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                PendingIntent rotatePendingIntent;
                if (Build.VERSION.SDK_INT >= 23)
                    rotatePendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                else
                    rotatePendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // With a single location the city opens the app; otherwise it rotates to the next location.
                if (settings.getLocationCount() == 1) {
                    view.setOnClickPendingIntent(R.id.w_city_f, pendingIntent);
                } else {
                    view.setOnClickPendingIntent(R.id.w_city_f, rotatePendingIntent);
                }

                // The date frame is shown or hidden per widget even when there are no locations.
                if (settings.isShowDatetime())
                    view.setViewVisibility(R.id.w_date_f, View.VISIBLE);
                else
                    view.setViewVisibility(R.id.w_date_f, View.GONE);

            } catch (Exception ignored) { }

            // Each widget id gets its own copy of the views, so values set for one widget do not
            // reach the next.
            appWidgetManager.updateAppWidget(appWidgetId, view);
        }

    }

    /**
     * Re-renders every placed instance of this provider, and any exception while doing so is
     * swallowed.
     */
    public final void updateWidgets(Context context) {
        try {
            ComponentName thisWidget = new ComponentName(context, WidgetWeather4x1Cal.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            // When no instance is placed, the method returns without calling ensureInitialized or
            // building any views.
            if (appWidgetIds.length == 0) {
                return;
            }
            updateWidgetViews(context, appWidgetManager, appWidgetIds);
        } catch (Exception ignored) { }
    }
}
