/*
 * Shows one saved location's current conditions and a five-day forecast as a fragment page.
 * newInstance records which location index to show. onCreate restores that index from saved state
 * and registers a clock receiver. onCreateView loads the location and its daily forecasts from
 * LocationStore, inflates a light or dark layout and passes both to fillControls5Day, which fills
 * the views and sets the local clock through setTime. onDestroy unregisters the receiver, and
 * onSaveInstanceState stores the index so a recreated fragment shows the same location.
 */
package com.drabeto.weather.view;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeto.weather.R;
import com.drabeto.weather.controller.AppSharedPreferences;
import com.drabeto.weather.controller.AppUtil;
import com.drabeto.weather.controller.DateServices;
import com.drabeto.weather.controller.PressureDisplay;
import com.drabeto.weather.controller.StringHandler;
import com.drabeto.weather.controller.TimezoneHelper;
import com.drabeto.weather.controller.Typefaces;
import com.drabeto.weather.controller.WeatherUtils;
import com.drabeto.weather.controller.WindDisplay;
import app.alerts.AppSettings;
import app.alerts.LocationStore;
import app.forecast.TimeTickReceiver;
import app.forecast.WorldWeatherClickListener;
import app.model.StringRecord;
import app.model.WeatherData;
import app.model.WeatherDetails;
import app.model.WeatherSummary;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AWFragmentWeather extends Fragment {
	/**
	 * Position of the location in LocationStore. Index 0 is treated specially: it can show the
	 * auto-location badge, and it keeps the device time zone in setTime.
	 */
	private int mIndex;
	/**
	 * Static, so it is shared by all instances. The most recent newInstance call decides for every
	 * page whether the icon animations are skipped.
	 */
	private static boolean broadcast = false;
	/**
	 * Bundle key that carries mIndex across recreation; onSaveInstanceState writes it and onCreate
	 * reads it back.
	 */
	private static final String KEY_CONTENT = "AWFragment:Index";
	private AppSharedPreferences pref = AppSharedPreferences.getInstance();
	private StringHandler stringHandler = new StringHandler();
	/**
	 * Holds the inflated page. onCreateView resets it to null first, so a failure before inflation
	 * returns null.
	 */
	public View view = null;
	public TextView timeView = null;
	private BroadcastReceiver clockReceiver;
	/**
	 * Set in onCreateView from LocationStore and kept for later access by other code.
	 */
	public WeatherData currLocation;
	
	/*
	 * substitutes the class constructor
	 * @param the position of current location
	 */
	public static final AWFragmentWeather newInstance(int mIndex, boolean broadcast) {
		AWFragmentWeather f = new AWFragmentWeather();
		f.mIndex = mIndex;
		AWFragmentWeather.broadcast = broadcast;
		return f;
	}
	
	/**
	 * Looks up every view of the five-day layout and fills it from curLocation and days. The whole
	 * body is wrapped in one try, so an exception at any step is logged and the views after it
	 * keep their layout defaults. A null curLocation leaves the page untouched.
	 */
	private void fillControls5Day(WeatherData curLocation, List<WeatherSummary> days,
			View weatherView) {
		try {
			ImageView imgIcon = (ImageView) weatherView
					.findViewById(R.id.imgIcon);
			ImageView imgAutoLocation = (ImageView) weatherView
					.findViewById(R.id.imgAutoLocation);
			TextView txtAddress = (TextView) weatherView
					.findViewById(R.id.txtAddress);
			TextView txtTemperature = (TextView) weatherView
					.findViewById(R.id.txtTemperature);
			TextView txtLastUpdate = (TextView) weatherView
					.findViewById(R.id.txtLastUpdate);
			TextView txtLocalTime = (TextView) weatherView
					.findViewById(R.id.txt_localtime);
			TextView txtFeelsLike = (TextView) weatherView
					.findViewById(R.id.txtFeelsLike);
			TextView txtLow = (TextView) weatherView.findViewById(R.id.txtLow);
			TextView txtCondition = (TextView) weatherView
					.findViewById(R.id.txtCondition);
			TextView txtTendency = (TextView) weatherView
					.findViewById(R.id.txtTendency);
			ImageView imgProvider = (ImageView) weatherView
					.findViewById(R.id.imgProvider);
			TextView txtHumidity = (TextView) weatherView
					.findViewById(R.id.txtHumidity);
			TextView txtHumidityLabel = (TextView) weatherView
					.findViewById(R.id.txtHumidityLabel);
			TextView txtWind = (TextView) weatherView.findViewById(R.id.txtWind);
			TextView txtWindLabel = (TextView) weatherView
					.findViewById(R.id.txtWindLabel);
			TextView txtSunrise = (TextView) weatherView
					.findViewById(R.id.txtSunrise);
			TextView txtSunriseLabel = (TextView) weatherView
					.findViewById(R.id.txtSunriseLabel);
			TextView txtSunset = (TextView) weatherView
					.findViewById(R.id.txtSunset);
			TextView txtSunsetLabel = (TextView) weatherView
					.findViewById(R.id.txtSunsetLabel);
			TextView txtUVIndexLabel = (TextView) weatherView
					.findViewById(R.id.txtUVIndexLabel);
			TextView txtUVIndex = (TextView) weatherView
					.findViewById(R.id.txtUVIndex);
			TextView txtprecipIndexLabel = (TextView) weatherView
					.findViewById(R.id.txtprecipIndexLabel);
			TextView txtprecipIndex = (TextView) weatherView
					.findViewById(R.id.txtprecipIndex);
			TextView txtDayLabel1 = (TextView) weatherView
					.findViewById(R.id.txt_day_label_1);
			TextView txtDayLabel2 = (TextView) weatherView
					.findViewById(R.id.txt_day_label_2);
			TextView txtDayLabel3 = (TextView) weatherView
					.findViewById(R.id.txt_day_label_3);
			TextView txtDayLabel4 = (TextView) weatherView
					.findViewById(R.id.txt_day_label_4);
			TextView txtDayLabel5 = (TextView) weatherView
					.findViewById(R.id.txt_day_label_5);
			ImageView dayIcon1 = (ImageView) weatherView
					.findViewById(R.id.img_day_icon_1);
			ImageView dayIcon2 = (ImageView) weatherView
					.findViewById(R.id.img_day_icon_2);
			ImageView dayIcon3 = (ImageView) weatherView
					.findViewById(R.id.img_day_icon_3);
			ImageView dayIcon4 = (ImageView) weatherView
					.findViewById(R.id.img_day_icon_4);
			ImageView dayIcon5 = (ImageView) weatherView
					.findViewById(R.id.img_day_icon_5);
			TextView txt_day_temp1 = (TextView) weatherView
					.findViewById(R.id.txt_day_temp1);
			TextView txt_day_temp2 = (TextView) weatherView
					.findViewById(R.id.txt_day_temp2);
			TextView txt_day_temp3 = (TextView) weatherView
					.findViewById(R.id.txt_day_temp3);
			TextView txt_day_temp4 = (TextView) weatherView
					.findViewById(R.id.txt_day_temp4);
			TextView txt_day_temp5 = (TextView) weatherView
					.findViewById(R.id.txt_day_temp5);
			TextView txt_day_condition1 = (TextView) weatherView
					.findViewById(R.id.txt_day_condition1);
			TextView txt_day_condition2 = (TextView) weatherView
					.findViewById(R.id.txt_day_condition2);
			TextView txt_day_condition3 = (TextView) weatherView
					.findViewById(R.id.txt_day_condition3);
			TextView txt_day_condition4 = (TextView) weatherView
					.findViewById(R.id.txt_day_condition4);
			TextView txt_day_condition5 = (TextView) weatherView
					.findViewById(R.id.txt_day_condition5);
			// Everything below depends on curLocation.session.details; the day rows are only
			// filled when days is non-empty.
			if (curLocation != null) {
				// The auto-location badge appears only on the first page, and only when the
				// AutoLocation preference is on.
				if (pref.AutoLocation() && mIndex == 0)
					imgAutoLocation.setVisibility(View.VISIBLE);
				else
					imgAutoLocation.setVisibility(View.GONE);
				WeatherDetails details = curLocation.session.details;
				String provider = AppSettings.getWeatherProvider();
				String condition = details.icon;
				// The coordinates are wrapped once and reused for the main icon, the five day
				// icons and the WorldWeather click handler.
				final StringRecord point = new StringRecord(curLocation.latitude, curLocation.longitude);
				imgIcon.setImageResource(weather.WeatherUtils.getIconResource(condition, point, 1, provider, "void", "void", "void"));
				PressureDisplay pDisp = new PressureDisplay();
				txtTendency.setText(getString(R.string.str_tendency)
						+ ": "
						+ pDisp.getPressureDisplay(details.pressure));
				txtAddress.setText(curLocation.address);
				if (imgProvider != null) {
					// Only two provider names get a logo and a click action. Any other provider
					// leaves imgProvider as the layout defines it. Themes other than "light" get
					// the dark logo variant.
					if (provider.equals("OpenWeatherMap")) {
						if (pref.getAppTheme().equals("light"))
							imgProvider.setImageResource(R.drawable.logo);
						else
							imgProvider.setImageResource(R.drawable.logo2);
						imgProvider.setVisibility(View.VISIBLE);
						imgProvider.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent browserIntent = new Intent(
										Intent.ACTION_VIEW, Uri
												.parse("http://www.openweathermap.org"));
								startActivity(browserIntent);
							}
						});
					} else if (provider.equals(
							"WorldWeatherOnline.com")) {
						if (pref.getAppTheme().equals("light"))
							imgProvider.setImageResource(R.drawable.logo_wwo);
						else
							imgProvider.setImageResource(R.drawable.logo_wwo_dark);
						imgProvider.setVisibility(View.VISIBLE);
						// Receives the hosting activity cast to MainActivity, so this fragment
						// must be attached to a MainActivity when the provider is
						// WorldWeatherOnline.com.
						imgProvider.setOnClickListener(new WorldWeatherClickListener((MainActivity) getActivity(), point));
					}

				}
				// lastUpdate must be stored as "yyyy/MM/dd HH:mm". It is parsed and then shown as
				// a month-and-day part joined to a time part. Both parts are formatted in the
				// device's default zone and honour the removeHourZero preference.
				Date currDate = DateServices.getDateFromString(
						curLocation.lastUpdate, "yyyy/MM/dd HH:mm");
				String lastUpdate = DateServices.GetDateByFormat(currDate,
						"MMM dd ", TimeZone.getDefault(),
						pref.removeHourZero())
						+ " "
						+ DateServices.GetDefaultTime(currDate,
								pref.removeHourZero());
				txtLastUpdate.setText(getString(R.string.last_update) + " "
						+ lastUpdate);
				// Temperature format 1 selects the Celsius fields; any other value falls back to
				// the Fahrenheit fields. The high/low text joins the two values around a slash, so
				// a high of 21 and a low of 12 display as 21/12°C.
				if (pref.getTempFmt() == 1) {
					txtTemperature.setText(String.valueOf(curLocation
							.session.details.temperatureCelsius)
							+ '\u00B0' + "C");
					txtFeelsLike.setText(getString(R.string.str_feels_like)
							+ " "
							+ String.valueOf(details.feelsLikeCelsius)
							+ '\u00B0' + "C");
					// The high/low line is taken from days.get(0) only when the forecast list is
					// not empty; otherwise it keeps its layout default.
					if (days.size() > 0)
						txtLow.setText(String.valueOf(days.get(0).highTempCelsius
								+ "/" + days.get(0).lowTempCelsius) + '\u00B0'
								+ "C");
				} else {
					txtTemperature.setText(String.valueOf(curLocation
							.session.details.temperature)
							+ '\u00B0' + "F");
					txtFeelsLike.setText(getString(R.string.str_feels_like)
							+ " "
							+ String.valueOf(details.feelsLike)
							+ '\u00B0' + "F");
					if (days.size() > 0)
						txtLow.setText(String.valueOf(days.get(0).highTemp
								+ "/" + days.get(0).lowTemp) + '\u00B0'
								+ "F");
				}
				// The provider icon code is mapped to a key, and StringHandler resolves that key
				// to the displayed condition text.
				String customKey = weather.WeatherUtils.getConditionText(condition);
				txtCondition.setText(stringHandler
						.getStringByName(customKey));
				String humidity = details.humidity;
				String humidityLabel = getString(R.string.str_detail_humidity)
						+ ": ";
				String windLabel = getString(R.string.str_detail_wind) + ": ";
				String wind = "";
				WindDisplay wDisp = new WindDisplay();
				// Without wind data the wind row shows only its label, because wind stays an empty
				// string.
				if (details.wind != null) {
					wind = wDisp.getWindDisplay(details.wind);
				}

				String sunrise = details.sunrise;
				String sunriseLabel = getString(R.string.str_sunrise) + ":";
				String sunset = details.sunset;
				String sunsetLabel = getString(R.string.str_sunset) + ":";

				// Both times go through getTimeFromString with "T" as the separator argument. A
				// leading space is then added so the time sits apart from its label.
				String time1 = DateServices.getTimeFromString(sunrise, "T");
				String time2 = DateServices.getTimeFromString(sunset, "T");
				time1 = " " + time1;
				time2 = " " + time2;
				String uvIndexLabel = getString(R.string.wwo_uv_index);
				String precipIndexLabel = getString(R.string.wwo_precipitation);

				String uvIndex = details.uvIndex;
				// The precipitation row is fed from details.dewPoint. When Celsius is chosen, the
				// value must parse as an integer; otherwise NumberFormatException reaches the
				// outer catch and the remaining views, including the clock and the day rows, stay
				// unfilled.
				String accumulatedPrecipitation = details.dewPoint;
				if (accumulatedPrecipitation != null
						&& !accumulatedPrecipitation.equals("")) {
					if (pref.getTempFmt() == 1) {
						accumulatedPrecipitation = String.valueOf(WeatherUtils
								.fahrenheitToCelsius(Integer
										.parseInt(accumulatedPrecipitation)))
								+ '\u00B0'
								+ "C";
					} else {
						accumulatedPrecipitation += '\u00B0' + "F";
					}
				}

				// labels and values are placed in different views depending on text direction
				if (AppUtil.isRTL()) {
					// Each string is prefixed with U+200F, the right-to-left mark, so the bidi
					// algorithm treats the text as right-to-left. In this branch, label-named
					// views receive labels and value-named views receive values, except in the UV
					// and precipitation rows.
					txtWindLabel.setText("\u200f" + windLabel);
					txtWind.setText("\u200f" + wind);
					txtHumidityLabel.setText("\u200f" + humidityLabel);
					txtHumidity.setText("\u200f" + humidity);
					txtSunriseLabel.setText("\u200f" + sunriseLabel);
					txtSunrise.setText("\u200f" + time1);
					txtSunsetLabel.setText("\u200f" + sunsetLabel);
					txtSunset.setText("\u200f" + time2);
					// Empty or missing UV data hides both views of the row instead of showing a
					// bare label.
					if (uvIndex != null && !uvIndex.equals("")) {
						txtUVIndexLabel.setText("\u200f" + uvIndex);
						txtUVIndex.setText("\u200f" + uvIndexLabel + ": ");
						txtUVIndex.setVisibility(View.VISIBLE);
						txtUVIndexLabel.setVisibility(View.VISIBLE);
					} else {
						txtUVIndex.setVisibility(View.GONE);
						txtUVIndexLabel.setVisibility(View.GONE);
					}
					if (accumulatedPrecipitation != null
							&& !accumulatedPrecipitation.equals("")) {
						txtprecipIndexLabel.setText("\u200f" + accumulatedPrecipitation);
						txtprecipIndex.setText("\u200f" + precipIndexLabel + ": ");
						txtprecipIndex.setVisibility(View.VISIBLE);
						txtprecipIndexLabel.setVisibility(View.VISIBLE);
					} else {
						txtprecipIndex.setVisibility(View.GONE);
						txtprecipIndexLabel.setVisibility(View.GONE);
					}
				} else {
					// In left-to-right layouts, the label text goes into the wind, humidity,
					// sunrise-label and sunset-label views, and the values go into their partner
					// views. This is the mirror of the RTL assignment above.
					txtWind.setText(windLabel);
					txtWindLabel.setText(wind);
					txtHumidity.setText(humidityLabel);
					txtHumidityLabel.setText(humidity);
					txtSunriseLabel.setText(time1);
					txtSunrise.setText(sunriseLabel);
					txtSunsetLabel.setText(time2);
					txtSunset.setText(sunsetLabel);
					if (uvIndex != null && !uvIndex.equals("")) {
						txtUVIndexLabel.setText(uvIndexLabel + ": ");
						txtUVIndex.setText(uvIndex);
						txtUVIndex.setVisibility(View.VISIBLE);
						txtUVIndexLabel.setVisibility(View.VISIBLE);
					} else {
						txtUVIndex.setVisibility(View.GONE);
						txtUVIndexLabel.setVisibility(View.GONE);
					}
					if (accumulatedPrecipitation != null
							&& !accumulatedPrecipitation.equals("")) {
						txtprecipIndexLabel.setText(precipIndexLabel + ": ");
						txtprecipIndex.setText(accumulatedPrecipitation);
						txtprecipIndex.setVisibility(View.VISIBLE);
						txtprecipIndexLabel.setVisibility(View.VISIBLE);
					} else {
						txtprecipIndex.setVisibility(View.GONE);
						txtprecipIndexLabel.setVisibility(View.GONE);
					}
				}

				// Runs before the day rows, so the clock is set even if the forecast list is
				// empty.
				setTime(txtLocalTime, curLocation);
				if (days.size() > 0) {
					// Each five-item block has its own try. A list shorter than five throws
					// IndexOutOfBoundsException partway through, so with three days only the first
					// three views of each block are set and the rest keep their layout content.
					try {
						txtDayLabel1.setText(stringHandler.getStringByName(days
								.get(0).dayName.toLowerCase())
								.toUpperCase());
						// Day names are lowercased to form a string key, and the resolved text is
						// shown in upper case.
						txtDayLabel2.setText(stringHandler.getStringByName(days
								.get(1).dayName.toLowerCase())
								.toUpperCase());
						txtDayLabel3.setText(stringHandler.getStringByName(days
								.get(2).dayName.toLowerCase())
								.toUpperCase());
						txtDayLabel4.setText(stringHandler.getStringByName(days
								.get(3).dayName.toLowerCase())
								.toUpperCase());
						txtDayLabel5.setText(stringHandler.getStringByName(days
								.get(4).dayName.toLowerCase())
								.toUpperCase());
					} catch (Exception ex) {
					}
					try {
						if (pref.getTempFmt() == 1) {
							txt_day_temp1.setText(String.valueOf(days.get(0)
									.highTempCelsius
									+ "/" + days.get(0).lowTempCelsius)
									+ '\u00B0' + "C");
							txt_day_temp2.setText(String.valueOf(days.get(1)
									.highTempCelsius
									+ "/" + days.get(1).lowTempCelsius)
									+ '\u00B0' + "C");
							txt_day_temp3.setText(String.valueOf(days.get(2)
									.highTempCelsius
									+ "/" + days.get(2).lowTempCelsius)
									+ '\u00B0' + "C");
							txt_day_temp4.setText(String.valueOf(days.get(3)
									.highTempCelsius
									+ "/" + days.get(3).lowTempCelsius)
									+ '\u00B0' + "C");
							txt_day_temp5.setText(String.valueOf(days.get(4)
									.highTempCelsius
									+ "/" + days.get(4).lowTempCelsius)
									+ '\u00B0' + "C");
						} else {
							txt_day_temp1.setText(String.valueOf(days.get(0)
									.highTemp
									+ "/" + days.get(0).lowTemp)
									+ '\u00B0' + "F");
							txt_day_temp2.setText(String.valueOf(days.get(1)
									.highTemp
									+ "/" + days.get(1).lowTemp)
									+ '\u00B0' + "F");
							txt_day_temp3.setText(String.valueOf(days.get(2)
									.highTemp
									+ "/" + days.get(2).lowTemp)
									+ '\u00B0' + "F");
							txt_day_temp4.setText(String.valueOf(days.get(3)
									.highTemp
									+ "/" + days.get(3).lowTemp)
									+ '\u00B0' + "F");
							txt_day_temp5.setText(String.valueOf(days.get(4)
									.highTemp
									+ "/" + days.get(4).lowTemp)
									+ '\u00B0' + "F");
						}
					} catch (Exception ex) {
					}

					// The keys default to empty strings, so a missing day still passes "" to
					// getStringByName in the next block instead of failing on a null key.
					String  customKey1 = "", customKey2 = "", customKey3 = "", customKey4 = "", customKey5 = "";
					try {
						customKey1 = weather.WeatherUtils.getConditionText(days.get(0).icon);
						customKey2 = weather.WeatherUtils.getConditionText(days.get(1).icon);
						customKey3 = weather.WeatherUtils.getConditionText(days.get(2).icon);
						customKey4 = weather.WeatherUtils.getConditionText(days.get(3).icon);
						customKey5 = weather.WeatherUtils.getConditionText(days.get(4).icon);
					} catch (Exception ex) {
					}

					try {
						txt_day_condition1.setText(stringHandler
								.getStringByName(customKey1));
						txt_day_condition2.setText(stringHandler
								.getStringByName(customKey2));
						txt_day_condition3.setText(stringHandler
								.getStringByName(customKey3));
						txt_day_condition4.setText(stringHandler
								.getStringByName(customKey4));
						txt_day_condition5.setText(stringHandler
								.getStringByName(customKey5));
					} catch (Exception ex) {
					}

					// Icon ids start at 0 and stay 0 for days beyond the list's end, and that 0 is
					// then passed to setImageResource.
					int iconID1 = 0, iconID2 = 0, iconID3 = 0, iconID4 = 0, iconID5 = 0;
					try {
						// Each day uses mode 2, while the main icon uses mode 1, with the same
						// point and provider.
						iconID1 = weather.WeatherUtils.getIconResource(days.get(0).icon, point, 2, provider, "void", "void", "void");
						iconID2 = weather.WeatherUtils.getIconResource(days.get(1).icon, point, 2, provider, "void", "void", "void");
						iconID3 = weather.WeatherUtils.getIconResource(days.get(2).icon, point, 2, provider, "void", "void", "void");
						iconID4 = weather.WeatherUtils.getIconResource(days.get(3).icon, point, 2, provider, "void", "void", "void");
						iconID5 = weather.WeatherUtils.getIconResource(days.get(4).icon, point, 2, provider, "void", "void", "void");
					} catch (Exception ex) {

					}

					try {
						dayIcon1.setImageResource(iconID1);
						dayIcon2.setImageResource(iconID2);
						dayIcon3.setImageResource(iconID3);
						dayIcon4.setImageResource(iconID4);
						dayIcon5.setImageResource(iconID5);
					} catch (Exception ex) {
					}

					// Animations run only when the preference allows them and the page was not
					// created for a broadcast. They also run only when days is non-empty, since
					// this sits inside that check.
					if (pref.allowAnimation() && !broadcast) {
						imgIcon.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_sun));
						dayIcon1.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_sun));
						dayIcon2.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_sun));
						dayIcon3.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_sun));
						dayIcon4.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_sun));
						dayIcon5.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_sun));

					}

				}

			}
		} catch (Exception ex) {
			Log.e("fillControls5Day", ex.getMessage(), ex);
		}
	}

	/**
	 * Uses the digital font and prints the current time. The text is produced once per call, so
	 * keeping it current depends on something calling this again.
	 */
	public final void setTime(TextView timeView, WeatherData location) {
		if (timeView != null && location != null) {
			Typefaces.setTextViewFont(timeView,
					Typefaces.get("Digital_Font.ttf"));
			TimeZone timeZone = TimeZone.getDefault();
			// Only locations other than the first take a saved time zone; index 0 keeps the
			// device's default zone. The zone is rebuilt from the saved offset and DST fields.
			if (mIndex > 0)
				timeZone = TimezoneHelper.GetTimezoneFromSavedTZ(location.session.details.timeZoneOffset, location.session.details.dstOffset);
			timeView.setText(DateServices.GetDefaultTime(
					pref.removeHourZero(), timeZone));
		}
	}

	/**
	 * Creates the TimeTickReceiver once and reuses it, then registers it with the host activity
	 * for minute ticks, manual clock changes and time zone changes. Registration errors are
	 * ignored, leaving the clock static.
	 */
	private void updateClock() {
		try {
			if (clockReceiver == null) {
				clockReceiver = new TimeTickReceiver(this, 1);
			}
			final IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_TIME_TICK);
			intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
			intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			getActivity().registerReceiver(clockReceiver, intentFilter);
		} catch (Exception err) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mIndex = savedInstanceState.getInt(KEY_CONTENT);
		}
		updateClock();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = null;
		try {
			LocationStore ds = new LocationStore();
			currLocation = ds.getWeatherData(mIndex);
			List<WeatherSummary> dayForecasts = ds.getDailyForecasts(currLocation
					.id);
			if (pref.getAppTheme().equals("light"))
				view = inflater.inflate(R.layout.weather_activity_5day,
						container, false);
			else {
				view = inflater.inflate(R.layout.weather_activity_5day_dark,
						container, false);
				// In the dark theme, the Roboto-Light font is applied only beneath the
				// txt_day_temp view.
				View mainLayout = view.findViewById(R.id.txt_day_temp);
				Typefaces.overrideFonts(getActivity(), mainLayout,
						"Roboto-Light.ttf");
			}

			fillControls5Day(currLocation, dayForecasts, view);
		} catch (Exception err) {
		}
		return view;
	}

	@Override
	public void onDestroy() {
		try {
			if (clockReceiver != null)
				getActivity().unregisterReceiver(clockReceiver);
		} catch (Exception ex) {

		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(KEY_CONTENT, mIndex);
		super.onSaveInstanceState(outState);
	}
}
