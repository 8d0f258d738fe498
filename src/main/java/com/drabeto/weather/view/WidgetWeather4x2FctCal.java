/*
 * Keeps a home-screen widget showing current weather for one saved location, five forecast slots
 * and up to two upcoming calendar events. onReceive answers update, clock-change, unlock, wakeup
 * and rotate broadcasts by posting runnables to a Handler, while onUpdate and updateAllWidgets
 * call updateWidgetViews directly. updateWidgetViews styles one RemoteViews, clones it for each
 * widget id, fills it from the LocationStore caches and AppSettings values, wires the click
 * targets and pushes it through AppWidgetManager. The settings, store, handler and locationIndex
 * fields are shared instance state, so initDependencies has to run before any of them is read.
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
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.CalendarContract;
import app.forecast.Widget4x2FctCalUpdater;
import com.drabeto.weather.controller.MoonPhaseHelper;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.drabeto.weather.R;

import app.alerts.AppUtils;
import app.alerts.LocationStore;
import app.alerts.AppSettings;

import app.model.Counter;
import app.model.ForecastRecord;
import app.model.HourlyForecast;
import app.model.StringRecord;
import app.model.WeatherData;
import app.model.WeatherSummary;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;


import weather.WeatherUtils;

import dates.DateFormatter;

import text.TextFormatter;

/**
 * The public fields are read throughout updateWidgetViews and can be assigned from outside before
 * initDependencies runs; in that case the assigned values are kept, because only null fields are
 * filled.
 */
public class WidgetWeather4x2FctCal extends AppWidgetProvider {
    /**
     * Slot used when a widget's stored index points past the last saved location. Slot 0 is also
     * the one that always keeps the device time zone and is treated separately in the
     * city-visibility rules below.
     */
    public static final int DEFAULT_INDEX = 0;
    /**
     * Location slot of the widget currently being drawn. It is set per id inside the loop and
     * keeps its last value when an id has no counter, so a fresh provider starts at 0 while later
     * ids in one pass can start from the previous id's slot. It is set to -1 when no locations are
     * saved, and whatever it holds is put into the launch intent.
     */
    public int locationIndex = DEFAULT_INDEX;

    /**
     * Filled from AppSettings.getInstance when null. Every style, format and visibility choice in
     * updateWidgetViews is read from it on each call, so a changed setting appears on the next
     * redraw without any extra step here.
     */
    public AppSettings settings;
    /**
     * Supplies the per-widget counters, the cached weather record by slot index and the daily and
     * hourly forecast lists by the record's id. A new instance is created when the field is null.
     */
    public LocationStore locationStore;
    /**
     * A Handler created with no Looper argument binds to the Looper of the thread that constructs
     * it. When that is the thread running onReceive, posted updater and rotate runnables run on
     * that thread after onReceive returns.
     */
    public Handler handler;

    /**
     * Fills only fields that are still null, so repeated calls cost little and never replace a
     * value set earlier. Both onReceive and updateWidgetViews call it first, because every later
     * step dereferences these fields without its own null check.
     */
    public final void initDependencies() {
        if (settings == null) {
            settings = AppSettings.getInstance();
        }
        if (locationStore == null) {
            locationStore = new LocationStore();
        }
        if (handler == null) {
            handler = new Handler();
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base provider's onReceive runs before the custom handling, so a standard update
        // broadcast carrying widget ids reaches onUpdate and is drawn at once, and the same action
        // is then also matched below and queued again through the handler.
        super.onReceive(context, intent);

        // A null context, intent or action returns before any field is initialised, which also
        // keeps the equals calls below from running on a null action string.
        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }

        // Ensures settings and handler exist, since the location count check and every post below
        // use them.
        initDependencies();

        // Four actions share one path: the framework update action, the app's own update action, a
        // clock change and the device being unlocked. For example, after the user sets the clock,
        // TIME_SET queues a redraw so the date and time text follows the new clock.
        if (intent.getAction().equals("android.appwidget.action.APPWIDGET_UPDATE")
                || intent.getAction().equals(AppUtils.ACTION_APPWIDGET_UPDATE)
                || intent.getAction().equals("android.intent.action.TIME_SET")
                || intent.getAction().equals("android.intent.action.USER_PRESENT")) {
            // Only the two update actions trigger this extra broadcast, and only when no location
            // is saved; TIME_SET and USER_PRESENT never send it. The updater is still posted
            // afterwards in every matching case.
            if (settings.getLocationCount() == 0 && (intent.getAction().equals("android.appwidget.action.APPWIDGET_UPDATE")
                    || intent.getAction().equals(AppUtils.ACTION_APPWIDGET_UPDATE))) {
                context.sendBroadcast(new Intent(AppUtils.ACTION_ENFORCE_WIDGET_UPDATE));
            }
            // The updater is built with the context and this provider instance and runs later from
            // the handler queue, not inside onReceive.
            handler.post(new Widget4x2FctCalUpdater(context, this));
        }

        // Checked on its own rather than in the block above; it queues the same updater. An action
        // that matches none of these checks does nothing beyond super.onReceive.
        if (intent.getAction().equals(AppUtils.ACTION_WAKEUP)) {
            handler.post(new Widget4x2FctCalUpdater(context, this));
        }

        // The rotate broadcast is acted on only when it carries the appWidgetId extra; the rotate
        // intent built in updateWidgetViews always puts it. Because the extra is known to exist,
        // the INVALID_APPWIDGET_ID default is returned only if it is not stored as an int.
        if (intent.getAction().equals(AppUtils.ACTION_ROTATE_CITY) && intent.hasExtra("appWidgetId")) {
            int appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            // Unlike the other cases, this posts an ActionRunnable rather than the updater,
            // passing this provider, the tapped widget's id, the constant 5 and the context.
            handler.post(new androidx.profileinstaller.ActionRunnable(this, appWidgetId, 5, context));
        }
    }

    /**
     * Draws the given ids synchronously when the framework calls for an update. Any exception
     * thrown while drawing is swallowed so that the base onUpdate still runs and the callback
     * never fails.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        try {
            updateWidgetViews(context, appWidgetManager, appWidgetIds);
        } catch (Exception ignored) {
        }

        // Runs after drawing, whether drawing completed or threw.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Builds one RemoteViews and gives every id in the array a copy of it. Per-widget values such as
     * the location, the click targets and the events are set on that copy before each
     * updateAppWidget call.
     */
    public final void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // updateWidgetViews is public and reached from onUpdate and updateAllWidgets, neither of
        // which initialises the fields, so it must do so before reading settings on the next line.
        initDependencies();

        // Read once for the shared views; the per-id city colouring below reads
        // settings.getTextColor() again instead of using this value.
        final int textColor = settings.getTextColor();
        // With text shadow off the colour is Color.TRANSPARENT, whose value is 0 with alpha 0, so
        // the shadow twin views are painted fully see-through and show nothing.
        final int shadowColor = settings.isEnableTextShadow() ? settings.getTextShadowColor() : Color.TRANSPARENT;
        // The fixed-height setting picks one of two layouts, and every later call in this method
        // targets the same view ids whichever one is chosen.
        RemoteViews remoteView = settings.isFixedWidgetHeight() 
                ? new RemoteViews(context.getPackageName(), R.layout.widget_nx2_fct_cal_fixed) 
                : new RemoteViews(context.getPackageName(), R.layout.widget_nx2_fct_cal);

        // Styles 0 to 5 each set the top background, the three separators and the middle layout's
        // background; any other value skips the switch and leaves the layout's own defaults. Style
        // 5 is the only one that paints a solid colour taken from settings instead of a drawable.
        switch (settings.getWidgetStyle()) {
            case 0:
                // A resource id of 0 removes the background, so style 0 leaves the top view and
                // middle layout with no backing and hides all three separators.
                remoteView.setInt(R.id.TopView, "setBackgroundResource", 0);
                remoteView.setViewVisibility(R.id.sep_line, View.GONE);
                remoteView.setViewVisibility(R.id.sep_line_5, View.GONE);
                remoteView.setViewVisibility(R.id.sep_line_4, View.GONE);
                remoteView.setInt(R.id.w_mid_layout, "setBackgroundResource", 0);
                break;
            case 1:
                // Style 1 uses its own top drawable, shows only sep_line_5 and gives the middle
                // layout a separate background drawable.
                remoteView.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s1);
                remoteView.setViewVisibility(R.id.sep_line, View.GONE);
                remoteView.setViewVisibility(R.id.sep_line_5, View.VISIBLE);
                remoteView.setViewVisibility(R.id.sep_line_4, View.GONE);
                remoteView.setInt(R.id.w_mid_layout, "setBackgroundResource", R.drawable.mid_widget_background);
                break;
            case 2:
                // Styles 2, 3 and 4 share this top drawable and differ only in separators and the
                // middle background; style 2 shows sep_line and sep_line_5.
                remoteView.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s2);
                remoteView.setViewVisibility(R.id.sep_line, View.VISIBLE);
                remoteView.setViewVisibility(R.id.sep_line_5, View.VISIBLE);
                remoteView.setViewVisibility(R.id.sep_line_4, View.GONE);
                remoteView.setInt(R.id.w_mid_layout, "setBackgroundResource", 0);
                break;
            case 3:
                remoteView.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s2);
                // INVISIBLE hides the separators but keeps the space they take in the layout,
                // whereas GONE removes them from the layout entirely, so style 3 keeps the same
                // spacing as style 2 without drawn lines.
                remoteView.setViewVisibility(R.id.sep_line, View.INVISIBLE);
                remoteView.setViewVisibility(R.id.sep_line_5, View.INVISIBLE);
                remoteView.setViewVisibility(R.id.sep_line_4, View.GONE);
                remoteView.setInt(R.id.w_mid_layout, "setBackgroundResource", 0);
                break;
            case 4:
                remoteView.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s2);
                remoteView.setViewVisibility(R.id.sep_line, View.GONE);
                remoteView.setViewVisibility(R.id.sep_line_5, View.VISIBLE);
                // Style 4 is the only one that shows sep_line_4, and it pairs that with a
                // dedicated middle background drawable.
                remoteView.setViewVisibility(R.id.sep_line_4, View.VISIBLE);
                remoteView.setInt(R.id.w_mid_layout, "setBackgroundResource", R.drawable.clock_bg_style_4);
                break;
            case 5:
                remoteView.setViewVisibility(R.id.sep_line, View.INVISIBLE);
                remoteView.setViewVisibility(R.id.sep_line_5, View.INVISIBLE);
                remoteView.setViewVisibility(R.id.sep_line_4, View.GONE);
                remoteView.setInt(R.id.w_mid_layout, "setBackgroundResource", 0);
                // Style 5 sets no background resource on the top view; the colour from
                // getWidgetBgColor is applied instead, so any ARGB value the user chose, including
                // its alpha, is used as is.
                remoteView.setInt(R.id.TopView, "setBackgroundColor", settings.getWidgetBgColor());
                break;
        }

        // Colours and sizes are applied once to the shared views before the loop, so every clone
        // starts with them; per-id code only overrides the colours of the two city views.
        applyTextColor(remoteView, textColor);
        // The "_s" twin views get the shadow colour rather than the text colour, so the shadow
        // setting controls them alone; see the transparent case above.
        applySmallTextColor(remoteView, shadowColor);
        // Sizes are derived from one base value; for example, a base of 14 gives the city 14, the
        // condition 10, the date, temperature and forecast rows 12, event titles 13 and event
        // times and places 11.
        applyTextSizes(remoteView, settings.getWidgetTextSize());

        // Each id starts from a copy of the shared views, so nothing of the id before it carries over.
        RemoteViews sharedViews = remoteView;
        // The counter lookup and the provider-info check are outside any try block here, so an
        // exception from them leaves this method and is caught by its caller; failures inside the
        // two try blocks below still end with updateAppWidget for this id.
        for (int appWidgetId : appWidgetIds) {
            remoteView = sharedViews.clone();
            // A missing provider info skips only this id, so any ids after it in the array still
            // get their update on this pass.
            if (AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId) == null) {continue;}
            // Each widget id has its own counter in the store, which holds the location slot that
            // widget shows.
            Counter counter = locationStore.getCounter(appWidgetId);
            if (counter != null) {
                locationIndex = counter.getIndex();
                // Keeps the slot inside the saved list. Example: with 3 saved locations and a
                // stored index of 4, 4 is greater than 2, so slot 0 is drawn and the counter
                // reset. With 0 locations the bound is -1, so any stored index is reset to 0.
                if (locationIndex > settings.getLocationCount() - 1) {
                    locationIndex = DEFAULT_INDEX;
                    counter.resetIndex();
                }
            } else {
                // First draw for this id: a counter starting at the reset index is stored with the
                // widget id passed to setCount. locationIndex is not changed here, so this draw
                // uses whatever value the field already holds.
                Counter newCounter = new Counter();
                newCounter.resetIndex();
                newCounter.setCount(appWidgetId);
                locationStore.addCounter(newCounter);
            }

            // Weather fields are filled only when at least one location exists. The whole block
            // sits in one try, so any exception, such as from dereferencing the cached record's
            // session details, stops filling the remaining weather views for this id while the
            // click and event section below still runs.
            if (settings.getLocationCount() > 0) {
                try {
                    final WeatherData cachedWeatherData = locationStore.getWeatherData(locationIndex);
                    // The device time zone is the default. It is replaced only for a slot above 0
                    // with local-time display on; for example slot 2 with that setting builds a
                    // zone from the saved offset and DST strings, while slot 0 always keeps the
                    // device zone.
                    TimeZone timeZone = java.util.TimeZone.getDefault();
                    // Both strings are read even when the device zone is kept, so a null session
                    // or details object throws here for every slot, before any weather view is
                    // set.
                    String offset = cachedWeatherData.session.details.timeZoneOffset;
                    String dst = cachedWeatherData.session.details.dstOffset;
                    if (locationIndex > 0 && settings.isDisplayLocaltime()) {
                        timeZone = TimezoneHelper.GetTimezoneFromSavedTZ(offset, dst);
                    }
                    // The time string is built in the chosen zone and honours the remove-hour-zero
                    // setting before any AM/PM stripping.
                    String timeStr = DateServices.GetDefaultTime(settings.isRemoveHourZero(), timeZone);
                    // Only " AM" and " PM" preceded by a space are removed; for example "7:05 PM"
                    // becomes "7:05". Formats without that suffix pass through unchanged.
                    if (!settings.isShowAmpm()) {
                        timeStr = timeStr.replace(" AM", "");
                        timeStr = timeStr.replace(" PM", "");
                    }
                    // Localisation runs after stripping, so it receives the time without the AM/PM
                    // suffix when that setting is off.
                    if (AppUtils.isRtlLanguage())
                        timeStr = DateFormatter.localizeTime(Locale.getDefault(), timeStr, settings.isRemoveHourZero());
                    // The current instant is formatted with the user's date pattern in the same
                    // zone as the time, then joined with a single space, and the same text goes to
                    // the main view and its twin.
                    String dateStr = DateServices.GetDateByFormat(new Date(), settings.getDateFormat(), timeZone, settings.isRemoveHourZero()) + " " + timeStr;
                    remoteView.setTextViewText(R.id.w_date, dateStr);
                    remoteView.setTextViewText(R.id.w_date_s, dateStr);

                    // Both city views always receive the same text; which one the user sees is
                    // decided only by colour in the block below.
                    if (settings.isShowDetailedAddress()) {
                        remoteView.setTextViewText(R.id.w_city, cachedWeatherData.address);
                        remoteView.setTextViewText(R.id.w_city_center, cachedWeatherData.address);
                    } else {
                        remoteView.setTextViewText(R.id.w_city_center, cachedWeatherData.name);
                        remoteView.setTextViewText(R.id.w_city, cachedWeatherData.name);
                    }
                    // Centring works by colour: the unused city view is painted with
                    // color_transparent instead of being hidden, so both views keep their place in
                    // the layout. The visible one takes the text colour read again from settings.
                    if (settings.isCenterLocation())  {
                        remoteView.setTextColor(R.id.w_city, context.getResources().getColor(R.color.color_transparent));
                        remoteView.setTextColor(R.id.w_city_center, settings.getTextColor());
                        if (locationIndex == 0 && settings.isGetMyLocation()) {
                            if (settings.isShowDetailedAddress()) {
                                remoteView.setTextViewText(R.id.w_city, cachedWeatherData.address);
                                remoteView.setTextViewText(R.id.w_city_center, cachedWeatherData.address);
                            } else {
                                remoteView.setTextViewText(R.id.w_city_center, cachedWeatherData.name);
                                remoteView.setTextViewText(R.id.w_city, cachedWeatherData.name);
                            }
                        }
                    } else {
                        remoteView.setTextColor(R.id.w_city_center, context.getResources().getColor(R.color.color_transparent));
                        remoteView.setTextColor(R.id.w_city, settings.getTextColor());
                    }

                    // With location display off, the inner if and its else decide: the else
                    // belongs to the isShowSecondary check. When secondary display is on, only
                    // slot 0 hides both city views; when it is off, every slot hides them. With
                    // location display on, nothing here runs.
                    if (!settings.isShowLocation())
                        if (settings.isShowSecondary()) {
                            if (locationIndex == 0) {
                                remoteView.setTextColor(R.id.w_city_center, context.getResources().getColor(R.color.color_transparent));
                                remoteView.setTextColor(R.id.w_city, context.getResources().getColor(R.color.color_transparent));
                            }
                        }
                        else {
                            remoteView.setTextColor(R.id.w_city_center, context.getResources().getColor(R.color.color_transparent));
                            remoteView.setTextColor(R.id.w_city, context.getResources().getColor(R.color.color_transparent));
                        }

                    // The current icon code is turned into a condition name, which StringHandler
                    // then resolves by name into the text shown in both condition views.
                    String curCond = WeatherUtils.getConditionText(cachedWeatherData.session.details.icon);
                    remoteView.setTextViewText(R.id.w_cond, StringHandler.getStringByName(curCond));
                    remoteView.setTextViewText(R.id.w_cond_s, StringHandler.getStringByName(curCond));

                    // The place is built once and passed to every icon lookup
                    // below.
                    final StringRecord tempsUnitRecord = new StringRecord(cachedWeatherData.latitude, cachedWeatherData.longitude);
                    // The today icon is looked up in mode 1 with the literal "void" for the last
                    // three arguments, where the hourly lookups below pass sunrise, sunset and the
                    // slot time.
                    remoteView.setImageViewResource(
                            R.id.img_icon_today,
                            WeatherUtils.getIconResource(cachedWeatherData.session.details.icon, tempsUnitRecord, 1, settings.getWeatherProvider(), "void", "void", "void")
                    );

                    // Both the main temperature view and its twin get the same text formatted from
                    // the current details.
                    remoteView.setTextViewText(R.id.w_temp, TextFormatter.formatTemperature(cachedWeatherData.session.details));
                    remoteView.setTextViewText(R.id.w_temp_s, TextFormatter.formatTemperature(cachedWeatherData.session.details));

                    // Forecast lists are looked up by the cached record's id, not by the slot
                    // index used for the cached record itself.
                    ArrayList<WeatherSummary> weatherSummaryList = locationStore.getDailyForecasts(cachedWeatherData.id);
                    // Three ways to fill the five slots: hourly entries three apart, hourly
                    // entries in a row, or daily summaries showing either moon phase or high and
                    // low.
                    if (settings.isShowHourlyForecast()) {
                        ArrayList<HourlyForecast> hourlyForecastList = locationStore.getHourlyForecasts(cachedWeatherData.id);
                        // Uses entries 0, 3, 6, 9 and 12, so all five slots need at least 13
                        // entries. Example: with 10 entries, slots 1 to 4 are set and reading
                        // index 12 throws, leaving slot 5 as it was.
                        if (settings.isWidget3HourInterval()) {
                            // Each group of five calls has its own try, so an exception stops only
                            // the rest of that group; views already set in the group keep their
                            // text and the next group still runs.
                            try {
                                remoteView.setTextViewText(R.id.w_hilow_1, TextFormatter.formatTemperature(hourlyForecastList.get(0)));
                                remoteView.setTextViewText(R.id.w_hilow_2, TextFormatter.formatTemperature(hourlyForecastList.get(3)));
                                remoteView.setTextViewText(R.id.w_hilow_3, TextFormatter.formatTemperature(hourlyForecastList.get(6)));
                                remoteView.setTextViewText(R.id.w_hilow_4, TextFormatter.formatTemperature(hourlyForecastList.get(9)));
                                remoteView.setTextViewText(R.id.w_hilow_5, TextFormatter.formatTemperature(hourlyForecastList.get(12)));
                            } catch (Exception ignored) {
                            }

                            try {
                                remoteView.setTextViewText(R.id.w_hilow_1_s, TextFormatter.formatTemperature(hourlyForecastList.get(0)));
                                remoteView.setTextViewText(R.id.w_hilow_2_s, TextFormatter.formatTemperature(hourlyForecastList.get(3)));
                                remoteView.setTextViewText(R.id.w_hilow_3_s, TextFormatter.formatTemperature(hourlyForecastList.get(6)));
                                remoteView.setTextViewText(R.id.w_hilow_4_s, TextFormatter.formatTemperature(hourlyForecastList.get(9)));
                                remoteView.setTextViewText(R.id.w_hilow_5_s, TextFormatter.formatTemperature(hourlyForecastList.get(12)));
                            } catch (Exception ignored) {
                            }

                            try {
                                // For right-to-left languages the hour is formatted with the
                                // default locale through formatHourLocalized; otherwise formatHour
                                // is used. Both honour the remove-hour-zero setting.
                                if (AppUtils.isRtlLanguage()) {
                                    remoteView.setTextViewText(R.id.w_day_1, DateFormatter.formatHourLocalized(hourlyForecastList.get(0).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    remoteView.setTextViewText(R.id.w_day_2, DateFormatter.formatHourLocalized(hourlyForecastList.get(3).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    remoteView.setTextViewText(R.id.w_day_3, DateFormatter.formatHourLocalized(hourlyForecastList.get(6).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    remoteView.setTextViewText(R.id.w_day_4, DateFormatter.formatHourLocalized(hourlyForecastList.get(9).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    remoteView.setTextViewText(R.id.w_day_5, DateFormatter.formatHourLocalized(hourlyForecastList.get(12).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                } else {
                                    remoteView.setTextViewText(R.id.w_day_1, DateFormatter.formatHour(hourlyForecastList.get(0).getTime(), settings.isRemoveHourZero()));
                                    remoteView.setTextViewText(R.id.w_day_2, DateFormatter.formatHour(hourlyForecastList.get(3).getTime(), settings.isRemoveHourZero()));
                                    remoteView.setTextViewText(R.id.w_day_3, DateFormatter.formatHour(hourlyForecastList.get(6).getTime(), settings.isRemoveHourZero()));
                                    remoteView.setTextViewText(R.id.w_day_4, DateFormatter.formatHour(hourlyForecastList.get(9).getTime(), settings.isRemoveHourZero()));
                                    remoteView.setTextViewText(R.id.w_day_5, DateFormatter.formatHour(hourlyForecastList.get(12).getTime(), settings.isRemoveHourZero()));
                                }
                            } catch (Exception ignored) {
                            }

                            try {
                                if (AppUtils.isRtlLanguage()) {
                                    remoteView.setTextViewText(R.id.w_day_1_s, DateFormatter.formatHourLocalized(hourlyForecastList.get(0).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    remoteView.setTextViewText(R.id.w_day_2_s, DateFormatter.formatHourLocalized(hourlyForecastList.get(3).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    remoteView.setTextViewText(R.id.w_day_3_s, DateFormatter.formatHourLocalized(hourlyForecastList.get(6).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    remoteView.setTextViewText(R.id.w_day_4_s, DateFormatter.formatHourLocalized(hourlyForecastList.get(9).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    remoteView.setTextViewText(R.id.w_day_5_s, DateFormatter.formatHourLocalized(hourlyForecastList.get(12).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                } else {
                                    remoteView.setTextViewText(R.id.w_day_1_s, DateFormatter.formatHour(hourlyForecastList.get(0).getTime(), settings.isRemoveHourZero()));
                                    remoteView.setTextViewText(R.id.w_day_2_s, DateFormatter.formatHour(hourlyForecastList.get(3).getTime(), settings.isRemoveHourZero()));
                                    remoteView.setTextViewText(R.id.w_day_3_s, DateFormatter.formatHour(hourlyForecastList.get(6).getTime(), settings.isRemoveHourZero()));
                                    remoteView.setTextViewText(R.id.w_day_4_s, DateFormatter.formatHour(hourlyForecastList.get(9).getTime(), settings.isRemoveHourZero()));
                                    remoteView.setTextViewText(R.id.w_day_5_s, DateFormatter.formatHour(hourlyForecastList.get(12).getTime(), settings.isRemoveHourZero()));
                                }
                            } catch (Exception ignored) {
                            }

                            // Icons start at 0 and are set one by one inside a single try, so
                            // after an exception the slots not yet reached still hold 0 when
                            // passed to the image views below.
                            int forecastIcon1 = 0;
                            int forecastIcon2 = 0;
                            int forecastIcon3 = 0;
                            int forecastIcon4 = 0;
                            int forecastIcon5 = 0;
                            try {
                                // Hourly icons use mode 3 and get the current day's sunrise and
                                // sunset plus each slot's own time, so every slot is compared
                                // against the same sunrise and sunset values.
                                forecastIcon1 = WeatherUtils.getIconResource(
                                        hourlyForecastList.get(0).getIcon(),
                                        tempsUnitRecord,
                                        3,
                                        settings.getWeatherProvider(),
                                        cachedWeatherData.session.details.sunrise,
                                        cachedWeatherData.session.details.sunset,
                                        hourlyForecastList.get(0).getTime()
                                );
                                forecastIcon2 = WeatherUtils.getIconResource(
                                        hourlyForecastList.get(3).getIcon(),
                                        tempsUnitRecord,
                                        3,
                                        settings.getWeatherProvider(),
                                        cachedWeatherData.session.details.sunrise,
                                        cachedWeatherData.session.details.sunset,
                                        hourlyForecastList.get(3).getTime()
                                );
                                forecastIcon3 = WeatherUtils.getIconResource(
                                        hourlyForecastList.get(6).getIcon(),
                                        tempsUnitRecord,
                                        3,
                                        settings.getWeatherProvider(),
                                        cachedWeatherData.session.details.sunrise,
                                        cachedWeatherData.session.details.sunset,
                                        hourlyForecastList.get(6).getTime()
                                );
                                forecastIcon4 = WeatherUtils.getIconResource(
                                        hourlyForecastList.get(9).getIcon(),
                                        tempsUnitRecord,
                                        3,
                                        settings.getWeatherProvider(),
                                        cachedWeatherData.session.details.sunrise,
                                        cachedWeatherData.session.details.sunset,
                                        hourlyForecastList.get(9).getTime()
                                );
                                forecastIcon5 = WeatherUtils.getIconResource(
                                        hourlyForecastList.get(12).getIcon(),
                                        tempsUnitRecord,
                                        3,
                                        settings.getWeatherProvider(),
                                        cachedWeatherData.session.details.sunrise,
                                        cachedWeatherData.session.details.sunset,
                                        hourlyForecastList.get(12).getTime()
                                );
                            } catch (Exception ignored) {
                            }
                            try {
                                // All five image views are set, including any slot whose icon
                                // lookup did not complete and therefore still holds 0.
                                remoteView.setImageViewResource(R.id.img_icon_1, forecastIcon1);
                                remoteView.setImageViewResource(R.id.img_icon_2, forecastIcon2);
                                remoteView.setImageViewResource(R.id.img_icon_3, forecastIcon3);
                                remoteView.setImageViewResource(R.id.img_icon_4, forecastIcon4);
                                remoteView.setImageViewResource(R.id.img_icon_5, forecastIcon5);
                            } catch (Exception ignored) {
                            }
                        } else {
                            // Uses entries 0 to 4 in a row, so five entries fill every slot. With
                            // 3 entries, slots 1 to 3 are set and reading index 3 throws, leaving
                            // slots 4 and 5 as they were.
                            try {
                                remoteView.setTextViewText(R.id.w_hilow_1, TextFormatter.formatTemperature(hourlyForecastList.get(0)));
                                remoteView.setTextViewText(R.id.w_hilow_2, TextFormatter.formatTemperature(hourlyForecastList.get(1)));
                                remoteView.setTextViewText(R.id.w_hilow_3, TextFormatter.formatTemperature(hourlyForecastList.get(2)));
                                remoteView.setTextViewText(R.id.w_hilow_4, TextFormatter.formatTemperature(hourlyForecastList.get(3)));
                                remoteView.setTextViewText(R.id.w_hilow_5, TextFormatter.formatTemperature(hourlyForecastList.get(4)));
                            } catch (Exception ignored) {
                            }

                            try {
                                remoteView.setTextViewText(R.id.w_hilow_1_s, TextFormatter.formatTemperature(hourlyForecastList.get(0)));
                                remoteView.setTextViewText(R.id.w_hilow_2_s, TextFormatter.formatTemperature(hourlyForecastList.get(1)));
                                remoteView.setTextViewText(R.id.w_hilow_3_s, TextFormatter.formatTemperature(hourlyForecastList.get(2)));
                                remoteView.setTextViewText(R.id.w_hilow_4_s, TextFormatter.formatTemperature(hourlyForecastList.get(3)));
                                remoteView.setTextViewText(R.id.w_hilow_5_s, TextFormatter.formatTemperature(hourlyForecastList.get(4)));
                            } catch (Exception ignored) {
                            }

                            try {
                                if (AppUtils.isRtlLanguage()) {
                                    remoteView.setTextViewText(R.id.w_day_1, DateFormatter.formatHourLocalized(hourlyForecastList.get(0).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    remoteView.setTextViewText(R.id.w_day_2, DateFormatter.formatHourLocalized(hourlyForecastList.get(1).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    remoteView.setTextViewText(R.id.w_day_3, DateFormatter.formatHourLocalized(hourlyForecastList.get(2).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    remoteView.setTextViewText(R.id.w_day_4, DateFormatter.formatHourLocalized(hourlyForecastList.get(3).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    remoteView.setTextViewText(R.id.w_day_5, DateFormatter.formatHourLocalized(hourlyForecastList.get(4).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                } else {
                                    remoteView.setTextViewText(R.id.w_day_1, DateFormatter.formatHour(hourlyForecastList.get(0).getTime(), settings.isRemoveHourZero()));
                                    remoteView.setTextViewText(R.id.w_day_2, DateFormatter.formatHour(hourlyForecastList.get(1).getTime(), settings.isRemoveHourZero()));
                                    remoteView.setTextViewText(R.id.w_day_3, DateFormatter.formatHour(hourlyForecastList.get(2).getTime(), settings.isRemoveHourZero()));
                                    remoteView.setTextViewText(R.id.w_day_4, DateFormatter.formatHour(hourlyForecastList.get(3).getTime(), settings.isRemoveHourZero()));
                                    remoteView.setTextViewText(R.id.w_day_5, DateFormatter.formatHour(hourlyForecastList.get(4).getTime(), settings.isRemoveHourZero()));
                                }
                            } catch (Exception ignored) {
                            }

                            try {
                                if (AppUtils.isRtlLanguage()) {
                                    remoteView.setTextViewText(R.id.w_day_1_s, DateFormatter.formatHourLocalized(hourlyForecastList.get(0).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    remoteView.setTextViewText(R.id.w_day_2_s, DateFormatter.formatHourLocalized(hourlyForecastList.get(1).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    remoteView.setTextViewText(R.id.w_day_3_s, DateFormatter.formatHourLocalized(hourlyForecastList.get(2).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    remoteView.setTextViewText(R.id.w_day_4_s, DateFormatter.formatHourLocalized(hourlyForecastList.get(3).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    remoteView.setTextViewText(R.id.w_day_5_s, DateFormatter.formatHourLocalized(hourlyForecastList.get(4).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                } else {
                                    remoteView.setTextViewText(R.id.w_day_1_s, DateFormatter.formatHour(hourlyForecastList.get(0).getTime(), settings.isRemoveHourZero()));
                                    remoteView.setTextViewText(R.id.w_day_2_s, DateFormatter.formatHour(hourlyForecastList.get(1).getTime(), settings.isRemoveHourZero()));
                                    remoteView.setTextViewText(R.id.w_day_3_s, DateFormatter.formatHour(hourlyForecastList.get(2).getTime(), settings.isRemoveHourZero()));
                                    remoteView.setTextViewText(R.id.w_day_4_s, DateFormatter.formatHour(hourlyForecastList.get(3).getTime(), settings.isRemoveHourZero()));
                                    remoteView.setTextViewText(R.id.w_day_5_s, DateFormatter.formatHour(hourlyForecastList.get(4).getTime(), settings.isRemoveHourZero()));
                                }
                            } catch (Exception ignored) {
                            }

                            // Same defaulting as the three-hour branch: icons not reached before
                            // an exception stay 0.
                            int forecastIcon1 = 0;
                            int forecastIcon2 = 0;
                            int forecastIcon3 = 0;
                            int forecastIcon4 = 0;
                            int forecastIcon5 = 0;
                            try {
                                // Same mode 3 lookup as above, but for the consecutive entries 0
                                // to 4 rather than every third entry.
                                forecastIcon1 = WeatherUtils.getIconResource(
                                        hourlyForecastList.get(0).getIcon(),
                                        tempsUnitRecord,
                                        3,
                                        settings.getWeatherProvider(),
                                        cachedWeatherData.session.details.sunrise,
                                        cachedWeatherData.session.details.sunset,
                                        hourlyForecastList.get(0).getTime()
                                );
                                forecastIcon2 = WeatherUtils.getIconResource(
                                        hourlyForecastList.get(1).getIcon(),
                                        tempsUnitRecord,
                                        3,
                                        settings.getWeatherProvider(),
                                        cachedWeatherData.session.details.sunrise,
                                        cachedWeatherData.session.details.sunset,
                                        hourlyForecastList.get(1).getTime()
                                );
                                forecastIcon3 = WeatherUtils.getIconResource(
                                        hourlyForecastList.get(2).getIcon(),
                                        tempsUnitRecord,
                                        3,
                                        settings.getWeatherProvider(),
                                        cachedWeatherData.session.details.sunrise,
                                        cachedWeatherData.session.details.sunset,
                                        hourlyForecastList.get(2).getTime()
                                );
                                forecastIcon4 = WeatherUtils.getIconResource(
                                        hourlyForecastList.get(3).getIcon(),
                                        tempsUnitRecord,
                                        3,
                                        settings.getWeatherProvider(),
                                        cachedWeatherData.session.details.sunrise,
                                        cachedWeatherData.session.details.sunset,
                                        hourlyForecastList.get(3).getTime()
                                );
                                forecastIcon5 = WeatherUtils.getIconResource(
                                        hourlyForecastList.get(4).getIcon(),
                                        tempsUnitRecord,
                                        3,
                                        settings.getWeatherProvider(),
                                        cachedWeatherData.session.details.sunrise,
                                        cachedWeatherData.session.details.sunset,
                                        hourlyForecastList.get(4).getTime()
                                );
                            } catch (Exception ignored) {
                            }
                            try {
                                remoteView.setImageViewResource(R.id.img_icon_1, forecastIcon1);
                                remoteView.setImageViewResource(R.id.img_icon_2, forecastIcon2);
                                remoteView.setImageViewResource(R.id.img_icon_3, forecastIcon3);
                                remoteView.setImageViewResource(R.id.img_icon_4, forecastIcon4);
                                remoteView.setImageViewResource(R.id.img_icon_5, forecastIcon5);
                            } catch (Exception ignored) {
                            }
                        }
                    } else {
                        // Moon-phase mode keeps the daily day names but replaces each slot's icon
                        // and text with moon data for that day's date.
                        if (settings.isShowMoonPhase()) {
                            try {
                                // The day name is lower-cased, looked up by name and then upper-cased,
                                // so the final text is all upper case in the default locale.
                                remoteView.setTextViewText(R.id.w_day_1, StringHandler.getStringByName(weatherSummaryList.get(0).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteView.setTextViewText(R.id.w_day_2, StringHandler.getStringByName(weatherSummaryList.get(1).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteView.setTextViewText(R.id.w_day_3, StringHandler.getStringByName(weatherSummaryList.get(2).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteView.setTextViewText(R.id.w_day_4, StringHandler.getStringByName(weatherSummaryList.get(3).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteView.setTextViewText(R.id.w_day_5, StringHandler.getStringByName(weatherSummaryList.get(4).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            } catch (Exception ignored) {
                            }

                            try {
                                // The twin views get the same upper-cased day names as the main
                                // views, in their own try.
                                remoteView.setTextViewText(R.id.w_day_1_s, StringHandler.getStringByName(weatherSummaryList.get(0).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteView.setTextViewText(R.id.w_day_2_s, StringHandler.getStringByName(weatherSummaryList.get(1).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteView.setTextViewText(R.id.w_day_3_s, StringHandler.getStringByName(weatherSummaryList.get(2).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteView.setTextViewText(R.id.w_day_4_s, StringHandler.getStringByName(weatherSummaryList.get(3).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteView.setTextViewText(R.id.w_day_5_s, StringHandler.getStringByName(weatherSummaryList.get(4).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            } catch (Exception ignored) {
                            }

                            // Each day's date string is parsed with the yyyy-MM-dd pattern and put
                            // into a Calendar. setTimeZone after setTime keeps the parsed instant
                            // and makes its calendar fields read in the chosen zone. One try
                            // covers all five days, so a failure on day 3 leaves days 1 and 2 set.
                            try {
                                Date sunriseDate = DateServices.getDateFromString(weatherSummaryList.get(0).getDate(), "yyyy-MM-dd");
                                Calendar calSunriseDate = Calendar.getInstance();
                                calSunriseDate.setTime(sunriseDate);
                                calSunriseDate.setTimeZone(timeZone);
                                MoonPhaseHelper dayInfo1 = new MoonPhaseHelper(calSunriseDate);
                                // The icon value is cast to int for use as a drawable id. The
                                // percentage is joined with "%" as Java prints it, and the same
                                // text goes to the main view and its twin.
                                int iconMoon = (int)dayInfo1.getIcon();
                                String pop = dayInfo1.getPercetage() + "%";
                                remoteView.setImageViewResource(R.id.img_icon_1, iconMoon);
                                remoteView.setTextViewText(R.id.w_hilow_1, pop);
                                remoteView.setTextViewText(R.id.w_hilow_1_s, pop);

                                // Each following day repeats the same steps with its own summary
                                // entry; the Calendar is created anew for each day rather than
                                // reused.
                                sunriseDate = DateServices.getDateFromString(weatherSummaryList.get(1).getDate(), "yyyy-MM-dd");
                                calSunriseDate = Calendar.getInstance();
                                calSunriseDate.setTime(sunriseDate);
                                calSunriseDate.setTimeZone(timeZone);
                                MoonPhaseHelper dayInfo2 = new MoonPhaseHelper(calSunriseDate);
                                iconMoon = (int)dayInfo2.getIcon();
                                pop = dayInfo2.getPercetage() + "%";
                                remoteView.setImageViewResource(R.id.img_icon_2, iconMoon);
                                remoteView.setTextViewText(R.id.w_hilow_2, pop);
                                remoteView.setTextViewText(R.id.w_hilow_2_s, pop);

                                sunriseDate = DateServices.getDateFromString(weatherSummaryList.get(2).getDate(), "yyyy-MM-dd");
                                calSunriseDate = Calendar.getInstance();
                                calSunriseDate.setTime(sunriseDate);
                                calSunriseDate.setTimeZone(timeZone);
                                MoonPhaseHelper dayInfo3 = new MoonPhaseHelper(calSunriseDate);
                                iconMoon = (int)dayInfo3.getIcon();
                                pop = dayInfo3.getPercetage() + "%";
                                remoteView.setImageViewResource(R.id.img_icon_3, iconMoon);
                                remoteView.setTextViewText(R.id.w_hilow_3, pop);
                                remoteView.setTextViewText(R.id.w_hilow_3_s, pop);

                                sunriseDate = DateServices.getDateFromString(weatherSummaryList.get(3).getDate(), "yyyy-MM-dd");
                                calSunriseDate = Calendar.getInstance();
                                calSunriseDate.setTime(sunriseDate);
                                calSunriseDate.setTimeZone(timeZone);
                                MoonPhaseHelper dayInfo4 = new MoonPhaseHelper(calSunriseDate);
                                iconMoon = (int)dayInfo4.getIcon();
                                pop = dayInfo4.getPercetage() + "%";
                                remoteView.setImageViewResource(R.id.img_icon_4, iconMoon);
                                remoteView.setTextViewText(R.id.w_hilow_4, pop);
                                remoteView.setTextViewText(R.id.w_hilow_4_s, pop);

                                sunriseDate = DateServices.getDateFromString(weatherSummaryList.get(4).getDate(), "yyyy-MM-dd");
                                calSunriseDate = Calendar.getInstance();
                                calSunriseDate.setTime(sunriseDate);
                                calSunriseDate.setTimeZone(timeZone);
                                MoonPhaseHelper dayInfo5 = new MoonPhaseHelper(calSunriseDate);
                                iconMoon = (int)dayInfo5.getIcon();
                                pop = dayInfo5.getPercetage() + "%";
                                remoteView.setImageViewResource(R.id.img_icon_5, iconMoon);
                                remoteView.setTextViewText(R.id.w_hilow_5, pop);
                                remoteView.setTextViewText(R.id.w_hilow_5_s, pop);
                            } catch (Exception ignored) {
                            }

                        } else {

                            try {
                                // In the default daily mode each slot shows the formatted high and
                                // low for its day, from summary entries 0 to 4.
                                remoteView.setTextViewText(R.id.w_hilow_1, TextFormatter.formatHighLow(weatherSummaryList.get(0)));
                                remoteView.setTextViewText(R.id.w_hilow_2, TextFormatter.formatHighLow(weatherSummaryList.get(1)));
                                remoteView.setTextViewText(R.id.w_hilow_3, TextFormatter.formatHighLow(weatherSummaryList.get(2)));
                                remoteView.setTextViewText(R.id.w_hilow_4, TextFormatter.formatHighLow(weatherSummaryList.get(3)));
                                remoteView.setTextViewText(R.id.w_hilow_5, TextFormatter.formatHighLow(weatherSummaryList.get(4)));
                            } catch (Exception ignored) {
                            }

                            try {
                                remoteView.setTextViewText(R.id.w_hilow_1_s, TextFormatter.formatHighLow(weatherSummaryList.get(0)));
                                remoteView.setTextViewText(R.id.w_hilow_2_s, TextFormatter.formatHighLow(weatherSummaryList.get(1)));
                                remoteView.setTextViewText(R.id.w_hilow_3_s, TextFormatter.formatHighLow(weatherSummaryList.get(2)));
                                remoteView.setTextViewText(R.id.w_hilow_4_s, TextFormatter.formatHighLow(weatherSummaryList.get(3)));
                                remoteView.setTextViewText(R.id.w_hilow_5_s, TextFormatter.formatHighLow(weatherSummaryList.get(4)));
                            } catch (Exception ignored) {
                            }

                            try {
                                // The day names are looked up and upper-cased exactly as in the
                                // moon-phase branch.
                                remoteView.setTextViewText(R.id.w_day_1, StringHandler.getStringByName(weatherSummaryList.get(0).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteView.setTextViewText(R.id.w_day_2, StringHandler.getStringByName(weatherSummaryList.get(1).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteView.setTextViewText(R.id.w_day_3, StringHandler.getStringByName(weatherSummaryList.get(2).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteView.setTextViewText(R.id.w_day_4, StringHandler.getStringByName(weatherSummaryList.get(3).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteView.setTextViewText(R.id.w_day_5, StringHandler.getStringByName(weatherSummaryList.get(4).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            } catch (Exception ignored) {
                            }

                            try {
                                remoteView.setTextViewText(R.id.w_day_1_s, StringHandler.getStringByName(weatherSummaryList.get(0).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteView.setTextViewText(R.id.w_day_2_s, StringHandler.getStringByName(weatherSummaryList.get(1).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteView.setTextViewText(R.id.w_day_3_s, StringHandler.getStringByName(weatherSummaryList.get(2).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteView.setTextViewText(R.id.w_day_4_s, StringHandler.getStringByName(weatherSummaryList.get(3).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteView.setTextViewText(R.id.w_day_5_s, StringHandler.getStringByName(weatherSummaryList.get(4).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            } catch (Exception ignored) {
                            }

                            // Daily icons start at 0 and are filled in one try, so any slot not
                            // reached keeps 0 when set below.
                            int forecastIcon1 = 0;
                            int forecastIcon2 = 0;
                            int forecastIcon3 = 0;
                            int forecastIcon4 = 0;
                            int forecastIcon5 = 0;
                            try {
                                // Daily icons use mode 2 with the literal "void" for the last
                                // three arguments, like the today icon.
                                forecastIcon1 = WeatherUtils.getIconResource(
                                        weatherSummaryList.get(0).getIcon(),
                                        tempsUnitRecord,
                                        2,
                                        settings.getWeatherProvider(),
                                        "void",
                                        "void",
                                        "void"
                                );
                                forecastIcon2 = WeatherUtils.getIconResource(
                                        weatherSummaryList.get(1).getIcon(),
                                        tempsUnitRecord,
                                        2,
                                        settings.getWeatherProvider(),
                                        "void",
                                        "void",
                                        "void"
                                );
                                forecastIcon3 = WeatherUtils.getIconResource(
                                        weatherSummaryList.get(2).getIcon(),
                                        tempsUnitRecord,
                                        2,
                                        settings.getWeatherProvider(),
                                        "void",
                                        "void",
                                        "void"
                                );
                                forecastIcon4 = WeatherUtils.getIconResource(
                                        weatherSummaryList.get(3).getIcon(),
                                        tempsUnitRecord,
                                        2,
                                        settings.getWeatherProvider(),
                                        "void",
                                        "void",
                                        "void"
                                );
                                forecastIcon5 = WeatherUtils.getIconResource(
                                        weatherSummaryList.get(4).getIcon(),
                                        tempsUnitRecord,
                                        2,
                                        settings.getWeatherProvider(),
                                        "void",
                                        "void",
                                        "void"
                                );
                            } catch (Exception ignored) {
                            }
                            try {
                                // All five image views are set whether or not each daily lookup
                                // completed.
                                remoteView.setImageViewResource(R.id.img_icon_1, forecastIcon1);
                                remoteView.setImageViewResource(R.id.img_icon_2, forecastIcon2);
                                remoteView.setImageViewResource(R.id.img_icon_3, forecastIcon3);
                                remoteView.setImageViewResource(R.id.img_icon_4, forecastIcon4);
                                remoteView.setImageViewResource(R.id.img_icon_5, forecastIcon5);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            // Click targets and events are set for every id, including when no locations exist or
            // the weather block stopped early; this block has its own try.
            try {
                // With no saved locations the launch intent carries -1 instead of a slot index.
                if (settings.getLocationCount() == 0) {
                    locationIndex = -1;
                }
                // Explicit launch of MainActivity carrying the slot index. NEW_TASK is needed
                // because the intent starts from outside an activity, and CLEAR_TOP brings an
                // existing MainActivity forward rather than stacking another one.
                Intent launchApp = new Intent();
                launchApp.setClass(context, MainActivity.class);
                launchApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launchApp.putExtra("locationIndex", locationIndex);
                // The widget id is the request code, so each widget gets its own PendingIntent.
                // Extras do not take part in PendingIntent matching, so with one shared code every
                // widget would share one intent, and FLAG_UPDATE_CURRENT would leave only the last
                // slot index. FLAG_IMMUTABLE is added from API 23 on.
                final PendingIntent detailsPendingIntent =
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                ? PendingIntent.getActivity(context, appWidgetId, launchApp, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                                : PendingIntent.getActivity(context, appWidgetId, launchApp, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteView.setOnClickPendingIntent(R.id.w_mid_layout, detailsPendingIntent);

                // Explicit broadcast back to this provider with the rotate action and this widget
                // id, which onReceive checks for before posting its rotate runnable.
                Intent rotateIntent = new Intent();
                rotateIntent.setClass(context, WidgetWeather4x2FctCal.class);
                rotateIntent.setAction(AppUtils.ACTION_ROTATE_CITY);
                rotateIntent.putExtra("appWidgetId", appWidgetId);
                // Also keyed by the widget id, so a tap always carries the id of the widget that
                // was tapped.
                final PendingIntent imgPendingIntent =
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                ? PendingIntent.getBroadcast(context, appWidgetId, rotateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                                : PendingIntent.getBroadcast(context, appWidgetId, rotateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Exactly one location sends taps on the city row and today icon to the details
                // screen; zero or two and more locations send them to the rotate broadcast.
                if (settings.getLocationCount() == 1) {
                    remoteView.setOnClickPendingIntent(R.id.w_city_f, detailsPendingIntent);
                    remoteView.setOnClickPendingIntent(R.id.img_icon_today, detailsPendingIntent);
                } else {
                    remoteView.setOnClickPendingIntent(R.id.w_city_f, imgPendingIntent);
                    remoteView.setOnClickPendingIntent(R.id.img_icon_today, imgPendingIntent);
                }

                // The date row is shown or removed from the layout on each draw, so turning the
                // setting off frees its space.
                if (settings.isShowDate()) {
                    remoteView.setViewVisibility(R.id.w_date_f, View.VISIBLE);
                } else {
                    remoteView.setViewVisibility(R.id.w_date_f, View.GONE);
                }

                // region Events
                final ArrayList<ForecastRecord> eventsList = AppSettings.getCalendarEvents(
                        new Date().getTime(),
                        (new Date()).getTime() + (7 * 24 * 60 * 60 * 1000)
                );
                PendingIntent calPendingIntent;
                // The events window runs from now to seven days ahead: 7 * 24 * 60 * 60 * 1000 is
                // 604,800,000 ms, which still fits in int arithmetic before it is added to the
                // long start time.
                if (eventsList.size() > 0) {
                    // A null event place becomes an empty string so the place views are cleared
                    // rather than left with stale text.
                    String location = eventsList.get(0).getUnit() == null ? "" : eventsList.get(0).getUnit();
                    remoteView.setTextViewText(R.id.w_event_1, eventsList.get(0).getLabel());
                    remoteView.setTextViewText(R.id.w_event_1_s, eventsList.get(0).getLabel());
                    remoteView.setTextViewText(R.id.w_event_1_location, location);
                    remoteView.setTextViewText(R.id.w_event_1_location_s, location);
                    // A level of 0 passes false as the last argument to formatEventTime and any
                    // other level passes true; start and end come from the sequence and expiry
                    // values.
                    if (eventsList.get(0).getLevel() == 0) {
                        remoteView.setTextViewText(R.id.w_event_1_time, DateFormatter.formatEventTime(eventsList.get(0).getSequence(), eventsList.get(0).getExpiry(), false));
                        remoteView.setTextViewText(R.id.w_event_1_time_s, DateFormatter.formatEventTime(eventsList.get(0).getSequence(), eventsList.get(0).getExpiry(), false));
                    } else {
                        remoteView.setTextViewText(R.id.w_event_1_time, DateFormatter.formatEventTime(eventsList.get(0).getSequence(), eventsList.get(0).getExpiry(), true));
                        remoteView.setTextViewText(R.id.w_event_1_time_s, DateFormatter.formatEventTime(eventsList.get(0).getSequence(), eventsList.get(0).getExpiry(), true));
                    }
                    // The event is opened by appending its id from getTimestamp to the calendar
                    // events content URI as a path segment.
                    Intent calIntent = new Intent(Intent.ACTION_VIEW);
                    Uri.Builder builder = CalendarContract.Events.CONTENT_URI.buildUpon();
                    ContentUris.appendId(builder, eventsList.get(0).getTimestamp());
                    calIntent.setData(builder.build());
                    calIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Both event rows use request code 0, but their intents differ in the data
                    // URI, which does take part in PendingIntent matching, so they stay separate
                    // whenever the two event ids differ.
                    calPendingIntent =
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                    ? PendingIntent.getActivity(context, 0, calIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                                    : PendingIntent.getActivity(context, 0, calIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // Taps on the whole first event row open that event.
                    remoteView.setOnClickPendingIntent(R.id.w_ev_layout_1, calPendingIntent);
                    // The second row is filled only when a second event exists, with the same
                    // steps as the first row using entry 1.
                    if (eventsList.size() > 1) {
                        location = eventsList.get(1).getUnit() == null ? "" : eventsList.get(1).getUnit();
                        remoteView.setTextViewText(R.id.w_event_2, eventsList.get(1).getLabel());
                        remoteView.setTextViewText(R.id.w_event_2_s, eventsList.get(1).getLabel());
                        remoteView.setTextViewText(R.id.w_event_2_location, location);
                        remoteView.setTextViewText(R.id.w_event_2_location_s, location);
                        if (eventsList.get(1).getLevel() == 0) {
                            remoteView.setTextViewText(R.id.w_event_2_time, DateFormatter.formatEventTime(eventsList.get(1).getSequence(), eventsList.get(1).getExpiry(), false));
                            remoteView.setTextViewText(R.id.w_event_2_time_s, DateFormatter.formatEventTime(eventsList.get(1).getSequence(), eventsList.get(1).getExpiry(), false));
                        } else {
                            remoteView.setTextViewText(R.id.w_event_2_time, DateFormatter.formatEventTime(eventsList.get(1).getSequence(), eventsList.get(1).getExpiry(), true));
                            remoteView.setTextViewText(R.id.w_event_2_time_s, DateFormatter.formatEventTime(eventsList.get(1).getSequence(), eventsList.get(1).getExpiry(), true));
                        }
                        calIntent = new Intent(Intent.ACTION_VIEW);
                        builder = CalendarContract.Events.CONTENT_URI.buildUpon();
                        ContentUris.appendId(builder, eventsList.get(1).getTimestamp());
                        calIntent.setData(builder.build());
                        calIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        calPendingIntent =
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                        ? PendingIntent.getActivity(context, 0, calIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                                        : PendingIntent.getActivity(context, 0, calIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        remoteView.setOnClickPendingIntent(R.id.w_ev_layout_2, calPendingIntent);
                    } else {
                        // When there is only one event, the second row is blanked and its click is
                        // removed. The middle layout's click is set again to the details target
                        // set earlier.
                        remoteView.setTextViewText(R.id.w_event_2, "");
                        remoteView.setTextViewText(R.id.w_event_2_s, "");
                        remoteView.setTextViewText(R.id.w_event_2_location, "");
                        remoteView.setTextViewText(R.id.w_event_2_location_s, "");
                        remoteView.setTextViewText(R.id.w_event_2_time, "");
                        remoteView.setTextViewText(R.id.w_event_2_time_s, "");
                        remoteView.setOnClickPendingIntent(R.id.w_ev_layout_2, null);
                        calPendingIntent = null;
                        remoteView.setOnClickPendingIntent(R.id.w_mid_layout, detailsPendingIntent);
                    }
                } else {
                    // With no events, the first row's place views show the no-events text, and
                    // every other event field on both rows is cleared.
                    remoteView.setTextViewText(R.id.w_event_1, "");
                    remoteView.setTextViewText(R.id.w_event_1_s, "");
                    remoteView.setTextViewText(R.id.w_event_1_location, TextFormatter.getString(R.string.no_events));
                    remoteView.setTextViewText(R.id.w_event_1_location_s, TextFormatter.getString(R.string.no_events));
                    remoteView.setTextViewText(R.id.w_event_1_time, "");
                    remoteView.setTextViewText(R.id.w_event_1_time_s, "");
                    remoteView.setTextViewText(R.id.w_event_2, "");
                    remoteView.setTextViewText(R.id.w_event_2_s, "");
                    remoteView.setTextViewText(R.id.w_event_2_location, "");
                    remoteView.setTextViewText(R.id.w_event_2_location_s, "");
                    remoteView.setTextViewText(R.id.w_event_2_time, "");
                    remoteView.setTextViewText(R.id.w_event_2_time_s, "");

                    // When no calendar app is stored, the first entry from findCalendarApp is
                    // saved into settings; columns 1 and 2 of row 0 become the package and class.
                    // A null result leaves the stored values as they were.
                    if (settings.getCalPackage().equals("") || settings.getCalClass().equals("")) { //get default calendar app
                        final String[][] calArray = AppUtils.findCalendarApp();
                        if (calArray != null) {
                            settings.setCalPackage(calArray[0][1]);
                            settings.setCalClass(calArray[0][2]);
                        }
                    }
                    // Launcher-style intent aimed at the stored calendar component, so tapping an
                    // empty event area opens the calendar app itself rather than a specific event.
                    Intent i = new Intent(Intent.ACTION_MAIN)
                            .addCategory(Intent.CATEGORY_LAUNCHER)
                            .setComponent(new ComponentName(settings.getCalPackage(), settings.getCalClass()));
                    // Request code 101 is fixed and shared by all widgets; since the intent only
                    // depends on the stored package and class, every widget resolves to the same
                    // target.
                    calPendingIntent =
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                    ? PendingIntent.getActivity(context, 101, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                                    : PendingIntent.getActivity(context, 101, i, PendingIntent.FLAG_UPDATE_CURRENT);
                    // Both rows share the one calendar PendingIntent, so a tap anywhere in the
                    // empty events area opens the calendar app.
                    remoteView.setOnClickPendingIntent(R.id.w_ev_layout_1, calPendingIntent);
                    remoteView.setOnClickPendingIntent(R.id.w_ev_layout_2, calPendingIntent);
                }
                // endregion
            } catch (Exception ignored) {
            }
            // Sent once per id after both sections, so any part filled before an exception is
            // still pushed to the widget.
            appWidgetManager.updateAppWidget(appWidgetId, remoteView);
        }
    }

    /**
     * Paints the primary text views with one colour. Only the two city views are recoloured
     * afterwards per id, so every other primary view keeps this colour for the whole pass.
     */
    public static void applyTextColor(RemoteViews remoteView, int color) {
        remoteView.setTextColor(R.id.w_city, color);
        remoteView.setTextColor(R.id.w_city_center, color);
        remoteView.setTextColor(R.id.w_cond, color);
        remoteView.setTextColor(R.id.w_date, color);
        remoteView.setTextColor(R.id.w_temp, color);
        remoteView.setTextColor(R.id.w_day_1, color);
        remoteView.setTextColor(R.id.w_hilow_1, color);
        remoteView.setTextColor(R.id.w_day_2, color);
        remoteView.setTextColor(R.id.w_hilow_2, color);
        remoteView.setTextColor(R.id.w_day_3, color);
        remoteView.setTextColor(R.id.w_hilow_3, color);
        remoteView.setTextColor(R.id.w_day_4, color);
        remoteView.setTextColor(R.id.w_hilow_4, color);
        remoteView.setTextColor(R.id.w_day_5, color);
        remoteView.setTextColor(R.id.w_hilow_5, color);
        remoteView.setTextColor(R.id.w_event_1, color);
        remoteView.setTextColor(R.id.w_event_1_time, color);
        remoteView.setTextColor(R.id.w_event_1_location, color);
        remoteView.setTextColor(R.id.w_event_2, color);
        remoteView.setTextColor(R.id.w_event_2_time, color);
        remoteView.setTextColor(R.id.w_event_2_location, color);
    }

    /**
     * Mirrors applyTextColor for the "_s" twin views; the city has no twin here, so its shadow is
     * never coloured by this method.
     */
    public static void applySmallTextColor(RemoteViews remoteView, int color) {
        remoteView.setTextColor(R.id.w_cond_s, color);
        remoteView.setTextColor(R.id.w_date_s, color);
        remoteView.setTextColor(R.id.w_temp_s, color);
        remoteView.setTextColor(R.id.w_day_1_s, color);
        remoteView.setTextColor(R.id.w_hilow_1_s, color);
        remoteView.setTextColor(R.id.w_day_2_s, color);
        remoteView.setTextColor(R.id.w_hilow_2_s, color);
        remoteView.setTextColor(R.id.w_day_3_s, color);
        remoteView.setTextColor(R.id.w_hilow_3_s, color);
        remoteView.setTextColor(R.id.w_day_4_s, color);
        remoteView.setTextColor(R.id.w_hilow_4_s, color);
        remoteView.setTextColor(R.id.w_day_5_s, color);
        remoteView.setTextColor(R.id.w_hilow_5_s, color);
        remoteView.setTextColor(R.id.w_event_1_s, color);
        remoteView.setTextColor(R.id.w_event_1_time_s, color);
        remoteView.setTextColor(R.id.w_event_1_location_s, color);
        remoteView.setTextColor(R.id.w_event_2_s, color);
        remoteView.setTextColor(R.id.w_event_2_time_s, color);
        remoteView.setTextColor(R.id.w_event_2_location_s, color);
    }

    /**
     * All sizes are in dip and derived from one base: city views use it as is, conditions subtract
     * 4, date, temperature and forecast rows subtract 2, event titles subtract 1, and event times
     * and places subtract 3.
     */
    public static void applyTextSizes(RemoteViews remoteView, int widgetTextSize) {
        remoteView.setTextViewTextSize(R.id.w_city, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize);
        remoteView.setTextViewTextSize(R.id.w_city_center, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize);
        remoteView.setTextViewTextSize(R.id.w_cond, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 4);
        remoteView.setTextViewTextSize(R.id.w_date, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 2);
        remoteView.setTextViewTextSize(R.id.w_temp, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 2);
        remoteView.setTextViewTextSize(R.id.w_day_1, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 2);
        remoteView.setTextViewTextSize(R.id.w_hilow_1, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 2);
        remoteView.setTextViewTextSize(R.id.w_day_2, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 2);
        remoteView.setTextViewTextSize(R.id.w_hilow_2, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 2);
        remoteView.setTextViewTextSize(R.id.w_day_3, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 2);
        remoteView.setTextViewTextSize(R.id.w_hilow_3, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 2);
        remoteView.setTextViewTextSize(R.id.w_day_4, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 2);
        remoteView.setTextViewTextSize(R.id.w_hilow_4, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 2);
        remoteView.setTextViewTextSize(R.id.w_day_5, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 2);
        remoteView.setTextViewTextSize(R.id.w_hilow_5, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 2);
        remoteView.setTextViewTextSize(R.id.w_event_1, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 1);
        remoteView.setTextViewTextSize(R.id.w_event_1_time, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 3);
        remoteView.setTextViewTextSize(R.id.w_event_1_location, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 3);
        remoteView.setTextViewTextSize(R.id.w_event_2, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 1);
        remoteView.setTextViewTextSize(R.id.w_event_2_time, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 3);
        remoteView.setTextViewTextSize(R.id.w_event_2_location, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 3);

        // Each twin view gets the same offset as its primary view, so the pair draws at the same
        // size and lines up.
        remoteView.setTextViewTextSize(R.id.w_cond_s, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 4);
        remoteView.setTextViewTextSize(R.id.w_date_s, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 2);
        remoteView.setTextViewTextSize(R.id.w_temp_s, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 2);
        remoteView.setTextViewTextSize(R.id.w_day_1_s, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 2);
        remoteView.setTextViewTextSize(R.id.w_hilow_1_s, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 2);
        remoteView.setTextViewTextSize(R.id.w_day_2_s, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 2);
        remoteView.setTextViewTextSize(R.id.w_hilow_2_s, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 2);
        remoteView.setTextViewTextSize(R.id.w_day_3_s, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 2);
        remoteView.setTextViewTextSize(R.id.w_hilow_3_s, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 2);
        remoteView.setTextViewTextSize(R.id.w_day_4_s, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 2);
        remoteView.setTextViewTextSize(R.id.w_hilow_4_s, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 2);
        remoteView.setTextViewTextSize(R.id.w_day_5_s, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 2);
        remoteView.setTextViewTextSize(R.id.w_hilow_5_s, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 2);
        remoteView.setTextViewTextSize(R.id.w_event_1_s, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 1);
        remoteView.setTextViewTextSize(R.id.w_event_1_time_s, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 3);
        remoteView.setTextViewTextSize(R.id.w_event_1_location_s, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 3);
        remoteView.setTextViewTextSize(R.id.w_event_2_s, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 1);
        remoteView.setTextViewTextSize(R.id.w_event_2_time_s, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 3);
        remoteView.setTextViewTextSize(R.id.w_event_2_location_s, TypedValue.COMPLEX_UNIT_DIP, widgetTextSize - 3);
    }

    /**
     * Redraws every placed instance of this provider in one pass; exceptions are swallowed,
     * including those from the counter lookup that updateWidgetViews does not catch itself.
     */
    public final void updateAllWidgets(Context context) {
        try {
            ComponentName thisWidget = new ComponentName(context, WidgetWeather4x2FctCal.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // The ids come from the manager for this exact provider class, so instances of other
            // widget classes are not included.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

            // With no placed widgets nothing is drawn, so initDependencies is not even reached
            // through this path.
            if (appWidgetIds.length == 0) {return;}

            updateWidgetViews(context, appWidgetManager, appWidgetIds);
        } catch (Exception ignored) {
        }
    }
}
