/*
 * Draws a home-screen widget with a clock, the date, alarm and battery status, the current weather
 * for one saved location, and a five-slot strip showing hourly, daily or moon-phase forecasts.
 * System broadcasts arrive at onReceive, onUpdate and onAppWidgetOptionsChanged. These either call
 * updateWidgets directly or post tasks that are handed this provider and the context.
 * updateWidgets calls initHelpers, sets the parts shared by every widget id on one RemoteViews,
 * then clones it for each id, fills in location data with setClockView or setClockBitmaps, and
 * pushes it. The locationIndex field carries the chosen location from that loop into setClockView,
 * and recycleBitmaps runs once every id has been pushed.
 */
package com.drabeto.weather.view;

import android.app.PendingIntent;
import android.view.View;
import com.drabeto.weather.controller.WindDisplay;
import com.drabeto.weather.controller.TimezoneHelper;
import com.drabeto.weather.controller.StringHandler;
import com.drabeto.weather.controller.DateServices;
import com.drabeto.weather.controller.BitmapHandler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import com.drabeto.weather.controller.MoonPhaseHelper;
import android.widget.RemoteViews;

import com.drabeto.weather.R;

import weather.WeatherUtils;
import app.alerts.AdManager;
import app.alerts.AppSettings;
import app.alerts.AppUtils;
import app.alerts.LocationStore;
import app.alerts.WeatherUpdater;
import dates.DateFormatter;
import app.model.Counter;
import app.model.HourlyForecast;
import app.model.StringRecord;
import app.model.WeatherData;
import app.model.WeatherSummary;
import text.TextFormatter;
import app.weather.result.ReceiverTask;
import app.forecast.WidgetFctRefresher;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Because AppWidgetProvider is a BroadcastReceiver, the system can hand each broadcast to a fresh
 * instance. Every field below then starts out null or zero, which is why each entry point calls
 * initHelpers before it reads settings, locationStore or handler.
 */
public class WidgetWeather5x3LCFct extends AppWidgetProvider {
    /**
     * App-wide settings object from AppSettings.getInstance(). Nearly every visible choice reads
     * it, and updateWidgets also writes back the clock and calendar apps it finds.
     */
    public AppSettings settings;
    /**
     * Holds the per-widget location counters, the stored weather data indexed by location, and the
     * daily and hourly forecast lists keyed by the weather record id.
     */
    public LocationStore locationStore;
    /**
     * Bitmaps built during one updateWidgets call. clockBitmap and ampmBitmap come from
     * setClockBitmaps, and dateBitmap is replaced for each widget id. Only the values held when
     * the loop ends are recycled by recycleBitmaps.
     */
    public Bitmap clockBitmap;
    public Bitmap ampmBitmap;
    public Bitmap dateBitmap;
    /**
     * Battery and alarm bitmaps are built once per updateWidgets call, before the per-id loop.
     * Every clone therefore refers to the same two bitmaps.
     */
    public Bitmap batteryBitmap;
    public Bitmap alarmBitmap;
    /**
     * Queues the refresh and city-rotation tasks from onReceive. Created without a Looper
     * argument, it posts to the thread that runs initHelpers.
     */
    public Handler handler;
    public WeatherUpdater helper;
    public AdManager updater;
    /**
     * Index of the location shown by the widget id being processed. updateWidgets sets it from the
     * widget's counter and sets it to -1 when no locations exist. setClockView reads it to decide
     * whether the TextClock needs a zone other than the device's.
     */
    public int locationIndex = 0;

    /**
     * Finds every widget id of this provider and redraws them through the given instance. Any
     * exception, including one from updateWidgets, is swallowed, so callers get no signal that the
     * refresh failed.
     */
    public static void refreshAll(WidgetWeather5x3LCFct widget, Context context) {
        try {
            ComponentName componentName = new ComponentName(context, WidgetWeather5x3LCFct.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            // When no widget of this provider is placed the array is empty and nothing is drawn,
            // so updateWidgets never receives an empty id list from here.
            if (appWidgetIds.length != 0) {
                widget.updateWidgets(context, appWidgetManager, appWidgetIds);
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Applies one colour to every main text view. updateWidgets passes the user's text colour. The
     * TextClock views behind the font choices exist only on API 26 and later, which is why the
     * second group is guarded.
     */
    public static void setMainTextColors(RemoteViews remoteViews, int i) {
        remoteViews.setTextColor(R.id.w_city, i);
        remoteViews.setTextColor(R.id.w_cond, i);
        remoteViews.setTextColor(R.id.w_temp, i);
        remoteViews.setTextColor(R.id.w_low_high, i);
        remoteViews.setTextColor(R.id.w_alarm, i);
        remoteViews.setTextColor(R.id.w_battery, i);
        remoteViews.setTextColor(R.id.w_update_date, i);
        remoteViews.setTextColor(R.id.w_wind, i);
        remoteViews.setTextColor(R.id.w_feels_like, i);
        remoteViews.setTextColor(R.id.w_day_1, i);
        remoteViews.setTextColor(R.id.w_hilow_1, i);
        remoteViews.setTextColor(R.id.w_day_2, i);
        remoteViews.setTextColor(R.id.w_hilow_2, i);
        remoteViews.setTextColor(R.id.w_day_3, i);
        remoteViews.setTextColor(R.id.w_hilow_3, i);
        remoteViews.setTextColor(R.id.w_day_4, i);
        remoteViews.setTextColor(R.id.w_hilow_4, i);
        remoteViews.setTextColor(R.id.w_day_5, i);
        remoteViews.setTextColor(R.id.w_hilow_5, i);
        // These ids belong to the TextClock-based clock layouts, which updateWidgets uses only
        // when SDK_INT is at least 26. Setting them on older systems is therefore skipped.
        if (Build.VERSION.SDK_INT >= 26) {
            remoteViews.setTextColor(R.id.text_clock_def, i);
            remoteViews.setTextColor(R.id.text_ampm_def, i);
            remoteViews.setTextColor(R.id.text_clock_roboto_condensed_bold, i);
            remoteViews.setTextColor(R.id.text_ampm_roboto_condensed_bold, i);
            remoteViews.setTextColor(R.id.text_clock_roboto_light, i);
            remoteViews.setTextColor(R.id.text_ampm_roboto_light, i);
            remoteViews.setTextColor(R.id.text_clock_roboto_thin, i);
            remoteViews.setTextColor(R.id.text_ampm_roboto_thin, i);
            remoteViews.setTextColor(R.id.text_roboto_bold, i);
            remoteViews.setTextColor(R.id.text_ampm_roboto_bold, i);
            remoteViews.setTextColor(R.id.text_clock_hand, i);
            remoteViews.setTextColor(R.id.text_ampm_hand, i);
            remoteViews.setTextColor(R.id.text_roboto_medium, i);
            remoteViews.setTextColor(R.id.text_ampm_roboto_medium, i);
            remoteViews.setTextColor(R.id.text_roboto_black, i);
            remoteViews.setTextColor(R.id.text_ampm_roboto_black, i);
            remoteViews.setTextColor(R.id.text_cursive, i);
            remoteViews.setTextColor(R.id.text_ampm_cursive, i);
            remoteViews.setTextColor(R.id.text_roboto_condensed, i);
            remoteViews.setTextColor(R.id.text_ampm_roboto_condensed, i);
            remoteViews.setTextColor(R.id.text_clock_roboto_condensed_light, i);
            remoteViews.setTextColor(R.id.text_ampm_roboto_condensed_light, i);
            remoteViews.setTextColor(R.id.text_roboto_condensed_medium, i);
            remoteViews.setTextColor(R.id.text_ampm_roboto_condensed_medium, i);
            remoteViews.setTextColor(R.id.text_clock_sys, i);
            remoteViews.setTextColor(R.id.text_ampm_sys, i);
            remoteViews.setTextColor(R.id.text_clock_sys_bold, i);
            remoteViews.setTextColor(R.id.text_ampm_sys_bold, i);
            remoteViews.setTextColor(R.id.text_clock_sans, i);
            remoteViews.setTextColor(R.id.text_ampm_sans, i);
            remoteViews.setTextColor(R.id.text_clock_serif, i);
            remoteViews.setTextColor(R.id.text_ampm_sans_serif, i);
        }
    }

    /**
     * Applies one colour to the "_s" twin of each text view. updateWidgets passes the shadow
     * colour here, so the twins show in the shadow colour. When shadows are off the value is 0, a
     * fully transparent ARGB colour, which hides them.
     */
    public static void setSmallTextColors(RemoteViews remoteViews, int i) {
        remoteViews.setTextColor(R.id.w_cond_s, i);
        remoteViews.setTextColor(R.id.w_temp_s, i);
        remoteViews.setTextColor(R.id.w_low_high_s, i);
        remoteViews.setTextColor(R.id.w_alarm_s, i);
        remoteViews.setTextColor(R.id.w_battery_s, i);
        remoteViews.setTextColor(R.id.w_update_date_s, i);
        remoteViews.setTextColor(R.id.w_wind_s, i);
        remoteViews.setTextColor(R.id.w_feels_like_s, i);
        remoteViews.setTextColor(R.id.w_day_1_s, i);
        remoteViews.setTextColor(R.id.w_hilow_1_s, i);
        remoteViews.setTextColor(R.id.w_day_2_s, i);
        remoteViews.setTextColor(R.id.w_hilow_2_s, i);
        remoteViews.setTextColor(R.id.w_day_3_s, i);
        remoteViews.setTextColor(R.id.w_hilow_3_s, i);
        remoteViews.setTextColor(R.id.w_day_4_s, i);
        remoteViews.setTextColor(R.id.w_hilow_4_s, i);
        remoteViews.setTextColor(R.id.w_day_5_s, i);
        remoteViews.setTextColor(R.id.w_hilow_5_s, i);
        if (Build.VERSION.SDK_INT >= 26) {
            remoteViews.setTextColor(R.id.text_clock_def_s, i);
            remoteViews.setTextColor(R.id.text_ampm_def_s, i);
            remoteViews.setTextColor(R.id.text_clock_roboto_condensed_bold_s, i);
            remoteViews.setTextColor(R.id.text_ampm_roboto_condensed_bold_s, i);
            remoteViews.setTextColor(R.id.text_clock_roboto_light_s, i);
            remoteViews.setTextColor(R.id.text_ampm_roboto_light_s, i);
            remoteViews.setTextColor(R.id.text_clock_roboto_thin_s, i);
            remoteViews.setTextColor(R.id.text_ampm_roboto_thin_s, i);
            remoteViews.setTextColor(R.id.text_roboto_bold_s, i);
            remoteViews.setTextColor(R.id.text_ampm_roboto_bold_s, i);
            remoteViews.setTextColor(R.id.text_clock_hand_s, i);
            remoteViews.setTextColor(R.id.text_ampm_hand_s, i);
            remoteViews.setTextColor(R.id.text_roboto_medium_s, i);
            remoteViews.setTextColor(R.id.text_ampm_roboto_medium_s, i);
            remoteViews.setTextColor(R.id.text_roboto_black_s, i);
            remoteViews.setTextColor(R.id.text_ampm_roboto_black_s, i);
            remoteViews.setTextColor(R.id.text_cursive_s, i);
            remoteViews.setTextColor(R.id.text_ampm_cursive_s, i);
            remoteViews.setTextColor(R.id.text_roboto_condensed_s, i);
            remoteViews.setTextColor(R.id.text_ampm_roboto_condensed_s, i);
            remoteViews.setTextColor(R.id.text_clock_roboto_condensed_light_s, i);
            remoteViews.setTextColor(R.id.text_ampm_roboto_condensed_light_s, i);
            remoteViews.setTextColor(R.id.text_roboto_condensed_medium_s, i);
            remoteViews.setTextColor(R.id.text_ampm_roboto_condensed_medium_s, i);
            remoteViews.setTextColor(R.id.text_clock_sys_s, i);
            remoteViews.setTextColor(R.id.text_ampm_sys_s, i);
            remoteViews.setTextColor(R.id.text_clock_sys_bold_s, i);
            remoteViews.setTextColor(R.id.text_ampm_sys_bold_s, i);
            remoteViews.setTextColor(R.id.text_clock_sans_s, i);
            remoteViews.setTextColor(R.id.text_ampm_sans_s, i);
            remoteViews.setTextColor(R.id.text_clock_serif_s, i);
            remoteViews.setTextColor(R.id.text_ampm_serif_s, i);
        }
    }

    /**
     * Sets every text size from one base value in unit 1, TypedValue.COMPLEX_UNIT_DIP. Main views
     * and their "_s" twins get the same sizes so the two layers stay aligned. The city has no twin
     * here.
     */
    public static void setTextSizes(RemoteViews remoteViews, int i) {
        remoteViews.setTextViewTextSize(R.id.w_city, 1, i + 4);
        // Sizes are offsets from the base. With a base of 14: city 18, condition 16, temperature
        // 20, low/high and feels-like 14, and every other label 12 dip. A base below 2 would give
        // zero or negative sizes for the small labels.
        float f = i + 2;
        remoteViews.setTextViewTextSize(R.id.w_cond, 1, f);
        float f2 = i + 6;
        remoteViews.setTextViewTextSize(R.id.w_temp, 1, f2);
        float f3 = i;
        remoteViews.setTextViewTextSize(R.id.w_low_high, 1, f3);
        float f4 = i - 2;
        remoteViews.setTextViewTextSize(R.id.w_alarm, 1, f4);
        remoteViews.setTextViewTextSize(R.id.w_battery, 1, f4);
        remoteViews.setTextViewTextSize(R.id.w_update_date, 1, f4);
        remoteViews.setTextViewTextSize(R.id.w_wind, 1, f4);
        remoteViews.setTextViewTextSize(R.id.w_feels_like, 1, f3);
        remoteViews.setTextViewTextSize(R.id.w_day_1, 1, f4);
        remoteViews.setTextViewTextSize(R.id.w_hilow_1, 1, f4);
        remoteViews.setTextViewTextSize(R.id.w_day_2, 1, f4);
        remoteViews.setTextViewTextSize(R.id.w_hilow_2, 1, f4);
        remoteViews.setTextViewTextSize(R.id.w_day_3, 1, f4);
        remoteViews.setTextViewTextSize(R.id.w_hilow_3, 1, f4);
        remoteViews.setTextViewTextSize(R.id.w_day_4, 1, f4);
        remoteViews.setTextViewTextSize(R.id.w_hilow_4, 1, f4);
        remoteViews.setTextViewTextSize(R.id.w_day_5, 1, f4);
        remoteViews.setTextViewTextSize(R.id.w_hilow_5, 1, f4);
        remoteViews.setTextViewTextSize(R.id.w_cond_s, 1, f);
        remoteViews.setTextViewTextSize(R.id.w_temp_s, 1, f2);
        remoteViews.setTextViewTextSize(R.id.w_low_high_s, 1, f3);
        remoteViews.setTextViewTextSize(R.id.w_alarm_s, 1, f4);
        remoteViews.setTextViewTextSize(R.id.w_battery_s, 1, f4);
        remoteViews.setTextViewTextSize(R.id.w_update_date_s, 1, f4);
        remoteViews.setTextViewTextSize(R.id.w_wind_s, 1, f4);
        remoteViews.setTextViewTextSize(R.id.w_feels_like_s, 1, f3);
        remoteViews.setTextViewTextSize(R.id.w_day_1_s, 1, f4);
        remoteViews.setTextViewTextSize(R.id.w_hilow_1_s, 1, f4);
        remoteViews.setTextViewTextSize(R.id.w_day_2_s, 1, f4);
        remoteViews.setTextViewTextSize(R.id.w_hilow_2_s, 1, f4);
        remoteViews.setTextViewTextSize(R.id.w_day_3_s, 1, f4);
        remoteViews.setTextViewTextSize(R.id.w_hilow_3_s, 1, f4);
        remoteViews.setTextViewTextSize(R.id.w_day_4_s, 1, f4);
        remoteViews.setTextViewTextSize(R.id.w_hilow_4_s, 1, f4);
        remoteViews.setTextViewTextSize(R.id.w_day_5_s, 1, f4);
        remoteViews.setTextViewTextSize(R.id.w_hilow_5_s, 1, f4);
    }

    /**
     * Recycles each bitmap field that is set and clears it, so a later call never touches a
     * recycled bitmap. It runs after all updateAppWidget calls in updateWidgets, once the views
     * have already been handed to AppWidgetManager.
     */
    public final void recycleBitmaps() {
        try {
            Bitmap bitmap = this.clockBitmap;
            if (bitmap != null) {
                bitmap.recycle();
                this.clockBitmap = null;
            }
            Bitmap bitmap2 = this.ampmBitmap;
            if (bitmap2 != null) {
                bitmap2.recycle();
                this.ampmBitmap = null;
            }
            Bitmap bitmap3 = this.dateBitmap;
            if (bitmap3 != null) {
                bitmap3.recycle();
                this.dateBitmap = null;
            }
            Bitmap bitmap4 = this.batteryBitmap;
            if (bitmap4 != null) {
                bitmap4.recycle();
                this.batteryBitmap = null;
            }
            Bitmap bitmap5 = this.alarmBitmap;
            if (bitmap5 != null) {
                bitmap5.recycle();
                this.alarmBitmap = null;
            }
            // Only requests a collection, it does not force one. Any exception during recycling is
            // swallowed, and the fields after the failing one keep their references.
            System.gc();
        } catch (Exception unused) {
        }
    }

    /**
     * Builds one RemoteViews for all given ids and pushes it to each widget. The widget-wide parts
     * (style, colours, alarm, battery) are set once. Per-widget parts (location, clock, forecast,
     * taps) are then written on a copy for each id inside the loop, so values from one id do not
     * carry into the next. The bitmaps are recycled at the end.
     */
    public final void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Must come first: a new provider instance has null settings and locationStore, and every
        // line below dereferences them.
        initHelpers();
        int textColor = this.settings.getTextColor();
        // A shadow colour of 0 is transparent, so turning shadows off makes the "_s" views
        // invisible without changing their visibility.
        int textShadowColor;
        if (this.settings.isEnableTextShadow()) {
            textShadowColor = this.settings.getTextShadowColor();
        } else {
            textShadowColor = 0;
        }
        RemoteViews remoteViews;
        // Chooses between two layouts with the same view ids. Everything set later applies to
        // whichever one is inflated.
        if (this.settings.isFixedWidgetHeight()) {
            String packageName = context.getPackageName();
            remoteViews = new RemoteViews(packageName, R.layout.widget_nx3_lc_fct_fixed);
        } else {
            String packageName = context.getPackageName();
            remoteViews = new RemoteViews(packageName, R.layout.widget_nx3_lc_fct);
        }
        // Each style value 0 to 5 sets the outer and middle backgrounds and the three separator
        // lines. A value outside 0 to 5 leaves the layout's own backgrounds and separators
        // untouched. Style 5 alone uses a user colour instead of a drawable.
        int widgetStyle = this.settings.getWidgetStyle();
        if (widgetStyle == 0) {
            remoteViews.setInt(R.id.TopView, "setBackgroundResource", 0);
            remoteViews.setInt(R.id.w_mid_layout, "setBackgroundResource", 0);
            remoteViews.setViewVisibility(R.id.sep_line, View.GONE);
            remoteViews.setViewVisibility(R.id.sep_line_4, View.GONE);
            remoteViews.setViewVisibility(R.id.sep_line_5, View.GONE);
        } else if (widgetStyle == 1) {
            remoteViews.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s1);
            remoteViews.setInt(R.id.w_mid_layout, "setBackgroundResource", R.drawable.mid_widget_background);
            remoteViews.setViewVisibility(R.id.sep_line, View.GONE);
            remoteViews.setViewVisibility(R.id.sep_line_4, View.GONE);
            remoteViews.setViewVisibility(R.id.sep_line_5, View.VISIBLE);
        } else if (widgetStyle == 2) {
            remoteViews.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s2);
            remoteViews.setInt(R.id.w_mid_layout, "setBackgroundResource", 0);
            remoteViews.setViewVisibility(R.id.sep_line, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.sep_line_4, View.GONE);
            remoteViews.setViewVisibility(R.id.sep_line_5, View.VISIBLE);
        } else if (widgetStyle == 3) {
            remoteViews.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s2);
            remoteViews.setInt(R.id.w_mid_layout, "setBackgroundResource", 0);
            remoteViews.setViewVisibility(R.id.sep_line, View.GONE);
            remoteViews.setViewVisibility(R.id.sep_line_4, View.GONE);
            remoteViews.setViewVisibility(R.id.sep_line_5, View.INVISIBLE);
        } else if (widgetStyle == 4) {
            remoteViews.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s2);
            remoteViews.setInt(R.id.w_mid_layout, "setBackgroundResource", R.drawable.clock_bg_style_4);
            remoteViews.setViewVisibility(R.id.sep_line, View.GONE);
            remoteViews.setViewVisibility(R.id.sep_line_4, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.sep_line_5, View.VISIBLE);
        } else if (widgetStyle == 5) {
            // setBackgroundColor takes the raw ARGB int from settings, so a colour with zero alpha
            // makes the widget background fully transparent.
            remoteViews.setInt(R.id.TopView, "setBackgroundColor", this.settings.getWidgetBgColor());
            remoteViews.setInt(R.id.w_mid_layout, "setBackgroundResource", 0);
            remoteViews.setViewVisibility(R.id.sep_line, View.GONE);
            remoteViews.setViewVisibility(R.id.sep_line_4, View.GONE);
            remoteViews.setViewVisibility(R.id.sep_line_5, View.GONE);
        }
        // Applies colours and sizes to the shared views before the loop, so every clone inherits
        // them and the loop never has to set them again.
        setMainTextColors(remoteViews, textColor);
        setSmallTextColors(remoteViews, textShadowColor);
        setTextSizes(remoteViews, this.settings.getWidgetTextSize());
        // Look up a default clock app when none has been stored yet
        if (this.settings.getClockPackage().equals("") || this.settings.getClockClass().equals("")) {
            // Row 0 of the returned table is used, with column 1 as the package and column 2 as
            // the class. These are stored in settings, so the lookup runs again only while either
            // stored value is empty. A null result leaves the empty values in place.
            String[][] findClockApp = AppUtils.findClockApp();
            if (findClockApp != null) {
                this.settings.setClockPackage(findClockApp[0][1]);
                this.settings.setClockClass(findClockApp[0][2]);
            }
        }
        // Look up a default calendar app when none has been stored yet
        if (this.settings.getCalPackage().equals("") || this.settings.getCalClass().equals("")) {
            String[][] findCalendarApp = AppUtils.findCalendarApp();
            if (findCalendarApp != null) {
                this.settings.setCalPackage(findCalendarApp[0][1]);
                this.settings.setCalClass(findCalendarApp[0][2]);
            }
        }
        // Both launch intents are built as MAIN/LAUNCHER and pointed at the stored component. If
        // no clock or calendar app was ever found, the ComponentName is built from empty strings.
        Intent createCategoryIntent = app.forecast.WeatherUtils.createCategoryIntent("android.intent.action.MAIN", "android.intent.category.LAUNCHER");
        String clockPackage = this.settings.getClockPackage();
        String clockClass = this.settings.getClockClass();
        Intent component = createCategoryIntent.setComponent(new ComponentName(clockPackage, clockClass));
        // Request code 100 keeps the clock launcher apart from the calendar one (101).
        // setClockView builds an equal intent with the same code, so both resolve to the same
        // PendingIntent, refreshed by FLAG_UPDATE_CURRENT. FLAG_IMMUTABLE is added from API 23,
        // where the flag exists.
        PendingIntent activity = PendingIntent.getActivity(context, 100, component, Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        Intent createCategoryIntent2 = app.forecast.WeatherUtils.createCategoryIntent("android.intent.action.MAIN", "android.intent.category.LAUNCHER");
        String calPackage = this.settings.getCalPackage();
        String calClass = this.settings.getCalClass();
        PendingIntent activity2 = PendingIntent.getActivity(context, 101, createCategoryIntent2.setComponent(new ComponentName(calPackage, calClass)), Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        // The clock image and the alarm text both open the clock app. The date image opens the
        // calendar app.
        remoteViews.setOnClickPendingIntent(R.id.img_clock, activity);
        remoteViews.setOnClickPendingIntent(R.id.w_alarm, activity);
        remoteViews.setOnClickPendingIntent(R.id.img_date, activity2);
        // Only visibility is decided here. The low/high text itself is filled per location inside
        // the loop.
        if (this.settings.isShowHilow()) {
            remoteViews.setViewVisibility(R.id.w_low_high_f, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.w_low_high_f, View.GONE);
        }
        // The alarm icon bitmap is built and assigned even when the alarm row ends up hidden. The
        // row shows only when the alarm text is non-empty and the user enabled it; otherwise both
        // the icon and the text row are GONE.
        String alarmText = DateFormatter.getAlarmText(context);
        this.alarmBitmap = app.forecast.WeatherUtils.getFormattedBitmap(this.settings, R.drawable.alarm, "alarm.awc");
        remoteViews.setImageViewBitmap(R.id.img_alarm, this.alarmBitmap);
        if (alarmText != null && !alarmText.equals("")) {
            if (this.settings.isDisplayAlarm()) {
                remoteViews.setViewVisibility(R.id.img_alarm, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.w_alarm_f, View.VISIBLE);
                // Upper-cased with the device locale. The same string goes to the main view and
                // its "_s" twin.
                remoteViews.setTextViewText(R.id.w_alarm, alarmText.toUpperCase(Locale.getDefault()));
                remoteViews.setTextViewText(R.id.w_alarm_s, alarmText.toUpperCase(Locale.getDefault()));
            } else {
                remoteViews.setViewVisibility(R.id.img_alarm, View.GONE);
                remoteViews.setViewVisibility(R.id.w_alarm_f, View.GONE);
            }
        } else {
            remoteViews.setViewVisibility(R.id.img_alarm, View.GONE);
            remoteViews.setViewVisibility(R.id.w_alarm_f, View.GONE);
        }
        // The battery icon is chosen in bands of ten from the stored level, always tinted with the
        // text colour. For example, level 47 passes the checks below 40 and lands in the 40 to 49
        // branch, giving battery4 and "bat5.awc".
        if (this.settings.isDisplayBattery()) {
            remoteViews.setViewVisibility(R.id.img_battery, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.w_battery_f, View.VISIBLE);
            int iconColor;
            int iconRes;
            String iconFile;
            // Any level below 10, including a negative one, takes this first band. Levels of 90
            // and above, 100 included, fall through to the final else with battery9 and
            // "bat10.awc".
            if (this.settings.getBatteryLevel() < 10) {
                iconColor = this.settings.getTextColor();
                iconRes = R.drawable.battery;
                iconFile = "bat1.awc";
            } else if (this.settings.getBatteryLevel() >= 10 && this.settings.getBatteryLevel() < 20) {
                iconColor = this.settings.getTextColor();
                iconRes = R.drawable.battery1;
                iconFile = "bat2.awc";
            } else if (this.settings.getBatteryLevel() >= 20 && this.settings.getBatteryLevel() < 30) {
                iconColor = this.settings.getTextColor();
                iconRes = R.drawable.battery2;
                iconFile = "bat3.awc";
            } else if (this.settings.getBatteryLevel() >= 30 && this.settings.getBatteryLevel() < 40) {
                iconColor = this.settings.getTextColor();
                iconRes = R.drawable.battery3;
                iconFile = "bat4.awc";
            } else if (this.settings.getBatteryLevel() >= 40 && this.settings.getBatteryLevel() < 50) {
                iconColor = this.settings.getTextColor();
                iconRes = R.drawable.battery4;
                iconFile = "bat5.awc";
            } else if (this.settings.getBatteryLevel() >= 50 && this.settings.getBatteryLevel() < 60) {
                iconColor = this.settings.getTextColor();
                iconRes = R.drawable.battery5;
                iconFile = "bat6.awc";
            } else if (this.settings.getBatteryLevel() >= 60 && this.settings.getBatteryLevel() < 70) {
                iconColor = this.settings.getTextColor();
                iconRes = R.drawable.battery6;
                iconFile = "bat7.awc";
            } else if (this.settings.getBatteryLevel() >= 70 && this.settings.getBatteryLevel() < 80) {
                iconColor = this.settings.getTextColor();
                iconRes = R.drawable.battery7;
                iconFile = "bat8.awc";
            } else if (this.settings.getBatteryLevel() >= 80 && this.settings.getBatteryLevel() < 90) {
                iconColor = this.settings.getTextColor();
                iconRes = R.drawable.battery8;
                iconFile = "bat9.awc";
            } else {
                iconColor = this.settings.getTextColor();
                iconRes = R.drawable.battery9;
                iconFile = "bat10.awc";
            }
            // The drawable id, colour and file name chosen above are passed together to build the
            // icon, and the result is kept in batteryBitmap so recycleBitmaps can free it.
            this.batteryBitmap = TextFormatter.createIconBitmap(iconRes, iconColor, iconFile);
            remoteViews.setImageViewBitmap(R.id.img_battery, this.batteryBitmap);
            // Shows the raw stored level with a percent sign, for example "47%", on both text
            // layers.
            remoteViews.setTextViewText(R.id.w_battery, String.valueOf(this.settings.getBatteryLevel()) + "%");
            remoteViews.setTextViewText(R.id.w_battery_s, String.valueOf(this.settings.getBatteryLevel()) + "%");
        } else {
            remoteViews.setViewVisibility(R.id.img_battery, View.GONE);
            remoteViews.setViewVisibility(R.id.w_battery_f, View.GONE);
        }
        // As with the low/high row, only visibility is set here; the feels-like text is written
        // per location in the loop.
        if (this.settings.isShowFeelsLike()) {
            remoteViews.setViewVisibility(R.id.w_feels_like_f, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.w_feels_like_f, View.GONE);
        }
        // Each id starts from a copy of the shared views, so nothing of the id before it carries over.
        RemoteViews sharedViews = remoteViews;
        // Each widget id gets its own pass: clock, date, weather and tap targets depend on the
        // location counter stored for that id.
        for (int appWidgetId : appWidgetIds) {
            // Cloning happens before the provider-info check, so a skipped id still costs one copy
            // but never reaches updateAppWidget.
            remoteViews = sharedViews.clone();
            // An id with no provider info is skipped; later ids are still updated.
            if (AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId) == null) {
                continue;
            }
            // The option values are in dp. When a key is absent getInt returns 0, which later
            // makes the clock padding in setClockView zero.
            Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            int minHeight = appWidgetOptions.getInt("appWidgetMinHeight");
            int height = appWidgetOptions.getInt("appWidgetMaxHeight");
            // Orientation 1 is Configuration.ORIENTATION_PORTRAIT. Portrait uses the widget's max
            // height and any other orientation its min height, matching how launchers report the
            // two sizes.
            if (context.getResources().getConfiguration().orientation != 1) {
                height = minHeight;
            }
            // With no saved locations the whole weather and clock section is skipped, leaving the
            // layout's defaults. Only the tap targets below are set.
            if (this.settings.getLocationCount() > 0) {
                try {
                    // Each widget id owns a counter in locationStore that records which saved
                    // location it shows.
                    Counter counter = this.locationStore.getCounter(appWidgetId);
                    if (counter != null) {
                        this.locationIndex = counter.getIndex();
                        // Keeps the index within 0 to count-1. With 3 locations a stored index of
                        // 3, for example after a location was deleted, becomes 0 and the counter
                        // is reset.
                        if (this.locationIndex > this.settings.getLocationCount() - 1) {
                            this.locationIndex = 0;
                            counter.resetIndex();
                        }
                    } else {
                        // A widget seen for the first time gets a counter tied to its id, starting
                        // at its reset value. locationIndex itself is not assigned in this branch.
                        Counter newCounter = new Counter();
                        newCounter.resetIndex();
                        newCounter.setCount(appWidgetId);
                        this.locationStore.addCounter(newCounter);
                    }
                    if (this.settings.getLocationCount() > 0) {
                        // The weather record for the chosen location. If it has no session or
                        // details, the null access below throws and the outer catch skips the rest
                        // of this id's content.
                        WeatherData weatherData = this.locationStore.getWeatherData(this.locationIndex);
                        TimeZone timeZone = TimeZone.getDefault();
                        String timezoneName = weatherData.session.details.timeZoneOffset;
                        String timezoneId = weatherData.session.details.dstOffset;
                        // Location 0 always uses the device zone. Other locations use the zone
                        // rebuilt from their saved offset strings, but only when local time
                        // display is enabled.
                        if (this.locationIndex > 0 && this.settings.isDisplayLocaltime()) {
                            timeZone = TimezoneHelper.GetTimezoneFromSavedTZ(timezoneName, timezoneId);
                        }
                        int sdkInt = Build.VERSION.SDK_INT;
                        // Style "1" on API 26 or later uses live TextClock views, one hidden
                        // layout per font. Every other case falls back to bitmap text drawn by
                        // setClockBitmaps.
                        if (sdkInt >= 26 && this.settings.getWidgetClockStyle().equals("1")) {
                            remoteViews.setViewVisibility(R.id.txtClock_layout, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.imgClock_layout, View.GONE);
                            // Each branch shows exactly one font layout and hides the other
                            // fifteen, then wires the main and "_s" clock pair of that font.
                            // "default", "roboto-thin" and any unmatched name all show the
                            // roboto_thin layout.
                            if (this.settings.getWidgetNewClockStyleFont().equals("default")) {
                                remoteViews.setViewVisibility(R.id.layout_def, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_light, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_medium, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_bold, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_light, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_thin, View.VISIBLE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_medium, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_bold, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_hand, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_black, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_cursive, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sans, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_serif, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sys, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sys_bold, View.GONE);
                                // Called twice, once for the visible clock and once for its shadow
                                // twin, so both layers get the same format, zone and padding.
                                setClockView(context, remoteViews, R.id.text_clock_roboto_thin, R.id.text_ampm_roboto_thin, timeZone, height);
                                setClockView(context, remoteViews, R.id.text_clock_roboto_thin_s, R.id.text_ampm_roboto_thin_s, timeZone, height);
                            } else if (this.settings.getWidgetNewClockStyleFont().equals("roboto-bold")) {
                                remoteViews.setViewVisibility(R.id.layout_def, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_light, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_medium, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_bold, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_light, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_thin, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_medium, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_bold, View.VISIBLE);
                                remoteViews.setViewVisibility(R.id.layout_hand, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_black, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_cursive, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sans, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_serif, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sys, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sys_bold, View.GONE);
                                setClockView(context, remoteViews, R.id.text_roboto_bold, R.id.text_ampm_roboto_bold, timeZone, height);
                                setClockView(context, remoteViews, R.id.text_roboto_bold_s, R.id.text_ampm_roboto_bold_s, timeZone, height);
                            } else if (this.settings.getWidgetNewClockStyleFont().equals("roboto-black")) {
                                remoteViews.setViewVisibility(R.id.layout_def, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_light, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_medium, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_bold, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_light, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_thin, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_medium, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_bold, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_hand, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_black, View.VISIBLE);
                                remoteViews.setViewVisibility(R.id.layout_cursive, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sans, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_serif, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sys, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sys_bold, View.GONE);
                                setClockView(context, remoteViews, R.id.text_roboto_black, R.id.text_ampm_roboto_black, timeZone, height);
                                setClockView(context, remoteViews, R.id.text_roboto_black_s, R.id.text_ampm_roboto_black_s, timeZone, height);
                            } else if (this.settings.getWidgetNewClockStyleFont().equals("cursive")) {
                                remoteViews.setViewVisibility(R.id.layout_def, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_light, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_medium, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_bold, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_light, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_thin, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_medium, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_bold, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_hand, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_black, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_cursive, View.VISIBLE);
                                remoteViews.setViewVisibility(R.id.layout_sans, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_serif, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sys, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sys_bold, View.GONE);
                                setClockView(context, remoteViews, R.id.text_cursive, R.id.text_ampm_cursive, timeZone, height);
                                setClockView(context, remoteViews, R.id.text_cursive_s, R.id.text_ampm_cursive_s, timeZone, height);
                            } else if (this.settings.getWidgetNewClockStyleFont().equals("roboto-condensed-bold")) {
                                remoteViews.setViewVisibility(R.id.layout_def, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_light, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_medium, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_bold, View.VISIBLE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_light, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_thin, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_medium, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_bold, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_hand, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_black, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_cursive, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sans, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_serif, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sys, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sys_bold, View.GONE);
                                setClockView(context, remoteViews, R.id.text_clock_roboto_condensed_bold, R.id.text_ampm_roboto_condensed_bold, timeZone, height);
                                setClockView(context, remoteViews, R.id.text_clock_roboto_condensed_bold_s, R.id.text_ampm_roboto_condensed_bold_s, timeZone, height);
                            } else if (this.settings.getWidgetNewClockStyleFont().equals("roboto-light")) {
                                remoteViews.setViewVisibility(R.id.layout_def, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_light, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_medium, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_bold, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_light, View.VISIBLE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_thin, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_medium, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_bold, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_hand, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_black, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_cursive, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sans, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_serif, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sys, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sys_bold, View.GONE);
                                setClockView(context, remoteViews, R.id.text_clock_roboto_light, R.id.text_ampm_roboto_light, timeZone, height);
                                setClockView(context, remoteViews, R.id.text_clock_roboto_light_s, R.id.text_ampm_roboto_light_s, timeZone, height);
                            } else if (this.settings.getWidgetNewClockStyleFont().equals("roboto-thin")) {
                                remoteViews.setViewVisibility(R.id.layout_def, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_light, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_medium, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_bold, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_light, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_thin, View.VISIBLE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_medium, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_bold, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_hand, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_black, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_cursive, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sans, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_serif, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sys, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sys_bold, View.GONE);
                                setClockView(context, remoteViews, R.id.text_clock_roboto_thin, R.id.text_ampm_roboto_thin, timeZone, height);
                                setClockView(context, remoteViews, R.id.text_clock_roboto_thin_s, R.id.text_ampm_roboto_thin_s, timeZone, height);
                            } else if (this.settings.getWidgetNewClockStyleFont().equals("roboto-medium")) {
                                remoteViews.setViewVisibility(R.id.layout_def, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_light, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_medium, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_bold, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_light, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_thin, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_medium, View.VISIBLE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_bold, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_hand, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_black, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_cursive, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sans, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_serif, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sys, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sys_bold, View.GONE);
                                setClockView(context, remoteViews, R.id.text_roboto_medium, R.id.text_ampm_roboto_medium, timeZone, height);
                                setClockView(context, remoteViews, R.id.text_roboto_medium_s, R.id.text_ampm_roboto_medium_s, timeZone, height);
                            } else if (this.settings.getWidgetNewClockStyleFont().equals("casual")) {
                                remoteViews.setViewVisibility(R.id.layout_def, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_light, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_medium, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_bold, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_light, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_thin, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_medium, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_bold, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_hand, View.VISIBLE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_black, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_cursive, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sans, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_serif, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sys, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sys_bold, View.GONE);
                                setClockView(context, remoteViews, R.id.text_clock_hand, R.id.text_ampm_hand, timeZone, height);
                                setClockView(context, remoteViews, R.id.text_clock_hand_s, R.id.text_ampm_hand_s, timeZone, height);
                            } else if (this.settings.getWidgetNewClockStyleFont().equals("roboto-condensed-medium")) {
                                remoteViews.setViewVisibility(R.id.layout_def, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_light, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_medium, View.VISIBLE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_bold, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_light, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_thin, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_medium, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_bold, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_hand, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_black, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_cursive, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sans, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_serif, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sys, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sys_bold, View.GONE);
                                setClockView(context, remoteViews, R.id.text_roboto_condensed_medium, R.id.text_ampm_roboto_condensed_medium, timeZone, height);
                                setClockView(context, remoteViews, R.id.text_roboto_condensed_medium_s, R.id.text_ampm_roboto_condensed_medium_s, timeZone, height);
                            } else if (this.settings.getWidgetNewClockStyleFont().equals("roboto-condensed-light")) {
                                remoteViews.setViewVisibility(R.id.layout_def, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_light, View.VISIBLE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_medium, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_bold, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_light, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_thin, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_medium, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_bold, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_hand, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_black, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_cursive, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sans, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_serif, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sys, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sys_bold, View.GONE);
                                setClockView(context, remoteViews, R.id.text_clock_roboto_condensed_light, R.id.text_ampm_roboto_condensed_light, timeZone, height);
                                setClockView(context, remoteViews, R.id.text_clock_roboto_condensed_light_s, R.id.text_ampm_roboto_condensed_light_s, timeZone, height);
                            } else if (this.settings.getWidgetNewClockStyleFont().equals("roboto-condensed")) {
                                remoteViews.setViewVisibility(R.id.layout_def, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed, View.VISIBLE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_light, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_medium, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_bold, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_light, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_thin, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_medium, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_bold, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_hand, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_black, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_cursive, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sans, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_serif, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sys, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sys_bold, View.GONE);
                                setClockView(context, remoteViews, R.id.text_roboto_condensed, R.id.text_ampm_roboto_condensed, timeZone, height);
                                setClockView(context, remoteViews, R.id.text_roboto_condensed_s, R.id.text_ampm_roboto_condensed_s, timeZone, height);
                            } else if (this.settings.getWidgetNewClockStyleFont().equals("SANS")) {
                                remoteViews.setViewVisibility(R.id.layout_def, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_light, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_medium, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_bold, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_light, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_thin, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_medium, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_bold, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_hand, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_black, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_cursive, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sans, View.VISIBLE);
                                remoteViews.setViewVisibility(R.id.layout_serif, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sys, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sys_bold, View.GONE);
                                setClockView(context, remoteViews, R.id.text_clock_sans, R.id.text_ampm_sans, timeZone, height);
                                setClockView(context, remoteViews, R.id.text_clock_sans_s, R.id.text_ampm_sans_s, timeZone, height);
                            } else if (this.settings.getWidgetNewClockStyleFont().equals("SERIF")) {
                                remoteViews.setViewVisibility(R.id.layout_def, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_light, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_medium, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_bold, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_light, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_thin, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_medium, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_bold, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_hand, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_black, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_cursive, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sans, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_serif, View.VISIBLE);
                                remoteViews.setViewVisibility(R.id.layout_sys, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sys_bold, View.GONE);
                                setClockView(context, remoteViews, R.id.text_clock_serif, R.id.text_ampm_sans_serif, timeZone, height);
                                setClockView(context, remoteViews, R.id.text_clock_serif_s, R.id.text_ampm_serif_s, timeZone, height);
                            } else {
                                remoteViews.setViewVisibility(R.id.layout_def, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_light, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_medium, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_condensed_bold, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_light, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_thin, View.VISIBLE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_medium, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_bold, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_hand, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_roboto_black, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_cursive, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sans, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_serif, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sys, View.GONE);
                                remoteViews.setViewVisibility(R.id.layout_sys_bold, View.GONE);
                                setClockView(context, remoteViews, R.id.text_clock_roboto_thin, R.id.text_ampm_roboto_thin, timeZone, height);
                                setClockView(context, remoteViews, R.id.text_clock_roboto_thin_s, R.id.text_ampm_roboto_thin_s, timeZone, height);
                            }
                        } else {
                            // The bitmap clock uses the file-based font name rather than the
                            // TextClock font key, and paints with both the text and shadow
                            // colours.
                            remoteViews.setViewVisibility(R.id.txtClock_layout, View.GONE);
                            remoteViews.setViewVisibility(R.id.imgClock_layout, View.VISIBLE);
                            setClockBitmaps(remoteViews, timeZone, this.settings.getWidgetFontName(), textColor, textShadowColor);
                        }
                        // The date string uses the user's format and the chosen zone, so a remote
                        // location shows its own calendar date.
                        Date now = new Date();
                        String dateFormat = this.settings.getDateFormat();
                        String dateText = DateServices.GetDateByFormat(now, dateFormat, timeZone, this.settings.isRemoveHourZero());
                        // Field 3 is Calendar.WEEK_OF_YEAR, read in the chosen zone. With week
                        // display on the text becomes the date, " / ", and the week number, for
                        // example a trailing " / 23".
                        String weekOfYear = String.valueOf(Calendar.getInstance(timeZone).get(3));
                        if (this.settings.isShowWeek()) {
                            dateText = dateText + " / " + weekOfYear;
                        }
                        Bitmap bitmap;
                        // The date image matches the clock mode: the TextClock font key with the
                        // final flag true, or the bitmap font file with false. Both are drawn at
                        // size 28.
                        if (sdkInt >= 26 && this.settings.getWidgetClockStyle().equals("1")) {
                            bitmap = new BitmapHandler().buildImage(dateText, this.settings.getWidgetNewClockStyleFont(), textColor, textShadowColor, 1, 0, 1, 28, true);
                        } else {
                            bitmap = new BitmapHandler().buildImage(dateText, this.settings.getWidgetFontName(), textColor, textShadowColor, 1, 0, 1, 28, false);
                        }
                        // Stored so recycleBitmaps can free it. The next id overwrites the field,
                        // so only the last id's date bitmap is still referenced at the end.
                        this.dateBitmap = bitmap;
                        remoteViews.setImageViewBitmap(R.id.img_date, bitmap);
                        // Daily forecasts are keyed by the weather record's id, not by
                        // locationIndex.
                        ArrayList<WeatherSummary> dailyForecast = this.locationStore.getDailyForecasts(weatherData.id);
                        // Shows the full address or the short name depending on the user's
                        // setting.
                        remoteViews.setTextViewText(R.id.w_city, this.settings.isShowDetailedAddress() ? weatherData.address : weatherData.name);
                        // The condition code maps to a string resource name, which is then
                        // resolved to localized text for both layers.
                        String conditionText = WeatherUtils.getConditionText(weatherData.session.details.icon);
                        remoteViews.setTextViewText(R.id.w_cond, StringHandler.getStringByName(conditionText));
                        remoteViews.setTextViewText(R.id.w_cond_s, StringHandler.getStringByName(conditionText));
                        String conditionCode = weatherData.session.details.icon;
                        // Built from the location's latitude and longitude and passed to every
                        // icon lookup for this location.
                        StringRecord dateTime = new StringRecord(weatherData.latitude, weatherData.longitude);
                        // Kind 1 is used for the current-conditions icon. The daily strip uses 2
                        // and the hourly strip 3, each with its own extra arguments.
                        int iconResource = WeatherUtils.getIconResource(conditionCode, dateTime, 1, this.settings.getWeatherProvider(), "void", "void", "void");
                        // Iconset 0 shows the light image view and any other value the dark one.
                        // The same resource id goes to whichever view is visible.
                        if (this.settings.getThemeIconset() == 0) {
                            remoteViews.setViewVisibility(R.id.img_weather, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.img_weather_dark, View.GONE);
                            remoteViews.setImageViewResource(R.id.img_weather, iconResource);
                        } else {
                            remoteViews.setViewVisibility(R.id.img_weather, View.GONE);
                            remoteViews.setViewVisibility(R.id.img_weather_dark, View.VISIBLE);
                            remoteViews.setImageViewResource(R.id.img_weather_dark, iconResource);
                        }
                        // Current temperature and feels-like values both come from the session
                        // details. Feels-like is prefixed with the localized label and a space.
                        remoteViews.setTextViewText(R.id.w_temp, TextFormatter.formatTemperature(weatherData.session.details));
                        remoteViews.setTextViewText(R.id.w_temp_s, TextFormatter.formatTemperature(weatherData.session.details));
                        remoteViews.setTextViewText(R.id.w_feels_like, TextFormatter.getString(R.string.feel_like) + " " + TextFormatter.formatFeelsLike(weatherData.session.details));
                        remoteViews.setTextViewText(R.id.w_feels_like_s, TextFormatter.getString(R.string.feel_like) + " " + TextFormatter.formatFeelsLike(weatherData.session.details));
                        // This get is not inside its own try. An empty daily list throws here, the
                        // outer catch ends this id's content, and the tap targets and push still
                        // happen.
                        remoteViews.setTextViewText(R.id.w_low_high, TextFormatter.formatHighLow(dailyForecast.get(0)));
                        remoteViews.setTextViewText(R.id.w_low_high_s, TextFormatter.formatHighLow(dailyForecast.get(0)));
                        // lastUpdate must match "yyyy/MM/dd HH:mm". The result supplies both the
                        // time string and the month-day part of the update label.
                        Date parseDate = DateServices.getDateFromString(weatherData.lastUpdate, "yyyy/MM/dd HH:mm");
                        String formatTime = DateServices.GetDefaultTime(parseDate, this.settings.isRemoveHourZero());
                        // For right-to-left languages the time string is run through the
                        // locale-aware formatter so digits and order suit that locale.
                        if (AppUtils.isRtlLanguage()) {
                            Locale locale = Locale.getDefault();
                            formatTime = DateFormatter.localizeTime(locale, formatTime, this.settings.isRemoveHourZero());
                        }
                        StringBuilder sb = new StringBuilder();
                        TimeZone defaultTimeZone = TimeZone.getDefault();
                        // Combines the month-day pattern "MMM dd " with one more space and the
                        // time, so two spaces separate them. This uses the device zone, not the
                        // location's zone.
                        String updateText = sb.append(DateServices.GetDateByFormat(parseDate, "MMM dd ", defaultTimeZone, this.settings.isRemoveHourZero())).append(" ").append(formatTime).toString();
                        remoteViews.setTextViewText(R.id.w_update_date, updateText);
                        remoteViews.setTextViewText(R.id.w_update_date_s, updateText);
                        // When the wind object is null only the localized label and ": " are
                        // shown.
                        String windText = "";
                        String windLabel = TextFormatter.getString(R.string.wind) + ": ";
                        if (weatherData.session.details.wind != null) {
                            windText = new WindDisplay().getWindDisplay(weatherData.session.details.wind);
                        }
                        remoteViews.setTextViewText(R.id.w_wind, windLabel + windText);
                        remoteViews.setTextViewText(R.id.w_wind_s, windLabel + windText);
                        // Visibility of the update-date and wind rows follows settings. Their text
                        // is written either way.
                        if (this.settings.isShowDate()) {
                            remoteViews.setViewVisibility(R.id.w_update_date_f, View.VISIBLE);
                        } else {
                            remoteViews.setViewVisibility(R.id.w_update_date_f, View.GONE);
                        }
                        if (this.settings.isShowWind()) {
                            remoteViews.setViewVisibility(R.id.w_wind_f, View.VISIBLE);
                        } else {
                            remoteViews.setViewVisibility(R.id.w_wind_f, View.GONE);
                        }
                        // The five-slot strip has three modes: hourly forecasts when enabled,
                        // otherwise daily highs and lows, or moon phases when the moon option is
                        // on.
                        if (this.settings.isShowHourlyForecast()) {
                            ArrayList<HourlyForecast> hourlyForecast = this.locationStore.getHourlyForecasts(weatherData.id);
                            // Either every third hour or five consecutive hours
                            int[] slots = this.settings.isWidget3HourInterval() ? new int[]{0, 3, 6, 9, 12} : new int[]{0, 1, 2, 3, 4};
                            // Each block sits in its own try, so a short hourly list stops only
                            // that block. For example, in 3-hour mode a list of 8 fills slots 0, 3
                            // and 6, then get(9) throws and slots 4 and 5 keep their layout text.
                            try {
                                remoteViews.setTextViewText(R.id.w_hilow_1, TextFormatter.formatTemperature(hourlyForecast.get(slots[0])));
                                remoteViews.setTextViewText(R.id.w_hilow_2, TextFormatter.formatTemperature(hourlyForecast.get(slots[1])));
                                remoteViews.setTextViewText(R.id.w_hilow_3, TextFormatter.formatTemperature(hourlyForecast.get(slots[2])));
                                remoteViews.setTextViewText(R.id.w_hilow_4, TextFormatter.formatTemperature(hourlyForecast.get(slots[3])));
                                remoteViews.setTextViewText(R.id.w_hilow_5, TextFormatter.formatTemperature(hourlyForecast.get(slots[4])));
                            } catch (Exception unused) {
                            }
                            try {
                                remoteViews.setTextViewText(R.id.w_hilow_1_s, TextFormatter.formatTemperature(hourlyForecast.get(slots[0])));
                                remoteViews.setTextViewText(R.id.w_hilow_2_s, TextFormatter.formatTemperature(hourlyForecast.get(slots[1])));
                                remoteViews.setTextViewText(R.id.w_hilow_3_s, TextFormatter.formatTemperature(hourlyForecast.get(slots[2])));
                                remoteViews.setTextViewText(R.id.w_hilow_4_s, TextFormatter.formatTemperature(hourlyForecast.get(slots[3])));
                                remoteViews.setTextViewText(R.id.w_hilow_5_s, TextFormatter.formatTemperature(hourlyForecast.get(slots[4])));
                            } catch (Exception unused) {
                            }
                            // Hour labels are localized for right-to-left languages and plainly
                            // formatted otherwise. The fifth label goes through a local so both
                            // paths share one setter.
                            try {
                                String lastDay;
                                if (AppUtils.isRtlLanguage()) {
                                    remoteViews.setTextViewText(R.id.w_day_1, DateFormatter.formatHourLocalized(hourlyForecast.get(slots[0]).getTime(), Locale.getDefault(), this.settings.isRemoveHourZero()));
                                    remoteViews.setTextViewText(R.id.w_day_2, DateFormatter.formatHourLocalized(hourlyForecast.get(slots[1]).getTime(), Locale.getDefault(), this.settings.isRemoveHourZero()));
                                    remoteViews.setTextViewText(R.id.w_day_3, DateFormatter.formatHourLocalized(hourlyForecast.get(slots[2]).getTime(), Locale.getDefault(), this.settings.isRemoveHourZero()));
                                    remoteViews.setTextViewText(R.id.w_day_4, DateFormatter.formatHourLocalized(hourlyForecast.get(slots[3]).getTime(), Locale.getDefault(), this.settings.isRemoveHourZero()));
                                    lastDay = DateFormatter.formatHourLocalized(hourlyForecast.get(slots[4]).getTime(), Locale.getDefault(), this.settings.isRemoveHourZero());
                                } else {
                                    remoteViews.setTextViewText(R.id.w_day_1, DateFormatter.formatHour(hourlyForecast.get(slots[0]).getTime(), this.settings.isRemoveHourZero()));
                                    remoteViews.setTextViewText(R.id.w_day_2, DateFormatter.formatHour(hourlyForecast.get(slots[1]).getTime(), this.settings.isRemoveHourZero()));
                                    remoteViews.setTextViewText(R.id.w_day_3, DateFormatter.formatHour(hourlyForecast.get(slots[2]).getTime(), this.settings.isRemoveHourZero()));
                                    remoteViews.setTextViewText(R.id.w_day_4, DateFormatter.formatHour(hourlyForecast.get(slots[3]).getTime(), this.settings.isRemoveHourZero()));
                                    lastDay = DateFormatter.formatHour(hourlyForecast.get(slots[4]).getTime(), this.settings.isRemoveHourZero());
                                }
                                remoteViews.setTextViewText(R.id.w_day_5, lastDay);
                            } catch (Exception unused) {
                            }
                            try {
                                String lastDay;
                                if (AppUtils.isRtlLanguage()) {
                                    remoteViews.setTextViewText(R.id.w_day_1_s, DateFormatter.formatHourLocalized(hourlyForecast.get(slots[0]).getTime(), Locale.getDefault(), this.settings.isRemoveHourZero()));
                                    remoteViews.setTextViewText(R.id.w_day_2_s, DateFormatter.formatHourLocalized(hourlyForecast.get(slots[1]).getTime(), Locale.getDefault(), this.settings.isRemoveHourZero()));
                                    remoteViews.setTextViewText(R.id.w_day_3_s, DateFormatter.formatHourLocalized(hourlyForecast.get(slots[2]).getTime(), Locale.getDefault(), this.settings.isRemoveHourZero()));
                                    remoteViews.setTextViewText(R.id.w_day_4_s, DateFormatter.formatHourLocalized(hourlyForecast.get(slots[3]).getTime(), Locale.getDefault(), this.settings.isRemoveHourZero()));
                                    lastDay = DateFormatter.formatHourLocalized(hourlyForecast.get(slots[4]).getTime(), Locale.getDefault(), this.settings.isRemoveHourZero());
                                } else {
                                    remoteViews.setTextViewText(R.id.w_day_1_s, DateFormatter.formatHour(hourlyForecast.get(slots[0]).getTime(), this.settings.isRemoveHourZero()));
                                    remoteViews.setTextViewText(R.id.w_day_2_s, DateFormatter.formatHour(hourlyForecast.get(slots[1]).getTime(), this.settings.isRemoveHourZero()));
                                    remoteViews.setTextViewText(R.id.w_day_3_s, DateFormatter.formatHour(hourlyForecast.get(slots[2]).getTime(), this.settings.isRemoveHourZero()));
                                    remoteViews.setTextViewText(R.id.w_day_4_s, DateFormatter.formatHour(hourlyForecast.get(slots[3]).getTime(), this.settings.isRemoveHourZero()));
                                    lastDay = DateFormatter.formatHour(hourlyForecast.get(slots[4]).getTime(), this.settings.isRemoveHourZero());
                                }
                                remoteViews.setTextViewText(R.id.w_day_5_s, lastDay);
                            } catch (Exception unused) {
                            }
                            // Icons that cannot be resolved stay 0
                            int icon1 = 0;
                            int icon2 = 0;
                            int icon3 = 0;
                            int icon4 = 0;
                            int icon5 = 0;
                            // The five icons share one try. The first failing lookup leaves that
                            // icon and every later one at 0.
                            try {
                                // Hourly icons pass the current sunrise and sunset and the hour's time,
                                // unlike the daily icons, which pass "void".
                                icon1 = WeatherUtils.getIconResource(hourlyForecast.get(slots[0]).getIcon(), dateTime, 3, this.settings.getWeatherProvider(), weatherData.session.details.sunrise, weatherData.session.details.sunset, hourlyForecast.get(slots[0]).getTime());
                                icon2 = WeatherUtils.getIconResource(hourlyForecast.get(slots[1]).getIcon(), dateTime, 3, this.settings.getWeatherProvider(), weatherData.session.details.sunrise, weatherData.session.details.sunset, hourlyForecast.get(slots[1]).getTime());
                                icon3 = WeatherUtils.getIconResource(hourlyForecast.get(slots[2]).getIcon(), dateTime, 3, this.settings.getWeatherProvider(), weatherData.session.details.sunrise, weatherData.session.details.sunset, hourlyForecast.get(slots[2]).getTime());
                                icon4 = WeatherUtils.getIconResource(hourlyForecast.get(slots[3]).getIcon(), dateTime, 3, this.settings.getWeatherProvider(), weatherData.session.details.sunrise, weatherData.session.details.sunset, hourlyForecast.get(slots[3]).getTime());
                                icon5 = WeatherUtils.getIconResource(hourlyForecast.get(slots[4]).getIcon(), dateTime, 3, this.settings.getWeatherProvider(), weatherData.session.details.sunrise, weatherData.session.details.sunset, hourlyForecast.get(slots[4]).getTime());
                            } catch (Exception unused) {
                            }
                            // A resource id of 0 clears the image, so slots that could not be
                            // resolved show no icon rather than a stale one.
                            remoteViews.setImageViewResource(R.id.img_icon_1, icon1);
                            remoteViews.setImageViewResource(R.id.img_icon_2, icon2);
                            remoteViews.setImageViewResource(R.id.img_icon_3, icon3);
                            remoteViews.setImageViewResource(R.id.img_icon_4, icon4);
                            remoteViews.setImageViewResource(R.id.img_icon_5, icon5);
                        } else if (!this.settings.isShowMoonPhase()) {
                            try {
                                remoteViews.setTextViewText(R.id.w_hilow_1, TextFormatter.formatHighLow(dailyForecast.get(0)));
                                remoteViews.setTextViewText(R.id.w_hilow_2, TextFormatter.formatHighLow(dailyForecast.get(1)));
                                remoteViews.setTextViewText(R.id.w_hilow_3, TextFormatter.formatHighLow(dailyForecast.get(2)));
                                remoteViews.setTextViewText(R.id.w_hilow_4, TextFormatter.formatHighLow(dailyForecast.get(3)));
                                remoteViews.setTextViewText(R.id.w_hilow_5, TextFormatter.formatHighLow(dailyForecast.get(4)));
                            } catch (Exception unused) {
                            }
                            try {
                                remoteViews.setTextViewText(R.id.w_hilow_1_s, TextFormatter.formatHighLow(dailyForecast.get(0)));
                                remoteViews.setTextViewText(R.id.w_hilow_2_s, TextFormatter.formatHighLow(dailyForecast.get(1)));
                                remoteViews.setTextViewText(R.id.w_hilow_3_s, TextFormatter.formatHighLow(dailyForecast.get(2)));
                                remoteViews.setTextViewText(R.id.w_hilow_4_s, TextFormatter.formatHighLow(dailyForecast.get(3)));
                                remoteViews.setTextViewText(R.id.w_hilow_5_s, TextFormatter.formatHighLow(dailyForecast.get(4)));
                            } catch (Exception unused) {
                            }
                            // The day name is lower-cased to form a string-resource name, looked
                            // up, then upper-cased for display in the device locale.
                            try {
                                remoteViews.setTextViewText(R.id.w_day_1, StringHandler.getStringByName(dailyForecast.get(0).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteViews.setTextViewText(R.id.w_day_2, StringHandler.getStringByName(dailyForecast.get(1).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteViews.setTextViewText(R.id.w_day_3, StringHandler.getStringByName(dailyForecast.get(2).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteViews.setTextViewText(R.id.w_day_4, StringHandler.getStringByName(dailyForecast.get(3).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteViews.setTextViewText(R.id.w_day_5, StringHandler.getStringByName(dailyForecast.get(4).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            } catch (Exception unused) {
                            }
                            try {
                                remoteViews.setTextViewText(R.id.w_day_1_s, StringHandler.getStringByName(dailyForecast.get(0).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteViews.setTextViewText(R.id.w_day_2_s, StringHandler.getStringByName(dailyForecast.get(1).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteViews.setTextViewText(R.id.w_day_3_s, StringHandler.getStringByName(dailyForecast.get(2).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteViews.setTextViewText(R.id.w_day_4_s, StringHandler.getStringByName(dailyForecast.get(3).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteViews.setTextViewText(R.id.w_day_5_s, StringHandler.getStringByName(dailyForecast.get(4).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            } catch (Exception unused) {
                            }
                            // Icons that cannot be resolved stay 0
                            int icon1 = 0;
                            int icon2 = 0;
                            int icon3 = 0;
                            int icon4 = 0;
                            int icon5 = 0;
                            // Daily icons use kind 2 and pass "void" for the three sun and time
                            // arguments, as the current icon does.
                            try {
                                icon1 = WeatherUtils.getIconResource(dailyForecast.get(0).getIcon(), dateTime, 2, this.settings.getWeatherProvider(), "void", "void", "void");
                                icon2 = WeatherUtils.getIconResource(dailyForecast.get(1).getIcon(), dateTime, 2, this.settings.getWeatherProvider(), "void", "void", "void");
                                icon3 = WeatherUtils.getIconResource(dailyForecast.get(2).getIcon(), dateTime, 2, this.settings.getWeatherProvider(), "void", "void", "void");
                                icon4 = WeatherUtils.getIconResource(dailyForecast.get(3).getIcon(), dateTime, 2, this.settings.getWeatherProvider(), "void", "void", "void");
                                icon5 = WeatherUtils.getIconResource(dailyForecast.get(4).getIcon(), dateTime, 2, this.settings.getWeatherProvider(), "void", "void", "void");
                            } catch (Exception unused) {
                            }
                            remoteViews.setImageViewResource(R.id.img_icon_1, icon1);
                            remoteViews.setImageViewResource(R.id.img_icon_2, icon2);
                            remoteViews.setImageViewResource(R.id.img_icon_3, icon3);
                            remoteViews.setImageViewResource(R.id.img_icon_4, icon4);
                            remoteViews.setImageViewResource(R.id.img_icon_5, icon5);
                        } else {
                            // Moon mode reuses the daily day names but replaces the icons and
                            // high/low text with moon data for each of the five dates.
                            try {
                                remoteViews.setTextViewText(R.id.w_day_1, StringHandler.getStringByName(dailyForecast.get(0).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteViews.setTextViewText(R.id.w_day_2, StringHandler.getStringByName(dailyForecast.get(1).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteViews.setTextViewText(R.id.w_day_3, StringHandler.getStringByName(dailyForecast.get(2).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteViews.setTextViewText(R.id.w_day_4, StringHandler.getStringByName(dailyForecast.get(3).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteViews.setTextViewText(R.id.w_day_5, StringHandler.getStringByName(dailyForecast.get(4).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            } catch (Exception unused) {
                            }
                            try {
                                remoteViews.setTextViewText(R.id.w_day_1_s, StringHandler.getStringByName(dailyForecast.get(0).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteViews.setTextViewText(R.id.w_day_2_s, StringHandler.getStringByName(dailyForecast.get(1).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteViews.setTextViewText(R.id.w_day_3_s, StringHandler.getStringByName(dailyForecast.get(2).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteViews.setTextViewText(R.id.w_day_4_s, StringHandler.getStringByName(dailyForecast.get(3).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteViews.setTextViewText(R.id.w_day_5_s, StringHandler.getStringByName(dailyForecast.get(4).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            } catch (Exception unused) {
                            }
                            // Moon phase icon and percentage for each forecast day
                            Date parseDate1 = DateServices.getDateFromString(dailyForecast.get(0).getDate(), "yyyy-MM-dd");
                            // setTime fixes the instant first, then setTimeZone changes only how
                            // its fields are read. The moon helper therefore sees the forecast
                            // date in the location's zone.
                            Calendar instance = Calendar.getInstance();
                            instance.setTime(parseDate1);
                            instance.setTimeZone(timeZone);
                            MoonPhaseHelper moonPhase1 = new MoonPhaseHelper(instance);
                            // The helper's icon value is cast to int and used directly as a
                            // drawable id. Its percentage is shown with "%" on both layers.
                            int moonIcon1 = (int) moonPhase1.getIcon();
                            String moonText1 = moonPhase1.getPercetage() + "%";
                            remoteViews.setImageViewResource(R.id.img_icon_1, moonIcon1);
                            remoteViews.setTextViewText(R.id.w_hilow_1, moonText1);
                            remoteViews.setTextViewText(R.id.w_hilow_1_s, moonText1);
                            Date parseDate2 = DateServices.getDateFromString(dailyForecast.get(1).getDate(), "yyyy-MM-dd");
                            Calendar instance2 = Calendar.getInstance();
                            instance2.setTime(parseDate2);
                            instance2.setTimeZone(timeZone);
                            MoonPhaseHelper moonPhase2 = new MoonPhaseHelper(instance2);
                            int moonIcon2 = (int) moonPhase2.getIcon();
                            String moonText2 = moonPhase2.getPercetage() + "%";
                            remoteViews.setImageViewResource(R.id.img_icon_2, moonIcon2);
                            remoteViews.setTextViewText(R.id.w_hilow_2, moonText2);
                            remoteViews.setTextViewText(R.id.w_hilow_2_s, moonText2);
                            Date parseDate3 = DateServices.getDateFromString(dailyForecast.get(2).getDate(), "yyyy-MM-dd");
                            Calendar instance3 = Calendar.getInstance();
                            instance3.setTime(parseDate3);
                            instance3.setTimeZone(timeZone);
                            MoonPhaseHelper moonPhase3 = new MoonPhaseHelper(instance3);
                            int moonIcon3 = (int) moonPhase3.getIcon();
                            String moonText3 = moonPhase3.getPercetage() + "%";
                            remoteViews.setImageViewResource(R.id.img_icon_3, moonIcon3);
                            remoteViews.setTextViewText(R.id.w_hilow_3, moonText3);
                            remoteViews.setTextViewText(R.id.w_hilow_3_s, moonText3);
                            Date parseDate4 = DateServices.getDateFromString(dailyForecast.get(3).getDate(), "yyyy-MM-dd");
                            Calendar instance4 = Calendar.getInstance();
                            instance4.setTime(parseDate4);
                            instance4.setTimeZone(timeZone);
                            MoonPhaseHelper moonPhase4 = new MoonPhaseHelper(instance4);
                            int moonIcon4 = (int) moonPhase4.getIcon();
                            String moonText4 = moonPhase4.getPercetage() + "%";
                            remoteViews.setImageViewResource(R.id.img_icon_4, moonIcon4);
                            remoteViews.setTextViewText(R.id.w_hilow_4, moonText4);
                            remoteViews.setTextViewText(R.id.w_hilow_4_s, moonText4);
                            Date parseDate5 = DateServices.getDateFromString(dailyForecast.get(4).getDate(), "yyyy-MM-dd");
                            Calendar instance5 = Calendar.getInstance();
                            instance5.setTime(parseDate5);
                            instance5.setTimeZone(timeZone);
                            MoonPhaseHelper moonPhase5 = new MoonPhaseHelper(instance5);
                            int moonIcon5 = (int) moonPhase5.getIcon();
                            String moonText5 = moonPhase5.getPercetage() + "%";
                            remoteViews.setImageViewResource(R.id.img_icon_5, moonIcon5);
                            remoteViews.setTextViewText(R.id.w_hilow_5, moonText5);
                            remoteViews.setTextViewText(R.id.w_hilow_5_s, moonText5);
                        }
                    }
                } catch (Exception unused) {
                }
            }
            // Tap targets are set even when no locations exist or the content above failed, so
            // every pushed widget still opens the app.
            try {
                // -1 is passed to the app as the location index when no locations are saved.
                if (this.settings.getLocationCount() == 0) {
                    this.locationIndex = -1;
                }
                Intent intent = new Intent();
                intent.setClass(context, MainActivity.class);
                // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP
                // reuses an existing MainActivity instance instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("locationIndex", this.locationIndex);
                // The widget id is the request code because PendingIntent identity ignores extras.
                // With one shared code, the last widget's locationIndex would overwrite every
                // other widget's tap.
                PendingIntent activity3 = Build.VERSION.SDK_INT >= 23 ? PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) : PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.w_weather_layout, activity3);
                remoteViews.setOnClickPendingIntent(R.id.w_mid_layout, activity3);
                remoteViews.setOnClickPendingIntent(R.id.w_mid_layout_new, activity3);
                // A broadcast back to this provider that carries the widget id. onReceive answers
                // it with ACTION_ROTATE_CITY handling for that single widget.
                Intent intent2 = new Intent();
                intent2.setClass(context, WidgetWeather5x3LCFct.class);
                intent2.setAction(AppUtils.ACTION_ROTATE_CITY);
                intent2.putExtra("appWidgetId", appWidgetId);
                PendingIntent broadcast = Build.VERSION.SDK_INT >= 23 ? PendingIntent.getBroadcast(context, appWidgetId, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) : PendingIntent.getBroadcast(context, appWidgetId, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                // With exactly one location the city tap opens the app, since there is nothing to
                // rotate. With zero or several locations it sends the rotate broadcast.
                if (this.settings.getLocationCount() == 1) {
                    remoteViews.setOnClickPendingIntent(R.id.w_city, activity3);
                } else {
                    remoteViews.setOnClickPendingIntent(R.id.w_city, broadcast);
                }
            } catch (Exception unused) {
            }
            // Outside every try, so each id that has provider info is pushed even if filling its
            // content failed part way.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
        // Runs once after all ids are pushed, freeing the bitmaps still held in the fields.
        recycleBitmaps();
    }

    /**
     * Lazily creates each helper so repeated calls on the same instance reuse them. It must run
     * before any field here is read.
     */
    public final void initHelpers() {
        if (this.settings == null) {
            this.settings = AppSettings.getInstance();
        }
        if (this.locationStore == null) {
            this.locationStore = new LocationStore();
        }
        if (this.handler == null) {
            // The no-argument Handler binds to the calling thread's Looper, which for broadcast
            // callbacks is normally the main thread.
            this.handler = new Handler();
        }
        if (this.updater == null) {
            this.updater = new AdManager(1);
        }
        if (this.helper == null) {
            this.helper = new WeatherUpdater();
        }
    }

    /**
     * Configures one TextClock pair: i is the time view, i2 the am/pm view, i3 the widget height
     * in dp. It sets the format, the padding and am/pm size for the clock font size, the time zone
     * and the tap target.
     */
    public final void setClockView(Context context, RemoteViews remoteViews, int i, int i2, TimeZone timeZone, int i3) {
        // In 24-hour mode the am/pm view is hidden. The boolean from the helper picks "H:mm"
        // without a leading zero over "HH:mm", for example 7:05 against 07:05.
        if (this.settings.is24HourFormat()) {
            remoteViews.setViewVisibility(i2, View.GONE);
            if (app.forecast.WeatherUtils.setCharSequenceAndGetFlag(this.settings, remoteViews, i, "setFormat12Hour", null)) {
                remoteViews.setCharSequence(i, "setFormat24Hour", "H:mm");
            } else {
                remoteViews.setCharSequence(i, "setFormat24Hour", "HH:mm");
            }
        } else {
            // In 12-hour mode the am/pm view shows pattern "a" when enabled. The time view then
            // uses "h:mm" or "hh:mm", chosen by the same helper result.
            if (this.settings.isShowAmpm()) {
                remoteViews.setViewVisibility(i2, View.VISIBLE);
                remoteViews.setCharSequence(i2, "setFormat24Hour", null);
                remoteViews.setCharSequence(i2, "setFormat12Hour", "a");
            } else {
                remoteViews.setViewVisibility(i2, View.GONE);
            }
            if (app.forecast.WeatherUtils.setCharSequenceAndGetFlag(this.settings, remoteViews, i, "setFormat24Hour", null)) {
                remoteViews.setCharSequence(i, "setFormat12Hour", "h:mm");
            } else {
                remoteViews.setCharSequence(i, "setFormat12Hour", "hh:mm");
            }
        }
        // Padding is one sixteenth of the height. For example a height of 160 dp gives 10 dp,
        // converted to pixels.
        int dpToPx = AppUtils.dpToPx(i3 * 0.0625f, context);
        int clockFontSize = this.settings.getClockFontSize();
        // Clock size 30 adds that padding top and bottom with 22 sp am/pm, 45 uses no padding with
        // 32 sp, and 60 uses negative padding with 42 sp. Any other size changes neither padding
        // nor am/pm size. Unit 2 is TypedValue.COMPLEX_UNIT_SP.
        if (clockFontSize != 30) {
            if (clockFontSize != 45) {
                if (clockFontSize == 60) {
                    remoteViews.setViewPadding(i, 0, -dpToPx, 0, -dpToPx);
                    remoteViews.setTextViewTextSize(i2, 2, 42.0f);
                }
            } else {
                remoteViews.setViewPadding(i, 0, 0, 0, 0);
                remoteViews.setTextViewTextSize(i2, 2, 32.0f);
            }
        } else {
            remoteViews.setViewPadding(i, 0, dpToPx, 0, dpToPx);
            remoteViews.setTextViewTextSize(i2, 2, 22.0f);
        }
        // TextClock needs a zone id, not a TimeZone object. The device id is kept for location 0;
        // other locations get an id derived from the zone's current offset.
        String id = TimeZone.getDefault().getID();
        int offset = timeZone.getOffset(System.currentTimeMillis());
        if (this.locationIndex > 0) {
            try {
                // A whole-hour offset is looked up through the helper by hour count, for example
                // -18000000 ms gives "-5". Locale.ENGLISH keeps the digits ASCII.
                if ((offset / 60000) % 60 == 0) {
                    id = TimezoneHelper.GetTimezoneIDFromSavedTZ(String.format(Locale.ENGLISH, "%d", Integer.valueOf(offset / 3600000)));
                } else {
                    // Offsets with minutes, such as +5:30, take the first id Java lists for that
                    // raw offset. An empty list throws, the catch leaves the device id in place.
                    id = TimeZone.getAvailableIDs(timeZone.getOffset(System.currentTimeMillis()))[0];
                }
            } catch (Exception unused) {
            }
        }
        // Both the time and am/pm views get the same zone so their hour and half of day agree.
        remoteViews.setString(i, "setTimeZone", id);
        remoteViews.setString(i2, "setTimeZone", id);
        Intent addCategory = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER");
        String clockPackage = this.settings.getClockPackage();
        String clockClass = this.settings.getClockClass();
        // Re-attaches the clock-app launcher with request code 100 to the TextClock view itself,
        // since in this mode the tap lands on it rather than on img_clock.
        remoteViews.setOnClickPendingIntent(i, PendingIntent.getActivity(context, 100, addCategory.setComponent(new ComponentName(clockPackage, clockClass)), Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Draws the clock as bitmaps for the non-TextClock mode. str is the font file, i the text
     * colour and i2 the shadow colour. The time comes from DateServices in the given zone.
     */
    public final void setClockBitmaps(RemoteViews remoteViews, TimeZone timeZone, String str, int i, int i2) {
        String str2;
        String formatClock = DateServices.GetDefaultTime(this.settings.isRemoveHourZero(), timeZone);
        String str3 = str;
        // "Helvetica.ttf" is swapped for "Roboto-Thin.ttf" for the time digits only. The am/pm
        // bitmap below reads the font name from settings unchanged.
        if (str.equals("Helvetica.ttf")) {
            str3 = "Roboto-Thin.ttf";
        }
        // A string of 6 or more characters is treated as time plus marker and split at the space.
        // "10:30 PM" becomes "10:30" and "PM", while "22:30" (5 characters) is drawn whole.
        if (formatClock.length() >= 6) {
            String str4 = formatClock.split(" ")[0];
            str2 = formatClock.split(" ")[1];
            formatClock = str4;
            Bitmap createTextBitmap = new BitmapHandler().buildImage(formatClock, str3, i, i2, 1, 0, 1, 150, false);
            this.clockBitmap = createTextBitmap;
            remoteViews.setImageViewBitmap(R.id.img_clock, createTextBitmap);
            if (this.settings.isShowAmpm()) {
                String fontName = this.settings.getWidgetFontName();
                // The am/pm text is drawn at half the clock font size, for example 60 gives 30,
                // while the time is always drawn at 150.
                Bitmap createTextBitmap2 = new BitmapHandler().buildImage(str2, fontName, i, i2, 1, 0, 1, this.settings.getClockFontSize() / 2, false);
                this.ampmBitmap = createTextBitmap2;
                remoteViews.setViewVisibility(R.id.layout_ampm, View.VISIBLE);
                remoteViews.setImageViewBitmap(R.id.img_ampm, createTextBitmap2);
                // Returns early so the am/pm layout stays visible. Every other path falls through
                // to hide it.
                return;
            }
        } else {
            Bitmap createTextBitmap3 = new BitmapHandler().buildImage(formatClock, str3, i, i2, 1, 0, 1, 150, false);
            this.clockBitmap = createTextBitmap3;
            remoteViews.setImageViewBitmap(R.id.img_clock, createTextBitmap3);
        }
        // Reached when there is no marker, or there is one but am/pm display is off. Either way
        // the am/pm layout is hidden.
        remoteViews.setViewVisibility(R.id.layout_ampm, View.GONE);
    }

    /**
     * A resize or other option change redraws only that widget, so its height, and with it the
     * clock padding, is recomputed. Errors are swallowed.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int i, Bundle bundle) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, i, bundle);
        try {
            updateWidgets(context, appWidgetManager, new int[]{i});
        } catch (Exception unused) {
        }
    }

    /**
     * Routes custom and system broadcasts to posted refresh tasks. Null context, intent or action
     * is ignored.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // AppWidgetProvider's own handling runs first and dispatches the standard update and
        // options actions to onUpdate and onAppWidgetOptionsChanged. A standard update therefore
        // redraws directly and again from the posted task.
        super.onReceive(context, intent);
        if (context != null && intent != null && intent.getAction() != null) {
            initHelpers();
            // Standard and custom update actions, a clock change and unlocking the device all
            // queue the same refresh task, argument 0.
            if (intent.getAction().equals("android.appwidget.action.APPWIDGET_UPDATE") || intent.getAction().equals(AppUtils.ACTION_APPWIDGET_UPDATE) || intent.getAction().equals("android.intent.action.TIME_SET") || intent.getAction().equals("android.intent.action.USER_PRESENT")) {
                // With no saved locations, an update action also broadcasts
                // ACTION_ENFORCE_WIDGET_UPDATE. TIME_SET and USER_PRESENT do not.
                if (this.settings.getLocationCount() == 0 && (intent.getAction().equals("android.appwidget.action.APPWIDGET_UPDATE") || intent.getAction().equals(AppUtils.ACTION_APPWIDGET_UPDATE))) {
                    context.sendBroadcast(new Intent(AppUtils.ACTION_ENFORCE_WIDGET_UPDATE));
                }
                // Posted rather than run inline, so the redraw happens after onReceive returns, on
                // the handler's thread.
                this.handler.post(new WidgetFctRefresher(this, context, 0));
            }
            // ACTION_WAKEUP queues the same refresher type with argument 1 instead of 0.
            if (intent.getAction().equals(AppUtils.ACTION_WAKEUP)) {
                this.handler.post(new WidgetFctRefresher(this, context, 1));
            }
            // The city-rotation tap carries the widget id. Without that extra the broadcast is
            // ignored; with it a task for that single id is posted.
            if (intent.getAction().equals(AppUtils.ACTION_ROTATE_CITY) && intent.hasExtra("appWidgetId")) {
                int intExtra = intent.getIntExtra("appWidgetId", 0);
                this.handler.post(new ReceiverTask(this, intExtra, 18, context));
            }
        }
    }

    /**
     * Redraws exactly the ids the system passed, swallowing any error, then lets the base class
     * finish.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] iArr) {
        try {
            updateWidgets(context, appWidgetManager, iArr);
        } catch (Exception unused) {
        }
        super.onUpdate(context, appWidgetManager, iArr);
    }
}
