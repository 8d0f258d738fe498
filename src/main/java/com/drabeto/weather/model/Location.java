/*
 * Groups a stored location's id, coordinates, name, detailed address and last-update text with a
 * WeatherSet, matching the location columns of the weather table. Unlike the other model classes,
 * its string fields have no initial value, so they read as null until set, and location_id reads
 * as 0.
 */
package com.drabeto.weather.model;

public class Location {
    private long location_id;
    private String location_latitude;
    private String location_longitude;
    private String location_name;
    private String weather_detailed_address;
    private String weather_update_date;
    /**
     * Each Location creates a fresh WeatherSet, so getWeatherSet returns an instance before any
     * setter runs. setWeatherSet replaces it, and passing null makes later getWeatherSet calls
     * return null.
     */
    private WeatherSet weatherset = new WeatherSet();

    public long getLocationId() {
        return this.location_id;
    }

    public String getLocationLatitude() {
        return this.location_latitude;
    }

    public String getLocationLongitude() {
        return this.location_longitude;
    }

    public String getLocationName() {
        return this.location_name;
    }

    public String getWeatherDetailedAddress() {
        return this.weather_detailed_address;
    }

    public WeatherSet getWeatherSet() {
        return this.weatherset;
    }

    public String getWeatherUpdateDate() {
        return this.weather_update_date;
    }

    public void setLocationId(long value) {
        this.location_id = value;
    }

    public void setLocationLatitude(String value) {
        this.location_latitude = value;
    }

    public void setLocationLongitude(String value) {
        this.location_longitude = value;
    }

    public void setLocationName(String value) {
        this.location_name = value;
    }

    public void setWeatherDetailedAddress(String value) {
        this.weather_detailed_address = value;
    }

    public void setWeatherSet(WeatherSet ws) {
        this.weatherset = ws;
    }

    public void setWeatherUpdateDate(String value) {
        this.weather_update_date = value;
    }
}
