package app.model;

/**
 * One hour of a place's forecast, one row of hour_forecast_info_v2. Every string starts as "" so
 * an hour the provider left partly empty still renders.
 */
public final class HourlyForecast {
    /**
     * Local date and time of the hour, "yyyy-MM-ddTHH:mm:ss".
     */
    public String time = "";
    /**
     * The provider's condition code.
     */
    public String icon = "";
    /**
     * The provider's wording of the condition.
     */
    public String description = "";
    /**
     * Temperature in °F; tempCelsius holds the same value in °C.
     */
    public String temp = "";
    /**
     * Kept beside temp so a unit switch needs no conversion.
     */
    public String tempCelsius = "";
    public String humidity = "";
    /**
     * Wind as "N mph DIR".
     */
    public String wind = "";
    /**
     * Precipitation as the provider gave it.
     */
    public String precip = "";
    /**
     * Pressure and UV index joined as "pressure|uvi".
     */
    public String pressure = "";

    public final String getTime() {
        return this.time;
    }

    public final String getIcon() {
        return this.icon;
    }

    /**
     * Split on "|" to get the UV index.
     */
    public final String getPressure() {
        return this.pressure;
    }

    public final void setTime(String str) {
        this.time = str;
    }

    public final void setIcon(String str) {
        this.icon = str;
    }

    public final void setDescription(String str) {
        this.description = str;
    }

    public final void setTemp(String str) {
        this.temp = str;
    }

    public final void setTempCelsius(String str) {
        this.tempCelsius = str;
    }

    public final void setHumidity(String str) {
        this.humidity = str;
    }

    /**
     * Sets wind, the whole "N mph DIR" text, not a bare speed.
     */
    public final void setWindSpeed(String str) {
        this.wind = str;
    }

    public final void setPressure(String str) {
        this.pressure = str;
    }
}
