/*
 * Renders a one-row weather widget for every placed instance of this provider: clock and date,
 * location name, current condition, an icon, the temperature and five forecast slots. The five
 * slots show hourly entries, daily high/low ranges or moon phases, depending on the settings.
 * Broadcasts arrive in onReceive, which posts updater runnables on a Handler, while onUpdate and
 * updateAll call updateWidgets directly. updateWidgets styles one RemoteViews template, then for
 * each widget id clones it, picks the location through that widget's Counter in the LocationStore,
 * fills in the data, wires the click intents and pushes the result. The settings, cache and
 * handler fields are created lazily by initFields, which has to run before any of them is read.
 * The locationIndex field is also shared state, written on each pass of the loop.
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
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import com.drabeto.weather.controller.MoonPhaseHelper;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.profileinstaller.ActionRunnable;

import com.drabeto.weather.R;

import app.alerts.AppUtils;
import app.alerts.LocationStore;
import app.alerts.AppSettings;

import app.model.Counter;
import app.model.HourlyForecast;
import app.model.StringRecord;
import app.model.WeatherData;
import app.model.WeatherSummary;

import app.forecast.Weather4x1Updater;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;


import weather.WeatherUtils;

import dates.DateFormatter;

import text.TextFormatter;

/**
 * A widget provider whose instance fields persist only as long as the receiver object does, so
 * each entry point calls initFields before it uses them.
 */
public class WidgetWeather4x1 extends AppWidgetProvider
{
	/**
	 * Read-only source of every display option used below, such as style, colors, sizes, location
	 * count and forecast mode.
	 */
	public AppSettings settings;
	/**
	 * Holds the per-widget Counters, the weather data for each location and the daily and hourly
	 * forecast lists, which are looked up by the weather data id.
	 */
	public LocationStore cache;
	/**
	 * Used by onReceive to post updater runnables, so that the work runs after the broadcast has
	 * been handled rather than inside it.
	 */
	public Handler handler;
	/**
	 * Location shown by the widget currently being built; it is read from that widget's Counter
	 * and is also passed to the app as the "locationIndex" click extra, with -1 meaning there are
	 * no locations.
	 */
	public int locationIndex = DEFAULT_VALUE;
	/**
	 * Index of the first location; out-of-range indexes are reset to this value.
	 */
	public static final int DEFAULT_VALUE = 0;
	
	// Refresh every placed instance of this widget
	public final void updateAll(final Context ctx)
	{
		// Any exception from the manager lookup or from updateWidgets is swallowed here, so
		// callers never see a failure, and ids after the failing one are not updated in that call.
		try
		{
			// Naming this provider class makes the manager return only the ids of this widget
			// kind, not those of other widget sizes in the app.
			ComponentName weatherWidget = new ComponentName(ctx, WidgetWeather4x1.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
			int[] appWidgetIds = manager.getAppWidgetIds(weatherWidget);

			// With no instances placed, the method returns before updateWidgets, so initFields and
			// the layout work are skipped.
			if (appWidgetIds.length == 0) return;

			updateWidgets(ctx, manager, appWidgetIds);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Builds the shared styled template once, then for each id clones it, fills in content for
	 * that widget's location, attaches the click intents and calls updateAppWidget, all in the
	 * order of the array.
	 */
	public final void updateWidgets(Context ctx, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// Reassigned for each id below; the variable only carries the open-app intent from the
		// place it is created to the click bindings that follow.
		PendingIntent pending = null;
		RemoteViews clockViews = null;
		// Holds the condition text key derived from the current icon code, which is then looked up
		// as a localized string.
		String condition = "";
		// Used only when the moon phase option is on, to turn each daily date string into a
		// Calendar.
		Date conditionDate;
		Calendar cal;

		// Needed first because onUpdate may call this on a fresh receiver whose fields are still
		// null, and every line below reads settings or cache.
		initFields();

		// text colors from the settings; the shadow color stays transparent unless enabled
		int myWidgetColor = settings.getTextColor();
		// The "_s" views receive the same text as their main counterparts further down, so this
		// color decides whether that duplicate layer shows at all.
		int smallTextColor = Color.TRANSPARENT;
		if (settings.isEnableTextShadow()) smallTextColor = settings.getTextShadowColor();


		// Both layouts have to contain every view id this method sets, because one RemoteViews
		// action on a missing id makes the whole update fail when the host applies it.
		if (settings.isFixedWidgetHeight())
			clockViews = new RemoteViews(ctx.getPackageName(), R.layout.widget_nx1_fixed);
		else
			clockViews = new RemoteViews(ctx.getPackageName(), R.layout.widget_nx1);


		// Style values 0 to 5 each set the outer background, the two separator lines and the
		// middle background; any other value leaves the layout defaults in place.
		switch (settings.getWidgetStyle())
		{
			// A resource id of 0 removes the background, so style 0 draws only text and icons over
			// the home screen.
			case 0:
				clockViews.setInt(R.id.TopView, "setBackgroundResource", 0);
				clockViews.setViewVisibility(R.id.sep_line, View.GONE);
				clockViews.setViewVisibility(R.id.sep_line_4, View.GONE);
				clockViews.setInt(R.id.w_mid_layout, "setBackgroundResource", 0);
				break;
			case 1:
				clockViews.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s1);
				clockViews.setViewVisibility(R.id.sep_line, View.GONE);
				clockViews.setViewVisibility(R.id.sep_line_4, View.GONE);
				clockViews.setInt(R.id.w_mid_layout, "setBackgroundResource", R.drawable.mid_widget_background);
				break;
			case 2:
				clockViews.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s2);
				clockViews.setViewVisibility(R.id.sep_line, View.VISIBLE);
				clockViews.setViewVisibility(R.id.sep_line_4, View.GONE);
				clockViews.setInt(R.id.w_mid_layout, "setBackgroundResource", 0);
				break;
			case 3:
				clockViews.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s2);
				clockViews.setViewVisibility(R.id.sep_line, View.INVISIBLE);
				clockViews.setViewVisibility(R.id.sep_line_4, View.GONE);
				clockViews.setInt(R.id.w_mid_layout, "setBackgroundResource", 0);
				break;
			case 4:
				clockViews.setInt(R.id.TopView, "setBackgroundResource", R.drawable.widget_background_s2);
				clockViews.setViewVisibility(R.id.sep_line, View.GONE);
				clockViews.setViewVisibility(R.id.sep_line_4, View.VISIBLE);
				clockViews.setInt(R.id.w_mid_layout, "setBackgroundResource", R.drawable.clock_bg_style_4);
				break;
			// Style 5 is the only style that sets a plain color from the settings instead of a
			// drawable, and it leaves the TopView background resource untouched.
			case 5:
				clockViews.setViewVisibility(R.id.sep_line, View.INVISIBLE);
				clockViews.setViewVisibility(R.id.sep_line_4, View.GONE);
				clockViews.setInt(R.id.w_mid_layout, "setBackgroundResource", 0);
				clockViews.setInt(R.id.TopView, "setBackgroundColor", settings.getWidgetBgColor());
				break;
		}

		// Colors and sizes are put on the template before cloning, so every widget id inherits
		// them; the location branches below may later override the city colors for each id.
		setTextColors(clockViews, myWidgetColor);
		setSmallTextColors(clockViews, smallTextColor);

		// Sizes are given in dip and derived from one setting: with a size of 16, the city views
		// get 16, the condition views 12 and every other text view 14.
		setTextSizes(clockViews, settings.getWidgetTextSize());

		// Each id starts from a copy of the shared views, so nothing of the id before it carries over.
		RemoteViews sharedViews = clockViews;
		// Each pass builds and pushes a complete view set for one widget; the template itself is
		// never sent.
		for (int appWidgetId : appWidgetIds)
		{
			clockViews = sharedViews.clone();
			// A missing provider info skips only this id; ids later in the array are still updated
			// in this pass.
			if (AppWidgetManager.getInstance(ctx).getAppWidgetInfo(appWidgetId) == null) continue;

			// The Counter kept for this widget id records which location that widget shows.
			Counter count = cache.getCounter(appWidgetId);
			if (count != null)
			{
				locationIndex = count.getIndex();
				// Guards against a stored index that no longer exists. For example, with 2
				// locations the largest valid index is 1, so a stored 2 is reset to 0 both in
				// locationIndex and in the Counter.
				if (locationIndex > (settings.getLocationCount() - 1))
				{
					locationIndex = DEFAULT_VALUE;
					count.resetIndex();
				}
			}
			else
			{
				// First sighting of this id: a Counter starting at the default index is created,
				// tagged with the widget id through setCount and stored in the cache.
				count = new Counter();
				count.resetIndex();
				count.setCount(appWidgetId);
				cache.addCounter(count);
			}


			// Any failure while filling content, such as missing weather data, abandons the rest
			// of this id's content, but the click wiring and updateAppWidget below still run with
			// whatever has been set.
			try
			{
				// With no saved locations, the whole content block is skipped and the layout's own
				// placeholder content stays.
				if (settings.getLocationCount() > 0)
				{
					// Weather data is fetched by position in the location list, which is why
					// locationIndex has to be in range by this point.
					WeatherData weatherData = cache.getWeatherData(locationIndex);

					// set time zone
					String offset = weatherData.session.details.timeZoneOffset;
					String dst = weatherData.session.details.dstOffset;
					// The device's zone is the default, and it is kept for the first location and
					// whenever local time display is off.
					TimeZone tZone = TimeZone.getDefault();
					// secondary locations may use the time zone of their own coordinates
					if (locationIndex > 0 && settings.isDisplayLocaltime()) tZone = TimezoneHelper.GetTimezoneFromSavedTZ(offset, dst);

					// set time
					String time_ = DateServices.GetDefaultTime(settings.isRemoveHourZero(), tZone);
					// Only the uppercase suffixes with a leading space are stripped, so "9:05 PM"
					// becomes "9:05".
					if (!settings.isShowAmpm()) time_ = time_.replace(" AM", "").replace(" PM", "");
					// For right-to-left languages, the time string is re-rendered for the default
					// locale after the AM/PM handling above.
					if (AppUtils.isRtlLanguage()) time_ = DateFormatter.localizeTime(Locale.getDefault(), time_, settings.isRemoveHourZero());

					// set date
					Date date = new Date();
					// The date comes from the same zone as the time and is joined to it with one
					// space, giving "<date> <time>".
					String sdate = DateServices.GetDateByFormat(date, settings.getDateFormat(), tZone, settings.isRemoveHourZero()) + " " + time_;

					// Main and shadow views get identical text, and only their colors differ.
					clockViews.setTextViewText(R.id.w_date, sdate);
					clockViews.setTextViewText(R.id.w_date_s, sdate);

					// set city
					if (settings.isShowDetailedAddress())
					{
						clockViews.setTextViewText(R.id.w_city, weatherData.address);
						clockViews.setTextViewText(R.id.w_city_center, weatherData.address);
					}
					else
					{
						clockViews.setTextViewText(R.id.w_city_center, weatherData.name);
						clockViews.setTextViewText(R.id.w_city, weatherData.name);
					}

					// Centered mode makes the side city view transparent and colors the centered
					// one; otherwise it is the reverse.
					if (settings.isCenterLocation())
					{
						clockViews.setTextColor(R.id.w_city, ctx.getResources().getColor(R.color.color_transparent));
						clockViews.setTextColor(R.id.w_city_center, settings.getTextColor());
						// For the device-location entry at index 0, the same address-or-name
						// choice is applied to both views again.
						if (locationIndex == 0 && settings.isGetMyLocation())
						{
							if (settings.isShowDetailedAddress())
							{
								clockViews.setTextViewText(R.id.w_city, weatherData.address);
								clockViews.setTextViewText(R.id.w_city_center, weatherData.address);
							}
							else
							{
								clockViews.setTextViewText(R.id.w_city_center, weatherData.name);
								clockViews.setTextViewText(R.id.w_city, weatherData.name);
							}
						}
					}
					else
					{
						// Transparent text still takes up its space in the layout, so hiding a
						// city view this way does not shift the views around it.
						clockViews.setTextColor(R.id.w_city_center, ctx.getResources().getColor(R.color.color_transparent));
						clockViews.setTextColor(R.id.w_city, settings.getTextColor());
					}

					// Runs after the centering colors and overrides them. With secondary locations
					// shown, only the first location's name is hidden and the others still show
					// their names; without it, the name is hidden for every location.
					if (!settings.isShowLocation())
					{
						if (settings.isShowSecondary())
						{
							if (locationIndex == 0)
							{
								clockViews.setTextColor(R.id.w_city_center, ctx.getResources().getColor(R.color.color_transparent));
								clockViews.setTextColor(R.id.w_city, ctx.getResources().getColor(R.color.color_transparent));
							}
						}
						else
						{
							clockViews.setTextColor(R.id.w_city_center, ctx.getResources().getColor(R.color.color_transparent));
							clockViews.setTextColor(R.id.w_city, ctx.getResources().getColor(R.color.color_transparent));
						}
					}

					// set condition 
					condition = WeatherUtils.getConditionText(weatherData.session.details.icon);

					clockViews.setTextViewText(R.id.w_cond, StringHandler.getStringByName(condition));
					clockViews.setTextViewText(R.id.w_cond_s, StringHandler.getStringByName(condition));

					String iconName = weatherData.session.details.icon;
					// The coordinates are wrapped in a key for the icon lookups; it is built once
					// per widget and reused for the today, hourly and daily icons.
					StringRecord strkey = new StringRecord(weatherData.latitude, weatherData.longitude);
					// The literal "void" strings fill the sunrise, sunset and time arguments
					// when no such value applies.
					clockViews.setImageViewResource(R.id.img_icon_today, WeatherUtils.getIconResource(iconName, strkey, 1, settings.getWeatherProvider(), "void", "void", "void"));

					// today's temp
					clockViews.setTextViewText(R.id.w_temp, TextFormatter.formatTemperature(weatherData.session.details));
					clockViews.setTextViewText(R.id.w_temp_s, TextFormatter.formatTemperature(weatherData.session.details));


					// get forecast information
					ArrayList<WeatherSummary> dailyForecasts = cache.getDailyForecasts(weatherData.id);

					if (settings.isShowHourlyForecast())
					{
						// Hourly entries for the same weather data id; a null or short list only
						// triggers the per-block catches below.
						ArrayList<HourlyForecast> hourlyForecasts = cache.getHourlyForecasts(weatherData.id);

						// set forecast information
						if (settings.isWidget3HourInterval())
						{
							HourlyForecast d;

							// The main and shadow rows are filled in separate try blocks, so a
							// failure in one row does not stop the other.
							try
							{
								d = hourlyForecasts.get(0);
								clockViews.setTextViewText(R.id.w_hilow_1, TextFormatter.formatTemperature(d));
								d = hourlyForecasts.get(3);
								clockViews.setTextViewText(R.id.w_hilow_2, TextFormatter.formatTemperature(d));
								d = hourlyForecasts.get(6);
								clockViews.setTextViewText(R.id.w_hilow_3, TextFormatter.formatTemperature(d));
								d = hourlyForecasts.get(9);
								clockViews.setTextViewText(R.id.w_hilow_4, TextFormatter.formatTemperature(d));
								d = hourlyForecasts.get(12);
								clockViews.setTextViewText(R.id.w_hilow_5, TextFormatter.formatTemperature(d));
							}
							catch (Exception ex)
							{
							}


							try
							{
								d = hourlyForecasts.get(0);
								clockViews.setTextViewText(R.id.w_hilow_1_s, TextFormatter.formatTemperature(d));
								d = hourlyForecasts.get(3);
								clockViews.setTextViewText(R.id.w_hilow_2_s, TextFormatter.formatTemperature(d));
								d = hourlyForecasts.get(6);
								clockViews.setTextViewText(R.id.w_hilow_3_s, TextFormatter.formatTemperature(d));
								d = hourlyForecasts.get(9);
								clockViews.setTextViewText(R.id.w_hilow_4_s, TextFormatter.formatTemperature(d));
								d = hourlyForecasts.get(12);
								clockViews.setTextViewText(R.id.w_hilow_5_s, TextFormatter.formatTemperature(d));
							}
							catch (Exception ex)
							{
							}

							// Set Day Of Week labels
							String o1 = "";
							String o2 = "";
							String o3 = "";
							String o4 = "";
							String o5 = "";
							// These labels are hour strings taken from each entry's time. Slot 5
							// is written after the if/else, so it receives a label only when all
							// five lookups succeed.
							try
							{
								if (AppUtils.isRtlLanguage())
								{
									// Right-to-left languages use the locale-aware hour formatter
									// with the default locale; other languages use the plain one.
									o1 = DateFormatter.formatHourLocalized(hourlyForecasts.get(0).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
									clockViews.setTextViewText(R.id.w_day_1, o1);
									o2 = DateFormatter.formatHourLocalized(hourlyForecasts.get(3).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
									clockViews.setTextViewText(R.id.w_day_2, o2);
									o3 = DateFormatter.formatHourLocalized(hourlyForecasts.get(6).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
									clockViews.setTextViewText(R.id.w_day_3, o3);
									o4 = DateFormatter.formatHourLocalized(hourlyForecasts.get(9).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
									clockViews.setTextViewText(R.id.w_day_4, o4);
									o5 = DateFormatter.formatHourLocalized(hourlyForecasts.get(12).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
								}
								else
								{
									o1 = DateFormatter.formatHour(hourlyForecasts.get(0).getTime(), settings.isRemoveHourZero());
									clockViews.setTextViewText(R.id.w_day_1, o1);
									o2 = DateFormatter.formatHour(hourlyForecasts.get(3).getTime(), settings.isRemoveHourZero());
									clockViews.setTextViewText(R.id.w_day_2, o2);
									o3 = DateFormatter.formatHour(hourlyForecasts.get(6).getTime(), settings.isRemoveHourZero());
									clockViews.setTextViewText(R.id.w_day_3, o3);
									o4 = DateFormatter.formatHour(hourlyForecasts.get(9).getTime(), settings.isRemoveHourZero());
									clockViews.setTextViewText(R.id.w_day_4, o4);
									o5 = DateFormatter.formatHour(hourlyForecasts.get(12).getTime(), settings.isRemoveHourZero());
								}
								clockViews.setTextViewText(R.id.w_day_5, o5);
							}
							catch (Exception ex)
							{
							}

							// Repeats the same hour labels for the shadow row, so both layers stay
							// in step.
							try
							{
								if (AppUtils.isRtlLanguage())
								{
									o1 = DateFormatter.formatHourLocalized(hourlyForecasts.get(0).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
									clockViews.setTextViewText(R.id.w_day_1_s, o1);
									o2 = DateFormatter.formatHourLocalized(hourlyForecasts.get(3).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
									clockViews.setTextViewText(R.id.w_day_2_s, o2);
									o3 = DateFormatter.formatHourLocalized(hourlyForecasts.get(6).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
									clockViews.setTextViewText(R.id.w_day_3_s, o3);
									o4 = DateFormatter.formatHourLocalized(hourlyForecasts.get(9).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
									clockViews.setTextViewText(R.id.w_day_4_s, o4);
									o5 = DateFormatter.formatHourLocalized(hourlyForecasts.get(12).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
								}
								else
								{
									o1 = DateFormatter.formatHour(hourlyForecasts.get(0).getTime(), settings.isRemoveHourZero());
									clockViews.setTextViewText(R.id.w_day_1_s, o1);
									o2 = DateFormatter.formatHour(hourlyForecasts.get(3).getTime(), settings.isRemoveHourZero());
									clockViews.setTextViewText(R.id.w_day_2_s, o2);
									o3 = DateFormatter.formatHour(hourlyForecasts.get(6).getTime(), settings.isRemoveHourZero());
									clockViews.setTextViewText(R.id.w_day_3_s, o3);
									o4 = DateFormatter.formatHour(hourlyForecasts.get(9).getTime(), settings.isRemoveHourZero());
									clockViews.setTextViewText(R.id.w_day_4_s, o4);
									o5 = DateFormatter.formatHour(hourlyForecasts.get(12).getTime(), settings.isRemoveHourZero());
								}
								clockViews.setTextViewText(R.id.w_day_5_s, o5);
							}
							catch (Exception ex)
							{
							}

							// Set Day images; the first icon that fails leaves it and all later ones at 0
							int r1 = 0;
							int r2 = 0;
							int r3 = 0;
							int r4 = 0;
							int r5 = 0;

							try
							{
								// Hourly icons use mode 3 and take the current sunrise and
								// sunset together with each entry's own time.
								r1 = WeatherUtils.getIconResource(hourlyForecasts.get(0).getIcon(), strkey, 3, settings.getWeatherProvider(), weatherData.session.details.sunrise, weatherData.session.details.sunset, hourlyForecasts.get(0).getTime());
								r2 = WeatherUtils.getIconResource(hourlyForecasts.get(3).getIcon(), strkey, 3, settings.getWeatherProvider(), weatherData.session.details.sunrise, weatherData.session.details.sunset, hourlyForecasts.get(3).getTime());
								r3 = WeatherUtils.getIconResource(hourlyForecasts.get(6).getIcon(), strkey, 3, settings.getWeatherProvider(), weatherData.session.details.sunrise, weatherData.session.details.sunset, hourlyForecasts.get(6).getTime());
								r4 = WeatherUtils.getIconResource(hourlyForecasts.get(9).getIcon(), strkey, 3, settings.getWeatherProvider(), weatherData.session.details.sunrise, weatherData.session.details.sunset, hourlyForecasts.get(9).getTime());
								r5 = WeatherUtils.getIconResource(hourlyForecasts.get(12).getIcon(), strkey, 3, settings.getWeatherProvider(), weatherData.session.details.sunrise, weatherData.session.details.sunset, hourlyForecasts.get(12).getTime());
							}
							catch (Exception ex)
							{
							}

							// The image slots are always set, even after a failure, so a slot
							// whose lookup failed receives resource 0.
							clockViews.setImageViewResource(R.id.img_icon_1, r1);
							clockViews.setImageViewResource(R.id.img_icon_2, r2);
							clockViews.setImageViewResource(R.id.img_icon_3, r3);
							clockViews.setImageViewResource(R.id.img_icon_4, r4);
							clockViews.setImageViewResource(R.id.img_icon_5, r5);
						}
						else
						{
							HourlyForecast d;
							// As in the three-step branch, the main row and the shadow row are
							// guarded separately.
							try
							{
								d = hourlyForecasts.get(0);
								clockViews.setTextViewText(R.id.w_hilow_1, TextFormatter.formatTemperature(d));
								d = hourlyForecasts.get(1);
								clockViews.setTextViewText(R.id.w_hilow_2, TextFormatter.formatTemperature(d));
								d = hourlyForecasts.get(2);
								clockViews.setTextViewText(R.id.w_hilow_3, TextFormatter.formatTemperature(d));
								d = hourlyForecasts.get(3);
								clockViews.setTextViewText(R.id.w_hilow_4, TextFormatter.formatTemperature(d));
								d = hourlyForecasts.get(4);
								clockViews.setTextViewText(R.id.w_hilow_5, TextFormatter.formatTemperature(d));
							}
							catch (Exception ex)
							{
							}


							try
							{
								d = hourlyForecasts.get(0);
								clockViews.setTextViewText(R.id.w_hilow_1_s, TextFormatter.formatTemperature(d));
								d = hourlyForecasts.get(1);
								clockViews.setTextViewText(R.id.w_hilow_2_s, TextFormatter.formatTemperature(d));
								d = hourlyForecasts.get(2);
								clockViews.setTextViewText(R.id.w_hilow_3_s, TextFormatter.formatTemperature(d));
								d = hourlyForecasts.get(3);
								clockViews.setTextViewText(R.id.w_hilow_4_s, TextFormatter.formatTemperature(d));
								d = hourlyForecasts.get(4);
								clockViews.setTextViewText(R.id.w_hilow_5_s, TextFormatter.formatTemperature(d));
							}
							catch (Exception ex)
							{
							}


							// Set Day Of Week labels
							String o1 = "";
							String o2 = "";
							String o3 = "";
							String o4 = "";
							String o5 = "";
							// Hour labels for consecutive entries; slot 5 again depends on every
							// earlier lookup succeeding.
							try
							{
								if (AppUtils.isRtlLanguage())
								{
									o1 = DateFormatter.formatHourLocalized(hourlyForecasts.get(0).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
									clockViews.setTextViewText(R.id.w_day_1, o1);
									o2 = DateFormatter.formatHourLocalized(hourlyForecasts.get(1).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
									clockViews.setTextViewText(R.id.w_day_2, o2);
									o3 = DateFormatter.formatHourLocalized(hourlyForecasts.get(2).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
									clockViews.setTextViewText(R.id.w_day_3, o3);
									o4 = DateFormatter.formatHourLocalized(hourlyForecasts.get(3).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
									clockViews.setTextViewText(R.id.w_day_4, o4);
									o5 = DateFormatter.formatHourLocalized(hourlyForecasts.get(4).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
								}
								else
								{
									o1 = DateFormatter.formatHour(hourlyForecasts.get(0).getTime(), settings.isRemoveHourZero());
									clockViews.setTextViewText(R.id.w_day_1, o1);
									o2 = DateFormatter.formatHour(hourlyForecasts.get(1).getTime(), settings.isRemoveHourZero());
									clockViews.setTextViewText(R.id.w_day_2, o2);
									o3 = DateFormatter.formatHour(hourlyForecasts.get(2).getTime(), settings.isRemoveHourZero());
									clockViews.setTextViewText(R.id.w_day_3, o3);
									o4 = DateFormatter.formatHour(hourlyForecasts.get(3).getTime(), settings.isRemoveHourZero());
									clockViews.setTextViewText(R.id.w_day_4, o4);
									o5 = DateFormatter.formatHour(hourlyForecasts.get(4).getTime(), settings.isRemoveHourZero());
								}
								clockViews.setTextViewText(R.id.w_day_5, o5);
							}
							catch (Exception ex)
							{
							}

							try
							{
								if (AppUtils.isRtlLanguage())
								{
									o1 = DateFormatter.formatHourLocalized(hourlyForecasts.get(0).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
									clockViews.setTextViewText(R.id.w_day_1_s, o1);
									o2 = DateFormatter.formatHourLocalized(hourlyForecasts.get(1).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
									clockViews.setTextViewText(R.id.w_day_2_s, o2);
									o3 = DateFormatter.formatHourLocalized(hourlyForecasts.get(2).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
									clockViews.setTextViewText(R.id.w_day_3_s, o3);
									o4 = DateFormatter.formatHourLocalized(hourlyForecasts.get(3).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
									clockViews.setTextViewText(R.id.w_day_4_s, o4);
									o5 = DateFormatter.formatHourLocalized(hourlyForecasts.get(4).getTime(), Locale.getDefault(), settings.isRemoveHourZero());
								}
								else
								{
									o1 = DateFormatter.formatHour(hourlyForecasts.get(0).getTime(), settings.isRemoveHourZero());
									clockViews.setTextViewText(R.id.w_day_1_s, o1);
									o2 = DateFormatter.formatHour(hourlyForecasts.get(1).getTime(), settings.isRemoveHourZero());
									clockViews.setTextViewText(R.id.w_day_2_s, o2);
									o3 = DateFormatter.formatHour(hourlyForecasts.get(2).getTime(), settings.isRemoveHourZero());
									clockViews.setTextViewText(R.id.w_day_3_s, o3);
									o4 = DateFormatter.formatHour(hourlyForecasts.get(3).getTime(), settings.isRemoveHourZero());
									clockViews.setTextViewText(R.id.w_day_4_s, o4);
									o5 = DateFormatter.formatHour(hourlyForecasts.get(4).getTime(), settings.isRemoveHourZero());
								}
								clockViews.setTextViewText(R.id.w_day_5_s, o5);
							}
							catch (Exception ex)
							{
							}

							// Set Day images; the first icon that fails leaves it and all later ones at 0
							int r1 = 0;
							int r2 = 0;
							int r3 = 0;
							int r4 = 0;
							int r5 = 0;

							// The same mode 3 lookup as above, with today's sunrise and sunset and
							// each entry's own time.
							try
							{
								r1 = WeatherUtils.getIconResource(hourlyForecasts.get(0).getIcon(), strkey, 3, settings.getWeatherProvider(), weatherData.session.details.sunrise, weatherData.session.details.sunset, hourlyForecasts.get(0).getTime());
								r2 = WeatherUtils.getIconResource(hourlyForecasts.get(1).getIcon(), strkey, 3, settings.getWeatherProvider(), weatherData.session.details.sunrise, weatherData.session.details.sunset, hourlyForecasts.get(1).getTime());
								r3 = WeatherUtils.getIconResource(hourlyForecasts.get(2).getIcon(), strkey, 3, settings.getWeatherProvider(), weatherData.session.details.sunrise, weatherData.session.details.sunset, hourlyForecasts.get(2).getTime());
								r4 = WeatherUtils.getIconResource(hourlyForecasts.get(3).getIcon(), strkey, 3, settings.getWeatherProvider(), weatherData.session.details.sunrise, weatherData.session.details.sunset, hourlyForecasts.get(3).getTime());
								r5 = WeatherUtils.getIconResource(hourlyForecasts.get(4).getIcon(), strkey, 3, settings.getWeatherProvider(), weatherData.session.details.sunrise, weatherData.session.details.sunset, hourlyForecasts.get(4).getTime());
							}
							catch (Exception ex)
							{
							}

							// Written unconditionally, so after a failure the remaining slots
							// receive 0.
							clockViews.setImageViewResource(R.id.img_icon_1, r1);
							clockViews.setImageViewResource(R.id.img_icon_2, r2);
							clockViews.setImageViewResource(R.id.img_icon_3, r3);
							clockViews.setImageViewResource(R.id.img_icon_4, r4);
							clockViews.setImageViewResource(R.id.img_icon_5, r5);
						}
					}
					else
					{
						// With hourly display off, the five slots show daily data, either
						// the moon phase or the daily range.
						if (settings.isShowMoonPhase())
						{
							// Each day name is lower-cased to form the resource name and
							// upper-cased for display.
							try
							{
								// The day name is lower-cased before the lookup by name and upper-cased
								// after it, so the label always ends up in capitals.
								clockViews.setTextViewText(R.id.w_day_1, StringHandler.getStringByName(dailyForecasts.get(0).getDayName().toLowerCase()).toUpperCase());
								clockViews.setTextViewText(R.id.w_day_2, StringHandler.getStringByName(dailyForecasts.get(1).getDayName().toLowerCase()).toUpperCase());
								clockViews.setTextViewText(R.id.w_day_3, StringHandler.getStringByName(dailyForecasts.get(2).getDayName().toLowerCase()).toUpperCase());
								clockViews.setTextViewText(R.id.w_day_4, StringHandler.getStringByName(dailyForecasts.get(3).getDayName().toLowerCase()).toUpperCase());
								clockViews.setTextViewText(R.id.w_day_5, StringHandler.getStringByName(dailyForecasts.get(4).getDayName().toLowerCase()).toUpperCase());
							}
							catch (Exception ex)
							{
							}

							try
							{
								clockViews.setTextViewText(R.id.w_day_1_s, StringHandler.getStringByName(dailyForecasts.get(0).getDayName().toLowerCase()).toUpperCase());
								clockViews.setTextViewText(R.id.w_day_2_s, StringHandler.getStringByName(dailyForecasts.get(1).getDayName().toLowerCase()).toUpperCase());
								clockViews.setTextViewText(R.id.w_day_3_s, StringHandler.getStringByName(dailyForecasts.get(2).getDayName().toLowerCase()).toUpperCase());
								clockViews.setTextViewText(R.id.w_day_4_s, StringHandler.getStringByName(dailyForecasts.get(3).getDayName().toLowerCase()).toUpperCase());
								clockViews.setTextViewText(R.id.w_day_5_s, StringHandler.getStringByName(dailyForecasts.get(4).getDayName().toLowerCase()).toUpperCase());
							}
							catch (Exception ex)
							{
							}

							// The moon phase slots have no try of their own, so a short daily list
							// or a date that fails to parse is caught by the outer catch. Every
							// earlier slot keeps its moon data, and the later ones stay unfilled.
							int d1 = 0;
							int d2 = 0;
							int d3 = 0;
							int d4 = 0;
							int d5 = 0;
							String s1 = "";

							// The daily date is parsed with the pattern yyyy-MM-dd. Calling
							// setTimeZone after setTime keeps the same instant and only changes
							// the zone in which the calendar reads its fields.
							conditionDate = DateServices.getDateFromString(dailyForecasts.get(0).getDate(), "yyyy-MM-dd");
							cal = Calendar.getInstance();
							cal.setTime(conditionDate);
							cal.setTimeZone(tZone);
							// A fresh helper is built for each day from that day's calendar; the
							// helper supplies both the icon and the percentage.
							MoonPhaseHelper dayCalc = new MoonPhaseHelper(cal);
							// The icon value is cast to int and used directly as a drawable
							// resource id.
							d1 = (int) dayCalc.getIcon();
							// The percentage is shown with a "%" appended, so a value of 42 gives
							// "42%" in both text layers.
							s1 = dayCalc.getPercetage() + "%";
							clockViews.setImageViewResource(R.id.img_icon_1, d1);
							clockViews.setTextViewText(R.id.w_hilow_1, s1);
							clockViews.setTextViewText(R.id.w_hilow_1_s, s1);

							conditionDate = DateServices.getDateFromString(dailyForecasts.get(1).getDate(), "yyyy-MM-dd");
							cal = Calendar.getInstance();
							cal.setTime(conditionDate);
							cal.setTimeZone(tZone);
							dayCalc = new MoonPhaseHelper(cal);
							d2 = (int) dayCalc.getIcon();
							s1 = dayCalc.getPercetage() + "%";
							clockViews.setImageViewResource(R.id.img_icon_2, d2);
							clockViews.setTextViewText(R.id.w_hilow_2, s1);
							clockViews.setTextViewText(R.id.w_hilow_2_s, s1);

							conditionDate = DateServices.getDateFromString(dailyForecasts.get(2).getDate(), "yyyy-MM-dd");
							cal = Calendar.getInstance();
							cal.setTime(conditionDate);
							cal.setTimeZone(tZone);
							dayCalc = new MoonPhaseHelper(cal);
							d3 = (int) dayCalc.getIcon();
							s1 = dayCalc.getPercetage() + "%";
							clockViews.setImageViewResource(R.id.img_icon_3, d3);
							clockViews.setTextViewText(R.id.w_hilow_3, s1);
							clockViews.setTextViewText(R.id.w_hilow_3_s, s1);

							conditionDate = DateServices.getDateFromString(dailyForecasts.get(3).getDate(), "yyyy-MM-dd");
							cal = Calendar.getInstance();
							cal.setTime(conditionDate);
							cal.setTimeZone(tZone);
							dayCalc = new MoonPhaseHelper(cal);
							d4 = (int) dayCalc.getIcon();
							s1 = dayCalc.getPercetage() + "%";
							clockViews.setImageViewResource(R.id.img_icon_4, d4);
							clockViews.setTextViewText(R.id.w_hilow_4, s1);
							clockViews.setTextViewText(R.id.w_hilow_4_s, s1);

							conditionDate = DateServices.getDateFromString(dailyForecasts.get(4).getDate(), "yyyy-MM-dd");
							cal = Calendar.getInstance();
							cal.setTime(conditionDate);
							cal.setTimeZone(tZone);
							dayCalc = new MoonPhaseHelper(cal);
							d5 = (int) dayCalc.getIcon();
							s1 = dayCalc.getPercetage() + "%";
							clockViews.setImageViewResource(R.id.img_icon_5, d5);
							clockViews.setTextViewText(R.id.w_hilow_5, s1);
							clockViews.setTextViewText(R.id.w_hilow_5_s, s1);
						}
						else
						{
							// The daily high/low text for the first five days, in the main row.
							try
							{
								clockViews.setTextViewText(R.id.w_hilow_1, TextFormatter.formatHighLow(dailyForecasts.get(0)));
								clockViews.setTextViewText(R.id.w_hilow_2, TextFormatter.formatHighLow(dailyForecasts.get(1)));
								clockViews.setTextViewText(R.id.w_hilow_3, TextFormatter.formatHighLow(dailyForecasts.get(2)));
								clockViews.setTextViewText(R.id.w_hilow_4, TextFormatter.formatHighLow(dailyForecasts.get(3)));
								clockViews.setTextViewText(R.id.w_hilow_5, TextFormatter.formatHighLow(dailyForecasts.get(4)));
							}
							catch (Exception ex)
							{
							}

							try
							{
								clockViews.setTextViewText(R.id.w_hilow_1_s, TextFormatter.formatHighLow(dailyForecasts.get(0)));
								clockViews.setTextViewText(R.id.w_hilow_2_s, TextFormatter.formatHighLow(dailyForecasts.get(1)));
								clockViews.setTextViewText(R.id.w_hilow_3_s, TextFormatter.formatHighLow(dailyForecasts.get(2)));
								clockViews.setTextViewText(R.id.w_hilow_4_s, TextFormatter.formatHighLow(dailyForecasts.get(3)));
								clockViews.setTextViewText(R.id.w_hilow_5_s, TextFormatter.formatHighLow(dailyForecasts.get(4)));
							}
							catch (Exception ex)
							{
							}

							// Set Day Of Week labels
							try
							{
								// Day name labels for the main row, built with the same lower-case
								// lookup and upper-case display as in the moon phase branch.
								clockViews.setTextViewText(R.id.w_day_1, StringHandler.getStringByName(dailyForecasts.get(0).getDayName().toLowerCase()).toUpperCase());
								clockViews.setTextViewText(R.id.w_day_2, StringHandler.getStringByName(dailyForecasts.get(1).getDayName().toLowerCase()).toUpperCase());
								clockViews.setTextViewText(R.id.w_day_3, StringHandler.getStringByName(dailyForecasts.get(2).getDayName().toLowerCase()).toUpperCase());
								clockViews.setTextViewText(R.id.w_day_4, StringHandler.getStringByName(dailyForecasts.get(3).getDayName().toLowerCase()).toUpperCase());
								clockViews.setTextViewText(R.id.w_day_5, StringHandler.getStringByName(dailyForecasts.get(4).getDayName().toLowerCase()).toUpperCase());
							}
							catch (Exception ex)
							{
							}

							try
							{
								clockViews.setTextViewText(R.id.w_day_1_s, StringHandler.getStringByName(dailyForecasts.get(0).getDayName().toLowerCase()).toUpperCase());
								clockViews.setTextViewText(R.id.w_day_2_s, StringHandler.getStringByName(dailyForecasts.get(1).getDayName().toLowerCase()).toUpperCase());
								clockViews.setTextViewText(R.id.w_day_3_s, StringHandler.getStringByName(dailyForecasts.get(2).getDayName().toLowerCase()).toUpperCase());
								clockViews.setTextViewText(R.id.w_day_4_s, StringHandler.getStringByName(dailyForecasts.get(3).getDayName().toLowerCase()).toUpperCase());
								clockViews.setTextViewText(R.id.w_day_5_s, StringHandler.getStringByName(dailyForecasts.get(4).getDayName().toLowerCase()).toUpperCase());
							}
							catch (Exception ex)
							{
							}

							// Set Day images; the first icon that fails leaves it and all later ones at 0
							int r1 = 0;
							int r2 = 0;
							int r3 = 0;
							int r4 = 0;
							int r5 = 0;

							// Daily icons use mode 2 with placeholder arguments, since the daily
							// entries carry no sunrise, sunset or time.
							try
							{
								r1 = WeatherUtils.getIconResource(dailyForecasts.get(0).getIcon(), strkey, 2, settings.getWeatherProvider(), "void", "void", "void");
								r2 = WeatherUtils.getIconResource(dailyForecasts.get(1).getIcon(), strkey, 2, settings.getWeatherProvider(), "void", "void", "void");
								r3 = WeatherUtils.getIconResource(dailyForecasts.get(2).getIcon(), strkey, 2, settings.getWeatherProvider(), "void", "void", "void");
								r4 = WeatherUtils.getIconResource(dailyForecasts.get(3).getIcon(), strkey, 2, settings.getWeatherProvider(), "void", "void", "void");
								r5 = WeatherUtils.getIconResource(dailyForecasts.get(4).getIcon(), strkey, 2, settings.getWeatherProvider(), "void", "void", "void");
							}
							catch (Exception ex)
							{
							}

							clockViews.setImageViewResource(R.id.img_icon_1, r1);
							clockViews.setImageViewResource(R.id.img_icon_2, r2);
							clockViews.setImageViewResource(R.id.img_icon_3, r3);
							clockViews.setImageViewResource(R.id.img_icon_4, r4);
							clockViews.setImageViewResource(R.id.img_icon_5, r5);
						}
					}
				}
			}
			catch (Exception ex)
			{
			}

			// A failure anywhere in the click wiring leaves the remaining bindings unset, but the
			// widget is still pushed below.
			try
			{
				// With no locations, -1 is passed so the app can tell the missing-location case
				// apart from location 0.
				if (settings.getLocationCount() == 0) locationIndex = -1;

				Intent intent = new Intent();
				intent.setClass(ctx, MainActivity.class);
				// NEW_TASK lets the activity start from outside an activity context, and CLEAR_TOP
				// brings back an existing instance of it rather than stacking a new one on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("locationIndex", locationIndex);

				// FLAG_IMMUTABLE exists from API 23 on, and newer platforms require an explicit
				// mutability flag, so older versions get FLAG_UPDATE_CURRENT alone.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					// Using the widget id as the request code keeps each widget's PendingIntent
					// distinct. With a shared code, FLAG_UPDATE_CURRENT would replace the
					// locationIndex extra of every other widget's intent.
					pending = PendingIntent.getActivity(ctx, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);}
				else
				{
					pending = PendingIntent.getActivity(ctx, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);}

				// Tapping the middle area always opens the app, whatever the location count.
				clockViews.setOnClickPendingIntent(R.id.w_mid_layout, pending);

				PendingIntent pendingRotate = null;
				// This broadcast comes back to this provider, where onReceive matches
				// ACTION_ROTATE_CITY and reads the "appWidgetId" extra set here.
				Intent rotateIntent = new Intent();
				rotateIntent.setClass(ctx, WidgetWeather4x1.class);
				rotateIntent.setAction(AppUtils.ACTION_ROTATE_CITY);
				rotateIntent.putExtra("appWidgetId", appWidgetId);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					pendingRotate = PendingIntent.getBroadcast(ctx, appWidgetId, rotateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);}
				else
				{
					pendingRotate = PendingIntent.getBroadcast(ctx, appWidgetId, rotateIntent, PendingIntent.FLAG_UPDATE_CURRENT);}

				// With exactly one location, the city and icon open the app. With any other count,
				// including zero, they send the rotate broadcast.
				if (settings.getLocationCount() == 1)
				{
					clockViews.setOnClickPendingIntent(R.id.w_city_f, pending);
					clockViews.setOnClickPendingIntent(R.id.img_icon_today, pending);
				}
				else
				{
					clockViews.setOnClickPendingIntent(R.id.w_city_f, pendingRotate);
					clockViews.setOnClickPendingIntent(R.id.img_icon_today, pendingRotate);
				}

				// Shows or removes the date row from the settings, after the content has been
				// written into it.
				clockViews.setViewVisibility(R.id.w_date_f, settings.isShowDatetime() ? View.VISIBLE : View.GONE);
			}
			catch (Exception ex)
			{
			}


			// Outside both try blocks, so this runs even when content failed. An exception thrown
			// here leaves the loop and stops later ids from updating.
			appWidgetManager.updateAppWidget(appWidgetId, clockViews);
		}
	}

	/**
	 * Colors only the main views; the "_s" duplicates are colored separately by
	 * setSmallTextColors.
	 */
	public static void setTextColors(RemoteViews clockViews, int color)
	{
		clockViews.setTextColor(R.id.w_city, color);
		clockViews.setTextColor(R.id.w_city_center, color);
		clockViews.setTextColor(R.id.w_cond, color);
		clockViews.setTextColor(R.id.w_date, color);
		clockViews.setTextColor(R.id.w_temp, color);

		clockViews.setTextColor(R.id.w_day_1, color);
		clockViews.setTextColor(R.id.w_hilow_1, color);
		clockViews.setTextColor(R.id.w_day_2, color);
		clockViews.setTextColor(R.id.w_hilow_2, color);
		clockViews.setTextColor(R.id.w_day_3, color);
		clockViews.setTextColor(R.id.w_hilow_3, color);
		clockViews.setTextColor(R.id.w_day_4, color);
		clockViews.setTextColor(R.id.w_hilow_4, color);
		clockViews.setTextColor(R.id.w_day_5, color);
		clockViews.setTextColor(R.id.w_hilow_5, color);
	}

	/**
	 * Colors the duplicate "_s" views, which updateWidgets fills with the same text as the main
	 * views; it is called with the transparent color when text shadow is off.
	 */
	public static void setSmallTextColors(RemoteViews clockViews, int color)
	{
		clockViews.setTextColor(R.id.w_cond_s, color);
		clockViews.setTextColor(R.id.w_date_s, color);
		clockViews.setTextColor(R.id.w_temp_s, color);

		clockViews.setTextColor(R.id.w_day_1_s, color);
		clockViews.setTextColor(R.id.w_hilow_1_s, color);
		clockViews.setTextColor(R.id.w_day_2_s, color);
		clockViews.setTextColor(R.id.w_hilow_2_s, color);
		clockViews.setTextColor(R.id.w_day_3_s, color);
		clockViews.setTextColor(R.id.w_hilow_3_s, color);
		clockViews.setTextColor(R.id.w_day_4_s, color);
		clockViews.setTextColor(R.id.w_hilow_4_s, color);
		clockViews.setTextColor(R.id.w_day_5_s, color);
		clockViews.setTextColor(R.id.w_hilow_5_s, color);
	}

	/**
	 * Takes the base size from the settings and applies fixed offsets: the city views use the size
	 * itself, the condition views size - 4 and every other text view size - 2, all in dip. The
	 * shadow views get exactly the same sizes, so the two layers line up.
	 */
	public static void setTextSizes(RemoteViews clockViews, int size)
	{
		clockViews.setTextViewTextSize(R.id.w_city, TypedValue.COMPLEX_UNIT_DIP, size);
		clockViews.setTextViewTextSize(R.id.w_city_center, TypedValue.COMPLEX_UNIT_DIP, size);
		clockViews.setTextViewTextSize(R.id.w_cond, TypedValue.COMPLEX_UNIT_DIP, size - 4);
		clockViews.setTextViewTextSize(R.id.w_date, TypedValue.COMPLEX_UNIT_DIP, size - 2);
		clockViews.setTextViewTextSize(R.id.w_temp, TypedValue.COMPLEX_UNIT_DIP, size - 2);

		clockViews.setTextViewTextSize(R.id.w_day_1, TypedValue.COMPLEX_UNIT_DIP, size - 2);
		clockViews.setTextViewTextSize(R.id.w_hilow_1, TypedValue.COMPLEX_UNIT_DIP, size - 2);
		clockViews.setTextViewTextSize(R.id.w_day_2, TypedValue.COMPLEX_UNIT_DIP, size - 2);
		clockViews.setTextViewTextSize(R.id.w_hilow_2, TypedValue.COMPLEX_UNIT_DIP, size - 2);
		clockViews.setTextViewTextSize(R.id.w_day_3, TypedValue.COMPLEX_UNIT_DIP, size - 2);
		clockViews.setTextViewTextSize(R.id.w_hilow_3, TypedValue.COMPLEX_UNIT_DIP, size - 2);
		clockViews.setTextViewTextSize(R.id.w_day_4, TypedValue.COMPLEX_UNIT_DIP, size - 2);
		clockViews.setTextViewTextSize(R.id.w_hilow_4, TypedValue.COMPLEX_UNIT_DIP, size - 2);
		clockViews.setTextViewTextSize(R.id.w_day_5, TypedValue.COMPLEX_UNIT_DIP, size - 2);
		clockViews.setTextViewTextSize(R.id.w_hilow_5, TypedValue.COMPLEX_UNIT_DIP, size - 2);

		clockViews.setTextViewTextSize(R.id.w_cond_s, TypedValue.COMPLEX_UNIT_DIP, size - 4);
		clockViews.setTextViewTextSize(R.id.w_date_s, TypedValue.COMPLEX_UNIT_DIP, size - 2);
		clockViews.setTextViewTextSize(R.id.w_temp_s, TypedValue.COMPLEX_UNIT_DIP, size - 2);

		clockViews.setTextViewTextSize(R.id.w_day_1_s, TypedValue.COMPLEX_UNIT_DIP, size - 2);
		clockViews.setTextViewTextSize(R.id.w_hilow_1_s, TypedValue.COMPLEX_UNIT_DIP, size - 2);
		clockViews.setTextViewTextSize(R.id.w_day_2_s, TypedValue.COMPLEX_UNIT_DIP, size - 2);
		clockViews.setTextViewTextSize(R.id.w_hilow_2_s, TypedValue.COMPLEX_UNIT_DIP, size - 2);
		clockViews.setTextViewTextSize(R.id.w_day_3_s, TypedValue.COMPLEX_UNIT_DIP, size - 2);
		clockViews.setTextViewTextSize(R.id.w_hilow_3_s, TypedValue.COMPLEX_UNIT_DIP, size - 2);
		clockViews.setTextViewTextSize(R.id.w_day_4_s, TypedValue.COMPLEX_UNIT_DIP, size - 2);
		clockViews.setTextViewTextSize(R.id.w_hilow_4_s, TypedValue.COMPLEX_UNIT_DIP, size - 2);
		clockViews.setTextViewTextSize(R.id.w_day_5_s, TypedValue.COMPLEX_UNIT_DIP, size - 2);
		clockViews.setTextViewTextSize(R.id.w_hilow_5_s, TypedValue.COMPLEX_UNIT_DIP, size - 2);
	}

	/**
	 * Creates each field only while it is null, so calling this again keeps the existing objects.
	 * The no-argument Handler binds to the looper of the thread that first calls this.
	 */
	public final void initFields()
	{
		if (this.settings == null) this.settings = AppSettings.getInstance();
		if (this.cache == null) this.cache = new LocationStore();
		if (this.handler == null) this.handler = new Handler();
	}


	/**
	 * Handles the app's own actions on top of the standard widget broadcasts. The incoming intent
	 * and its action are checked for null before any of them is compared.
	 */
	@Override
	public final void onReceive(final Context ctx, Intent intent)
	{
		// The base class runs first and passes standard widget broadcasts on; for
		// ACTION_APPWIDGET_UPDATE with ids, it calls onUpdate, so that action also leads to an
		// immediate updateWidgets before the updater below is posted.
		super.onReceive(ctx, intent);

		// Returns before initFields, so a broadcast without an action creates none of the fields.
		if (ctx == null) return;
		if (intent == null) return;
		if (intent.getAction() == null) return;

		initFields();    

		// Each of these four actions, the platform and app update requests, a clock change and
		// device unlock, posts the same mode 0 updater.
		if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) ||
			intent.getAction().equals(AppUtils.ACTION_APPWIDGET_UPDATE) ||
			intent.getAction().equals(Intent.ACTION_TIME_CHANGED) ||
			intent.getAction().equals(Intent.ACTION_USER_PRESENT))
		{
			// with no locations yet, an update request also broadcasts a forced widget update
			if (settings.getLocationCount() == 0 && ((intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) || intent.getAction().equals(AppUtils.ACTION_APPWIDGET_UPDATE)))) ctx.sendBroadcast(new Intent(AppUtils.ACTION_ENFORCE_WIDGET_UPDATE));
			// Posting defers the update until this broadcast's message has finished on the
			// handler's thread; the runnable receives this provider so it can call back into it.
			this.handler.post(new Weather4x1Updater(0, ctx, this));
		}

		// The wake-up action posts the updater with mode 1 instead of 0.
		if (intent.getAction().equals(AppUtils.ACTION_WAKEUP)) this.handler.post(new Weather4x1Updater(1, ctx, this));

		// Sent by the rotate PendingIntent built in updateWidgets when the city or icon is tapped.
		if (intent.getAction().equals(AppUtils.ACTION_ROTATE_CITY))
		{
			if (intent.hasExtra("appWidgetId"))
			{
				// The default 0 is never used, because the extra was checked just above.
				int appWidgetId = intent.getIntExtra("appWidgetId", 0);
				// Posts a runnable holding this provider, the widget id and the value 3.
				this.handler.post(new ActionRunnable(this, appWidgetId, 3, ctx));
			}
		}
	}

	/**
	 * Called by the framework with the ids to refresh; any exception from updateWidgets is
	 * swallowed, so the base class call still runs.
	 */
	@Override
	public final void onUpdate(Context ctx, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		try
		{
			updateWidgets(ctx, appWidgetManager, appWidgetIds);
		}
		catch (Exception ex)
		{
		}

		super.onUpdate(ctx, appWidgetManager, appWidgetIds);
	}

}
