/*
 * Mutable record for one forecast day holding the date and day name, condition, icon and
 * description, high and low temperatures in two units, wind, chance of precipitation, humidity, UV
 * and air-quality text, sun and moon times, and pressure. All of these are strings that start
 * empty; dayIndex is the only number and defaults to 0.
 */
package app.model;

public final class WeatherSummary {
    public String windSpeed = "";
    public String pop = "";
    public String dayName = "";
    public String moonset = "";
    public String condition = "";
    public String date = "";
    public String uvText = "";
    public String icon = "";
    public String moonrise = "";
    public String description = "";
    public String humidityText = "";
    public String lowTemp = "";
    public String highTemp = "";
    public String windDirection = "";
    /**
     * Has neither a getter nor a setter, so it is read and written only through this field.
     */
    public int dayIndex;
    public String airQuality = "";
    /**
     * highTemp and lowTemp are in °F; these hold them in °C.
     */
    public String highTempCelsius = "";
    public String lowTempCelsius = "";
    public String sunrise = "";
    public String sunset = "";
    public String pressure = "";

    /**
     * Only date, dayName, condition, windSpeed, icon and description have getters; every other
     * value is read from its public field.
     */
    public final String getDate() {
        return this.date;
    }

    public final String getDayName() {
        return this.dayName;
    }

    /**
     * Stores the Celsius text beside highTemp without converting it; for example, highTemp "77"
     * pairs with "25" here.
     */
    public final void setHighTempCelsius(String str) {
        this.highTempCelsius = str;
    }

    public final void setLowTempCelsius(String str) {
        this.lowTempCelsius = str;
    }

    public final void setSunrise(String str) {
        this.sunrise = str;
    }

    public final void setSunset(String str) {
        this.sunset = str;
    }

    public final void setPressure(String str) {
        this.pressure = str;
    }

    public final String getCondition() {
        return this.condition;
    }

    public final String getWindSpeed() {
        return this.windSpeed;
    }

    public final String getIcon() {
        return this.icon;
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setCondition(String str) {
        this.condition = str;
    }

    public final void setWindSpeed(String str) {
        this.windSpeed = str;
    }

    public final void setDayName(String str) {
        this.dayName = str;
    }

    public final void setLowTemp(String str) {
        this.lowTemp = str;
    }

    public final void setMoonrise(String str) {
        this.moonrise = str;
    }

    public final void setDate(String str) {
        this.date = str;
    }

    public final void setHighTemp(String str) {
        this.highTemp = str;
    }

    public final void setWindDirection(String str) {
        this.windDirection = str;
    }

    public final void setHumidityText(String str) {
        this.humidityText = str;
    }

    public final void setIcon(String str) {
        this.icon = str;
    }

    public final void setMoonset(String str) {
        this.moonset = str;
    }

    public final void setUvText(String str) {
        this.uvText = str;
    }

    public final void setAirQuality(String str) {
        this.airQuality = str;
    }

    public final void setDescription(String str) {
        this.description = str;
    }

    public final void setPop(String str) {
        this.pop = str;
    }
}
