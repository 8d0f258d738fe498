package weather;

import com.drabeto.weather.controller.WeatherIconMapper;
import com.drabeto.weather.model.AWGeoPoint;

import app.alerts.AppSettings;
import app.model.StringRecord;

/**
 * Condition codes of the current providers: the condition name for a code and the icon for it.
 * Condition names are the keys WeatherIconMapper maps to icons and the string resources of the
 * condition texts are named after.
 */
public abstract class WeatherUtils {
    /***
     * Foreca symbol to condition; the leading "d" or "n" is dropped before the lookup
     */
    private static final String[][] forecaConditions = {
        {"000", "clear"},
        {"100", "fair"},
        {"200", "partly_cloudy"},
        {"300", "mostly_cloudy"},
        {"400", "overcast"},
        {"500", "fair"},
        {"600", "fog"},
        {"210", "chance_of_rain"},
        {"310", "light_rain"},
        {"410", "light_rain"},
        {"220", "scattered_showers"},
        {"320", "showers"},
        {"420", "rain_showers"},
        {"430", "heavy_rain"},
        {"240", "chance_of_tstorm"},
        {"340", "thunderstorm"},
        {"440", "thunderstorm"},
        {"211", "sleet"},
        {"311", "sleet"},
        {"411", "sleet"},
        {"221", "sleet"},
        {"321", "sleet"},
        {"421", "sleet"},
        {"431", "rain_and_snow"},
        {"212", "chance_of_snow"},
        {"312", "light_snow"},
        {"412", "light_snow"},
        {"222", "chance_of_snow_showers"},
        {"322", "snow_showers"},
        {"422", "snow_showers"},
        {"432", "snow_storm"}
    };

    /***
     * MyWeather2 weather code to condition; 500 to 506 are set by the parser from the description
     */
    private static final String[][] myWeather2Conditions = {
        {"0", "clear"},
        {"1", "partly_cloudy"},
        {"2", "cloudy"},
        {"3", "overcast"},
        {"10", "mist"},
        {"21", "chance_of_rain"},
        {"22", "chance_of_snow"},
        {"23", "sleet"},
        {"24", "freezing_drizzle"},
        {"29", "chance_of_tstorm"},
        {"38", "snow_showers"},
        {"39", "snow_storm"},
        {"45", "fog"},
        {"49", "fog"},
        {"50", "drizzle"},
        {"51", "drizzle"},
        {"56", "freezing_drizzle"},
        {"57", "freezing_drizzle"},
        {"60", "light_rain"},
        {"61", "light_rain"},
        {"62", "rain"},
        {"63", "rain"},
        {"64", "heavy_rain"},
        {"65", "heavy_rain"},
        {"66", "freezing_rain"},
        {"67", "freezing_rain"},
        {"68", "sleet"},
        {"69", "sleet"},
        {"70", "light_snow"},
        {"71", "light_snow"},
        {"72", "snow"},
        {"73", "snow"},
        {"74", "snow_storm"},
        {"75", "snow_storm"},
        {"79", "sleet"},
        {"80", "showers"},
        {"81", "rain_showers"},
        {"82", "heavy_rain"},
        {"83", "sleet"},
        {"84", "sleet"},
        {"85", "snow_showers"},
        {"86", "snow_showers"},
        {"87", "sleet"},
        {"88", "sleet"},
        {"91", "scattered_thunderstorms"},
        {"92", "thunderstorm"},
        {"93", "scattered_thunderstorms"},
        {"94", "thunderstorm"},
        {"500", "dust"},
        {"501", "sand"},
        {"502", "smoke"},
        {"503", "haze"},
        {"504", "hail"},
        {"505", "icy"},
        {"506", "sand_storm"}
    };

    /**
     * Condition name of a provider code. WorldWeatherOnline codes are those of the older
     * WorldWeatherOnline service. An unknown provider or code gives "".
     */
    public static String getDescription(String code, String provider) {
        String[][] conditions;
        // Provider names must match exactly, including case and the ".com"; a null provider
        // throws.
        if (provider.equals("Foreca")) {
            conditions = forecaConditions;
            // A four-character symbol such as "d210" loses its day/night letter and becomes "210".
            // Any other length is looked up as it is.
            code = code.length() == 4 ? code.substring(1) : code;
        } else if (provider.equals("MyWeather2.com")) {
            conditions = myWeather2Conditions;
        } else if (provider.equals("WorldWeatherOnline.com")) {
            // WorldWeatherOnline codes go to WeatherIconMapper directly rather than through a
            // table here.
            return WeatherIconMapper.skyCodeToCondition(code, "WorldWeatherOnline");
        } else {
            return "";
        }
        // The first matching row wins. Several codes may share a condition, but a code listed
        // twice would only ever give its first row.
        for (int i = 0; i < conditions.length; i++) {
            if (conditions[i][0].equals(code)) {
                return conditions[i][1];
            }
        }
        return "";
    }

    /**
     * Condition name of a code of the provider chosen in the settings.
     */
    public static String getConditionText(String code) {
        // The code has to come from the provider now set; codes stored under another provider can
        // map to a different condition or to "".
        return getDescription(code, AppSettings.getWeatherProvider());
    }

    /**
     * Icon of a provider code. Kind 1 is the current weather (day or night at the place, first
     * latitude and second longitude), 2 a day of the forecast and 3 an hour of it, for which the
     * time of the hour is compared with sunrise and sunset (all "yyyy-MM-ddTHH:mm:ss"). Returns
     * the "na" icon when the code or a time cannot be read.
     */
    public static int getIconResource(String code, StringRecord place, int kind, String provider, String sunrise, String sunset, String time) {
        String iconName = "na";
        // Any failure leaves iconName at "na": an unreadable time, a null place, or a kind outside
        // the WeatherType range.
        try {
            // Kind picks the WeatherType by position, so kind 1 is the first constant; kind 0
            // throws and is caught.
            iconName = WeatherIconMapper.conditionToIconDN(getDescription(code, provider), new AWGeoPoint(place.first, place.second),
                    WeatherIconMapper.WeatherType.values()[kind - 1], time, sunrise, sunset, false);
        } catch (Exception e) {
        }
        return WeatherIconMapper.getIconIDByName(iconName);
    }
}
