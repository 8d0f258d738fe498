/*
 * Parses the SAX events of a current-weather XML document into one CurrentCondition, and keeps the
 * day's low and high as Fahrenheit strings. startDocument must run first, because it creates the
 * CurrentCondition and fetches the shared preferences that the weather element needs. Only
 * elements that come before the end of the first current element are read. When no point is given,
 * the city, coord and country elements fill a new AWGeoPoint, and the sun element then uses that
 * point for sunrise and sunset.
 */
package com.drabeto.weather.model;

import com.drabeto.weather.controller.AppSharedPreferences;
import com.drabeto.weather.controller.DateServices;
import com.drabeto.weather.controller.TimezoneReader;
import com.drabeto.weather.controller.WeatherIconMapper;
import com.drabeto.weather.controller.WeatherUtils;

import app.alerts.AppSettings;
import app.model.StringRecord;

import java.util.Date;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class OWMCurrentWeatherHandler extends DefaultHandler {

	private CurrentCondition currentCondition;
	/**
	 * Milliseconds per hour (3600000); TimeZone offsets are divided by it to get hours.
	 */
	private static int HOUR_FACTOR = (int) 1 * 60 * 60 * 1000;
	/**
	 * These values are kept across elements, so the humidity step's feels-like uses the
	 * temperature and wind speed read before it, or 0 if none has come yet.
	 */
	float tempFahrenheit = 0F, windSpeed = 0F, humidity = 0F;
	int feelsLike = 0;
	String strF = "", strW = "", skyCode = "", low = "", high = "";
	String tempUnit = "";
	private AppSharedPreferences pref;
	/**
	 * noPoint means the handler builds its own point from the document; firstCity turns false at
	 * the end of the first current element, and after that startElement ignores everything.
	 */
	boolean noPoint = false, isCountry = false, firstCity = true, defaultLocation = false;

	public CurrentCondition getCurrentCondition() {
		return currentCondition;
	}

	private AWGeoPoint point;

	public AWGeoPoint getPoint() {
		return point;
	}

	/**
	 * A null point makes the handler fill a new AWGeoPoint from the document; isDefault makes the
	 * sun step use the device time zone instead of a lookup by point.
	 */
	public OWMCurrentWeatherHandler(AWGeoPoint p, boolean isDefault) {
		if (p == null) {
			noPoint = true;
			point = new AWGeoPoint();
		} else {
			point = p;
			noPoint = false;
		}
		defaultLocation = isDefault;
	}

	public void characters(char[] ch, int start, int length) {
		String value = new String(ch, start, length).trim();
		// Country text extends the location into a detailed address, e.g. location 'X' and country
		// 'Y' give 'X, Y', but only when the point came from the document.
		if (isCountry) {
			if (noPoint) {
				point.setDetailedAddress(point.getLocation() + ", " + value);
			}
		}
	}

	public void endDocument() {
	}

	public void endElement(String uri, String localName, String qName) {
		if (localName.equals("country")) {
			isCountry = false;
		}
		if (localName.equals("current")) {
			firstCity = false;
		}
	}

	public void startDocument() {
		if (currentCondition == null) {
			currentCondition = new CurrentCondition();
		}

		if (pref == null) {
			pref = AppSharedPreferences.getInstance();
	
		}

	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		if (firstCity) {
			if (localName.equals("city")) {
				if (noPoint)
					point.setLocation(attributes.getValue("name"));
			}
			if (localName.equals("coord")) {
				if (noPoint) {
					point.setLatitude(attributes.getValue("lat"));
					point.setLongitude(attributes.getValue("lon"));
				}

			}
			if (localName.equals("country")) {
				isCountry = true;
			}

			if (localName.equals("temperature")) {
				tempUnit = attributes.getValue("unit");
				if (!attributes.getValue("value").trim().equals("")) {
					strF = attributes.getValue("value");
					// A value is read as Kelvin when the unit says so or when it falls outside
					// -160..160, e.g. 293.15 is above 160 and goes through kelvinToFahrenheit;
					// otherwise it is taken as Fahrenheit.
					if ((tempUnit != null && tempUnit.equalsIgnoreCase("kelvin"))
							|| Float.parseFloat(strF) > 160
							|| Float.parseFloat(strF) < -160) {
						tempFahrenheit = WeatherUtils.kelvinToFahrenheit(Float
								.parseFloat(strF));
					} else {
						tempFahrenheit = Float.parseFloat(strF);
					}
					{
						currentCondition.setTempF(String
								.valueOf(Math.round(tempFahrenheit)));
						// Celsius is derived from the rounded Fahrenheit value, not from the raw
						// one.
						currentCondition.setTempC(String
								.valueOf(WeatherUtils.fahrenheitToCelsius((Math
										.round(tempFahrenheit)))));
					}
				} else {
					currentCondition.setTempF("");
					currentCondition.setTempC("");
				}
				if (!attributes.getValue("min").trim().equals("")) {
					// min and max use only the unit and the above-160 test; low and high stay
					// empty strings when their text is empty.
					if ((tempUnit != null && tempUnit.equalsIgnoreCase("kelvin"))
							|| Float.parseFloat(attributes.getValue("min")) > 160) {
						low = String.valueOf(Math.round(WeatherUtils.kelvinToFahrenheit(Float
								.parseFloat(attributes.getValue("min")))));
					} else {
						low = String.valueOf(Math.round(Float
								.parseFloat(attributes.getValue("min"))));
					}
				}
				if (!attributes.getValue("max").trim().equals("")) {
					if ((tempUnit != null && tempUnit.equalsIgnoreCase("kelvin"))
							|| Float.parseFloat(attributes.getValue("max")) > 160) {
						high = String.valueOf(Math.round(WeatherUtils.kelvinToFahrenheit(Float
								.parseFloat(attributes.getValue("max")))));
					} else {
						high = String.valueOf(Math.round(Float
								.parseFloat(attributes.getValue("max"))));
					}
				}

			}
			if (localName.equals("speed")) {
				if (!attributes.getValue("value").trim().equals("")) {
					strW = attributes.getValue("value");
					windSpeed = Float.parseFloat(strW);
				} else {

					// Without a wind speed, feels-like falls back to the plain temperature, or to
					// empty strings if no temperature value was read.
					if (!strF.trim().equals("")) {
						currentCondition.setFeelsLikeF(String
								.valueOf(Math.round(tempFahrenheit)));
						currentCondition.setFeelsLikeC(String
								.valueOf(WeatherUtils.fahrenheitToCelsius((Math
										.round(tempFahrenheit)))));
					} else {
						currentCondition.setFeelsLikeF("");
						currentCondition.setFeelsLikeC("");
					}

				}
			}
			if (localName.equals("direction")) {
				// Wind text is written only after a speed value was read, e.g. speed 5.4 and code
				// 'NW' give '5 mph NW'.
				if (!strW.equals(""))
					currentCondition.setWind(Math.round(windSpeed) + " mph "
							+ attributes.getValue("code"));

			}

			if (localName.equals("humidity")) {
				currentCondition.setHumi(attributes.getValue("value") + " "
						+ attributes.getValue("unit"));
				humidity = Float.parseFloat(attributes.getValue("value"));
				// feelsLike combines the temperature, wind speed and humidity as they stand at
				// this element, and it replaces any fallback set at the speed element.
				feelsLike = WeatherUtils.feelsLike(tempFahrenheit, windSpeed, humidity);
				currentCondition.setFeelsLikeF(String.valueOf(feelsLike));
				currentCondition.setFeelsLikeC(String
						.valueOf(WeatherUtils.fahrenheitToCelsius((feelsLike))));
			}
			String offset = "";
			if (localName.equals("sun")) {
				// For the default location the device time zone gives raw and DST hours; the DST
				// part counts only while it is in effect.
				if (defaultLocation) {
					TimeZone tm = TimeZone.getDefault();
					// Integer division keeps whole hours only; the raw hours are stored through
					// setHourPrecipitation and the DST hours through setUviDescription.
					currentCondition.setHourPrecipitation(String
							.valueOf(tm.getRawOffset() / HOUR_FACTOR));
					currentCondition.setUviDescription(String.valueOf(tm
							.getDSTSavings()
							/ HOUR_FACTOR));
					offset = String.valueOf((tm.getRawOffset() / HOUR_FACTOR)
							+ (tm.inDaylightTime(new Date()) ? tm.getDSTSavings() / HOUR_FACTOR : 0));
				} else {
					// Other locations look up the zone by the point's coordinates; if that lookup
					// returns null, the offset stays an empty string and both offset fields are
					// left unset.
					AWTimezone time = new TimezoneReader()
							.GetTimezoneByPoint(point);
					if (time != null) {
						offset = String.valueOf(time.getRawOffset()
								+ time.getDstOffset());
						currentCondition.setHourPrecipitation(String
								.valueOf(time.getRawOffset()));
						currentCondition.setUviDescription(String.valueOf(time
								.getDstOffset()));
					}
				}
				// Sunrise and sunset are computed for today at the point, then formatted with 'T'
				// joining the date and the time.
				String str = DateServices.GetDateByFormat(
						AppSettings.getSunrise(new StringRecord(point.getLatitude(), point.getLongitude()), offset,
								new Date()), "yyyy-MM-dd HH:mm:ss");
				currentCondition.setSunrise(str.replace(" ", "T"));
				currentCondition.setSunset(DateServices
						.GetDateByFormat(
								AppSettings.getSunset(new StringRecord(point.getLatitude(), point.getLongitude()), offset,
										new Date()), "yyyy-MM-dd HH:mm:ss")
						.replace(" ", "T"));
			}
			if (localName.equals("weather")) {

				skyCode = attributes.getValue("number");
				currentCondition.setSkycode(skyCode);
				// pref is set in startDocument, so the provider read here relies on that call
				// having run.
				String condition = WeatherIconMapper.skyCodeToCondition(skyCode,
						pref.getWeatherProvider());
				currentCondition.setCondition(condition);
			}
			if (localName.equals("pressure")) {
				currentCondition.setPressure(attributes.getValue("value") + " "
						+ attributes.getValue("unit"));
			}
		}

	}

	public String High() {
		return high;
	}

	public String Low() {
		return low;
	}
}
