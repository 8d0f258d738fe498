/*
 * Renders a home-screen widget that shows the current weather, a five-slot forecast strip and the
 * first two calendar events returned for the coming week, and reacts to the broadcasts that drive
 * it. onUpdate and refreshWidgets call updateWidgets directly, while onReceive posts
 * Weather5x2CalTask runnables, given this provider, onto the handler. updateWidgets styles one
 * base RemoteViews from AppSettings. Then, for each widget id, it copies that base, picks a stored
 * location through the id's Counter, fills weather, forecast, tap targets and events, and pushes
 * the result. initFields creates the settings, store and handler fields lazily and must run before
 * any of them is read, and locationIndex is instance state rewritten per id. Most text is written
 * twice, to a plain view and to a matching _s view that takes the secondary colour.
 */
package com.drabeto.weather.view;

import android.app.PendingIntent;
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
import com.drabeto.weather.controller.MoonPhaseHelper;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.drabeto.weather.R;

import app.alerts.AppUtils;
import app.alerts.LocationStore;
import app.alerts.AppSettings;

import dates.DateFormatter;


import app.model.Counter;
import app.model.ForecastRecord;
import app.model.HourlyForecast;
import app.model.StringRecord;
import app.model.WeatherData;
import app.model.WeatherSummary;

import app.forecast.Weather5x2CalTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import weather.WeatherUtils;

import text.TextFormatter;

/**
 * One instance holds the collaborators created by initFields and the location index being drawn.
 * The framework calls onReceive and onUpdate on it, and both paths rely on initFields having
 * filled the fields before settings, weatherStore or handler are touched.
 */
public class WidgetWeather5x2FctCal extends AppWidgetProvider {

    /**
     * Source of every display option, the location count, the calendar package and the calendar
     * events. initFields sets it from AppSettings.getInstance() only while it is still null, so a
     * value assigned from outside is kept.
     */
    public AppSettings settings;
    /**
     * Holds the per-widget Counters, the per-location WeatherData and the daily and hourly
     * forecast lists that updateWidgets reads; initFields creates it when null.
     */
    public LocationStore weatherStore;
    /**
     * Starting value of locationIndex before any widget id has been drawn on this instance.
     */
    public static final int defaultIndex = 0;
    /**
     * Index of the location drawn for the current widget id. The field is shared across loop
     * iterations, set to -1 when no location exists, and written into the extra of the intent that
     * opens MainActivity.
     */
    public int locationIndex = defaultIndex;
    /**
     * Created in initFields with the no-argument constructor, so it posts to the Looper of the
     * thread that first calls initFields; onReceive queues its work here instead of running it
     * inside the broadcast call.
     */
    public Handler handler = null;

    /**
     * Looks up every placed instance of this provider and redraws them all in one updateWidgets
     * pass. With no instances it returns before initFields runs, and any exception from the lookup
     * or the drawing is swallowed, so the caller gets no sign of failure.
     */
    public final void refreshWidgets(Context context) {
        try {
            ComponentName thisWidget = new ComponentName(context, WidgetWeather5x2FctCal.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            // Returning here skips building and styling the shared views when there is no widget
            // to receive them.
            if (appWidgetIds.length == 0) return;
            updateWidgets(context, appWidgetManager, appWidgetIds);
        } catch (Exception e) {
        }
    }

    /**
     * Applies one colour to every plain text view: both city placements, condition, date, current
     * temperature, the five forecast label and value pairs, and the three lines of each event. A
     * later setTextColor on the same view, as in the centering step of updateWidgets, takes effect
     * because RemoteViews applies its actions in the order they were added.
     */
    public static void setPrimaryTextColor(RemoteViews views, int color) {
        views.setTextColor(R.id.w_city, color);
        views.setTextColor(R.id.w_city_center, color);
        views.setTextColor(R.id.w_cond, color);
        views.setTextColor(R.id.w_date, color);
        views.setTextColor(R.id.w_temp, color);

        views.setTextColor(R.id.w_day_1, color);
        views.setTextColor(R.id.w_hilow_1, color);

        views.setTextColor(R.id.w_day_2, color);
        views.setTextColor(R.id.w_hilow_2, color);

        views.setTextColor(R.id.w_day_3, color);
        views.setTextColor(R.id.w_hilow_3, color);

        views.setTextColor(R.id.w_day_4, color);
        views.setTextColor(R.id.w_hilow_4, color);

        views.setTextColor(R.id.w_day_5, color);
        views.setTextColor(R.id.w_hilow_5, color);

        views.setTextColor(R.id.w_event_1, color);
        views.setTextColor(R.id.w_event_1_time, color);
        views.setTextColor(R.id.w_event_1_location, color);

        views.setTextColor(R.id.w_event_2, color);
        views.setTextColor(R.id.w_event_2_time, color);
        views.setTextColor(R.id.w_event_2_location, color);
    }

    /**
     * Colours the _s twin of each primary view; the two city views have no _s twin set anywhere in
     * this class. updateWidgets passes 0 when text shadow is off, and an Android colour int of 0
     * is fully transparent, so the twins keep their text but cannot be seen.
     */
    public static void setSecondaryTextColor(RemoteViews views, int color) {
        views.setTextColor(R.id.w_cond_s, color);
        views.setTextColor(R.id.w_date_s, color);
        views.setTextColor(R.id.w_temp_s, color);

        views.setTextColor(R.id.w_day_1_s, color);
        views.setTextColor(R.id.w_hilow_1_s, color);

        views.setTextColor(R.id.w_day_2_s, color);
        views.setTextColor(R.id.w_hilow_2_s, color);

        views.setTextColor(R.id.w_day_3_s, color);
        views.setTextColor(R.id.w_hilow_3_s, color);

        views.setTextColor(R.id.w_day_4_s, color);
        views.setTextColor(R.id.w_hilow_4_s, color);

        views.setTextColor(R.id.w_day_5_s, color);
        views.setTextColor(R.id.w_hilow_5_s, color);

        views.setTextColor(R.id.w_event_1_s, color);
        views.setTextColor(R.id.w_event_1_time_s, color);
        views.setTextColor(R.id.w_event_1_location_s, color);

        views.setTextColor(R.id.w_event_2_s, color);
        views.setTextColor(R.id.w_event_2_time_s, color);
        views.setTextColor(R.id.w_event_2_location_s, color);
    }

    /**
     * Sets every text view, plain and _s alike, in dp as fixed offsets from one base size, so each
     * twin matches its plain view. With a base of 14: city 14, event titles 13, date, temperature
     * and forecast rows 12, event time and location 11, condition 10.
     */
    public static void setTextSizes(RemoteViews views, int primaryWidgetTextSize) {
        views.setTextViewTextSize(R.id.w_city, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize);
        views.setTextViewTextSize(R.id.w_city_center, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize);
        views.setTextViewTextSize(R.id.w_cond, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 4);
        views.setTextViewTextSize(R.id.w_date, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 2);
        views.setTextViewTextSize(R.id.w_temp, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 2);
        views.setTextViewTextSize(R.id.w_day_1, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 2);
        views.setTextViewTextSize(R.id.w_hilow_1, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 2);
        views.setTextViewTextSize(R.id.w_day_2, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 2);
        views.setTextViewTextSize(R.id.w_hilow_2, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 2);
        views.setTextViewTextSize(R.id.w_day_3, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 2);
        views.setTextViewTextSize(R.id.w_hilow_3, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 2);
        views.setTextViewTextSize(R.id.w_day_4, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 2);
        views.setTextViewTextSize(R.id.w_hilow_4, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 2);
        views.setTextViewTextSize(R.id.w_day_5, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 2);
        views.setTextViewTextSize(R.id.w_hilow_5, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 2);
        // Event titles sit one step below the base and their time and location lines three below,
        // so each event block has its own size order.
        views.setTextViewTextSize(R.id.w_event_1, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 1);
        views.setTextViewTextSize(R.id.w_event_1_time, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 3);
        views.setTextViewTextSize(R.id.w_event_1_location, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 3);
        views.setTextViewTextSize(R.id.w_event_2, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 1);
        views.setTextViewTextSize(R.id.w_event_2_time, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 3);
        views.setTextViewTextSize(R.id.w_event_2_location, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 3);

        // The _s block repeats the offsets of the plain block exactly; changing an offset in one
        // block without its twin leaves the two copies of a field at different sizes.
        views.setTextViewTextSize(R.id.w_cond_s, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 4);
        views.setTextViewTextSize(R.id.w_date_s, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 2);
        views.setTextViewTextSize(R.id.w_temp_s, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 2);
        views.setTextViewTextSize(R.id.w_day_1_s, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 2);
        views.setTextViewTextSize(R.id.w_hilow_1_s, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 2);
        views.setTextViewTextSize(R.id.w_day_2_s, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 2);
        views.setTextViewTextSize(R.id.w_hilow_2_s, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 2);
        views.setTextViewTextSize(R.id.w_day_3_s, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 2);
        views.setTextViewTextSize(R.id.w_hilow_3_s, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 2);
        views.setTextViewTextSize(R.id.w_day_4_s, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 2);
        views.setTextViewTextSize(R.id.w_hilow_4_s, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 2);
        views.setTextViewTextSize(R.id.w_day_5_s, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 2);
        views.setTextViewTextSize(R.id.w_hilow_5_s, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 2);
        views.setTextViewTextSize(R.id.w_event_1_s, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 1);
        views.setTextViewTextSize(R.id.w_event_1_time_s, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 3);
        views.setTextViewTextSize(R.id.w_event_1_location_s, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 3);
        views.setTextViewTextSize(R.id.w_event_2_s, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 1);
        views.setTextViewTextSize(R.id.w_event_2_time_s, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 3);
        views.setTextViewTextSize(R.id.w_event_2_location_s, TypedValue.COMPLEX_UNIT_DIP, primaryWidgetTextSize - 3);

    }

    /**
     * Draws each listed widget id in one pass. Shared styling (layout, background style, colours,
     * sizes) is set once on a base RemoteViews. Each id then gets a clone that is filled with
     * location, time, weather, forecast slots, tap intents and calendar events before
     * updateAppWidget pushes it. Content steps sit in try blocks that swallow exceptions, so
     * missing data leaves the rest of that block at the layout's values instead of stopping the
     * other ids.
     */
    public final void updateWidgets(Context context, AppWidgetManager appWidgetManager,
                               int[] appWidgetIds) {

        // Has to come first: settings and weatherStore are read on the next lines and are null on
        // a fresh instance.
        initFields();

        int primaryColor = settings.getTextColor();
        // Stays 0 unless text shadow is enabled; setSecondaryTextColor explains what 0 does to the
        // _s views.
        int secondaryColor = 0;
        if (settings.isEnableTextShadow()) {
            secondaryColor = settings.getTextShadowColor();
        }

        RemoteViews views;
        // Both layouts are addressed with the same view ids below, so any id used in this method
        // needs to exist in either resource.
        if (settings.isFixedWidgetHeight()) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_nx2_fct_cal_fixed);
        } else  {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_nx2_fct_cal);
        }

        // Styles 0 to 5 each set the outer background, the three separator lines and the middle
        // block background. Any other value matches no case and leaves these as the layout defines
        // them. Style 5 paints TopView with a plain colour from settings instead of a drawable.
        switch (settings.getWidgetStyle()) {
            case 0: {
                // Resource id 0 makes setBackgroundResource remove the background, so style 0 has
                // no backdrop on either block.
                views.setInt(R.id.TopView, "setBackgroundResource", 0);
                views.setViewVisibility(R.id.sep_line, View.GONE);
                views.setViewVisibility(R.id.sep_line_5, View.GONE);
                views.setViewVisibility(R.id.sep_line_4, View.GONE);
                views.setInt(R.id.w_mid_layout, "setBackgroundResource", 0);
            }
            break;

            // Styles 1 to 4 differ in which separators show and whether the middle block gets its
            // own drawable; sep_line_4 is visible only in style 4.
            case 1: {
                views.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s1);
                views.setViewVisibility(R.id.sep_line, View.GONE);
                views.setViewVisibility(R.id.sep_line_5, View.VISIBLE);
                views.setViewVisibility(R.id.sep_line_4, View.GONE);
                views.setInt(R.id.w_mid_layout, "setBackgroundResource", R.drawable.mid_widget_background);
            }
            break;

            case 2: {
                views.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s2);
                views.setViewVisibility(R.id.sep_line, View.VISIBLE);
                views.setViewVisibility(R.id.sep_line_5, View.VISIBLE);
                views.setViewVisibility(R.id.sep_line_4, View.GONE);
                views.setInt(R.id.w_mid_layout, "setBackgroundResource", 0);
            }
            break;

            case 3: {
                views.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s2);
                // INVISIBLE, unlike GONE, keeps the separators' space in the layout while hiding
                // them, so style 3 keeps the spacing of style 2 without drawing the lines.
                views.setViewVisibility(R.id.sep_line, View.INVISIBLE);
                views.setViewVisibility(R.id.sep_line_5, View.INVISIBLE);
                views.setViewVisibility(R.id.sep_line_4, View.GONE);
                views.setInt(R.id.w_mid_layout, "setBackgroundResource", 0);
            }
            break;

            case 4: {
                views.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s2);
                views.setViewVisibility(R.id.sep_line, View.GONE);
                views.setViewVisibility(R.id.sep_line_5, View.VISIBLE);
                views.setViewVisibility(R.id.sep_line_4, View.VISIBLE);
                views.setInt(R.id.w_mid_layout, "setBackgroundResource", R.drawable.clock_bg_style_4);
            }
            break;
            case 5: {
                // Style 5 hides both separators but keeps their space, clears the middle
                // background and sets no drawable on TopView.
                views.setViewVisibility(R.id.sep_line, View.INVISIBLE);
                views.setViewVisibility(R.id.sep_line_5, View.INVISIBLE);
                views.setViewVisibility(R.id.sep_line_4, View.GONE);
                views.setInt(R.id.w_mid_layout, "setBackgroundResource", 0);
                views.setInt(R.id.TopView, "setBackgroundColor", settings.getWidgetBgColor());
            }
            break;
        }

        // Colours and sizes go onto the base before cloning, so every id inherits them; the
        // centering and location-hiding steps later override the city colours for each id.
        setPrimaryTextColor(views, primaryColor);
        setSecondaryTextColor(views, secondaryColor);
        setTextSizes(views, settings.getWidgetTextSize());

        // Stays empty until a location is read; it then holds the shown address or name and feeds
        // both city views.
        String defaultCity = "";

        // Each id starts from a copy of the shared views, so nothing of the id before it carries over.
        RemoteViews sharedViews = views;
        // Ids are handled in array order and share the locationIndex field, so the index chosen
        // for one id is still in place when the next id begins.
        for (int widgetId : appWidgetIds) {
            views = sharedViews.clone();
            // The returned info is only used for the null check that follows.
            AppWidgetProviderInfo appWidget = AppWidgetManager.getInstance(context).getAppWidgetInfo(widgetId);
            // A null provider info skips only this id, so widgets later in the array are still
            // updated in this pass.
            if (appWidget == null) continue;

            // The id's Counter lives in the store and supplies the location index this widget
            // shows.
            Counter counter = weatherStore.getCounter(widgetId);
            if (counter != null) {
                locationIndex = counter.getIndex();
                // With 2 locations the highest valid index is 1, so a stored index of 3 becomes 0
                // and the counter is reset to match.
                if (locationIndex > settings.getLocationCount() - 1) {
                    locationIndex = 0;
                    counter.resetIndex();
                }
            } else {
                // First time this id is seen: a fresh counter is reset, given the widget id
                // through setCount and added to the store. locationIndex is not assigned in this
                // branch, so it keeps the value left by the previous id or by an earlier call on
                // this instance.
                counter = new Counter();
                counter.resetIndex();
                counter.setCount(widgetId);
                weatherStore.addCounter(counter);
            }

            // With no locations, all weather fields keep whatever the layout holds, and only the
            // click and event parts below run.
            if (settings.getLocationCount() > 0) {
                // The whole weather block shares this try. An exception anywhere in it, for
                // example from reading session on a null WeatherData, abandons the remaining
                // weather fields for this id, while the click and event section below still runs.
                try {
                    // One WeatherData feeds the time zone, the city text, the current conditions,
                    // the icon coordinates and the ids used to fetch the forecast lists.
                    WeatherData defaultWeatherData = weatherStore.getWeatherData(locationIndex);

                    // Starts from the device zone; only the branch below may replace it, and the
                    // chosen zone is used again for the moon phase calendars.
                    TimeZone localZone = TimeZone.getDefault();

                    String offset = defaultWeatherData.session.details.timeZoneOffset;
                    String dst = defaultWeatherData.session.details.dstOffset;

                    // The first location (index 0) always shows the device time zone. Only other
                    // locations switch to their own stored zone, and
                    // only when local time display is on.
                    if ((locationIndex > 0) && (settings.isDisplayLocaltime())) {
                        localZone = TimezoneHelper.GetTimezoneFromSavedTZ(offset, dst);
                    }
                    // Current time text in the chosen zone, built by DateServices.GetDefaultTime
                    // with the remove-hour-zero flag.
                    String s = DateServices.GetDefaultTime(settings.isRemoveHourZero(), localZone);
                    // Only the marker with a leading space is removed, so "7:05 PM" becomes
                    // "7:05"; a time string without that space keeps its marker.
                    if (!settings.isShowAmpm()) s = s.replace(" AM", "").replace(" PM", "");
                    // For right-to-left languages the time string, already stripped of AM/PM, is
                    // rewritten by DateFormatter.localizeTime for the default locale.
                    if (AppUtils.isRtlLanguage()) s = DateFormatter.localizeTime(Locale.getDefault(), s, settings.isRemoveHourZero());
                    Date date = new Date();
                    // Date and time are joined with one space: a date part "Mon 5" and time "7:05"
                    // give "Mon 5 7:05", and the same string goes to both date views.
                    String status = DateServices.GetDateByFormat(date, settings.getDateFormat(), localZone, settings.isRemoveHourZero()) +
                            " " + s;
                    views.setTextViewText(R.id.w_date, status);
                    views.setTextViewText(R.id.w_date_s, status);

                    String address = "";
                    // The detailed address and the short name are alternatives from the same
                    // WeatherData, chosen once here and used for both city views.
                    if (settings.isShowDetailedAddress()) {
                        address = defaultWeatherData.address;
                    } else {
                        address = defaultWeatherData.name;
                    }

                    defaultCity = address;
                    // Both city views always get the same text; which one can be seen is decided
                    // by colour below, where the other is made transparent.
                    views.setTextViewText(R.id.w_city_center, defaultCity);

                    views.setTextViewText(R.id.w_city, defaultCity);

                    // Centered mode makes w_city transparent and gives w_city_center the text
                    // colour; the other mode does the reverse. These override the base colours
                    // because they are later actions on the same clone.
                    if (settings.isCenterLocation()) {
                        views.setTextColor(R.id.w_city, context.getResources().getColor(R.color.color_transparent));
                        views.setTextColor(R.id.w_city_center, settings.getTextColor());
                        // For the first location with my-location on, the centered text is set
                        // again from the WeatherData field that matches the detailed-address
                        // setting, and w_city is set again to the same text.
                        if (locationIndex == 0 && settings.isGetMyLocation()) {
                            if (settings.isShowDetailedAddress()) {
                                views.setTextViewText(R.id.w_city_center, defaultWeatherData.address);
                            } else {
                                views.setTextViewText(R.id.w_city_center, defaultWeatherData.name);
                            }
                            views.setTextViewText(R.id.w_city, defaultCity);
                        }
                    } else {
                        views.setTextColor(R.id.w_city_center, context.getResources().getColor(R.color.color_transparent));
                        views.setTextColor(R.id.w_city, settings.getTextColor());
                    }

                    // Runs after centering so its transparent colours win. With secondary shown,
                    // only location 0 loses its city line; with it off, every location does.
                    // Example: location off and secondary on leave index 1 with a visible city.
                    if (!settings.isShowLocation()) {
                        if (settings.isShowSecondary()) {
                            if (locationIndex == 0) {
                                views.setTextColor(R.id.w_city_center, context.getResources().getColor(R.color.color_transparent));
                                views.setTextColor(R.id.w_city, context.getResources().getColor(R.color.color_transparent));
                            }
                        } else {
                            views.setTextColor(R.id.w_city_center, context.getResources().getColor(R.color.color_transparent));
                            views.setTextColor(R.id.w_city, context.getResources().getColor(R.color.color_transparent));
                        }
                    }

                    // The icon code becomes a condition name and then display text through
                    // StringHandler; both condition views get the same text.
                    String conditionName = WeatherUtils.getConditionText(defaultWeatherData.session.details.icon);
                    views.setTextViewText(R.id.w_cond, StringHandler.getStringByName(conditionName));
                    views.setTextViewText(R.id.w_cond_s, StringHandler.getStringByName(conditionName));

                    String cc = defaultWeatherData.session.details.icon;

                    // The location's coordinates are packed once into p and passed to every icon
                    // lookup below: current, hourly and daily.
                    StringRecord p = new StringRecord(defaultWeatherData.latitude, defaultWeatherData.longitude);
                    // The current icon passes 1 and "void" for the three trailing arguments,
                    // whereas the hourly lookups below pass real sunrise, sunset and time values.
                    views.setImageViewResource(R.id.img_icon_today,
                            WeatherUtils.getIconResource(cc, p, 1, settings.getWeatherProvider(), "void", "void", "void"));

                    views.setTextViewText(R.id.w_temp, TextFormatter.formatTemperature(defaultWeatherData.session.details));
                    views.setTextViewText(R.id.w_temp_s, TextFormatter.formatTemperature(defaultWeatherData.session.details));

                    // Daily summaries are fetched by the location's id whatever mode is active,
                    // though only the branch that is not hourly reads them.
                    ArrayList<WeatherSummary> dailySummaries = weatherStore.getDailyForecasts(defaultWeatherData.id);

                    String temp = "";
                    String day = "";
                    String imageCode = "";
                    // Icon ids start at 0 and are assigned in order. If a lookup throws, that id
                    // and all later ones stay 0 and are still passed to setImageViewResource.
                    int img, img1, img2, img3, img4;
                    img = img1 = img2 = img3 = img4 = 0;
                    // The forecast strip has three modes: hourly entries, daily moon phase, or
                    // daily high/low with icons. Each fills the same five slots with a label, a
                    // value and an icon, so the mode changes what a slot means but not which views
                    // are written.
                    if (settings.isShowHourlyForecast()) {
                        ArrayList<HourlyForecast> hourlyForecasts = weatherStore.getHourlyForecasts(defaultWeatherData.id);
                        // With the 3-hour interval the slots read entries 0, 3, 6, 9 and 12, so at
                        // least 13 hourly entries are needed to fill all five. With 10 entries,
                        // get(12) throws, slots 1 to 4 are set and slot 5 keeps the layout's text.
                        if (settings.isWidget3HourInterval()) {
                            try {
                                // Each group of five has its own try, so a short list stops that
                                // group at the first missing index without stopping the next
                                // group.
                                temp = TextFormatter.formatTemperature(hourlyForecasts.get(0));
                                views.setTextViewText(R.id.w_hilow_1, temp);

                                temp = TextFormatter.formatTemperature(hourlyForecasts.get(3));
                                views.setTextViewText(R.id.w_hilow_2, temp);

                                temp = TextFormatter.formatTemperature(hourlyForecasts.get(6));
                                views.setTextViewText(R.id.w_hilow_3, temp);

                                temp = TextFormatter.formatTemperature(hourlyForecasts.get(9));
                                views.setTextViewText(R.id.w_hilow_4, temp);

                                temp = TextFormatter.formatTemperature(hourlyForecasts.get(12));
                                views.setTextViewText(R.id.w_hilow_5, temp);
                            } catch (Exception e) {
                            }

                            // The _s twins get the same values in a separate try, so a failure in
                            // the plain group does not skip them.
                            try {
                                temp = TextFormatter.formatTemperature(hourlyForecasts.get(0));
                                views.setTextViewText(R.id.w_hilow_1_s, temp);

                                temp = TextFormatter.formatTemperature(hourlyForecasts.get(3));
                                views.setTextViewText(R.id.w_hilow_2_s, temp);

                                temp = TextFormatter.formatTemperature(hourlyForecasts.get(6));
                                views.setTextViewText(R.id.w_hilow_3_s, temp);

                                temp = TextFormatter.formatTemperature(hourlyForecasts.get(9));
                                views.setTextViewText(R.id.w_hilow_4_s, temp);

                                temp = TextFormatter.formatTemperature(hourlyForecasts.get(12));
                                views.setTextViewText(R.id.w_hilow_5_s, temp);
                            } catch (Exception e) {
                            }

                            // Slot labels show the entry's hour: formatHourLocalized with the
                            // default locale for right-to-left languages, formatHour otherwise,
                            // both given the remove-hour-zero flag.
                            try {
                                if (AppUtils.isRtlLanguage()) {
                                    day = DateFormatter.formatHourLocalized(hourlyForecasts.get(0).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_1, day);

                                    day = DateFormatter.formatHourLocalized(hourlyForecasts.get(3).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_2, day);

                                    day = DateFormatter.formatHourLocalized(hourlyForecasts.get(6).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_3, day);

                                    day = DateFormatter.formatHourLocalized(hourlyForecasts.get(9).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_4, day);

                                    day = DateFormatter.formatHourLocalized(hourlyForecasts.get(12).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_5, day);
                                } else {
                                    day = DateFormatter.formatHour(hourlyForecasts.get(0).getTime(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_1, day);

                                    day = DateFormatter.formatHour(hourlyForecasts.get(3).getTime(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_2, day);

                                    day = DateFormatter.formatHour(hourlyForecasts.get(6).getTime(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_3, day);

                                    day = DateFormatter.formatHour(hourlyForecasts.get(9).getTime(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_4, day);

                                    day = DateFormatter.formatHour(hourlyForecasts.get(12).getTime(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_5, day);
                                }
                            } catch (Exception e) {
                            }

                            try {
                                if (AppUtils.isRtlLanguage()) {
                                    day = DateFormatter.formatHourLocalized(hourlyForecasts.get(0).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_1_s, day);

                                    day = DateFormatter.formatHourLocalized(hourlyForecasts.get(3).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_2_s, day);

                                    day = DateFormatter.formatHourLocalized(hourlyForecasts.get(6).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_3_s, day);

                                    day = DateFormatter.formatHourLocalized(hourlyForecasts.get(9).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_4_s, day);

                                    day = DateFormatter.formatHourLocalized(hourlyForecasts.get(12).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_5_s, day);
                                } else {
                                    day = DateFormatter.formatHour(hourlyForecasts.get(0).getTime(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_1_s, day);

                                    day = DateFormatter.formatHour(hourlyForecasts.get(3).getTime(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_2_s, day);

                                    day = DateFormatter.formatHour(hourlyForecasts.get(6).getTime(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_3_s, day);

                                    day = DateFormatter.formatHour(hourlyForecasts.get(9).getTime(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_4_s, day);

                                    day = DateFormatter.formatHour(hourlyForecasts.get(12).getTime(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_5_s, day);
                                }
                            } catch (Exception e) {
                            }

                            // Hourly icons pass 3 together with the location's sunrise and sunset
                            // and the entry's own time, unlike the current and daily lookups,
                            // which pass "void".
                            try {
                                imageCode = hourlyForecasts.get(0).getIcon();
                                img = WeatherUtils.getIconResource(imageCode, p,
                                                                   3,
                                                                   settings.getWeatherProvider(),
                                                                   defaultWeatherData.session.details.sunrise,
                                                                   defaultWeatherData.session.details.sunset,
                                                                   hourlyForecasts.get(0).getTime());

                                imageCode = hourlyForecasts.get(3).getIcon();
                                img1 = WeatherUtils.getIconResource(imageCode, p,
                                                                    3,
                                                                    settings.getWeatherProvider(),
                                                                    defaultWeatherData.session.details.sunrise,
                                                                    defaultWeatherData.session.details.sunset,
                                                                    hourlyForecasts.get(3).getTime());

                                imageCode = hourlyForecasts.get(6).getIcon();
                                img2 = WeatherUtils.getIconResource(imageCode, p,
                                                                    3,
                                                                    settings.getWeatherProvider(),
                                                                    defaultWeatherData.session.details.sunrise,
                                                                    defaultWeatherData.session.details.sunset,
                                                                    hourlyForecasts.get(6).getTime());

                                imageCode = hourlyForecasts.get(9).getIcon();
                                img3 = WeatherUtils.getIconResource(imageCode, p,
                                                                    3,
                                                                    settings.getWeatherProvider(),
                                                                    defaultWeatherData.session.details.sunrise,
                                                                    defaultWeatherData.session.details.sunset,
                                                                    hourlyForecasts.get(9).getTime());

                                imageCode = hourlyForecasts.get(12).getIcon();
                                img4 = WeatherUtils.getIconResource(imageCode, p,
                                                                    3,
                                                                    settings.getWeatherProvider(),
                                                                    defaultWeatherData.session.details.sunrise,
                                                                    defaultWeatherData.session.details.sunset,
                                                                    hourlyForecasts.get(12).getTime());
                            } catch (Exception e) {
                            }

                            // Icons are applied in a separate step, so ids computed before a
                            // failed lookup are still shown; a failed lookup leaves its id at the
                            // 0 it started with.
                            try {
                                views.setImageViewResource(R.id.img_icon_1, img);
                                views.setImageViewResource(R.id.img_icon_2, img1);
                                views.setImageViewResource(R.id.img_icon_3, img2);
                                views.setImageViewResource(R.id.img_icon_4, img3);
                                views.setImageViewResource(R.id.img_icon_5, img4);
                            } catch (Exception e) {
                            }
                        } else {
                            // Without the interval the five slots take consecutive entries 0 to 4,
                            // so five entries are enough; the groups otherwise mirror the interval
                            // branch.
                            try {
                                temp = TextFormatter.formatTemperature(hourlyForecasts.get(0));
                                views.setTextViewText(R.id.w_hilow_1, temp);

                                temp = TextFormatter.formatTemperature(hourlyForecasts.get(1));
                                views.setTextViewText(R.id.w_hilow_2, temp);

                                temp = TextFormatter.formatTemperature(hourlyForecasts.get(2));
                                views.setTextViewText(R.id.w_hilow_3, temp);

                                temp = TextFormatter.formatTemperature(hourlyForecasts.get(3));
                                views.setTextViewText(R.id.w_hilow_4, temp);

                                temp = TextFormatter.formatTemperature(hourlyForecasts.get(4));
                                views.setTextViewText(R.id.w_hilow_5, temp);
                            } catch (Exception e) {
                            }

                            try {
                                temp = TextFormatter.formatTemperature(hourlyForecasts.get(0));
                                views.setTextViewText(R.id.w_hilow_1_s, temp);

                                temp = TextFormatter.formatTemperature(hourlyForecasts.get(1));
                                views.setTextViewText(R.id.w_hilow_2_s, temp);

                                temp = TextFormatter.formatTemperature(hourlyForecasts.get(2));
                                views.setTextViewText(R.id.w_hilow_3_s, temp);

                                temp = TextFormatter.formatTemperature(hourlyForecasts.get(3));
                                views.setTextViewText(R.id.w_hilow_4_s, temp);

                                temp = TextFormatter.formatTemperature(hourlyForecasts.get(4));
                                views.setTextViewText(R.id.w_hilow_5_s, temp);
                            } catch (Exception e) {
                            }

                            try {
                                if (AppUtils.isRtlLanguage()) {
                                    day = DateFormatter.formatHourLocalized(hourlyForecasts.get(0).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_1, day);

                                    day = DateFormatter.formatHourLocalized(hourlyForecasts.get(1).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_2, day);

                                    day = DateFormatter.formatHourLocalized(hourlyForecasts.get(2).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_3, day);

                                    day = DateFormatter.formatHourLocalized(hourlyForecasts.get(3).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_4, day);

                                    day = DateFormatter.formatHourLocalized(hourlyForecasts.get(4).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_5, day);
                                } else {
                                    day = DateFormatter.formatHour(hourlyForecasts.get(0).getTime(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_1, day);

                                    day = DateFormatter.formatHour(hourlyForecasts.get(1).getTime(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_2, day);

                                    day = DateFormatter.formatHour(hourlyForecasts.get(2).getTime(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_3, day);

                                    day = DateFormatter.formatHour(hourlyForecasts.get(3).getTime(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_4, day);

                                    day = DateFormatter.formatHour(hourlyForecasts.get(4).getTime(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_5, day);
                                }
                            } catch (Exception e) {
                            }

                            try {
                                if (AppUtils.isRtlLanguage()) {
                                    day = DateFormatter.formatHourLocalized(hourlyForecasts.get(0).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_1_s, day);

                                    day = DateFormatter.formatHourLocalized(hourlyForecasts.get(1).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_2_s, day);

                                    day = DateFormatter.formatHourLocalized(hourlyForecasts.get(2).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_3_s, day);

                                    day = DateFormatter.formatHourLocalized(hourlyForecasts.get(3).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_4_s, day);

                                    day = DateFormatter.formatHourLocalized(hourlyForecasts.get(4).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_5_s, day);
                                } else {
                                    day = DateFormatter.formatHour(hourlyForecasts.get(0).getTime(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_1_s, day);

                                    day = DateFormatter.formatHour(hourlyForecasts.get(1).getTime(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_2_s, day);

                                    day = DateFormatter.formatHour(hourlyForecasts.get(2).getTime(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_3_s, day);

                                    day = DateFormatter.formatHour(hourlyForecasts.get(3).getTime(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_4_s, day);

                                    day = DateFormatter.formatHour(hourlyForecasts.get(4).getTime(), settings.isRemoveHourZero());
                                    views.setTextViewText(R.id.w_day_5_s, day);
                                }
                            } catch (Exception e) {
                            }

                            try {
                                imageCode = hourlyForecasts.get(0).getIcon();
                                img = WeatherUtils.getIconResource(imageCode, p,
                                                                   3,
                                                                   settings.getWeatherProvider(),
                                                                   defaultWeatherData.session.details.sunrise,
                                                                   defaultWeatherData.session.details.sunset,
                                                                   hourlyForecasts.get(0).getTime());

                                imageCode = hourlyForecasts.get(1).getIcon();
                                img1 = WeatherUtils.getIconResource(imageCode, p,
                                                                    3,
                                                                    settings.getWeatherProvider(),
                                                                    defaultWeatherData.session.details.sunrise,
                                                                    defaultWeatherData.session.details.sunset,
                                                                    hourlyForecasts.get(1).getTime());

                                imageCode = hourlyForecasts.get(2).getIcon();
                                img2 = WeatherUtils.getIconResource(imageCode, p,
                                                                    3,
                                                                    settings.getWeatherProvider(),
                                                                    defaultWeatherData.session.details.sunrise,
                                                                    defaultWeatherData.session.details.sunset,
                                                                    hourlyForecasts.get(2).getTime());

                                imageCode = hourlyForecasts.get(3).getIcon();
                                img3 = WeatherUtils.getIconResource(imageCode, p,
                                                                    3,
                                                                    settings.getWeatherProvider(),
                                                                    defaultWeatherData.session.details.sunrise,
                                                                    defaultWeatherData.session.details.sunset,
                                                                    hourlyForecasts.get(3).getTime());

                                imageCode = hourlyForecasts.get(4).getIcon();
                                img4 = WeatherUtils.getIconResource(imageCode, p,
                                                                    3,
                                                                    settings.getWeatherProvider(),
                                                                    defaultWeatherData.session.details.sunrise,
                                                                    defaultWeatherData.session.details.sunset,
                                                                    hourlyForecasts.get(4).getTime());
                            } catch (Exception e) {
                            }

                            try {
                                views.setImageViewResource(R.id.img_icon_1, img);
                                views.setImageViewResource(R.id.img_icon_2, img1);
                                views.setImageViewResource(R.id.img_icon_3, img2);
                                views.setImageViewResource(R.id.img_icon_4, img3);
                                views.setImageViewResource(R.id.img_icon_5, img4);
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // Moon phase mode labels the slots with day names from the daily summaries
                        // and replaces the values and icons with each day's moon phase.
                        if (settings.isShowMoonPhase()) {
                            try {
                                // Day names are lower-cased in the default locale, looked up by
                                // name through StringHandler, and the result upper-cased: "Monday"
                                // is looked up as "monday" and the found text is shown in
                                // capitals.
                                views.setTextViewText(R.id.w_day_1, StringHandler.getStringByName(dailySummaries.get(0).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                views.setTextViewText(R.id.w_day_2, StringHandler.getStringByName(dailySummaries.get(1).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                views.setTextViewText(R.id.w_day_3, StringHandler.getStringByName(dailySummaries.get(2).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                views.setTextViewText(R.id.w_day_4, StringHandler.getStringByName(dailySummaries.get(3).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                views.setTextViewText(R.id.w_day_5, StringHandler.getStringByName(dailySummaries.get(4).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            } catch (Exception e) {
                            }

                            try {
                                views.setTextViewText(R.id.w_day_1_s, StringHandler.getStringByName(dailySummaries.get(0).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                views.setTextViewText(R.id.w_day_2_s, StringHandler.getStringByName(dailySummaries.get(1).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                views.setTextViewText(R.id.w_day_3_s, StringHandler.getStringByName(dailySummaries.get(2).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                views.setTextViewText(R.id.w_day_4_s, StringHandler.getStringByName(dailySummaries.get(3).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                views.setTextViewText(R.id.w_day_5_s, StringHandler.getStringByName(dailySummaries.get(4).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            } catch (Exception e) {
                            }

                            // Each day's date string is parsed with the pattern yyyy-MM-dd and set
                            // on a Calendar before that Calendar gets the chosen zone.
                            // Calendar.setTimeZone keeps the instant and recomputes the fields, so
                            // fields read from it are in the location's zone.
                            try {
                                Date dt = DateServices.getDateFromString(dailySummaries.get(0).getDate(), "yyyy-MM-dd");
                                Calendar c = Calendar.getInstance();
                                c.setTime(dt);
                                c.setTimeZone(localZone);
                                MoonPhaseHelper moonPhase = new MoonPhaseHelper(c);
                                // getIcon is cast to int and used directly as a drawable resource
                                // id, and the value slot shows getPercetage followed by a percent
                                // sign.
                                int phase = (int) moonPhase.getIcon();
                                String percentLabel = moonPhase.getPercetage() + "%";
                                views.setImageViewResource(R.id.img_icon_1, phase);
                                views.setTextViewText(R.id.w_hilow_1, percentLabel);
                                views.setTextViewText(R.id.w_hilow_1_s, percentLabel);

                                // All five days share one try, so a missing fourth summary leaves
                                // slots 4 and 5 with the layout's icon and text while slots 1 to 3
                                // keep their moon phases.
                                dt = DateServices.getDateFromString(dailySummaries.get(1).getDate(), "yyyy-MM-dd");
                                c = Calendar.getInstance();
                                c.setTime(dt);
                                c.setTimeZone(localZone);
                                moonPhase = new MoonPhaseHelper(c);
                                phase = (int) moonPhase.getIcon();
                                percentLabel = moonPhase.getPercetage() + "%";
                                views.setImageViewResource(R.id.img_icon_2, phase);
                                views.setTextViewText(R.id.w_hilow_2, percentLabel);
                                views.setTextViewText(R.id.w_hilow_2_s, percentLabel);

                                dt = DateServices.getDateFromString(dailySummaries.get(2).getDate(), "yyyy-MM-dd");
                                c = Calendar.getInstance();
                                c.setTime(dt);
                                c.setTimeZone(localZone);
                                moonPhase = new MoonPhaseHelper(c);
                                phase = (int) moonPhase.getIcon();
                                percentLabel = moonPhase.getPercetage() + "%";
                                views.setImageViewResource(R.id.img_icon_3, phase);
                                views.setTextViewText(R.id.w_hilow_3, percentLabel);
                                views.setTextViewText(R.id.w_hilow_3_s, percentLabel);

                                dt = DateServices.getDateFromString(dailySummaries.get(3).getDate(), "yyyy-MM-dd");
                                c = Calendar.getInstance();
                                c.setTime(dt);
                                c.setTimeZone(localZone);
                                moonPhase = new MoonPhaseHelper(c);
                                phase = (int) moonPhase.getIcon();
                                percentLabel = moonPhase.getPercetage() + "%";
                                views.setImageViewResource(R.id.img_icon_4, phase);
                                views.setTextViewText(R.id.w_hilow_4, percentLabel);
                                views.setTextViewText(R.id.w_hilow_4_s, percentLabel);

                                dt = DateServices.getDateFromString(dailySummaries.get(4).getDate(), "yyyy-MM-dd");
                                c = Calendar.getInstance();
                                c.setTime(dt);
                                c.setTimeZone(localZone);
                                moonPhase = new MoonPhaseHelper(c);
                                phase = (int) moonPhase.getIcon();
                                percentLabel = moonPhase.getPercetage() + "%";
                                views.setImageViewResource(R.id.img_icon_5, phase);
                                views.setTextViewText(R.id.w_hilow_5, percentLabel);
                                views.setTextViewText(R.id.w_hilow_5_s, percentLabel);
                            } catch (Exception e) {
                            }
                        } else {
                            // Default daily mode: formatted high and low per day, the same day
                            // labels as moon phase mode, and daily condition icons.
                            try {
                                // formatHighLow receives the whole summary; a list with fewer than
                                // five summaries stops the group at the first missing day.
                                views.setTextViewText(R.id.w_hilow_1, TextFormatter.formatHighLow(dailySummaries.get(0)));
                                views.setTextViewText(R.id.w_hilow_2, TextFormatter.formatHighLow(dailySummaries.get(1)));
                                views.setTextViewText(R.id.w_hilow_3, TextFormatter.formatHighLow(dailySummaries.get(2)));
                                views.setTextViewText(R.id.w_hilow_4, TextFormatter.formatHighLow(dailySummaries.get(3)));
                                views.setTextViewText(R.id.w_hilow_5, TextFormatter.formatHighLow(dailySummaries.get(4)));
                            } catch (Exception e) {
                            }

                            try {
                                views.setTextViewText(R.id.w_hilow_1_s, TextFormatter.formatHighLow(dailySummaries.get(0)));
                                views.setTextViewText(R.id.w_hilow_2_s, TextFormatter.formatHighLow(dailySummaries.get(1)));
                                views.setTextViewText(R.id.w_hilow_3_s, TextFormatter.formatHighLow(dailySummaries.get(2)));
                                views.setTextViewText(R.id.w_hilow_4_s, TextFormatter.formatHighLow(dailySummaries.get(3)));
                                views.setTextViewText(R.id.w_hilow_5_s, TextFormatter.formatHighLow(dailySummaries.get(4)));
                            } catch (Exception e) {
                            }

                            try {
                                views.setTextViewText(R.id.w_day_1, StringHandler.getStringByName(dailySummaries.get(0).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                views.setTextViewText(R.id.w_day_2, StringHandler.getStringByName(dailySummaries.get(1).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                views.setTextViewText(R.id.w_day_3, StringHandler.getStringByName(dailySummaries.get(2).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                views.setTextViewText(R.id.w_day_4, StringHandler.getStringByName(dailySummaries.get(3).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                views.setTextViewText(R.id.w_day_5, StringHandler.getStringByName(dailySummaries.get(4).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            } catch (Exception e) {
                            }

                            try {
                                views.setTextViewText(R.id.w_day_1_s, StringHandler.getStringByName(dailySummaries.get(0).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                views.setTextViewText(R.id.w_day_2_s, StringHandler.getStringByName(dailySummaries.get(1).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                views.setTextViewText(R.id.w_day_3_s, StringHandler.getStringByName(dailySummaries.get(2).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                views.setTextViewText(R.id.w_day_4_s, StringHandler.getStringByName(dailySummaries.get(3).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                views.setTextViewText(R.id.w_day_5_s, StringHandler.getStringByName(dailySummaries.get(4).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            } catch (Exception e) {
                            }

                            // Daily icons pass 2 and "void" for the three sun and time arguments.
                            try {
                                imageCode = dailySummaries.get(0).getIcon();
                                img = WeatherUtils.getIconResource(imageCode, p, 2, settings.getWeatherProvider(), "void", "void", "void");

                                imageCode = dailySummaries.get(1).getIcon();
                                img1 = WeatherUtils.getIconResource(imageCode, p, 2, settings.getWeatherProvider(), "void", "void", "void");

                                imageCode = dailySummaries.get(2).getIcon();
                                img2 = WeatherUtils.getIconResource(imageCode, p, 2, settings.getWeatherProvider(), "void", "void", "void");

                                imageCode = dailySummaries.get(3).getIcon();
                                img3 = WeatherUtils.getIconResource(imageCode, p, 2, settings.getWeatherProvider(), "void", "void", "void");

                                imageCode = dailySummaries.get(4).getIcon();
                                img4 = WeatherUtils.getIconResource(imageCode, p, 2, settings.getWeatherProvider(), "void", "void", "void");
                            } catch (Exception e) {
                            }

                            try {
                                views.setImageViewResource(R.id.img_icon_1, img);
                                views.setImageViewResource(R.id.img_icon_2, img1);
                                views.setImageViewResource(R.id.img_icon_3, img2);
                                views.setImageViewResource(R.id.img_icon_4, img3);
                                views.setImageViewResource(R.id.img_icon_5, img4);
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
            // Click targets and events are set for every id, including when no location exists or
            // the weather block failed.
            try {
                // With no locations MainActivity receives -1. The field keeps -1 for later ids in
                // this pass until a Counter reassigns it.
                if (settings.getLocationCount() == 0) locationIndex = -1;
                // Tapping the middle block opens MainActivity at the location on show, in a new
                // task, clearing activities above an existing instance.
                Intent defaultIntent = new Intent();
                defaultIntent.setClass(context, MainActivity.class);
                defaultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                               | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                defaultIntent.putExtra("locationIndex", locationIndex);
                PendingIntent piDefault;
                // The widget id as request code keeps one pending intent per widget. Intents that
                // differ only in extras would otherwise match, and FLAG_UPDATE_CURRENT would give
                // one widget another's index. FLAG_IMMUTABLE is added only from API 23, where the
                // flag exists.
                if (Build.VERSION.SDK_INT >= 23) {
                    piDefault = PendingIntent.getActivity(context, widgetId, defaultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    piDefault = PendingIntent.getActivity(context, widgetId, defaultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                views.setOnClickPendingIntent(R.id.w_mid_layout, piDefault);

                // Tapping the city line or today's icon sends ACTION_ROTATE_CITY back to this
                // provider with the widget id, which onReceive passes to a posted runnable.
                Intent defaultIntent2 = new Intent();
                defaultIntent2.setClass(context, WidgetWeather5x2FctCal.class);
                defaultIntent2.setAction(AppUtils.ACTION_ROTATE_CITY);
                defaultIntent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                PendingIntent piDefault2;
                if (Build.VERSION.SDK_INT >= 23) {
                    piDefault2 = PendingIntent.getBroadcast(context, widgetId, defaultIntent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    piDefault2 = PendingIntent.getBroadcast(context, widgetId, defaultIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                // With exactly one location these taps open the app like the middle block; any
                // other count, including zero, attaches the rotate broadcast.
                if (settings.getLocationCount() == 1) {
                    views.setOnClickPendingIntent(R.id.w_city_f, piDefault);
                    views.setOnClickPendingIntent(R.id.img_icon_today, piDefault);
                } else {
                    views.setOnClickPendingIntent(R.id.w_city_f, piDefault2);
                    views.setOnClickPendingIntent(R.id.img_icon_today, piDefault2);
                }

                // Only the visibility of w_date_f follows isShowDatetime; the date text above is
                // set either way.
                if (settings.isShowDatetime()) {
                    views.setViewVisibility(R.id.w_date_f, View.VISIBLE);
                } else {
                    views.setViewVisibility(R.id.w_date_f, View.GONE);
                }

                Date dt1 = new Date();
                long now1 = dt1.getTime();

                // calendar events within the next seven days
                Date dt2 = new Date();
                // 604800000 ms is 7 × 24 × 3,600,000, so the window runs from now to exactly one
                // week later.
                long now2 = dt2.getTime() + 604800000L;

                // Events come from settings for that window; at most the first two records are
                // shown, in the order the list returns them.
                ArrayList<ForecastRecord> records = settings.getCalendarEvents(now1, now2);
                String label = "";
                String unit = "";
                // piDefault3 and layoutIndex carry the last pending intent and target layout to
                // the single setOnClickPendingIntent after the branches, so every branch has to
                // leave the two consistent.
                PendingIntent piDefault3 = null;
                int layoutIndex = 0;
                if (records.size() > 0) {
                    // getUnit supplies the location line and becomes an empty string when null;
                    // getLabel supplies the title.
                    label = records.get(0).getUnit();
                    if (label == null) label = "";
                    views.setTextViewText(R.id.w_event_1, records.get(0).getLabel());
                    views.setTextViewText(R.id.w_event_1_s, records.get(0).getLabel());
                    views.setTextViewText(R.id.w_event_1_location, label);
                    views.setTextViewText(R.id.w_event_1_location_s, label);
                    // Level 0 formats the time with false as the last argument, any other level
                    // with true; getSequence and getExpiry are passed as the first two.
                    if (records.get(0).getLevel() == 0) {
                        views.setTextViewText(R.id.w_event_1_time, DateFormatter.formatEventTime(records.get(0).getSequence(), records.get(0).getExpiry(), false));
                        views.setTextViewText(R.id.w_event_1_time_s, DateFormatter.formatEventTime(records.get(0).getSequence(), records.get(0).getExpiry(), false));
                    } else {
                        views.setTextViewText(R.id.w_event_1_time, DateFormatter.formatEventTime(records.get(0).getSequence(), records.get(0).getExpiry(), true));
                        views.setTextViewText(R.id.w_event_1_time_s, DateFormatter.formatEventTime(records.get(0).getSequence(), records.get(0).getExpiry(), true));
                    }
                    // Tapping the first event sends ACTION_VIEW with the calendar events content
                    // URI, getTimestamp appended as the row id.
                    Intent piDefault5 = new Intent(Intent.ACTION_VIEW);
                    Uri.Builder builder = CalendarContract.Events.CONTENT_URI.buildUpon();
                    ContentUris.appendId(builder, records.get(0).getTimestamp());
                    piDefault5.setData(builder.build());
                    piDefault5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= 23) {
                        // Both event intents use request code 0; they stay separate pending
                        // intents because their data URIs differ, and FLAG_UPDATE_CURRENT
                        // refreshes the target each pass.
                        piDefault3 = PendingIntent.getActivity(context, 0, piDefault5, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        piDefault3 = PendingIntent.getActivity(context, 0, piDefault5, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    layoutIndex = R.id.w_ev_layout_1;
                    // The first event's tap is attached here directly, since layoutIndex and
                    // piDefault3 are then overwritten for the second layout.
                    views.setOnClickPendingIntent(layoutIndex, piDefault3);

                    // The second event mirrors the first; its intent is attached by the shared
                    // call after the branches.
                    if (records.size() > 1) {
                        unit = records.get(1).getUnit();
                        if (unit == null) unit = "";
                        views.setTextViewText(R.id.w_event_2, records.get(1).getLabel());
                        views.setTextViewText(R.id.w_event_2_s, records.get(1).getLabel());
                        views.setTextViewText(R.id.w_event_2_location, unit);
                        views.setTextViewText(R.id.w_event_2_location_s, unit);
                        if (records.get(1).getLevel() == 0) {
                            views.setTextViewText(R.id.w_event_2_time, DateFormatter.formatEventTime(records.get(1).getSequence(), records.get(1).getExpiry(), false));
                            views.setTextViewText(R.id.w_event_2_time_s, DateFormatter.formatEventTime(records.get(1).getSequence(), records.get(1).getExpiry(), false));
                        } else {
                            views.setTextViewText(R.id.w_event_2_time, DateFormatter.formatEventTime(records.get(1).getSequence(), records.get(1).getExpiry(), true));
                            views.setTextViewText(R.id.w_event_2_time_s, DateFormatter.formatEventTime(records.get(1).getSequence(), records.get(1).getExpiry(), true));
                        }
                        Intent piDefault6 = new Intent(Intent.ACTION_VIEW);
                        Uri.Builder builder2 = CalendarContract.Events.CONTENT_URI.buildUpon();
                        ContentUris.appendId(builder2, records.get(1).getTimestamp());
                        piDefault6.setData(builder2.build());
                        piDefault6.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        if (Build.VERSION.SDK_INT >= 23) {
                            piDefault3 = PendingIntent.getActivity(context, 0, piDefault6, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        } else {
                            piDefault3 = PendingIntent.getActivity(context, 0, piDefault6, PendingIntent.FLAG_UPDATE_CURRENT);
                        }
                        layoutIndex = R.id.w_ev_layout_2;
                    } else {
                        // With one event the second block is blanked and its tap cleared with
                        // null; the shared call after the branches sets null again.
                        views.setTextViewText(R.id.w_event_2, "");
                        views.setTextViewText(R.id.w_event_2_s, "");
                        views.setTextViewText(R.id.w_event_2_location, "");
                        views.setTextViewText(R.id.w_event_2_location_s, "");
                        views.setTextViewText(R.id.w_event_2_time, "");
                        views.setTextViewText(R.id.w_event_2_time_s, "");

                        layoutIndex = R.id.w_ev_layout_2;
                        views.setOnClickPendingIntent(layoutIndex, null);
                        piDefault3 = null;
                    }
                } else {
                    // With no events the first location line shows the no_events string, all other
                    // event text is blanked, and both event layouts get an intent that launches
                    // the calendar app.
                    views.setTextViewText(R.id.w_event_1, "");
                    views.setTextViewText(R.id.w_event_1_s, "");
                    views.setTextViewText(R.id.w_event_1_location, TextFormatter.getString(R.string.no_events));
                    views.setTextViewText(R.id.w_event_1_location_s, TextFormatter.getString(R.string.no_events));
                    views.setTextViewText(R.id.w_event_1_time, "");
                    views.setTextViewText(R.id.w_event_1_time_s, "");

                    views.setTextViewText(R.id.w_event_2, "");
                    views.setTextViewText(R.id.w_event_2_s, "");
                    views.setTextViewText(R.id.w_event_2_location, "");
                    views.setTextViewText(R.id.w_event_2_location_s, "");
                    views.setTextViewText(R.id.w_event_2_time, "");
                    views.setTextViewText(R.id.w_event_2_time_s, "");

                    // A missing calendar package or class is looked up through
                    // AppUtils.findCalendarApp. When a result comes back, the first row's second
                    // and third entries are saved into settings, so later passes reuse the stored
                    // pair.
                    String calPackage = settings.getCalPackage();
                    String calClass = settings.getCalClass();
                    if (calPackage.equals("") || calClass.equals("")) {
                        String[][] appInspected = AppUtils.findCalendarApp();
                        if (appInspected != null) {
                            settings.setCalPackage(appInspected[0][1]);
                            settings.setCalClass(appInspected[0][2]);
                        }
                    }
                    // The launcher intent targets the stored component with ACTION_MAIN and the
                    // launcher category; request code 101 keeps it apart from the event intents,
                    // which use 0.
                    Intent launchCalendar = (new Intent(Intent.ACTION_MAIN)).addCategory(Intent.CATEGORY_LAUNCHER);
                    ComponentName calendar = new ComponentName(settings.getCalPackage(), settings.getCalClass());
                    launchCalendar.setComponent(calendar);
                    if (Build.VERSION.SDK_INT >= 23) {
                        piDefault3 = PendingIntent.getActivity(context, 101, launchCalendar, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        piDefault3 = PendingIntent.getActivity(context, 101, launchCalendar, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    layoutIndex = R.id.w_ev_layout_1;
                    views.setOnClickPendingIntent(layoutIndex, piDefault3);
                    layoutIndex = R.id.w_ev_layout_2;
                }
                // Shared final attach: two events give layout 2 the second event's view intent,
                // one event gives it null, and no events give it the calendar launcher.
                views.setOnClickPendingIntent(layoutIndex, piDefault3);

            } catch (Exception e) {
            }

            // Each widget in the loop has its own copy of the shared views. A field that it fails
            // to set keeps the layout's text, colour or image.
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    /**
     * Creates each collaborator only while its field is null, so repeated calls from onReceive and
     * updateWidgets keep the existing objects, including ones set from outside. The Handler binds
     * to the calling thread's Looper, and its constructor throws on a thread without one.
     */
    public final void initFields() {
        if (settings == null) settings = AppSettings.getInstance();
        if (weatherStore == null) weatherStore = new LocationStore();
        if (handler == null) handler = new Handler();
    }

    /**
     * Lets the base class dispatch the standard widget broadcasts, then reacts to this provider's
     * own actions. Update, time-change and user-present broadcasts post an update task with 0, the
     * wakeup action posts one with 1, and the rotate action posts a runnable for the tapped
     * widget; each is queued on the handler rather than run inside this call.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {

        // For the system update action the base class calls onUpdate when widget ids are attached,
        // so such a broadcast both draws directly and, below, posts a Weather5x2CalTask.
        super.onReceive(context, intent);

        // Without an action nothing below can match, and initFields is not run.
        if ((context == null) || (intent == null) || (intent.getAction() == null)) {
            return;
        }

        // Needed before settings and handler are used below.
        initFields();

        if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) ||
                intent.getAction().equals(AppUtils.ACTION_APPWIDGET_UPDATE) ||
                intent.getAction().equals(Intent.ACTION_TIME_CHANGED) ||
                intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {

            // With no saved locations, either update action also broadcasts
            // ACTION_ENFORCE_WIDGET_UPDATE; the task is posted after it either way.
            if ((settings.getLocationCount() == 0) &&
                    (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                            || intent.getAction().equals(AppUtils.ACTION_APPWIDGET_UPDATE))) {
                context.sendBroadcast(new Intent(AppUtils.ACTION_ENFORCE_WIDGET_UPDATE));
            }

            // The task receives this provider instance and the context; 0 here and 1 for the
            // wakeup action are the only difference between the two posts.
            int alarmId = 0;

            handler.post(new Weather5x2CalTask(alarmId, context, this));
        }

        // A wakeup broadcast posts the same task type, with 1.
        if (intent.getAction().equals(AppUtils.ACTION_WAKEUP)) {
            int alarmId = 1;
            handler.post(new Weather5x2CalTask(alarmId, context, this));
        }

        if (intent.getAction().equals(AppUtils.ACTION_ROTATE_CITY)) {
            // Without the widget id extra the tap is ignored; the id is read with default 0 only
            // after its presence is checked, then posted to the runnable with this provider, 8 and
            // the context.
            if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                final int ids = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                handler.post(new androidx.profileinstaller.ActionRunnable(this, ids, 8, context));
            }
        }
    }


    /**
     * Called by the framework with the ids to refresh. Draws them through updateWidgets and
     * swallows any exception, so super.onUpdate still runs.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        try {
            updateWidgets(context, appWidgetManager, appWidgetIds);
        } catch (Exception e) {
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

}
