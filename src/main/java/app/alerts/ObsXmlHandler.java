package app.alerts;

import com.drabeto.weather.controller.DateServices;
import com.drabeto.weather.controller.WeatherUtils;

import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import app.model.FloatPair;
import app.model.HourlyForecast;
import app.model.Session;
import app.model.StringRecord;
import app.model.WeatherDetails;
import app.model.WeatherSummary;
import dates.DateFormatter;

/**
 * SAX handler for the Foreca reply. The current conditions are the attributes of the "obs" (or
 * "latest") element, each "fc" element is a day and each "fch" element an hour:
 * dt (local date or date-time), s (symbol such as "d210"), t/tf/tx/tn (temperature, feels-like,
 * high, low in Celsius), rh (humidity %), ws (wind km/h), wn (wind direction), p (pressure hPa),
 * pp (chance of rain %), uv, v (visibility), dp (dew point Celsius), sr/ss (local "HH:mm").
 * The reply names no time zone: the place's offset is looked up, and the device's own location
 * takes the device's zone.
 */
public final class ObsXmlHandler extends DefaultHandler {
    /**
     * Filled as elements arrive. It is complete only after the parse has ended.
     */
    public final Session session = new Session();
    public StringRecord location;
    private final boolean defaultLocation;

    public ObsXmlHandler(StringRecord location, boolean defaultLocation) {
        this.location = location;
        this.defaultLocation = defaultLocation;
    }

    @Override
    public void startDocument() {
        // Runs before any element, so the offsets are in place whatever order the reply has.
        if (defaultLocation) {
            TimeZone tz = TimeZone.getDefault();
            session.details.timeZoneOffset = String.valueOf(tz.getRawOffset() / 3600000f);
            session.details.dstOffset = String.valueOf(tz.getDSTSavings() / 3600000f);
        } else {
            // Both fields stay empty when the lookup fails.
            FloatPair offsets = AppSettings.fetchTimeZone(location);
            if (offsets != null) {
                session.details.timeZoneOffset = String.valueOf(offsets.getSecond());
                session.details.dstOffset = String.valueOf(offsets.getFirst());
            }
        }
    }

    /**
     * Matches on qName: a parser without namespace support leaves localName empty.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Both names fill the same fields. If both appear, the later one overwrites.
        if (qName.equals("obs") || qName.equals("latest")) {
            WeatherDetails details = session.details;
            // dt may carry a time after "T". Only the date part is joined with the sun times.
            String date = attributes.getValue("dt").split("T")[0];
            details.temperatureCelsius = attributes.getValue("t");
            // Feels-like and dew point go through the same conversion. A missing or non-integer
            // value throws NumberFormatException and stops the parse.
            details.temperature = fahrenheit(attributes.getValue("t"));
            details.feelsLikeCelsius = attributes.getValue("tf");
            details.feelsLike = fahrenheit(attributes.getValue("tf"));
            details.icon = attributes.getValue("s");
            details.description = weather.WeatherUtils.getDescription(details.icon, "Foreca");
            details.humidity = attributes.getValue("rh");
            details.wind = wind(attributes);
            details.pressure = attributes.getValue("p") + " hPa";
            // A missing v or uv attribute is stored as null.
            details.visibility = attributes.getValue("v");
            details.dewPoint = fahrenheit(attributes.getValue("dp"));
            details.uvIndex = attributes.getValue("uv");
            details.sunrise = DateFormatter.combineDateTime(date, attributes.getValue("sr"));
            details.sunset = DateFormatter.combineDateTime(date, attributes.getValue("ss"));
        } else if (qName.equals("fc")) {
            WeatherSummary day = new WeatherSummary();
            day.date = attributes.getValue("dt");
            // A day's dt must be a bare "yyyy-MM-dd" for the day name to be found.
            day.dayName = DateServices.getDayOfWeek(day.date, "yyyy-MM-dd");
            day.icon = attributes.getValue("s");
            day.description = weather.WeatherUtils.getDescription(day.icon, "Foreca");
            day.highTempCelsius = attributes.getValue("tx");
            day.highTemp = fahrenheit(attributes.getValue("tx"));
            day.lowTempCelsius = attributes.getValue("tn");
            day.lowTemp = fahrenheit(attributes.getValue("tn"));
            day.humidityText = attributes.getValue("rh");
            day.windSpeed = wind(attributes);
            day.pop = attributes.getValue("pp");
            day.uvText = attributes.getValue("uv");
            day.pressure = attributes.getValue("p") + " hPa";
            day.sunrise = DateFormatter.combineDateTime(day.date, attributes.getValue("sr"));
            day.sunset = DateFormatter.combineDateTime(day.date, attributes.getValue("ss"));
            session.days.add(day);
        } else if (qName.equals("fch")) {
            HourlyForecast hour = new HourlyForecast();
            // Kept as the reply's local dt string, with no zone attached.
            hour.time = attributes.getValue("dt");
            hour.icon = attributes.getValue("s");
            hour.description = weather.WeatherUtils.getDescription(hour.icon, "Foreca");
            hour.tempCelsius = attributes.getValue("t");
            hour.temp = fahrenheit(attributes.getValue("t"));
            hour.humidity = attributes.getValue("rh");
            hour.wind = wind(attributes);
            hour.precip = attributes.getValue("pp");
            // Same packing as the hourly pressure of the other provider: "p hPa|uv".
            hour.pressure = attributes.getValue("p") + " hPa|" + attributes.getValue("uv");
            session.hours.add(hour);
        }
    }

    /**
     * celsius must be integer text: "-3" passes, while "2.5" or null throws NumberFormatException.
     */
    private static String fahrenheit(String celsius) {
        return String.valueOf(WeatherUtils.celsiusToFahrenheit(Integer.parseInt(celsius)));
    }

    /**
     * "N mph DIR", as the other providers' wind text.
     */
    private static String wind(Attributes attributes) {
        // ws must be whole km/h. The converted value is followed by mph and the direction text.
        return WeatherUtils.KmphTomiPh(Integer.parseInt(attributes.getValue("ws"))) + " mph " + attributes.getValue("wn");
    }
}
