/*
 * Drives a home-screen widget that shows a clock, the date, current weather for one saved location
 * and the first two calendar events found for the coming week. onUpdate, onAppWidgetOptionsChanged
 * and the static updateAllWidgets all lead into updateWidgets. That method styles one RemoteViews
 * template, clones it for each widget id, fills in weather, clock and events, and pushes the
 * result. The clock is either a set of TextClock views picked by font (setupTextClock, API 26 and
 * up) or bitmaps drawn by drawImageClock; bitmaps stay in fields until recycleBitmaps runs after
 * the last push. onReceive does not draw by itself: after the base class dispatch it posts updater
 * or rotation tasks to the handler. ensureInitialized must run before the store, settings or
 * handler fields are used, and locationIndex is shared state that is rewritten for each id during
 * the update loop.
 */
package com.drabeto.weather.view;

import android.app.PendingIntent;
import android.view.View;
import com.drabeto.weather.controller.WindDisplay;
import com.drabeto.weather.controller.TimezoneHelper;
import com.drabeto.weather.controller.StringHandler;
import com.drabeto.weather.controller.PressureDisplay;
import com.drabeto.weather.controller.DateServices;
import com.drabeto.weather.controller.BitmapHandler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.widget.RemoteViews;

import com.drabeto.weather.R;

import app.alerts.AppUtils;
import app.alerts.LocationStore;
import app.alerts.AppSettings;

import app.model.Counter;
import app.model.ForecastRecord;
import app.model.StringRecord;
import app.model.WeatherData;
import app.model.WeatherSummary;

import app.forecast.WidgetWeather5x2CalUpdater;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;


import weather.WeatherUtils;

import dates.DateFormatter;

import text.TextFormatter;

import app.weather.result.ReceiverTask;

/**
 * Being an AppWidgetProvider, its onReceive first lets the base class dispatch the standard widget
 * broadcasts. An APPWIDGET_UPDATE broadcast therefore reaches onUpdate through super and then also
 * posts the updater task. Instance fields carry state between the update loop, setupTextClock and
 * drawImageClock, so these methods are meant to run on one instance in sequence.
 */
public class WidgetWeather5x2Cal extends AppWidgetProvider {
	/**
	 * Filled lazily by ensureInitialized from AppSettings.getInstance(). Only setupTextClock and
	 * drawImageClock read it; everywhere else settings come through the static AppSettings
	 * methods.
	 */
	public AppSettings weatherHelper;
	/**
	 * Rendered images that must outlive the setImageViewBitmap calls until updateAppWidget has
	 * been sent. dateBitmap is reassigned for each widget id and the clock pair by each
	 * drawImageClock call, so recycleBitmaps frees only what the fields hold at the end of the
	 * loop.
	 */
	public Bitmap clockBitmap, dateBitmap, ampmBitmap;
	/**
	 * Created by ensureInitialized and read during updates for the per-widget counter, the weather
	 * data of a location index and the daily forecasts of a location id.
	 */
	public LocationStore widgetStore;
	/**
	 * Created by ensureInitialized with the no-argument constructor, so it posts to the Looper of
	 * the thread that first initialises this instance; onReceive posts its update and rotate tasks
	 * here.
	 */
	public Handler handler;
	/**
	 * Index of the saved location shown by the widget being processed. updateWidgets sets it from
	 * the widget's counter, or to -1 when no locations exist. setupTextClock reads it to choose a
	 * time zone and it becomes the extra in the main-activity tap intent. An id with no counter
	 * yet leaves whatever value the field already holds.
	 */
	public int locationIndex = 0;

	/**
	 * Redraws every widget placed from this provider class. It needs an instance because
	 * updateWidgets is not static, and any exception, including one thrown inside updateWidgets,
	 * is swallowed here, so callers get no failure signal.
	 */
	public static void updateAllWidgets(WidgetWeather5x2Cal widgetWeather5x2Cal, Context context) {
		try {
			ComponentName componentName = new ComponentName(context, WidgetWeather5x2Cal.class);
			AppWidgetManager instance = AppWidgetManager.getInstance(context);
			int[] appWidgetIds = instance.getAppWidgetIds(componentName);
			// An empty array means no widget of this kind is on the home screen, so nothing is
			// built.
			if (appWidgetIds.length != 0) {
				widgetWeather5x2Cal.updateWidgets(context, instance, appWidgetIds);
			}
		} catch (Exception unused) {
		}
	}

	/**
	 * Sets the same foreground color on the weather, city and event text views and, from API 26,
	 * on every TextClock pair of each font layout. The serif am/pm view set here is
	 * text_ampm_sans_serif, the same id setupTextClock pairs with text_clock_serif, so the visible
	 * serif pair is colored.
	 */
	public static void applyTextColor(RemoteViews remoteViews, int i) {
		remoteViews.setTextColor(R.id.w_city, i);
		remoteViews.setTextColor(R.id.w_city_center, i);
		remoteViews.setTextColor(R.id.w_cond, i);
		remoteViews.setTextColor(R.id.w_temp, i);
		remoteViews.setTextColor(R.id.w_humi, i);
		remoteViews.setTextColor(R.id.w_wind, i);
		remoteViews.setTextColor(R.id.w_feels_like, i);
		remoteViews.setTextColor(R.id.w_pressure, i);
		remoteViews.setTextColor(R.id.w_low_high, i);
		remoteViews.setTextColor(R.id.w_event_1, i);
		remoteViews.setTextColor(R.id.w_event_1_time, i);
		remoteViews.setTextColor(R.id.w_event_1_location, i);
		remoteViews.setTextColor(R.id.w_event_2, i);
		remoteViews.setTextColor(R.id.w_event_2_time, i);
		remoteViews.setTextColor(R.id.w_event_2_location, i);
		// The TextClock layouts are only shown when SDK_INT is at least 26 (see the clock style
		// check in updateWidgets), so the color calls for them are skipped below that level.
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
	 * Mirrors applyTextColor for the shadow copies whose ids end in _s. When shadows are off,
	 * updateWidgets passes 0, which as an ARGB int is fully transparent, so the shadow views stay
	 * in the layout but draw nothing.
	 */
	public static void applyShadowColor(RemoteViews remoteViews, int i) {
		remoteViews.setTextColor(R.id.w_cond_s, i);
		remoteViews.setTextColor(R.id.w_temp_s, i);
		remoteViews.setTextColor(R.id.w_humi_s, i);
		remoteViews.setTextColor(R.id.w_wind_s, i);
		remoteViews.setTextColor(R.id.w_feels_like_s, i);
		remoteViews.setTextColor(R.id.w_pressure_s, i);
		remoteViews.setTextColor(R.id.w_low_high_s, i);
		remoteViews.setTextColor(R.id.w_event_1_s, i);
		remoteViews.setTextColor(R.id.w_event_1_time_s, i);
		remoteViews.setTextColor(R.id.w_event_1_location_s, i);
		remoteViews.setTextColor(R.id.w_event_2_s, i);
		remoteViews.setTextColor(R.id.w_event_2_time_s, i);
		remoteViews.setTextColor(R.id.w_event_2_location_s, i);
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
	 * Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so every size is in dp relative to the base i. For
	 * example base 14 gives 18 for the temperature, 13 for details and event titles, 12 for
	 * low/high, and 11 for event times and locations. Each shadow copy gets the same size as its
	 * foreground view so the two stay aligned; the city views have no shadow copy here.
	 */
	public static void applyTextSize(RemoteViews remoteViews, int i) {
		float f = i;
		remoteViews.setTextViewTextSize(R.id.w_city, 1, f);
		remoteViews.setTextViewTextSize(R.id.w_city_center, 1, f);
		remoteViews.setTextViewTextSize(R.id.w_cond, 1, f);
		float f2 = i + 4;
		remoteViews.setTextViewTextSize(R.id.w_temp, 1, f2);
		float f3 = i - 1;
		remoteViews.setTextViewTextSize(R.id.w_humi, 1, f3);
		remoteViews.setTextViewTextSize(R.id.w_wind, 1, f3);
		remoteViews.setTextViewTextSize(R.id.w_feels_like, 1, f3);
		remoteViews.setTextViewTextSize(R.id.w_pressure, 1, f3);
		float f4 = i - 2;
		remoteViews.setTextViewTextSize(R.id.w_low_high, 1, f4);
		remoteViews.setTextViewTextSize(R.id.w_event_1, 1, f3);
		float f5 = i - 3;
		remoteViews.setTextViewTextSize(R.id.w_event_1_time, 1, f5);
		remoteViews.setTextViewTextSize(R.id.w_event_1_location, 1, f5);
		remoteViews.setTextViewTextSize(R.id.w_event_2, 1, f3);
		remoteViews.setTextViewTextSize(R.id.w_event_2_time, 1, f5);
		remoteViews.setTextViewTextSize(R.id.w_event_2_location, 1, f5);
		remoteViews.setTextViewTextSize(R.id.w_cond_s, 1, f);
		remoteViews.setTextViewTextSize(R.id.w_temp_s, 1, f2);
		remoteViews.setTextViewTextSize(R.id.w_humi_s, 1, f3);
		remoteViews.setTextViewTextSize(R.id.w_wind_s, 1, f3);
		remoteViews.setTextViewTextSize(R.id.w_feels_like_s, 1, f3);
		remoteViews.setTextViewTextSize(R.id.w_pressure_s, 1, f3);
		remoteViews.setTextViewTextSize(R.id.w_low_high_s, 1, f4);
		remoteViews.setTextViewTextSize(R.id.w_event_1_s, 1, f3);
		remoteViews.setTextViewTextSize(R.id.w_event_1_time_s, 1, f5);
		remoteViews.setTextViewTextSize(R.id.w_event_1_location_s, 1, f5);
		remoteViews.setTextViewTextSize(R.id.w_event_2_s, 1, f3);
		remoteViews.setTextViewTextSize(R.id.w_event_2_time_s, 1, f5);
		remoteViews.setTextViewTextSize(R.id.w_event_2_location_s, 1, f5);
	}

	/**
	 * Frees the three rendered bitmaps and clears the fields so a later call does not recycle them
	 * twice. System.gc() is only a request to the runtime. Any exception is swallowed, so a
	 * failure here never stops the update that called it.
	 */
	public final void recycleBitmaps() {
		try {
			if (this.clockBitmap != null) {
				this.clockBitmap.recycle();
				this.clockBitmap = null;
			}
			if (this.dateBitmap != null) {
				this.dateBitmap.recycle();
				this.dateBitmap = null;
			}
			if (this.ampmBitmap != null) {
				this.ampmBitmap.recycle();
				this.ampmBitmap = null;
			}
			System.gc();
		} catch (Exception unused) {
		}
	}

	/**
	 * Builds a single RemoteViews, applies the shared style and click targets, then fills in
	 * per-widget data for each id on a copy of it and pushes that, so values set for one widget do
	 * not carry into the next.
	 */
	public final void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] iArr) {
		// Holds the styled template first and, inside the loop, the clone for the current widget
		// id.
		RemoteViews remoteViews;
		// Must come first: the loop below reads widgetStore and setupTextClock reads
		// weatherHelper, both of which start out null.
		ensureInitialized();
		int textColor = AppSettings.getTextColor();
		// A disabled shadow becomes color 0 (transparent) instead of hiding the shadow views;
		// applyShadowColor then paints them invisible.
		int shadowColor = AppSettings.isEnableTextShadow() ? AppSettings.getTextShadowColor() : 0;
		// The fixed-height setting swaps in a different layout file; both must hold every view id
		// set below, or the RemoteViews calls for a missing id fail when the host applies them.
		if (AppSettings.isFixedWidgetHeight()) {
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_nx2_cal_fixed);
		} else {
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_nx2_cal);
		}
		// Styles 0 to 5 pick the background and which separator lines show; INVISIBLE keeps a
		// line's space. Any other style value leaves the layout defaults in place.
		int style = AppSettings.getWidgetStyle();
		// Style 0 clears the backgrounds of both the outer view and the middle block and removes
		// all three separator lines.
		if (style == 0) {
			remoteViews.setInt(R.id.TopView, "setBackgroundResource", 0);
			remoteViews.setViewVisibility(R.id.sep_line, View.GONE);
			remoteViews.setViewVisibility(R.id.sep_line_4, View.GONE);
			remoteViews.setViewVisibility(R.id.sep_line_5, View.GONE);
			remoteViews.setInt(R.id.w_mid_layout, "setBackgroundResource", 0);
		} else if (style != 1) {
			if (style != 2) {
				if (style != 3) {
					if (style != 4) {
						// Style 5 is the one style that paints the outer view with a user-chosen
						// solid color through setBackgroundColor instead of a drawable.
						if (style == 5) {
							remoteViews.setViewVisibility(R.id.sep_line, View.INVISIBLE);
							remoteViews.setViewVisibility(R.id.sep_line_4, View.GONE);
							remoteViews.setViewVisibility(R.id.sep_line_5, View.GONE);
							remoteViews.setInt(R.id.w_mid_layout, "setBackgroundResource", 0);
							remoteViews.setInt(R.id.TopView, "setBackgroundColor", AppSettings.getWidgetBgColor());
						}
					} else {
						remoteViews.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s2);
						remoteViews.setViewVisibility(R.id.sep_line, View.GONE);
						remoteViews.setViewVisibility(R.id.sep_line_4, View.VISIBLE);
						remoteViews.setInt(R.id.w_mid_layout, "setBackgroundResource", R.drawable.clock_bg_style_4);
						remoteViews.setViewVisibility(R.id.sep_line_5, View.VISIBLE);
					}
				} else {
					remoteViews.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s2);
					remoteViews.setViewVisibility(R.id.sep_line, View.INVISIBLE);
					remoteViews.setViewVisibility(R.id.sep_line_4, View.GONE);
					remoteViews.setInt(R.id.w_mid_layout, "setBackgroundResource", 0);
					remoteViews.setViewVisibility(R.id.sep_line_5, View.GONE);
				}
			} else {
				remoteViews.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s2);
				remoteViews.setViewVisibility(R.id.sep_line, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.sep_line_4, View.GONE);
				remoteViews.setViewVisibility(R.id.sep_line_5, View.VISIBLE);
				remoteViews.setInt(R.id.w_mid_layout, "setBackgroundResource", 0);
			}
		} else {
			remoteViews.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s1);
			remoteViews.setViewVisibility(R.id.sep_line, View.GONE);
			remoteViews.setViewVisibility(R.id.sep_line_4, View.GONE);
			remoteViews.setViewVisibility(R.id.sep_line_5, View.VISIBLE);
			remoteViews.setInt(R.id.w_mid_layout, "setBackgroundResource", R.drawable.mid_widget_background);
		}
		// Color, shadow and size go on the template, so each per-id clone inherits them; later
		// per-id calls such as the city color choices override individual views.
		applyTextColor(remoteViews, textColor);
		applyShadowColor(remoteViews, shadowColor);
		applyTextSize(remoteViews, AppSettings.getWidgetTextSize());
		// pick a clock app if none is stored yet
		if (AppSettings.getClockPackage().equals("") || AppSettings.getClockClass().equals("")) {
			// Each row of the result gives the package at index 1 and the class at index 2, and
			// the first row is taken. A null result leaves the stored names empty. This runs
			// outside the per-id try, so an exception here ends the whole call; onUpdate and
			// onAppWidgetOptionsChanged catch it.
			String[][] clockApps = AppUtils.findClockApp();
			if (clockApps != null) {
				String str = clockApps[0][1];
				AppSettings.setClockPackage(str);
				String str2 = clockApps[0][2];
				AppSettings.setClockClass(str2);
			}
		}
		// pick a calendar app if none is stored yet
		if (AppSettings.getCalPackage().equals("") || AppSettings.getCalClass().equals("")) {
			// Same fallback for the calendar app, with the same row layout and the same behaviour
			// on null.
			String[][] calendarApps = AppUtils.findCalendarApp();
			if (calendarApps != null) {
				String str3 = calendarApps[0][1];
				AppSettings.setCalPackage(str3);
				String str4 = calendarApps[0][2];
				AppSettings.setCalClass(str4);
			}
		}
		// Launcher intent aimed straight at the stored clock app component. FLAG_IMMUTABLE exists
		// from API 23, so older levels get FLAG_UPDATE_CURRENT alone. Request code 100 with this
		// same intent is also used in setupTextClock, so both resolve to the same PendingIntent.
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER");
		String clockPackage = AppSettings.getClockPackage();
		String clockClass = AppSettings.getClockClass();
		Intent component = intent.setComponent(new ComponentName(clockPackage, clockClass));
		int sdkVersion = Build.VERSION.SDK_INT;
		PendingIntent activity = PendingIntent.getActivity(context, 100, component, sdkVersion >= 23 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
		Intent intent2 = new Intent("android.intent.action.MAIN");
		intent2.addCategory("android.intent.category.LAUNCHER");
		String calendarPackage = AppSettings.getCalPackage();
		String calendarClass = AppSettings.getCalClass();
		// Request code 101 and the calendar component give the date tap its own PendingIntent,
		// distinct from the clock one.
		PendingIntent activity2 = PendingIntent.getActivity(context, 101, intent2.setComponent(new ComponentName(calendarPackage, calendarClass)), sdkVersion >= 23 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
		// The clock image, its am/pm image and the alarm view all open the clock app; the date
		// image opens the calendar app. Set on the template, these taps apply to every widget id.
		remoteViews.setOnClickPendingIntent(R.id.img_clock, activity);
		remoteViews.setOnClickPendingIntent(R.id.img_ampm, activity);
		remoteViews.setOnClickPendingIntent(R.id.w_alarm, activity);
		remoteViews.setOnClickPendingIntent(R.id.img_date, activity2);
		// Each id gets its own copy of the shared views, so nothing of the id before it carries
		// over, and its own location index, sizing, tap targets and events before updateAppWidget
		// is called for it.
		RemoteViews sharedViews = remoteViews;
		for (int appWidgetId : iArr) {
			remoteViews = sharedViews.clone();
			// An id the manager no longer knows is skipped; every id after it in the array still
			// gets its update in this call.
			if (AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId) == null) {
				// A removed widget gets no updateAppWidget call; because the clone is made before
				// this check, nothing from this id leaks into the next one.
				continue;
			}
			// Option heights are in dp. Orientation 1 is Configuration.ORIENTATION_PORTRAIT, which
			// uses the maximum height; any other orientation uses the minimum. The value is only
			// used by setupTextClock to scale clock padding.
			Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
			int minHeight = appWidgetOptions.getInt("appWidgetMinHeight");
			int height = appWidgetOptions.getInt("appWidgetMaxHeight");
			if (context.getResources().getConfiguration().orientation != 1) {
				height = minHeight;
			}
			// The stored index is clamped to the saved locations: with 3 locations an index of 3
			// is past the last one (3 > 2) and goes back to 0, and the counter is reset too. With
			// 0 locations the bound is -1, so any stored index resets to 0.
			Counter counter = this.widgetStore.getCounter(appWidgetId);
			if (counter != null) {
				this.locationIndex = counter.getIndex();
				if (this.locationIndex > AppSettings.getLocationCount() - 1) {
					this.locationIndex = 0;
					counter.resetIndex();
				}
			} else {
				// A widget seen for the first time gets a counter starting at the reset index,
				// with its widget id stored through setCount, and is added to the store.
				// locationIndex is not changed in this branch.
				Counter newCounter = new Counter();
				newCounter.resetIndex();
				newCounter.setCount(appWidgetId);
				LocationStore.addCounter(newCounter);
			}
			// With no saved locations the whole weather and clock block is skipped and those views
			// keep the layout defaults; the events block below still runs.
			if (AppSettings.getLocationCount() > 0) {
				try {
					// Any exception from here on, such as missing session details, ends the rest
					// of this block quietly. Views set before the throw keep their new values and
					// the remaining ones keep the template values.
					WeatherData weatherData = this.widgetStore.getWeatherData(this.locationIndex);
					AppSettings.getWidgetFontName();
					// The device zone is the default. Only a location other than index 0, with
					// local time display switched on, uses the zone rebuilt from the saved zone
					// and offset strings. The details fields are read before that test, so missing
					// details throw even for index 0.
					TimeZone timeZone = TimeZone.getDefault();
					String zoneName = weatherData.session.details.timeZoneOffset;
					String zoneOffset = weatherData.session.details.dstOffset;
					if (this.locationIndex > 0) {
						if (AppSettings.isDisplayLocaltime()) {
							timeZone = TimezoneHelper.GetTimezoneFromSavedTZ(zoneName, zoneOffset);
						}
					}
					int sdkInt = Build.VERSION.SDK_INT;
					// The TextClock path needs API 26 and clock style "1"; all other cases draw
					// the clock as bitmaps in the else branch. Each font branch below makes
					// exactly one layout_* container visible, hides the rest, and sets up the
					// foreground clock and its shadow copy with the same zone and height.
					if (sdkInt >= 26 && AppSettings.getWidgetClockStyle().equals("1")) {
						remoteViews.setViewVisibility(R.id.txtClock_layout, View.VISIBLE);
						remoteViews.setViewVisibility(R.id.imgClock_layout, View.GONE);
						// Font names are matched exactly and case-sensitively, one after another;
						// a name matching none of them takes the final else, which is the same as
						// "default".
						if (AppSettings.getWidgetNewClockStyleFont().equals("default")) {
							remoteViews.setViewVisibility(R.id.layout_def, View.VISIBLE);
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
							remoteViews.setViewVisibility(R.id.layout_serif, View.GONE);
							remoteViews.setViewVisibility(R.id.layout_sys, View.GONE);
							remoteViews.setViewVisibility(R.id.layout_sys_bold, View.GONE);
							setupTextClock(context, remoteViews, R.id.text_clock_def, R.id.text_ampm_def, timeZone, height);
							setupTextClock(context, remoteViews, R.id.text_clock_def_s, R.id.text_ampm_def_s, timeZone, height);
						} else if (AppSettings.getWidgetNewClockStyleFont().equals("roboto-bold")) {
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
							setupTextClock(context, remoteViews, R.id.text_roboto_bold,
									R.id.text_ampm_roboto_bold, timeZone, height);
							setupTextClock(context, remoteViews, R.id.text_roboto_bold_s,
									R.id.text_ampm_roboto_bold_s, timeZone, height);
						} else if (AppSettings.getWidgetNewClockStyleFont().equals("roboto-black")) {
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
							setupTextClock(context, remoteViews, R.id.text_roboto_black,
									R.id.text_ampm_roboto_black, timeZone, height);
							setupTextClock(context, remoteViews, R.id.text_roboto_black_s,
									R.id.text_ampm_roboto_black_s, timeZone, height);
						} else if (AppSettings.getWidgetNewClockStyleFont().equals("cursive")) {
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
							setupTextClock(context, remoteViews, R.id.text_cursive, R.id.text_ampm_cursive,
									timeZone, height);
							setupTextClock(context, remoteViews, R.id.text_cursive_s, R.id.text_ampm_cursive_s,
									timeZone, height);
						} else if (AppSettings.getWidgetNewClockStyleFont().equals("roboto-condensed-bold")) {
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
							setupTextClock(context, remoteViews, R.id.text_clock_roboto_condensed_bold,
									R.id.text_ampm_roboto_condensed_bold, timeZone, height);
							setupTextClock(context, remoteViews, R.id.text_clock_roboto_condensed_bold_s,
									R.id.text_ampm_roboto_condensed_bold_s, timeZone, height);
						} else if (AppSettings.getWidgetNewClockStyleFont().equals("roboto-light")) {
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
							setupTextClock(context, remoteViews, R.id.text_clock_roboto_light,
									R.id.text_ampm_roboto_light, timeZone, height);
							setupTextClock(context, remoteViews, R.id.text_clock_roboto_light_s,
									R.id.text_ampm_roboto_light_s, timeZone, height);
						} else if (AppSettings.getWidgetNewClockStyleFont().equals("roboto-thin")) {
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
							setupTextClock(context, remoteViews, R.id.text_clock_roboto_thin,
									R.id.text_ampm_roboto_thin, timeZone, height);
							setupTextClock(context, remoteViews, R.id.text_clock_roboto_thin_s,
									R.id.text_ampm_roboto_thin_s, timeZone, height);
						} else if (AppSettings.getWidgetNewClockStyleFont().equals("roboto-medium")) {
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
							setupTextClock(context, remoteViews, R.id.text_roboto_medium,
									R.id.text_ampm_roboto_medium, timeZone, height);
							setupTextClock(context, remoteViews, R.id.text_roboto_medium_s,
									R.id.text_ampm_roboto_medium_s, timeZone, height);
						} else if (AppSettings.getWidgetNewClockStyleFont().equals("casual")) {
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
							setupTextClock(context, remoteViews, R.id.text_clock_hand, R.id.text_ampm_hand,
									timeZone, height);
							setupTextClock(context, remoteViews, R.id.text_clock_hand_s, R.id.text_ampm_hand_s,
									timeZone, height);
						} else if (AppSettings.getWidgetNewClockStyleFont().equals("roboto-condensed-medium")) {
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
							setupTextClock(context, remoteViews, R.id.text_roboto_condensed_medium,
									R.id.text_ampm_roboto_condensed_medium, timeZone, height);
							setupTextClock(context, remoteViews, R.id.text_roboto_condensed_medium_s,
									R.id.text_ampm_roboto_condensed_medium_s, timeZone, height);
						} else if (AppSettings.getWidgetNewClockStyleFont().equals("roboto-condensed-light")) {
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
							setupTextClock(context, remoteViews, R.id.text_clock_roboto_condensed_light,
									R.id.text_ampm_roboto_condensed_light, timeZone, height);
							setupTextClock(context, remoteViews, R.id.text_clock_roboto_condensed_light_s,
									R.id.text_ampm_roboto_condensed_light_s, timeZone, height);
						} else if (AppSettings.getWidgetNewClockStyleFont().equals("roboto-condensed")) {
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
							setupTextClock(context, remoteViews, R.id.text_roboto_condensed,
									R.id.text_ampm_roboto_condensed, timeZone, height);
							setupTextClock(context, remoteViews, R.id.text_roboto_condensed_s,
									R.id.text_ampm_roboto_condensed_s, timeZone, height);
						} else if (AppSettings.getWidgetNewClockStyleFont().equals("SANS")) {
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
							setupTextClock(context, remoteViews, R.id.text_clock_sans,
									R.id.text_ampm_sans, timeZone, height);
							setupTextClock(context, remoteViews, R.id.text_clock_sans_s,
									R.id.text_ampm_sans_s, timeZone, height);
						} else if (AppSettings.getWidgetNewClockStyleFont().equals("SERIF")) {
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
							// The serif foreground pairs text_clock_serif with
							// text_ampm_sans_serif, while its shadow uses text_ampm_serif_s.
							setupTextClock(context, remoteViews, R.id.text_clock_serif,
									R.id.text_ampm_sans_serif, timeZone, height);
							setupTextClock(context, remoteViews, R.id.text_clock_serif_s,
									R.id.text_ampm_serif_s, timeZone, height);
						} else {
							// Fallback for unknown font names: same views and calls as the
							// "default" branch.
							remoteViews.setViewVisibility(R.id.layout_def, View.VISIBLE);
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
							remoteViews.setViewVisibility(R.id.layout_serif, View.GONE);
							remoteViews.setViewVisibility(R.id.layout_sys, View.GONE);
							remoteViews.setViewVisibility(R.id.layout_sys_bold, View.GONE);
							setupTextClock(context, remoteViews, R.id.text_clock_def, R.id.text_ampm_def, timeZone, height);
							setupTextClock(context, remoteViews, R.id.text_clock_def_s, R.id.text_ampm_def_s, timeZone, height);
						}
					} else {
						// Hides the TextClock area and shows the image clock, which is drawn as
						// bitmaps for the current time in the chosen zone; these bitmaps show the
						// time as of this update.
						remoteViews.setViewVisibility(R.id.txtClock_layout, View.GONE);
						remoteViews.setViewVisibility(R.id.imgClock_layout, View.VISIBLE);
						drawImageClock(remoteViews, timeZone, AppSettings.getWidgetFontName(), textColor, shadowColor);
					}
					Date date = new Date();
					String dateText = DateServices.GetDateByFormat(date, AppSettings.getDateFormat(), timeZone, AppSettings.isRemoveHourZero());
					// Field 3 of Calendar is WEEK_OF_YEAR, taken in the same zone as the date
					// text, so with the week option on a date text D becomes "D / 23" in week 23.
					String weekNumber = String.valueOf(Calendar.getInstance(timeZone).get(3));
					if (AppSettings.isShowWeek()) {
						dateText = dateText + " / " + weekNumber;
					}
					Bitmap dateImage;
					// The date image uses the TextClock font name and a true last flag only when
					// the TextClock path is also active (API 26 and style "1"); in every other
					// case it uses the widget font name with false, at size 24.
					if (sdkInt >= 26) {
						if (AppSettings.getWidgetClockStyle().equals("1")) {
							dateImage = new BitmapHandler().buildImage(dateText, AppSettings.getWidgetNewClockStyleFont(), textColor, shadowColor, 1, 0, 1, 24, true);
						} else {
							dateImage = new BitmapHandler().buildImage(dateText, AppSettings.getWidgetFontName(), textColor, shadowColor, 1, 0, 1, 24, false);
						}
					} else {
						dateImage = new BitmapHandler().buildImage(dateText, AppSettings.getWidgetFontName(), textColor, shadowColor, 1, 0, 1, 24, false);
					}
					// Kept in the field so recycleBitmaps can free it. The next widget id
					// overwrites it, and only the bitmap still held at the end of the loop is
					// recycled there.
					this.dateBitmap = dateImage;
					remoteViews.setImageViewBitmap(R.id.img_date, dateImage);
					// Both city views always get the same text. Which one shows is decided by
					// color below: the unused one becomes transparent rather than gone, so it
					// keeps its space.
					if (AppSettings.isShowDetailedAddress()) {
						remoteViews.setTextViewText(R.id.w_city, weatherData.address);
						remoteViews.setTextViewText(R.id.w_city_center, weatherData.address);
					} else {
						remoteViews.setTextViewText(R.id.w_city_center, weatherData.name);
						remoteViews.setTextViewText(R.id.w_city, weatherData.name);
					}
					// Centered mode makes the left city view transparent and colors the centered
					// one; otherwise the reverse. For index 0 with my-location on, the inner block
					// sets the same text again as the lines above.
					if (AppSettings.isCenterLocation()) {
						remoteViews.setTextColor(R.id.w_city, context.getResources().getColor(R.color.color_transparent));
						remoteViews.setTextColor(R.id.w_city_center, AppSettings.getTextColor());
						if (this.locationIndex == 0) {
							if (AppSettings.isGetMyLocation()) {
								if (AppSettings.isShowDetailedAddress()) {
									remoteViews.setTextViewText(R.id.w_city, weatherData.address);
									remoteViews.setTextViewText(R.id.w_city_center, weatherData.address);
								} else {
									remoteViews.setTextViewText(R.id.w_city_center, weatherData.name);
									remoteViews.setTextViewText(R.id.w_city, weatherData.name);
								}
							}
						}
					} else {
						remoteViews.setTextColor(R.id.w_city_center, context.getResources().getColor(R.color.color_transparent));
						remoteViews.setTextColor(R.id.w_city, AppSettings.getTextColor());
					}
					// Location hiding: if location display is off and the secondary option is on,
					// only index 0 hides its name; if the secondary option is off too, every
					// location hides it. Hiding is done by making both city views transparent.
					if (!AppSettings.isShowLocation()) {
						if (AppSettings.isShowSecondary()) {
							if (this.locationIndex == 0) {
								remoteViews.setTextColor(R.id.w_city_center, context.getResources().getColor(R.color.color_transparent));
								remoteViews.setTextColor(R.id.w_city, context.getResources().getColor(R.color.color_transparent));
							}
						} else {
							remoteViews.setTextColor(R.id.w_city_center, context.getResources().getColor(R.color.color_transparent));
							remoteViews.setTextColor(R.id.w_city, context.getResources().getColor(R.color.color_transparent));
						}
					}
					// The condition icon code is mapped to a string resource name and resolved to
					// localised text; the shadow copy gets the same text.
					String condition = WeatherUtils.getConditionText(weatherData.session.details.icon);
					remoteViews.setTextViewText(R.id.w_cond, StringHandler.getStringByName(condition));
					remoteViews.setTextViewText(R.id.w_cond_s, StringHandler.getStringByName(condition));
					String conditionCode = weatherData.session.details.icon;
					String latitude = weatherData.latitude;
					String longitude = weatherData.longitude;
					// The place is passed along so the icon lookup can tell day from
					// night.
					StringRecord place = new StringRecord(latitude, longitude);
					// The 1 and the three "void" strings are fixed arguments of the lookup; only
					// the code, the place and the configured provider change between calls.
					int iconRes = WeatherUtils.getIconResource(conditionCode, place, 1, AppSettings.getWeatherProvider(), "void", "void", "void");
					// Iconset 0 uses the w_icon view and any other value uses w_icon_dark; the
					// other view is removed so only one icon takes space.
					if (AppSettings.getThemeIconset() == 0) {
						remoteViews.setViewVisibility(R.id.w_icon, View.VISIBLE);
						remoteViews.setViewVisibility(R.id.w_icon_dark, View.GONE);
						remoteViews.setImageViewResource(R.id.w_icon, iconRes);
					} else {
						remoteViews.setViewVisibility(R.id.w_icon, View.GONE);
						remoteViews.setViewVisibility(R.id.w_icon_dark, View.VISIBLE);
						remoteViews.setImageViewResource(R.id.w_icon_dark, iconRes);
					}
					// Temperature text goes to both the foreground and shadow views, as do all the
					// detail rows below.
					remoteViews.setTextViewText(R.id.w_temp, TextFormatter.formatTemperature(weatherData.session.details));
					remoteViews.setTextViewText(R.id.w_temp_s, TextFormatter.formatTemperature(weatherData.session.details));
					// Each optional row toggles its whole container (ids ending in _f), so a
					// hidden row also hides its shadow text; the text views of a hidden row are
					// left unchanged.
					if (AppSettings.isShowFeelsLike()) {
						remoteViews.setViewVisibility(R.id.w_feels_like_f, View.VISIBLE);
						remoteViews.setTextViewText(R.id.w_feels_like, TextFormatter.getString(R.string.feel_like) + " " + TextFormatter.formatFeelsLike(weatherData.session.details));
						remoteViews.setTextViewText(R.id.w_feels_like_s, TextFormatter.getString(R.string.feel_like) + " " + TextFormatter.formatFeelsLike(weatherData.session.details));
					} else {
						remoteViews.setViewVisibility(R.id.w_feels_like_f, View.GONE);
					}
					if (AppSettings.isShowHumi()) {
						remoteViews.setViewVisibility(R.id.w_humi_f, View.VISIBLE);
						String humidity = weatherData.session.details.humidity;
						String str2 = TextFormatter.getString(R.string.humidity) + ": ";
						remoteViews.setTextViewText(R.id.w_humi, str2 + TextFormatter.formatHumidity(humidity));
						remoteViews.setTextViewText(R.id.w_humi_s, str2 + TextFormatter.formatHumidity(humidity));
					} else {
						remoteViews.setViewVisibility(R.id.w_humi_f, View.GONE);
					}
					// With no wind object the row still shows, as the localised label followed by
					// ": " and an empty value.
					if (AppSettings.isShowWind()) {
						remoteViews.setViewVisibility(R.id.w_wind_f, View.VISIBLE);
						String str3 = "";
						if (weatherData.session.details.wind != null) {
							str3 = new WindDisplay().getWindDisplay(weatherData.session.details.wind);
						}
						String str4 = TextFormatter.getString(R.string.wind) + ": ";
						remoteViews.setTextViewText(R.id.w_wind, str4 + str3);
						remoteViews.setTextViewText(R.id.w_wind_s, str4 + str3);
					} else {
						remoteViews.setViewVisibility(R.id.w_wind_f, View.GONE);
					}
					if (AppSettings.isShowPressure()) {
						remoteViews.setViewVisibility(R.id.w_pressure_f, View.VISIBLE);
						String str5 = TextFormatter.getString(R.string.pressure) + ": " + new PressureDisplay().getPressureDisplay(weatherData.session.details.pressure);
						remoteViews.setTextViewText(R.id.w_pressure, str5);
						remoteViews.setTextViewText(R.id.w_pressure_s, str5);
					} else {
						remoteViews.setViewVisibility(R.id.w_pressure_f, View.GONE);
					}
					// The high/low text comes from the first daily forecast of this location's id.
					// An empty list throws here; the outer catch then skips the date and clock
					// visibility settings below as well.
					if (AppSettings.isShowHilow()) {
						remoteViews.setViewVisibility(R.id.w_low_high_f, View.VISIBLE);
						ArrayList forecasts = this.widgetStore.getDailyForecasts(weatherData.id);
						remoteViews.setTextViewText(R.id.w_low_high, TextFormatter.formatHighLow((WeatherSummary) forecasts.get(0)));
						remoteViews.setTextViewText(R.id.w_low_high_s, TextFormatter.formatHighLow((WeatherSummary) forecasts.get(0)));
					} else {
						remoteViews.setViewVisibility(R.id.w_low_high_f, View.GONE);
					}
					// With date/time off, the date, clock and am/pm views are all removed. With it
					// on, the am/pm container follows the am/pm setting, which overrides what
					// drawImageClock chose for it.
					if (AppSettings.isShowDatetime()) {
						remoteViews.setViewVisibility(R.id.img_date, View.VISIBLE);
						remoteViews.setViewVisibility(R.id.img_clock, View.VISIBLE);
						if (AppSettings.isShowAmpm()) {
							remoteViews.setViewVisibility(R.id.layout_ampm, View.VISIBLE);
						} else {
							remoteViews.setViewVisibility(R.id.layout_ampm, View.GONE);
						}
					} else {
						remoteViews.setViewVisibility(R.id.img_date, View.GONE);
						remoteViews.setViewVisibility(R.id.img_clock, View.GONE);
						remoteViews.setViewVisibility(R.id.layout_ampm, View.GONE);
					}
				} catch (Exception unused) {
				}
			}
			try {
				// -1 in the main-activity extra stands for no saved location, since the index
				// field was never set from a valid counter.
				if (AppSettings.getLocationCount() == 0) {
					this.locationIndex = -1;
				}
				// The widget id is used as the request code, so each widget keeps its own
				// PendingIntent. Without it, FLAG_UPDATE_CURRENT would overwrite one shared
				// intent's locationIndex extra, because PendingIntent matching ignores extras.
				Intent intent3 = new Intent();
				intent3.setClass(context, MainActivity.class);
				// The task flag is needed because the activity is started from outside any
				// activity.
				intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent3.putExtra("locationIndex", this.locationIndex);
				int sdkInt = Build.VERSION.SDK_INT;
				PendingIntent mainActivity;
				if (sdkInt >= 23) {
					mainActivity = PendingIntent.getActivity(context, appWidgetId, intent3, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				} else {
					mainActivity = PendingIntent.getActivity(context, appWidgetId, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
				}
				// Both the middle layout and its frame open the main activity at this widget's
				// location.
				remoteViews.setOnClickPendingIntent(R.id.w_mid_layout, mainActivity);
				remoteViews.setOnClickPendingIntent(R.id.w_mid_frame, mainActivity);
				// Explicit broadcast back to this provider carrying the widget id. onReceive turns
				// it into a ReceiverTask that moves this widget to another location, and the same
				// request code rule keeps one PendingIntent per widget.
				Intent intent4 = new Intent();
				intent4.setClass(context, WidgetWeather5x2Cal.class);
				intent4.setAction(AppUtils.ACTION_ROTATE_CITY);
				intent4.putExtra("appWidgetId", appWidgetId);
				PendingIntent nextLocation;
				if (sdkInt >= 23) {
					nextLocation = PendingIntent.getBroadcast(context, appWidgetId, intent4, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				} else {
					nextLocation = PendingIntent.getBroadcast(context, appWidgetId, intent4, PendingIntent.FLAG_UPDATE_CURRENT);
				}
				// With exactly one location a tap on the city opens the app instead of rotating;
				// with zero or several locations the rotate broadcast is attached.
				if (AppSettings.getLocationCount() == 1) {
					remoteViews.setOnClickPendingIntent(R.id.w_city_f, mainActivity);
				} else {
					remoteViews.setOnClickPendingIntent(R.id.w_city_f, nextLocation);
				}
				// The query window runs from now to now plus 604800000 ms, which is 7 × 24 × 3600
				// × 1000, one week. Only the first two events of the returned list are shown.
				long time = new Date().getTime();
				// calendar events of the coming week
				ArrayList events = AppSettings.getCalendarEvents(time, new Date().getTime() + 604800000L);
				PendingIntent secondIntent;
				int secondViewId;
				if (events.size() > 0) {
					String unit = ((ForecastRecord) events.get(0)).getUnit();
					// A null location becomes empty so the text view is cleared instead of keeping
					// the layout's text.
					if (unit == null) {
						// A null location becomes an empty string here for the same reason as in
						// the second row.
						unit = "";
					}
					remoteViews.setTextViewText(R.id.w_event_1, ((ForecastRecord) events.get(0)).getLabel());
					remoteViews.setTextViewText(R.id.w_event_1_s, ((ForecastRecord) events.get(0)).getLabel());
					remoteViews.setTextViewText(R.id.w_event_1_location, unit);
					remoteViews.setTextViewText(R.id.w_event_1_location_s, unit);
					// getLevel() of 0 passes false as the last formatEventTime argument and any
					// other value passes true; the foreground and shadow views always get the same
					// string.
					if (((ForecastRecord) events.get(0)).getLevel() == 0) {
						remoteViews.setTextViewText(R.id.w_event_1_time, DateFormatter.formatEventTime(((ForecastRecord) events.get(0)).getSequence(), ((ForecastRecord) events.get(0)).getExpiry(), false));
						remoteViews.setTextViewText(R.id.w_event_1_time_s, DateFormatter.formatEventTime(((ForecastRecord) events.get(0)).getSequence(), ((ForecastRecord) events.get(0)).getExpiry(), false));
					} else {
						remoteViews.setTextViewText(R.id.w_event_1_time, DateFormatter.formatEventTime(((ForecastRecord) events.get(0)).getSequence(), ((ForecastRecord) events.get(0)).getExpiry(), true));
						remoteViews.setTextViewText(R.id.w_event_1_time_s, DateFormatter.formatEventTime(((ForecastRecord) events.get(0)).getSequence(), ((ForecastRecord) events.get(0)).getExpiry(), true));
					}
					// Builds a VIEW intent on the calendar provider's events URI with the event id
					// from getTimestamp() appended. Both event intents use request code 0, yet
					// they stay separate PendingIntents because their data URIs differ.
					Intent intent5 = new Intent("android.intent.action.VIEW");
					Uri.Builder buildUpon = CalendarContract.Events.CONTENT_URI.buildUpon();
					ContentUris.appendId(buildUpon, ((ForecastRecord) events.get(0)).getTimestamp());
					intent5.setData(buildUpon.build());
					intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PendingIntent firstIntent;
					if (sdkInt >= 23) {
						firstIntent = PendingIntent.getActivity(context, 0, intent5, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					} else {
						firstIntent = PendingIntent.getActivity(context, 0, intent5, PendingIntent.FLAG_UPDATE_CURRENT);
					}
					// Tapping the first event row opens that event in whatever app handles the
					// events URI.
					remoteViews.setOnClickPendingIntent(R.id.w_ev_layout_1, firstIntent);
					// With one event, the second row is blanked and its click is cleared. The null
					// intent is then reapplied to w_ev_layout_2 by the shared call after this
					// branch.
					if (events.size() <= 1) {
						// Row 2 is cleared so a widget that showed two events on a previous update
						// does not keep a stale second event.
						remoteViews.setTextViewText(R.id.w_event_2, "");
						remoteViews.setTextViewText(R.id.w_event_2_s, "");
						remoteViews.setTextViewText(R.id.w_event_2_location, "");
						remoteViews.setTextViewText(R.id.w_event_2_location_s, "");
						remoteViews.setTextViewText(R.id.w_event_2_time, "");
						remoteViews.setTextViewText(R.id.w_event_2_time_s, "");
						remoteViews.setOnClickPendingIntent(R.id.w_ev_layout_2, null);
						secondIntent = null;
						secondViewId = R.id.w_ev_layout_2;
					} else {
						// Second row: same steps as the first, using the event at index 1; its
						// click intent is applied by the shared call after the branch.
						String unit2 = ((ForecastRecord) events.get(1)).getUnit();
						if (unit2 == null) {
							unit2 = "";
						}
						remoteViews.setTextViewText(R.id.w_event_2, ((ForecastRecord) events.get(1)).getLabel());
						remoteViews.setTextViewText(R.id.w_event_2_s, ((ForecastRecord) events.get(1)).getLabel());
						remoteViews.setTextViewText(R.id.w_event_2_location, unit2);
						remoteViews.setTextViewText(R.id.w_event_2_location_s, unit2);
						if (((ForecastRecord) events.get(1)).getLevel() == 0) {
							remoteViews.setTextViewText(R.id.w_event_2_time, DateFormatter.formatEventTime(((ForecastRecord) events.get(1)).getSequence(), ((ForecastRecord) events.get(1)).getExpiry(), false));
							remoteViews.setTextViewText(R.id.w_event_2_time_s, DateFormatter.formatEventTime(((ForecastRecord) events.get(1)).getSequence(), ((ForecastRecord) events.get(1)).getExpiry(), false));
						} else {
							remoteViews.setTextViewText(R.id.w_event_2_time, DateFormatter.formatEventTime(((ForecastRecord) events.get(1)).getSequence(), ((ForecastRecord) events.get(1)).getExpiry(), true));
							remoteViews.setTextViewText(R.id.w_event_2_time_s, DateFormatter.formatEventTime(((ForecastRecord) events.get(1)).getSequence(), ((ForecastRecord) events.get(1)).getExpiry(), true));
						}
						Intent intent6 = new Intent("android.intent.action.VIEW");
						Uri.Builder buildUpon2 = CalendarContract.Events.CONTENT_URI.buildUpon();
						ContentUris.appendId(buildUpon2, ((ForecastRecord) events.get(1)).getTimestamp());
						intent6.setData(buildUpon2.build());
						intent6.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if (sdkInt >= 23) {
							secondIntent = PendingIntent.getActivity(context, 0, intent6, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
						} else {
							secondIntent = PendingIntent.getActivity(context, 0, intent6, PendingIntent.FLAG_UPDATE_CURRENT);
						}
						secondViewId = R.id.w_ev_layout_2;
					}
				} else {
					// With no events, row 1 shows only the localised "no events" text in its
					// location slot and every other event text is cleared.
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
					// Repeats the calendar app lookup from the top of updateWidgets, here inside
					// the try so a failed lookup only skips the rest of the events block.
					if (AppSettings.getCalPackage().equals("") || AppSettings.getCalClass().equals("")) {
						String[][] calendarApps = AppUtils.findCalendarApp();
						if (calendarApps != null) {
							String str6 = calendarApps[0][1];
							AppSettings.setCalPackage(str6);
							String str7 = calendarApps[0][2];
							AppSettings.setCalClass(str7);
						}
					}
					// With no events both rows open the calendar app's launcher activity: row 1 is
					// set here and row 2 by the shared call below.
					Intent intent7 = new Intent("android.intent.action.MAIN");
					intent7.addCategory("android.intent.category.LAUNCHER");
					String calendarPackage2 = AppSettings.getCalPackage();
					String calendarClass2 = AppSettings.getCalClass();
					Intent component2 = intent7.setComponent(new ComponentName(calendarPackage2, calendarClass2));
					if (sdkInt >= 23) {
						secondIntent = PendingIntent.getActivity(context, 0, component2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					} else {
						secondIntent = PendingIntent.getActivity(context, 0, component2, PendingIntent.FLAG_UPDATE_CURRENT);
					}
					remoteViews.setOnClickPendingIntent(R.id.w_ev_layout_1, secondIntent);
					secondViewId = R.id.w_ev_layout_2;
				}
				// Shared final step for all three branches: one event clears row 2's click, two
				// events set it to the second event, and no events set it to the calendar app.
				remoteViews.setOnClickPendingIntent(secondViewId, secondIntent);
			} catch (Exception unused) {
			}
			// The push happens even if parts of the block above failed, so a widget may show some
			// fields from the layout defaults.
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}
		// Bitmaps are freed only after the last updateAppWidget call, since every id in the loop
		// uses them.
		recycleBitmaps();
	}

	/**
	 * Each field is created only while null, so repeat calls are cheap and keep the existing
	 * objects. onReceive and updateWidgets both call this before using the fields.
	 */
	public final void ensureInitialized() {
		if (this.weatherHelper == null) {
			this.weatherHelper = AppSettings.getInstance();
		}
		if (this.widgetStore == null) {
			this.widgetStore = new LocationStore();
		}
		if (this.handler == null) {
			this.handler = new Handler();
		}
	}

	/**
	 * Configures one TextClock and its am/pm TextClock. In 24-hour mode the am/pm view is removed.
	 * In 12-hour mode it shows only the "a" marker when am/pm is on. It then sets padding from the
	 * widget height, sets a zone id on both views and makes the clock tap open the clock app.
	 */
	public final void setupTextClock(Context context, RemoteViews remoteViews, int clockViewId, int ampmViewId, TimeZone timeZone, int height) {
		if (AppSettings.is24HourFormat()) {
			remoteViews.setViewVisibility(ampmViewId, View.GONE);
			// The helper receives the 12-hour setter with null, and its boolean result picks
			// "H:mm" (9:05) over "HH:mm" (09:05) as the 24-hour format.
			remoteViews.setCharSequence(clockViewId, "setFormat24Hour", app.forecast.WeatherUtils.setCharSequenceAndGetFlag(this.weatherHelper, remoteViews, clockViewId, "setFormat12Hour", null) ? "H:mm" : "HH:mm");
		} else {
			if (AppSettings.isShowAmpm()) {
				remoteViews.setViewVisibility(ampmViewId, View.VISIBLE);
				// The am/pm view gets a null 24-hour format and "a" as its 12-hour format, so it
				// shows just the AM/PM marker.
				remoteViews.setCharSequence(ampmViewId, "setFormat24Hour", null);
				remoteViews.setCharSequence(ampmViewId, "setFormat12Hour", "a");
			} else {
				remoteViews.setViewVisibility(ampmViewId, View.GONE);
			}
			// Mirror of the 24-hour case: the helper receives the 24-hour setter with null and its
			// result picks "h:mm" (9:05) over "hh:mm" (09:05).
			remoteViews.setCharSequence(clockViewId, "setFormat12Hour", app.forecast.WeatherUtils.setCharSequenceAndGetFlag(this.weatherHelper, remoteViews, clockViewId, "setFormat24Hour", null) ? "h:mm" : "hh:mm");
		}
		// vertical padding of the clock scales with the widget height
		float f = 0.02631579f * height;
		// Padding is height × 0.02631579 dp, converted to px. For example a height of 190 dp gives
		// 5 dp, so padding is dpToPx(5) and doublePadding dpToPx(10).
		int padding = AppUtils.dpToPx(f, context);
		int doublePadding = AppUtils.dpToPx(f * 2.0f, context);
		int clockSize = AppSettings.getClockFontSize();
		// Clock font size 30 gets double padding top and bottom, 45 single padding and 60 none;
		// any other size leaves the view's padding unchanged.
		if (clockSize == 30) {
			remoteViews.setViewPadding(clockViewId, 0, doublePadding, 0, doublePadding);
		} else if (clockSize == 45) {
			remoteViews.setViewPadding(clockViewId, 0, padding, 0, padding);
		} else if (clockSize == 60) {
			remoteViews.setViewPadding(clockViewId, 0, 0, 0, 0);
		}
		// Index 0 keeps the device zone id. Other indexes derive an id from the offset of the
		// timeZone argument, which is the device zone when local time display is off.
		String id = TimeZone.getDefault().getID();
		int offset = timeZone.getOffset(System.currentTimeMillis());
		if (this.locationIndex > 0) {
			try {
				// The offset is converted from ms to minutes. Whole-hour offsets map through
				// TimezoneHelper: for example, 7200000 gives "2". Offsets such as +5:30 (19800000
				// ms, 330 min, 330 % 60 = 30) take the first platform ID for that raw offset.
				if ((offset / 60000) % 60 == 0) {
					// Integer division keeps the hour count: -18000000 ms is -300 min, 300 % 60 is
					// 0, and -18000000 / 3600000 gives "-5" for the lookup.
					id = TimezoneHelper.GetTimezoneIDFromSavedTZ(String.format(Locale.ENGLISH, "%d", Integer.valueOf(offset / 3600000)));
				} else {
					// Any exception in this lookup, such as no platform id for the offset, leaves
					// the device zone id in place.
					id = TimeZone.getAvailableIDs(timeZone.getOffset(System.currentTimeMillis()))[0];
				}
			} catch (Exception unused) {
			}
		}
		// TextClock formats in the zone given by this id, and the am/pm view gets the same id so
		// the marker matches the hour.
		remoteViews.setString(clockViewId, "setTimeZone", id);
		remoteViews.setString(ampmViewId, "setTimeZone", id);
		// The clock view gets the same request code 100 and the same launcher intent as in
		// updateWidgets, so it resolves to the same PendingIntent.
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER");
		String clockPackage = AppSettings.getClockPackage();
		String clockClass = AppSettings.getClockClass();
		PendingIntent activity = PendingIntent.getActivity(context, 100, intent.setComponent(new ComponentName(clockPackage, clockClass)), Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(clockViewId, activity);
	}

	/**
	 * Draws the time of the given zone into bitmaps for the image clock. A string of six or more
	 * characters is split at the space into time and marker, for example "9:05 PM" into "9:05" and
	 * "PM". A shorter string such as "21:05" is drawn whole with the am/pm area hidden. A long
	 * string with no space throws at the split, and the caller's catch ends the weather block.
	 */
	public final void drawImageClock(RemoteViews remoteViews, TimeZone timeZone, String font, int textColor, int shadowColor) {
		String time = DateServices.GetDefaultTime(AppSettings.isRemoveHourZero(), timeZone);
		if (time.length() >= 6) {
			String clockText = time.split(" ")[0];
			String ampmText = time.split(" ")[1];
			// With a KaushanScript font, a four-character time such as "9:05" gets a trailing
			// space, so it is five characters wide like "10:05".
			if (this.weatherHelper.getWidgetFontName().contains("KaushanScript") && clockText.length() == 4) {
				clockText = clockText + " ";
			}
			// The clock bitmap uses the configured clock font size, and the am/pm bitmap below
			// uses half of it with integer division, so 45 gives 22.
			this.clockBitmap = new BitmapHandler().buildImage(clockText, AppSettings.getWidgetFontName(), textColor, shadowColor, 1, 0, 1, AppSettings.getClockFontSize(), false);
			remoteViews.setImageViewBitmap(R.id.img_clock, this.clockBitmap);
			if (AppSettings.isShowAmpm()) {
				// The early return keeps the am/pm container visible; every other path falls
				// through to hide it at the end.
				this.ampmBitmap = new BitmapHandler().buildImage(ampmText, AppSettings.getWidgetFontName(), textColor, shadowColor, 1, 0, 1, AppSettings.getClockFontSize() / 2, false);
				remoteViews.setViewVisibility(R.id.layout_ampm, View.VISIBLE);
				remoteViews.setImageViewBitmap(R.id.img_ampm, this.ampmBitmap);
				return;
			}
		} else {
			// Short-time path: same KaushanScript padding, but the bitmap is drawn with the font
			// argument instead of the setting read in the long-time path.
			if (this.weatherHelper.getWidgetFontName().contains("KaushanScript") && time.length() == 4) {
				time = time + " ";
			}
			this.clockBitmap = new BitmapHandler().buildImage(time, font, textColor, shadowColor, 1, 0, 1, AppSettings.getClockFontSize(), false);
			remoteViews.setImageViewBitmap(R.id.img_clock, this.clockBitmap);
		}
		// Reached when the string had no marker part or am/pm display is off, so the am/pm
		// container never shows a bitmap left over from an earlier update.
		remoteViews.setViewVisibility(R.id.layout_ampm, View.GONE);
	}

	/**
	 * Called when the widget's size options change: it redraws only that id so the clock padding
	 * follows the new height. Exceptions are swallowed so a failed redraw does not crash the
	 * receiver.
	 */
	@Override // android.appwidget.AppWidgetProvider
	public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int i, Bundle bundle) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, i, bundle);
		try {
			updateWidgets(context, appWidgetManager, new int[]{i});
		} catch (Exception unused) {
		}
	}

	/**
	 * Null context, intent or action are ignored. Update, custom update, time-set and user-present
	 * actions post the updater with 0, wake-up posts it with 1, and rotate-city posts a
	 * ReceiverTask for the widget id. Because these are posted to the handler, they run after
	 * onReceive returns, not inside it.
	 */
	@Override // android.appwidget.AppWidgetProvider, android.content.BroadcastReceiver
	public final void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		if (context != null && intent != null && intent.getAction() != null) {
			ensureInitialized();
			if (intent.getAction().equals("android.appwidget.action.APPWIDGET_UPDATE") || intent.getAction().equals(AppUtils.ACTION_APPWIDGET_UPDATE) || intent.getAction().equals("android.intent.action.TIME_SET") || intent.getAction().equals("android.intent.action.USER_PRESENT")) {
				// Only the two update actions, and only with no saved locations, also broadcast
				// the enforce-update action before the updater is posted; time-set and
				// user-present never send it.
				if (AppSettings.getLocationCount() == 0 && (intent.getAction().equals("android.appwidget.action.APPWIDGET_UPDATE") || intent.getAction().equals(AppUtils.ACTION_APPWIDGET_UPDATE))) {
					context.sendBroadcast(new Intent(AppUtils.ACTION_ENFORCE_WIDGET_UPDATE));
				}
				// The last argument to WidgetWeather5x2CalUpdater is 0 here and 1 for
				// ACTION_WAKEUP below.
				this.handler.post(new WidgetWeather5x2CalUpdater(this, context, 0));
			}
			// Not an else branch: each action test runs on its own, but the actions are distinct
			// strings so at most one posts a task.
			if (intent.getAction().equals(AppUtils.ACTION_WAKEUP)) {
				this.handler.post(new WidgetWeather5x2CalUpdater(this, context, 1));
			}
			// The extra is required, so a rotate broadcast without a widget id does nothing; the 0
			// default is never used when the extra exists.
			if (intent.getAction().equals(AppUtils.ACTION_ROTATE_CITY) && intent.hasExtra("appWidgetId")) {
				int appWidgetId = intent.getIntExtra("appWidgetId", 0);
				this.handler.post(new ReceiverTask(this, appWidgetId, 12, context));
			}
		}
	}

	/**
	 * Redraws the ids the system asks for and swallows any exception so the base class call still
	 * runs.
	 */
	@Override // android.appwidget.AppWidgetProvider
	public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] iArr) {
		try {
			updateWidgets(context, appWidgetManager, iArr);
		} catch (Exception unused) {
		}
		super.onUpdate(context, appWidgetManager, iArr);
	}
}
