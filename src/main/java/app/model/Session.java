/*
 * Groups one set of weather data: a details object that is created with the session and cannot be
 * reassigned, the current StringRecord, and lists of daily and hourly entries.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public final class Session {
    public final WeatherDetails details = new WeatherDetails();
    /**
     * Starts as null until assigned.
     */
    public StringRecord current;
    public List<WeatherSummary> days = new ArrayList<>();
    public List<HourlyForecast> hours = new ArrayList<>();

    public final WeatherDetails getDetails() {
        return this.details;
    }

    public final List<WeatherSummary> getDays() {
        return this.days;
    }

    public final List<HourlyForecast> getHours() {
        return this.hours;
    }

    /**
     * Both "last" getters index with size minus 1, so on an empty list get(-1) throws
     * IndexOutOfBoundsException.
     */
    public final WeatherSummary getLastDay() {
        return this.days.get(this.days.size() - 1);
    }

    public final HourlyForecast getLastHour() {
        return this.hours.get(this.hours.size() - 1);
    }
}
