/*
 * Parses one JSON weather payload into a Session: current conditions from object "c", then daily
 * entries from "s"/"ds", then hourly entries from each "f"/"ds" element's "tfs" array. Each
 * section sits in its own try block, so a failure in one is logged and the later sections still
 * run on the same Session. Missing keys become empty strings, and the values "-999" and "nan" are
 * treated as absent. The current-conditions section sets the shared timeZone, locationData and
 * temperatureValue fields, and the daily and hourly sections then read timeZone to count entries
 * that lie in the past.
 */
package app.alerts;

import android.util.Log;
import com.drabeto.weather.controller.DateServices;

import java.util.Date;
import java.util.TimeZone;

import app.model.FloatPair;
import app.model.HourlyForecast;
import app.model.Session;
import app.model.StringRecord;
import app.model.WeatherSummary;
import weather.WeatherUtils;
import dates.DateFormatter;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WeatherJsonParser {
    /**
     * Always filled from AppSettings.getInstance() by the constructor, because the field has no
     * initializer and is still null when the constructor checks it.
     */
    public AppSettings dataHelper;
    public String jsonText;
    public StringRecord locationData;
    /**
     * When true, offsets come from the device's default zone and the payload's "tz" value is
     * ignored.
     */
    public boolean fixedOffset;
    /**
     * Set only when parse had to create locationData itself. It gates filling the coordinates from
     * the "url" field.
     */
    public boolean locationFilled;
    /**
     * Scratch value reused across sections: current temperature, then each day's high and low,
     * then each hour's temperature. The current value must be set before the computed feels-like
     * step reads it.
     */
    public float temperatureValue;
    /**
     * Hourly entries earlier than now in timeZone. It is increased by parse and never reset.
     */
    public int pastHourCount;
    /**
     * Daily entries dated before today in timeZone. It is increased by parse and never reset.
     */
    public int pastDayCount;
    /**
     * Stays null unless the current section finds a usable "tz" value.
     */
    public TimeZone timeZone = null;

    /**
     * The caller may pass a null location; parse then creates one and may fill its name and
     * coordinates from the payload.
     */
    public WeatherJsonParser(String jsonText, StringRecord location, boolean fixedOffset) {
        this.fixedOffset = false;
        this.locationFilled = false;
        this.temperatureValue = 0.0f;
        this.jsonText = "";
        this.pastHourCount = 0;
        this.pastDayCount = 0;
        if (this.dataHelper == null) {
            this.dataHelper = AppSettings.getInstance();
        }
        this.jsonText = jsonText;
        this.locationData = location;
        this.fixedOffset = fixedOffset;
    }

    /**
     * Returns null only when "c" has neither "wx" nor "f". A malformed document or a missing "c"
     * object throws, is logged, and still yields a Session, possibly with no details, days or
     * hours.
     */
    public final Session parse() {
        Session currentNode = new Session();
        JSONObject root = null;

        String locationName;
        JSONObject summary;
        try {
            root = new JSONObject(this.jsonText);
            summary = root.getJSONObject("c");
            // org.json's getJSONObject throws for a missing key rather than returning null; that
            // exception lands in the outer catch, and the daily and hourly sections still run.
            if (summary == null) return null;

            try {
                locationName = summary.getString("ln");
            } catch (Exception ignored) {
                locationName = "";
            }

            String url;
            try {
                url = summary.getString("url");
            } catch (Exception ignored) {
                url = "";
            }

            String iconCode;
            try {
                iconCode = summary.getString("wx");
            } catch (Exception ignored) {
                iconCode = "";
            }

            String descriptionText;
            try {
                descriptionText = summary.getString("wxd");
            } catch (Exception ignored) {
                descriptionText = "";
            }

            String temperatureFahrenheit;
            try {
                temperatureFahrenheit = summary.getString("f");
            } catch (Exception ignored) {
                temperatureFahrenheit = "";
            }

            // Returning here discards the daily and hourly data as well, even if it was present.
            if (iconCode.equals("") && temperatureFahrenheit.equals("")) return null;

            // Extract additional weather fields
            String feelsLikeF;
            try {
                feelsLikeF = summary.getString("flf");
            } catch (Exception ignored) { feelsLikeF = ""; }
            
            String humidity;
            try {
                // Keeps only the integer part, so "65.7" becomes "65".
                humidity = summary.getString("h").split("\\.")[0];
            } catch (Exception ignored) { humidity = ""; }
            
            String windSpeed;
            try {
                windSpeed = summary.getString("ws");
            } catch (Exception ignored) { windSpeed = ""; }
            
            String windDirection;
            try {
                windDirection = summary.getString("wd");
            } catch (Exception ignored) { windDirection = ""; }
            
            String pressure;
            try {
                pressure = summary.getString("ap");
            } catch (Exception ignored) { pressure = ""; }
            
            String dewPointF;
            try {
                dewPointF = summary.getString("dw");
            } catch (Exception ignored) { dewPointF = ""; }
            
            String visibility;
            try {
                visibility = summary.getString("v");
            } catch (Exception ignored) { visibility = ""; }
            
            // Today's date from the device clock and default zone, used only to turn the current
            // clock-only sunrise and sunset times into full timestamps such as yyyy-MM-ddT06:12.
            String todayFullDate = DateServices.GetDateByFormat(new Date(), "yyyy-MM-dd");
            
            String sunriseTime;
            try {
                sunriseTime = summary.getString("sr");
                if (sunriseTime != null && !sunriseTime.equals("")) {
                    sunriseTime = todayFullDate + "T" + sunriseTime;
                }
            } catch (Exception ignored) { sunriseTime = ""; }
            
            String sunsetTime;
            try {
                sunsetTime = summary.getString("ss");
                if (sunsetTime != null && !sunsetTime.equals("")) {
                    sunsetTime = todayFullDate + "T" + sunsetTime;
                }
            } catch (Exception ignored) { sunsetTime = ""; }
            
            String timezoneOffset;
            try {
                timezoneOffset = summary.getString("tz");
            } catch (Exception ignored) { timezoneOffset = ""; }
            
            String uvIndex;
            try {
                uvIndex = summary.getString("uv").split("\\.")[0];
            } catch (Exception ignored) { uvIndex = ""; }

            String offsetHours = "0";
            try {
                // A name like "Springfield, IL" sets the third field to "Springfield" and the
                // fourth to the full string, but only if the third field was empty.
                if (!locationName.equals("") && !locationName.equals("-999")) {
                    if (this.locationData == null) {
                        locationData = new StringRecord();
                        this.locationFilled = true;
                    }

                    if (this.locationData.getThird() == null || this.locationData.getThird().equals("")) {
                        this.locationData.setThird(locationName.split(",")[0]);
                        this.locationData.setFourth(locationName);
                    }
                }

                // With no usable "tz" value, the details get no offset, DST offset, sunrise or
                // sunset, and timeZone stays null for the later past-entry checks.
                if (!timezoneOffset.equals("") && !timezoneOffset.equals("-999") && !timezoneOffset.toLowerCase().equals("nan")) {
                    // TimeZone.getDefault returns a copy, so the raw offsets set below change only
                    // this parser's zone.
                    this.timeZone = TimeZone.getDefault();
                    if (!this.fixedOffset) {
                        if (!timezoneOffset.trim().equals("") && !timezoneOffset.contains(":")) {
                            // Strips the prefixes and leading zeros so the value parses as hours:
                            // "UTC+03" becomes "3" and "GMT-05" becomes "-5". If parseFloat throws
                            // NumberFormatException, the offset stays 0.
                            String parsedText = timezoneOffset.replace("UTC ", "").replace("UTC", "").replace("GMT ", "").replace("GMT", "").replace("+0", "").replace("+", "").replace("-0", "-");
                            float offsetHoursLong = 0.0f;

                            try {
                                offsetHoursLong = DateFormatter.parseFloat(parsedText);
                            } catch (NumberFormatException ignored) {
                            }

                            // Hours to milliseconds: 5.5 gives 19800000. The DST offset is
                            // recorded as "0" in this branch.
                            this.timeZone.setRawOffset((int) (3600000 * offsetHoursLong));
                            offsetHours = String.valueOf(offsetHoursLong);
                            currentNode.getDetails().setTimeZoneOffset(offsetHours);
                            currentNode.getDetails().setDstOffset("0");
                        } else if (!timezoneOffset.trim().equals("") && timezoneOffset.contains(":")) {
                            float offsetValue = DateFormatter.parseOffset(timezoneOffset.replace("UTC ", "").replace("UTC", "").replace("GMT ", "").replace("GMT", ""));
                            this.timeZone.setRawOffset((int) (3600000 * offsetValue));
                            offsetHours = String.valueOf(offsetValue);
                            currentNode.getDetails().setTimeZoneOffset(offsetHours);
                            currentNode.getDetails().setDstOffset("0");
                        } else {
                            FloatPair timezoneValues = AppSettings.fetchTimeZone(this.locationData);
                            offsetHours = String.valueOf(timezoneValues.getSecond() + timezoneValues.getFirst());
                            this.timeZone.setRawOffset((int) (timezoneValues.getFirst() * 3600000f + timezoneValues.getSecond() * 3600000f));
                            currentNode.getDetails().setTimeZoneOffset(String.valueOf(timezoneValues.getSecond()));
                            currentNode.getDetails().setDstOffset(String.valueOf(timezoneValues.getFirst()));
                        }
                    } else {
                        // Integer division truncates to whole hours, so a 5.5-hour zone reports 5.
                        // getDSTSavings gives the zone's DST amount whether or not DST is in
                        // effect today.
                        currentNode.getDetails().setTimeZoneOffset(String.valueOf(this.timeZone.getRawOffset() / 3600000));
                        currentNode.getDetails().setDstOffset(String.valueOf(this.timeZone.getDSTSavings() / 3600000));
                        offsetHours = String.valueOf(this.timeZone.getRawOffset() / 3600000 + this.timeZone.getDSTSavings() / 3600000);
                    }

                    // Sun times are first computed from the location and offsetHours, then
                    // formatted with 'T' between date and time to match the JSON-derived form.
                    currentNode.getDetails().setSunrise(DateServices.GetDateByFormat(AppSettings.getSunrise(this.locationData, offsetHours, new Date()), "yyyy-MM-dd HH:mm:ss").replace(" ", "T"));
                    currentNode.getDetails().setSunset(DateServices.GetDateByFormat(AppSettings.getSunset(this.locationData, offsetHours, new Date()), "yyyy-MM-dd HH:mm:ss").replace(" ", "T"));

                    // Prefer the sunrise/sunset times from the JSON when present
                    if (!sunriseTime.equals("")) {
                        currentNode.getDetails().setSunrise(sunriseTime);
                    }
                    if (!sunsetTime.equals("")) {
                        currentNode.getDetails().setSunset(sunsetTime);
                    }
                }

                try {
                    // Rounds before converting, so 71.6°F is stored as "72" and the Celsius value
                    // is derived from 72.
                    if (!temperatureFahrenheit.equals("") && !temperatureFahrenheit.equalsIgnoreCase("nan") && !temperatureFahrenheit.equals("-999")) {
                        this.temperatureValue = DateFormatter.parseFloat(temperatureFahrenheit);
                        currentNode.getDetails().setTemperature(String.valueOf(Math.round(this.temperatureValue)));
                        currentNode.getDetails().setTemperatureCelsius(String.valueOf(com.drabeto.weather.controller.WeatherUtils.fahrenheitToCelsius((Math.round(this.temperatureValue)))));
                    }
                } catch (Exception ignored) {
                }

                if (!iconCode.equals("") && !iconCode.equals("-999") && !iconCode.equalsIgnoreCase("nan")) {
                    currentNode.getDetails().setIcon(iconCode);
                    String detailIcon = currentNode.getDetails().getIcon();
                    // The description comes from the icon code and the configured provider, and
                    // may be replaced by the keyword checks below.
                    String description = WeatherUtils.getDescription(detailIcon, AppSettings.getWeatherProvider());
                    currentNode.getDetails().setDescription(description);
                }

                // Conditions named in the description text replace the icon code
                if (descriptionText.toLowerCase().contains("dust")) {
                    currentNode.getDetails().setIcon("500");
                    currentNode.getDetails().setDescription("dust");
                }
                if (descriptionText.toLowerCase().contains("sand")) {
                    currentNode.getDetails().setIcon("501");
                    currentNode.getDetails().setDescription("sand");
                }
                if (descriptionText.toLowerCase().contains("smoke")) {
                    currentNode.getDetails().setIcon("502");
                    currentNode.getDetails().setDescription("smoke");
                }
                if (descriptionText.toLowerCase().contains("haze")) {
                    currentNode.getDetails().setIcon("503");
                    currentNode.getDetails().setDescription("haze");
                }
                if (descriptionText.toLowerCase().contains("hail")) {
                    currentNode.getDetails().setIcon("504");
                    currentNode.getDetails().setDescription("hail");
                }
                if (descriptionText.toLowerCase().contains("icy")) {
                    currentNode.getDetails().setIcon("505");
                    currentNode.getDetails().setDescription("icy");
                }
                if (descriptionText.toLowerCase().contains("sand storm")) {
                    currentNode.getDetails().setIcon("506");
                    currentNode.getDetails().setDescription("sand_storm");
                }

                try {
                    if (!windSpeed.equals("") && !windSpeed.equalsIgnoreCase("nan") && !windSpeed.equals("-999")) {
                        // Rounds the speed and appends the direction when it is valid: "12.6" with
                        // "NW" gives "13 mph NW".
                        String windText = String.valueOf(Math.round(DateFormatter.parseFloat(windSpeed)));

                        if (!windDirection.equals("") && !windDirection.equals("-999") && !windDirection.toLowerCase().equals("nan")) {
                            windText = windText + " mph " + windDirection;
                        }

                        currentNode.getDetails().setWind(windText);
                    }
                } catch (Exception ignored) {
                }

                // Remaining detail fields
                if (!humidity.equals("") && !humidity.equals("-999") && !humidity.equalsIgnoreCase("nan")) {
                    currentNode.getDetails().setHumidity(humidity);
                }
                
                if (!visibility.equals("") && !visibility.equals("-999") && !visibility.equalsIgnoreCase("nan")) {
                    currentNode.getDetails().setVisibility(visibility);
                }
                
                if (!uvIndex.equals("") && !uvIndex.equals("-999") && !uvIndex.equalsIgnoreCase("nan")) {
                    currentNode.getDetails().setUvIndex(uvIndex);
                }
                
                if (!pressure.equals("") && !pressure.equals("-999") && !pressure.equalsIgnoreCase("nan")) {
                    // Stored with an " in" suffix; the value itself is not parsed or rounded.
                    currentNode.getDetails().setPressure(pressure + " in");
                }
                
                try {
                    if (!dewPointF.equals("") && !dewPointF.equals("-999") && !dewPointF.equalsIgnoreCase("nan")) {
                        float dewPointValue = DateFormatter.parseFloat(dewPointF);
                        currentNode.getDetails().setDewPoint(String.valueOf(Math.round(dewPointValue)));
                    }
                } catch (Exception ignored) {
                }
                
                try {
                    if (!feelsLikeF.equals("") && !feelsLikeF.equals("-999") && !feelsLikeF.equalsIgnoreCase("nan")) {
                        float feelsLikeValue = DateFormatter.parseFloat(feelsLikeF);
                        currentNode.getDetails().setFeelsLike(String.valueOf(Math.round(feelsLikeValue)));
                        currentNode.getDetails().setFeelsLikeCelsius(String.valueOf(com.drabeto.weather.controller.WeatherUtils.fahrenheitToCelsius((Math.round(feelsLikeValue)))));
                    }
                } catch (Exception ignored) {
                }

                // A computed feels-like value replaces the reported one when wind, humidity and temperature are known
                try {
                    // When wind, humidity and temperature are all present, this result overwrites
                    // the reported feels-like value set just above; it uses temperatureValue as
                    // set by the current-temperature step.
                    if (!windSpeed.equals("") && !windSpeed.equals("-999") && !windSpeed.equalsIgnoreCase("nan") &&
                              !humidity.equals("") && !humidity.equals("-999") && !humidity.equalsIgnoreCase("nan") &&
                              !temperatureFahrenheit.equals("") && !temperatureFahrenheit.equals("-999") && !temperatureFahrenheit.equalsIgnoreCase("nan")) {
                        float windSpeedFloat = DateFormatter.parseFloat(windSpeed);
                        float humidityFloat = DateFormatter.parseFloat(humidity);
                        float feelsLikeValue = com.drabeto.weather.controller.WeatherUtils.feelsLike(temperatureValue, windSpeedFloat, humidityFloat);
                        currentNode.getDetails().setFeelsLike(String.valueOf(Math.round(feelsLikeValue)));
                        currentNode.getDetails().setFeelsLikeCelsius(String.valueOf(com.drabeto.weather.controller.WeatherUtils.fahrenheitToCelsius((Math.round(feelsLikeValue)))));
                    }
                } catch (Exception ignored) {
                }

                // Fill the coordinates from the URL when the location was created here
                if (!url.equals("")) {
                    // Only a location created by this parse is filled, and only if its first field
                    // is empty.
                    if (this.locationFilled && this.locationData.getFirst().equals("")) {
                        // A "&lat=" parameter is expected in the URL: "...&lat=24.7&lon=46.7"
                        // gives "24.7", with the value ending at the next '&'. A lat or lon that
                        // is not preceded by '&' is not found.
                        String[] urlParts = url.split("\\&lat=");
                        if (urlParts.length > 1) {
                            String[] valueParts = urlParts[1].split("\\&");
                            if (valueParts.length > 0) {
                                locationData.setFirst(valueParts[0]);
                            }
                        }

                        urlParts = url.split("\\&lon=");
                        if (urlParts.length > 1) {
                            String[] valueParts = urlParts[1].split("\\&");
                            if (valueParts.length > 0) {
                                locationData.setSecond(valueParts[0]);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("W2AllWeatherHandler", e.getMessage(), e);
            }
        } catch (Exception e) {
            Log.e("W2AllWeatherHandler", e.getMessage(), e);
        }

        // Fetching daily data
        try {
            // If root is null because the text was not valid JSON, this throws and the section is
            // skipped with a log entry.
            JSONArray dailyArray = root.getJSONObject("s").getJSONArray("ds");

            for (int dayInt = 0; dayInt < dailyArray.length(); dayInt++) {
                // The new summary is appended first, because every later step writes through
                // getLastDay. An exception partway through leaves earlier days in place and drops
                // the rest.
                currentNode.getDays().add(new WeatherSummary());
                JSONObject currentJSONNode = dailyArray.getJSONObject(dayInt);

                String day;
                try {
                    day = currentJSONNode.getString("dt");
                } catch (Exception ignored) {
                    day = "";
                }

                String iconCode;
                try {
                    iconCode = currentJSONNode.getString("wx");
                } catch (Exception ignored) {
                    iconCode = "";
                }

                String maximumTemperature;
                try {
                    maximumTemperature = currentJSONNode.getString("mxf");
                } catch (Exception ignored) {
                    maximumTemperature = "";
                }

                String minimumTemperature;
                try {
                    minimumTemperature = currentJSONNode.getString("mnf");
                } catch (Exception ignored) {
                    minimumTemperature = "";
                }

                String pressureInch;
                try {
                    pressureInch = currentJSONNode.getString("ap");
                } catch (Exception ignored) {
                    pressureInch = "";
                }

                String uvIndex;
                try {
                    uvIndex = currentJSONNode.getString("uv");
                } catch (Exception ignored) {
                    uvIndex = "";
                }

                String windSpeed;
                try {
                    windSpeed = currentJSONNode.getString("ws");
                } catch (Exception ignored) {
                    windSpeed = "";
                }

                String windDirection;
                try {
                    windDirection = currentJSONNode.getString("wd");
                } catch (Exception ignored) {
                    windDirection = "";
                }

                String humidity = "";

                try {
                    humidity = currentJSONNode.getString("h");
                } catch (Exception ignored) {}

                if (!day.equals("")) {
                    day = DateFormatter.normalizeDate(day);
                    currentNode.getLastDay().setDate(day);
                    String dayName = DateServices.getDayOfWeek(day, "yyyy-MM-dd");
                    currentNode.getLastDay().setDayName(dayName);

                    // Counts a day as past when its date is before today as formatted in timeZone,
                    // which is null if the current section set none.
                    if (DateServices.getDateFromString(day, "yyyy-MM-dd").before(DateServices.GetDateByFormatTimeZone(new Date(), "yyyy-MM-dd", this.timeZone))) {
                        ++this.pastDayCount;
                    }

                    try {
                        String sunrise = currentJSONNode.getString("sr");
                        if (sunrise != null && !sunrise.equals("")) {
                            // Daily sun times are prefixed with that entry's own normalized date,
                            // not today's.
                            sunrise = day + "T" + sunrise;
                            currentNode.getLastDay().setSunrise(sunrise);
                        }
                    } catch (Exception ignored) {
                    }

                    try {
                        String sunset = currentJSONNode.getString("ss");
                        if (sunset != null && !sunset.equals("")) {
                            sunset = day + "T" + sunset;
                            currentNode.getLastDay().setSunset(sunset);
                        }
                    } catch (Exception ignored) {
                    }
                }

                try {
                    if (!maximumTemperature.equals("") && !maximumTemperature.equals("-999") && !maximumTemperature.toLowerCase().equals("nan")) {
                        // Overwrites temperatureValue, so the current temperature is no longer
                        // held there after this point.
                        this.temperatureValue = DateFormatter.parseFloat(maximumTemperature);
                        currentNode.getLastDay().setHighTemp(String.valueOf(Math.round(this.temperatureValue)));
                        currentNode.getLastDay().setHighTempCelsius(String.valueOf(com.drabeto.weather.controller.WeatherUtils.fahrenheitToCelsius((Math.round(this.temperatureValue)))));
                    }
                } catch (Exception ignored) {
                }

                try {
                    if (!minimumTemperature.equals("") && !minimumTemperature.equals("-999") && !minimumTemperature.toLowerCase().equals("nan")) {
                        this.temperatureValue = DateFormatter.parseFloat(minimumTemperature);
                        currentNode.getLastDay().setLowTemp(String.valueOf(Math.round(this.temperatureValue)));
                        currentNode.getLastDay().setLowTempCelsius(String.valueOf(com.drabeto.weather.controller.WeatherUtils.fahrenheitToCelsius((Math.round(this.temperatureValue)))));
                    }
                } catch (Exception ignored) {
                }

                // Unlike the current humidity, the daily value is stored untruncated, and "nan" is
                // not filtered out.
                if (!humidity.equals("") && !humidity.equals("-999")) {
                    currentNode.getLastDay().setHumidityText(humidity);
                }

                if (!iconCode.equals("") && !iconCode.equals("-999")) {
                    currentNode.getLastDay().setIcon(iconCode);
                    String dayIcon = currentNode.getLastDay().getIcon();
                    String description = WeatherUtils.getDescription(dayIcon, AppSettings.getWeatherProvider());
                    currentNode.getLastDay().setDescription(description);
                }

                try {
                    if (!windSpeed.equals("") && !windSpeed.equals("-999") && !windSpeed.toLowerCase().equals("nan")) {
                        windSpeed = String.valueOf(Math.round(DateFormatter.parseFloat(windSpeed)));
                        if(!windDirection.equals("") && !windDirection.equals("-999")) {
                            windSpeed = windSpeed + " mph " + windDirection;
                        }
                        currentNode.getLastDay().setWindSpeed(windSpeed);
                    }
                } catch (Exception ignored) {
                }

                if (!pressureInch.equals("") && !pressureInch.equals("-999")) {
                    currentNode.getLastDay().setPressure(pressureInch + " in");
                }

                if (!uvIndex.equals("") && !uvIndex.equals("-999")) {
                    currentNode.getLastDay().setUvText(uvIndex);
                }
            }
        } catch (Exception e) {
            Log.e("W2AllWeatherHandler", e.getMessage(), e);
        }

        // Fetching hourly data
        try {
            // Each element of "f"/"ds" is one day carrying its hours in "tfs"; the hours are
            // flattened into a single list on the Session.
            JSONArray hourlyArray = root.getJSONObject("f").getJSONArray("ds");

            for (int dayInt = 0; dayInt < hourlyArray.length(); dayInt++) {
                JSONObject currentJSONNode = hourlyArray.getJSONObject(dayInt);
                // Read without a fallback: a day lacking "dt" throws and ends the whole hourly
                // section, keeping the hours already added.
                String day = currentJSONNode.getString("dt");
                JSONArray hourlyDays = currentJSONNode.getJSONArray("tfs");

                for (int hourInt = 0; hourInt < hourlyDays.length(); hourInt++) {
                    // Appended before filling, as with the days, because every field is written
                    // through getLastHour.
                    currentNode.getHours().add(new HourlyForecast());
                    JSONObject hourlyNode = hourlyDays.getJSONObject(hourInt);

                    String hour;
                    try {
                        hour = hourlyNode.getString("t");
                    } catch (Exception ignored) {
                        hour = "";
                    }

                    String temperatureFahrenheit;
                    try {
                        temperatureFahrenheit = hourlyNode.getString("f");
                    } catch (Exception ignored) {
                        temperatureFahrenheit = "";
                    }

                    String icon;
                    try {
                        icon = hourlyNode.getString("wx");
                    } catch (Exception ignored) {
                        icon = "";
                    }

                    String pressureInch;
                    try {
                        pressureInch = hourlyNode.getString("ap");
                    } catch (Exception ignored) {
                        pressureInch = "";
                    }

                    String uvIndex;
                    try {
                        uvIndex = hourlyNode.getString("uv");
                    } catch (Exception ignored) {
                        uvIndex = "";
                    }

                    String windSpeed;
                    try {
                        windSpeed = hourlyNode.getString("ws");
                    } catch (Exception ignored) {
                        windSpeed = "";
                    }

                    String windDirection;
                    try {
                        windDirection = hourlyNode.getString("wd");
                    } catch (Exception ignored) {
                        windDirection = "";
                    }

                    String humidity;
                    try {
                        humidity = hourlyNode.getString("h");
                    } catch (Exception ignored) {
                        humidity = "";
                    }

                    if (!day.equals("") && !hour.equals("")) {
                        String dateTime = DateFormatter.combineDateTime(day, hour);
                        // The combined value uses 'T' as the separator, which is swapped for a
                        // space to match the parse pattern; the 'T' form is what gets stored.
                        Date ds = DateServices.getDateFromString(dateTime.replace("T", " "), "yyyy-MM-dd HH:mm:ss");

                        // Hours before the current time as formatted in timeZone are counted as
                        // past.
                        if (ds.before(DateServices.GetDateByFormatTimeZone(new Date(), "yyyy-MM-dd HH:mm:ss", this.timeZone))) {
                            ++this.pastHourCount;
                        }

                        currentNode.getLastHour().setTime(dateTime);
                    }

                    try {
                        if (!temperatureFahrenheit.equals("") && !temperatureFahrenheit.equals("-999") && !temperatureFahrenheit.toLowerCase().equals("nan")) {
                            this.temperatureValue = DateFormatter.parseFloat(temperatureFahrenheit);
                            currentNode.getLastHour().setTemp(String.valueOf(Math.round(this.temperatureValue)));
                            currentNode.getLastHour().setTempCelsius(String.valueOf(com.drabeto.weather.controller.WeatherUtils.fahrenheitToCelsius(Math.round(this.temperatureValue))));
                        }
                    } catch (Exception ignored) {
                    }

                    if (!humidity.equals("") && !humidity.equals("-999")) {
                        currentNode.getLastHour().setHumidity(humidity);
                    }

                    if (!icon.equals("") && !icon.equals("-999")) {
                        currentNode.getLastHour().setIcon(icon);
                        String hourIcon = currentNode.getLastHour().getIcon();
                        String description = WeatherUtils.getDescription(hourIcon, AppSettings.getWeatherProvider());
                        currentNode.getLastHour().setDescription(description);
                    }

                    try {
                        if (!windSpeed.equals("") && !windSpeed.equals("-999") && !windSpeed.toLowerCase().equals("nan")) {
                            windSpeed = String.valueOf(Math.round(DateFormatter.parseFloat(windSpeed)));
                            if(!windDirection.equals("") && !windDirection.equals("-999")) {
                                windSpeed = windSpeed + " mph " + windDirection;
                            }
                            currentNode.getLastHour().setWindSpeed(windSpeed);
                        }
                    } catch (Exception ignored) {
                    }

                    if (!pressureInch.equals("") && !pressureInch.equals("-999")) {
                        currentNode.getLastHour().setPressure(pressureInch + " in");
                    }

                    if (!uvIndex.equals("") && !uvIndex.equals("-999")) {
                        // The UV index is appended to the pressure text after '|', so "29.92 in"
                        // with UV "5" becomes "29.92 in|5".
                        String pressureText = currentNode.getLastHour().getPressure();
                        currentNode.getLastHour().setPressure(pressureText + "|" + uvIndex);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("W2AllWeatherHandler", e.getMessage(), e);
        }

        // Returned even when some sections failed, so callers may receive empty day or hour lists.
        return currentNode;
    }

}
