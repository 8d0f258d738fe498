/*
 * Draws a home-screen app widget that shows a clock, the date, alarm and battery indicators,
 * current weather and a five-slot forecast strip for one saved location per widget instance. The
 * framework callbacks onUpdate and onAppWidgetOptionsChanged call updateWidgets directly, while
 * onReceive posts update runnables and city-rotation tasks to a Handler, passing this provider
 * along. updateWidgets first calls initialize to create the settings, location store and handler.
 * It then builds one RemoteViews template holding the style, colors, sizes and indicators, clones
 * it for each widget id, fills the clone with that id's location data and click intents, and
 * pushes it. The locationIndex field and the bitmap fields are state shared between steps:
 * setupClockView reads the index set for the current id, and recycleBitmaps frees the bitmaps only
 * after the last id has been pushed.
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

import app.alerts.AdManager;
import app.alerts.AppUtils;
import app.alerts.LocationStore;
import app.alerts.AppSettings;
import app.alerts.WeatherUpdater;

import app.forecast.Widget4x3UpdateRunnable;
import app.forecast.WeatherUtils;

import app.model.Counter;
import app.model.HourlyForecast;
import app.model.StringRecord;
import app.model.WeatherData;
import app.model.WeatherSummary;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;


import app.weather.result.ReceiverTask;

import dates.DateFormatter;


import text.TextFormatter;

/**
 * Provider for the clock-and-forecast widget. Its public fields are filled lazily by initialize or
 * during updateWidgets and are reused across the widget ids of one update pass. As a result,
 * locationIndex reflects only the id currently being drawn, and which location each widget shows
 * from one pass to the next is read back from the LocationStore counters.
 */
public class WidgetWeather4x3LCFct extends AppWidgetProvider {
    /**
     * Bitmaps built during an update: alarm icon, am/pm text, battery icon, clock digits and date
     * text. Each is overwritten as ids are drawn and is released by recycleBitmaps at the end of
     * updateWidgets, so outside an update pass these fields are null.
     */
    public Bitmap alarmBitmap;
    public Bitmap ampmBitmap;
    public Bitmap batteryBitmap;
    public Bitmap clockBitmap;
    public Bitmap dateBitmap;
    /**
     * Created by initialize. onReceive posts the update and rotation work to it, so that work runs
     * as a later message on the handler's thread rather than inside the broadcast callback.
     */
    public Handler handler;
    public AdManager updater;
    public AppSettings prefs;
    /**
     * Index into the saved locations for the widget id being drawn. It is set from that id's
     * counter, read by setupClockView to choose the clock's time zone id, and put into the
     * activity intent as an extra; -1 is stored when no location exists.
     */
    public int locationIndex = 0;
    public WeatherUpdater widgetHelper;
    /**
     * Store that updateWidgets queries for per-widget counters, location weather data by index,
     * and daily and hourly forecasts by location id.
     */
    public LocationStore weatherData;

    /**
     * Redraws every instance of this provider using the given provider object, for callers that
     * hold one. The ids are requested from AppWidgetManager for this provider class. An empty
     * array skips the update. Any Exception from the lookup or from drawing is swallowed, so the
     * caller gets no failure signal.
     */
    public static void refreshWidgets(WidgetWeather4x3LCFct widgetWeatherLCFct, Context context) {
        try {
            ComponentName componentName = new ComponentName(context, WidgetWeather4x3LCFct.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] ids = appWidgetManager.getAppWidgetIds(componentName);
            // With no placed widgets there is nothing to push, so updateWidgets and its initialize
            // call are skipped entirely.
            if (ids.length != 0) {
                widgetWeatherLCFct.updateWidgets(context, appWidgetManager, ids);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets one color on the main text views: city, condition, temperatures, indicators, and the
     * five day and value labels. On API 26 and above it also colors the clock and am/pm TextClock
     * views of each font variant. updateWidgets only uses those TextClock views at that API level.
     */
    public static void applyTextColor(RemoteViews remoteViews, int textColor) {
        remoteViews.setTextColor(R.id.w_city, textColor);
        remoteViews.setTextColor(R.id.w_cond, textColor);
        remoteViews.setTextColor(R.id.w_temp, textColor);
        remoteViews.setTextColor(R.id.w_low_high, textColor);
        remoteViews.setTextColor(R.id.w_alarm, textColor);
        remoteViews.setTextColor(R.id.w_battery, textColor);
        remoteViews.setTextColor(R.id.w_update_date, textColor);
        remoteViews.setTextColor(R.id.w_wind, textColor);
        remoteViews.setTextColor(R.id.w_feels_like, textColor);
        remoteViews.setTextColor(R.id.w_day_1, textColor);
        remoteViews.setTextColor(R.id.w_hilow_1, textColor);
        remoteViews.setTextColor(R.id.w_day_2, textColor);
        remoteViews.setTextColor(R.id.w_hilow_2, textColor);
        remoteViews.setTextColor(R.id.w_day_3, textColor);
        remoteViews.setTextColor(R.id.w_hilow_3, textColor);
        remoteViews.setTextColor(R.id.w_day_4, textColor);
        remoteViews.setTextColor(R.id.w_hilow_4, textColor);
        remoteViews.setTextColor(R.id.w_day_5, textColor);
        remoteViews.setTextColor(R.id.w_hilow_5, textColor);
        // The font-variant clock views are only colored here at API 26 and above, matching the API
        // check that selects the TextClock path in updateWidgets.
        if (Build.VERSION.SDK_INT >= 26) {
            remoteViews.setTextColor(R.id.text_clock_def, textColor);
            remoteViews.setTextColor(R.id.text_ampm_def, textColor);
            remoteViews.setTextColor(R.id.text_clock_roboto_condensed_bold, textColor);
            remoteViews.setTextColor(R.id.text_ampm_roboto_condensed_bold, textColor);
            remoteViews.setTextColor(R.id.text_clock_roboto_light, textColor);
            remoteViews.setTextColor(R.id.text_ampm_roboto_light, textColor);
            remoteViews.setTextColor(R.id.text_clock_roboto_thin, textColor);
            remoteViews.setTextColor(R.id.text_ampm_roboto_thin, textColor);
            remoteViews.setTextColor(R.id.text_roboto_bold, textColor);
            remoteViews.setTextColor(R.id.text_ampm_roboto_bold, textColor);
            remoteViews.setTextColor(R.id.text_clock_hand, textColor);
            remoteViews.setTextColor(R.id.text_ampm_hand, textColor);
            remoteViews.setTextColor(R.id.text_roboto_medium, textColor);
            remoteViews.setTextColor(R.id.text_ampm_roboto_medium, textColor);
            remoteViews.setTextColor(R.id.text_roboto_black, textColor);
            remoteViews.setTextColor(R.id.text_ampm_roboto_black, textColor);
            remoteViews.setTextColor(R.id.text_cursive, textColor);
            remoteViews.setTextColor(R.id.text_ampm_cursive, textColor);
            remoteViews.setTextColor(R.id.text_roboto_condensed, textColor);
            remoteViews.setTextColor(R.id.text_ampm_roboto_condensed, textColor);
            remoteViews.setTextColor(R.id.text_clock_roboto_condensed_light, textColor);
            remoteViews.setTextColor(R.id.text_ampm_roboto_condensed_light, textColor);
            remoteViews.setTextColor(R.id.text_roboto_condensed_medium, textColor);
            remoteViews.setTextColor(R.id.text_ampm_roboto_condensed_medium, textColor);
            remoteViews.setTextColor(R.id.text_clock_sys, textColor);
            remoteViews.setTextColor(R.id.text_ampm_sys, textColor);
            remoteViews.setTextColor(R.id.text_clock_sys_bold, textColor);
            remoteViews.setTextColor(R.id.text_ampm_sys_bold, textColor);
            remoteViews.setTextColor(R.id.text_clock_sans, textColor);
            remoteViews.setTextColor(R.id.text_ampm_sans, textColor);
            remoteViews.setTextColor(R.id.text_clock_serif, textColor);
            remoteViews.setTextColor(R.id.text_ampm_sans_serif, textColor);
        }
    }

    /**
     * Colors the same set of views as applyTextColor, but the _s copies, which updateWidgets fills
     * with the same text as the main views. updateWidgets passes the shadow color here. When
     * shadows are off that color is 0, which as an ARGB int is fully transparent, so the copies
     * vanish without changing the layout.
     */
    public static void applySmallTextColor(RemoteViews remoteViews, int textColor) {
        remoteViews.setTextColor(R.id.w_cond_s, textColor);
        remoteViews.setTextColor(R.id.w_temp_s, textColor);
        remoteViews.setTextColor(R.id.w_low_high_s, textColor);
        remoteViews.setTextColor(R.id.w_alarm_s, textColor);
        remoteViews.setTextColor(R.id.w_battery_s, textColor);
        remoteViews.setTextColor(R.id.w_update_date_s, textColor);
        remoteViews.setTextColor(R.id.w_wind_s, textColor);
        remoteViews.setTextColor(R.id.w_feels_like_s, textColor);
        remoteViews.setTextColor(R.id.w_day_1_s, textColor);
        remoteViews.setTextColor(R.id.w_hilow_1_s, textColor);
        remoteViews.setTextColor(R.id.w_day_2_s, textColor);
        remoteViews.setTextColor(R.id.w_hilow_2_s, textColor);
        remoteViews.setTextColor(R.id.w_day_3_s, textColor);
        remoteViews.setTextColor(R.id.w_hilow_3_s, textColor);
        remoteViews.setTextColor(R.id.w_day_4_s, textColor);
        remoteViews.setTextColor(R.id.w_hilow_4_s, textColor);
        remoteViews.setTextColor(R.id.w_day_5_s, textColor);
        remoteViews.setTextColor(R.id.w_hilow_5_s, textColor);
        if (Build.VERSION.SDK_INT >= 26) {
            remoteViews.setTextColor(R.id.text_clock_def_s, textColor);
            remoteViews.setTextColor(R.id.text_ampm_def_s, textColor);
            remoteViews.setTextColor(R.id.text_clock_roboto_condensed_bold_s, textColor);
            remoteViews.setTextColor(R.id.text_ampm_roboto_condensed_bold_s, textColor);
            remoteViews.setTextColor(R.id.text_clock_roboto_light_s, textColor);
            remoteViews.setTextColor(R.id.text_ampm_roboto_light_s, textColor);
            remoteViews.setTextColor(R.id.text_clock_roboto_thin_s, textColor);
            remoteViews.setTextColor(R.id.text_ampm_roboto_thin_s, textColor);
            remoteViews.setTextColor(R.id.text_roboto_bold_s, textColor);
            remoteViews.setTextColor(R.id.text_ampm_roboto_bold_s, textColor);
            remoteViews.setTextColor(R.id.text_clock_hand_s, textColor);
            remoteViews.setTextColor(R.id.text_ampm_hand_s, textColor);
            remoteViews.setTextColor(R.id.text_roboto_medium_s, textColor);
            remoteViews.setTextColor(R.id.text_ampm_roboto_medium_s, textColor);
            remoteViews.setTextColor(R.id.text_roboto_black_s, textColor);
            remoteViews.setTextColor(R.id.text_ampm_roboto_black_s, textColor);
            remoteViews.setTextColor(R.id.text_cursive_s, textColor);
            remoteViews.setTextColor(R.id.text_ampm_cursive_s, textColor);
            remoteViews.setTextColor(R.id.text_roboto_condensed_s, textColor);
            remoteViews.setTextColor(R.id.text_ampm_roboto_condensed_s, textColor);
            remoteViews.setTextColor(R.id.text_clock_roboto_condensed_light_s, textColor);
            remoteViews.setTextColor(R.id.text_ampm_roboto_condensed_light_s, textColor);
            remoteViews.setTextColor(R.id.text_roboto_condensed_medium_s, textColor);
            remoteViews.setTextColor(R.id.text_ampm_roboto_condensed_medium_s, textColor);
            remoteViews.setTextColor(R.id.text_clock_sys_s, textColor);
            remoteViews.setTextColor(R.id.text_ampm_sys_s, textColor);
            remoteViews.setTextColor(R.id.text_clock_sys_bold_s, textColor);
            remoteViews.setTextColor(R.id.text_ampm_sys_bold_s, textColor);
            remoteViews.setTextColor(R.id.text_clock_sans_s, textColor);
            remoteViews.setTextColor(R.id.text_ampm_sans_s, textColor);
            remoteViews.setTextColor(R.id.text_clock_serif_s, textColor);
            remoteViews.setTextColor(R.id.text_ampm_serif_s, textColor);
        }
    }

    /**
     * Applies a size scale in dip (unit 1 is TypedValue.COMPLEX_UNIT_DIP) to the main views and
     * their _s copies, so both sets stay the same size and the copies line up. Sizes are offsets
     * from the base. With 14, the city is 18, the condition 16, the current temperature 20,
     * low/high and feels-like 14, and the indicators, day labels and forecast values 12.
     */
    public static void applyTextSizes(RemoteViews remoteViews, int textSize) {
        remoteViews.setTextViewTextSize(R.id.w_city, 1, (float) (textSize + 4));
        // The condition tier, base + 2, is shared by w_cond and w_cond_s. The temperature and
        // value tiers below are shared the same way, which keeps each pair equal in size.
        float f = (float) (textSize + 2);
        remoteViews.setTextViewTextSize(R.id.w_cond, 1, f);
        float f2 = (float) (textSize + 6);
        remoteViews.setTextViewTextSize(R.id.w_temp, 1, f2);
        float f3 = (float) textSize;
        remoteViews.setTextViewTextSize(R.id.w_low_high, 1, f3);
        // The smallest tier, base - 2, covers the alarm, battery, update date, wind and all ten
        // forecast labels. The base is used without any bounds, so a small base yields a very
        // small tier.
        float f4 = (float) (textSize - 2);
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
     * Frees whatever bitmaps the five fields hold and sets each field to null. A second call
     * therefore does nothing, and the next update builds fresh images. updateWidgets calls it
     * after every updateAppWidget of the pass, so the bitmaps have already been handed over in
     * each push before they are freed. Exceptions are swallowed.
     */
    public final void recycleBitmaps() {
        try {
            // Each field is checked separately because any of them can be null: the battery bitmap
            // is only built when battery display is on, and the am/pm and clock bitmaps only on
            // the bitmap clock path.
            if (this.clockBitmap != null) {
                this.clockBitmap.recycle();
                this.clockBitmap = null;
            }
            if (this.ampmBitmap != null) {
                this.ampmBitmap.recycle();
                this.ampmBitmap = null;
            }
            if (this.dateBitmap != null) {
                this.dateBitmap.recycle();
                this.dateBitmap = null;
            }
            if (this.batteryBitmap != null) {
                this.batteryBitmap.recycle();
                this.batteryBitmap = null;
            }
            if (this.alarmBitmap != null) {
                this.alarmBitmap.recycle();
                this.alarmBitmap = null;
            }
            // Requests a collection after freeing the pixel memory. The runtime treats System.gc
            // as a hint, so the timing is not guaranteed.
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds and pushes the widget for each given id. Work common to all ids is done once on a
     * template: layout choice, style, colors, sizes, default clock and calendar apps, alarm and
     * battery. Each id then gets a clone filled with its location's clock, date, weather and
     * forecast, plus click intents, before updateAppWidget. Failures in the location part or the
     * intent part are caught per id, and that id is still pushed with whatever was already set. An
     * exception in the common part reaches the caller; onUpdate, onAppWidgetOptionsChanged and
     * refreshWidgets each catch it.
     */
    public final void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Must come first: every later step reads prefs or weatherData, which initialize creates
        // when they are null.
        initialize();
        int textColor = this.prefs.getTextColor();
        // Stays 0 when text shadow is off. The value colors the _s copies and is passed as the
        // shadow color to the date and clock bitmap builders.
        int shadowColor = 0;
        if (this.prefs.isEnableTextShadow()) {
            shadowColor = this.prefs.getTextShadowColor();
        }
        // The fixed-height layout is picked when that setting is on. Every view id used below must
        // exist in both layouts, because the same RemoteViews actions are applied whichever layout
        // is chosen.
        RemoteViews remoteViews = this.prefs.isFixedWidgetHeight() ? new RemoteViews(context.getPackageName(), R.layout.widget_nx3_lc_fct_fixed) : new RemoteViews(context.getPackageName(), R.layout.widget_nx3_lc_fct);
        // The style number picks backgrounds and separators. 0 removes both backgrounds and all
        // three separators. 1 to 4 pick drawable backgrounds with different separator sets. 5
        // paints the top view with the user's solid color. Any other value leaves the layout's own
        // backgrounds and separator visibility.
        int widgetStyle = this.prefs.getWidgetStyle();
        // A background resource of 0 clears the background, which is how styles 0, 2, 3 and 5
        // leave the middle layout bare.
        if (widgetStyle == 0) {
            remoteViews.setInt(R.id.TopView, "setBackgroundResource", 0);
            remoteViews.setInt(R.id.w_mid_layout, "setBackgroundResource", 0);
            remoteViews.setViewVisibility(R.id.sep_line, View.GONE);
            remoteViews.setViewVisibility(R.id.sep_line_4, View.GONE);
            remoteViews.setViewVisibility(R.id.sep_line_5, View.GONE);
        } else if (widgetStyle == 1) {
            // Style 1 is the only style with a background on both the top view and the middle
            // layout. Only the fifth separator is shown.
            remoteViews.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s1);
            remoteViews.setInt(R.id.w_mid_layout, "setBackgroundResource", R.drawable.mid_widget_background);
            remoteViews.setViewVisibility(R.id.sep_line, View.GONE);
            remoteViews.setViewVisibility(R.id.sep_line_4, View.GONE);
            remoteViews.setViewVisibility(R.id.sep_line_5, View.VISIBLE);
        } else if (widgetStyle == 2) {
            // Style 2 shares its top background with styles 3 and 4. It is the only style that
            // shows the main sep_line.
            remoteViews.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s2);
            remoteViews.setInt(R.id.w_mid_layout, "setBackgroundResource", 0);
            remoteViews.setViewVisibility(R.id.sep_line, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.sep_line_4, View.GONE);
            remoteViews.setViewVisibility(R.id.sep_line_5, View.VISIBLE);
        } else if (widgetStyle == 3) {
            // Style 3 keeps style 2's top background but draws no separator at all.
            remoteViews.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s2);
            remoteViews.setInt(R.id.w_mid_layout, "setBackgroundResource", 0);
            remoteViews.setViewVisibility(R.id.sep_line, View.GONE);
            remoteViews.setViewVisibility(R.id.sep_line_4, View.GONE);
            // INVISIBLE, unlike GONE, keeps the fifth separator's space in the layout, so style 3
            // keeps that spacing without drawing the line.
            remoteViews.setViewVisibility(R.id.sep_line_5, View.INVISIBLE);
        } else if (widgetStyle == 4) {
            // Style 4 adds a clock background behind the middle layout and is the only style that
            // shows sep_line_4.
            remoteViews.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s2);
            remoteViews.setInt(R.id.w_mid_layout, "setBackgroundResource", R.drawable.clock_bg_style_4);
            remoteViews.setViewVisibility(R.id.sep_line, View.GONE);
            remoteViews.setViewVisibility(R.id.sep_line_4, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.sep_line_5, View.VISIBLE);
        } else if (widgetStyle == 5) {
            // setBackgroundColor replaces any drawable the top view had, so the stored color,
            // alpha included, is the whole background.
            remoteViews.setInt(R.id.TopView, "setBackgroundColor", this.prefs.getWidgetBgColor());
            remoteViews.setInt(R.id.w_mid_layout, "setBackgroundResource", 0);
            remoteViews.setViewVisibility(R.id.sep_line, View.GONE);
            remoteViews.setViewVisibility(R.id.sep_line_4, View.GONE);
            remoteViews.setViewVisibility(R.id.sep_line_5, View.GONE);
        }
        // Main views take the text color and the _s copies the shadow color. Sizes follow and
        // cover both sets with the same values.
        applyTextColor(remoteViews, textColor);
        applySmallTextColor(remoteViews, shadowColor);
        applyTextSizes(remoteViews, this.prefs.getWidgetTextSize());
        // Searches for a default clock app only while the stored clock package or class is empty.
        // The first row of the result supplies the package at column 1 and the class at column 2.
        // Once both are saved to prefs, later passes skip the search. A null result leaves both
        // empty.
        if (this.prefs.getClockPackage().equals("") || this.prefs.getClockClass().equals("")) {
            String[][] cApp = AppUtils.findClockApp();
            // A null result leaves the stored values unchanged. The component built below then
            // uses whatever is stored, possibly empty strings.
            if (cApp != null) {
                this.prefs.setClockPackage(cApp[0][1]);
                this.prefs.setClockClass(cApp[0][2]);
            }
        }
        // The same one-time lookup and caching, for the calendar app, which the date image opens.
        if (this.prefs.getCalPackage().equals("") || this.prefs.getCalClass().equals("")) {
            String[][] dApp = AppUtils.findCalendarApp();
            if (dApp != null) {
                this.prefs.setCalPackage(dApp[0][1]);
                this.prefs.setCalClass(dApp[0][2]);
            }
        }
        // Launches the stored clock app with a MAIN/LAUNCHER intent. A fixed request code of 100
        // with FLAG_UPDATE_CURRENT means all widget ids share one PendingIntent, whose component
        // is refreshed on each pass. FLAG_IMMUTABLE is added from API 23, the level where that
        // flag exists.
        PendingIntent clockPendingIntent = PendingIntent.getActivity(
                context,
                100,
                WeatherUtils.createCategoryIntent("android.intent.action.MAIN", "android.intent.category.LAUNCHER")
                        .setComponent(new ComponentName(this.prefs.getClockPackage(), this.prefs.getClockClass())),
                Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT
        );
        // The same pattern for the calendar app, with its own request code of 101.
        PendingIntent calendarPendingIntent = PendingIntent.getActivity(
                context,
                101,
                WeatherUtils.createCategoryIntent("android.intent.action.MAIN", "android.intent.category.LAUNCHER")
                        .setComponent(new ComponentName(this.prefs.getCalPackage(), this.prefs.getCalClass())),
                Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT
        );
        // The clock image and the alarm text both open the clock app, and the date image opens the
        // calendar. These handlers are set on the template, so every clone inherits them.
        remoteViews.setOnClickPendingIntent(R.id.img_clock, clockPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.w_alarm, clockPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.img_date, calendarPendingIntent);
        // The low/high row is toggled as a whole through its container view (_f), not through the
        // text views inside it.
        if (this.prefs.isShowHilow()) {
            remoteViews.setViewVisibility(R.id.w_low_high_f, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.w_low_high_f, View.GONE);
        }
        // The alarm bitmap is built even when the alarm row ends up hidden. recycleBitmaps later
        // frees it either way.
        String alarmTextData = DateFormatter.getAlarmText(context);
        this.alarmBitmap = WeatherUtils.getFormattedBitmap(this.prefs, R.drawable.alarm, "alarm.awc");
        remoteViews.setImageViewBitmap(R.id.img_alarm, this.alarmBitmap);
        // An empty or null alarm text hides the icon and the row whatever the setting says.
        // Otherwise the display-alarm setting decides.
        if (alarmTextData == null || alarmTextData.equals("")) {
            remoteViews.setViewVisibility(R.id.img_alarm, View.GONE);
            remoteViews.setViewVisibility(R.id.w_alarm_f, View.GONE);
        } else if (this.prefs.isDisplayAlarm()) {
            remoteViews.setViewVisibility(R.id.img_alarm, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.w_alarm_f, View.VISIBLE);
            remoteViews.setTextViewText(R.id.w_alarm, alarmTextData.toUpperCase(Locale.getDefault()));
            remoteViews.setTextViewText(R.id.w_alarm_s, alarmTextData.toUpperCase(Locale.getDefault()));
        } else {
            remoteViews.setViewVisibility(R.id.img_alarm, View.GONE);
            remoteViews.setViewVisibility(R.id.w_alarm_f, View.GONE);
        }
        // Picks one of ten icon and file-name pairs by battery level, in steps of ten. For
        // example, 47 fails each test up to the < 50 check and gets battery4 with bat5.awc.
        // Anything under 10 gets battery with bat1.awc, and 90 or more falls to battery9 with
        // bat10.awc.
        if (this.prefs.isDisplayBattery()) {
            remoteViews.setViewVisibility(R.id.img_battery, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.w_battery_f, View.VISIBLE);
            int batteryIcon;
            String batteryFile;
            // The level is read again from prefs at each comparison. The chain stops at the first
            // threshold the level is below, so the bands are [0,10), [10,20), and so on up to
            // [80,90), then 90 and above.
            if (this.prefs.getBatteryLevel() < 10) {
                batteryIcon = R.drawable.battery;
                batteryFile = "bat1.awc";
            } else if (this.prefs.getBatteryLevel() < 20) {
                batteryIcon = R.drawable.battery1;
                batteryFile = "bat2.awc";
            } else if (this.prefs.getBatteryLevel() < 30) {
                batteryIcon = R.drawable.battery2;
                batteryFile = "bat3.awc";
            } else if (this.prefs.getBatteryLevel() < 40) {
                batteryIcon = R.drawable.battery3;
                batteryFile = "bat4.awc";
            } else if (this.prefs.getBatteryLevel() < 50) {
                batteryIcon = R.drawable.battery4;
                batteryFile = "bat5.awc";
            } else if (this.prefs.getBatteryLevel() < 60) {
                batteryIcon = R.drawable.battery5;
                batteryFile = "bat6.awc";
            } else if (this.prefs.getBatteryLevel() < 70) {
                batteryIcon = R.drawable.battery6;
                batteryFile = "bat7.awc";
            } else if (this.prefs.getBatteryLevel() < 80) {
                batteryIcon = R.drawable.battery7;
                batteryFile = "bat8.awc";
            } else if (this.prefs.getBatteryLevel() < 90) {
                batteryIcon = R.drawable.battery8;
                batteryFile = "bat9.awc";
            } else {
                batteryIcon = R.drawable.battery9;
                batteryFile = "bat10.awc";
            }
            // The battery icon is built with the text color, not the shadow color. The file name
            // chosen above goes along as the third argument.
            this.batteryBitmap = TextFormatter.createIconBitmap(batteryIcon, this.prefs.getTextColor(), batteryFile);
            remoteViews.setImageViewBitmap(R.id.img_battery, this.batteryBitmap);
            // The percentage is written to both the main view and the _s view; a level of 47 shows
            // as 47%.
            remoteViews.setTextViewText(R.id.w_battery, String.valueOf(this.prefs.getBatteryLevel()) + "%");
            remoteViews.setTextViewText(R.id.w_battery_s, String.valueOf(this.prefs.getBatteryLevel()) + "%");
        } else {
            remoteViews.setViewVisibility(R.id.img_battery, View.GONE);
            remoteViews.setViewVisibility(R.id.w_battery_f, View.GONE);
        }
        // Feels-like visibility is set on the template here, but its text is only filled per id
        // below, and only when a location exists.
        if (this.prefs.isShowFeelsLike()) {
            remoteViews.setViewVisibility(R.id.w_feels_like_f, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.w_feels_like_f, View.GONE);
        }
        // Each id starts from a copy of the shared views, so nothing of the id before it carries over.
        RemoteViews sharedViews = remoteViews;
        // Each iteration ends with an updateAppWidget call for that id. An id skipped by the check
        // below gets no push at all, so it keeps whatever it showed before.
        for (int appWidgetId : appWidgetIds) {
            remoteViews = sharedViews.clone();
            // An id with no provider info is skipped; the remaining ids are still updated.
            if (AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId) == null) {
                continue;
            }
            // Heights come from the widget's option bundle, in dp. A missing key reads as 0, which
            // makes the clock padding computed in setupClockView zero.
            Bundle widgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            int minHeight = widgetOptions.getInt("appWidgetMinHeight");
            // In portrait the maximum height is used as the clock's reference height.
            int widgetHeight = widgetOptions.getInt("appWidgetMaxHeight");
            // Outside portrait orientation the minimum height is the visible one
            if (context.getResources().getConfiguration().orientation != 1) {
                widgetHeight = minHeight;
            }
            // With no saved locations the whole weather block is skipped. The clone then keeps
            // only the template content, plus the click intents set further down.
            if (this.prefs.getLocationCount() > 0) {
                try {
                    // Each widget id owns a counter in the LocationStore that holds the index of
                    // the location it shows. The whole block sits in a try, so a missing location
                    // or forecast anywhere below ends this id's data filling without stopping the
                    // loop.
                    Counter counter = this.weatherData.getCounter(appWidgetId);
                    if (counter != null) {
                        this.locationIndex = counter.getIndex();
                        // An index past the end wraps to 0 and resets the counter. For example, a
                        // stored index of 3 when only three locations remain (valid indexes 0 to
                        // 2) becomes 0.
                        if (this.locationIndex > this.prefs.getLocationCount() - 1) {
                            this.locationIndex = 0;
                            counter.resetIndex();
                        }
                    } else {
                        // First draw of this id: a counter is registered with a reset index, and
                        // the widget id is stored through setCount. locationIndex keeps the value
                        // this object already held during this pass.
                        Counter immediateCounter = new Counter();
                        immediateCounter.resetIndex();
                        immediateCounter.setCount(appWidgetId);
                        this.weatherData.addCounter(immediateCounter);
                    }
                    if (this.prefs.getLocationCount() > 0) {
                        // Weather data is looked up by the list index, while the forecasts below
                        // are looked up by this entry's id.
                        WeatherData weatherData2 = this.weatherData.getWeatherData(this.locationIndex);
                        // The device zone is the default. Only a non-first location, with
                        // local-time display on, gets a zone built from its saved offset and DST
                        // strings.
                        TimeZone residentTimeZone = TimeZone.getDefault();
                        String offset = weatherData2.session.details.timeZoneOffset;
                        String dst = weatherData2.session.details.dstOffset;
                        if (this.locationIndex > 0 && this.prefs.isDisplayLocaltime()) {
                            residentTimeZone = TimezoneHelper.GetTimezoneFromSavedTZ(offset, dst);
                        }
                        // The TextClock path needs API 26 and clock style "1". Otherwise the clock
                        // is drawn as a bitmap, and its displayed time then only changes when the
                        // widget is redrawn.
                        int sdkInt = Build.VERSION.SDK_INT;
                        if (sdkInt >= 26 && this.prefs.getWidgetClockStyle().equals("1")) {
                            remoteViews.setViewVisibility(R.id.txtClock_layout, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.imgClock_layout, View.GONE);
                            // Each font name maps to one font layout. The branch shows that
                            // layout, hides the others, and configures both the main clock and its
                            // _s copy. "default" and any unrecognised name both select the Roboto
                            // Thin layout, and "casual" selects the hand layout. The matching is
                            // case-sensitive, so "SANS" and "SERIF" must be stored in upper case.
                            if (this.prefs.getWidgetNewClockStyleFont().equals("default")) {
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
                                // Both calls pass the same zone and height, so the _s copy gets
                                // the same format, padding and time zone id as the main clock.
                                setupClockView(context, remoteViews, R.id.text_clock_roboto_thin, R.id.text_ampm_roboto_thin, residentTimeZone, widgetHeight);
                                setupClockView(context, remoteViews, R.id.text_clock_roboto_thin_s, R.id.text_ampm_roboto_thin_s, residentTimeZone, widgetHeight);
                            } else if (this.prefs.getWidgetNewClockStyleFont().equals("roboto-bold")) {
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
                                // The roboto-bold view ids lack the "clock" part that most other
                                // variants use. The main and _s pairs still follow the same
                                // pattern.
                                setupClockView(context, remoteViews, R.id.text_roboto_bold, R.id.text_ampm_roboto_bold, residentTimeZone, widgetHeight);
                                setupClockView(context, remoteViews, R.id.text_roboto_bold_s, R.id.text_ampm_roboto_bold_s, residentTimeZone, widgetHeight);
                            } else if (this.prefs.getWidgetNewClockStyleFont().equals("roboto-black")) {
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
                                setupClockView(context, remoteViews, R.id.text_roboto_black, R.id.text_ampm_roboto_black, residentTimeZone, widgetHeight);
                                setupClockView(context, remoteViews, R.id.text_roboto_black_s, R.id.text_ampm_roboto_black_s, residentTimeZone, widgetHeight);
                            } else if (this.prefs.getWidgetNewClockStyleFont().equals("cursive")) {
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
                                // The cursive variant is handled like the others: one visible
                                // layout, with the main and _s TextClocks configured identically.
                                setupClockView(context, remoteViews, R.id.text_cursive, R.id.text_ampm_cursive, residentTimeZone, widgetHeight);
                                setupClockView(context, remoteViews, R.id.text_cursive_s, R.id.text_ampm_cursive_s, residentTimeZone, widgetHeight);
                            } else if (this.prefs.getWidgetNewClockStyleFont().equals("roboto-condensed-bold")) {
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
                                // The condensed family has four weights, each with its own layout.
                                // Only the weight named in the setting is made visible.
                                setupClockView(context, remoteViews, R.id.text_clock_roboto_condensed_bold, R.id.text_ampm_roboto_condensed_bold, residentTimeZone, widgetHeight);
                                setupClockView(context, remoteViews, R.id.text_clock_roboto_condensed_bold_s, R.id.text_ampm_roboto_condensed_bold_s, residentTimeZone, widgetHeight);
                            } else if (this.prefs.getWidgetNewClockStyleFont().equals("roboto-light")) {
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
                                setupClockView(context, remoteViews, R.id.text_clock_roboto_light, R.id.text_ampm_roboto_light, residentTimeZone, widgetHeight);
                                setupClockView(context, remoteViews, R.id.text_clock_roboto_light_s, R.id.text_ampm_roboto_light_s, residentTimeZone, widgetHeight);
                            } else if (this.prefs.getWidgetNewClockStyleFont().equals("roboto-thin")) {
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
                                setupClockView(context, remoteViews, R.id.text_clock_roboto_thin, R.id.text_ampm_roboto_thin, residentTimeZone, widgetHeight);
                                setupClockView(context, remoteViews, R.id.text_clock_roboto_thin_s, R.id.text_ampm_roboto_thin_s, residentTimeZone, widgetHeight);
                            } else if (this.prefs.getWidgetNewClockStyleFont().equals("roboto-medium")) {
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
                                setupClockView(context, remoteViews, R.id.text_roboto_medium, R.id.text_ampm_roboto_medium, residentTimeZone, widgetHeight);
                                setupClockView(context, remoteViews, R.id.text_roboto_medium_s, R.id.text_ampm_roboto_medium_s, residentTimeZone, widgetHeight);
                            } else if (this.prefs.getWidgetNewClockStyleFont().equals("casual")) {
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
                                // The "casual" setting drives the views named hand. The layout and
                                // both TextClocks use that name.
                                setupClockView(context, remoteViews, R.id.text_clock_hand, R.id.text_ampm_hand, residentTimeZone, widgetHeight);
                                setupClockView(context, remoteViews, R.id.text_clock_hand_s, R.id.text_ampm_hand_s, residentTimeZone, widgetHeight);
                            } else if (this.prefs.getWidgetNewClockStyleFont().equals("roboto-condensed-medium")) {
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
                                setupClockView(context, remoteViews, R.id.text_roboto_condensed_medium, R.id.text_ampm_roboto_condensed_medium, residentTimeZone, widgetHeight);
                                setupClockView(context, remoteViews, R.id.text_roboto_condensed_medium_s, R.id.text_ampm_roboto_condensed_medium_s, residentTimeZone, widgetHeight);
                            } else if (this.prefs.getWidgetNewClockStyleFont().equals("roboto-condensed-light")) {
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
                                setupClockView(context, remoteViews, R.id.text_clock_roboto_condensed_light, R.id.text_ampm_roboto_condensed_light, residentTimeZone, widgetHeight);
                                setupClockView(context, remoteViews, R.id.text_clock_roboto_condensed_light_s, R.id.text_ampm_roboto_condensed_light_s, residentTimeZone, widgetHeight);
                            } else if (this.prefs.getWidgetNewClockStyleFont().equals("roboto-condensed")) {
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
                                setupClockView(context, remoteViews, R.id.text_roboto_condensed, R.id.text_ampm_roboto_condensed, residentTimeZone, widgetHeight);
                                setupClockView(context, remoteViews, R.id.text_roboto_condensed_s, R.id.text_ampm_roboto_condensed_s, residentTimeZone, widgetHeight);
                            } else if (this.prefs.getWidgetNewClockStyleFont().equals("SANS")) {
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
                                // Upper-case "SANS" selects the sans layout. A lower-case value
                                // would fall through to the Roboto Thin fallback.
                                setupClockView(context, remoteViews, R.id.text_clock_sans, R.id.text_ampm_sans, residentTimeZone, widgetHeight);
                                setupClockView(context, remoteViews, R.id.text_clock_sans_s, R.id.text_ampm_sans_s, residentTimeZone, widgetHeight);
                            } else if (this.prefs.getWidgetNewClockStyleFont().equals("SERIF")) {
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
                                setupClockView(context, remoteViews, R.id.text_clock_serif, R.id.text_ampm_sans_serif, residentTimeZone, widgetHeight);
                                setupClockView(context, remoteViews, R.id.text_clock_serif_s, R.id.text_ampm_serif_s, residentTimeZone, widgetHeight);
                            } else {
                                // Fallback for any other name: the same Roboto Thin setup as the
                                // "default" branch.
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
                                setupClockView(context, remoteViews, R.id.text_clock_roboto_thin, R.id.text_ampm_roboto_thin, residentTimeZone, widgetHeight);
                                setupClockView(context, remoteViews, R.id.text_clock_roboto_thin_s, R.id.text_ampm_roboto_thin_s, residentTimeZone, widgetHeight);
                            }
                        } else {
                            // Bitmap clock path: the TextClock container is hidden, and
                            // drawClockImage renders the current time in the resident zone, using
                            // the widget font rather than the new-style font setting.
                            remoteViews.setViewVisibility(R.id.txtClock_layout, View.GONE);
                            remoteViews.setViewVisibility(R.id.imgClock_layout, View.VISIBLE);
                            drawClockImage(remoteViews, residentTimeZone, this.prefs.getWidgetFontName(), textColor, shadowColor);
                        }
                        // The date uses the stored format, rendered in the resident zone, so a
                        // non-first location with local-time display on shows its own date.
                        String dateText = DateServices.GetDateByFormat(new Date(), this.prefs.getDateFormat(), residentTimeZone, this.prefs.isRemoveHourZero());
                        // Calendar field 3 is WEEK_OF_YEAR, read in the resident zone. With
                        // show-week on, the date text gets " / " and the week number appended, for
                        // example " / 23".
                        String valueOf = String.valueOf(Calendar.getInstance(residentTimeZone).get(3));
                        if (this.prefs.isShowWeek()) {
                            dateText = dateText + " / " + valueOf;
                        }
                        Bitmap dateImage;
                        // The date bitmap's font follows the clock path. The TextClock style uses
                        // the new-style font name and passes true as the final flag; the bitmap
                        // style uses the widget font and passes false. Size 28 is used in both.
                        if (sdkInt >= 26 && this.prefs.getWidgetClockStyle().equals("1")) {
                            dateImage = new BitmapHandler().buildImage(dateText, this.prefs.getWidgetNewClockStyleFont(), textColor, shadowColor, 1, 0, 1, 28, true);
                        } else {
                            dateImage = new BitmapHandler().buildImage(dateText, this.prefs.getWidgetFontName(), textColor, shadowColor, 1, 0, 1, 28, false);
                        }
                        // Kept in the field so recycleBitmaps can free it after the push.
                        this.dateBitmap = dateImage;
                        remoteViews.setImageViewBitmap(R.id.img_date, dateImage);
                        // The strip below reads forecast indexes 0 to 4. An empty list makes the
                        // unguarded low/high call at index 0 throw into the outer catch, which
                        // skips the rest of this location's data.
                        ArrayList<WeatherSummary> dailyForecast = this.weatherData.getDailyForecasts(weatherData2.id);
                        // The detailed-address setting switches the city label between the stored
                        // address and the short name.
                        remoteViews.setTextViewText(R.id.w_city, this.prefs.isShowDetailedAddress() ? weatherData2.address : weatherData2.name);
                        // The condition label comes from the icon code: the code is mapped to a
                        // string key, which StringHandler resolves, and the same text goes to both
                        // views.
                        String ontext = weather.WeatherUtils.getConditionText(weatherData2.session.details.icon);
                        remoteViews.setTextViewText(R.id.w_cond, StringHandler.getStringByName(ontext));
                        remoteViews.setTextViewText(R.id.w_cond_s, StringHandler.getStringByName(ontext));
                        String condition = weatherData2.session.details.icon;
                        StringRecord loc = new StringRecord(weatherData2.latitude, weatherData2.longitude);
                        // For the current conditions, the call passes 1 and "void" for the three
                        // trailing strings. The hourly calls below instead pass sunrise, sunset
                        // and the slot's time.
                        int iCon = weather.WeatherUtils.getIconResource(condition, loc, 1, this.prefs.getWeatherProvider(), "void", "void", "void");
                        // Iconset 0 uses the normal image view. Any other value uses the dark one.
                        // Only the visible view receives the icon.
                        if (this.prefs.getThemeIconset() == 0) {
                            remoteViews.setViewVisibility(R.id.img_weather, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.img_weather_dark, View.GONE);
                            remoteViews.setImageViewResource(R.id.img_weather, iCon);
                        } else {
                            remoteViews.setViewVisibility(R.id.img_weather, View.GONE);
                            remoteViews.setViewVisibility(R.id.img_weather_dark, View.VISIBLE);
                            remoteViews.setImageViewResource(R.id.img_weather_dark, iCon);
                        }
                        // The current temperature and feels-like texts are formatted from the same
                        // details object. The feels-like text is prefixed with the localized label
                        // and a space.
                        remoteViews.setTextViewText(R.id.w_temp, TextFormatter.formatTemperature(weatherData2.session.details));
                        remoteViews.setTextViewText(R.id.w_temp_s, TextFormatter.formatTemperature(weatherData2.session.details));
                        remoteViews.setTextViewText(R.id.w_feels_like, TextFormatter.getString(R.string.feel_like) + " " + TextFormatter.formatFeelsLike(weatherData2.session.details));
                        remoteViews.setTextViewText(R.id.w_feels_like_s, TextFormatter.getString(R.string.feel_like) + " " + TextFormatter.formatFeelsLike(weatherData2.session.details));
                        // The low/high under the current temperature is today's entry, index 0 of
                        // the daily list.
                        remoteViews.setTextViewText(R.id.w_low_high, TextFormatter.formatHighLow(dailyForecast.get(0)));
                        remoteViews.setTextViewText(R.id.w_low_high_s, TextFormatter.formatHighLow(dailyForecast.get(0)));
                        // lastUpdate must match the yyyy/MM/dd HH:mm pattern. The time part is
                        // formatted first, then localized when the language is right-to-left.
                        Date updated_date = DateServices.getDateFromString(weatherData2.lastUpdate, "yyyy/MM/dd HH:mm");
                        String updateTime = DateServices.GetDefaultTime(updated_date, this.prefs.isRemoveHourZero());
                        if (AppUtils.isRtlLanguage()) {
                            updateTime = DateFormatter.localizeTime(Locale.getDefault(), updateTime, this.prefs.isRemoveHourZero());
                        }
                        // The month-day prefix is rendered in the device zone, not the resident
                        // zone. The pattern ends in a space and another space is added, so date
                        // and time are separated by two spaces.
                        updateTime = DateServices.GetDateByFormat(updated_date, "MMM dd ", TimeZone.getDefault(), this.prefs.isRemoveHourZero()) + " " + updateTime;
                        remoteViews.setTextViewText(R.id.w_update_date, updateTime);
                        remoteViews.setTextViewText(R.id.w_update_date_s, updateTime);
                        // When the current data has no wind object, the row shows only the
                        // localized label followed by ": ".
                        String windValue = "";
                        String windstr = TextFormatter.getString(R.string.wind) + ": ";
                        if (weatherData2.session.details.wind != null) {
                            windValue = new WindDisplay().getWindDisplay(weatherData2.session.details.wind);
                        }
                        remoteViews.setTextViewText(R.id.w_wind, windstr + windValue);
                        remoteViews.setTextViewText(R.id.w_wind_s, windstr + windValue);
                        // The update-date and wind rows are toggled on the clone. Their texts are
                        // set either way, so changing a setting only changes visibility.
                        if (this.prefs.isShowDate()) {
                            remoteViews.setViewVisibility(R.id.w_update_date_f, View.VISIBLE);
                        } else {
                            remoteViews.setViewVisibility(R.id.w_update_date_f, View.GONE);
                        }
                        if (this.prefs.isShowWind()) {
                            remoteViews.setViewVisibility(R.id.w_wind_f, View.VISIBLE);
                        } else {
                            remoteViews.setViewVisibility(R.id.w_wind_f, View.GONE);
                        }
                        // The slot icons start at 0, so any slot whose lookup fails below still
                        // has a defined value when the image views are set.
                        int iCon1 = 0;
                        int iCon2 = 0;
                        int iCon3 = 0;
                        int iCon4 = 0;
                        int iCon5 = 0;
                        // The strip has three modes: hourly forecasts, moon phases for the next
                        // five days, or daily high/low. Hourly takes precedence when hourly and
                        // moon are both enabled.
                        if (this.prefs.isShowHourlyForecast()) {
                            ArrayList<HourlyForecast> hourlyForecasts = this.weatherData.getHourlyForecasts(weatherData2.id);
                            // With the three-hour setting, the slots take hourly entries 0, 3, 6,
                            // 9 and 12, which needs at least 13 entries. Without it they take
                            // entries 0 to 4, which needs 5.
                            boolean is3HourInterval = this.prefs.isWidget3HourInterval();
                            if (is3HourInterval) {
                                // Each group of fields has its own try. A short list stops a group
                                // at its first missing index while the other groups still run, and
                                // slots already set keep their values.
                                try {
                                    remoteViews.setTextViewText(R.id.w_hilow_1, TextFormatter.formatTemperature(hourlyForecasts.get(0)));
                                    remoteViews.setTextViewText(R.id.w_hilow_2, TextFormatter.formatTemperature(hourlyForecasts.get(3)));
                                    remoteViews.setTextViewText(R.id.w_hilow_3, TextFormatter.formatTemperature(hourlyForecasts.get(6)));
                                    remoteViews.setTextViewText(R.id.w_hilow_4, TextFormatter.formatTemperature(hourlyForecasts.get(9)));
                                    remoteViews.setTextViewText(R.id.w_hilow_5, TextFormatter.formatTemperature(hourlyForecasts.get(12)));
                                } catch (Exception e) {
                                }
                                try {
                                    // The _s copies repeat the main values in a separate try, so a
                                    // failure in the main group does not stop the copies from
                                    // being filled.
                                    remoteViews.setTextViewText(R.id.w_hilow_1_s, TextFormatter.formatTemperature(hourlyForecasts.get(0)));
                                    remoteViews.setTextViewText(R.id.w_hilow_2_s, TextFormatter.formatTemperature(hourlyForecasts.get(3)));
                                    remoteViews.setTextViewText(R.id.w_hilow_3_s, TextFormatter.formatTemperature(hourlyForecasts.get(6)));
                                    remoteViews.setTextViewText(R.id.w_hilow_4_s, TextFormatter.formatTemperature(hourlyForecasts.get(9)));
                                    remoteViews.setTextViewText(R.id.w_hilow_5_s, TextFormatter.formatTemperature(hourlyForecasts.get(12)));
                                } catch (Exception e) {
                                }
                                // Hour labels use the locale-aware formatter for right-to-left
                                // languages and the plain formatter otherwise. Both honor the
                                // remove-hour-zero setting.
                                try {
                                    if (AppUtils.isRtlLanguage()) {
                                        remoteViews.setTextViewText(R.id.w_day_1, DateFormatter.formatHourLocalized(hourlyForecasts.get(0).getTime(), Locale.getDefault(), this.prefs.isRemoveHourZero()));
                                        remoteViews.setTextViewText(R.id.w_day_2, DateFormatter.formatHourLocalized(hourlyForecasts.get(3).getTime(), Locale.getDefault(), this.prefs.isRemoveHourZero()));
                                        remoteViews.setTextViewText(R.id.w_day_3, DateFormatter.formatHourLocalized(hourlyForecasts.get(6).getTime(), Locale.getDefault(), this.prefs.isRemoveHourZero()));
                                        remoteViews.setTextViewText(R.id.w_day_4, DateFormatter.formatHourLocalized(hourlyForecasts.get(9).getTime(), Locale.getDefault(), this.prefs.isRemoveHourZero()));
                                        remoteViews.setTextViewText(R.id.w_day_5, DateFormatter.formatHourLocalized(hourlyForecasts.get(12).getTime(), Locale.getDefault(), this.prefs.isRemoveHourZero()));
                                    } else {
                                        remoteViews.setTextViewText(R.id.w_day_1, DateFormatter.formatHour(hourlyForecasts.get(0).getTime(), this.prefs.isRemoveHourZero()));
                                        remoteViews.setTextViewText(R.id.w_day_2, DateFormatter.formatHour(hourlyForecasts.get(3).getTime(), this.prefs.isRemoveHourZero()));
                                        remoteViews.setTextViewText(R.id.w_day_3, DateFormatter.formatHour(hourlyForecasts.get(6).getTime(), this.prefs.isRemoveHourZero()));
                                        remoteViews.setTextViewText(R.id.w_day_4, DateFormatter.formatHour(hourlyForecasts.get(9).getTime(), this.prefs.isRemoveHourZero()));
                                        remoteViews.setTextViewText(R.id.w_day_5, DateFormatter.formatHour(hourlyForecasts.get(12).getTime(), this.prefs.isRemoveHourZero()));
                                    }
                                } catch (Exception e) {
                                }
                                try {
                                    if (AppUtils.isRtlLanguage()) {
                                        remoteViews.setTextViewText(R.id.w_day_1_s, DateFormatter.formatHourLocalized(hourlyForecasts.get(0).getTime(), Locale.getDefault(), this.prefs.isRemoveHourZero()));
                                        remoteViews.setTextViewText(R.id.w_day_2_s, DateFormatter.formatHourLocalized(hourlyForecasts.get(3).getTime(), Locale.getDefault(), this.prefs.isRemoveHourZero()));
                                        remoteViews.setTextViewText(R.id.w_day_3_s, DateFormatter.formatHourLocalized(hourlyForecasts.get(6).getTime(), Locale.getDefault(), this.prefs.isRemoveHourZero()));
                                        remoteViews.setTextViewText(R.id.w_day_4_s, DateFormatter.formatHourLocalized(hourlyForecasts.get(9).getTime(), Locale.getDefault(), this.prefs.isRemoveHourZero()));
                                        remoteViews.setTextViewText(R.id.w_day_5_s, DateFormatter.formatHourLocalized(hourlyForecasts.get(12).getTime(), Locale.getDefault(), this.prefs.isRemoveHourZero()));
                                    } else {
                                        remoteViews.setTextViewText(R.id.w_day_1_s, DateFormatter.formatHour(hourlyForecasts.get(0).getTime(), this.prefs.isRemoveHourZero()));
                                        remoteViews.setTextViewText(R.id.w_day_2_s, DateFormatter.formatHour(hourlyForecasts.get(3).getTime(), this.prefs.isRemoveHourZero()));
                                        remoteViews.setTextViewText(R.id.w_day_3_s, DateFormatter.formatHour(hourlyForecasts.get(6).getTime(), this.prefs.isRemoveHourZero()));
                                        remoteViews.setTextViewText(R.id.w_day_4_s, DateFormatter.formatHour(hourlyForecasts.get(9).getTime(), this.prefs.isRemoveHourZero()));
                                        remoteViews.setTextViewText(R.id.w_day_5_s, DateFormatter.formatHour(hourlyForecasts.get(12).getTime(), this.prefs.isRemoveHourZero()));
                                    }
                                } catch (Exception e) {
                                }
                                // Hourly icons pass the location, the current sunrise and sunset,
                                // and each slot's own time along with its icon code. The daily
                                // icons instead pass "void" placeholders.
                                try {
                                    iCon1 = weather.WeatherUtils.getIconResource(hourlyForecasts.get(0).getIcon(), loc, 3, this.prefs.getWeatherProvider(), weatherData2.session.details.sunrise, weatherData2.session.details.sunset, hourlyForecasts.get(0).getTime());
                                    iCon2 = weather.WeatherUtils.getIconResource(hourlyForecasts.get(3).getIcon(), loc, 3, this.prefs.getWeatherProvider(), weatherData2.session.details.sunrise, weatherData2.session.details.sunset, hourlyForecasts.get(3).getTime());
                                    iCon3 = weather.WeatherUtils.getIconResource(hourlyForecasts.get(6).getIcon(), loc, 3, this.prefs.getWeatherProvider(), weatherData2.session.details.sunrise, weatherData2.session.details.sunset, hourlyForecasts.get(6).getTime());
                                    iCon4 = weather.WeatherUtils.getIconResource(hourlyForecasts.get(9).getIcon(), loc, 3, this.prefs.getWeatherProvider(), weatherData2.session.details.sunrise, weatherData2.session.details.sunset, hourlyForecasts.get(9).getTime());
                                    iCon5 = weather.WeatherUtils.getIconResource(hourlyForecasts.get(12).getIcon(), loc, 3, this.prefs.getWeatherProvider(), weatherData2.session.details.sunrise, weatherData2.session.details.sunset, hourlyForecasts.get(12).getTime());
                                } catch (Exception e) {
                                }
                            } else {
                                // Consecutive-hour mode: the same four groups as above, reading
                                // entries 0 to 4.
                                try {
                                    remoteViews.setTextViewText(R.id.w_hilow_1, TextFormatter.formatTemperature(hourlyForecasts.get(0)));
                                    remoteViews.setTextViewText(R.id.w_hilow_2, TextFormatter.formatTemperature(hourlyForecasts.get(1)));
                                    remoteViews.setTextViewText(R.id.w_hilow_3, TextFormatter.formatTemperature(hourlyForecasts.get(2)));
                                    remoteViews.setTextViewText(R.id.w_hilow_4, TextFormatter.formatTemperature(hourlyForecasts.get(3)));
                                    remoteViews.setTextViewText(R.id.w_hilow_5, TextFormatter.formatTemperature(hourlyForecasts.get(4)));
                                } catch (Exception e) {
                                }
                                try {
                                    remoteViews.setTextViewText(R.id.w_hilow_1_s, TextFormatter.formatTemperature(hourlyForecasts.get(0)));
                                    remoteViews.setTextViewText(R.id.w_hilow_2_s, TextFormatter.formatTemperature(hourlyForecasts.get(1)));
                                    remoteViews.setTextViewText(R.id.w_hilow_3_s, TextFormatter.formatTemperature(hourlyForecasts.get(2)));
                                    remoteViews.setTextViewText(R.id.w_hilow_4_s, TextFormatter.formatTemperature(hourlyForecasts.get(3)));
                                    remoteViews.setTextViewText(R.id.w_hilow_5_s, TextFormatter.formatTemperature(hourlyForecasts.get(4)));
                                } catch (Exception e) {
                                }
                                try {
                                    if (AppUtils.isRtlLanguage()) {
                                        remoteViews.setTextViewText(R.id.w_day_1, DateFormatter.formatHourLocalized(hourlyForecasts.get(0).getTime(), Locale.getDefault(), this.prefs.isRemoveHourZero()));
                                        remoteViews.setTextViewText(R.id.w_day_2, DateFormatter.formatHourLocalized(hourlyForecasts.get(1).getTime(), Locale.getDefault(), this.prefs.isRemoveHourZero()));
                                        remoteViews.setTextViewText(R.id.w_day_3, DateFormatter.formatHourLocalized(hourlyForecasts.get(2).getTime(), Locale.getDefault(), this.prefs.isRemoveHourZero()));
                                        remoteViews.setTextViewText(R.id.w_day_4, DateFormatter.formatHourLocalized(hourlyForecasts.get(3).getTime(), Locale.getDefault(), this.prefs.isRemoveHourZero()));
                                        remoteViews.setTextViewText(R.id.w_day_5, DateFormatter.formatHourLocalized(hourlyForecasts.get(4).getTime(), Locale.getDefault(), this.prefs.isRemoveHourZero()));
                                    } else {
                                        remoteViews.setTextViewText(R.id.w_day_1, DateFormatter.formatHour(hourlyForecasts.get(0).getTime(), this.prefs.isRemoveHourZero()));
                                        remoteViews.setTextViewText(R.id.w_day_2, DateFormatter.formatHour(hourlyForecasts.get(1).getTime(), this.prefs.isRemoveHourZero()));
                                        remoteViews.setTextViewText(R.id.w_day_3, DateFormatter.formatHour(hourlyForecasts.get(2).getTime(), this.prefs.isRemoveHourZero()));
                                        remoteViews.setTextViewText(R.id.w_day_4, DateFormatter.formatHour(hourlyForecasts.get(3).getTime(), this.prefs.isRemoveHourZero()));
                                        remoteViews.setTextViewText(R.id.w_day_5, DateFormatter.formatHour(hourlyForecasts.get(4).getTime(), this.prefs.isRemoveHourZero()));
                                    }
                                } catch (Exception e) {
                                }
                                try {
                                    if (AppUtils.isRtlLanguage()) {
                                        remoteViews.setTextViewText(R.id.w_day_1_s, DateFormatter.formatHourLocalized(hourlyForecasts.get(0).getTime(), Locale.getDefault(), this.prefs.isRemoveHourZero()));
                                        remoteViews.setTextViewText(R.id.w_day_2_s, DateFormatter.formatHourLocalized(hourlyForecasts.get(1).getTime(), Locale.getDefault(), this.prefs.isRemoveHourZero()));
                                        remoteViews.setTextViewText(R.id.w_day_3_s, DateFormatter.formatHourLocalized(hourlyForecasts.get(2).getTime(), Locale.getDefault(), this.prefs.isRemoveHourZero()));
                                        remoteViews.setTextViewText(R.id.w_day_4_s, DateFormatter.formatHourLocalized(hourlyForecasts.get(3).getTime(), Locale.getDefault(), this.prefs.isRemoveHourZero()));
                                        remoteViews.setTextViewText(R.id.w_day_5_s, DateFormatter.formatHourLocalized(hourlyForecasts.get(4).getTime(), Locale.getDefault(), this.prefs.isRemoveHourZero()));
                                    } else {
                                        remoteViews.setTextViewText(R.id.w_day_1_s, DateFormatter.formatHour(hourlyForecasts.get(0).getTime(), this.prefs.isRemoveHourZero()));
                                        remoteViews.setTextViewText(R.id.w_day_2_s, DateFormatter.formatHour(hourlyForecasts.get(1).getTime(), this.prefs.isRemoveHourZero()));
                                        remoteViews.setTextViewText(R.id.w_day_3_s, DateFormatter.formatHour(hourlyForecasts.get(2).getTime(), this.prefs.isRemoveHourZero()));
                                        remoteViews.setTextViewText(R.id.w_day_4_s, DateFormatter.formatHour(hourlyForecasts.get(3).getTime(), this.prefs.isRemoveHourZero()));
                                        remoteViews.setTextViewText(R.id.w_day_5_s, DateFormatter.formatHour(hourlyForecasts.get(4).getTime(), this.prefs.isRemoveHourZero()));
                                    }
                                } catch (Exception e) {
                                }
                                try {
                                    iCon1 = weather.WeatherUtils.getIconResource(hourlyForecasts.get(0).getIcon(), loc, 3, this.prefs.getWeatherProvider(), weatherData2.session.details.sunrise, weatherData2.session.details.sunset, hourlyForecasts.get(0).getTime());
                                    iCon2 = weather.WeatherUtils.getIconResource(hourlyForecasts.get(1).getIcon(), loc, 3, this.prefs.getWeatherProvider(), weatherData2.session.details.sunrise, weatherData2.session.details.sunset, hourlyForecasts.get(1).getTime());
                                    iCon3 = weather.WeatherUtils.getIconResource(hourlyForecasts.get(2).getIcon(), loc, 3, this.prefs.getWeatherProvider(), weatherData2.session.details.sunrise, weatherData2.session.details.sunset, hourlyForecasts.get(2).getTime());
                                    iCon4 = weather.WeatherUtils.getIconResource(hourlyForecasts.get(3).getIcon(), loc, 3, this.prefs.getWeatherProvider(), weatherData2.session.details.sunrise, weatherData2.session.details.sunset, hourlyForecasts.get(3).getTime());
                                    iCon5 = weather.WeatherUtils.getIconResource(hourlyForecasts.get(4).getIcon(), loc, 3, this.prefs.getWeatherProvider(), weatherData2.session.details.sunrise, weatherData2.session.details.sunset, hourlyForecasts.get(4).getTime());
                                } catch (Exception e) {
                                }
                            }
                            // These calls sit outside the try blocks, so a slot whose icon lookup
                            // failed is set with resource 0.
                            remoteViews.setImageViewResource(R.id.img_icon_1, iCon1);
                            remoteViews.setImageViewResource(R.id.img_icon_2, iCon2);
                            remoteViews.setImageViewResource(R.id.img_icon_3, iCon3);
                            remoteViews.setImageViewResource(R.id.img_icon_4, iCon4);
                            remoteViews.setImageViewResource(R.id.img_icon_5, iCon5);
                        } else if (this.prefs.isShowMoonPhase()) {
                            try {
                                // Day names are lower-cased and looked up by name through
                                // StringHandler, then upper-cased, both in the default locale.
                                remoteViews.setTextViewText(R.id.w_day_1, StringHandler.getStringByName(dailyForecast.get(0).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteViews.setTextViewText(R.id.w_day_2, StringHandler.getStringByName(dailyForecast.get(1).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteViews.setTextViewText(R.id.w_day_3, StringHandler.getStringByName(dailyForecast.get(2).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteViews.setTextViewText(R.id.w_day_4, StringHandler.getStringByName(dailyForecast.get(3).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteViews.setTextViewText(R.id.w_day_5, StringHandler.getStringByName(dailyForecast.get(4).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            } catch (Exception e) {
                            }
                            try {
                                remoteViews.setTextViewText(R.id.w_day_1_s, StringHandler.getStringByName(dailyForecast.get(0).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteViews.setTextViewText(R.id.w_day_2_s, StringHandler.getStringByName(dailyForecast.get(1).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteViews.setTextViewText(R.id.w_day_3_s, StringHandler.getStringByName(dailyForecast.get(2).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteViews.setTextViewText(R.id.w_day_4_s, StringHandler.getStringByName(dailyForecast.get(3).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteViews.setTextViewText(R.id.w_day_5_s, StringHandler.getStringByName(dailyForecast.get(4).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            } catch (Exception e) {
                            }
                            // The date string must match yyyy-MM-dd. setTime keeps the parsed
                            // instant, and setTimeZone then changes which calendar fields that
                            // instant maps to. MoonPhaseHelper reads the calendar to give an icon
                            // resource, cast to int, and a percentage that is shown with a % sign.
                            Date date0 = DateServices.getDateFromString(dailyForecast.get(0).getDate(), "yyyy-MM-dd");
                            Calendar fc = Calendar.getInstance();
                            fc.setTime(date0);
                            fc.setTimeZone(residentTimeZone);
                            MoonPhaseHelper moon = new MoonPhaseHelper(fc);
                            int moonIcon = (int) moon.getIcon();
                            String s = moon.getPercetage() + "%";
                            remoteViews.setImageViewResource(R.id.img_icon_1, moonIcon);
                            remoteViews.setTextViewText(R.id.w_hilow_1, s);
                            remoteViews.setTextViewText(R.id.w_hilow_1_s, s);
                            // The next four blocks repeat the steps for daily entries 1 to 4 and
                            // fill slots 2 to 5, each with its own calendar.
                            Date date1 = DateServices.getDateFromString(dailyForecast.get(1).getDate(), "yyyy-MM-dd");
                            Calendar fc1 = Calendar.getInstance();
                            fc1.setTime(date1);
                            fc1.setTimeZone(residentTimeZone);
                            MoonPhaseHelper moon1 = new MoonPhaseHelper(fc1);
                            int moonIcon1 = (int) moon1.getIcon();
                            String s1 = moon1.getPercetage() + "%";
                            remoteViews.setImageViewResource(R.id.img_icon_2, moonIcon1);
                            remoteViews.setTextViewText(R.id.w_hilow_2, s1);
                            remoteViews.setTextViewText(R.id.w_hilow_2_s, s1);
                            Date date2 = DateServices.getDateFromString(dailyForecast.get(2).getDate(), "yyyy-MM-dd");
                            Calendar fc2 = Calendar.getInstance();
                            fc2.setTime(date2);
                            fc2.setTimeZone(residentTimeZone);
                            MoonPhaseHelper moon2 = new MoonPhaseHelper(fc2);
                            int moonIcon2 = (int) moon2.getIcon();
                            String s2 = moon2.getPercetage() + "%";
                            remoteViews.setImageViewResource(R.id.img_icon_3, moonIcon2);
                            remoteViews.setTextViewText(R.id.w_hilow_3, s2);
                            remoteViews.setTextViewText(R.id.w_hilow_3_s, s2);
                            Date date3 = DateServices.getDateFromString(dailyForecast.get(3).getDate(), "yyyy-MM-dd");
                            Calendar fc3 = Calendar.getInstance();
                            fc3.setTime(date3);
                            fc3.setTimeZone(residentTimeZone);
                            MoonPhaseHelper moon3 = new MoonPhaseHelper(fc3);
                            int moonIcon3 = (int) moon3.getIcon();
                            String s3 = moon3.getPercetage() + "%";
                            remoteViews.setImageViewResource(R.id.img_icon_4, moonIcon3);
                            remoteViews.setTextViewText(R.id.w_hilow_4, s3);
                            remoteViews.setTextViewText(R.id.w_hilow_4_s, s3);
                            Date date4 = DateServices.getDateFromString(dailyForecast.get(4).getDate(), "yyyy-MM-dd");
                            Calendar fc4 = Calendar.getInstance();
                            fc4.setTime(date4);
                            fc4.setTimeZone(residentTimeZone);
                            MoonPhaseHelper moon4 = new MoonPhaseHelper(fc4);
                            int moonIcon4 = (int) moon4.getIcon();
                            String s4 = moon4.getPercetage() + "%";
                            remoteViews.setImageViewResource(R.id.img_icon_5, moonIcon4);
                            remoteViews.setTextViewText(R.id.w_hilow_5, s4);
                            remoteViews.setTextViewText(R.id.w_hilow_5_s, s4);
                        } else {
                            // Default strip: each slot shows a daily high/low and a day name, and
                            // gets its icon from the day's icon code. The icon call passes 2 and
                            // "void" placeholders.
                            try {
                                remoteViews.setTextViewText(R.id.w_hilow_1, TextFormatter.formatHighLow(dailyForecast.get(0)));
                                remoteViews.setTextViewText(R.id.w_hilow_2, TextFormatter.formatHighLow(dailyForecast.get(1)));
                                remoteViews.setTextViewText(R.id.w_hilow_3, TextFormatter.formatHighLow(dailyForecast.get(2)));
                                remoteViews.setTextViewText(R.id.w_hilow_4, TextFormatter.formatHighLow(dailyForecast.get(3)));
                                remoteViews.setTextViewText(R.id.w_hilow_5, TextFormatter.formatHighLow(dailyForecast.get(4)));
                            } catch (Exception e) {
                            }
                            // As in the other modes, the _s copies get the same text in separate
                            // try blocks.
                            try {
                                remoteViews.setTextViewText(R.id.w_hilow_1_s, TextFormatter.formatHighLow(dailyForecast.get(0)));
                                remoteViews.setTextViewText(R.id.w_hilow_2_s, TextFormatter.formatHighLow(dailyForecast.get(1)));
                                remoteViews.setTextViewText(R.id.w_hilow_3_s, TextFormatter.formatHighLow(dailyForecast.get(2)));
                                remoteViews.setTextViewText(R.id.w_hilow_4_s, TextFormatter.formatHighLow(dailyForecast.get(3)));
                                remoteViews.setTextViewText(R.id.w_hilow_5_s, TextFormatter.formatHighLow(dailyForecast.get(4)));
                            } catch (Exception e) {
                            }
                            try {
                                remoteViews.setTextViewText(R.id.w_day_1, StringHandler.getStringByName(dailyForecast.get(0).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteViews.setTextViewText(R.id.w_day_2, StringHandler.getStringByName(dailyForecast.get(1).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteViews.setTextViewText(R.id.w_day_3, StringHandler.getStringByName(dailyForecast.get(2).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteViews.setTextViewText(R.id.w_day_4, StringHandler.getStringByName(dailyForecast.get(3).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteViews.setTextViewText(R.id.w_day_5, StringHandler.getStringByName(dailyForecast.get(4).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            } catch (Exception e) {
                            }
                            try {
                                remoteViews.setTextViewText(R.id.w_day_1_s, StringHandler.getStringByName(dailyForecast.get(0).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteViews.setTextViewText(R.id.w_day_2_s, StringHandler.getStringByName(dailyForecast.get(1).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteViews.setTextViewText(R.id.w_day_3_s, StringHandler.getStringByName(dailyForecast.get(2).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteViews.setTextViewText(R.id.w_day_4_s, StringHandler.getStringByName(dailyForecast.get(3).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                                remoteViews.setTextViewText(R.id.w_day_5_s, StringHandler.getStringByName(dailyForecast.get(4).getDayName().toLowerCase(Locale.getDefault())).toUpperCase(Locale.getDefault()));
                            } catch (Exception e) {
                            }
                            try {
                                // All five daily icon lookups share one try. A failure leaves that
                                // slot and the later ones at 0.
                                iCon1 = weather.WeatherUtils.getIconResource(dailyForecast.get(0).getIcon(), loc, 2, this.prefs.getWeatherProvider(), "void", "void", "void");
                                iCon2 = weather.WeatherUtils.getIconResource(dailyForecast.get(1).getIcon(), loc, 2, this.prefs.getWeatherProvider(), "void", "void", "void");
                                iCon3 = weather.WeatherUtils.getIconResource(dailyForecast.get(2).getIcon(), loc, 2, this.prefs.getWeatherProvider(), "void", "void", "void");
                                iCon4 = weather.WeatherUtils.getIconResource(dailyForecast.get(3).getIcon(), loc, 2, this.prefs.getWeatherProvider(), "void", "void", "void");
                                iCon5 = weather.WeatherUtils.getIconResource(dailyForecast.get(4).getIcon(), loc, 2, this.prefs.getWeatherProvider(), "void", "void", "void");
                            } catch (Exception e) {
                            }
                            // These calls sit outside the try, so slots that failed are set with
                            // resource 0.
                            remoteViews.setImageViewResource(R.id.img_icon_1, iCon1);
                            remoteViews.setImageViewResource(R.id.img_icon_2, iCon2);
                            remoteViews.setImageViewResource(R.id.img_icon_3, iCon3);
                            remoteViews.setImageViewResource(R.id.img_icon_4, iCon4);
                            remoteViews.setImageViewResource(R.id.img_icon_5, iCon5);
                        }
                    }
                } catch (Exception e) {
                }
            }
            // Runs for every id whether or not the weather block succeeded, so click handling is
            // attached even to a partly filled widget.
            try {
                // -1 tells the activity that no location exists. Otherwise the index of the
                // location just drawn is sent.
                if (this.prefs.getLocationCount() == 0) {
                    this.locationIndex = -1;
                }
                Intent activityIntent = new Intent();
                activityIntent.setClass(context, MainActivity.class);
                // The task flag is needed to start an activity from outside an activity context.
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activityIntent.putExtra("locationIndex", this.locationIndex);
                PendingIntent pendingIntent;
                if (Build.VERSION.SDK_INT >= 23) {
                    // The widget id is used as the request code, so each instance gets its own
                    // PendingIntent. Extras do not count when PendingIntents are matched, so with
                    // a shared code FLAG_UPDATE_CURRENT would overwrite one locationIndex extra,
                    // and every widget would open the location drawn last.
                    pendingIntent = PendingIntent.getActivity(context, appWidgetId, activityIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    pendingIntent = PendingIntent.getActivity(context, appWidgetId, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                // The weather area and both middle layouts open the activity at this widget's
                // location.
                remoteViews.setOnClickPendingIntent(R.id.w_weather_layout, pendingIntent);
                remoteViews.setOnClickPendingIntent(R.id.w_mid_layout, pendingIntent);
                remoteViews.setOnClickPendingIntent(R.id.w_mid_layout_new, pendingIntent);
                // Tapping the city name switches the widget to the next saved location
                Intent showEventDetailIntent = new Intent();
                showEventDetailIntent.setClass(context, WidgetWeather4x3LCFct.class);
                showEventDetailIntent.setAction(AppUtils.ACTION_ROTATE_CITY);
                // The id extra tells onReceive which widget the tap came from. onReceive ignores
                // rotate broadcasts that lack it.
                showEventDetailIntent.putExtra("appWidgetId", appWidgetId);
                PendingIntent pendingIntent2;
                if (Build.VERSION.SDK_INT >= 23) {
                    // The broadcast also uses the widget id as its request code, so each instance
                    // keeps its own id extra.
                    pendingIntent2 = PendingIntent.getBroadcast(context, appWidgetId, showEventDetailIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    pendingIntent2 = PendingIntent.getBroadcast(context, appWidgetId, showEventDetailIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                // With exactly one location there is nothing to rotate to, so the city opens the
                // activity instead. With zero or several locations the rotate broadcast is used.
                if (this.prefs.getLocationCount() == 1) {
                    remoteViews.setOnClickPendingIntent(R.id.w_city, pendingIntent);
                } else {
                    remoteViews.setOnClickPendingIntent(R.id.w_city, pendingIntent2);
                }
            } catch (Exception e) {
            }
            // Pushes this id's clone. Ids after this one start again from the shared template.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
        // Runs once, after the last push of the pass. It frees whichever bitmaps the fields still
        // hold.
        recycleBitmaps();
    }

    /**
     * Creates each collaborator only when its field is still null, so repeated calls from
     * onReceive and updateWidgets keep the existing objects. The no-argument Handler binds to the
     * looper of the calling thread, which for broadcast callbacks is the main thread.
     */
    public final void initialize() {
        if (this.prefs == null) {
            this.prefs = AppSettings.getInstance();
        }
        if (this.weatherData == null) {
            this.weatherData = new LocationStore();
        }
        if (this.handler == null) {
            this.handler = new Handler();
        }
        if (this.updater == null) {
            this.updater = new AdManager(1);
        }
        if (this.widgetHelper == null) {
            this.widgetHelper = new WeatherUpdater();
        }
    }

    /**
     * Configures one TextClock and its am/pm TextClock: hour pattern, am/pm visibility, vertical
     * padding by clock size, time zone id and click target. It reads locationIndex, so it must run
     * after updateWidgets has set the index for the current id.
     */
    public final void setupClockView(Context context, RemoteViews remoteViews, int clockViewId, int ampmViewId, TimeZone timeZone, int widgetHeight) {
        // In 24-hour mode the am/pm view is hidden and the clock gets a 24-hour pattern. The
        // helper's returned flag chooses H:mm (9:05) over HH:mm (09:05).
        if (this.prefs.is24HourFormat()) {
            remoteViews.setViewVisibility(ampmViewId, View.GONE);
            remoteViews.setCharSequence(clockViewId, "setFormat24Hour", WeatherUtils.setCharSequenceAndGetFlag(this.prefs, remoteViews, clockViewId, "setFormat12Hour", null) ? "H:mm" : "HH:mm");
        } else {
            // The am/pm view gets a null 24-hour pattern and the 12-hour pattern "a", so it shows
            // only the marker, such as PM.
            if (this.prefs.isShowAmpm()) {
                remoteViews.setViewVisibility(ampmViewId, View.VISIBLE);
                remoteViews.setCharSequence(ampmViewId, "setFormat24Hour", null);
                remoteViews.setCharSequence(ampmViewId, "setFormat12Hour", "a");
            } else {
                remoteViews.setViewVisibility(ampmViewId, View.GONE);
            }
            // The 12-hour branch makes the same choice: h:mm gives 9:05 and hh:mm gives 09:05.
            remoteViews.setCharSequence(clockViewId, "setFormat12Hour", WeatherUtils.setCharSequenceAndGetFlag(this.prefs, remoteViews, clockViewId, "setFormat24Hour", null) ? "h:mm" : "hh:mm");
        }
        // The padding is one sixteenth of the widget height in dp, converted to pixels; a height
        // of 160 gives 10 dp. Size 30 adds that padding above and below, 45 sets it to zero, and
        // 60 applies it as negative padding. Other sizes leave padding and the am/pm size
        // untouched. The am/pm sizes 22, 32 and 42 are in sp (unit 2 is
        // TypedValue.COMPLEX_UNIT_SP).
        int pixels = AppUtils.dpToPx(0.0625f * ((float) widgetHeight), context);
        switch (this.prefs.getClockFontSize()) {
            case 30:
                remoteViews.setViewPadding(clockViewId, 0, pixels, 0, pixels);
                remoteViews.setTextViewTextSize(ampmViewId, 2, 22.0f);
                break;
            case 45:
                remoteViews.setViewPadding(clockViewId, 0, 0, 0, 0);
                remoteViews.setTextViewTextSize(ampmViewId, 2, 32.0f);
                break;
            case 60:
                remoteViews.setViewPadding(clockViewId, 0, -pixels, 0, -pixels);
                remoteViews.setTextViewTextSize(ampmViewId, 2, 42.0f);
                break;
        }
        // The device zone id is the default. For non-first locations, an id is derived from the
        // given zone's offset at the current instant.
        String id = TimeZone.getDefault().getID();
        int offset = timeZone.getOffset(System.currentTimeMillis());
        if (this.locationIndex > 0) {
            try {
                // Whole-hour offsets go through the saved-zone helper with the hour count as text.
                // For example, 7,200,000 ms is 120 minutes, 120 % 60 is 0, and "2" is passed;
                // -18,000,000 ms gives "-5". Other offsets, such as 19,800,000 ms (330 minutes,
                // remainder 30), take the first id listed for that offset. Any exception,
                // including an empty id list, keeps the device id.
                if ((offset / 60000) % 60 == 0) {
                    id = TimezoneHelper.GetTimezoneIDFromSavedTZ(String.format(Locale.ENGLISH, "%d", (offset / 3600000)));
                } else {
                    id = TimeZone.getAvailableIDs((int) timeZone.getOffset(System.currentTimeMillis()))[0];
                }
            } catch (Exception ex) {
            }
        }
        // Both views get the same zone id, so the am/pm marker matches the digits.
        remoteViews.setString(clockViewId, "setTimeZone", id);
        remoteViews.setString(ampmViewId, "setTimeZone", id);
        // The TextClock gets its own click target: the stored clock app, with request code 100
        // like the template's clock image.
        Intent intent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER");
        remoteViews.setOnClickPendingIntent(clockViewId, PendingIntent.getActivity(context,
                100,
                intent.setComponent(new ComponentName(this.prefs.getClockPackage(), this.prefs.getClockClass())),
                Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT
        ));
    }

    /**
     * Renders the current time in the given zone as bitmaps for the image-based clock. Text of six
     * or more characters is split on spaces into digits and marker, so "10:45 PM" gives "10:45"
     * and "PM". Shorter text, such as "21:45" or "9:45", is drawn whole and the am/pm row is
     * hidden.
     */
    public final void drawClockImage(RemoteViews remoteViews, TimeZone timeZone, String fontName, int textColor, int shadowColor) {
        String str2;
        String clockText = DateServices.GetDefaultTime(this.prefs.isRemoveHourZero(), timeZone);
        // Helvetica.ttf is swapped for Roboto-Thin.ttf for the digits only. The am/pm bitmap still
        // uses the stored widget font name.
        if (fontName.equals("Helvetica.ttf")) {
            str2 = "Roboto-Thin.ttf";
        } else {
            str2 = fontName;
        }
        if (clockText.length() >= 6) {
            String s1 = clockText.split(" ")[0];
            String s2 = clockText.split(" ")[1];
            // The digits are drawn at size 150 whatever the clock-size setting is. Only the marker
            // below scales with that setting.
            this.clockBitmap = new BitmapHandler().buildImage(s1, str2, textColor, shadowColor, 1, 0, 1, 150, false);
            remoteViews.setImageViewBitmap(R.id.img_clock, this.clockBitmap);
            if (this.prefs.isShowAmpm()) {
                // The marker is drawn at half the clock font size, for example 30 for size 60.
                // Integer division rounds odd sizes down.
                this.ampmBitmap = new BitmapHandler().buildImage(s2, this.prefs.getWidgetFontName(), textColor, shadowColor, 1, 0, 1, this.prefs.getClockFontSize() / 2, false);
                remoteViews.setViewVisibility(R.id.layout_ampm, View.VISIBLE);
                remoteViews.setImageViewBitmap(R.id.img_ampm, this.ampmBitmap);
            } else {
                remoteViews.setViewVisibility(R.id.layout_ampm, View.GONE);
            }
        } else {
            this.clockBitmap = new BitmapHandler().buildImage(clockText, str2, textColor, shadowColor, 1, 0, 1, 150, false);
            remoteViews.setImageViewBitmap(R.id.img_clock, this.clockBitmap);
            remoteViews.setViewVisibility(R.id.layout_ampm, View.GONE);
        }
    }

    /**
     * Called when a widget is resized or its options change. Only that id is redrawn, so
     * setupClockView recomputes the clock padding from the new height. Exceptions are swallowed.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle bundle) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, bundle);
        try {
            updateWidgets(context, appWidgetManager, new int[]{appWidgetId});
        } catch (Exception e) {
        }
    }

    /**
     * super.onReceive first dispatches the standard widget actions to their callbacks. An
     * APPWIDGET_UPDATE broadcast therefore redraws through onUpdate and also posts the update
     * runnable below. The posted tasks receive this provider and the context and run later on the
     * handler's thread.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (context != null && intent != null && intent.getAction() != null) {
            // Must run before the handler and prefs are used. For the standard update action,
            // onUpdate may already have called it through updateWidgets.
            initialize();
            // The system update, the app's own update action, a clock change and a device unlock
            // all post the same runnable, with argument 0.
            if (intent.getAction().equals("android.appwidget.action.APPWIDGET_UPDATE") || intent.getAction().equals(AppUtils.ACTION_APPWIDGET_UPDATE) || intent.getAction().equals("android.intent.action.TIME_SET") || intent.getAction().equals("android.intent.action.USER_PRESENT")) {
                // With no saved locations, the two update actions also broadcast
                // ACTION_ENFORCE_WIDGET_UPDATE. Clock changes and unlocks do not.
                if (this.prefs.getLocationCount() == 0 && (intent.getAction().equals("android.appwidget.action.APPWIDGET_UPDATE") || intent.getAction().equals(AppUtils.ACTION_APPWIDGET_UPDATE))) {
                    context.sendBroadcast(new Intent(AppUtils.ACTION_ENFORCE_WIDGET_UPDATE));
                }
                this.handler.post(new Widget4x3UpdateRunnable(this, context, 0));
            }
            // The app's wake-up action posts the same runnable type with argument 1. These checks
            // are not exclusive, so an action matching several of them would post several tasks.
            if (intent.getAction().equals(AppUtils.ACTION_WAKEUP)) {
                this.handler.post(new Widget4x3UpdateRunnable(this, context, 1));
            }
            // A rotate broadcast is handled only when it carries the widget id. The id, 9 and the
            // context are passed to ReceiverTask with this provider.
            if (intent.getAction().equals(AppUtils.ACTION_ROTATE_CITY) && intent.hasExtra("appWidgetId")) {
                this.handler.post(new ReceiverTask(this, intent.getIntExtra("appWidgetId", 0), 9, context));
            }
        }
    }

    /**
     * Redraws the given ids before calling super. Any Exception is swallowed, so super.onUpdate
     * still runs.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] iArr) {
        try {
            updateWidgets(context, appWidgetManager, iArr);
        } catch (Exception e) {
        }
        super.onUpdate(context, appWidgetManager, iArr);
    }
}
