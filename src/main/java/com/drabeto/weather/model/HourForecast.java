/*
 * Holds one hour of a location's forecast and mirrors the hour forecast table: id for row_id_h,
 * location_id for the shared key, the image code as an integer and the remaining values as
 * strings. Some accessor names differ from field and column names. humidity is read through
 * getHumi, windtext through getWind, and locdatetime through getLocDatetime.
 */
package com.drabeto.weather.model;

public class HourForecast {
    private String condition;
    private String feelslike_c;
    private String feelslike_f;
    private String humidity;
    /**
     * id and location_id are longs to hold the 64-bit integer keys SQLite assigns. They start at
     * 0, which autoincrement never hands out, until setID and setLocationID are called.
     */
    private long id;
    /**
     * imagecode is not set in the constructor and stays at 0 until setImagecode is called.
     */
    private int imagecode;
    private String locdatetime;
    private long location_id;
    private String precip;
    private String pressure;
    private String skycode;
    /**
     * Temperature and feels-like values come in _c and _f pairs that are set separately; nothing
     * here converts between them.
     */
    private String temp_c;
    private String temp_f;
    private String uvi;
    private String windtext;

    /**
     * Every string field is set to an empty string, so getters return "" rather than null for
     * values never filled in.
     */
    public HourForecast() {
        this.id = 0;
        this.location_id = 0;
        this.locdatetime = "";
        this.skycode = "";
        this.condition = "";
        this.temp_c = "";
        this.temp_f = "";
        this.feelslike_c = "";
        this.feelslike_f = "";
        this.windtext = "";
        this.humidity = "";
        this.precip = "";
        this.pressure = "";
        this.uvi = "";
    }

    public String getCondition() {
        return this.condition;
    }

    public String getFeelsLikeC() {
        return this.feelslike_c;
    }

    public String getFeelsLikeF() {
        return this.feelslike_f;
    }

    public String getHumi() {
        return this.humidity;
    }

    public long getID() {
        return this.id;
    }

    public int getImagecode() {
        return this.imagecode;
    }

    public String getLocDatetime() {
        return this.locdatetime;
    }

    public long getLocationID() {
        return this.location_id;
    }

    public String getPrecip() {
        return this.precip;
    }

    public String getPressure() {
        return this.pressure;
    }

    public String getSkycode() {
        return this.skycode;
    }

    public String getTempC() {
        return this.temp_c;
    }

    public String getTempF() {
        return this.temp_f;
    }

    public String getUvi() {
        return this.uvi;
    }

    public String getWind() {
        return this.windtext;
    }

    public void setCondition(String value) {
        this.condition = value;
    }

    public void setFeelsLikeC(String value) {
        this.feelslike_c = value;
    }

    public void setFeelsLikeF(String value) {
        this.feelslike_f = value;
    }

    public void setHumi(String value) {
        this.humidity = value;
    }

    public void setID(long value) {
        this.id = value;
    }

    public void setImagecode(int value) {
        this.imagecode = value;
    }

    public void setLocDatetime(String value) {
        this.locdatetime = value;
    }

    public void setLocationID(long value) {
        this.location_id = value;
    }

    public void setPrecip(String value) {
        this.precip = value;
    }

    public void setPressure(String value) {
        this.pressure = value;
    }

    public void setSkycode(String value) {
        this.skycode = value;
    }

    public void setTempC(String value) {
        this.temp_c = value;
    }

    public void setTempF(String value) {
        this.temp_f = value;
    }

    public void setUvi(String value) {
        this.uvi = value;
    }

    public void setWind(String value) {
        this.windtext = value;
    }
}
