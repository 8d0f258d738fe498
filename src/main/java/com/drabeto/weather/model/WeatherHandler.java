/*
 * Parses a weather XML feed as a SAX handler and fills one WeatherSet with the current conditions,
 * day forecasts and hourly forecasts of the first "weather" element only. startDocument sets up
 * the shared preferences and the WeatherSet if they are missing. startElement copies attributes
 * into the model as each element opens, and endElement closes the first city so later elements are
 * ignored. Temperatures arrive in Fahrenheit, and each is stored both as received and converted to
 * Celsius. Callers read getWeatherSet and getPoint after parsing; the point is either supplied or
 * built from the feed.
 */
package com.drabeto.weather.model;

import com.drabeto.weather.controller.AppSharedPreferences;
import com.drabeto.weather.controller.DateServices;
import com.drabeto.weather.controller.TimezoneHelper;
import com.drabeto.weather.controller.TimezoneReader;
import com.drabeto.weather.controller.WeatherIconMapper;
import com.drabeto.weather.controller.WeatherUtils;
import com.drabeto.weather.controller.WindDisplay;

import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class WeatherHandler extends DefaultHandler {

	/**
	 * Created in startDocument only when null and kept across documents, so parsing a second feed
	 * with the same handler appends more forecasts to the same set.
	 */
	private WeatherSet weatherSet;
	/**
	 * Passing null lets startElement build the point from the feed's lat and long attributes; a
	 * supplied point keeps its coordinates.
	 */
	private AWGeoPoint point;
	private AppSharedPreferences pref;
	/**
	 * Starts true and is reset in startDocument; once the first "weather" element ends,
	 * startElement returns at once for every later element.
	 */
	private boolean firstCity = true;
	/**
	 * When true the device time zone is used, and the feed's timezone attribute and the coordinate
	 * lookup are skipped.
	 */
	private boolean defaultLocation = false;
	/**
	 * Working values from the "current" element are kept as fields so the feels-like step can
	 * reuse the parsed temperature, wind and humidity. A blank attribute leaves the earlier number
	 * in place, but that step checks the strings, so it never uses a stale number.
	 */
	int temperature = 0;
	float windSpeed = 0;
	float humidity = 0;
	int feelsLike=0;
	String strF="";
	String strH="";
	String strW="";

	public WeatherHandler(AWGeoPoint point, boolean defaultLocation) {
		this.point = point;
		this.defaultLocation = defaultLocation;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// no need
	}

	@Override
	public void endDocument() {
		// no need
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Ending the first city block stops all further element handling for the rest of the
		// document.
		if (localName.equals("weather"))
			firstCity = false;
	}

	public AWGeoPoint getPoint() {
		return this.point;
	}

	public WeatherSet getWeatherSet() {
		return this.weatherSet;
	}

	@Override
	public void startDocument() {
		// Reset so that each new document reads its first city again; pref is needed later to pick
		// the provider for sky-code conditions.
		firstCity = true;
		if (pref == null) {
			pref = AppSharedPreferences.getInstance();
		}
		if (this.weatherSet == null)
			this.weatherSet = new WeatherSet();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		if (!firstCity)
			return;

		if (localName.equals("weather")) {
			// Coordinates come from the feed only when no point was supplied.
			if (this.point == null) {
				this.point = new AWGeoPoint();
				this.point.setLatitude(attributes.getValue("lat"));
				this.point.setLongitude(attributes.getValue("long"));
			}
			// A null or empty location name is filled from the feed, while a supplied point that
			// already has a name keeps it.
			if (this.point.getLocation() == null || this.point.getLocation().equals("")) {
				this.point.setLocation(attributes.getValue("weatherlocationname"));
				this.point.setDetailedAddress(attributes.getValue("weatherfullname"));
			}
			// For the default location the device time zone is used; raw and DST offsets are
			// stored in hours in the hourPrecipitation and uviDescription fields.
			if (defaultLocation) {
				TimeZone tz = TimeZone.getDefault();
				// Float division keeps fractional hours, so an offset of +5:30 (19800000 ms) is
				// stored as "5.5".
				this.weatherSet.getCurrentCondition().setHourPrecipitation(String.valueOf((float) tz.getRawOffset() / TimezoneHelper.HOUR_MIL_FACTOR));
				this.weatherSet.getCurrentCondition().setUviDescription(String.valueOf(tz.getDSTSavings() / TimezoneHelper.HOUR_MIL_FACTOR));
			} else {
				// The feed's timezone attribute holds the raw offset in hours; when it is present
				// the DST field is set to "0".
				String TimeZoneID = attributes.getValue("timezone");
				if (TimeZoneID != null && !TimeZoneID.trim().equals("")) {
					float raw = 0;
					try {
						// Multiplying then dividing by the same factor turns "5.5" into "5.5", so
						// fractional hours survive here as in the default-location branch.
						raw = TimezoneHelper.HOUR_MIL_FACTOR * Float.parseFloat(TimeZoneID);
					}
					catch(NumberFormatException ex) { }
					// For example "-8" gives "-8.0", while "abc" is swallowed by the catch, leaves
					// raw at 0 and gives "0.0".
					this.weatherSet.getCurrentCondition().setHourPrecipitation(String.valueOf(raw / TimezoneHelper.HOUR_MIL_FACTOR));
					this.weatherSet.getCurrentCondition().setUviDescription(String.valueOf(0));
				} else {
					// With no timezone attribute the offset is looked up from the point's
					// coordinates; if the lookup returns null, both fields keep their earlier
					// values.
					AWTimezone oTimezone = new TimezoneReader().GetTimezoneByPoint(this.point);
					if (oTimezone != null) {
						this.weatherSet.getCurrentCondition().setHourPrecipitation(String.valueOf(oTimezone.getRawOffset()));
						this.weatherSet.getCurrentCondition().setUviDescription(String.valueOf(oTimezone.getDstOffset()));
					}
				}
			}
		} else if (localName.equals("current")) {
			// Each attribute read with trim() here must be present, since Attributes.getValue
			// returns null for a missing one. The number is parsed before anything is stored, so a
			// non-numeric value throws NumberFormatException first.
			if (!attributes.getValue("feelslike").trim().equals("")) {
			  int feelsLike = Integer.parseInt(attributes.getValue("feelslike"));
			  this.weatherSet.getCurrentCondition().setFeelsLikeF(attributes.getValue("feelslike"));
			  this.weatherSet.getCurrentCondition().setFeelsLikeC(String.valueOf(WeatherUtils.fahrenheitToCelsius(feelsLike)));
			}else {
			  this.weatherSet.getCurrentCondition().setFeelsLikeF("");
			  this.weatherSet.getCurrentCondition().setFeelsLikeC("");
			}
			
			// The "%" is appended even when the value is blank, so an empty humidity is stored as
			// "%".
			strH = attributes.getValue("humidity").trim();
			if (!strH.trim().equals("")){
				humidity = Float.parseFloat(strH);
			}
			this.weatherSet.getCurrentCondition().setHumi( strH + "%");
			// The sky code must be set before the temperature step below, which may rewrite it,
			// and before the condition lookup at the end.
			this.weatherSet.getCurrentCondition().setSkycode(attributes.getValue("skycode"));
			this.weatherSet.getCurrentCondition().setSunrise(attributes.getValue("sunrise"));
			this.weatherSet.getCurrentCondition().setSunset(attributes.getValue("sunset"));
			
			strF = attributes.getValue("temperature").trim();
			if (!strF.trim().equals("")){
				temperature = Integer.parseInt(strF);
				// For example, a reading of 20 F with sky code "11" is stored as "13". No
				// replacement code matches a later test, so each code changes at most once.
				if (temperature < 23) {
					// below 23 F some sky codes are replaced by others
					if(this.weatherSet.getCurrentCondition().getSkycode().equals("10"))
						this.weatherSet.getCurrentCondition().setSkycode("14");
					if(this.weatherSet.getCurrentCondition().getSkycode().equals("11"))
						this.weatherSet.getCurrentCondition().setSkycode("13");
					if(this.weatherSet.getCurrentCondition().getSkycode().equals("12"))
						this.weatherSet.getCurrentCondition().setSkycode("14");
					if(this.weatherSet.getCurrentCondition().getSkycode().equals("40"))
						this.weatherSet.getCurrentCondition().setSkycode("14");			 
					if(this.weatherSet.getCurrentCondition().getSkycode().equals("39"))
						this.weatherSet.getCurrentCondition().setSkycode("41");
					if(this.weatherSet.getCurrentCondition().getSkycode().equals("45"))
						this.weatherSet.getCurrentCondition().setSkycode("46");
				}
				this.weatherSet.getCurrentCondition().setTempF(strF);
				this.weatherSet.getCurrentCondition().setTempC(String.valueOf(WeatherUtils.fahrenheitToCelsius(temperature)));
			}else{
				this.weatherSet.getCurrentCondition().setTempF("");
				this.weatherSet.getCurrentCondition().setTempC("");
			}			

			this.weatherSet.getCurrentCondition().setUvi(attributes.getValue("uvi"));
			strW = attributes.getValue("winddisplay");
			// The extracted speed is parsed as an int, so it must be a whole number or empty.
			String str = WindDisplay.getWindSpeed(strW);
			if (!str.equals("")){
				windSpeed = Integer.parseInt(str);
			}
			// The computed value replaces the feels-like taken from the attribute above, but only
			// when wind, temperature and humidity were all non-blank in this element; otherwise
			// the attribute value stands.
			if (!str.equals("") && !strF.equals("") && !strH.equals("")){
				feelsLike = WeatherUtils.feelsLike(temperature, windSpeed, humidity);
				this.weatherSet.getCurrentCondition().setFeelsLikeF(String.valueOf(feelsLike));
				this.weatherSet.getCurrentCondition().setFeelsLikeC(String.valueOf(WeatherUtils.fahrenheitToCelsius(feelsLike)));
			}
			
			this.weatherSet.getCurrentCondition().setWind(strW);
										
			// The dewpoint attribute is stored in the accumulated-precipitation field.
			this.weatherSet.getCurrentCondition().setAccumulatedPrecipitation(
				attributes.getValue("dewpoint"));
			this.weatherSet.getCurrentCondition().setPressure(attributes.getValue("pressure"));
			this.weatherSet.getCurrentCondition().setVisibility(attributes.getValue("visibility"));
			// Runs last so that it sees the sky code after any cold-weather substitution.
			String condition = WeatherIconMapper.skyCodeToCondition(this.weatherSet.getCurrentCondition()
				.getSkycode(), pref.getWeatherProvider());
			this.weatherSet.getCurrentCondition().setCondition(condition);
		} else if (localName.equals("forecast")) {
			// A day with both high and low blank is skipped entirely, so no DayForecast is added
			// for it.
			if ((attributes.getValue("high").trim().equals("") && attributes.getValue("low").trim().equals(""))) {
				return;
			}
			// Appending first makes getLastDayForecast return this new entry for every setter
			// below.
			this.weatherSet.getDayForecast().add(new DayForecast());
			this.weatherSet.getLastDayForecast().setDate(attributes.getValue("date"));
			if (!attributes.getValue("high").trim().equals("")){
			  int highTemp = Integer.parseInt(attributes.getValue("high"));
			  this.weatherSet.getLastDayForecast().setHighTempF(attributes.getValue("high"));
			  this.weatherSet.getLastDayForecast().setHighTempC(String.valueOf(WeatherUtils.fahrenheitToCelsius(highTemp)));
			}else{
			  this.weatherSet.getLastDayForecast().setHighTempF("");
			  this.weatherSet.getLastDayForecast().setHighTempC("");
			}
			
			// As with current humidity, a blank value is stored as "%".
			this.weatherSet.getLastDayForecast().setHumidityDay(attributes.getValue("humidityday") + "%");
			if (!attributes.getValue("low").trim().equals("")){
			  int lowTemp = Integer.parseInt(attributes.getValue("low"));
			  this.weatherSet.getLastDayForecast().setLowTempF(attributes.getValue("low"));
			  this.weatherSet.getLastDayForecast().setLowTempC(String.valueOf(WeatherUtils.fahrenheitToCelsius(lowTemp)));
			}else{
			  this.weatherSet.getLastDayForecast().setLowTempF("");
			  this.weatherSet.getLastDayForecast().setLowTempC("");
			}

			this.weatherSet.getLastDayForecast().setPrecipDay(attributes.getValue("precip_day"));
			this.weatherSet.getLastDayForecast().setPrecipNight(attributes.getValue("precip_night"));
			this.weatherSet.getLastDayForecast().setSkycodeday(attributes.getValue("skycodeday"));
			this.weatherSet.getLastDayForecast().setSunrise(attributes.getValue("sunrise"));
			this.weatherSet.getLastDayForecast().setSunset(attributes.getValue("sunset"));
			this.weatherSet.getLastDayForecast().setUvi(attributes.getValue("uvi"));
			this.weatherSet.getLastDayForecast().setWindtextDay(attributes.getValue("windtextday"));
			// The weekday is derived from the date attribute, which must be in yyyy-MM-dd form.
			String str = DateServices.getDayOfWeek(attributes.getValue("date"),"yyyy-MM-dd");
			this.weatherSet.getLastDayForecast().setWeekDay(str);
			String condition = WeatherIconMapper.skyCodeToCondition(this.weatherSet.getLastDayForecast()
					.getSkycodeday(), pref.getWeatherProvider());
			this.weatherSet.getLastDayForecast().setCondition(condition);
		} else if (localName.equals("intraday")) {
			// Every intraday element adds an entry, even with blank values, unlike forecast days.
			this.weatherSet.getHourForecast().add(new HourForecast());
			
			if (!attributes.getValue("feelslike").trim().equals("")){
			  // This local feelsLike, and the temperature below, shadow the fields, so hourly
			  // readings leave the current-condition working values untouched.
			  int feelsLike = Integer.parseInt(attributes.getValue("feelslike"));
			  this.weatherSet.getLastHourForecast().setFeelsLikeF(attributes.getValue("feelslike"));
			  this.weatherSet.getLastHourForecast().setFeelsLikeC(String.valueOf(WeatherUtils.fahrenheitToCelsius(feelsLike)));
			}else{
			  this.weatherSet.getLastHourForecast().setFeelsLikeF("");
			  this.weatherSet.getLastHourForecast().setFeelsLikeC("");
			}
            this.weatherSet.getLastHourForecast().setHumi( attributes.getValue("humidity") + "%");
			this.weatherSet.getLastHourForecast().setLocDatetime(attributes.getValue("locdatetime"));
			this.weatherSet.getLastHourForecast().setPrecip(attributes.getValue("precip"));
			this.weatherSet.getLastHourForecast().setSkycode(attributes.getValue("skycode"));
			
			if (!attributes.getValue("temp").trim().equals("")){
			  int temperature = Integer.parseInt(attributes.getValue("temp"));
			  // The same cold-weather sky-code substitution as for current conditions, applied
			  // before the hourly condition is looked up.
			  if (temperature < 23) {
				// below 23 F some sky codes are replaced by others
				if(this.weatherSet.getLastHourForecast().getSkycode().equals("10"))
					this.weatherSet.getLastHourForecast().setSkycode("14");
				if(this.weatherSet.getLastHourForecast().getSkycode().equals("11"))
					this.weatherSet.getLastHourForecast().setSkycode("13");
				if(this.weatherSet.getLastHourForecast().getSkycode().equals("12"))
					this.weatherSet.getLastHourForecast().setSkycode("14");
				if(this.weatherSet.getLastHourForecast().getSkycode().equals("40"))
					this.weatherSet.getLastHourForecast().setSkycode("14");			 
				if(this.weatherSet.getLastHourForecast().getSkycode().equals("39"))
					this.weatherSet.getLastHourForecast().setSkycode("41");
				if(this.weatherSet.getLastHourForecast().getSkycode().equals("45"))
					this.weatherSet.getLastHourForecast().setSkycode("46");
			   }
			  this.weatherSet.getLastHourForecast().setTempF(attributes.getValue("temp"));
			  this.weatherSet.getLastHourForecast().setTempC(String.valueOf(WeatherUtils.fahrenheitToCelsius(temperature)));
			}else{
			  this.weatherSet.getLastHourForecast().setTempF("");
			  this.weatherSet.getLastHourForecast().setTempC("");
			}
			
			this.weatherSet.getLastHourForecast().setUvi(attributes.getValue("uvi"));
			this.weatherSet.getLastHourForecast().setWind(attributes.getValue("windtext"));
			String condition = WeatherIconMapper.skyCodeToCondition(this.weatherSet.getLastHourForecast()
					.getSkycode(), pref.getWeatherProvider());
			this.weatherSet.getLastHourForecast().setCondition(condition);
		}
	}
}
