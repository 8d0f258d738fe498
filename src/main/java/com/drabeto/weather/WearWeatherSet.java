/*
 * Collects the string keys, one per weather field plus image and clock-format keys, as static
 * constants in an abstract class with no other members.
 */
package com.drabeto.weather;

public abstract class WearWeatherSet {

    /**
     * The value keeps the capital S, so any lookup by this key must match that exact string.
     */
    public static final String WEAR_WEATHER_SET = "wear_weather_Set";

    //weatherSet
    public static final String TEMP = "temp";
    /**
     * The key text is feels_like, which differs from the constant's name.
     */
    public static final String FEEL_LIKE = "feels_like";
    public static final String HUMI = "humi";
    public static final String WIND = "wind";
    public static final String CONDITION = "condition";
    public static final String IS_DAY = "is_day";
    public static final String ICONSET = "icon_set";
    public static final String DAY_FORECAST = "day_forecast";
    public static final String HOUR_FORECAST = "hour_forecast";
    public static final String TIME_STAMP = "time_stamp";
    public static final String LOCATION = "location";
    public static final String WEAR_LOCALE = "wear_locale";

    //image
    public static final String IMAGE = "image";

    public static final String IS_24HOURS = "is_24hours";
}
