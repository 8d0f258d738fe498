/*
 * Builds and pushes RemoteViews for every placed instance of a home-screen widget that shows one
 * saved location's current weather next to the first two calendar entries returned for the coming
 * seven days. onUpdate, onReceive (through posted runnables) and updateAll all lead to
 * updateWidgets. updateWidgets first runs initDependencies to fill the shared settings, store and
 * handler fields, then styles one template view set and clones it for each widget id. For each id,
 * a stored counter picks the location to show, and weather data and calendar entries fill the text
 * views. Click intents open the main screen, a calendar event or app, or send a rotate broadcast
 * back to this class. locationIndex is instance state that carries from one id to the next, and
 * updateWidgets, onUpdate and updateAll catch and drop exceptions, so a failure leaves a widget
 * partly filled instead of stopping the update.
 */
package com.drabeto.weather.view;

import android.app.PendingIntent;
import android.view.View;
import com.drabeto.weather.controller.TimezoneHelper;
import com.drabeto.weather.controller.StringHandler;
import com.drabeto.weather.controller.DateServices;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.CalendarContract;
import android.widget.RemoteViews;

import com.drabeto.weather.R;

import app.alerts.AppSettings;
import app.alerts.AppUtils;
import app.alerts.LocationStore;

import app.forecast.Widget5x1CalUpdateRunnable;

import app.model.Counter;
import app.model.ForecastRecord;
import app.model.StringRecord;
import app.model.WeatherData;
import app.model.WeatherDetails;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;


import weather.WeatherUtils;

import dates.DateFormatter;

import text.TextFormatter;

/**
 * Provides/controls the 5x1 weather widget with calendar
 */

public class WidgetWeather5x1Cal extends AppWidgetProvider {
    /**
     * Created lazily by initDependencies; updateWidgets and onReceive call that method first, so
     * these three fields are non-null whenever they are read there.
     */
    public AppSettings settings;
    public LocationStore widgetStore;
    public Handler handler;
    /**
     * Location shown by the widget currently being built. Because it is an instance field, an id
     * with no stored counter keeps the value left by the previous id or the previous call.
     */
    public int locationIndex = defaultLocationIndex;
    public static final int defaultLocationIndex = 0;

    /**
     * The system creates providers through this public no-argument constructor, so no setup
     * happens here; dependencies are filled on first use instead.
     */
    public WidgetWeather5x1Cal() {
    }

    /**
     * Sets the color of every primary text view, both event rows and both city views included;
     * updateWidgets later overrides the two city colors to hide one of them.
     */
    public static void setMainTextColor(RemoteViews remoteViews, int color) {
        remoteViews.setTextColor(R.id.w_city, color);
        remoteViews.setTextColor(R.id.w_city_center, color);
        remoteViews.setTextColor(R.id.w_cond, color);
        remoteViews.setTextColor(R.id.w_date, color);
        remoteViews.setTextColor(R.id.w_temp, color);
        remoteViews.setTextColor(R.id.w_event_1, color);
        remoteViews.setTextColor(R.id.w_event_1_time, color);
        remoteViews.setTextColor(R.id.w_event_1_location, color);
        remoteViews.setTextColor(R.id.w_event_2, color);
        remoteViews.setTextColor(R.id.w_event_2_time, color);
        remoteViews.setTextColor(R.id.w_event_2_location, color);
    }

    /**
     * Colors the duplicate views whose ids end in _s, which updateWidgets fills with the same text
     * as their primary views. It passes 0 when text shadow is off, and 0 is a fully transparent
     * ARGB color, so those duplicates then draw nothing.
     */
    public static void setSmallTextColor(RemoteViews remoteViews, int color) {
        remoteViews.setTextColor(R.id.w_cond_s, color);
        remoteViews.setTextColor(R.id.w_date_s, color);
        remoteViews.setTextColor(R.id.w_temp_s, color);
        remoteViews.setTextColor(R.id.w_event_1_s, color);
        remoteViews.setTextColor(R.id.w_event_1_time_s, color);
        remoteViews.setTextColor(R.id.w_event_1_location_s, color);
        remoteViews.setTextColor(R.id.w_event_2_s, color);
        remoteViews.setTextColor(R.id.w_event_2_time_s, color);
        remoteViews.setTextColor(R.id.w_event_2_location_s, color);
    }

    /**
     * Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so sizes scale with screen density. All sizes derive
     * from one base: for size 14 the city is 14, date and temperature 12, event titles 13, event
     * time and location 11, and condition 10. A base below 4 gives the condition a size of zero or
     * less.
     */
    public static void setTextSizes(RemoteViews remoteViews, int size) {
        remoteViews.setTextViewTextSize(R.id.w_city, 1, size);
        remoteViews.setTextViewTextSize(R.id.w_city_center, 1, size);
        float condSize = size - 4;
        remoteViews.setTextViewTextSize(R.id.w_cond, 1, condSize);
        float dateSize = size - 2;
        remoteViews.setTextViewTextSize(R.id.w_date, 1, dateSize);
        remoteViews.setTextViewTextSize(R.id.w_temp, 1, dateSize);
        float eventSize = size - 1;
        remoteViews.setTextViewTextSize(R.id.w_event_1, 1, eventSize);
        float detailSize = size - 3;
        remoteViews.setTextViewTextSize(R.id.w_event_1_time, 1, detailSize);
        remoteViews.setTextViewTextSize(R.id.w_event_1_location, 1, detailSize);
        remoteViews.setTextViewTextSize(R.id.w_event_2, 1, eventSize);
        remoteViews.setTextViewTextSize(R.id.w_event_2_time, 1, detailSize);
        remoteViews.setTextViewTextSize(R.id.w_event_2_location, 1, detailSize);
        remoteViews.setTextViewTextSize(R.id.w_cond_s, 1, condSize);
        remoteViews.setTextViewTextSize(R.id.w_date_s, 1, dateSize);
        remoteViews.setTextViewTextSize(R.id.w_temp_s, 1, dateSize);
        remoteViews.setTextViewTextSize(R.id.w_event_1_s, 1, eventSize);
        remoteViews.setTextViewTextSize(R.id.w_event_1_time_s, 1, detailSize);
        remoteViews.setTextViewTextSize(R.id.w_event_1_location_s, 1, detailSize);
        remoteViews.setTextViewTextSize(R.id.w_event_2_s, 1, eventSize);
        remoteViews.setTextViewTextSize(R.id.w_event_2_time_s, 1, detailSize);
        remoteViews.setTextViewTextSize(R.id.w_event_2_location_s, 1, detailSize);
    }

    public final void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Recorded for each style but only passed straight to setInt; nothing later reads it.
        int midBackground;
        initDependencies();
        int shadowColor = 0;
        int textColor = this.settings.getTextColor();
        if (this.settings.isEnableTextShadow()) {
            shadowColor = this.settings.getTextShadowColor();
        }
        // The fixed-height setting swaps the whole layout, so every view id below must exist in
        // both layouts.
        int layoutId = R.layout.widget_nx1_cal;
        if (this.settings.isFixedWidgetHeight()) {
            layoutId = R.layout.widget_nx1_cal_fixed;
        }
        // Template view set shared by all ids; everything set before the loop applies to every
        // widget.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        // Styles 0 to 5 differ in top background, mid background and which separator line shows.
        // Style 5 uses the user's background color instead of a drawable. Any other value leaves
        // the layout's own defaults in place.
        switch (this.settings.getWidgetStyle()) {
            case 0:
                remoteViews.setInt(R.id.TopView, "setBackgroundResource", 0);
                remoteViews.setViewVisibility(R.id.sep_line, View.GONE);
                remoteViews.setViewVisibility(R.id.sep_line_4, View.GONE);
                midBackground = 0;
                remoteViews.setInt(R.id.w_mid_layout, "setBackgroundResource", midBackground);
                break;
            case 1:
                remoteViews.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s1);
                remoteViews.setViewVisibility(R.id.sep_line, View.GONE);
                remoteViews.setViewVisibility(R.id.sep_line_4, View.GONE);
                midBackground = R.drawable.mid_widget_background;
                remoteViews.setInt(R.id.w_mid_layout, "setBackgroundResource", midBackground);
                break;
            case 2:
                remoteViews.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s2);
                remoteViews.setViewVisibility(R.id.sep_line, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.sep_line_4, View.GONE);
                midBackground = 0;
                remoteViews.setInt(R.id.w_mid_layout, "setBackgroundResource", midBackground);
                break;
            case 3:
                remoteViews.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s2);
                remoteViews.setViewVisibility(R.id.sep_line, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.sep_line_4, View.GONE);
                midBackground = 0;
                remoteViews.setInt(R.id.w_mid_layout, "setBackgroundResource", midBackground);
                break;
            case 4:
                remoteViews.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s2);
                remoteViews.setViewVisibility(R.id.sep_line, View.GONE);
                remoteViews.setViewVisibility(R.id.sep_line_4, View.VISIBLE);
                midBackground = R.drawable.clock_bg_style_4;
                remoteViews.setInt(R.id.w_mid_layout, "setBackgroundResource", midBackground);
                break;
            case 5:
                remoteViews.setViewVisibility(R.id.sep_line, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.sep_line_4, View.GONE);
                midBackground = 0;
                remoteViews.setInt(R.id.w_mid_layout, "setBackgroundResource", midBackground);
                remoteViews.setInt(R.id.TopView, "setBackgroundColor", this.settings.getWidgetBgColor());
                break;
        }
        // Colors are set before the size call and before the per-id city handling, which overrides
        // the two city colors afterwards.
        setMainTextColor(remoteViews, textColor);
        setSmallTextColor(remoteViews, shadowColor);
        setTextSizes(remoteViews, this.settings.getWidgetTextSize());
        //*********** Cycle through Widget IDs *********** Allows multiple widgets of same type.
        int count = appWidgetIds.length;
        // Each id starts from a copy of the shared views, so nothing of the id before it carries over.
        RemoteViews sharedViews = remoteViews;
        // Ids are handled in array order; locationIndex is shared across iterations, so the order
        // matters for ids that have no counter.
        for (int index = 0; index < count; index++) {
            remoteViews = sharedViews.clone();
            int appWidgetId = appWidgetIds[index];
            //Get unique widget ID and load its counter from data
            AppWidgetProviderInfo appWidgetInfo = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId);
            // A widget id with no provider info is skipped, and the ids after it in the array
            // are still updated in this call.
            if (appWidgetInfo == null) {
                continue;
            }
            // Counters are stored per widget id, so two widgets of this type can show different
            // locations.
            Counter storedCounter = this.widgetStore.getCounter(appWidgetId);
            //If a counter is there, use its location index and reset it when out of range.
            if (storedCounter != null) {
                this.locationIndex = storedCounter.index;
                // An index can outlive locations removed since it was saved; for example, with 3
                // locations an index of 4 exceeds the last valid index 2, so the widget falls back
                // to location 0 and the in-memory counter is reset to match.
                if (this.locationIndex > this.settings.getLocationCount() - 1) {
                    this.locationIndex = 0;
                    storedCounter.index = 0;
                }
            } else {
                // The new counter starts at location 0 and keeps the widget id in count.
                // locationIndex itself is not set here, so this pass uses whatever value it
                // already held.
                Counter counter = new Counter();
                counter.index = 0;
                counter.count = appWidgetId;
                this.widgetStore.addCounter(counter);
            }
            // With no saved locations the whole weather and calendar block is skipped, and the
            // widget keeps the layout's default texts.
            if (this.settings.getLocationCount() > 0) {
                try {
                    // Any exception from here to the end of the block, such as missing weather
                    // data, is caught and dropped. The click handlers after the block are still
                    // set for this id.
                    WeatherData weatherData = this.widgetStore.getWeatherData(this.locationIndex);
                    TimeZone timeZoneDefault = TimeZone.getDefault();
                    WeatherDetails weatherDetails = weatherData.session.details;
                    String offset = weatherDetails.timeZoneOffset;
                    String dst = weatherDetails.dstOffset;
                    // Location 0 always uses the device time zone; other locations switch to their
                    // saved offset and DST values only when local time display is enabled.
                    if (this.locationIndex > 0 && this.settings.isDisplayLocaltime()) {
                        timeZoneDefault = TimezoneHelper.GetTimezoneFromSavedTZ(offset, dst);
                    }

                    String timeText = DateServices.GetDefaultTime(this.settings.isRemoveHourZero(), timeZoneDefault);
                    if (!this.settings.isShowAmpm()) {
                        // Strips the suffix from the formatted time, for example "9:05 PM" becomes
                        // "9:05"; a time without a leading space before AM or PM is left
                        // unchanged.
                        timeText = timeText.replace(" AM", "").replace(" PM", "");
                    }
                    // For right-to-left languages the time text is rebuilt for the device locale
                    // after the AM/PM step, so the suffix choice above feeds into it.
                    if (AppUtils.isRtlLanguage()) {
                        timeText = DateFormatter.localizeTime(Locale.getDefault(), timeText, this.settings.isRemoveHourZero());
                    }
                    // The date and time share one line, both built in the same time zone so they
                    // agree for a remote location.
                    String dateText = DateServices.GetDateByFormat(new Date(), this.settings.getDateFormat(), timeZoneDefault, this.settings.isRemoveHourZero()) + " " + timeText;
                    remoteViews.setTextViewText(R.id.w_date, dateText);
                    remoteViews.setTextViewText(R.id.w_date_s, dateText);
                    // Both city views get the same text; which one is visible is decided
                    // afterwards by color alone.
                    if (this.settings.isShowDetailedAddress()) {
                        remoteViews.setTextViewText(R.id.w_city, weatherData.address);
                        remoteViews.setTextViewText(R.id.w_city_center, weatherData.address);
                    } else {
                        remoteViews.setTextViewText(R.id.w_city_center, weatherData.name);
                        remoteViews.setTextViewText(R.id.w_city, weatherData.name);
                    }
                    //Show the city name either centered or aligned, hiding the other one
                    if (this.settings.isCenterLocation()) {
                        // The unused city view is hidden by setting it to a transparent color
                        // rather than by changing visibility, so both views keep their layout
                        // space.
                        remoteViews.setTextColor(R.id.w_city, context.getResources().getColor(R.color.color_transparent));
                        remoteViews.setTextColor(R.id.w_city_center, this.settings.getTextColor());
                        if (this.locationIndex == 0 && this.settings.isGetMyLocation()) {
                            if (this.settings.isShowDetailedAddress()) {
                                remoteViews.setTextViewText(R.id.w_city, weatherData.address);
                                remoteViews.setTextViewText(R.id.w_city_center, weatherData.address);
                            } else {
                                remoteViews.setTextViewText(R.id.w_city_center, weatherData.name);
                                remoteViews.setTextViewText(R.id.w_city, weatherData.name);
                            }
                        }
                    } else {
                        remoteViews.setTextColor(R.id.w_city_center, context.getResources().getColor(R.color.color_transparent));
                        remoteViews.setTextColor(R.id.w_city, this.settings.getTextColor());
                    }
                    // With location display off, both city views are hidden whenever secondary
                    // display is also off. When secondary display is on, only location 0 is
                    // hidden, so other locations still show their name.
                    if (!this.settings.isShowLocation()) {
                        if (!this.settings.isShowSecondary()) {
                            remoteViews.setTextColor(R.id.w_city_center, context.getResources().getColor(R.color.color_transparent));
                            remoteViews.setTextColor(R.id.w_city, context.getResources().getColor(R.color.color_transparent));
                        } else if (this.locationIndex == 0) {
                            remoteViews.setTextColor(R.id.w_city_center, context.getResources().getColor(R.color.color_transparent));
                            remoteViews.setTextColor(R.id.w_city, context.getResources().getColor(R.color.color_transparent));
                        }
                    }
                    // The condition text is a resource name looked up through StringHandler, and
                    // both the primary and the _s views receive the same localized string.
                    String conditionText = WeatherUtils.getConditionText(weatherData.session.details.icon);
                    remoteViews.setTextViewText(R.id.w_cond, StringHandler.getStringByName(conditionText));
                    remoteViews.setTextViewText(R.id.w_cond_s, StringHandler.getStringByName(conditionText));
                    // The icon is chosen from the condition code, the location's coordinates and
                    // the selected weather provider.
                    remoteViews.setImageViewResource(R.id.img_icon_today, WeatherUtils.getIconResource(weatherData.session.details.icon, new StringRecord(weatherData.latitude, weatherData.longitude), 1, this.settings.getWeatherProvider(), "void", "void", "void"));
                    remoteViews.setTextViewText(R.id.w_temp, TextFormatter.formatTemperature(weatherData.session.details));
                    remoteViews.setTextViewText(R.id.w_temp_s, TextFormatter.formatTemperature(weatherData.session.details));
                    // The window is now to now plus seven days: 1000*60*60*24*7 is 604,800,000 ms,
                    // which still fits in an int before it is added to the long start time.
                    ArrayList<ForecastRecord> calendarEvents = AppSettings.getCalendarEvents(new Date().getTime(), new Date().getTime() + (1000 * 60 * 60 * 24 * 7));
                    // Only the first two entries of the returned list are shown; any further
                    // entries are ignored.
                    if (calendarEvents.size() > 0) {
                        String firstLocation = calendarEvents.get(0).unit;
                        // A null location becomes an empty string so the location view is cleared
                        // instead of keeping older text.
                        if (firstLocation == null) {
                            firstLocation = "";
                        }
                        remoteViews.setTextViewText(R.id.w_event_1, calendarEvents.get(0).label);
                        remoteViews.setTextViewText(R.id.w_event_1_s, calendarEvents.get(0).label);
                        remoteViews.setTextViewText(R.id.w_event_1_location, firstLocation);
                        remoteViews.setTextViewText(R.id.w_event_1_location_s, firstLocation);
                        // The level of the entry picks the flag passed to formatEventTime for both
                        // the primary and the _s time views.
                        if (calendarEvents.get(0).level == 0) {
                            remoteViews.setTextViewText(R.id.w_event_1_time, DateFormatter.formatEventTime(calendarEvents.get(0).sequence, calendarEvents.get(0).expiry, false));
                            remoteViews.setTextViewText(R.id.w_event_1_time_s, DateFormatter.formatEventTime(calendarEvents.get(0).sequence, calendarEvents.get(0).expiry, false));
                        } else {
                            remoteViews.setTextViewText(R.id.w_event_1_time, DateFormatter.formatEventTime(calendarEvents.get(0).sequence, calendarEvents.get(0).expiry, true));
                            remoteViews.setTextViewText(R.id.w_event_1_time_s, DateFormatter.formatEventTime(calendarEvents.get(0).sequence, calendarEvents.get(0).expiry, true));
                        }
                        // The view URI is the calendar events content URI with the entry's
                        // timestamp field appended as the row id.
                        Uri.Builder buildUpon = CalendarContract.Events.CONTENT_URI.buildUpon();
                        ContentUris.appendId(buildUpon, calendarEvents.get(0).timestamp);
                        Intent intent = new Intent("android.intent.action.VIEW")
                                .setData(buildUpon.build());
                        // The task flag is needed because the activity is started from outside
                        // any activity task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // FLAG_IMMUTABLE exists from API 23 and is required for PendingIntents on
                        // newer Android versions, so it is added only where the platform supports
                        // it.
                        PendingIntent activity = Build.VERSION.SDK_INT >= 23
                                ? PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                                : PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // Only the first event row opens this entry; the second row gets its own
                        // intent below.
                        remoteViews.setOnClickPendingIntent(R.id.w_ev_layout_1, activity);
                        // Both event intents use request code 0, yet they stay separate
                        // PendingIntents because their data URIs differ, and intent matching
                        // compares data.
                        if (calendarEvents.size() > 1) {
                            String secondLocation = calendarEvents.get(1).unit;
                            if (secondLocation == null) {
                                secondLocation = "";
                            }
                            remoteViews.setTextViewText(R.id.w_event_2, calendarEvents.get(1).label);
                            remoteViews.setTextViewText(R.id.w_event_2_s, calendarEvents.get(1).label);
                            remoteViews.setTextViewText(R.id.w_event_2_location, secondLocation);
                            remoteViews.setTextViewText(R.id.w_event_2_location_s, secondLocation);
                            if (calendarEvents.get(1).level == 0) {
                                remoteViews.setTextViewText(R.id.w_event_2_time, DateFormatter.formatEventTime(calendarEvents.get(1).sequence, calendarEvents.get(1).expiry, false));
                                remoteViews.setTextViewText(R.id.w_event_2_time_s, DateFormatter.formatEventTime(calendarEvents.get(1).sequence, calendarEvents.get(1).expiry, false));
                            } else {
                                remoteViews.setTextViewText(R.id.w_event_2_time, DateFormatter.formatEventTime(calendarEvents.get(1).sequence, calendarEvents.get(1).expiry, true));
                                remoteViews.setTextViewText(R.id.w_event_2_time_s, DateFormatter.formatEventTime(calendarEvents.get(1).sequence, calendarEvents.get(1).expiry, true));
                            }
                            Uri.Builder buildUpon2 = CalendarContract.Events.CONTENT_URI.buildUpon();
                            ContentUris.appendId(buildUpon2, calendarEvents.get(1).timestamp);
                            Intent secondIntent = new Intent("android.intent.action.VIEW")
                                    .setData(buildUpon2.build());
                            secondIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity = Build.VERSION.SDK_INT >= 23
                                    ? PendingIntent.getActivity(context, 0, secondIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                                    : PendingIntent.getActivity(context, 0, secondIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            remoteViews.setOnClickPendingIntent(R.id.w_ev_layout_2, activity);
                        } else {
                            // With a single entry, the second row is cleared and loses its click
                            // handler, so a tap on it does nothing.
                            remoteViews.setTextViewText(R.id.w_event_2, "");
                            remoteViews.setTextViewText(R.id.w_event_2_s, "");
                            remoteViews.setTextViewText(R.id.w_event_2_location, "");
                            remoteViews.setTextViewText(R.id.w_event_2_location_s, "");
                            remoteViews.setTextViewText(R.id.w_event_2_time, "");
                            remoteViews.setTextViewText(R.id.w_event_2_time_s, "");
                            remoteViews.setOnClickPendingIntent(R.id.w_ev_layout_2, null);
                            // The mid layout also loses any click handler in this case.
                            remoteViews.setOnClickPendingIntent(R.id.w_mid_layout, null);
                        }
                    } else {
                        // With no entries, the first row's location line shows the "no events"
                        // string and both rows instead open the calendar app chosen below.
                        remoteViews.setTextViewText(R.id.w_event_1, "");
                        remoteViews.setTextViewText(R.id.w_event_1_s, "");
                        remoteViews.setTextViewText(R.id.w_event_1_location, TextFormatter.getString(R.string.no_events));
                        remoteViews.setTextViewText(R.id.w_event_1_location_s, TextFormatter.getString(R.string.no_events));
                        remoteViews.setTextViewText(R.id.w_event_1_time, "");
                        remoteViews.setTextViewText(R.id.w_event_1_time_s, "");
                        remoteViews.setTextViewText(R.id.w_event_2, "");
                        remoteViews.setTextViewText(R.id.w_event_2_s, "");
                        remoteViews.setTextViewText(R.id.w_event_2_location, "");
                        remoteViews.setTextViewText(R.id.w_event_2_location_s, "");
                        remoteViews.setTextViewText(R.id.w_event_2_time, "");
                        remoteViews.setTextViewText(R.id.w_event_2_time_s, "");
                        // If no calendar app is stored, the first entry from findCalendarApp is
                        // saved as the default. Its column 1 is the package and column 2 is the
                        // class.
                        if (settings.getCalPackage().equals("") || settings.getCalClass().equals("")) {
                            // An empty array here would throw on index 0, and the catch below
                            // would end the block before any click handler is set.
                            String[][] calendarApps = AppUtils.findCalendarApp();
                            if (calendarApps != null) {
                                settings.setCalPackage(calendarApps[0][1]);
                                settings.setCalClass(calendarApps[0][2]);
                            }
                        }
                        // A launcher intent aimed at the stored package and class, so a tap opens
                        // that calendar app's main screen.
                        Intent addCategory = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER");
                        addCategory.setComponent(new ComponentName(settings.getCalPackage(), settings.getCalClass()));
                        // Request code 101 keeps this PendingIntent apart from the request code 0
                        // event intents, since its intent differs only in action and component.
                        PendingIntent activity = Build.VERSION.SDK_INT >= 23
                                ? PendingIntent.getActivity(context, 101, addCategory, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                                : PendingIntent.getActivity(context, 101, addCategory, PendingIntent.FLAG_UPDATE_CURRENT);
                        remoteViews.setOnClickPendingIntent(R.id.w_ev_layout_1, activity);
                        remoteViews.setOnClickPendingIntent(R.id.w_ev_layout_2, activity);
                    }
                } catch (Exception ignored) {
                }
            }
            try {
                // With no saved locations, the extra passed to the main screen is -1 instead of a
                // stale index.
                if (this.settings.getLocationCount() == 0) {
                    this.locationIndex = -1;
                }
                // The main screen is opened with CLEAR_TOP plus NEW_TASK, and receives the
                // location shown on this widget.
                Intent intent2 = new Intent();
                intent2.setClass(context, MainActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.putExtra("locationIndex", this.locationIndex);
                // The widget id is the request code because extras are ignored when PendingIntents
                // are matched; with a shared code, FLAG_UPDATE_CURRENT would overwrite another
                // widget's locationIndex extra.
                PendingIntent activity = Build.VERSION.SDK_INT >= 23
                        ? PendingIntent.getActivity(context, appWidgetId, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                        : PendingIntent.getActivity(context, appWidgetId, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.img_icon_today, activity);
                // The rotate broadcast comes back to this provider's onReceive, which needs the
                // appWidgetId extra to know which widget to change.
                Intent intent3 = new Intent();
                intent3.setClass(context, WidgetWeather5x1Cal.class);
                intent3.setAction(AppUtils.ACTION_ROTATE_CITY);
                intent3.putExtra("appWidgetId", appWidgetId);
                PendingIntent broadcast = Build.VERSION.SDK_INT >= 23
                        ? PendingIntent.getBroadcast(context, appWidgetId, intent3, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                        : PendingIntent.getBroadcast(context, appWidgetId, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
                // With exactly one location there is nothing to rotate to, so a tap on the city
                // opens the main screen. With zero or several locations the rotate broadcast is
                // used.
                if (this.settings.getLocationCount() == 1) {
                    remoteViews.setOnClickPendingIntent(R.id.w_city_f, activity);
                } else {
                    remoteViews.setOnClickPendingIntent(R.id.w_city_f, broadcast);
                }
                // GONE removes the date row from the layout entirely instead of only hiding its
                // text.
                if (this.settings.isShowDatetime()) {
                    remoteViews.setViewVisibility(R.id.w_date_f, View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.w_date_f, View.GONE);
                }
            } catch (Exception ignored) {
            }
            // Each id has its own copy of the views, so nothing carries over from the previous
            // widget.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    /**
     * Each field is created only when still null, so repeated calls keep the first instances. The
     * Handler is bound to the looper of the thread making the first call.
     */
    public final void initDependencies() {
        if (this.settings == null) {
            this.settings = AppSettings.getInstance();
        }
        if (this.widgetStore == null) {
            this.widgetStore = new LocationStore();
        }
        if (this.handler == null) {
            this.handler = new Handler();
        }
    }

    /**
     * Exceptions from the update are swallowed so that the base class call below always runs.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        try {
            updateWidgets(context, appWidgetManager, appWidgetIds);
        } catch (Exception ignored) {
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * The base class runs first and dispatches standard widget actions, so APPWIDGET_UPDATE
     * reaches onUpdate there as well as the runnable posted below. Broadcast receivers run on the
     * main thread, so the posted work runs only after this method returns.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (context != null && intent != null && intent.getAction() != null) {
            initDependencies();
            // Widget updates, time changes and device unlock all refresh the widgets. TIME_SET is
            // included so the displayed clock text follows a changed system time.
            if (intent.getAction().equals("android.appwidget.action.APPWIDGET_UPDATE") || intent.getAction().equals(AppUtils.ACTION_APPWIDGET_UPDATE) || intent.getAction().equals("android.intent.action.TIME_SET") || intent.getAction().equals("android.intent.action.USER_PRESENT")) {
                // When no locations are saved, the two update actions also send
                // ACTION_ENFORCE_WIDGET_UPDATE before the refresh is posted.
                if (this.settings.getLocationCount() == 0 && (intent.getAction().equals("android.appwidget.action.APPWIDGET_UPDATE") || intent.getAction().equals(AppUtils.ACTION_APPWIDGET_UPDATE))) {
                    context.sendBroadcast(new Intent(AppUtils.ACTION_ENFORCE_WIDGET_UPDATE));
                }
                // The update runs as a posted runnable that receives this provider as an argument.
                this.handler.post(new Widget5x1CalUpdateRunnable(0, context, this));
            }
            // Not exclusive with the checks above: each matching action posts its own runnable.
            if (intent.getAction().equals(AppUtils.ACTION_WAKEUP)) {
                this.handler.post(new Widget5x1CalUpdateRunnable(1, context, this));
            }
            // The rotate action is handled only when it carries the widget id, which the city
            // click intent in updateWidgets always adds.
            if (intent.getAction().equals(AppUtils.ACTION_ROTATE_CITY) && intent.hasExtra("appWidgetId")) {
                handler.post(new androidx.profileinstaller.ActionRunnable(this, intent.getIntExtra("appWidgetId", 0), 7, context));
            }
        }
    }

    /**
     * Refreshes every placed instance of this provider, fetching the ids from AppWidgetManager
     * instead of taking them from a broadcast.
     */
    public final void updateAll(Context context) {
        try {
            ComponentName componentName = new ComponentName(context, WidgetWeather5x1Cal.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            // With no placed instances there is nothing to update, so the method returns before
            // updateWidgets loads settings or data.
            if (appWidgetIds.length == 0) {
                return;
            }
            updateWidgets(context, appWidgetManager, appWidgetIds);
        } catch (Exception ignored) {
        }
    }
}
