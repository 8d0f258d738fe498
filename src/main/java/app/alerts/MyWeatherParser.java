/*
 * Turns one JSON reply into a Session. It first fills any missing location fields and settles a
 * time zone, then copies the current conditions into session.details, and finally appends one
 * WeatherSummary per day and one HourlyForecast per 3-hour step, in reply order. parse() modifies
 * location and pastHourCount as it goes, and it does not reset pastHourCount, so repeated calls on
 * one instance add to the earlier count.
 */
package app.alerts;

import com.drabeto.weather.controller.DateServices;

import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.FloatPair;
import app.model.HourlyForecast;
import app.model.Session;
import app.model.StringRecord;
import app.model.WeatherDetails;
import app.model.WeatherSummary;
import dates.DateFormatter;
import weather.WeatherUtils;

/**
 * Parses the WorldWeatherOnline JSON reply: data.nearest_area, data.time_zone,
 * data.current_condition and the days of data.weather, each with its 3-hourly "hourly" steps.
 * Temperatures come in both scales, wind in mph, pressure in hPa, times in the place's local time.
 * Hours before the present time at the place are counted in pastHourCount for the caller to drop.
 */
public final class MyWeatherParser {
    public final String json;
    public StringRecord location;
    public final boolean defaultLocation;
    /**
     * This is counted over the steps of every day, not only the first day.
     */
    public int pastHourCount = 0;

    /**
     * The location keeps what it has; the reply fills only its empty coordinates and name. The
     * device's own location (defaultLocation) takes the device's time zone.
     */
    public MyWeatherParser(String json, StringRecord location, boolean defaultLocation) {
        this.json = json;
        this.location = location;
        this.defaultLocation = defaultLocation;
    }

    /**
     * Keys read with getString or getJSONArray must be present, or a JSONException ends the parse.
     * Keys read with optString give an empty string when absent.
     */
    public final Session parse() throws JSONException {
        Session session = new Session();
        WeatherDetails details = session.details;
        JSONObject data = new JSONObject(json).getJSONObject("data");

        JSONObject area = data.getJSONArray("nearest_area").getJSONObject(0);
        // A null location is replaced by a new record here, so callers must read this.location
        // afterwards to get the filled record.
        if (location == null) location = new StringRecord();
        // Latitude and longitude are replaced together whenever the first field is empty, even if
        // the second one was already set.
        if (location.first == null || location.first.equals("")) {
            location.first = area.getString("latitude");
            location.second = area.getString("longitude");
        }
        if (location.third == null || location.third.equals("")) {
            location.third = value(area, "areaName");
            // Builds the full name as "area, region, country." with a closing period, e.g.
            // "Springfield, Ohio, United States of America.".
            location.fourth = location.third + ", " + value(area, "region") + ", " + value(area, "country") + ".";
        }

        // Without an offset in the reply the place's zone is looked up; the fields stay empty
        // when that fails too.
        TimeZone timeZone = defaultLocation ? TimeZone.getDefault() : new SimpleTimeZone(0, "GMT");
        // optString yields "" when utcOffset is missing, and that empty value sends control to the
        // lookup branch.
        String utcOffset = data.getJSONArray("time_zone").getJSONObject(0).optString("utcOffset");
        if (defaultLocation) {
            // Millisecond offsets become hours as float text: a raw offset of 3600000 gives "1.0"
            // and no daylight saving gives "0.0".
            details.timeZoneOffset = String.valueOf(timeZone.getRawOffset() / 3600000f);
            details.dstOffset = String.valueOf(timeZone.getDSTSavings() / 3600000f);
        } else if (!utcOffset.trim().equals("")) {
            float offset = DateFormatter.parseFloat(utcOffset);
            // An offset of "5.5" becomes 19800000 ms. The zone has no daylight saving rules, which
            // is why dstOffset is "0".
            timeZone.setRawOffset((int) (offset * 3600000));
            details.timeZoneOffset = String.valueOf(offset);
            details.dstOffset = "0";
        } else {
            // The pair holds the daylight saving offset first and the raw offset second. Both are
            // folded into one fixed offset, e.g. 1 + 1 gives a two-hour zone. A null result leaves
            // the zone at GMT+0.
            FloatPair offsets = AppSettings.fetchTimeZone(location);
            if (offsets != null) {
                timeZone.setRawOffset((int) ((offsets.getFirst() + offsets.getSecond()) * 3600000));
                details.timeZoneOffset = String.valueOf(offsets.getSecond());
                details.dstOffset = String.valueOf(offsets.getFirst());
            }
        }

        JSONObject current = data.getJSONArray("current_condition").getJSONObject(0);
        details.temperature = current.getString("temp_F");
        details.temperatureCelsius = current.getString("temp_C");
        details.feelsLike = current.getString("FeelsLikeF");
        details.feelsLikeCelsius = current.getString("FeelsLikeC");
        details.icon = current.getString("weatherCode");
        details.description = WeatherUtils.getDescription(details.icon, "WorldWeatherOnline.com");
        // Wind reads like "11 mph NNW", the same form ObsXmlHandler builds from its own units.
        details.wind = current.getString("windspeedMiles") + " mph " + current.getString("winddir16Point");
        details.humidity = current.getString("humidity");
        details.visibility = current.optString("visibility");
        details.pressure = current.getString("pressure") + " hPa";
        details.uvIndex = current.optString("uvIndex");

        // Each step time is compared against this value to decide whether it is past.
        Date now = DateServices.GetDateByFormatTimeZone(new Date(), "yyyy-MM-dd HH:mm:ss", timeZone);
        JSONArray days = data.getJSONArray("weather");
        for (int i = 0; i < days.length(); i++) {
            JSONObject item = days.getJSONObject(i);
            WeatherSummary day = new WeatherSummary();
            day.date = item.getString("date");
            day.dayName = DateServices.getDayOfWeek(day.date, "yyyy-MM-dd");
            day.highTemp = item.getString("maxtempF");
            day.highTempCelsius = item.getString("maxtempC");
            day.lowTemp = item.getString("mintempF");
            day.lowTempCelsius = item.getString("mintempC");
            day.uvText = item.optString("uvIndex");
            JSONObject astronomy = item.getJSONArray("astronomy").getJSONObject(0);
            day.sunrise = DateFormatter.combineDateTime(day.date, astronomy.getString("sunrise"));
            day.sunset = DateFormatter.combineDateTime(day.date, astronomy.getString("sunset"));
            // The first day's sunrise and sunset also serve as the current ones.
            if (i == 0) {
                details.sunrise = day.sunrise;
                details.sunset = day.sunset;
            }
            JSONArray steps = item.getJSONArray("hourly");
            for (int j = 0; j < steps.length(); j++) {
                JSONObject step = steps.getJSONObject(j);
                HourlyForecast hour = new HourlyForecast();
                hour.time = DateFormatter.combineDateTime(day.date, step.getString("time"));
                hour.temp = step.getString("tempF");
                hour.tempCelsius = step.getString("tempC");
                hour.icon = step.getString("weatherCode");
                hour.description = WeatherUtils.getDescription(hour.icon, "WorldWeatherOnline.com");
                hour.humidity = step.getString("humidity");
                hour.wind = step.getString("windspeedMiles") + " mph " + step.getString("winddir16Point");
                hour.precip = step.optString("chanceofrain");
                // Pressure and UV share one field, split by "|", e.g. "1012 hPa|5". A missing
                // uvIndex leaves "1012 hPa|".
                hour.pressure = step.getString("pressure") + " hPa|" + step.optString("uvIndex");
                // The midday step stands for the whole day; the first day's gives the dew point.
                if (step.getString("time").equals("1200")) {
                    day.icon = hour.icon;
                    day.description = hour.description;
                    day.humidityText = hour.humidity;
                    day.pop = hour.precip;
                    day.windSpeed = hour.wind;
                    // Unlike the hourly field, the day's pressure carries no UV part.
                    day.pressure = step.getString("pressure") + " hPa";
                    if (i == 0) details.dewPoint = step.optString("DewPointF");
                }
                // Any "T" in the combined time is turned into a space so the text matches the
                // parse pattern.
                if (DateServices.getDateFromString(hour.time.replace("T", " "), "yyyy-MM-dd HH:mm:ss").before(now)) {
                    pastHourCount++;
                }
                // Past steps are still added; pastHourCount only records how many there are.
                session.hours.add(hour);
            }
            session.days.add(day);
        }
        return session;
    }

    /**
     * The text of a field given as [{"value": ...}].
     */
    private static String value(JSONObject parent, String key) throws JSONException {
        // {"areaName":[{"value":"X"}]} gives "X". A missing key or an empty array throws.
        return parent.getJSONArray(key).getJSONObject(0).getString("value");
    }
}
