/*
 * Builds a list of HourForecast entries from the SAX events of an hourly forecast XML document,
 * one entry per time element, and counts the slots that start before now in the saved time zone.
 * Each time element appends an entry that the following temperature, wind, humidity and symbol
 * elements fill, and it also computes sunrise and sunset for that slot's date at the given point.
 * Only elements before the end of the first forecast element are used.
 */
package com.drabeto.weather.model;

import com.drabeto.weather.controller.AppSharedPreferences;
import com.drabeto.weather.controller.DateServices;
import com.drabeto.weather.controller.TimezoneHelper;
import com.drabeto.weather.controller.WeatherIconMapper;
import com.drabeto.weather.controller.WeatherUtils;

import app.alerts.AppSettings;
import app.model.StringRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class OWMHourForecastWeatherHandler extends DefaultHandler {

	private List<HourForecast> hourForecast = null;
	private AWGeoPoint point = null;
	private AppSharedPreferences pref;

	public List<HourForecast> getHourForecast() {
		return hourForecast;
	}

	boolean firstCity = true;
	int tempF = 0, windMph = 0, index = -1, skip = 0;
	String strF = "", tempUnit = "", strW = "", strDir = "", skyCode = "";
	String localTime = "", sunrise = "", sunset = "";
	String offset, dst;

	/**
	 * point must carry coordinates, since each time element reads them for the sun times; offset
	 * and dst define the saved time zone.
	 */
	public OWMHourForecastWeatherHandler(AWGeoPoint point, String offset,
			String dst) {
		this.point = point;
		pref = AppSharedPreferences.getInstance();
		this.offset = offset;
		this.dst = dst;
	}

	/**
	 * Number of slots whose start time is before the current time.
	 */
	public int SkipHours() {
		return skip;
	}

	public void characters(char[] ch, int start, int length) {
	}

	public void endDocument() {
	}

	public void endElement(String uri, String localName, String qName) {
		if (localName.equals("forecast")) {
			firstCity = false;
		}

	}

	public void startDocument() {
		hourForecast = new ArrayList<HourForecast>();

	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		if (firstCity) {
			if (localName.equals("sun")) {

			}
			if (localName.equals("time")) {
				hourForecast.add(new HourForecast());
				index = hourForecast.size() - 1;
				// The from attribute is stored as given, and for parsing its 'T' is swapped for a
				// space to fit the yyyy-MM-dd HH:mm:ss pattern.
				localTime = attributes.getValue("from");
				hourForecast.get(index).setLocDatetime(localTime);

				Date date = DateServices.getDateFromString(
						localTime.replace("T", " "), "yyyy-MM-dd HH:mm:ss");
				Date dNow = DateServices.GetDateByFormatTimeZone(new Date(),
						"yyyy-MM-dd HH:mm:ss", TimezoneHelper
								.GetTimezoneFromSavedTZ(offset, dst));
				// The comparison is made to the second, so a slot that starts earlier than now in
				// the saved zone counts as past.
				if (date.before(dNow)) {
					skip++;
				}
				date = DateServices.getDateFromString(
						localTime.replace("T", " "), "yyyy-MM-dd HH:mm:ss");
				// Sun times use the slot's date and the saved offset, in the same 'T'-joined form.
				sunrise = DateServices.GetDateByFormat(
						AppSettings.getSunrise(new StringRecord(point.getLatitude(), point.getLongitude()), offset, date),
						"yyyy-MM-dd HH:mm:ss").replace(" ", "T");
				sunset = DateServices.GetDateByFormat(
						AppSettings.getSunset(new StringRecord(point.getLatitude(), point.getLongitude()), offset, date),
						"yyyy-MM-dd HH:mm:ss").replace(" ", "T");

			}

			if (localName.equals("temperature")) {
				tempUnit = attributes.getValue("unit");
				if (!attributes.getValue("value").trim().equals("")) {
					strF = attributes.getValue("value");
					// A value counts as Kelvin when the unit says so or when it lies outside
					// -160..160, e.g. 300 is converted; Celsius is then derived from the rounded
					// Fahrenheit value.
					if ((tempUnit != null && tempUnit.equalsIgnoreCase("kelvin"))
							|| Float.parseFloat(strF) > 160
							|| Float.parseFloat(strF) < -160) {
						tempF = Math
								.round(WeatherUtils.kelvinToFahrenheit(Float.parseFloat(strF)));
					} else {
						tempF = Math.round(Float.parseFloat(strF));
					}
					{
						hourForecast.get(index).setTempF(String.valueOf(tempF));
						hourForecast.get(index).setTempC(
								String.valueOf(WeatherUtils.fahrenheitToCelsius((tempF))));
					}
				} else {
					hourForecast.get(index).setTempF("");
					hourForecast.get(index).setTempC("");
				}
			}
			if (localName.equals("windDirection")) {
				strDir = attributes.getValue("code");
			}
			// An empty mps skips the wind text; the direction comes from the last windDirection
			// seen, so that element must come before windSpeed to match it.
			if (localName.equals("windSpeed") && !attributes.getValue("mps").trim().equals("")) {
			
				strW = attributes.getValue("mps");
				windMph = Math.round(Float.parseFloat(strW));
				hourForecast.get(index).setWind(
						String.valueOf(windMph) + " mph " + strDir);
			}
			if (localName.equals("humidity")) {
				hourForecast.get(index).setHumi(
						attributes.getValue("value") + " "
								+ attributes.getValue("unit"));
			}

			if (localName.equals("symbol")) {

				skyCode = attributes.getValue("number");
				hourForecast.get(index).setSkycode(skyCode);
				// The condition text depends on the weather provider saved in preferences.
				String condition = WeatherIconMapper.skyCodeToCondition(skyCode,
						pref.getWeatherProvider());
				hourForecast.get(index).setCondition(condition);
			}
		}
	}

}
