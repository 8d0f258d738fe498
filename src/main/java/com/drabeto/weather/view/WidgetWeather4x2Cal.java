/*
 * Renders a home-screen widget that combines the weather of one saved location with a clock, the
 * date and up to two calendar events of the coming week. The framework and the app reach it
 * through onUpdate, onAppWidgetOptionsChanged, onReceive and the static refreshAll, and each of
 * these paths ends in updateWidgets. That method first builds one set of remote views with the
 * style, colors, sizes and app shortcuts common to all widgets. It then clones that set for each
 * widget id and adds that widget's location, clock, date, weather lines, click intents and events
 * before pushing it. The instance fields carry state between these steps: the lazily created
 * settings, location store and handler, the location index read by setClockView, and the bitmaps
 * that recycleBitmaps releases after each pass.
 */
package com.drabeto.weather.view;

import android.app.PendingIntent;
import com.drabeto.weather.controller.WindDisplay;
import com.drabeto.weather.controller.TimezoneHelper;
import com.drabeto.weather.controller.StringHandler;
import com.drabeto.weather.controller.PressureDisplay;
import com.drabeto.weather.controller.DateServices;
import com.drabeto.weather.controller.BitmapHandler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.widget.RemoteViews;

import com.drabeto.weather.R;

import app.alerts.AppSettings;
import app.alerts.AppUtils;
import app.alerts.LocationStore;

import app.model.Counter;
import app.model.ForecastRecord;
import app.model.StringRecord;
import app.model.WeatherData;
import app.model.WeatherSummary;

import helpers.UpdateTask;

import weather.WeatherUtils;

import app.weather.result.ReceiverTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;


import dates.DateFormatter;

import text.TextFormatter;

/**
 * Framework callbacks and the tasks posted from onReceive are all handed this same instance.
 * initState must run before any code that reads settings, locations or handler. locationIndex is
 * written inside the per-id loop of updateWidgets before setClockView reads it.
 */
public class WidgetWeather4x2Cal extends AppWidgetProvider {
	/**
	 * Index into the saved locations for the widget being drawn: 0 is the first location, and -1
	 * is stored when no location is saved. It is not reset between ids, so an id without a stored
	 * counter is drawn with the value left by the id or call before it.
	 */
	public int locationIndex = 0;
	/**
	 * Set by initState from AppSettings.getInstance() while still null; read throughout
	 * updateWidgets, setClockView and drawClockBitmap.
	 */
	public AppSettings settings;
	/**
	 * Created by initState while null; it supplies per-widget counters, weather data by index and
	 * daily forecasts by location id.
	 */
	public LocationStore locations;
	/**
	 * Created by initState with the no-argument constructor, so it posts to the looper of the
	 * thread that first called initState; onReceive posts its update and rotate tasks through it.
	 */
	public Handler handler;
	/**
	 * Bitmaps from the latest drawing: drawClockBitmap sets the clock and am/pm images and
	 * updateWidgets sets the date image. Each id overwrites them, so after the loop they hold only
	 * the last ones drawn, which recycleBitmaps then releases and nulls.
	 */
	public Bitmap clockBitmap;
	public Bitmap dateBitmap;
	public Bitmap ampmBitmap;

	/**
	 * Redraws every placed instance of this widget through the given provider object. The ids come
	 * from AppWidgetManager for this class, and any exception, including one thrown inside
	 * updateWidgets, is dropped so that the caller is not interrupted.
	 */
	public static void refreshAll(WidgetWeather4x2Cal widget, Context context) {
		try {
			ComponentName widgetComponent = new ComponentName(context, WidgetWeather4x2Cal.class);
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
			int[] widgetIds = widgetManager.getAppWidgetIds(widgetComponent);
			// With no placed widgets, updateWidgets is not called, so initState and the clock and
			// calendar app lookups do not run either.
			if (widgetIds.length == 0) {
				return;
			}
			widget.updateWidgets(context, widgetManager, widgetIds);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Gives the main weather lines, the event rows and the clock and am/pm text views of each font
	 * variant the one color tc. updateWidgets calls it once on the shared views before cloning, so
	 * each widget starts from these colors.
	 */
	public static void applyMainTextColors(RemoteViews r, int tc) {
		r.setTextColor(R.id.w_city, tc);
		r.setTextColor(R.id.w_city_center, tc);
		r.setTextColor(R.id.w_cond, tc);
		r.setTextColor(R.id.w_temp, tc);
		r.setTextColor(R.id.w_humi, tc);
		r.setTextColor(R.id.w_wind, tc);
		r.setTextColor(R.id.w_feels_like, tc);
		r.setTextColor(R.id.w_pressure, tc);
		r.setTextColor(R.id.w_low_high, tc);
		r.setTextColor(R.id.w_event_1, tc);
		r.setTextColor(R.id.w_event_1_time, tc);
		r.setTextColor(R.id.w_event_1_location, tc);
		r.setTextColor(R.id.w_event_2, tc);
		r.setTextColor(R.id.w_event_2_time, tc);
		r.setTextColor(R.id.w_event_2_location, tc);
		// The text clock views are colored only from Android O up, the same level from which
		// updateWidgets can show the text clock layouts; below it the clock is drawn as a bitmap
		// by drawClockBitmap.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			r.setTextColor(R.id.text_clock_def, tc);
			r.setTextColor(R.id.text_ampm_def, tc);
			r.setTextColor(R.id.text_clock_roboto_condensed_bold, tc);
			r.setTextColor(R.id.text_ampm_roboto_condensed_bold, tc);
			r.setTextColor(R.id.text_clock_roboto_light, tc);
			r.setTextColor(R.id.text_ampm_roboto_light, tc);
			r.setTextColor(R.id.text_clock_roboto_thin, tc);
			r.setTextColor(R.id.text_ampm_roboto_thin, tc);
			r.setTextColor(R.id.text_roboto_bold, tc);
			r.setTextColor(R.id.text_ampm_roboto_bold, tc);
			r.setTextColor(R.id.text_clock_hand, tc);
			r.setTextColor(R.id.text_ampm_hand, tc);
			r.setTextColor(R.id.text_roboto_medium, tc);
			r.setTextColor(R.id.text_ampm_roboto_medium, tc);
			r.setTextColor(R.id.text_roboto_black, tc);
			r.setTextColor(R.id.text_ampm_roboto_black, tc);
			r.setTextColor(R.id.text_cursive, tc);
			r.setTextColor(R.id.text_ampm_cursive, tc);
			r.setTextColor(R.id.text_roboto_condensed, tc);
			r.setTextColor(R.id.text_ampm_roboto_condensed, tc);
			r.setTextColor(R.id.text_clock_roboto_condensed_light, tc);
			r.setTextColor(R.id.text_ampm_roboto_condensed_light, tc);
			r.setTextColor(R.id.text_roboto_condensed_medium, tc);
			r.setTextColor(R.id.text_ampm_roboto_condensed_medium, tc);
			r.setTextColor(R.id.text_clock_sys, tc);
			r.setTextColor(R.id.text_ampm_sys, tc);
			r.setTextColor(R.id.text_clock_sys_bold, tc);
			r.setTextColor(R.id.text_ampm_sys_bold, tc);
			r.setTextColor(R.id.text_clock_sans, tc);
			r.setTextColor(R.id.text_ampm_sans, tc);
			r.setTextColor(R.id.text_clock_serif, tc);
			r.setTextColor(R.id.text_ampm_sans_serif, tc);
		}
	}

	/**
	 * Mirror of applyMainTextColors for the views whose ids end in _s. updateWidgets passes the
	 * shadow color here, which is 0 when text shadows are off, and as an ARGB color 0 is fully
	 * transparent, so those copies then show nothing.
	 */
	public static void applySmallTextColors(RemoteViews r, int sc) {
		r.setTextColor(R.id.w_cond_s, sc);
		r.setTextColor(R.id.w_temp_s, sc);
		r.setTextColor(R.id.w_humi_s, sc);
		r.setTextColor(R.id.w_wind_s, sc);
		r.setTextColor(R.id.w_feels_like_s, sc);
		r.setTextColor(R.id.w_pressure_s, sc);
		r.setTextColor(R.id.w_low_high_s, sc);
		r.setTextColor(R.id.w_event_1_s, sc);
		r.setTextColor(R.id.w_event_1_time_s, sc);
		r.setTextColor(R.id.w_event_1_location_s, sc);
		r.setTextColor(R.id.w_event_2_s, sc);
		r.setTextColor(R.id.w_event_2_time_s, sc);
		r.setTextColor(R.id.w_event_2_location_s, sc);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			r.setTextColor(R.id.text_clock_def_s, sc);
			r.setTextColor(R.id.text_ampm_def_s, sc);
			r.setTextColor(R.id.text_clock_roboto_condensed_bold_s, sc);
			r.setTextColor(R.id.text_ampm_roboto_condensed_bold_s, sc);
			r.setTextColor(R.id.text_clock_roboto_light_s, sc);
			r.setTextColor(R.id.text_ampm_roboto_light_s, sc);
			r.setTextColor(R.id.text_clock_roboto_thin_s, sc);
			r.setTextColor(R.id.text_ampm_roboto_thin_s, sc);
			r.setTextColor(R.id.text_roboto_bold_s, sc);
			r.setTextColor(R.id.text_ampm_roboto_bold_s, sc);
			r.setTextColor(R.id.text_clock_hand_s, sc);
			r.setTextColor(R.id.text_ampm_hand_s, sc);
			r.setTextColor(R.id.text_roboto_medium_s, sc);
			r.setTextColor(R.id.text_ampm_roboto_medium_s, sc);
			r.setTextColor(R.id.text_roboto_black_s, sc);
			r.setTextColor(R.id.text_ampm_roboto_black_s, sc);
			r.setTextColor(R.id.text_cursive_s, sc);
			r.setTextColor(R.id.text_ampm_cursive_s, sc);
			r.setTextColor(R.id.text_roboto_condensed_s, sc);
			r.setTextColor(R.id.text_ampm_roboto_condensed_s, sc);
			r.setTextColor(R.id.text_clock_roboto_condensed_light_s, sc);
			r.setTextColor(R.id.text_ampm_roboto_condensed_light_s, sc);
			r.setTextColor(R.id.text_roboto_condensed_medium_s, sc);
			r.setTextColor(R.id.text_ampm_roboto_condensed_medium_s, sc);
			r.setTextColor(R.id.text_clock_sys_s, sc);
			r.setTextColor(R.id.text_ampm_sys_s, sc);
			r.setTextColor(R.id.text_clock_sys_bold_s, sc);
			r.setTextColor(R.id.text_ampm_sys_bold_s, sc);
			r.setTextColor(R.id.text_clock_sans_s, sc);
			r.setTextColor(R.id.text_ampm_sans_s, sc);
			r.setTextColor(R.id.text_clock_serif_s, sc);
			r.setTextColor(R.id.text_ampm_serif_s, sc);
		}
	}

	/**
	 * Derives all sizes from one base value. With textSize 14, the city and condition get 14 and
	 * the temperature 18. Humidity, wind, feels-like, pressure and the event titles get 13,
	 * low/high gets 12, and event times and locations get 11.
	 */
	public static void applyTextSizes(RemoteViews r, int textSize) {
		float condCity = textSize, md = textSize - 1.0f, s = textSize - 2.0f;
		float extra = textSize - 3;
		float bigger2 = (textSize + 4.0f);
		// Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so these sizes scale with screen density but not
		// with the user's font scale.
		r.setTextViewTextSize(R.id.w_city, 1, condCity);
		r.setTextViewTextSize(R.id.w_city_center, 1, condCity);
		r.setTextViewTextSize(R.id.w_cond, 1, condCity);
		r.setTextViewTextSize(R.id.w_temp, 1, bigger2);
		r.setTextViewTextSize(R.id.w_humi, 1, md);
		r.setTextViewTextSize(R.id.w_wind, 1, md);
		r.setTextViewTextSize(R.id.w_feels_like, 1, md);
		r.setTextViewTextSize(R.id.w_pressure, 1, md);
		r.setTextViewTextSize(R.id.w_low_high, 1, s);
		r.setTextViewTextSize(R.id.w_event_1, 1, md);
		r.setTextViewTextSize(R.id.w_event_1_time, 1, extra);
		r.setTextViewTextSize(R.id.w_event_1_location, 1, extra);
		r.setTextViewTextSize(R.id.w_event_2, 1, md);
		r.setTextViewTextSize(R.id.w_event_2_time, 1, extra);
		r.setTextViewTextSize(R.id.w_event_2_location, 1, extra);

		// Each _s view receives the same size as its matching main view, so a pair differs only in
		// the color set by the two color methods.
		r.setTextViewTextSize(R.id.w_cond_s, 1, condCity);
		r.setTextViewTextSize(R.id.w_temp_s, 1, bigger2);
		r.setTextViewTextSize(R.id.w_humi_s, 1, md);
		r.setTextViewTextSize(R.id.w_wind_s, 1, md);
		r.setTextViewTextSize(R.id.w_feels_like_s, 1, md);
		r.setTextViewTextSize(R.id.w_pressure_s, 1, md);
		r.setTextViewTextSize(R.id.w_low_high_s, 1, s);
		r.setTextViewTextSize(R.id.w_event_1_s, 1, md);
		r.setTextViewTextSize(R.id.w_event_1_time_s, 1, extra);
		r.setTextViewTextSize(R.id.w_event_1_location_s, 1, extra);
		r.setTextViewTextSize(R.id.w_event_2_s, 1, md);
		r.setTextViewTextSize(R.id.w_event_2_time_s, 1, extra);
		r.setTextViewTextSize(R.id.w_event_2_location_s, 1, extra);
	}

	/**
	 * Releases the three bitmaps and clears the fields, so a second call finds nothing to recycle.
	 * updateWidgets calls it after its loop has handed the views to updateAppWidget. Any exception
	 * is swallowed.
	 */
	public final void recycleBitmaps() {
		try {
			if (clockBitmap != null) {
				clockBitmap.recycle();
				clockBitmap = null;
			}
			if (dateBitmap != null) {
				dateBitmap.recycle();
				dateBitmap = null;
			}
			if (ampmBitmap != null) {
				ampmBitmap.recycle();
				ampmBitmap = null;
			}
			// Only a request for a collection after the bitmaps are released; it does not wait
			// until memory is actually freed.
			System.gc();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Builds one RemoteViews, fills in the parts shared by all widgets, then for each id fills in
	 * the per-widget location, clock and events and pushes the result. Each id fills its own copy
	 * of the shared views, so a setting from an earlier id does not stay in place for a later id.
	 */
	public final void updateWidgets(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Must come first: settings, locations and handler are read below and can still be null
		// when this method is reached through refreshAll or onUpdate.
		initState();
		int textColor = settings.getTextColor();
		// Kept at 0 when shadows are disabled; the same value goes to applySmallTextColors and to
		// the BitmapHandler calls below.
		int shadowColor = 0;
		if (settings.isEnableTextShadow()) {
			shadowColor = settings.getTextShadowColor();
		}

		RemoteViews views;
		// Chooses the fixed-height layout or the default one. Every setter call below only records
		// an action in RemoteViews, which the widget host applies later to the inflated layout.
		if (settings.isFixedWidgetHeight()) {
			views = new RemoteViews(context.getPackageName(),
					R.layout.widget_nx2_cal_fixed);
		} else {
			views = new RemoteViews(context.getPackageName(),
					R.layout.widget_nx2_cal);
		}

		// Styles 0 to 4 pick a background drawable for TopView and w_mid_layout and show or hide
		// the three separator lines, while style 5 paints TopView with the user's color. Any other
		// value leaves the layout's own backgrounds and separators in place.
		int style = settings.getWidgetStyle();
		switch (style) {
		// Resource id 0 clears both backgrounds, and all three separators are hidden.
		case 0:
			views.setInt(R.id.TopView, "setBackgroundResource", 0);
			views.setViewVisibility(R.id.sep_line, View.GONE);
			views.setViewVisibility(R.id.sep_line_4, View.GONE);
			views.setViewVisibility(R.id.sep_line_5, View.GONE);
			views.setInt(R.id.w_mid_layout, "setBackgroundResource", 0);
			break;

		case 1:
			views.setInt(R.id.TopView, "setBackgroundResource",
					R.drawable.widget_background_s1);
			views.setViewVisibility(R.id.sep_line, View.GONE);
			views.setViewVisibility(R.id.sep_line_4, View.GONE);
			views.setViewVisibility(R.id.sep_line_5, View.VISIBLE);
			views.setInt(R.id.w_mid_layout, "setBackgroundResource",
					R.drawable.mid_widget_background);
			break;

		case 2:
			views.setInt(R.id.TopView, "setBackgroundResource",
					R.drawable.widget_background_s2);
			views.setViewVisibility(R.id.sep_line, View.VISIBLE);
			views.setViewVisibility(R.id.sep_line_4, View.GONE);
			views.setInt(R.id.w_mid_layout, "setBackgroundResource", 0);
			views.setViewVisibility(R.id.sep_line_5, View.VISIBLE);
			break;

		case 3:
			views.setInt(R.id.TopView, "setBackgroundResource",
					R.drawable.widget_background_s2);
			views.setViewVisibility(R.id.sep_line, View.INVISIBLE);
			views.setViewVisibility(R.id.sep_line_4, View.GONE);
			views.setInt(R.id.w_mid_layout, "setBackgroundResource", 0);
			views.setViewVisibility(R.id.sep_line_5, View.GONE);
			break;

		case 4:
			views.setInt(R.id.TopView, "setBackgroundResource",
					R.drawable.widget_background_s2);
			views.setViewVisibility(R.id.sep_line, View.GONE);
			views.setViewVisibility(R.id.sep_line_4, View.VISIBLE);
			views.setInt(R.id.w_mid_layout, "setBackgroundResource",
					R.drawable.clock_bg_style_4);
			views.setViewVisibility(R.id.sep_line_5, View.VISIBLE);
			break;

		case 5:
			views.setViewVisibility(R.id.sep_line, View.INVISIBLE);
			views.setViewVisibility(R.id.sep_line_4, View.GONE);
			views.setViewVisibility(R.id.sep_line_5, View.GONE);
			views.setInt(R.id.w_mid_layout, "setBackgroundResource", 0);
			// setBackgroundColor replaces the background with a plain color, so no drawable is set
			// for TopView in this style.
			views.setInt(R.id.TopView, "setBackgroundColor",
					settings.getWidgetBgColor());
			break;
		}

		// Both color passes run on the shared views before cloning, so each widget starts with
		// them; the two location views get other colors later for each id.
		applyMainTextColors(views, textColor);
		applySmallTextColors(views, shadowColor);

		int textSize = settings.getWidgetTextSize();
		applyTextSizes(views, textSize);

		// When no clock app is stored, the first row returned by AppUtils.findClockApp is saved,
		// taking column 1 as the package and column 2 as the class. A null result leaves the
		// stored values empty.
		if (settings.getClockPackage().equals("")
				|| settings.getClockClass().equals("")) {
			String apps[][] = AppUtils.findClockApp();
			if (apps != null) {
				settings.setClockPackage(apps[0][1]);
				settings.setClockClass(apps[0][2]);
			}
		}
		// Same fallback for the calendar app; the stored pair is used by the date click and, when
		// there are no events, by the event rows.
		if (settings.getCalPackage().equals("")
				|| settings.getCalClass().equals("")) {
			String apps[][] = AppUtils.findCalendarApp();
			if (apps != null) {
				settings.setCalPackage(apps[0][1]);
				settings.setCalClass(apps[0][2]);
			}
		}

		// Launcher intent aimed directly at the stored clock app's component. Request code 100
		// with FLAG_UPDATE_CURRENT means that later passes reuse and refresh the same
		// PendingIntent instead of creating new ones.
		Intent clockIntent = app.forecast.WeatherUtils.createCategoryIntent(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
		clockIntent.setComponent(
				new ComponentName(settings.getClockPackage(),
				settings.getClockClass()));
		PendingIntent clockPeding;
		// FLAG_IMMUTABLE exists from API 23, hence the version check; the other PendingIntent
		// builders in this class use the same check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			clockPeding = PendingIntent.getActivity(context, 100, clockIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			clockPeding = PendingIntent.getActivity(context, 100, clockIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}

		// The calendar launcher uses request code 101 and the clock uses 100, so the two
		// PendingIntents stay distinct even if both stored components were the same app.
		Intent calIntent = app.forecast.WeatherUtils.createCategoryIntent(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
		calIntent.setComponent(
				new ComponentName(settings.getCalPackage(),
						settings.getCalClass()));

		PendingIntent calPeding;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			calPeding = PendingIntent.getActivity(context, 101, calIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			calPeding = PendingIntent.getActivity(context, 101, calIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}

		// The clock image, the am/pm image and the alarm view open the clock app, and the date
		// image opens the calendar. Text clocks get their own click intent in setClockView.
		views.setOnClickPendingIntent(R.id.img_clock, clockPeding);
		views.setOnClickPendingIntent(R.id.img_ampm, clockPeding);
		views.setOnClickPendingIntent(R.id.w_alarm, clockPeding);
		views.setOnClickPendingIntent(R.id.img_date, calPeding);

		int layoutHeight;
		// Each widget id gets its own copy of the shared views, so nothing of the id before it
		// carries over, and its own location index, height and click intents before updateAppWidget.
		RemoteViews sharedViews = views;
		for (int m = 0; m < appWidgetIds.length; ++m) {
			views = sharedViews.clone();
			int id = appWidgetIds[m];
			AppWidgetProviderInfo info = AppWidgetManager.getInstance(
					context).getAppWidgetInfo(id);
			// A missing provider info skips this id; the remaining ids are still updated.
			if (info == null) {
				continue;
			}
			// The host reports a height range in dp for each widget, and the chosen value feeds
			// the clock padding in setClockView. A missing key reads as 0 from the Bundle, which
			// gives zero padding.
			Bundle options = appWidgetManager.getAppWidgetOptions(id);
			int options_minHeightDp = options
					.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
			int options_maxHeightDp = options
					.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
			// Portrait takes the maximum reported height, and any other orientation takes the
			// minimum.
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				layoutHeight = options_maxHeightDp;
			} else {
				layoutHeight = options_minHeightDp;
			}

			// Each widget keeps its own counter of which location it shows. A stored index past
			// the last saved location, for example 3 with only two locations saved, falls back to
			// 0, and the counter's resetIndex is called.
			Counter counter = locations.getCounter(id);
			if (counter != null) {
				locationIndex = counter.getIndex();
				if (locationIndex > settings.getLocationCount() - 1) {
					locationIndex = 0;
					counter.resetIndex();
				}
			} else {
				// A widget seen for the first time gets a new counter tied to its id through
				// setCount. locationIndex is left as it was, so this first pass uses the index of
				// the previous id or call.
				Counter c = new Counter();
				c.resetIndex();
				c.setCount(id);
				locations
						.addCounter(c);
			}
			// With no saved locations, the weather, date and clock steps are skipped and the clone
			// keeps what the shared views held; the intents and events below still run.
			if (settings.getLocationCount() > 0) {
				WeatherData currentLocation = null;
				TimeZone myLoc = null;
				try {
					// Any exception from here on, such as a null weather record or detail, ends
					// this block at the empty catch. The widget is still pushed with whatever was
					// set before the failure.
					currentLocation = locations
							.getWeatherData(locationIndex);
					String fontName = settings.getWidgetFontName();
					// The device zone is the default; a saved offset and DST pair replaces it only
					// for locations after the first, and only when local-time display is on. This
					// zone drives the clock, the date text and the week number.
					myLoc = TimeZone.getDefault();
					String offset = currentLocation.session.details.timeZoneOffset;
					String dst = currentLocation.session.details.dstOffset;
					if (locationIndex > 0 && settings.isDisplayLocaltime()) {
						myLoc = TimezoneHelper.GetTimezoneFromSavedTZ(offset, dst);
					}
					// Text clocks are used only from Android O up and only with clock style "1".
					// In every other case the clock is a bitmap that shows the time of this pass
					// until the next update.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						if (settings.getWidgetClockStyle().equals("1")) {
							views.setViewVisibility(R.id.txtClock_layout, View.VISIBLE);
							views.setViewVisibility(R.id.imgClock_layout, View.GONE);
							// Each named font shows exactly one of the sixteen font layouts and
							// hides the other fifteen, then binds the main and _s clock views of
							// that layout.
							if (!settings.getWidgetNewClockStyleFont()
									.equals("default")) {
								if (settings.getWidgetNewClockStyleFont()
										.equals("roboto-bold")) {
									views.setViewVisibility(R.id.layout_def, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_light, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_medium, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_bold, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_light, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_thin, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_medium, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_bold, View.VISIBLE);
									views.setViewVisibility(R.id.layout_hand, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_black, View.GONE);
									views.setViewVisibility(R.id.layout_cursive, View.GONE);
									views.setViewVisibility(R.id.layout_sans, View.GONE);
									views.setViewVisibility(R.id.layout_serif, View.GONE);
									views.setViewVisibility(R.id.layout_sys, View.GONE);
									views.setViewVisibility(R.id.layout_sys_bold, View.GONE);
									// The main and _s clock views get the same format, time zone,
									// padding and click settings, so the pair shows the same time.
									setClockView(context, views, R.id.text_roboto_bold, R.id.text_ampm_roboto_bold, myLoc, layoutHeight);
									setClockView(context, views, R.id.text_roboto_bold_s, R.id.text_ampm_roboto_bold_s, myLoc, layoutHeight);
								} else if (settings.getWidgetNewClockStyleFont()
										.equals("roboto-black")) {
									views.setViewVisibility(R.id.layout_def, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_light, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_medium, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_bold, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_light, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_thin, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_medium, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_bold, View.GONE);
									views.setViewVisibility(R.id.layout_hand, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_black, View.VISIBLE);
									views.setViewVisibility(R.id.layout_cursive, View.GONE);
									views.setViewVisibility(R.id.layout_sans, View.GONE);
									views.setViewVisibility(R.id.layout_serif, View.GONE);
									views.setViewVisibility(R.id.layout_sys, View.GONE);
									views.setViewVisibility(R.id.layout_sys_bold, View.GONE);
									setClockView(context, views, R.id.text_roboto_black, R.id.text_ampm_roboto_black, myLoc, layoutHeight);
									setClockView(context, views, R.id.text_roboto_black_s, R.id.text_ampm_roboto_black_s, myLoc, layoutHeight);
								} else if (settings.getWidgetNewClockStyleFont()
										.equals("cursive")) {
									views.setViewVisibility(R.id.layout_def, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_light, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_medium, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_bold, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_light, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_thin, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_medium, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_bold, View.GONE);
									views.setViewVisibility(R.id.layout_hand, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_black, View.GONE);
									views.setViewVisibility(R.id.layout_cursive, View.VISIBLE);
									views.setViewVisibility(R.id.layout_sans, View.GONE);
									views.setViewVisibility(R.id.layout_serif, View.GONE);
									views.setViewVisibility(R.id.layout_sys, View.GONE);
									views.setViewVisibility(R.id.layout_sys_bold, View.GONE);
									setClockView(context, views, R.id.text_cursive, R.id.text_ampm_cursive, myLoc, layoutHeight);
									setClockView(context, views, R.id.text_cursive_s, R.id.text_ampm_cursive_s, myLoc, layoutHeight);
								} else if (settings.getWidgetNewClockStyleFont()
										.equals("roboto-condensed-bold")) {
									views.setViewVisibility(R.id.layout_def, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_light, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_medium, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_bold, View.VISIBLE);
									views.setViewVisibility(R.id.layout_roboto_light, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_thin, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_medium, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_bold, View.GONE);
									views.setViewVisibility(R.id.layout_hand, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_black, View.GONE);
									views.setViewVisibility(R.id.layout_cursive, View.GONE);
									views.setViewVisibility(R.id.layout_sans, View.GONE);
									views.setViewVisibility(R.id.layout_serif, View.GONE);
									views.setViewVisibility(R.id.layout_sys, View.GONE);
									views.setViewVisibility(R.id.layout_sys_bold, View.GONE);
									setClockView(context, views, R.id.text_clock_roboto_condensed_bold, R.id.text_ampm_roboto_condensed_bold, myLoc, layoutHeight);
									setClockView(context, views, R.id.text_clock_roboto_condensed_bold_s, R.id.text_ampm_roboto_condensed_bold_s, myLoc, layoutHeight);
								} else if (settings.getWidgetNewClockStyleFont()
										.equals("roboto-light")) {
									views.setViewVisibility(R.id.layout_def, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_light, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_medium, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_bold, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_light, View.VISIBLE);
									views.setViewVisibility(R.id.layout_roboto_thin, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_medium, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_bold, View.GONE);
									views.setViewVisibility(R.id.layout_hand, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_black, View.GONE);
									views.setViewVisibility(R.id.layout_cursive, View.GONE);
									views.setViewVisibility(R.id.layout_sans, View.GONE);
									views.setViewVisibility(R.id.layout_serif, View.GONE);
									views.setViewVisibility(R.id.layout_sys, View.GONE);
									views.setViewVisibility(R.id.layout_sys_bold, View.GONE);
									setClockView(context, views, R.id.text_clock_roboto_light, R.id.text_ampm_roboto_light, myLoc, layoutHeight);
									setClockView(context, views, R.id.text_clock_roboto_light_s, R.id.text_ampm_roboto_light_s, myLoc, layoutHeight);
								} else if (settings.getWidgetNewClockStyleFont()
										.equals("roboto-thin")) {
									views.setViewVisibility(R.id.layout_def, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_light, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_medium, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_bold, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_light, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_thin, View.VISIBLE);
									views.setViewVisibility(R.id.layout_roboto_medium, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_bold, View.GONE);
									views.setViewVisibility(R.id.layout_hand, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_black, View.GONE);
									views.setViewVisibility(R.id.layout_cursive, View.GONE);
									views.setViewVisibility(R.id.layout_sans, View.GONE);
									views.setViewVisibility(R.id.layout_serif, View.GONE);
									views.setViewVisibility(R.id.layout_sys, View.GONE);
									views.setViewVisibility(R.id.layout_sys_bold, View.GONE);
									setClockView(context, views, R.id.text_clock_roboto_thin, R.id.text_ampm_roboto_thin, myLoc, layoutHeight);
									setClockView(context, views, R.id.text_clock_roboto_thin_s, R.id.text_ampm_roboto_thin_s, myLoc, layoutHeight);
								} else if (settings.getWidgetNewClockStyleFont()
										.equals("roboto-medium")) {
									views.setViewVisibility(R.id.layout_def, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_light, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_medium, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_bold, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_light, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_thin, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_medium, View.VISIBLE);
									views.setViewVisibility(R.id.layout_roboto_bold, View.GONE);
									views.setViewVisibility(R.id.layout_hand, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_black, View.GONE);
									views.setViewVisibility(R.id.layout_cursive, View.GONE);
									views.setViewVisibility(R.id.layout_sans, View.GONE);
									views.setViewVisibility(R.id.layout_serif, View.GONE);
									views.setViewVisibility(R.id.layout_sys, View.GONE);
									views.setViewVisibility(R.id.layout_sys_bold, View.GONE);
									setClockView(context, views, R.id.text_roboto_medium, R.id.text_ampm_roboto_medium, myLoc, layoutHeight);
									setClockView(context, views, R.id.text_roboto_medium_s, R.id.text_ampm_roboto_medium_s, myLoc, layoutHeight);
								} else if (settings.getWidgetNewClockStyleFont()
										.equals("casual")) {
									// The font name "casual" maps to the layout_hand views.
									views.setViewVisibility(R.id.layout_def, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_light, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_medium, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_bold, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_light, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_thin, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_medium, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_bold, View.GONE);
									views.setViewVisibility(R.id.layout_hand, View.VISIBLE);
									views.setViewVisibility(R.id.layout_roboto_black, View.GONE);
									views.setViewVisibility(R.id.layout_cursive, View.GONE);
									views.setViewVisibility(R.id.layout_sans, View.GONE);
									views.setViewVisibility(R.id.layout_serif, View.GONE);
									views.setViewVisibility(R.id.layout_sys, View.GONE);
									views.setViewVisibility(R.id.layout_sys_bold, View.GONE);
									setClockView(context, views, R.id.text_clock_hand, R.id.text_ampm_hand, myLoc, layoutHeight);
									setClockView(context, views, R.id.text_clock_hand_s, R.id.text_ampm_hand_s, myLoc, layoutHeight);
								} else if (settings.getWidgetNewClockStyleFont()
										.equals("roboto-condensed-medium")) {
									views.setViewVisibility(R.id.layout_def, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_light, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_medium, View.VISIBLE);
									views.setViewVisibility(R.id.layout_roboto_condensed_bold, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_light, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_thin, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_medium, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_bold, View.GONE);
									views.setViewVisibility(R.id.layout_hand, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_black, View.GONE);
									views.setViewVisibility(R.id.layout_cursive, View.GONE);
									views.setViewVisibility(R.id.layout_sans, View.GONE);
									views.setViewVisibility(R.id.layout_serif, View.GONE);
									views.setViewVisibility(R.id.layout_sys, View.GONE);
									views.setViewVisibility(R.id.layout_sys_bold, View.GONE);
									setClockView(context, views, R.id.text_roboto_condensed_medium, R.id.text_ampm_roboto_condensed_medium, myLoc, layoutHeight);
									setClockView(context, views, R.id.text_roboto_condensed_medium_s, R.id.text_ampm_roboto_condensed_medium_s, myLoc, layoutHeight);
								} else if (settings.getWidgetNewClockStyleFont()
										.equals("roboto-condensed-light")) {
									views.setViewVisibility(R.id.layout_def, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_light, View.VISIBLE);
									views.setViewVisibility(R.id.layout_roboto_condensed_medium, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_bold, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_light, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_thin, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_medium, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_bold, View.GONE);
									views.setViewVisibility(R.id.layout_hand, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_black, View.GONE);
									views.setViewVisibility(R.id.layout_cursive, View.GONE);
									views.setViewVisibility(R.id.layout_sans, View.GONE);
									views.setViewVisibility(R.id.layout_serif, View.GONE);
									views.setViewVisibility(R.id.layout_sys, View.GONE);
									views.setViewVisibility(R.id.layout_sys_bold, View.GONE);
									setClockView(context, views, R.id.text_clock_roboto_condensed_light, R.id.text_ampm_roboto_condensed_light, myLoc, layoutHeight);
									setClockView(context, views, R.id.text_clock_roboto_condensed_light_s, R.id.text_ampm_roboto_condensed_light_s, myLoc, layoutHeight);
								} else if (settings.getWidgetNewClockStyleFont()
										.equals("roboto-condensed")) {
									views.setViewVisibility(R.id.layout_def, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed, View.VISIBLE);
									views.setViewVisibility(R.id.layout_roboto_condensed_light, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_medium, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_bold, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_light, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_thin, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_medium, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_bold, View.GONE);
									views.setViewVisibility(R.id.layout_hand, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_black, View.GONE);
									views.setViewVisibility(R.id.layout_cursive, View.GONE);
									views.setViewVisibility(R.id.layout_sans, View.GONE);
									views.setViewVisibility(R.id.layout_serif, View.GONE);
									views.setViewVisibility(R.id.layout_sys, View.GONE);
									views.setViewVisibility(R.id.layout_sys_bold, View.GONE);
									setClockView(context, views, R.id.text_roboto_condensed, R.id.text_ampm_roboto_condensed, myLoc, layoutHeight);
									setClockView(context, views, R.id.text_roboto_condensed_s, R.id.text_ampm_roboto_condensed_s, myLoc, layoutHeight);
								} else if (settings.getWidgetNewClockStyleFont()
										.equals("SANS")) {
									views.setViewVisibility(R.id.layout_def, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_light, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_medium, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_bold, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_light, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_thin, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_medium, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_bold, View.GONE);
									views.setViewVisibility(R.id.layout_hand, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_black, View.GONE);
									views.setViewVisibility(R.id.layout_cursive, View.GONE);
									views.setViewVisibility(R.id.layout_sans, View.VISIBLE);
									views.setViewVisibility(R.id.layout_serif, View.GONE);
									views.setViewVisibility(R.id.layout_sys, View.GONE);
									views.setViewVisibility(R.id.layout_sys_bold, View.GONE);
									setClockView(context, views, R.id.text_clock_sans, R.id.text_ampm_sans, myLoc, layoutHeight);
									setClockView(context, views, R.id.text_clock_sans_s, R.id.text_ampm_sans_s, myLoc, layoutHeight);
								} else if (settings.getWidgetNewClockStyleFont()
										.equals("SERIF")) {
									views.setViewVisibility(R.id.layout_def, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_light, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_medium, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_bold, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_light, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_thin, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_medium, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_bold, View.GONE);
									views.setViewVisibility(R.id.layout_hand, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_black, View.GONE);
									views.setViewVisibility(R.id.layout_cursive, View.GONE);
									views.setViewVisibility(R.id.layout_sans, View.GONE);
									views.setViewVisibility(R.id.layout_serif, View.VISIBLE);
									views.setViewVisibility(R.id.layout_sys, View.GONE);
									views.setViewVisibility(R.id.layout_sys_bold, View.GONE);
									setClockView(context, views, R.id.text_clock_serif, R.id.text_ampm_sans_serif, myLoc, layoutHeight);
									setClockView(context, views, R.id.text_clock_serif_s, R.id.text_ampm_serif_s, myLoc, layoutHeight);
								} else {
									// Fallback for any font name not matched above.
									views.setViewVisibility(R.id.layout_def, View.VISIBLE);
									views.setViewVisibility(R.id.layout_roboto_condensed, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_light, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_medium, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_condensed_bold, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_light, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_thin, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_medium, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_bold, View.GONE);
									views.setViewVisibility(R.id.layout_hand, View.GONE);
									views.setViewVisibility(R.id.layout_roboto_black, View.GONE);
									views.setViewVisibility(R.id.layout_cursive, View.GONE);
									views.setViewVisibility(R.id.layout_sans, View.GONE);
									views.setViewVisibility(R.id.layout_serif, View.GONE);
									views.setViewVisibility(R.id.layout_sys, View.GONE);
									views.setViewVisibility(R.id.layout_sys_bold, View.GONE);
									setClockView(context, views, R.id.text_clock_def, R.id.text_ampm_def, myLoc, layoutHeight);
									setClockView(context, views, R.id.text_clock_def_s, R.id.text_ampm_def_s, myLoc, layoutHeight);
								}
							} else {
								// The font name "default" takes the same default layout as an
								// unknown name.
								views.setViewVisibility(R.id.layout_def, View.VISIBLE);
								views.setViewVisibility(R.id.layout_roboto_condensed, View.GONE);
								views.setViewVisibility(R.id.layout_roboto_condensed_light, View.GONE);
								views.setViewVisibility(R.id.layout_roboto_condensed_medium, View.GONE);
								views.setViewVisibility(R.id.layout_roboto_condensed_bold, View.GONE);
								views.setViewVisibility(R.id.layout_roboto_light, View.GONE);
								views.setViewVisibility(R.id.layout_roboto_thin, View.GONE);
								views.setViewVisibility(R.id.layout_roboto_medium, View.GONE);
								views.setViewVisibility(R.id.layout_roboto_bold, View.GONE);
								views.setViewVisibility(R.id.layout_hand, View.GONE);
								views.setViewVisibility(R.id.layout_roboto_black, View.GONE);
								views.setViewVisibility(R.id.layout_cursive, View.GONE);
								views.setViewVisibility(R.id.layout_sans, View.GONE);
								views.setViewVisibility(R.id.layout_serif, View.GONE);
								views.setViewVisibility(R.id.layout_sys, View.GONE);
								views.setViewVisibility(R.id.layout_sys_bold, View.GONE);
								setClockView(context, views, R.id.text_clock_def, R.id.text_ampm_def, myLoc, layoutHeight);
								setClockView(context, views, R.id.text_clock_def_s, R.id.text_ampm_def_s, myLoc, layoutHeight);
							}
						} else {
							// Any clock style other than "1" hides the text clock block and draws
							// the time into img_clock as an image.
							views.setViewVisibility(R.id.txtClock_layout, View.GONE);
							views.setViewVisibility(R.id.imgClock_layout, View.VISIBLE);
							drawClockBitmap(views, myLoc, fontName, textColor, shadowColor);
						}
					} else {
						// Below Android O the bitmap clock is used whatever the clock style
						// setting is.
						views.setViewVisibility(R.id.txtClock_layout, View.GONE);
						views.setViewVisibility(R.id.imgClock_layout, View.VISIBLE);
						drawClockBitmap(views, myLoc, fontName, textColor, shadowColor);
					}
					// The date string uses the same zone as the clock, so a secondary location in
					// local-time mode shows its own date.
					Date now = new Date();
					String dateFormat = settings.getDateFormat();
					String strDate = DateServices.GetDateByFormat(now, dateFormat, myLoc, settings.isRemoveHourZero());
					Calendar c = Calendar.getInstance(myLoc);

					// Calendar.getInstance uses the default locale's first-day-of-week rules, so
					// WEEK_OF_YEAR can differ between locales for the same day. With week display
					// on, a date text D becomes "D / 23" in week 23.
					String new_week_number = String.valueOf(c.get(Calendar.WEEK_OF_YEAR));
					if (settings.isShowWeek()) {
						strDate += " / " + new_week_number;
					}

					Bitmap b;
					// When text clocks are active, the date image uses the text-clock font with
					// the last flag true. Otherwise it uses the bitmap clock font with the flag
					// false. Both are drawn at size 24.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						if (settings.getWidgetClockStyle().equals("1")) {
							b = new BitmapHandler()
									.buildImage(strDate, settings.getWidgetNewClockStyleFont(),
											textColor, shadowColor, 1, 0, 1, 24, true);
						} else {
							b = new BitmapHandler()
									.buildImage(strDate, settings.getWidgetFontName(),
											textColor, shadowColor, 1, 0, 1, 24, false);
						}
					} else {
						b = new BitmapHandler()
								.buildImage(strDate, settings.getWidgetFontName(),
										textColor, shadowColor, 1, 0, 1, 24, false);
					}
					// Kept in the field so that recycleBitmaps can release it after the loop; each
					// id replaces the previous reference.
					dateBitmap = b;
					views.setImageViewBitmap(R.id.img_date, b);
					// Both location views get the same text; which one is visible is decided below
					// by painting the other one transparent.
					if (settings.isShowDetailedAddress()) {
						views.setTextViewText(R.id.w_city,
								currentLocation.address);
						views.setTextViewText(R.id.w_city_center,
								currentLocation.address);
					} else {
						views.setTextViewText(R.id.w_city_center,
								currentLocation.name);
						views.setTextViewText(R.id.w_city,
								currentLocation.name);
					}

					// Centered mode paints w_city transparent and w_city_center in the text color,
					// and the other mode swaps them. A transparent view still takes its space in
					// the layout.
					if (settings.isCenterLocation()) {
						views.setTextColor(R.id.w_city, context
								.getResources().getColor(
										R.color.color_transparent));
						views.setTextColor(R.id.w_city_center,
								settings.getTextColor());
						if (locationIndex == 0) {
							if (settings.isGetMyLocation()) {
								if (settings.isShowDetailedAddress()) {
									views.setTextViewText(R.id.w_city,
											currentLocation.address);
									views.setTextViewText(R.id.w_city_center,
											currentLocation.address);
								} else {
									views.setTextViewText(R.id.w_city_center,
											currentLocation.name);
									views.setTextViewText(R.id.w_city,
											currentLocation.name);
								}
							}
						}
					} else {
						views.setTextColor(R.id.w_city_center, context
								.getResources().getColor(
										R.color.color_transparent));
						views.setTextColor(R.id.w_city,
								settings.getTextColor());
					}
					// With location display off, both views turn transparent when the secondary
					// setting is off as well. When it is on, they turn transparent only for
					// location index 0.
					if (!settings.isShowLocation()) {
						if (!settings.isShowSecondary()) {
							views.setTextColor(R.id.w_city_center, context
									.getResources().getColor(
											R.color.color_transparent));
							views.setTextColor(R.id.w_city, context
									.getResources().getColor(
											R.color.color_transparent));
						} else {
							if (locationIndex == 0) {
								views.setTextColor(R.id.w_city_center,
										context.getResources().getColor(
												R.color.color_transparent));
								views.setTextColor(R.id.w_city, context
										.getResources().getColor(
												R.color.color_transparent));
							}
						}
					}

					// The icon code maps to a string resource name, which is resolved to text for
					// both the main and _s condition views.
					String des = WeatherUtils.getConditionText(currentLocation.session.details.icon);
					views.setTextViewText(R.id.w_cond,
							StringHandler.getStringByName(des));
					views.setTextViewText(R.id.w_cond_s,
							StringHandler.getStringByName(des));

					// Icon resource for the current icon code, the location's coordinates and the
					// configured weather provider.
					int x = WeatherUtils
							.getIconResource(currentLocation.session.details.icon,
									new StringRecord(currentLocation.latitude,
											currentLocation.longitude),
									1,
									settings.getWeatherProvider(),
									"void",
									"void",
									"void");

					// Icon set 0 shows w_icon and hides w_icon_dark; any other value does the
					// reverse. Both use the same resource.
					if (settings.getThemeIconset() == 0) {
						views.setViewVisibility(R.id.w_icon, View.VISIBLE);
						views.setViewVisibility(R.id.w_icon_dark,
								View.GONE);
						views.setImageViewResource(
								R.id.w_icon, x);
					} else {
						views.setViewVisibility(R.id.w_icon,
								View.GONE);
						views.setViewVisibility(R.id.w_icon_dark,
								View.VISIBLE);
						views.setImageViewResource(
								R.id.w_icon_dark, x);
					}
					// Temperature text from the current details; the _s view gets the same string.
					views.setTextViewText(R.id.w_temp,
							TextFormatter.formatTemperature(currentLocation.session.details));
					views.setTextViewText(R.id.w_temp_s,
							TextFormatter.formatTemperature(currentLocation.session.details));

					// Each optional line is shown or hidden through its _f container. When a line
					// is hidden, its text views keep whatever the clone already held.
					if (settings.isShowFeelsLike()) {
						views.setViewVisibility(R.id.w_feels_like_f, View.VISIBLE);
						views.setTextViewText(
								R.id.w_feels_like,
								TextFormatter.getString(R.string.feel_like) + " "
										+ TextFormatter.formatFeelsLike(currentLocation.session.details));
						views.setTextViewText(
								R.id.w_feels_like_s,
								TextFormatter.getString(R.string.feel_like) + " "
										+ TextFormatter.formatFeelsLike(currentLocation.session.details));
					} else {
						views.setViewVisibility(R.id.w_feels_like_f, View.GONE);
					}

					// Both humidity views read "<humidity label>: <value>".
					if (settings.isShowHumi()) {
						views.setViewVisibility(R.id.w_humi_f, View.VISIBLE);

						String value = TextFormatter
								.formatHumidity(currentLocation.session.details.humidity);

						views.setTextViewText(
								R.id.w_humi,
								TextFormatter.getString(R.string.humidity) + ": "
										+ value);
						views.setTextViewText(
								R.id.w_humi_s,
								TextFormatter.getString(R.string.humidity) + ": "
										+ value);
					} else {
						views.setViewVisibility(R.id.w_humi_f, View.GONE);
					}

					if (settings.isShowWind()) {
						views.setViewVisibility(R.id.w_wind_f, View.VISIBLE);
						String value = "";
						// A null wind record still shows the label with an empty value, for
						// example "Wind: ".
						if (currentLocation.session.details.wind != null) {
							value = new WindDisplay()
									.getWindDisplay(currentLocation.session.details.wind);
						}
						views.setTextViewText(
								R.id.w_wind,
								TextFormatter.getString(R.string.wind) + ": "
										+ value);
						views.setTextViewText(
								R.id.w_wind_s,
								TextFormatter.getString(R.string.wind) + ": "
										+ value);
					} else {
						views.setViewVisibility(R.id.w_wind_f, View.GONE);
					}
					// Pressure is formatted by PressureDisplay and follows the same show or hide
					// pattern as the lines above.
					if (settings.isShowPressure()) {
						views.setViewVisibility(R.id.w_pressure_f,
								View.VISIBLE);
						String value = new PressureDisplay()
								.getPressureDisplay(currentLocation.session.details.pressure);
						views.setTextViewText(
								R.id.w_pressure,
								TextFormatter.getString(R.string.pressure) + ": "
										+ value);
						views.setTextViewText(
								R.id.w_pressure_s,
								TextFormatter.getString(R.string.pressure) + ": "
										+ value);
					} else {
						views.setViewVisibility(R.id.w_pressure_f, View.GONE);
					}
					if (settings.isShowHilow()) {
						views.setViewVisibility(R.id.w_low_high_f, View.VISIBLE);
						// Low and high come from the first daily forecast for this location's id.
						// An empty list makes get(0) throw, and the catch then skips the rest of
						// this block, including the date and clock visibility.
						ArrayList<WeatherSummary> forecasts = locations
								.getDailyForecasts(currentLocation.id);
						String value = TextFormatter
								.formatHighLow(forecasts.get(0));
						views.setTextViewText(R.id.w_low_high, value);
						views.setTextViewText(R.id.w_low_high_s, value);
					} else {
						views.setViewVisibility(R.id.w_low_high_f, View.GONE);
					}

					// The date and clock images are shown together, and the am/pm block is shown
					// only when the am/pm setting is also on. With date and time display off, all
					// three are hidden.
					if (settings.isShowDatetime()) {
						views.setViewVisibility(R.id.img_date, View.VISIBLE);
						views.setViewVisibility(R.id.img_clock, View.VISIBLE);
						if (settings.isShowAmpm()) {
							views.setViewVisibility(R.id.layout_ampm, View.VISIBLE);
						} else {
							views.setViewVisibility(R.id.layout_ampm, View.GONE);
						}
					} else {
						views.setViewVisibility(R.id.img_date, View.GONE);
						views.setViewVisibility(R.id.img_clock, View.GONE);
						views.setViewVisibility(R.id.layout_ampm, View.GONE);
					}
				} catch (Exception ex) {
				}
			}

			// A separate try keeps a failure in the weather block from stopping the click intents
			// and events, and a failure here still lets updateAppWidget run.
			try {
				// With no saved location, MainActivity receives -1 as locationIndex, and the field
				// keeps -1 until a stored counter overwrites it.
				if (settings.getLocationCount() == 0) {
					locationIndex = -1;
				}
				Intent i = new Intent();
				i.setClass(context, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("locationIndex", locationIndex);

				PendingIntent contentIntent;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// Using the widget id as request code gives each widget its own PendingIntent
					// and its own locationIndex extra. Extras do not make intents distinct, so
					// with one shared code FLAG_UPDATE_CURRENT would let the last widget's extra
					// replace the others.
					contentIntent = PendingIntent.getActivity(context, id, i,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				} else {
					contentIntent = PendingIntent.getActivity(context, id, i,
							PendingIntent.FLAG_UPDATE_CURRENT);
				}
				// Both the middle layout and its frame open MainActivity at this widget's
				// location.
				views.setOnClickPendingIntent(R.id.w_mid_layout, contentIntent);
				views.setOnClickPendingIntent(R.id.w_mid_frame, contentIntent);

				// Broadcast back to this provider carrying the widget id; onReceive reads the id
				// and posts a ReceiverTask for it. The request code is again the id, so each
				// widget keeps its own extra.
				Intent intent = new Intent();
				intent.setClass(context, WidgetWeather4x2Cal.class);
				intent.setAction(AppUtils.ACTION_ROTATE_CITY);
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);

				PendingIntent pendingIntent;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				} else {
					pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				}

				// With exactly one location, the city row opens MainActivity; with zero or several
				// locations, it sends the rotate broadcast.
				if (settings.getLocationCount() == 1) {
					views.setOnClickPendingIntent(R.id.w_city_f, contentIntent);
				} else {
					views.setOnClickPendingIntent(R.id.w_city_f, pendingIntent);
				}

				// calendar events of the coming week
				ArrayList<ForecastRecord> events = settings
						.getCalendarEvents(new Date().getTime(), new Date().getTime() + 7 * 24 * 3600 * 1000L);
				// The window runs from now to now plus 604,800,000 ms, which is 7 × 24 × 3600 ×
				// 1000. The long literal makes the final multiply long, and the int part, 604,800,
				// fits easily. Up to two of the returned events are shown, in list order.
				PendingIntent eventIntent = null;
				if (events.size() > 0) {
					String location = "";
					// A null unit shows as an empty location line.
					if (events.get(0).getUnit() != null) {
						location = events.get(0).getUnit();
					}
					views.setTextViewText(R.id.w_event_1, events.get(0).getLabel());
					views.setTextViewText(R.id.w_event_1_s, events.get(0).getLabel());
					views.setTextViewText(R.id.w_event_1_location, location);
					views.setTextViewText(R.id.w_event_1_location_s, location);

					String time = "";
					// Level 0 formats the time with flag false and any other level with true; the
					// same text goes to both time views.
					if (events.get(0).getLevel() == 0) {
						time = DateFormatter.formatEventTime(events.get(0).getSequence(),
								events.get(0).getExpiry(), false);
						views.setTextViewText(R.id.w_event_1_time, DateFormatter.formatEventTime(events.get(0).getSequence(),
								events.get(0).getExpiry(), false));
					} else {
						time = DateFormatter.formatEventTime(events.get(0).getSequence(),
								events.get(0).getExpiry(), true);
						views.setTextViewText(R.id.w_event_1_time, DateFormatter.formatEventTime(events.get(0).getSequence(),
								events.get(0).getExpiry(), true));
					}
					views.setTextViewText(R.id.w_event_1_time_s, time);

					// ACTION_VIEW on the calendar provider's events URI, with the value of
					// getTimestamp appended as the row id, so a tap opens that entry in whichever
					// app handles the URI.
					Intent contentIntent1 = new Intent(Intent.ACTION_VIEW);
					Uri.Builder uri = (Events.CONTENT_URI).buildUpon();
					ContentUris.appendId(uri, events.get(0).getTimestamp());

					contentIntent1.setData(uri.build());
					contentIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						// Both event intents share request code 0. They stay distinct
						// PendingIntents as long as their appended ids differ, because the data
						// URI is part of intent matching.
						eventIntent = PendingIntent.getActivity(context, 0, contentIntent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					} else {
						eventIntent = PendingIntent.getActivity(context, 0, contentIntent1, PendingIntent.FLAG_UPDATE_CURRENT);
					}
					// Tapping the first event row opens the first event.
					views.setOnClickPendingIntent(R.id.w_ev_layout_1, eventIntent);
					int layoutId;
					// A second event fills the second row and builds its own view intent; without
					// one, every text of that row is cleared.
					if (events.size() > 1) {
						location = "";
						if (events.get(1).getUnit() != null) {
							location = events.get(1).getUnit();
						}
						views.setTextViewText(R.id.w_event_2, events.get(1).getLabel());
						views.setTextViewText(R.id.w_event_2_s, events.get(1).getLabel());
						views.setTextViewText(R.id.w_event_2_location, location);
						views.setTextViewText(R.id.w_event_2_location_s, location);

						if (events.get(1).getLevel() == 0) {
							time = DateFormatter.formatEventTime(events.get(1).getSequence(),
									events.get(1).getExpiry(), false);
							views.setTextViewText(R.id.w_event_2_time, DateFormatter.formatEventTime(events.get(1).getSequence(),
									events.get(1).getExpiry(), false));
						} else {
							time = DateFormatter.formatEventTime(events.get(1).getSequence(),
									events.get(1).getExpiry(), true);
							views.setTextViewText(R.id.w_event_2_time, DateFormatter.formatEventTime(events.get(1).getSequence(),
									events.get(1).getExpiry(), true));
						}
						views.setTextViewText(R.id.w_event_2_time_s, time);

						Intent contentIntent2 = new Intent(Intent.ACTION_VIEW);
						uri = (Events.CONTENT_URI).buildUpon();
						ContentUris.appendId(uri,
								events.get(1).getTimestamp());
						contentIntent2.setData(uri.build());
						contentIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							eventIntent = PendingIntent.getActivity(context, 0, contentIntent2,
									PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
						} else {
							eventIntent = PendingIntent.getActivity(context, 0, contentIntent2,
									PendingIntent.FLAG_UPDATE_CURRENT);
						}
						layoutId = R.id.w_ev_layout_2;
					} else {
						views.setTextViewText(R.id.w_event_2, "");
						views.setTextViewText(R.id.w_event_2_s, "");
						views.setTextViewText(R.id.w_event_2_location, "");
						views.setTextViewText(R.id.w_event_2_location_s, "");
						views.setTextViewText(R.id.w_event_2_time, "");
						views.setTextViewText(R.id.w_event_2_time_s, "");
						PendingIntent viewPendingIntent = null;
						views.setOnClickPendingIntent(R.id.w_ev_layout_2,
								viewPendingIntent);
						eventIntent = null;
						layoutId = R.id.w_ev_layout_2;
					}
					// eventIntent holds the second event's intent, or null when only one event
					// exists.
					views.setOnClickPendingIntent(layoutId, eventIntent);
				} else {
					// With no events, the first row's location line carries the no_events text and
					// every other event text is emptied. Both rows then open the calendar app
					// itself rather than a single event.
					views.setTextViewText(R.id.w_event_1, "");
					views.setTextViewText(R.id.w_event_1_s, "");
					views.setTextViewText(R.id.w_event_1_location,
							TextFormatter.getString(R.string.no_events));
					views.setTextViewText(R.id.w_event_1_location_s,
							TextFormatter.getString(R.string.no_events));
					views.setTextViewText(R.id.w_event_1_time, "");
					views.setTextViewText(R.id.w_event_1_time_s, "");
					views.setTextViewText(R.id.w_event_2, "");
					views.setTextViewText(R.id.w_event_2_s, "");
					views.setTextViewText(R.id.w_event_2_location, "");
					views.setTextViewText(R.id.w_event_2_location_s, "");
					views.setTextViewText(R.id.w_event_2_time, "");
					views.setTextViewText(R.id.w_event_2_time_s, "");
					// The same calendar app lookup as before the loop, run again while the stored
					// pair is still empty.
					if (settings.getCalPackage().equals("")
							|| settings.getCalClass().equals("")) {
						String apps[][] = AppUtils
								.findCalendarApp();
						if (apps != null) {
							settings.setCalPackage(apps[0][1]);
							settings.setCalClass(apps[0][2]);
						}
					}
					// Launcher intent for the stored calendar app under request code 0, which the
					// event intents also use. Those carry event data URIs and this one carries
					// none, so they do not match it.
					Intent calEventIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
					calEventIntent.setComponent(
							new ComponentName(settings.getCalPackage(), settings.getCalClass()));

					PendingIntent calEventPeding;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						calEventPeding = PendingIntent.getActivity(context, 0, calEventIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					} else {
						calEventPeding = PendingIntent.getActivity(context, 0, calEventIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					}
					views.setOnClickPendingIntent(R.id.w_ev_layout_1, calEventPeding);
					views.setOnClickPendingIntent(R.id.w_ev_layout_2, calEventPeding);
				}

			} catch (Exception ignored) {
			}

			// Pushes this id's clone. It runs even when both try blocks ended early, so the widget
			// is redrawn with whatever content was set.
			appWidgetManager.updateAppWidget(id, views);
		}
		// Runs once after all ids. Each bitmap has already been handed over in updateAppWidget,
		// and the fields still reference only those of the last id drawn.
		recycleBitmaps();
	}

	/**
	 * Lazily creates the shared objects. Repeated calls keep the existing ones, so updateWidgets
	 * and onReceive can both call it without replacing them.
	 */
	public final void initState() {
		if (settings == null) {
			settings = AppSettings.getInstance();
		}
		if (locations == null) {
			locations = new LocationStore();
		}
		if (handler == null) {
			handler = new Handler();
		}
	}

	/**
	 * Configures one text clock pair: hour format, am/pm visibility, vertical padding from the
	 * widget height, time zone, and the click intent to the clock app. RemoteViews applies these
	 * by method name, so the ids must point to views that have setFormat12Hour, setFormat24Hour
	 * and setTimeZone.
	 */
	public final void setClockView(Context context, RemoteViews views, int clock_rId, int ampm_rId, TimeZone myLoc, int layoutHeight) {
		// 24-hour mode hides am/pm. The flag returned by setCharSequenceAndGetFlag, called with a
		// null 12-hour format, selects "H:mm", shown as 9:05, over "HH:mm", shown as 09:05.
		if (settings.is24HourFormat()) {
			views.setViewVisibility(ampm_rId, View.GONE);
			if (app.forecast.WeatherUtils.setCharSequenceAndGetFlag(settings, views, clock_rId, "setFormat12Hour", null)) {
				views.setCharSequence(clock_rId, "setFormat24Hour", "H:mm");
			} else {
				views.setCharSequence(clock_rId, "setFormat24Hour", "HH:mm");
			}
		} else {
			// In 12-hour mode the am/pm view gets only the pattern "a", so it shows the marker
			// alone beside the time.
			if (settings.isShowAmpm()) {
				views.setViewVisibility(ampm_rId, View.VISIBLE);
				views.setCharSequence(ampm_rId, "setFormat24Hour", null);
				views.setCharSequence(ampm_rId, "setFormat12Hour", "a");
			} else {
				views.setViewVisibility(ampm_rId, View.GONE);
			}
			// The returned flag chooses "h:mm", shown as 9:05, or "hh:mm", shown as 09:05, for the
			// 12-hour clock.
			if (app.forecast.WeatherUtils.setCharSequenceAndGetFlag(settings, views, clock_rId, "setFormat24Hour", null)) {
				views.setCharSequence(clock_rId, "setFormat12Hour", "h:mm");
			} else {
				views.setCharSequence(clock_rId, "setFormat12Hour", "hh:mm");
			}
		}
		// A layout height of 114 dp gives 3 dp of padding and 6 dp doubled, each converted to
		// pixels for the screen density. A height of 0, as read from missing options, gives no
		// padding.
		float ratio = layoutHeight * 0.02631579f;
		int padding = AppUtils.dpToPx(ratio, context);
		int doublePadding = AppUtils.dpToPx(ratio * 2, context);
		// vertical clock padding depends on the chosen clock font size
		switch (settings.getClockFontSize()) {
			// Size 30 gets double padding top and bottom, 45 gets single padding, and 60 gets
			// none. Any other size keeps the padding the view already has.
			case 30:
				views.setViewPadding(clock_rId, 0, doublePadding, 0, doublePadding);
				break;
			case 45:
				views.setViewPadding(clock_rId, 0, padding, 0, padding);
				break;
			case 60:
				views.setViewPadding(clock_rId, 0, 0, 0, 0);
				break;
		}

		// Locale.ENGLISH keeps the formatted hour number in ASCII digits whatever the device
		// locale is.
		Locale locale = Locale.ENGLISH;
		// Location index 0, and any failure below, keep the device's own zone id.
		String gmtString = TimeZone.getDefault().getID();
		// The offset in ms at this moment, DST included. For example, 7,200,000 is 120 minutes, a
		// whole hour, and is passed as "2"; 19,800,000 is 330 minutes, 30 past the hour, so the
		// first zone id with that exact offset is used. An empty id list throws and keeps the
		// device zone.
		int offset = myLoc.getOffset(System.currentTimeMillis());
		if (locationIndex > 0) {
			try {
				// whole-hour offsets use an offset id, others the first zone with that offset
				if (offset / 60000 % 60 == 0) {
					gmtString = TimezoneHelper.GetTimezoneIDFromSavedTZ(String.format(locale, "%d", offset / 3600000));
				} else {
					gmtString = TimeZone.getAvailableIDs(myLoc.getOffset(System.currentTimeMillis()))[0];
				}
			} catch (Exception ex) {
			}
		}

		// Both views of the pair get the same zone, so the time and the am/pm marker agree.
		views.setString(clock_rId, "setTimeZone", gmtString);
		views.setString(ampm_rId, "setTimeZone", gmtString);
		// Built like the clock launcher in updateWidgets and under the same request code 100, but
		// attached here to the text clock view itself.
		Intent clockIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		clockIntent.setComponent(
				new ComponentName(settings.getClockPackage(),
						settings.getClockClass()));

		PendingIntent clockPeding;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			clockPeding = PendingIntent.getActivity(context, 100, clockIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			clockPeding = PendingIntent.getActivity(context, 100, clockIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		views.setOnClickPendingIntent(clock_rId, clockPeding);
	}

	/**
	 * Draws the current time into img_clock as a bitmap, and with am/pm on also into img_ampm, in
	 * the given font and colors. These images keep showing the time of this pass until the next
	 * update.
	 */
	public final void drawClockBitmap(RemoteViews views, TimeZone myLoc, String fontName, int textColor, int shadowColor) {
		String s = DateServices.GetDefaultTime(settings.isRemoveHourZero(), myLoc);
		// Strings of six or more characters are split at spaces into time and am/pm, so "10:45 PM"
		// gives "10:45" and "PM". Such a string without a space makes t[1] throw, which ends the
		// caller's weather block.
		if (s.length() >= 6) {
			String time = "";
			String ampm = "";
			String[] t = s.split(" ");
			time = t[0];
			ampm = t[1];
			// With a KaushanScript font, a four-character time such as "9:05" gets a trailing
			// space, bringing it to five characters like "10:05".
			if (settings.getWidgetFontName().contains("KaushanScript")) {
				if (time.length() == 4) {
					time += " ";
				}
			}
			// The clock uses the configured clock font size. The am/pm image below uses half of
			// it, rounded down by integer division, so 45 gives 22.
			Bitmap bitmap = new BitmapHandler()
					.buildImage(time, settings.getWidgetFontName(), textColor, shadowColor, 1, 0, 1,
							settings.getClockFontSize(), false);
			// Stored for recycleBitmaps, replacing any reference left from an earlier id.
			clockBitmap = bitmap;
			views.setImageViewBitmap(R.id.img_clock, bitmap);
			if (settings.isShowAmpm()) {
				bitmap = new BitmapHandler()
						.buildImage(ampm, settings.getWidgetFontName(), textColor, shadowColor, 1, 0, 1,
								settings.getClockFontSize() / 2, false);
				ampmBitmap = bitmap;
				views.setViewVisibility(R.id.layout_ampm, View.VISIBLE);
				views.setImageViewBitmap(R.id.img_ampm, bitmap);
			} else {
				views.setViewVisibility(R.id.layout_ampm, View.GONE);
			}
		} else {
			// Shorter strings, such as a 24-hour "9:05", have no am/pm part, so only the time
			// image is drawn and the am/pm block is hidden.
			if (settings.getWidgetFontName().contains("KaushanScript")) {
				if (s.length() == 4) {
					s += " ";
				}
			}
			// updateWidgets passes settings.getWidgetFontName() as fontName, so this branch and
			// the one above draw in the same font.
			Bitmap bitmap = new BitmapHandler()
					.buildImage(s, fontName, textColor, shadowColor, 1, 0, 1, settings.getClockFontSize(),
							false);
			clockBitmap = bitmap;
			views.setImageViewBitmap(R.id.img_clock, bitmap);
			views.setViewVisibility(R.id.layout_ampm, View.GONE);
		}
	}


	/**
	 * Framework update for the given ids. A failure while drawing is swallowed, so super.onUpdate
	 * still runs.
	 */
	@Override
	public final void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		try {
			updateWidgets(context, appWidgetManager, appWidgetIds);
		} catch (Exception ex) {
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * A resize changes the reported heights, so only this widget is redrawn, which recomputes its
	 * layout height and clock padding.
	 */
	@Override
	public final void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int id, Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, id,
				newOptions);
		try {
			updateWidgets(context, appWidgetManager, new int[] { id });
		} catch (Exception ignored) {
		}
	}

	/**
	 * Entry point for every broadcast to this provider. super.onReceive runs first and dispatches
	 * the standard widget actions to onUpdate and the other callbacks. An ACTION_APPWIDGET_UPDATE
	 * carrying widget ids therefore both redraws through onUpdate and posts an UpdateTask below.
	 */
	@Override
	public final void onReceive(final Context context, Intent intent) {
		super.onReceive(context, intent);
		// These null checks come after super.onReceive, so they guard only the code below.
		if (context == null) {
			return;
		}
		if (null == intent) {
			return;
		}

		if (intent.getAction() == null) {
			return;
		}
		// handler and settings are used below, so they are created before the action checks.
		initState();
		// Framework widget updates, the app's own update action, a time change and device unlock
		// all lead to an UpdateTask with code 0.
		if (intent.getAction().equals(
				AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				|| intent.getAction().equals(
						AppUtils.ACTION_APPWIDGET_UPDATE)
				|| intent.getAction().equals(Intent.ACTION_TIME_CHANGED)
				|| intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			// With no saved location, the two update actions also broadcast
			// ACTION_ENFORCE_WIDGET_UPDATE; a time change or unlock does not.
			if (settings.getLocationCount() == 0) {
				if (intent.getAction().equals(
						AppWidgetManager.ACTION_APPWIDGET_UPDATE)
						|| intent.getAction().equals(
								AppUtils.ACTION_APPWIDGET_UPDATE)) {
					context.sendBroadcast(new Intent(
							AppUtils.ACTION_ENFORCE_WIDGET_UPDATE));
				}
			}

			// Posting defers the work until after onReceive returns, on the looper the handler was
			// created with.
			handler.post(
				new UpdateTask(this, context, 0));
		}

		// The wakeup action posts an UpdateTask with code 1.
		if (intent.getAction().equals(
				AppUtils.ACTION_WAKEUP)) {
			handler.post(
				new UpdateTask(this, context, 1));
		}
		if (intent.getAction().equals(
				AppUtils.ACTION_ROTATE_CITY)) {
			// A rotate broadcast without the widget id extra is ignored. The id sent by the city
			// click in updateWidgets is passed to a ReceiverTask with code 3.
			if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
				int appWidgetId = intent.getIntExtra(
						AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID);
				handler.post(new ReceiverTask(this, appWidgetId, 3, context));
			}
		}
	}
}
