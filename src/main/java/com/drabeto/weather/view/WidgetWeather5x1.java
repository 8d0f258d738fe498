/*
 * Builds and pushes the RemoteViews for every placed instance of a weather widget that shows a
 * date line, a city, the current condition and five forecast slots. onReceive answers update,
 * time-change, user-present, wakeup and rotate-city broadcasts by posting runnables to a Handler,
 * while onUpdate and updateAll call updateWidgetViews directly. updateWidgetViews styles one
 * template from AppSettings, then for each widget id picks a saved location through that id's
 * Counter in LocationStore. It fills the text and icons, attaches click intents and pushes the
 * result. The settings, locationStore and handler fields are filled lazily by ensureInitialized,
 * which every entry point here reaches before reading them.
 */
package com.drabeto.weather.view;

import android.app.PendingIntent;
import com.drabeto.weather.controller.TimezoneHelper;
import com.drabeto.weather.controller.StringHandler;
import com.drabeto.weather.controller.DateServices;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import com.drabeto.weather.controller.MoonPhaseHelper;
import android.view.View;
import android.widget.RemoteViews;

import com.drabeto.weather.R;

import app.alerts.AppSettings;
import app.alerts.AppUtils;
import app.alerts.LocationStore;

import app.model.StringRecord;
import app.model.WeatherSummary;
import app.model.WeatherData;
import app.model.Counter;
import app.model.HourlyForecast;

import app.forecast.Widget5x1UpdateRunnable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;


import weather.WeatherUtils;

import dates.DateFormatter;

import text.TextFormatter;

/**
 * AppWidgetProvider for the five-slot widget. Its instance fields hold the shared settings, store
 * and handler, plus the location index chosen for the widget id currently being rendered.
 */
public class WidgetWeather5x1 extends AppWidgetProvider {
    /**
     * Plain 0, used alike as a location index, a location count, a color with no shadow and a
     * background resource id that clears the background.
     */
    public static final int ZERO_INDEX = 0;
    
    /**
     * Settings singleton, read for every styling and content choice. It stays null until
     * ensureInitialized runs.
     */
    public AppSettings settings;
    /**
     * Source of per-widget Counters and of the weather, daily and hourly data for each saved
     * location.
     */
    public LocationStore locationStore;
    /**
     * Handler that runs the update and rotate runnables posted from onReceive. It is created on
     * the first thread that calls ensureInitialized.
     */
    public Handler handler;
    /**
     * Location index for the widget id being rendered. It is shared across loop passes: an id with
     * no Counter keeps the value left by the previous id or call, and the click intent later sends
     * this value as the "locationIndex" extra.
     */
    public int currentIndex = ZERO_INDEX;

    /**
     * Framework update callback. Any exception from rendering is swallowed, so super.onUpdate
     * still runs and the broadcast completes without a crash.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        try {
            updateWidgetViews(context, appWidgetManager, appWidgetIds);
        } catch (Exception ignored) {}
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * super.onReceive runs first so that AppWidgetProvider can do its own dispatch, which sends
     * the system update action to onUpdate. That action is also matched below, so one system
     * update both renders directly and posts a runnable.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // A broadcast without an action matches none of the branches, so it returns early.
        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }
        
        // Fills settings and handler before they are read in the branches below, because a
        // provider instance can arrive here with those fields still null.
        ensureInitialized();
        
        // Four actions share one response: the system and app update actions, a clock change and
        // the user unlocking the device.
        if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) || 
            intent.getAction().equals(AppUtils.ACTION_APPWIDGET_UPDATE) || 
            intent.getAction().equals(Intent.ACTION_TIME_CHANGED) || 
            intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            
            // With no saved locations, only the two update actions request an enforced update
            // through a separate broadcast. Time-change and user-present do not. The runnable
            // below is posted in every case.
            if (settings.getLocationCount() == ZERO_INDEX) {
                if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) || 
                    intent.getAction().equals(AppUtils.ACTION_APPWIDGET_UPDATE)) {
                    Intent widgetUpdate = new Intent(AppUtils.ACTION_ENFORCE_WIDGET_UPDATE);
                    context.sendBroadcast(widgetUpdate);
                }
            }
            // Posts the update work with argument 0 instead of rendering inline. The runnable is
            // given this instance, whose fields are already initialized.
            handler.post(new Widget5x1UpdateRunnable(ZERO_INDEX, context, this));
        }
        
        // Wakeup takes the same runnable class as the update actions, but with argument 1.
        if (intent.getAction().equals(AppUtils.ACTION_WAKEUP)) {
            handler.post(new Widget5x1UpdateRunnable(1, context, this));
        }
        
        // A rotate request is acted on only when it carries a widget id. The default of 0 in
        // getIntExtra cannot be used here because hasExtra was checked first.
        if (intent.getAction().equals(AppUtils.ACTION_ROTATE_CITY) && intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ZERO_INDEX);
            // The tapped widget id and this instance go to the runnable along with the constant 6.
            handler.post(new androidx.profileinstaller.ActionRunnable(this, widgetId, 6, context));
        }
    }
    
    /**
     * Re-renders every instance of this provider without a system broadcast. It looks the ids up
     * by this class's ComponentName and returns when none are placed. Any exception is dropped.
     */
    public final void updateAll(Context context) {
        try {
            ComponentName widget = new ComponentName(context, WidgetWeather5x1.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] widgetIds = appWidgetManager.getAppWidgetIds(widget);
            if (widgetIds.length == ZERO_INDEX) {
                return;
            }
            updateWidgetViews(context, appWidgetManager, widgetIds);
        } catch (Exception ignored) {}
    }
    
    /**
     * Renders and pushes one RemoteViews per id. Shared styling is applied to a template once, and
     * each id then gets a clone filled with its own location's data. Content failures are caught
     * per id, so every id that has provider info still gets a push. Order matters: counter
     * resolution sets currentIndex, content reads it, and the click intents send it on.
     */
    public final void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Needed when this is called directly, for example from updateAll, rather than from
        // onReceive.
        ensureInitialized();
        
        // Main text color for the plain views. The shadow twins receive shadowColor instead.
        int textColor = settings.getTextColor();
        // When text shadow is off, the shadow twins are colored 0, which as an ARGB int is fully
        // transparent, so only the main text is visible.
        int shadowColor = ZERO_INDEX;
        if (settings.isEnableTextShadow()) {
            shadowColor = settings.getTextShadowColor();
        }
        // Base size in dp. applyTextSizes derives the smaller sizes from it.
        int textSize = settings.getWidgetTextSize();
        
        // The fixed-height setting selects which of the two layouts the template starts from. All
        // view ids used below are expected in both.
        RemoteViews views = settings.isFixedWidgetHeight() 
            ? new RemoteViews(context.getPackageName(), R.layout.widget_nx1_fixed)
            : new RemoteViews(context.getPackageName(), R.layout.widget_nx1);
        
        // Styles 0 to 5 set the background and separators. Any other value leaves the layout's own
        // defaults. Style 0 clears both backgrounds with resource 0. Styles 2, 3 and 4 share one
        // outer drawable and differ only in which separator shows and in the middle background.
        int widgetStyle = settings.getWidgetStyle();
        switch (widgetStyle) {
            case 0:
                views.setInt(R.id.TopView, "setBackgroundResource", ZERO_INDEX);
                views.setViewVisibility(R.id.sep_line, View.GONE);
                views.setViewVisibility(R.id.sep_line_4, View.GONE);
                views.setInt(R.id.w_mid_layout, "setBackgroundResource", ZERO_INDEX);
                break;
            case 1:
                views.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s1);
                views.setViewVisibility(R.id.sep_line, View.GONE);
                views.setViewVisibility(R.id.sep_line_4, View.GONE);
                views.setInt(R.id.w_mid_layout, "setBackgroundResource", R.drawable.mid_widget_background);
                break;
            case 2:
                views.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s2);
                views.setViewVisibility(R.id.sep_line, View.VISIBLE);
                views.setViewVisibility(R.id.sep_line_4, View.GONE);
                views.setInt(R.id.w_mid_layout, "setBackgroundResource", ZERO_INDEX);
                break;
            case 3:
                views.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s2);
                views.setViewVisibility(R.id.sep_line, View.INVISIBLE);
                views.setViewVisibility(R.id.sep_line_4, View.GONE);
                views.setInt(R.id.w_mid_layout, "setBackgroundResource", ZERO_INDEX);
                break;
            case 4:
                views.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s2);
                views.setViewVisibility(R.id.sep_line, View.GONE);
                views.setViewVisibility(R.id.sep_line_4, View.VISIBLE);
                views.setInt(R.id.w_mid_layout, "setBackgroundResource", R.drawable.clock_bg_style_4);
                break;
            case 5:
                // Style 5 is the only one that colors the outer view from a settings color instead
                // of a drawable, and it leaves TopView's background resource unchanged.
                views.setViewVisibility(R.id.sep_line, View.INVISIBLE);
                views.setViewVisibility(R.id.sep_line_4, View.GONE);
                views.setInt(R.id.w_mid_layout, "setBackgroundResource", ZERO_INDEX);
                views.setInt(R.id.TopView, "setBackgroundColor", settings.getWidgetBgColor());
                break;
        }
        
        // Colors and sizes go onto the template before the loop, so every per-id clone inherits
        // them.
        applyTextColors(views, textColor);
        applySecondaryTextColors(views, shadowColor);
        applyTextSizes(views, textSize);
        
        // Each id starts from a copy of the shared views, so nothing of the id before it carries over.
        RemoteViews sharedViews = views;
        for (int i : appWidgetIds) {
            views = sharedViews.clone();
            // An id with no provider info is skipped. Ids after it in the array are still updated
            // on this pass.
            if (AppWidgetManager.getInstance(context).getAppWidgetInfo(i) == null) {
                continue;
            }
            
            // A widget id's Counter holds which saved location that widget currently shows.
            Counter counter = locationStore.getCounter(i);
            if (counter != null) {
                // An index past the last location is wrapped to 0. For example, with 3 locations
                // and a stored index of 3, the widget shows location 0 and the counter is reset.
                currentIndex = counter.getIndex();
                if (currentIndex > settings.getLocationCount() - 1) {
                    currentIndex = ZERO_INDEX;
                    counter.resetIndex();
                }
            } else {
                // The first render of an id registers a Counter at index 0, with the widget id
                // passed through setCount. currentIndex is not changed on this path.
                Counter newCounter = new Counter();
                newCounter.resetIndex();
                newCounter.setCount(i);
                locationStore.addCounter(newCounter);
            }
            
            // With no saved locations, all content is skipped. The widget keeps the layout's
            // default text, and only the click intents are attached.
            if (settings.getLocationCount() > ZERO_INDEX) {
                try {
                    // A missing location, or a missing session or details object, throws here or
                    // on the next lines. The outer catch then skips all content for this id.
                    WeatherData weatherData = locationStore.getWeatherData(currentIndex);
                    // Index 0 always uses the device time zone. Other locations use their saved
                    // offset and DST offset only when local time display is on.
                    TimeZone timeZone = TimeZone.getDefault();
                    String offset = weatherData.session.details.timeZoneOffset;
                    String dst = weatherData.session.details.dstOffset;
                    
                    if (currentIndex > 0 && settings.isDisplayLocaltime()) {
                        timeZone = TimezoneHelper.GetTimezoneFromSavedTZ(offset, dst);
                    }
                    
                    // Current time in the chosen zone. The remove-hour-zero flag is passed on to
                    // the formatter.
                    String dateTime = DateServices.GetDefaultTime(settings.isRemoveHourZero(), timeZone);
                    
                    // Drops the marker together with its leading space, for example "7:05 PM"
                    // becomes "7:05". Text without the marker is unchanged.
                    if (!settings.isShowAmpm()) {
                        dateTime = dateTime.replace(" AM", "").replace(" PM", "");
                    }
                    
                    // In right-to-left languages, the time string is passed through a localizing
                    // step.
                    if (AppUtils.isRtlLanguage()) {
                        dateTime = DateFormatter.localizeTime(Locale.getDefault(), dateTime, settings.isRemoveHourZero());
                    }
                    
                    // The date is formatted for now in the same zone as the time, and the two are
                    // joined with one space. For example "Mon 3" and "7:05" become "Mon 3 7:05"
                    // (sample output only).
                    String datestamp = DateServices.GetDateByFormat(new Date(), 
                        settings.getDateFormat(), 
                        timeZone, 
                        settings.isRemoveHourZero());
                    
                    datestamp = datestamp + " " + dateTime;
                    
                    // Each text is written to a plain view and to its _s twin. The twin carries
                    // the shadow color set earlier.
                    views.setTextViewText(R.id.w_date, datestamp);
                    views.setTextViewText(R.id.w_date_s, datestamp);
                    
                    // Both city views get the same text. Which one is visible is decided next by
                    // making the other one transparent.
                    if (settings.isShowDetailedAddress()) {
                        views.setTextViewText(R.id.w_city, weatherData.address);
                        views.setTextViewText(R.id.w_city_center, weatherData.address);
                    } else {
                        views.setTextViewText(R.id.w_city_center, weatherData.name);
                        views.setTextViewText(R.id.w_city, weatherData.name);
                    }
                    
                    // Centering works by coloring instead of visibility: the centered view gets
                    // the text color and the left-aligned view turns transparent, or the reverse.
                    if (settings.isCenterLocation()) {
                        views.setTextColor(R.id.w_city, context.getResources().getColor(R.color.color_transparent));
                        views.setTextColor(R.id.w_city_center, settings.getTextColor());
                        
                        if (currentIndex == 0 && settings.isGetMyLocation()) {
                            if (settings.isShowDetailedAddress()) {
                                views.setTextViewText(R.id.w_city, weatherData.address);
                                views.setTextViewText(R.id.w_city_center, weatherData.address);
                            } else {
                                views.setTextViewText(R.id.w_city_center, weatherData.name);
                                views.setTextViewText(R.id.w_city, weatherData.name);
                            }
                        }
                    } else {
                        views.setTextColor(R.id.w_city_center, context.getResources().getColor(R.color.color_transparent));
                        views.setTextColor(R.id.w_city, settings.getTextColor());
                    }
                    
                    // When location display is off, the city is hidden by making both views
                    // transparent. If the secondary option is on, only location 0 is hidden and
                    // the others stay readable.
                    if (!settings.isShowLocation()) {
                        if (settings.isShowSecondary()) {
                            if (currentIndex == 0) {
                                views.setTextColor(R.id.w_city_center, context.getResources().getColor(R.color.color_transparent));
                                views.setTextColor(R.id.w_city, context.getResources().getColor(R.color.color_transparent));
                            }
                        } else {
                            views.setTextColor(R.id.w_city_center, context.getResources().getColor(R.color.color_transparent));
                            views.setTextColor(R.id.w_city, context.getResources().getColor(R.color.color_transparent));
                        }
                    }
                    
                    // The stored icon code is mapped to a condition name, and that name is looked
                    // up as a string resource for the label.
                    String condition = weatherData.session.details.icon;
                    condition = WeatherUtils.getConditionText(condition);
                    views.setTextViewText(R.id.w_cond, StringHandler.getStringByName(condition));
                    views.setTextViewText(R.id.w_cond_s, StringHandler.getStringByName(condition));
                    
                    String conditionCode = weatherData.session.details.icon;
                    // Built from the location's coordinates and passed to every icon lookup below.
                    StringRecord sunTimes = new StringRecord(weatherData.latitude, weatherData.longitude);
                    // Current-condition icon, looked up with mode 1 and the literal "void" in the
                    // last three arguments.
                    int todayIcon = WeatherUtils.getIconResource(
                        conditionCode,
                        sunTimes,
                        1, settings.getWeatherProvider(), "void", "void", "void");
                    views.setImageViewResource(R.id.img_icon_today, todayIcon);
                    
                    views.setTextViewText(R.id.w_temp, TextFormatter.formatTemperature(weatherData.session.details));
                    views.setTextViewText(R.id.w_temp_s, TextFormatter.formatTemperature(weatherData.session.details));
                    
                    // The daily list is fetched by location id in every branch, though only the
                    // moon-phase and daily branches read it.
                    ArrayList<WeatherSummary> summaries = locationStore.getDailyForecasts(weatherData.id);
                    
                    // The three slot modes are checked in order: hourly wins over moon phase,
                    // which wins over daily. Each mode fills the same five day, value and icon
                    // slots.
                    if (settings.isShowHourlyForecast()) {
                        ArrayList<HourlyForecast> hourlyForecasts = locationStore.getHourlyForecasts(weatherData.id);
                        
                        // The icons start at 0, so an entry that cannot be read leaves its slot
                        // without an image instead of an icon from an earlier render.
                        int icon1 = 0, icon2 = 0, icon3 = 0, icon4 = 0, icon5 = 0;
                        
                        // This branch takes every third hourly entry: 0, 3, 6, 9 and 12. That
                        // needs at least 13 entries. If the list is shorter, each try block stops
                        // at the first missing index. Slots already set keep their new text, and
                        // later slots keep what the layout holds.
                        if (settings.isWidget3HourInterval()) {
                            try {
                                // Every text row sits in its own try block, so a short list only
                                // cuts off the rows that reach the missing index. The other rows
                                // are still filled.
                                views.setTextViewText(R.id.w_hilow_1, TextFormatter.formatTemperature(hourlyForecasts.get(0)));
                                views.setTextViewText(R.id.w_hilow_2, TextFormatter.formatTemperature(hourlyForecasts.get(3)));
                                views.setTextViewText(R.id.w_hilow_3, TextFormatter.formatTemperature(hourlyForecasts.get(6)));
                                views.setTextViewText(R.id.w_hilow_4, TextFormatter.formatTemperature(hourlyForecasts.get(9)));
                                views.setTextViewText(R.id.w_hilow_5, TextFormatter.formatTemperature(hourlyForecasts.get(12)));
                            } catch (Exception ignored) {}
                            
                            try {
                                views.setTextViewText(R.id.w_hilow_1_s, TextFormatter.formatTemperature(hourlyForecasts.get(0)));
                                views.setTextViewText(R.id.w_hilow_2_s, TextFormatter.formatTemperature(hourlyForecasts.get(3)));
                                views.setTextViewText(R.id.w_hilow_3_s, TextFormatter.formatTemperature(hourlyForecasts.get(6)));
                                views.setTextViewText(R.id.w_hilow_4_s, TextFormatter.formatTemperature(hourlyForecasts.get(9)));
                                views.setTextViewText(R.id.w_hilow_5_s, TextFormatter.formatTemperature(hourlyForecasts.get(12)));
                            } catch (Exception ignored) {}
                            
                            try {
                                if (AppUtils.isRtlLanguage()) {
                                    // Hour labels are formatted with the default locale in
                                    // right-to-left languages, and with the plain formatter
                                    // otherwise.
                                    views.setTextViewText(R.id.w_day_1, DateFormatter.formatHourLocalized(hourlyForecasts.get(0).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_2, DateFormatter.formatHourLocalized(hourlyForecasts.get(3).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_3, DateFormatter.formatHourLocalized(hourlyForecasts.get(6).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_4, DateFormatter.formatHourLocalized(hourlyForecasts.get(9).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_5, DateFormatter.formatHourLocalized(hourlyForecasts.get(12).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                } else {
                                    views.setTextViewText(R.id.w_day_1, DateFormatter.formatHour(hourlyForecasts.get(0).getTime(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_2, DateFormatter.formatHour(hourlyForecasts.get(3).getTime(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_3, DateFormatter.formatHour(hourlyForecasts.get(6).getTime(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_4, DateFormatter.formatHour(hourlyForecasts.get(9).getTime(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_5, DateFormatter.formatHour(hourlyForecasts.get(12).getTime(), settings.isRemoveHourZero()));
                                }
                            } catch (Exception ignored) {}
                            
                            try {
                                if (AppUtils.isRtlLanguage()) {
                                    views.setTextViewText(R.id.w_day_1_s, DateFormatter.formatHourLocalized(hourlyForecasts.get(0).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_2_s, DateFormatter.formatHourLocalized(hourlyForecasts.get(3).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_3_s, DateFormatter.formatHourLocalized(hourlyForecasts.get(6).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_4_s, DateFormatter.formatHourLocalized(hourlyForecasts.get(9).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_5_s, DateFormatter.formatHourLocalized(hourlyForecasts.get(12).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                } else {
                                    views.setTextViewText(R.id.w_day_1_s, DateFormatter.formatHour(hourlyForecasts.get(0).getTime(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_2_s, DateFormatter.formatHour(hourlyForecasts.get(3).getTime(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_3_s, DateFormatter.formatHour(hourlyForecasts.get(6).getTime(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_4_s, DateFormatter.formatHour(hourlyForecasts.get(9).getTime(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_5_s, DateFormatter.formatHour(hourlyForecasts.get(12).getTime(), settings.isRemoveHourZero()));
                                }
                            } catch (Exception ignored) {}
                            
                            // Once one icon fails, it and all following icons stay 0.
                            try {
                                // Hourly icons use mode 3 and also pass sunrise, sunset and the
                                // entry's own time to the lookup.
                                icon1 = WeatherUtils.getIconResource(hourlyForecasts.get(0).getIcon(),
                                    sunTimes,
                                    3, settings.getWeatherProvider(), weatherData.session.details.sunrise, weatherData.session.details.sunset, hourlyForecasts.get(0).getTime());
                                icon2 = WeatherUtils.getIconResource(hourlyForecasts.get(3).getIcon(),
                                    sunTimes,
                                    3, settings.getWeatherProvider(), weatherData.session.details.sunrise, weatherData.session.details.sunset, hourlyForecasts.get(3).getTime());
                                icon3 = WeatherUtils.getIconResource(hourlyForecasts.get(6).getIcon(),
                                    sunTimes,
                                    3, settings.getWeatherProvider(), weatherData.session.details.sunrise, weatherData.session.details.sunset, hourlyForecasts.get(6).getTime());
                                icon4 = WeatherUtils.getIconResource(hourlyForecasts.get(9).getIcon(),
                                    sunTimes,
                                    3, settings.getWeatherProvider(), weatherData.session.details.sunrise, weatherData.session.details.sunset, hourlyForecasts.get(9).getTime());
                                icon5 = WeatherUtils.getIconResource(hourlyForecasts.get(12).getIcon(),
                                    sunTimes,
                                    3, settings.getWeatherProvider(), weatherData.session.details.sunrise, weatherData.session.details.sunset, hourlyForecasts.get(12).getTime());
                            } catch (Exception ignored) {}
                            
                        } else {
                            // Consecutive entries 0 to 4 fill the slots, so five hourly entries
                            // are enough here.
                            try {
                                views.setTextViewText(R.id.w_hilow_1, TextFormatter.formatTemperature(hourlyForecasts.get(0)));
                                views.setTextViewText(R.id.w_hilow_2, TextFormatter.formatTemperature(hourlyForecasts.get(1)));
                                views.setTextViewText(R.id.w_hilow_3, TextFormatter.formatTemperature(hourlyForecasts.get(2)));
                                views.setTextViewText(R.id.w_hilow_4, TextFormatter.formatTemperature(hourlyForecasts.get(3)));
                                views.setTextViewText(R.id.w_hilow_5, TextFormatter.formatTemperature(hourlyForecasts.get(4)));
                            } catch (Exception ignored) {}
                            
                            try {
                                views.setTextViewText(R.id.w_hilow_1_s, TextFormatter.formatTemperature(hourlyForecasts.get(0)));
                                views.setTextViewText(R.id.w_hilow_2_s, TextFormatter.formatTemperature(hourlyForecasts.get(1)));
                                views.setTextViewText(R.id.w_hilow_3_s, TextFormatter.formatTemperature(hourlyForecasts.get(2)));
                                views.setTextViewText(R.id.w_hilow_4_s, TextFormatter.formatTemperature(hourlyForecasts.get(3)));
                                views.setTextViewText(R.id.w_hilow_5_s, TextFormatter.formatTemperature(hourlyForecasts.get(4)));
                            } catch (Exception ignored) {}
                            
                            try {
                                if (AppUtils.isRtlLanguage()) {
                                    views.setTextViewText(R.id.w_day_1, DateFormatter.formatHourLocalized(hourlyForecasts.get(0).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_2, DateFormatter.formatHourLocalized(hourlyForecasts.get(1).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_3, DateFormatter.formatHourLocalized(hourlyForecasts.get(2).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_4, DateFormatter.formatHourLocalized(hourlyForecasts.get(3).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_5, DateFormatter.formatHourLocalized(hourlyForecasts.get(4).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                } else {
                                    views.setTextViewText(R.id.w_day_1, DateFormatter.formatHour(hourlyForecasts.get(0).getTime(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_2, DateFormatter.formatHour(hourlyForecasts.get(1).getTime(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_3, DateFormatter.formatHour(hourlyForecasts.get(2).getTime(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_4, DateFormatter.formatHour(hourlyForecasts.get(3).getTime(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_5, DateFormatter.formatHour(hourlyForecasts.get(4).getTime(), settings.isRemoveHourZero()));
                                }
                            } catch (Exception ignored) {}
                            
                            try {
                                if (AppUtils.isRtlLanguage()) {
                                    views.setTextViewText(R.id.w_day_1_s, DateFormatter.formatHourLocalized(hourlyForecasts.get(0).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_2_s, DateFormatter.formatHourLocalized(hourlyForecasts.get(1).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_3_s, DateFormatter.formatHourLocalized(hourlyForecasts.get(2).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_4_s, DateFormatter.formatHourLocalized(hourlyForecasts.get(3).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_5_s, DateFormatter.formatHourLocalized(hourlyForecasts.get(4).getTime(), Locale.getDefault(), settings.isRemoveHourZero()));
                                } else {
                                    views.setTextViewText(R.id.w_day_1_s, DateFormatter.formatHour(hourlyForecasts.get(0).getTime(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_2_s, DateFormatter.formatHour(hourlyForecasts.get(1).getTime(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_3_s, DateFormatter.formatHour(hourlyForecasts.get(2).getTime(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_4_s, DateFormatter.formatHour(hourlyForecasts.get(3).getTime(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_5_s, DateFormatter.formatHour(hourlyForecasts.get(4).getTime(), settings.isRemoveHourZero()));
                                }
                            } catch (Exception ignored) {}
                            
                            // Once one icon fails, it and all following icons stay 0.
                            try {
                                icon1 = WeatherUtils.getIconResource(hourlyForecasts.get(0).getIcon(),
                                    sunTimes,
                                    3, settings.getWeatherProvider(), weatherData.session.details.sunrise, weatherData.session.details.sunset, hourlyForecasts.get(0).getTime());
                                icon2 = WeatherUtils.getIconResource(hourlyForecasts.get(1).getIcon(),
                                    sunTimes,
                                    3, settings.getWeatherProvider(), weatherData.session.details.sunrise, weatherData.session.details.sunset, hourlyForecasts.get(1).getTime());
                                icon3 = WeatherUtils.getIconResource(hourlyForecasts.get(2).getIcon(),
                                    sunTimes,
                                    3, settings.getWeatherProvider(), weatherData.session.details.sunrise, weatherData.session.details.sunset, hourlyForecasts.get(2).getTime());
                                icon4 = WeatherUtils.getIconResource(hourlyForecasts.get(3).getIcon(),
                                    sunTimes,
                                    3, settings.getWeatherProvider(), weatherData.session.details.sunrise, weatherData.session.details.sunset, hourlyForecasts.get(3).getTime());
                                icon5 = WeatherUtils.getIconResource(hourlyForecasts.get(4).getIcon(),
                                    sunTimes,
                                    3, settings.getWeatherProvider(), weatherData.session.details.sunrise, weatherData.session.details.sunset, hourlyForecasts.get(4).getTime());
                            } catch (Exception ignored) {}
                        }
                        
                        // All five icons are always set, including those left at 0.
                        views.setImageViewResource(R.id.img_icon_1, icon1);
                        views.setImageViewResource(R.id.img_icon_2, icon2);
                        views.setImageViewResource(R.id.img_icon_3, icon3);
                        views.setImageViewResource(R.id.img_icon_4, icon4);
                        views.setImageViewResource(R.id.img_icon_5, icon5);
                        
                    } else if (settings.isShowMoonPhase()) {
                        try {
                            // Day names are lowercased, resolved as string resources, then
                            // uppercased, all in the default locale.
                            views.setTextViewText(R.id.w_day_1, StringHandler.getStringByName(summaries.get(0).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            views.setTextViewText(R.id.w_day_2, StringHandler.getStringByName(summaries.get(1).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            views.setTextViewText(R.id.w_day_3, StringHandler.getStringByName(summaries.get(2).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            views.setTextViewText(R.id.w_day_4, StringHandler.getStringByName(summaries.get(3).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            views.setTextViewText(R.id.w_day_5, StringHandler.getStringByName(summaries.get(4).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                        } catch (Exception ignored) {}
                        
                        try {
                            views.setTextViewText(R.id.w_day_1_s, StringHandler.getStringByName(summaries.get(0).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            views.setTextViewText(R.id.w_day_2_s, StringHandler.getStringByName(summaries.get(1).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            views.setTextViewText(R.id.w_day_3_s, StringHandler.getStringByName(summaries.get(2).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            views.setTextViewText(R.id.w_day_4_s, StringHandler.getStringByName(summaries.get(3).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            views.setTextViewText(R.id.w_day_5_s, StringHandler.getStringByName(summaries.get(4).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                        } catch (Exception ignored) {}
                        
                        // Moon data for each of the first five daily dates. The date is parsed as
                        // "yyyy-MM-dd" and set on a Calendar, and then the zone is changed.
                        // Changing the zone keeps the same instant and only changes how its fields
                        // are read.
                        Date date = DateServices.getDateFromString(summaries.get(0).getDate(), "yyyy-MM-dd");
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date);
                        cal.setTimeZone(timeZone);
                        MoonPhaseHelper moonPhase = new MoonPhaseHelper(cal);
                        // The helper's icon value is narrowed to an int resource id. The
                        // illumination text is its percentage followed by "%".
                        int phaseResource = (int) moonPhase.getIcon();
                        String illumination = moonPhase.getPercetage() + "%";
                        
                        // The moon slots have no inner try. With fewer than five daily entries,
                        // the first missing date throws to the outer catch. For example, with 3
                        // entries, slots 1 to 3 are filled and slots 4 and 5 keep their template
                        // content.
                        views.setImageViewResource(R.id.img_icon_1, phaseResource);
                        views.setTextViewText(R.id.w_hilow_1, illumination);
                        views.setTextViewText(R.id.w_hilow_1_s, illumination);
                        
                        date = DateServices.getDateFromString(summaries.get(1).getDate(), "yyyy-MM-dd");
                        cal = Calendar.getInstance();
                        cal.setTime(date);
                        cal.setTimeZone(timeZone);
                        moonPhase = new MoonPhaseHelper(cal);
                        phaseResource = (int) moonPhase.getIcon();
                        illumination = moonPhase.getPercetage() + "%";
                        
                        views.setImageViewResource(R.id.img_icon_2, phaseResource);
                        views.setTextViewText(R.id.w_hilow_2, illumination);
                        views.setTextViewText(R.id.w_hilow_2_s, illumination);
                        
                        date = DateServices.getDateFromString(summaries.get(2).getDate(), "yyyy-MM-dd");
                        cal = Calendar.getInstance();
                        cal.setTime(date);
                        cal.setTimeZone(timeZone);
                        moonPhase = new MoonPhaseHelper(cal);
                        phaseResource = (int) moonPhase.getIcon();
                        illumination = moonPhase.getPercetage() + "%";
                        
                        views.setImageViewResource(R.id.img_icon_3, phaseResource);
                        views.setTextViewText(R.id.w_hilow_3, illumination);
                        views.setTextViewText(R.id.w_hilow_3_s, illumination);
                        
                        date = DateServices.getDateFromString(summaries.get(3).getDate(), "yyyy-MM-dd");
                        cal = Calendar.getInstance();
                        cal.setTime(date);
                        cal.setTimeZone(timeZone);
                        moonPhase = new MoonPhaseHelper(cal);
                        phaseResource = (int) moonPhase.getIcon();
                        illumination = moonPhase.getPercetage() + "%";
                        
                        views.setImageViewResource(R.id.img_icon_4, phaseResource);
                        views.setTextViewText(R.id.w_hilow_4, illumination);
                        views.setTextViewText(R.id.w_hilow_4_s, illumination);
                        
                        date = DateServices.getDateFromString(summaries.get(4).getDate(), "yyyy-MM-dd");
                        cal = Calendar.getInstance();
                        cal.setTime(date);
                        cal.setTimeZone(timeZone);
                        moonPhase = new MoonPhaseHelper(cal);
                        phaseResource = (int) moonPhase.getIcon();
                        illumination = moonPhase.getPercetage() + "%";
                        
                        views.setImageViewResource(R.id.img_icon_5, phaseResource);
                        views.setTextViewText(R.id.w_hilow_5, illumination);
                        views.setTextViewText(R.id.w_hilow_5_s, illumination);
                        
                    } else {
                        try {
                            // Daily mode shows a high/low text for each of the first five daily
                            // entries, under the same per-block rules for short lists.
                            views.setTextViewText(R.id.w_hilow_1, TextFormatter.formatHighLow(summaries.get(0)));
                            views.setTextViewText(R.id.w_hilow_2, TextFormatter.formatHighLow(summaries.get(1)));
                            views.setTextViewText(R.id.w_hilow_3, TextFormatter.formatHighLow(summaries.get(2)));
                            views.setTextViewText(R.id.w_hilow_4, TextFormatter.formatHighLow(summaries.get(3)));
                            views.setTextViewText(R.id.w_hilow_5, TextFormatter.formatHighLow(summaries.get(4)));
                        } catch (Exception ignored) {}
                        
                        try {
                            views.setTextViewText(R.id.w_hilow_1_s, TextFormatter.formatHighLow(summaries.get(0)));
                            views.setTextViewText(R.id.w_hilow_2_s, TextFormatter.formatHighLow(summaries.get(1)));
                            views.setTextViewText(R.id.w_hilow_3_s, TextFormatter.formatHighLow(summaries.get(2)));
                            views.setTextViewText(R.id.w_hilow_4_s, TextFormatter.formatHighLow(summaries.get(3)));
                            views.setTextViewText(R.id.w_hilow_5_s, TextFormatter.formatHighLow(summaries.get(4)));
                        } catch (Exception ignored) {}
                        
                        try {
                            views.setTextViewText(R.id.w_day_1, StringHandler.getStringByName(summaries.get(0).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            views.setTextViewText(R.id.w_day_2, StringHandler.getStringByName(summaries.get(1).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            views.setTextViewText(R.id.w_day_3, StringHandler.getStringByName(summaries.get(2).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            views.setTextViewText(R.id.w_day_4, StringHandler.getStringByName(summaries.get(3).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            views.setTextViewText(R.id.w_day_5, StringHandler.getStringByName(summaries.get(4).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                        } catch (Exception ignored) {}
                        
                        try {
                            views.setTextViewText(R.id.w_day_1_s, StringHandler.getStringByName(summaries.get(0).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            views.setTextViewText(R.id.w_day_2_s, StringHandler.getStringByName(summaries.get(1).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            views.setTextViewText(R.id.w_day_3_s, StringHandler.getStringByName(summaries.get(2).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            views.setTextViewText(R.id.w_day_4_s, StringHandler.getStringByName(summaries.get(3).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            views.setTextViewText(R.id.w_day_5_s, StringHandler.getStringByName(summaries.get(4).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                        } catch (Exception ignored) {}
                        
                        int icon1 = 0, icon2 = 0, icon3 = 0, icon4 = 0, icon5 = 0;
                        
                        // Once one icon fails, it and all following icons stay 0.
                        try {
                            // Daily icons use mode 2 and pass "void" for the three time arguments.
                            icon1 = WeatherUtils.getIconResource(summaries.get(0).getIcon(),
                                sunTimes,
                                2, settings.getWeatherProvider(), "void", "void", "void");
                            icon2 = WeatherUtils.getIconResource(summaries.get(1).getIcon(),
                                sunTimes,
                                2, settings.getWeatherProvider(), "void", "void", "void");
                            icon3 = WeatherUtils.getIconResource(summaries.get(2).getIcon(),
                                sunTimes,
                                2, settings.getWeatherProvider(), "void", "void", "void");
                            icon4 = WeatherUtils.getIconResource(summaries.get(3).getIcon(),
                                sunTimes,
                                2, settings.getWeatherProvider(), "void", "void", "void");
                            icon5 = WeatherUtils.getIconResource(summaries.get(4).getIcon(),
                                sunTimes,
                                2, settings.getWeatherProvider(), "void", "void", "void");
                        } catch (Exception ignored) {}
                        
                        views.setImageViewResource(R.id.img_icon_1, icon1);
                        views.setImageViewResource(R.id.img_icon_2, icon2);
                        views.setImageViewResource(R.id.img_icon_3, icon3);
                        views.setImageViewResource(R.id.img_icon_4, icon4);
                        views.setImageViewResource(R.id.img_icon_5, icon5);
                    }
                } catch (Exception ignored) {}
            }
                
            try {
                // With no locations, -1 is sent as the location index to the activity.
                if (settings.getLocationCount() == ZERO_INDEX) {
                    currentIndex = -1;
                }
                
                // Tapping the middle area opens the main activity with this widget's location
                // index.
                Intent intent = new Intent();
                intent.setClass(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("locationIndex", currentIndex);
                
                PendingIntent pendingIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The widget id is the request code, so each widget keeps its own
                    // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of an existing one
                    // with the same code. FLAG_IMMUTABLE exists only from API 23, which is why the
                    // check is needed.
                    pendingIntent = PendingIntent.getActivity(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                views.setOnClickPendingIntent(R.id.w_mid_layout, pendingIntent);
                
                // An explicit broadcast to this provider with the rotate action and this widget's
                // id. It comes back into onReceive's rotate branch.
                intent = new Intent();
                intent.setClass(context, WidgetWeather5x1.class);
                intent.setAction(AppUtils.ACTION_ROTATE_CITY);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, i);
                
                PendingIntent rotateIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Same request-code scheme as the activity intent. Because it is a broadcast
                    // PendingIntent, it does not replace the activity one.
                    rotateIntent = PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    rotateIntent = PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                
                // With a single location, tapping the city opens the app instead of rotating.
                if (settings.getLocationCount() == 1) {
                    views.setOnClickPendingIntent(R.id.w_city_f, pendingIntent);
                    views.setOnClickPendingIntent(R.id.img_icon_today, pendingIntent);
                } else {
                    views.setOnClickPendingIntent(R.id.w_city_f, rotateIntent);
                    views.setOnClickPendingIntent(R.id.img_icon_today, rotateIntent);
                }
                
                // Visibility is set on the date container, so one setting shows or hides the date
                // line together with its shadow twin.
                views.setViewVisibility(R.id.w_date_f, settings.isShowDatetime() ? View.VISIBLE : View.GONE);
                
            } catch (Exception ignored) {}
            
            // This push happens even if building the weather content failed. Each id has its own
            // copy of the views, so values set for an earlier widget do not remain.
            appWidgetManager.updateAppWidget(i, views);
        }
    }
    
    /**
     * Lazily fills each shared field that is still null. Repeated calls change nothing once the
     * fields are set. new Handler() binds to the calling thread's Looper and throws on a thread
     * that has none.
     */
    public final void ensureInitialized() {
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
    
    /**
     * Sets one color on the plain text views only: city, condition, date, temperature and the five
     * day and value slots. The centering and show-location logic later overrides the city colors
     * per widget.
     */
    public static void applyTextColors(RemoteViews views, int color) {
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
    }
    
    /**
     * Same slots as applyTextColors, but on the _s twins. No city twin exists, so the city views
     * are not touched.
     */
    public static void applySecondaryTextColors(RemoteViews views, int color) {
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
    }
    
    /**
     * Unit 1 is TypedValue.COMPLEX_UNIT_DIP. The city views get the base size, the condition gets
     * 4 less and the rest get 2 less. For example, 14 gives 14, 10 and 12 dp. Nothing stops a
     * small base from giving a zero or negative size.
     */
    public static void applyTextSizes(RemoteViews views, int size) {
        views.setTextViewTextSize(R.id.w_city, 1, (float) size);
        views.setTextViewTextSize(R.id.w_city_center, 1, (float) size);
        views.setTextViewTextSize(R.id.w_cond, 1, (float) (size - 4));
        views.setTextViewTextSize(R.id.w_date, 1, (float) (size - 2));
        views.setTextViewTextSize(R.id.w_temp, 1, (float) (size - 2));
        views.setTextViewTextSize(R.id.w_day_1, 1, (float) (size - 2));
        views.setTextViewTextSize(R.id.w_hilow_1, 1, (float) (size - 2));
        views.setTextViewTextSize(R.id.w_day_2, 1, (float) (size - 2));
        views.setTextViewTextSize(R.id.w_hilow_2, 1, (float) (size - 2));
        views.setTextViewTextSize(R.id.w_day_3, 1, (float) (size - 2));
        views.setTextViewTextSize(R.id.w_hilow_3, 1, (float) (size - 2));
        views.setTextViewTextSize(R.id.w_day_4, 1, (float) (size - 2));
        views.setTextViewTextSize(R.id.w_hilow_4, 1, (float) (size - 2));
        views.setTextViewTextSize(R.id.w_day_5, 1, (float) (size - 2));
        views.setTextViewTextSize(R.id.w_hilow_5, 1, (float) (size - 2));
        
        // The shadow twins use the same offsets as their plain views, so each pair stays the same
        // size.
        views.setTextViewTextSize(R.id.w_cond_s, 1, (float) (size - 4));
        views.setTextViewTextSize(R.id.w_date_s, 1, (float) (size - 2));
        views.setTextViewTextSize(R.id.w_temp_s, 1, (float) (size - 2));
        views.setTextViewTextSize(R.id.w_day_1_s, 1, (float) (size - 2));
        views.setTextViewTextSize(R.id.w_hilow_1_s, 1, (float) (size - 2));
        views.setTextViewTextSize(R.id.w_day_2_s, 1, (float) (size - 2));
        views.setTextViewTextSize(R.id.w_hilow_2_s, 1, (float) (size - 2));
        views.setTextViewTextSize(R.id.w_day_3_s, 1, (float) (size - 2));
        views.setTextViewTextSize(R.id.w_hilow_3_s, 1, (float) (size - 2));
        views.setTextViewTextSize(R.id.w_day_4_s, 1, (float) (size - 2));
        views.setTextViewTextSize(R.id.w_hilow_4_s, 1, (float) (size - 2));
        views.setTextViewTextSize(R.id.w_day_5_s, 1, (float) (size - 2));
        views.setTextViewTextSize(R.id.w_hilow_5_s, 1, (float) (size - 2));
    }
}
