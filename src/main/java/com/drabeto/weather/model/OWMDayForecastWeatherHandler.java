/*
 * Builds a list of DayForecast entries from the SAX events of a daily forecast XML document, one
 * entry per time element, and counts how many of those days fall before today in the saved time
 * zone. Each time element appends an entry, and the temperature, wind, humidity and symbol
 * elements that follow write into that latest entry, so they need a time element before them.
 * Elements after the end of the first forecast element are ignored.
 */
package com.drabeto.weather.model;

import com.drabeto.weather.controller.AppSharedPreferences;
import com.drabeto.weather.controller.DateServices;
import com.drabeto.weather.controller.TimezoneHelper;
import com.drabeto.weather.controller.WeatherIconMapper;
import com.drabeto.weather.controller.WeatherUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class OWMDayForecastWeatherHandler extends DefaultHandler {

	private List<DayForecast> dayForecast = null;
	private AppSharedPreferences pref;

	public List<DayForecast> getDayForecast() {
		return dayForecast;
	}

	boolean firstCity = true;
	/**
	 * index points at the last appended entry and skip counts past days; tempF and strF are reused
	 * for both min and max.
	 */
	int tempF = 0, windMph = 0, skip = 0, index = -1;
	String strF = "", tempUnit = "", strW = "", strDir = "", skyCode = "";
	/**
	 * Saved offset and DST strings, which TimezoneHelper turns into the zone used to decide what
	 * today is.
	 */
	String offset, dst;

	public OWMDayForecastWeatherHandler(String offset, String dst) {
		pref = AppSharedPreferences.getInstance();
		this.offset = offset;
		this.dst = dst;
	}

	/**
	 * Number of days dated before today, for callers to skip.
	 */
	public int SkipDays() {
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
		// Each parse starts with an empty list.
		dayForecast = new ArrayList<DayForecast>();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		if (firstCity) {

			if (localName.equals("time")) {
				// The entry's day is compared with today's date in the saved zone, taken at
				// yyyy-MM-dd, so a day equal to today does not add to skip.
				Date date = DateServices.getDateFromString(
						attributes.getValue("day"), "yyyy-MM-dd");
				Date dNow = DateServices.GetDateByFormatTimeZone(new Date(),
						"yyyy-MM-dd", TimezoneHelper
								.GetTimezoneFromSavedTZ(offset, dst));
				if (date.before(dNow)) {
					skip++;
				}
				dayForecast.add(new DayForecast());

				index = dayForecast.size() - 1;
				dayForecast.get(index).setDate(attributes.getValue("day"));
				String day = DateServices.getDayOfWeek(
						attributes.getValue("day"), "yyyy-MM-dd");
				dayForecast.get(index).setWeekDay(day);

			}
			if (localName.equals("temperature")) {
				tempUnit = attributes.getValue("unit");
				if (!attributes.getValue("min").trim().equals("")) {
					strF = attributes.getValue("min");
					// A 'kelvin' unit or a min outside -160..160 counts as Kelvin, e.g. 280 is
					// converted by kelvinToFahrenheit; max uses only the unit and the above-160
					// test.
					if ((tempUnit != null && tempUnit.equalsIgnoreCase("kelvin"))
							|| Float.parseFloat(strF) > 160
							|| Float.parseFloat(strF) < -160) {
						tempF = Math
								.round(WeatherUtils.kelvinToFahrenheit(Float.parseFloat(strF)));
					} else {
						tempF = Math.round(Float.parseFloat(strF));
					}
					{
						dayForecast.get(index).setLowTempF(String.valueOf(tempF));
						dayForecast.get(index).setLowTempC(
								String.valueOf(WeatherUtils.fahrenheitToCelsius((tempF))));
					}
				} else {
					dayForecast.get(index).setLowTempF("");
					dayForecast.get(index).setLowTempC("");
				}
				if (!attributes.getValue("max").trim().equals("")) {
					strF = attributes.getValue("max");
					if ((tempUnit != null && tempUnit.equalsIgnoreCase("kelvin"))
							|| Float.parseFloat(strF) > 160) {
						tempF = Math
								.round(WeatherUtils.kelvinToFahrenheit(Float.parseFloat(strF)));
					} else {
						tempF = Math.round(Float.parseFloat(strF));
					}
					{
						dayForecast.get(index).setHighTempF(String.valueOf(tempF));
						dayForecast.get(index).setHighTempC(
								String.valueOf(WeatherUtils.fahrenheitToCelsius((tempF))));
					}
				} else {
					dayForecast.get(index).setHighTempF("");
					dayForecast.get(index).setHighTempC("");
				}
			}
			if (localName.equals("windDirection")) {
				// The code is remembered so the next windSpeed can append it; a speed that comes
				// before any direction uses the previous code or an empty one.
				strDir = attributes.getValue("code");
			}
			if (localName.equals("windSpeed")) {
				// The mps attribute is rounded, e.g. 3.6 gives '4 mph ' plus the remembered
				// direction code; an empty mps leaves the wind text unset.
				if (!attributes.getValue("mps").trim().equals("")) {
					strW = attributes.getValue("mps");
					windMph = Math.round(Float.parseFloat(strW));
					dayForecast.get(index).setWindtextDay(
							String.valueOf(windMph) + " mph " + strDir);
				}
			}
			if (localName.equals("humidity")) {
				dayForecast.get(index).setHumidityDay(
						attributes.getValue("value") + " "
								+ attributes.getValue("unit"));
			}

			if (localName.equals("symbol")) {

				skyCode = attributes.getValue("number");
				dayForecast.get(index).setSkycodeday(skyCode);
				// The sky code maps to a condition for the weather provider saved in preferences.
				String condition = WeatherIconMapper.skyCodeToCondition(skyCode,
						pref.getWeatherProvider());
				dayForecast.get(index).setCondition(condition);
			}
		}
	}

}
