package com.drabeto.weather.view;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.media.e_2;
import android.support.v4.media.session.i_2;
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

import app.location.TimeZoneUtils;

import app.weather.WeatherUtils;

import app.dates.DateFormatter;

import app.text.TextFormatter;

/**
 * App widget provider for the 5x1 layout. It draws the current conditions and five forecast slots
 * for one location per widget, and it wires up taps that either open the app or rotate to the next
 * city.
 */
public class WidgetWeather5x1 extends AppWidgetProvider {
    /**
     * Used as list index 0, as the empty location count, and as resource or colour 0.
     */
    public static final int ZERO_INDEX = 0;
    
    public AppSettings settings;
    public LocationStore locationStore;
    public Handler handler;
    public int currentIndex = ZERO_INDEX;

    /**
     * Exceptions from drawing are swallowed so that super.onUpdate still runs.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        try {
            updateWidgetViews(context, appWidgetManager, appWidgetIds);
        } catch (Exception ignored) {}
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive runs first so the base class can dispatch standard widget actions to
        // onUpdate, before the null checks below.
        super.onReceive(context, intent);
        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }
        
        // A receiver instance may start with null fields, so the settings, store and handler are
        // created lazily before use.
        ensureInitialized();
        
        if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) || 
            intent.getAction().equals(AppUtils.ACTION_APPWIDGET_UPDATE) || 
            intent.getAction().equals(Intent.ACTION_TIME_CHANGED) || 
            intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            
            // With no locations, only the two update actions send ACTION_ENFORCE_WIDGET_UPDATE.
            // Time change and user present do not. The runnable below is posted in every case.
            if (settings.getLocationCount() == ZERO_INDEX) {
                if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) || 
                    intent.getAction().equals(AppUtils.ACTION_APPWIDGET_UPDATE)) {
                    Intent widgetUpdate = new Intent(AppUtils.ACTION_ENFORCE_WIDGET_UPDATE);
                    context.sendBroadcast(widgetUpdate);
                }
            }
            handler.post(new Widget5x1UpdateRunnable(ZERO_INDEX, context, this));
        }
        
        if (intent.getAction().equals(AppUtils.ACTION_WAKEUP)) {
            // ACTION_WAKEUP posts the same runnable type with 1 instead of 0.
            handler.post(new Widget5x1UpdateRunnable(1, context, this));
        }
        
        if (intent.getAction().equals(AppUtils.ACTION_ROTATE_CITY) && intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            // hasExtra was checked above, so the default of 0 is not expected to be used.
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ZERO_INDEX);
            handler.post(new androidx.profileinstaller.a_2(this, widgetId, 6, context));
        }
    }
    
    /**
     * Redraws every placed instance of this provider. It returns early when none exist and
     * swallows any failure.
     */
    public final void updateWidgets(Context context) {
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
     * Builds one RemoteViews from the current settings and pushes it to each given widget id.
     * Style, colours and sizes are applied once, before the per-widget loop.
     */
    public final void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ensureInitialized();
        
        int textColor = settings.getTextColor();
        // With shadow disabled, the secondary views get colour 0, which is fully transparent in
        // Android's ARGB ints.
        int shadowColor = ZERO_INDEX;
        if (settings.isEnableTextShadow()) {
            shadowColor = settings.getTextShadowColor();
        }
        int textSize = settings.getWidgetTextSize();
        
        // The fixed-height setting chooses between the two nx1 layouts. Both must contain every
        // view id used below.
        RemoteViews views = settings.isFixedWidgetHeight() 
            ? new RemoteViews(context.getPackageName(), R.layout.widget_nx1_fixed)
            : new RemoteViews(context.getPackageName(), R.layout.widget_nx1);
        
        int widgetStyle = settings.getWidgetStyle();
        switch (widgetStyle) {
            case 0:
                // Background resource 0 removes any background from the view.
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
                // Style 5 sets no drawable on TopView. The call at the end of this case is the
                // only one that touches its background.
                views.setViewVisibility(R.id.sep_line, View.INVISIBLE);
                views.setViewVisibility(R.id.sep_line_4, View.GONE);
                views.setInt(R.id.w_mid_layout, "setBackgroundResource", ZERO_INDEX);
                e_2.u(settings, views, R.id.TopView, "setBackgroundColor");
                break;
        }
        
        applyTextColors(views, textColor);
        applySecondaryTextColors(views, shadowColor);
        applyTextSizes(views, textSize);
        
        for (int i : appWidgetIds) {
            // The loop stops at the first id with no provider info. Ids after it in the array are
            // not updated on this pass.
            if (AppWidgetManager.getInstance(context).getAppWidgetInfo(i) == null) {
                break;
            }
            
            // currentIndex is a field shared by every widget id in the loop. When no counter
            // exists for this id, it keeps whatever value the previous widget or call left in it.
            Counter counter = locationStore.getCounter(i);
            if (counter != null) {
                currentIndex = counter.getIndex();
                // A stored index past the last location wraps to 0 and is reset in the store. For
                // example, with 3 locations a stored index of 3 becomes 0.
                if (currentIndex > settings.getLocationCount() - 1) {
                    currentIndex = ZERO_INDEX;
                    counter.resetIndex();
                }
            } else {
                // A widget seen for the first time gets a counter starting at the reset index,
                // keyed by its widget id through setCount.
                Counter newCounter = new Counter();
                newCounter.resetIndex();
                newCounter.setCount(i);
                locationStore.addCounter(newCounter);
            }
            
            // With no locations, all weather text is skipped and only the click intents below are
            // set.
            if (settings.getLocationCount() > ZERO_INDEX) {
                // Any exception in this block skips every later step for this location. The click
                // intents after it are still applied and the widget is still pushed.
                try {
                    WeatherData weatherData = locationStore.getWeatherData(currentIndex);
                    TimeZone timeZone = TimeZone.getDefault();
                    String latitude = weatherData.getSummary().getCurrent().getLatitude();
                    String longitude = weatherData.getSummary().getCurrent().getLongitude();
                    
                    // Only locations after index 0 may use the time zone of their own coordinates.
                    // Index 0 always uses the device default.
                    if (currentIndex > 0 && settings.isDisplayLocaltime()) {
                        timeZone = TimeZoneUtils.getTimeZone(latitude, longitude);
                    }
                    
                    String dateTime = DateFormatter.formatTime(settings.isRemoveHourZero(), timeZone);
                    
                    if (!settings.isShowAmpm()) {
                        // Only the suffix with its leading space is stripped. For example, "7:05
                        // PM" becomes "7:05".
                        dateTime = dateTime.replace(" AM", "").replace(" PM", "");
                    }
                    
                    if (AppUtils.isRtlLanguage()) {
                        dateTime = DateFormatter.localizeTime(Locale.getDefault(), dateTime, settings.isRemoveHourZero());
                    }
                    
                    String datestamp = DateFormatter.formatDate(new Date(), 
                        settings.getDateFormat(), 
                        timeZone, 
                        settings.isRemoveHourZero());
                    
                    // The date comes first, then a single space, then the time.
                    datestamp = datestamp + " " + dateTime;
                    
                    views.setTextViewText(R.id.w_date, datestamp);
                    views.setTextViewText(R.id.w_date_s, datestamp);
                    
                    if (settings.isShowDetailedAddress()) {
                        views.setTextViewText(R.id.w_city, weatherData.getDetailedAddress());
                        views.setTextViewText(R.id.w_city_center, weatherData.getDetailedAddress());
                    } else {
                        views.setTextViewText(R.id.w_city_center, weatherData.getCityName());
                        views.setTextViewText(R.id.w_city, weatherData.getCityName());
                    }
                    
                    if (settings.isCenterLocation()) {
                        // Both city views always receive text. Only the colour decides which one
                        // shows, since the other is set to the transparent colour.
                        views.setTextColor(R.id.w_city, context.getResources().getColor(R.color.color_transparent));
                        views.setTextColor(R.id.w_city_center, settings.getTextColor());
                        
                        if (currentIndex == 0 && settings.isGetMyLocation()) {
                            if (settings.isShowDetailedAddress()) {
                                views.setTextViewText(R.id.w_city, weatherData.getDetailedAddress());
                                views.setTextViewText(R.id.w_city_center, weatherData.getDetailedAddress());
                            } else {
                                views.setTextViewText(R.id.w_city_center, weatherData.getCityName());
                                views.setTextViewText(R.id.w_city, weatherData.getCityName());
                            }
                        }
                    } else {
                        views.setTextColor(R.id.w_city_center, context.getResources().getColor(R.color.color_transparent));
                        views.setTextColor(R.id.w_city, settings.getTextColor());
                    }
                    
                    // With location display off, the city stays visible only when secondary
                    // display is on and this is not index 0. Otherwise both city views are made
                    // transparent.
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
                    
                    String condition = weatherData.getSummary().getCurrent().getConditionCode();
                    condition = WeatherUtils.translateCondition(condition);
                    views.setTextViewText(R.id.w_cond, TextFormatter.formatCondition(condition));
                    views.setTextViewText(R.id.w_cond_s, TextFormatter.formatCondition(condition));
                    
                    String conditionCode = weatherData.getSummary().getCurrent().getConditionCode();
                    StringRecord sunTimes = new StringRecord(weatherData.getCurrentSunrise(), weatherData.getCurrentSunset());
                    // The current icon uses mode 1 with "void" in place of sunrise, sunset and day
                    // name. The hourly calls pass mode 3 with real values, and the daily calls
                    // pass mode 2.
                    int todayIcon = WeatherUtils.getIconResource(
                        conditionCode,
                        sunTimes,
                        1, settings.getWeatherProvider(), "void", "void", "void");
                    views.setImageViewResource(R.id.img_icon_today, todayIcon);
                    
                    views.setTextViewText(R.id.w_temp, TextFormatter.formatTemp(weatherData.getSummary().getCurrent()));
                    views.setTextViewText(R.id.w_temp_s, TextFormatter.formatTemp(weatherData.getSummary().getCurrent()));
                    
                    // Daily summaries are read before the branch because both the moon-phase and
                    // daily paths index into them.
                    ArrayList<WeatherSummary> summaries = locationStore.getDailySummaries(weatherData.getKey());
                    
                    if (settings.isShowHourlyForecast()) {
                        ArrayList<HourlyForecast> hourlyForecasts = locationStore.getHourlyForecasts(weatherData.getKey());
                        
                        // An icon left at 0 is passed to setImageViewResource as resource 0, which
                        // shows no image.
                        int icon1 = 0, icon2 = 0, icon3 = 0, icon4 = 0, icon5 = 0;
                        
                        // This branch takes every third hourly entry: 0, 3, 6, 9 and 12. That
                        // needs at least 13 entries. If the list is shorter, each try block stops
                        // at the first missing index. Slots already set keep their new text, and
                        // later slots keep what the reused views held.
                        if (settings.isWidget3HourInterval()) {
                            try {
                                views.setTextViewText(R.id.w_hilow_1, TextFormatter.formatHiLow(hourlyForecasts.get(0)));
                                views.setTextViewText(R.id.w_hilow_2, TextFormatter.formatHiLow(hourlyForecasts.get(3)));
                                views.setTextViewText(R.id.w_hilow_3, TextFormatter.formatHiLow(hourlyForecasts.get(6)));
                                views.setTextViewText(R.id.w_hilow_4, TextFormatter.formatHiLow(hourlyForecasts.get(9)));
                                views.setTextViewText(R.id.w_hilow_5, TextFormatter.formatHiLow(hourlyForecasts.get(12)));
                            } catch (Exception ignored) {}
                            
                            try {
                                views.setTextViewText(R.id.w_hilow_1_s, TextFormatter.formatHiLow(hourlyForecasts.get(0)));
                                views.setTextViewText(R.id.w_hilow_2_s, TextFormatter.formatHiLow(hourlyForecasts.get(3)));
                                views.setTextViewText(R.id.w_hilow_3_s, TextFormatter.formatHiLow(hourlyForecasts.get(6)));
                                views.setTextViewText(R.id.w_hilow_4_s, TextFormatter.formatHiLow(hourlyForecasts.get(9)));
                                views.setTextViewText(R.id.w_hilow_5_s, TextFormatter.formatHiLow(hourlyForecasts.get(12)));
                            } catch (Exception ignored) {}
                            
                            try {
                                if (AppUtils.isRtlLanguage()) {
                                    views.setTextViewText(R.id.w_day_1, DateFormatter.formatDayName(hourlyForecasts.get(0).getDayName(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_2, DateFormatter.formatDayName(hourlyForecasts.get(3).getDayName(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_3, DateFormatter.formatDayName(hourlyForecasts.get(6).getDayName(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_4, DateFormatter.formatDayName(hourlyForecasts.get(9).getDayName(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_5, DateFormatter.formatDayName(hourlyForecasts.get(12).getDayName(), Locale.getDefault(), settings.isRemoveHourZero()));
                                } else {
                                    views.setTextViewText(R.id.w_day_1, DateFormatter.formatDayNameDefault(hourlyForecasts.get(0).getDayName(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_2, DateFormatter.formatDayNameDefault(hourlyForecasts.get(3).getDayName(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_3, DateFormatter.formatDayNameDefault(hourlyForecasts.get(6).getDayName(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_4, DateFormatter.formatDayNameDefault(hourlyForecasts.get(9).getDayName(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_5, DateFormatter.formatDayNameDefault(hourlyForecasts.get(12).getDayName(), settings.isRemoveHourZero()));
                                }
                            } catch (Exception ignored) {}
                            
                            try {
                                if (AppUtils.isRtlLanguage()) {
                                    views.setTextViewText(R.id.w_day_1_s, DateFormatter.formatDayName(hourlyForecasts.get(0).getDayName(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_2_s, DateFormatter.formatDayName(hourlyForecasts.get(3).getDayName(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_3_s, DateFormatter.formatDayName(hourlyForecasts.get(6).getDayName(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_4_s, DateFormatter.formatDayName(hourlyForecasts.get(9).getDayName(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_5_s, DateFormatter.formatDayName(hourlyForecasts.get(12).getDayName(), Locale.getDefault(), settings.isRemoveHourZero()));
                                } else {
                                    views.setTextViewText(R.id.w_day_1_s, DateFormatter.formatDayNameDefault(hourlyForecasts.get(0).getDayName(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_2_s, DateFormatter.formatDayNameDefault(hourlyForecasts.get(3).getDayName(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_3_s, DateFormatter.formatDayNameDefault(hourlyForecasts.get(6).getDayName(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_4_s, DateFormatter.formatDayNameDefault(hourlyForecasts.get(9).getDayName(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_5_s, DateFormatter.formatDayNameDefault(hourlyForecasts.get(12).getDayName(), settings.isRemoveHourZero()));
                                }
                            } catch (Exception ignored) {}
                            
                            // Once one icon fails, it and all following icons stay 0.
                            try {
                                icon1 = WeatherUtils.getIconResource(hourlyForecasts.get(0).getIconCode(),
                                    sunTimes,
                                    3, settings.getWeatherProvider(), weatherData.getSummary().getCurrent().getSunrise(), weatherData.getSummary().getCurrent().getSunset(), hourlyForecasts.get(0).getDayName());
                                icon2 = WeatherUtils.getIconResource(hourlyForecasts.get(3).getIconCode(),
                                    sunTimes,
                                    3, settings.getWeatherProvider(), weatherData.getSummary().getCurrent().getSunrise(), weatherData.getSummary().getCurrent().getSunset(), hourlyForecasts.get(3).getDayName());
                                icon3 = WeatherUtils.getIconResource(hourlyForecasts.get(6).getIconCode(),
                                    sunTimes,
                                    3, settings.getWeatherProvider(), weatherData.getSummary().getCurrent().getSunrise(), weatherData.getSummary().getCurrent().getSunset(), hourlyForecasts.get(6).getDayName());
                                icon4 = WeatherUtils.getIconResource(hourlyForecasts.get(9).getIconCode(),
                                    sunTimes,
                                    3, settings.getWeatherProvider(), weatherData.getSummary().getCurrent().getSunrise(), weatherData.getSummary().getCurrent().getSunset(), hourlyForecasts.get(9).getDayName());
                                icon5 = WeatherUtils.getIconResource(hourlyForecasts.get(12).getIconCode(),
                                    sunTimes,
                                    3, settings.getWeatherProvider(), weatherData.getSummary().getCurrent().getSunrise(), weatherData.getSummary().getCurrent().getSunset(), hourlyForecasts.get(12).getDayName());
                            } catch (Exception ignored) {}
                            
                        } else {
                            // This branch takes hourly entries 0 through 4, so it needs at least 5
                            // entries.
                            try {
                                views.setTextViewText(R.id.w_hilow_1, TextFormatter.formatHiLow(hourlyForecasts.get(0)));
                                views.setTextViewText(R.id.w_hilow_2, TextFormatter.formatHiLow(hourlyForecasts.get(1)));
                                views.setTextViewText(R.id.w_hilow_3, TextFormatter.formatHiLow(hourlyForecasts.get(2)));
                                views.setTextViewText(R.id.w_hilow_4, TextFormatter.formatHiLow(hourlyForecasts.get(3)));
                                views.setTextViewText(R.id.w_hilow_5, TextFormatter.formatHiLow(hourlyForecasts.get(4)));
                            } catch (Exception ignored) {}
                            
                            try {
                                views.setTextViewText(R.id.w_hilow_1_s, TextFormatter.formatHiLow(hourlyForecasts.get(0)));
                                views.setTextViewText(R.id.w_hilow_2_s, TextFormatter.formatHiLow(hourlyForecasts.get(1)));
                                views.setTextViewText(R.id.w_hilow_3_s, TextFormatter.formatHiLow(hourlyForecasts.get(2)));
                                views.setTextViewText(R.id.w_hilow_4_s, TextFormatter.formatHiLow(hourlyForecasts.get(3)));
                                views.setTextViewText(R.id.w_hilow_5_s, TextFormatter.formatHiLow(hourlyForecasts.get(4)));
                            } catch (Exception ignored) {}
                            
                            try {
                                if (AppUtils.isRtlLanguage()) {
                                    views.setTextViewText(R.id.w_day_1, DateFormatter.formatDayName(hourlyForecasts.get(0).getDayName(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_2, DateFormatter.formatDayName(hourlyForecasts.get(1).getDayName(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_3, DateFormatter.formatDayName(hourlyForecasts.get(2).getDayName(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_4, DateFormatter.formatDayName(hourlyForecasts.get(3).getDayName(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_5, DateFormatter.formatDayName(hourlyForecasts.get(4).getDayName(), Locale.getDefault(), settings.isRemoveHourZero()));
                                } else {
                                    views.setTextViewText(R.id.w_day_1, DateFormatter.formatDayNameDefault(hourlyForecasts.get(0).getDayName(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_2, DateFormatter.formatDayNameDefault(hourlyForecasts.get(1).getDayName(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_3, DateFormatter.formatDayNameDefault(hourlyForecasts.get(2).getDayName(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_4, DateFormatter.formatDayNameDefault(hourlyForecasts.get(3).getDayName(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_5, DateFormatter.formatDayNameDefault(hourlyForecasts.get(4).getDayName(), settings.isRemoveHourZero()));
                                }
                            } catch (Exception ignored) {}
                            
                            try {
                                if (AppUtils.isRtlLanguage()) {
                                    views.setTextViewText(R.id.w_day_1_s, DateFormatter.formatDayName(hourlyForecasts.get(0).getDayName(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_2_s, DateFormatter.formatDayName(hourlyForecasts.get(1).getDayName(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_3_s, DateFormatter.formatDayName(hourlyForecasts.get(2).getDayName(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_4_s, DateFormatter.formatDayName(hourlyForecasts.get(3).getDayName(), Locale.getDefault(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_5_s, DateFormatter.formatDayName(hourlyForecasts.get(4).getDayName(), Locale.getDefault(), settings.isRemoveHourZero()));
                                } else {
                                    views.setTextViewText(R.id.w_day_1_s, DateFormatter.formatDayNameDefault(hourlyForecasts.get(0).getDayName(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_2_s, DateFormatter.formatDayNameDefault(hourlyForecasts.get(1).getDayName(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_3_s, DateFormatter.formatDayNameDefault(hourlyForecasts.get(2).getDayName(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_4_s, DateFormatter.formatDayNameDefault(hourlyForecasts.get(3).getDayName(), settings.isRemoveHourZero()));
                                    views.setTextViewText(R.id.w_day_5_s, DateFormatter.formatDayNameDefault(hourlyForecasts.get(4).getDayName(), settings.isRemoveHourZero()));
                                }
                            } catch (Exception ignored) {}
                            
                            // Once one icon fails, it and all following icons stay 0.
                            try {
                                icon1 = WeatherUtils.getIconResource(hourlyForecasts.get(0).getIconCode(),
                                    sunTimes,
                                    3, settings.getWeatherProvider(), weatherData.getSummary().getCurrent().getSunrise(), weatherData.getSummary().getCurrent().getSunset(), hourlyForecasts.get(0).getDayName());
                                icon2 = WeatherUtils.getIconResource(hourlyForecasts.get(1).getIconCode(),
                                    sunTimes,
                                    3, settings.getWeatherProvider(), weatherData.getSummary().getCurrent().getSunrise(), weatherData.getSummary().getCurrent().getSunset(), hourlyForecasts.get(1).getDayName());
                                icon3 = WeatherUtils.getIconResource(hourlyForecasts.get(2).getIconCode(),
                                    sunTimes,
                                    3, settings.getWeatherProvider(), weatherData.getSummary().getCurrent().getSunrise(), weatherData.getSummary().getCurrent().getSunset(), hourlyForecasts.get(2).getDayName());
                                icon4 = WeatherUtils.getIconResource(hourlyForecasts.get(3).getIconCode(),
                                    sunTimes,
                                    3, settings.getWeatherProvider(), weatherData.getSummary().getCurrent().getSunrise(), weatherData.getSummary().getCurrent().getSunset(), hourlyForecasts.get(3).getDayName());
                                icon5 = WeatherUtils.getIconResource(hourlyForecasts.get(4).getIconCode(),
                                    sunTimes,
                                    3, settings.getWeatherProvider(), weatherData.getSummary().getCurrent().getSunrise(), weatherData.getSummary().getCurrent().getSunset(), hourlyForecasts.get(4).getDayName());
                            } catch (Exception ignored) {}
                        }
                        
                        views.setImageViewResource(R.id.img_icon_1, icon1);
                        views.setImageViewResource(R.id.img_icon_2, icon2);
                        views.setImageViewResource(R.id.img_icon_3, icon3);
                        views.setImageViewResource(R.id.img_icon_4, icon4);
                        views.setImageViewResource(R.id.img_icon_5, icon5);
                        
                    } else if (settings.isShowMoonPhase()) {
                        try {
                            views.setTextViewText(R.id.w_day_1, TextFormatter.formatCondition(summaries.get(0).getDescription().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            views.setTextViewText(R.id.w_day_2, TextFormatter.formatCondition(summaries.get(1).getDescription().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            views.setTextViewText(R.id.w_day_3, TextFormatter.formatCondition(summaries.get(2).getDescription().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            views.setTextViewText(R.id.w_day_4, TextFormatter.formatCondition(summaries.get(3).getDescription().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            views.setTextViewText(R.id.w_day_5, TextFormatter.formatCondition(summaries.get(4).getDescription().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                        } catch (Exception ignored) {}
                        
                        try {
                            views.setTextViewText(R.id.w_day_1_s, TextFormatter.formatCondition(summaries.get(0).getDescription().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            views.setTextViewText(R.id.w_day_2_s, TextFormatter.formatCondition(summaries.get(1).getDescription().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            views.setTextViewText(R.id.w_day_3_s, TextFormatter.formatCondition(summaries.get(2).getDescription().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            views.setTextViewText(R.id.w_day_4_s, TextFormatter.formatCondition(summaries.get(3).getDescription().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            views.setTextViewText(R.id.w_day_5_s, TextFormatter.formatCondition(summaries.get(4).getDescription().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                        } catch (Exception ignored) {}
                        
                        // The date for each slot is parsed from getWindSpeed in yyyy-MM-dd form.
                        // These calls sit outside any inner try. A parse or index failure drops to
                        // the outer catch, which leaves this slot and all later slots unset.
                        Date date = DateFormatter.parseDate(summaries.get(0).getWindSpeed(), "yyyy-MM-dd");
                        Calendar cal = Calendar.getInstance();
                        // setTime fixes the instant first, then setTimeZone changes only how its
                        // fields are read. Swapping the two lines would not shift the instant.
                        cal.setTime(date);
                        cal.setTimeZone(timeZone);
                        i_2 moonPhase = new i_2(cal);
                        int phaseResource = (int) moonPhase.c();
                        // The illumination text is the returned value with "%" appended.
                        String illumination = moonPhase.d() + "%";
                        
                        views.setImageViewResource(R.id.img_icon_1, phaseResource);
                        views.setTextViewText(R.id.w_hilow_1, illumination);
                        views.setTextViewText(R.id.w_hilow_1_s, illumination);
                        
                        date = DateFormatter.parseDate(summaries.get(1).getWindSpeed(), "yyyy-MM-dd");
                        cal = Calendar.getInstance();
                        cal.setTime(date);
                        cal.setTimeZone(timeZone);
                        moonPhase = new i_2(cal);
                        phaseResource = (int) moonPhase.c();
                        illumination = moonPhase.d() + "%";
                        
                        views.setImageViewResource(R.id.img_icon_2, phaseResource);
                        views.setTextViewText(R.id.w_hilow_2, illumination);
                        views.setTextViewText(R.id.w_hilow_2_s, illumination);
                        
                        date = DateFormatter.parseDate(summaries.get(2).getWindSpeed(), "yyyy-MM-dd");
                        cal = Calendar.getInstance();
                        cal.setTime(date);
                        cal.setTimeZone(timeZone);
                        moonPhase = new i_2(cal);
                        phaseResource = (int) moonPhase.c();
                        illumination = moonPhase.d() + "%";
                        
                        views.setImageViewResource(R.id.img_icon_3, phaseResource);
                        views.setTextViewText(R.id.w_hilow_3, illumination);
                        views.setTextViewText(R.id.w_hilow_3_s, illumination);
                        
                        date = DateFormatter.parseDate(summaries.get(3).getWindSpeed(), "yyyy-MM-dd");
                        cal = Calendar.getInstance();
                        cal.setTime(date);
                        cal.setTimeZone(timeZone);
                        moonPhase = new i_2(cal);
                        phaseResource = (int) moonPhase.c();
                        illumination = moonPhase.d() + "%";
                        
                        views.setImageViewResource(R.id.img_icon_4, phaseResource);
                        views.setTextViewText(R.id.w_hilow_4, illumination);
                        views.setTextViewText(R.id.w_hilow_4_s, illumination);
                        
                        date = DateFormatter.parseDate(summaries.get(4).getWindSpeed(), "yyyy-MM-dd");
                        cal = Calendar.getInstance();
                        cal.setTime(date);
                        cal.setTimeZone(timeZone);
                        moonPhase = new i_2(cal);
                        phaseResource = (int) moonPhase.c();
                        illumination = moonPhase.d() + "%";
                        
                        views.setImageViewResource(R.id.img_icon_5, phaseResource);
                        views.setTextViewText(R.id.w_hilow_5, illumination);
                        views.setTextViewText(R.id.w_hilow_5_s, illumination);
                        
                    } else {
                        try {
                            // The daily path needs at least 5 summaries. A shorter list fills
                            // slots up to the missing one and leaves the rest untouched.
                            views.setTextViewText(R.id.w_hilow_1, TextFormatter.formatDailyHiLow(summaries.get(0)));
                            views.setTextViewText(R.id.w_hilow_2, TextFormatter.formatDailyHiLow(summaries.get(1)));
                            views.setTextViewText(R.id.w_hilow_3, TextFormatter.formatDailyHiLow(summaries.get(2)));
                            views.setTextViewText(R.id.w_hilow_4, TextFormatter.formatDailyHiLow(summaries.get(3)));
                            views.setTextViewText(R.id.w_hilow_5, TextFormatter.formatDailyHiLow(summaries.get(4)));
                        } catch (Exception ignored) {}
                        
                        try {
                            views.setTextViewText(R.id.w_hilow_1_s, TextFormatter.formatDailyHiLow(summaries.get(0)));
                            views.setTextViewText(R.id.w_hilow_2_s, TextFormatter.formatDailyHiLow(summaries.get(1)));
                            views.setTextViewText(R.id.w_hilow_3_s, TextFormatter.formatDailyHiLow(summaries.get(2)));
                            views.setTextViewText(R.id.w_hilow_4_s, TextFormatter.formatDailyHiLow(summaries.get(3)));
                            views.setTextViewText(R.id.w_hilow_5_s, TextFormatter.formatDailyHiLow(summaries.get(4)));
                        } catch (Exception ignored) {}
                        
                        try {
                            views.setTextViewText(R.id.w_day_1, TextFormatter.formatCondition(summaries.get(0).getDescription().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            views.setTextViewText(R.id.w_day_2, TextFormatter.formatCondition(summaries.get(1).getDescription().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            views.setTextViewText(R.id.w_day_3, TextFormatter.formatCondition(summaries.get(2).getDescription().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            views.setTextViewText(R.id.w_day_4, TextFormatter.formatCondition(summaries.get(3).getDescription().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            views.setTextViewText(R.id.w_day_5, TextFormatter.formatCondition(summaries.get(4).getDescription().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                        } catch (Exception ignored) {}
                        
                        try {
                            views.setTextViewText(R.id.w_day_1_s, TextFormatter.formatCondition(summaries.get(0).getDescription().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            views.setTextViewText(R.id.w_day_2_s, TextFormatter.formatCondition(summaries.get(1).getDescription().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            views.setTextViewText(R.id.w_day_3_s, TextFormatter.formatCondition(summaries.get(2).getDescription().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            views.setTextViewText(R.id.w_day_4_s, TextFormatter.formatCondition(summaries.get(3).getDescription().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            views.setTextViewText(R.id.w_day_5_s, TextFormatter.formatCondition(summaries.get(4).getDescription().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                        } catch (Exception ignored) {}
                        
                        int icon1 = 0, icon2 = 0, icon3 = 0, icon4 = 0, icon5 = 0;
                        
                        // Once one icon fails, it and all following icons stay 0.
                        try {
                            icon1 = WeatherUtils.getIconResource(summaries.get(0).getCondition(),
                                sunTimes,
                                2, settings.getWeatherProvider(), "void", "void", "void");
                            icon2 = WeatherUtils.getIconResource(summaries.get(1).getCondition(),
                                sunTimes,
                                2, settings.getWeatherProvider(), "void", "void", "void");
                            icon3 = WeatherUtils.getIconResource(summaries.get(2).getCondition(),
                                sunTimes,
                                2, settings.getWeatherProvider(), "void", "void", "void");
                            icon4 = WeatherUtils.getIconResource(summaries.get(3).getCondition(),
                                sunTimes,
                                2, settings.getWeatherProvider(), "void", "void", "void");
                            icon5 = WeatherUtils.getIconResource(summaries.get(4).getCondition(),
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
                if (settings.getLocationCount() == ZERO_INDEX) {
                    // With no locations, the app is opened with locationIndex -1 instead of a list
                    // position.
                    currentIndex = -1;
                }
                
                Intent intent = new Intent();
                intent.setClass(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("locationIndex", currentIndex);
                
                PendingIntent pendingIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The widget id serves as the request code, so each widget keeps its own
                    // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of an existing one.
                    // FLAG_IMMUTABLE is added only from API 23, where the flag exists.
                    pendingIntent = PendingIntent.getActivity(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                views.setOnClickPendingIntent(R.id.w_mid_layout, pendingIntent);
                
                intent = new Intent();
                intent.setClass(context, WidgetWeather5x1.class);
                intent.setAction(AppUtils.ACTION_ROTATE_CITY);
                // The rotate broadcast carries the widget id. onReceive acts on ACTION_ROTATE_CITY
                // only when this extra is present.
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, i);
                
                PendingIntent rotateIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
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
                
                views.setViewVisibility(R.id.w_date_f, settings.isShowDatetime() ? View.VISIBLE : View.GONE);
                
            } catch (Exception ignored) {}
            
            // This push happens even if building the weather content failed. The same RemoteViews
            // object is reused for every id in the loop, so values set for an earlier widget
            // remain unless overwritten.
            appWidgetManager.updateAppWidget(i, views);
        }
    }
    
    /**
     * Creates each missing dependency once and keeps existing ones. new Handler() binds to the
     * looper of the calling thread.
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
     * Gives the primary text views the main text colour. The city views may be recoloured later in
     * the loop.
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
     * Gives the *_s views the shadow colour. They are filled with the same text as their primary
     * views.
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
     * Unit 1 is TypedValue.COMPLEX_UNIT_DIP. City views use the setting as is, condition views use
     * 4 less, and all other views use 2 less. For example, a setting of 14 gives 14, 10 and 12 dp.
     * A setting below 4 gives the condition views a negative size.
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
