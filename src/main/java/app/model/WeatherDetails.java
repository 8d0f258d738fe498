/*
 * Mutable container for one place's current conditions and sun and moon data, held as display
 * strings that start empty rather than null; columnCount is the only number and defaults to 0.
 * Each Session creates one in its final field and keeps it. Other code fills it through the
 * setters and reads it through the getters or the public fields. Humidity, subtitle, the Celsius
 * values, description and both offsets have setters but no getters, so those are read from the
 * fields.
 */
package app.model;

public final class WeatherDetails {
    public String uvIndex = "";
    public String temperature = "";
    public String pressure = "";
    public String moonPhase = "";
    public String cloudCover = "";
    public String dewPoint = "";
    public String sunset = "";
    public String feelsLike = "";
    public String title = "";
    public String precipitation = "";
    public String summary = "";
    public String sunrise = "";
    public String humidity = "";
    /**
     * setColumnCount stores any int as given, including zero or negative values.
     */
    public int columnCount;
    public String wind = "";
    public String subtitle = "";
    public String visibility = "";
    /**
     * Temperature and feels-like in °C; temperature and feelsLike hold them in °F.
     */
    public String temperatureCelsius = "";
    public String feelsLikeCelsius = "";
    /**
     * The provider's condition code, and the condition name found for it.
     */
    public String icon = "";
    public String description = "";
    /**
     * Offset from UTC and daylight saving offset of the place, in hours; a value set by hand in
     * the time zone dialog carries a flag before a "|" ("A|+2.0", "Y|+1.0").
     */
    public String timeZoneOffset = "";
    public String dstOffset = "";

    /**
     * Every setter stores its argument as given, so passing null replaces the empty default and
     * the matching getter then returns null.
     */
    public final void setSubtitle(String str) {
        this.subtitle = str;
    }

    public final void setMoonPhase(String str) {
        this.moonPhase = str;
    }

    public final void setDewPoint(String str) {
        this.dewPoint = str;
    }

    public final void setFeelsLike(String str) {
        this.feelsLike = str;
    }

    public final void setVisibility(String str) {
        this.visibility = str;
    }

    public final String getSummary() {
        return this.summary;
    }

    public final String getSunset() {
        return this.sunset;
    }

    public final String getTemperature() {
        return this.temperature;
    }

    public final String getPrecipitation() {
        return this.precipitation;
    }

    public final String getUvIndex() {
        return this.uvIndex;
    }

    public final String getCloudCover() {
        return this.cloudCover;
    }

    public final String getSunrise() {
        return this.sunrise;
    }

    public final String getPressure() {
        return this.pressure;
    }

    public final String getWind() {
        return this.wind;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getMoonPhase() {
        return this.moonPhase;
    }

    public final String getDewPoint() {
        return this.dewPoint;
    }

    public final String getFeelsLike() {
        return this.feelsLike;
    }

    public final String getVisibility() {
        return this.visibility;
    }

    public final void setSummary(String str) {
        this.summary = str;
    }

    public final void setSunset(String str) {
        this.sunset = str;
    }

    public final void setTemperature(String str) {
        this.temperature = str;
    }

    public final void setHumidity(String str) {
        this.humidity = str;
    }

    public final void setPrecipitation(String str) {
        this.precipitation = str;
    }

    public final void setUvIndex(String str) {
        this.uvIndex = str;
    }

    public final void setColumnCount(int count) {
        this.columnCount = count;
    }

    public final void setCloudCover(String str) {
        this.cloudCover = str;
    }

    public final void setSunrise(String str) {
        this.sunrise = str;
    }

    public final void setPressure(String str) {
        this.pressure = str;
    }

    public final void setWind(String str) {
        this.wind = str;
    }

    public final void setTitle(String str) {
        this.title = str;
    }

    /**
     * Stores the Celsius text beside temperature without converting it, so the caller keeps the
     * two in step; for example, temperature "68" pairs with "20" here.
     */
    public final void setTemperatureCelsius(String str) {
        this.temperatureCelsius = str;
    }

    public final void setFeelsLikeCelsius(String str) {
        this.feelsLikeCelsius = str;
    }

    public final String getIcon() {
        return this.icon;
    }

    /**
     * Sets only the code; the matching name goes through setDescription, so the two disagree if
     * only one of them is updated.
     */
    public final void setIcon(String str) {
        this.icon = str;
    }

    public final void setDescription(String str) {
        this.description = str;
    }

    /**
     * Stores the whole string, flag included, so readers split on "|" themselves: "A|+2.0" gives
     * flag "A" and offset "+2.0".
     */
    public final void setTimeZoneOffset(String str) {
        this.timeZoneOffset = str;
    }

    public final void setDstOffset(String str) {
        this.dstOffset = str;
    }
}
