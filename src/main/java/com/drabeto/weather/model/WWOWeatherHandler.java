/*
 * Turns a World Weather Online style XML forecast, fed through SAX callbacks, into a WeatherSet
 * and fills in the location point. startElement sets one boolean flag per element of interest,
 * characters reads the text of whichever flags are set, and endElement clears them again. Which
 * flags an element may set depends on the section it is in (current_condition, weather, or hourly
 * inside weather), so tags such as humidity or weatherCode go to different targets. startDocument
 * must run before any startElement, since the weather and hourly branches append to the WeatherSet
 * it creates. After parsing, getWeatherSet, getPoint and SkipHours return the results.
 */
package com.drabeto.weather.model;

import com.drabeto.weather.controller.AppSharedPreferences;
import com.drabeto.weather.controller.DateServices;
import com.drabeto.weather.controller.TimezoneHelper;
import com.drabeto.weather.controller.TimezoneReader;
import com.drabeto.weather.controller.WeatherIconMapper;

import java.util.Date;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class WWOWeatherHandler extends DefaultHandler {

	/**
	 * One flag per tracked element, each true only between that element's start and end tags;
	 * characters reads several of them together to tell which section a value belongs to.
	 */
	private boolean b_nearest_area;
	private boolean b_areaName;
	private boolean b_country;
	private boolean b_region;
	private boolean b_latitude;
	private boolean b_longitude;

	private boolean b_time_zone;
	private boolean b_utcOffset;

	private boolean b_current_condition;
	private boolean b_temp_c;
	private boolean b_temp_f;
	private boolean b_skycode;
	private boolean b_windspeedMiles;
	private boolean b_winddir16Point;
	private boolean b_humi;
	private boolean b_visibility;
	private boolean b_pressure;
	private boolean b_feels_like_c;
	private boolean b_feels_like_f;
	private boolean b_weatherDesc;
	
	private boolean b_weather;

	private boolean b_d_date;
	private boolean b_d_sunrise;
	private boolean b_d_sunset;
	private boolean b_d_high_c;
	private boolean b_d_high_f;
	private boolean b_d_low_c;
	private boolean b_d_low_f;
	private boolean b_d_uvi;
	/**
	 * True until the first weather element ends, so only the first day's sunrise, sunset, UV index
	 * and midday dew point are also copied into the current condition.
	 */
	private boolean firstDay = true;
	/**
	 * Set from each hourly time value and kept until the next one, so the fields that follow a
	 * time of "1200" feed the day forecast as well as the hour forecast.
	 */
	private boolean midDay = true;
	private boolean midNight = true;
	/**
	 * When true, the time zone offsets come from the device default zone and the utcOffset text is
	 * ignored.
	 */
	private boolean defaultLocation = false;

	private boolean b_hourly;
	private boolean b_h_locdatetime;
	private boolean b_h_temp_c;
	private boolean b_h_temp_f;
	private boolean b_h_skycode;
	private boolean b_h_windspeedMiles;
	private boolean b_h_winddir16Point;
	private boolean b_h_humidity;
	private boolean b_h_precip;
	private boolean b_h_pressure;
	private boolean b_h_dewpoint;
	private boolean b_h_feelslike_c;
	private boolean b_h_feelslike_f;

	private WeatherIconMapper wim;
	private AppSharedPreferences pref;
	private WeatherSet weatherSet;

	private AWGeoPoint point;

	private String det_address;
	/**
	 * Holds the current wind speed until winddir16Point arrives, so the two are joined into one
	 * string such as "11 mph NW".
	 */
	private String strW = "";
	private String strW_h = "";
	/**
	 * Date of the day being parsed; the sunrise, sunset and hourly time conversions rely on the
	 * date element coming before them within each weather block.
	 */
	private String d_date = "";

	/**
	 * Set when utcOffset is read and later used to get "now" in the forecast's zone when counting
	 * past hours; it stays null if no utcOffset text is seen.
	 */
	private TimeZone tz;
	private Date h_time;
	private Date n_time;
	/**
	 * Number of hourly entries whose local time falls before the current time in tz, counted
	 * across all days.
	 */
	int skip = 0;
	public int SkipHours(){
		return skip;
	}

	/**
	 * The point may be null, and characters then creates one; any latitude, longitude, name or
	 * detailed address already set on it is kept, because nearest_area text only fills fields that
	 * are null or empty.
	 */
	public WWOWeatherHandler(AWGeoPoint p, boolean defaultLocation) {
		this.point = p;
		this.defaultLocation = defaultLocation;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Trimmed, so whitespace between elements comes through as an empty string.
		String tmp = new String(ch, start, length).trim();

		if (b_nearest_area) {
			if (point == null)
				point = new AWGeoPoint();
			if (b_latitude && (point.getLatitude() == null || point.getLatitude().equals("")))
				point.setLatitude(tmp);
			if (b_longitude && (point.getLongitude() == null || point.getLongitude().equals("")))
				point.setLongitude(tmp);
			if (b_areaName && (point.getLocation() == null || point.getLocation().equals(""))){
				point.setLocation(tmp);
				det_address = tmp;
			}
			// Region and country are appended to the area name, giving e.g. "Paris, Ile-de-France,
			// France."; the detailed address is stored only once country is reached.
			if (b_region)
				det_address = det_address + ", " + tmp;
			if (b_country) {
				det_address = det_address + ", " + tmp + ".";
				if ((point.getDetailedAddress() == null || point.getDetailedAddress().equals("")))
					point.setDetailedAddress(det_address);
			}

		}

		if (b_time_zone && b_utcOffset) {
			// With defaultLocation, offsets in hours are the default zone's raw offset and DST
			// savings, each divided by HOUR_MIL_FACTOR, stored through setHourPrecipitation and
			// setUviDescription.
			tz = TimeZone.getDefault();
			if (defaultLocation) {
				weatherSet.getCurrentCondition().setHourPrecipitation(String.valueOf(tz.getRawOffset() / TimezoneHelper.HOUR_MIL_FACTOR));
				weatherSet.getCurrentCondition().setUviDescription(String.valueOf(tz.getDSTSavings() / TimezoneHelper.HOUR_MIL_FACTOR));
			} else if (tmp != null && !tmp.trim().equals("")) {
				// Example: utcOffset "5.5" gives a raw offset of 5.5 times HOUR_MIL_FACTOR, hour
				// precipitation "5.5" and UVI description "0"; text that does not parse leaves
				// offset at 0.
				float offset = 0;
				try {
					offset = Float.parseFloat(tmp);
				} catch (NumberFormatException e) {

				}
				tz.setRawOffset((int) (offset * TimezoneHelper.HOUR_MIL_FACTOR));
				weatherSet.getCurrentCondition().setHourPrecipitation(String.valueOf(offset));
				weatherSet.getCurrentCondition().setUviDescription("0");
			} else {
				// With no offset text, the zone is looked up from the point, and the raw and DST
				// offsets are added together into one raw offset.
				TimezoneReader tr = new TimezoneReader();
				AWTimezone awt = tr.GetTimezoneByPoint(point);
				tz.setRawOffset((int) (awt.getRawOffset() * TimezoneHelper.HOUR_MIL_FACTOR + awt.getDstOffset() * TimezoneHelper.HOUR_MIL_FACTOR));
				if (tz != null) {
					weatherSet.getCurrentCondition().setHourPrecipitation(String.valueOf(awt.getRawOffset()));
					weatherSet.getCurrentCondition().setUviDescription(String.valueOf(awt.getDstOffset()));
				}
			}

		}

		if (b_current_condition) {
			if (b_temp_c)
				weatherSet.getCurrentCondition().setTempC(tmp);
			if (b_temp_f)
				weatherSet.getCurrentCondition().setTempF(tmp);
			if (b_skycode) {
				weatherSet.getCurrentCondition().setSkycode(tmp);
				// The sky code is mapped to a condition name according to the weather provider set
				// in preferences.
				String cond = WeatherIconMapper.skyCodeToCondition(weatherSet.getCurrentCondition().getSkycode(), pref.getWeatherProvider());
				weatherSet.getCurrentCondition().setCondition(cond);
			}
			if(b_weatherDesc){
				// Description keywords replace the code and condition from weatherCode; whichever
				// of the two elements comes later wins, and among the keywords the last match
				// wins, so "Blowing Sand" yields "20" and "sand".
				if(tmp.contains("Dust")){
					weatherSet.getCurrentCondition().setSkycode("10");
					weatherSet.getCurrentCondition().setCondition("dust");
				}
				if(tmp.contains("Sand")){
					weatherSet.getCurrentCondition().setSkycode("20");
					weatherSet.getCurrentCondition().setCondition("sand");
				}
				if(tmp.contains("Smoke")){
					weatherSet.getCurrentCondition().setSkycode("30");
					weatherSet.getCurrentCondition().setCondition("smoke");
				}
				if(tmp.contains("Sunny")){
					weatherSet.getCurrentCondition().setSkycode("40");
					weatherSet.getCurrentCondition().setCondition("sunny");
				}
			}

			if (b_windspeedMiles)
				strW = tmp;
			if (b_winddir16Point) {
				strW = strW + " mph " + tmp;
				weatherSet.getCurrentCondition().setWind(strW);
			}
			if (b_humi)
				weatherSet.getCurrentCondition().setHumi(tmp + "%");

			if (b_visibility)
				weatherSet.getCurrentCondition().setVisibility(tmp);
			if (b_pressure)
				weatherSet.getCurrentCondition().setPressure(tmp + " hpa");
			if (b_feels_like_c) {
				weatherSet.getCurrentCondition().setFeelsLikeC(tmp);
			}
			if (b_feels_like_f) {
				weatherSet.getCurrentCondition().setFeelsLikeF(tmp);
			}
		}
		if (b_weather) {
			// Values in a weather block go to getLastDayForecast(), while startElement appends a
			// new DayForecast at each weather tag.
			if (b_d_date) {
				d_date = tmp;
				weatherSet.getLastDayForecast().setDate(d_date);
				String dayOfWeek = DateServices.getDayOfWeek(d_date, "yyyy-MM-dd");
				weatherSet.getLastDayForecast().setWeekDay(dayOfWeek);
			}
			if (b_d_sunrise & firstDay) {
				if(tmp != null && !tmp.equals(""))
					weatherSet.getCurrentCondition().setSunrise(DateServices.getTLocalTimeFormat(d_date, tmp));
			}
			if (b_d_sunset & firstDay)
				weatherSet.getCurrentCondition().setSunset(DateServices.getTLocalTimeFormat(d_date, tmp));
			if (b_d_sunrise)
				weatherSet.getLastDayForecast().setSunrise(DateServices.getTLocalTimeFormat(d_date, tmp));
			if (b_d_sunset)
				weatherSet.getLastDayForecast().setSunset(DateServices.getTLocalTimeFormat(d_date, tmp));
			if (b_d_uvi & firstDay)
				weatherSet.getCurrentCondition().setUvi(tmp);
			if (b_d_uvi)
				weatherSet.getLastDayForecast().setUvi(tmp);
			if (b_d_high_c)
				weatherSet.getLastDayForecast().setHighTempC(tmp);
			if (b_d_high_f)
				weatherSet.getLastDayForecast().setHighTempF(tmp);
			if (b_d_low_c)
				weatherSet.getLastDayForecast().setLowTempC(tmp);
			if (b_d_low_f)
				weatherSet.getLastDayForecast().setLowTempF(tmp);
			if (b_hourly) {
				// Example: time "1200" sets midDay true and midNight false; time "0" does the
				// reverse; any other time clears both.
				if (b_h_locdatetime) {
					if (tmp.equals("1200"))
						midDay = true;
					else
						midDay = false;
					if (tmp.equals("0"))
						midNight = true;
					else
						midNight = false;
				}
				// The midnight entry's precipitation becomes the day's night precipitation, e.g.
				// "0.2 mm".
				if (midNight & b_h_precip)
					weatherSet.getLastDayForecast().setPrecipNight(tmp + " mm");
				if (midDay) {
					// On the first day, the dew point of the midday entry is stored through
					// setAccumulatedPrecipitation.
					if (b_h_dewpoint & firstDay)
						weatherSet.getCurrentCondition().setAccumulatedPrecipitation(tmp);
					if (b_h_humidity)
						{weatherSet.getLastDayForecast().setHumidityDay(tmp + "%");
						}
					if (b_h_precip)
						weatherSet.getLastDayForecast().setPrecipDay(tmp + " mm");
					if (b_h_skycode) {
						weatherSet.getLastDayForecast().setSkycodeday(tmp);
						String cond = WeatherIconMapper.skyCodeToCondition(weatherSet.getLastDayForecast().getSkycodeday(), pref.getWeatherProvider());
						weatherSet.getLastDayForecast().setCondition(cond);
					}
					// The midday wind is written to the day forecast as speed, " mph ", direction;
					// the hourly wind below uses a plain space, e.g. "11 NW".
					if (b_h_windspeedMiles)
						strW_h = tmp;
					if (b_h_winddir16Point) {
						weatherSet.getLastDayForecast().setWindtextDay(strW_h + " mph " + tmp);
					}
				}
				
				if (b_h_locdatetime) {
					if(tmp != null && !tmp.equals("")){
						// The hour is turned into a full local timestamp on d_date, then compared
						// with the current time in tz to decide whether it counts toward skip.
						String tmpLoc = DateServices.getTLocalTimeFormatFromWWO(d_date, tmp);
						h_time = DateServices.getDateFromString(tmpLoc.replace("T", " "), "yyyy-MM-dd HH:mm:ss");
						n_time = DateServices.GetDateByFormatTimeZone(new Date(), "yyyy-MM-dd HH:mm:ss", tz);
						// count forecast hours that already lie in the past
						if(h_time.before(n_time))
							skip++;
						weatherSet.getLastHourForecast().setLocDatetime(tmpLoc);
					}
				}
				if (b_h_temp_c)
					weatherSet.getLastHourForecast().setTempC(tmp);
				if (b_h_temp_f)
					weatherSet.getLastHourForecast().setTempF(tmp);
				if (b_h_feelslike_c) {
					weatherSet.getLastHourForecast().setFeelsLikeC(tmp);
				}
				if (b_h_feelslike_f) {
					weatherSet.getLastHourForecast().setFeelsLikeF(tmp);
				}
				if (b_h_humidity)
					weatherSet.getLastHourForecast().setHumi(tmp + "%");
				if (b_h_precip)
					weatherSet.getLastHourForecast().setPrecip(tmp + " mm");
				if (b_h_skycode) {
					weatherSet.getLastHourForecast().setSkycode(tmp);
					String cond = WeatherIconMapper.skyCodeToCondition(weatherSet.getLastHourForecast().getSkycode(), pref.getWeatherProvider());
					weatherSet.getLastHourForecast().setCondition(cond);
				}
				if (b_h_windspeedMiles)
					strW_h = tmp;
				if (b_h_winddir16Point) {
					strW_h = strW_h + " " + tmp;
					weatherSet.getLastHourForecast().setWind(strW_h);
				}
				if (b_h_pressure)
					weatherSet.getLastHourForecast().setPressure(tmp + " hpa");
			}
		}
	}

	@Override
	public void endDocument() {

	}

	@Override
	public void endElement(String uri, String localName, String name) {
		// firstDay is cleared as soon as the first weather block closes, before b_weather is
		// cleared.
		if (localName.equals("weather"))
			firstDay = false;
		if (localName.equals("areaName"))
			b_areaName = false;
		if (localName.equals("country"))
			b_country = false;
		if (localName.equals("region"))
			b_region = false;
		if (localName.equals("latitude"))
			b_latitude = false;
		if (localName.equals("longitude"))
			b_longitude = false;
		if (localName.equals("time_zone")) 
			b_time_zone = false;
		if (localName.equals("utcOffset")) 
				b_utcOffset = false;
		if (localName.equals("current_condition")) 
			b_current_condition = false;
		// Tags shared between sections (humidity, pressure, weatherCode, windspeedMiles and
		// others) are cleared only under the section state that set them, so a tag in one section
		// never resets another section's flag.
		if (b_current_condition && !b_weather && !b_hourly) {
			if (localName.equals("temp_C"))
				b_temp_c = false;
			if (localName.equals("temp_F"))
				b_temp_f = false;
			if (localName.equals("weatherCode"))
				b_skycode = false;
			if (localName.equals("windspeedMiles"))
				b_windspeedMiles = false;
			if (localName.equals("winddir16Point"))
				b_winddir16Point = false;
			if (localName.equals("visibility"))
				b_visibility = false;
			if (localName.equals("humidity"))
				b_humi = false;
			if (localName.equals("pressure"))
				b_pressure = false;
			if (localName.equals("FeelsLikeC"))
				b_feels_like_c = false;
			if (localName.equals("FeelsLikeF"))
				b_feels_like_f = false;
			if(localName.equals("weatherDesc"))
				b_weatherDesc = false;
		}
		if (localName.equals("weather")) 
			b_weather = false;
		if (!b_current_condition && b_weather && !b_hourly) {
			if (localName.equals("date"))
				b_d_date = false;
			if (localName.equals("sunrise"))
				b_d_sunrise = false;
			if (localName.equals("sunset"))
				b_d_sunset = false;
			if (localName.equals("maxtempC"))
				b_d_high_c = false;
			if (localName.equals("maxtempF"))
				b_d_high_f = false;
			if (localName.equals("mintempC"))
				b_d_low_c = false;
			if (localName.equals("mintempF"))
				b_d_low_f = false;
			if (localName.equals("uvIndex"))
				b_d_uvi = false;
		}
		if (localName.equals("hourly")) 
			b_hourly = false;
		// Hourly flags are cleared only while still inside both weather and hourly, matching the
		// state startElement used to set them.
		if (!b_current_condition && b_weather && b_hourly) {
			if (localName.equals("time"))
				b_h_locdatetime = false;
			if (localName.equals("tempC"))
				b_h_temp_c = false;
			if (localName.equals("tempF"))
				b_h_temp_f = false;
			if (localName.equals("windspeedMiles"))
				b_h_windspeedMiles = false;
			if (localName.equals("winddir16Point"))
				b_h_winddir16Point = false;
			if (localName.equals("weatherCode"))
				b_h_skycode = false;
			if (localName.equals("precipMM"))
				b_h_precip = false;
			if (localName.equals("humidity"))
				b_h_humidity = false;
			if (localName.equals("pressure"))
				b_h_pressure = false;
			if (localName.equals("DewPointF"))
				b_h_dewpoint = false;
			if (localName.equals("FeelsLikeC"))
				b_h_feelslike_c = false;
			if (localName.equals("FeelsLikeF"))
				b_h_feelslike_f = false;
		}
	}

	/**
	 * Returns the point passed to the constructor, or the one created during parsing, with
	 * nearest_area values filled into any empty fields.
	 */
	public AWGeoPoint getPoint() {
		return point;
	}

	public WeatherSet getWeatherSet() {
		return weatherSet;
	}

	@Override
	public void startDocument() {
		if (wim == null)
			wim = new WeatherIconMapper();
		if (pref == null)
			pref = AppSharedPreferences.getInstance();
		if (weatherSet == null)
			weatherSet = new WeatherSet();

	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes atts) {
		if (localName.equals("nearest_area"))
			b_nearest_area = true;
		if (localName.equals("areaName"))
			b_areaName = true;
		if (localName.equals("country"))
			b_country = true;
		if (localName.equals("region"))
			b_region = true;
		if (localName.equals("latitude"))
			b_latitude = true;
		if (localName.equals("longitude"))
			b_longitude = true;
		if (localName.equals("time_zone"))
				b_time_zone = true;
		if (localName.equals("utcOffset")) 
				b_utcOffset = true;
		if (localName.equals("current_condition"))
			b_current_condition = true;
		// Current-condition fields are recognised only outside weather and hourly blocks, because
		// the same tag names appear there too.
		if (b_current_condition && !b_weather && !b_hourly) {
			if (localName.equals("temp_C"))
				b_temp_c = true;
			if (localName.equals("temp_F"))
				b_temp_f = true;
			if (localName.equals("weatherCode"))
				b_skycode = true;
			if (localName.equals("windspeedMiles"))
				b_windspeedMiles = true;
			if (localName.equals("winddir16Point"))
				b_winddir16Point = true;
			if (localName.equals("visibility"))
				b_visibility = true;
			if (localName.equals("humidity"))
				b_humi = true;
			if (localName.equals("pressure"))
				b_pressure = true;
			if (localName.equals("FeelsLikeC"))
				b_feels_like_c = true;
			if (localName.equals("FeelsLikeF"))
				b_feels_like_f = true;
			if(localName.equals("weatherDesc"))
				b_weatherDesc = true;
			}
		if (localName.equals("weather")){
			b_weather = true;
			// Each weather element opens a new DayForecast that its date, temperature and hourly
			// midday values then fill.
			weatherSet.getDayForecast().add(new DayForecast());
		}
		if (!b_current_condition && b_weather && !b_hourly) {
			if (localName.equals("date"))
				b_d_date = true;
			if (localName.equals("sunrise"))
				b_d_sunrise = true;
			if (localName.equals("sunset"))
				b_d_sunset = true;
			if (localName.equals("maxtempC"))
				b_d_high_c = true;
			if (localName.equals("maxtempF"))
				b_d_high_f = true;
			if (localName.equals("mintempC"))
				b_d_low_c = true;
			if (localName.equals("mintempF"))
				b_d_low_f = true;
			if (localName.equals("uvIndex")) 
				b_d_uvi = true;
				}
		if (localName.equals("hourly")) {
			b_hourly = true;
			// Each hourly element opens a new HourForecast, the target of the
			// getLastHourForecast() writes in characters.
			weatherSet.getHourForecast().add(new HourForecast());
		}
		// Hourly fields need the enclosing weather flag as well, so an hourly block outside a
		// weather element is not read into the hour forecast.
		if (!b_current_condition && b_weather && b_hourly) {
				if (localName.equals("time")) 
					b_h_locdatetime = true;
			if (localName.equals("tempC")) 
				b_h_temp_c = true;
			if (localName.equals("tempF")) 
				b_h_temp_f = true;
			if (localName.equals("windspeedMiles")) 
				b_h_windspeedMiles = true;
			if (localName.equals("winddir16Point")) 
				b_h_winddir16Point = true;
			if (localName.equals("weatherCode")) 
				b_h_skycode = true;
			if (localName.equals("precipMM")) 
				b_h_precip = true;
			if (localName.equals("humidity")) 
				b_h_humidity = true;
			if (localName.equals("pressure")) 
				b_h_pressure = true;
			if (localName.equals("DewPointF"))
				b_h_dewpoint = true;
			if (localName.equals("FeelsLikeC"))
				b_h_feelslike_c = true;
			if (localName.equals("FeelsLikeF"))
				b_h_feelslike_f = true;
		}
	}
}
