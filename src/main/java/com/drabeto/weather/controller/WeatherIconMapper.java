/*
 * Turns weather conditions from several providers into drawable icon resource IDs.
 * skyCodeToCondition maps a provider's sky code to a condition keyword. conditionToIcon and
 * conditionToIconDN then set the keyword's day or night form and look up an icon name in one of
 * two static tables, chosen by the icon-set preference in AppSharedPreferences. getIconID decides
 * by provider which of the two lookups runs first, then resolves the icon name to a resource ID
 * through the application context, as getIconIDByName also does.
 */
package com.drabeto.weather.controller;

import java.util.Date;

import com.drabeto.weather.R;
import com.drabeto.weather.model.AWGeoPoint;

import app.alerts.AppSettings;
import app.model.StringRecord;

/**
 * All lookup tables are static and read-only, so every method here except getIconID can be called
 * without an instance.
 */
public class WeatherIconMapper {
	/***
	 * Condition to icon name, default icon set
	 */
	private static final String[][] allConditions = {
		{"chance_of_ice", "ic_24"},
		{"chance_of_rain", "ic_42"},
		{"chance_of_showers_day", "ic_3"},
		{"chance_of_showers_night", "ic_2"},
		{"chance_of_snow_day", "ic_15"},
		{"chance_of_snow_night", "ic_16"},
		{"chance_of_snow_showers", "ic_14"},
		{"chance_of_storm", "ic_23"},
		{"chance_of_tstorm_day", "ic_6"},
		{"chance_of_tstorm_night", "ic_7"},
		{"clear_day", "ic_32"},
		{"clear_night", "ic_31"},
		{"cloudy_day", "ic_28"},
		{"cloudy_night", "ic_27"},
		{"drizzle", "ic_41"},
		{"dust", "ic_19"},
		{"fair_day", "ic_34"},
		{"fair_night", "ic_33"},
		{"flurries", "ic_18"},
		{"fog", "ic_20"},
		{"freezing_drizzle", "ic_25"},
		{"freezing_rain", "ic_1"},
		{"hail", "ic_18"},
		{"haze", "ic_20"},
		{"heavy_rain", "ic_40"},
		{"icy", "ic_24"},
		{"light_rain", "ic_42"},
		{"light_snow", "ic_12"},
		{"mist", "ic_20"},
		{"mostly_cloudy_day", "ic_9"},
		{"mostly_cloudy_night", "ic_10"},
		{"mostly_sunny", "ic_45"},
		{"overcast", "ic_26"},
		{"partly_cloudy_day", "ic_30"},
		{"partly_cloudy_night", "ic_29"},
		{"partly_sunny", "ic_30"},
		{"rain", "ic_40"},
		{"showers", "ic_40"},
		{"rain_and_snow", "ic_14"},
		{"rain_showers", "ic_40"},
		{"sand", "ic_17"},
		{"sand_storm", "ic_17"},
		{"scattered_showers_day", "ic_4"},
		{"scattered_showers_night", "ic_5"},
		{"scattered_thunderstorms", "ic_8"},
		{"showers_day", "ic_4"},
		{"showers_night", "ic_5"},
		{"sleet", "ic_18"},
		{"smoke", "ic_20"},
		{"snow_day", "ic_15"},
		{"snow", "ic_13"},
		{"snow_night", "ic_16"},
		{"snow_showers", "ic_14"},
		{"snow_storm", "ic_14"},
		{"storm", "ic_23"},
		{"sunny", "ic_32"},
		{"thunderstorm", "ic_8"},
		{"thunderstorms", "ic_8"}
	};
	
	/***
	 * Condition to icon name, alternate icon set
	 */
	private static final String[][] allConditionsDark = {
		{"chance_of_ice", "ic_m_24"},
		{"chance_of_rain", "ic_m_42"},
		{"chance_of_showers_day", "ic_m_3"},
		{"chance_of_showers_night", "ic_m_2"},
		{"chance_of_snow_day", "ic_m_15"},
		{"chance_of_snow_night", "ic_m_16"},
		{"chance_of_snow_showers", "ic_m_14"},
		{"chance_of_storm", "ic_m_23"},
		{"chance_of_tstorm_day", "ic_m_6"},
		{"chance_of_tstorm_night", "ic_m_7"},
		{"clear_day", "ic_m_32"},
		{"clear_night", "ic_m_31"},
		{"cloudy_day", "ic_m_28"},
		{"cloudy_night", "ic_m_27"},
		{"drizzle", "ic_m_41"},
		{"dust", "ic_m_19"},
		{"fair_day", "ic_m_34"},
		{"fair_night", "ic_m_33"},
		{"flurries", "ic_m_18"},
		{"fog", "ic_m_20"},
		{"freezing_drizzle", "ic_m_25"},
		{"freezing_rain", "ic_m_1"},
		{"hail", "ic_m_18"},
		{"haze", "ic_m_20"},
		{"heavy_rain", "ic_m_40"},
		{"icy", "ic_m_24"},
		{"light_rain", "ic_m_42"},
		{"light_snow", "ic_m_12"},
		{"mist", "ic_m_20"},
		{"mostly_cloudy_day", "ic_m_9"},
		{"mostly_cloudy_night", "ic_m_10"},
		{"mostly_sunny", "ic_m_45"},
		{"overcast", "ic_m_26"},
		{"partly_cloudy_day", "ic_m_30"},
		{"partly_cloudy_night", "ic_m_29"},
		{"partly_sunny", "ic_m_30"},
		{"rain", "ic_m_40"},
		{"showers", "ic_m_40"},
		{"rain_and_snow", "ic_m_14"},
		{"rain_showers", "ic_m_40"},
		{"sand", "ic_m_17"},
		{"sand_storm", "ic_m_17"},
		{"scattered_showers_day", "ic_m_4"},
		{"scattered_showers_night", "ic_m_5"},
		{"scattered_thunderstorms", "ic_m_8"},
		{"showers_day", "ic_m_4"},
		{"showers_night", "ic_m_5"},
		{"sleet", "ic_m_18"},
		{"smoke", "ic_m_20"},
		{"snow_day", "ic_m_15"},
		{"snow", "ic_m_13"},
		{"snow_night", "ic_m_16"},
		{"snow_showers", "ic_m_14"},
		{"snow_storm", "ic_m_14"},
		{"storm", "ic_m_23"},
		{"sunny", "ic_m_32"},
		{"thunderstorm", "ic_m_8"},
		{"thunderstorms", "ic_m_8"}
	};
	
	/**
	 * Expects a condition that may already end in "_day" or "_night" and rewrites that suffix
	 * rather than adding one. For example, "clear_night" in CURRENT mode at a daytime location
	 * becomes "clear_day", which gives "ic_32" in the default set. HOUR_FORECAST leaves the
	 * condition untouched. The table match ignores case, and "na" is returned when no row matches.
	 */
	public static String conditionToIcon(String mctyCond, AWGeoPoint awgp, WeatherType weatherType, boolean isUseScheme) {
		if (weatherType == WeatherType.CURRENT) {
			// Daytime is decided from the location alone, so awgp must be non-null whenever
			// weatherType is CURRENT.
			if(AppSettings.isDaytime(new StringRecord(awgp.getLatitude(), awgp.getLongitude()))) {
				mctyCond = mctyCond.replace("_night", "_day");
			} else {
				mctyCond = mctyCond.replace("_day", "_night");
			}
		} else if(weatherType == WeatherType.DAY_FORECAST) {
			// Daily forecasts always use the day form, so "fair_night" becomes "fair_day".
			mctyCond = mctyCond.replace("_night", "_day");
		}
		
		// An icon-set value of 0 selects the default table, and any other value selects the
		// alternate "ic_m_" table.
		if(AppSharedPreferences.getInstance().getIconSet() == 0) {
			for (int i=0; i < allConditions.length; i++) {
				if (allConditions[i][0].equalsIgnoreCase(mctyCond)) {
					return allConditions[i][1];
				}
			}
		} else {
			for (int i=0; i < allConditionsDark.length; i++) {
				// Either branch matches against the alternate table in the same way, so the theme
				// and isUseScheme do not change which name is returned.
				if(AppSharedPreferences.getInstance().getAppTheme().equals("light") && isUseScheme == false) {
					if (allConditionsDark[i][0].equalsIgnoreCase(mctyCond)) {
						return allConditionsDark[i][1];
					}
				} else {
					if (allConditionsDark[i][0].equalsIgnoreCase(mctyCond)) {
						return allConditionsDark[i][1];
					}
				}
			}
		}
		
		// "na" is still passed on as an icon name, and getIconID then resolves it like any other
		// name.
		return "na";
	}
	
	/***
	 * Conditions that get a "_day" or "_night" suffix
	 */
	private static final String[] dayNightConditions = {
		"chance_of_showers",
		"chance_of_snow",
		"chance_of_tstorm",
		"clear",
		"cloudy",
		"fair",
		"mostly_cloudy",
		"partly_cloudy",
		"scattered_showers",
		"showers",
		"snow"
	};
	
	/**
	 * Expects a base condition without a suffix and appends one only when the condition is in
	 * dayNightConditions; any other condition is looked up as given. For example, "snow" in
	 * HOUR_FORECAST mode, with the hour inside daylight, becomes "snow_day" and maps to "ic_15"
	 * instead of the plain "snow" row's "ic_13". currentTime, sunrise and sunset are read only in
	 * HOUR_FORECAST mode.
	 */
	public static String conditionToIconDN(String mctyCond, AWGeoPoint awgp, WeatherType weatherType, String currentTime, String sunrise, String sunset, boolean isUseScheme) {
		boolean isInList = false;
		// The scan ignores case and stops at the first matching entry.
		for (int i=0; i < dayNightConditions.length; i++) {
			if (dayNightConditions[i].equalsIgnoreCase(mctyCond)) {
				isInList = true;
				break;
			}
		}
		
		if(isInList) {
			if (weatherType == WeatherType.CURRENT) {
				if(AppSettings.isDaytime(new StringRecord(awgp.getLatitude(), awgp.getLongitude()))) {
					mctyCond = mctyCond + "_day";
				}
				else {
					mctyCond = mctyCond + "_night";
				}
			} else if(weatherType == WeatherType.DAY_FORECAST) {
				mctyCond = mctyCond + "_day";
			} else if(weatherType == WeatherType.HOUR_FORECAST) {
				// Each timestamp goes through getTimeFromLongDate with the "T" separator and is
				// parsed with the "HH:mm:ss" pattern. As a result, only times of day are compared,
				// never calendar dates.
				Date HDate = DateServices.getDateFromString(DateServices.getTimeFromLongDate(currentTime, "T"), "HH:mm:ss");
				Date SDate = DateServices.getDateFromString(DateServices.getTimeFromLongDate(sunrise, "T"), "HH:mm:ss");
				Date SADate = DateServices.getDateFromString(DateServices.getTimeFromLongDate(sunset, "T"), "HH:mm:ss");
				if(DateServices.isDayTime(HDate, SDate, SADate)) {
					mctyCond = mctyCond + "_day";
				} else {
					mctyCond = mctyCond + "_night";
				}
			}
		}

		// The table choice is the same as in conditionToIcon, so both lookups follow the same
		// icon-set preference.
		if(AppSharedPreferences.getInstance().getIconSet() == 0) {
			for (int i=0; i < allConditions.length; i++) {
				if (allConditions[i][0].equalsIgnoreCase(mctyCond)) {
					return allConditions[i][1];
				}
			}
		} else {
			for (int i=0; i < allConditionsDark.length; i++) {
				if(AppSharedPreferences.getInstance().getAppTheme().equals("light") && isUseScheme == false) {
					if (allConditionsDark[i][0].equalsIgnoreCase(mctyCond)) {
						return allConditionsDark[i][1];
					}
				} else {
					if (allConditionsDark[i][0].equalsIgnoreCase(mctyCond)) {
						return allConditionsDark[i][1];
					}
				}
			}
		}
		// Returns "na" when the condition, after any suffix is added, matches no table row.
		return "na";
	}
	
	/**
	 * Builds a fully qualified "package:drawable/name" identifier and asks Resources.getIdentifier
	 * for its ID. The result is 0 when no drawable has that name or when any exception is thrown.
	 */
	public static int getIconIDByName(String iconName) {
		int iconID = 0;
		try {
			String resPackName = AppRef.getContext().getPackageName() + ":drawable/" + iconName;
			iconID = AppRef.getContext().getResources().getIdentifier(resPackName, "drawable", AppRef.getContext().getPackageName());
		} catch (Exception ex) { }	
		return iconID;
	}
	
	/**
	 * Removes day and night markers so that provider-specific forms compare equal. For example,
	 * "partly_cloudy_night" becomes "partly_cloudy".
	 */
	public static String serviceToRealCondition(String cond) {
		cond = cond.replace("_day", "").replace("_night", "");
		return cond;
	}
	
	/*** 
	 * Convert sky code to condition
	 */
	private static final String[][] msnConditions = {
		{"1", "thunderstorm"},
		{"2", "thunderstorm"},
		{"3", "thunderstorm"},
		{"4", "thunderstorm"},
		{"5", "rain_and_snow"},
		{"6", "sleet"},
		{"7", "rain_and_snow"},
		{"8", "icy"},
		{"9", "drizzle"},
		{"10", "rain"},
		{"11", "light_rain"},
		{"12", "showers"},
		{"13", "light_snow"},
		{"14", "snow"},
		{"15", "snow_storm"},
		{"16", "snow"},
		{"17", "thunderstorm"},
		{"18", "flurries"},
		{"19", "dust"},
		{"20", "fog"},
		{"21", "haze"},
		{"22", "smoke"},
		{"23", "storm"},
		{"24", "storm"},
		{"25", "icy"},
		{"26", "overcast"},
		{"27", "mostly_cloudy_night"},
		{"28", "mostly_cloudy_day"},
		{"29", "partly_cloudy_night"},
		{"30", "partly_cloudy_day"},
		{"31", "clear_night"},
		{"32", "clear_day"},
		{"33", "fair_night"},
		{"34", "fair_day"},
		{"35", "thunderstorm"},
		{"36", "sunny"},
		{"37", "chance_of_tstorm_day"},
		{"38", "chance_of_tstorm_day"},
		{"39", "chance_of_showers_day"},
		{"40", "heavy_rain"},
		{"41", "chance_of_snow_day"},
		{"42", "snow"},
		{"43", "snow"},
		{"45", "chance_of_showers_night"},
		{"46", "chance_of_snow_night"},
		{"47", "chance_of_tstorm_night"}
	};
	/***
	 * Convert sky code to condition
	 */
	private static final String[][] owmConditions = {
		{"200", "thunderstorm"},
		{"201", "thunderstorm"},
		{"202", "scattered_thunderstorms"},
		{"210", "scattered_thunderstorms"},
		{"211", "thunderstorm"},
		{"212", "scattered_thunderstorms"},
		{"221", "scattered_thunderstorms"},
		{"230", "thunderstorm"},
		{"231", "thunderstorm"},
		{"232", "scattered_thunderstorms"},
		
		{"300", "drizzle"},
		{"301", "drizzle"},
		{"302", "drizzle"},
		{"310", "light_rain"},
		{"311", "rain"},
		{"312", "rain"},
		{"321", "showers"},
		
		{"500", "light_rain"},
		{"501", "rain"},
		{"502", "heavy_rain"},
		{"503", "heavy_rain"},
		{"504", "heavy_rain"},
		{"511", "freezing_rain"},
		{"520", "light_rain"},
		{"521", "showers"},
		{"522", "heavy_rain"},
		
		{"600", "light_snow"},
		{"601", "snow"},
		{"602", "snow"},
		{"611", "sleet"},
		{"621", "snow_showers"},
		
		{"701", "mist"},
		{"711", "smoke"},
		{"721", "haze"},
		{"731", "sand"},
		{"751", "sand"},
		{"761", "dust"},
		{"741", "fog"},
		
		{"800", "clear"},
		{"801", "fair"},
		{"802", "partly_cloudy"},
		{"803", "mostly_cloudy"},
		{"804", "overcast"},
		
		{"900", "tornado"},
		{"901", "storm"},
		{"902", "storm"},
		{"903", "icy"},
		{"904", "sunny"},
		{"905", "chance_of_storm"},
		{"906", "hail"}
	};
	/***
	 * Convert sky code to condition
	 */
	private static final String[][] wwoConditions = {
		{"395", "snow_storm"},
		{"392", "snow_storm"},
		{"389", "scattered_thunderstorms"},
		{"386", "thunderstorm"},
		{"377", "snow_showers"},
		{"374", "snow_showers"},
		{"371", "snow_showers"},
		{"368", "light_snow"},
		{"365", "sleet"},
		{"362", "sleet"},
		{"359", "rain_showers"},
		{"356", "rain_showers"},
		{"353", "light_rain"},
		{"350", "hail"},
		{"338", "snow_showers"},
		{"335", "snow_showers"},
		{"332", "snow"},
		{"329", "snow"},
		{"326", "light_snow"},
		{"323", "light_snow"},
		{"320", "sleet"},
		{"317", "sleet"},
		{"314", "freezing_rain"},
		{"311", "freezing_rain"},
		{"308", "heavy_rain"},
		{"305", "rain"},
		{"302", "rain"},
		{"299", "rain"},
		{"296", "light_rain"},
		{"293", "light_rain"},
		{"284", "freezing_drizzle"},
		{"281", "freezing_drizzle"},
		{"266", "drizzle"},
		{"263", "drizzle"},
		{"260", "fog"},
		{"248", "fog"},
		{"230", "snow_storm"},
		{"227", "snow"},
		{"200", "scattered_thunderstorms"},
		{"185", "freezing_drizzle"},
		{"182", "sleet"},
		{"179", "light_snow"},
		{"176", "light_rain"},
		{"143", "fog"},
		{"122", "overcast"},
		{"119", "cloudy"},
		{"116", "partly_cloudy"},
		{"113", "clear"},
		{"10", "dust"},
		{"20", "sand"},
		{"30", "smoke"},
		{"40", "sunny"}
	};
	
	/**
	 * Matches the code as an exact string within the table for the named provider, and returns ""
	 * for an unknown code or provider. The AWService table already yields suffixed keywords such
	 * as "clear_night", which suit conditionToIcon. OpenWeatherMap "803" yields "mostly_cloudy",
	 * which only gains its "_day" or "_night" form through conditionToIconDN.
	 */
	public static String skyCodeToCondition(String code, String currentProvider) {
		// currentProvider must be non-null because equals is called on it directly.
		if (currentProvider.equals("AWService")) {
			for (int i=0; i < msnConditions.length; i++) {
				if (msnConditions[i][0].equals(code)) {
					return msnConditions[i][1];
				}
			}
		} else if(currentProvider.equals("OpenWeatherMap")) {
			for (int i=0; i < owmConditions.length; i++) {
				if (owmConditions[i][0].equals(code)) {
					return owmConditions[i][1];
				}
			}		
		} else if(currentProvider.equals("WorldWeatherOnline")) {
			for (int i=0; i < wwoConditions.length; i++) {
				if (wwoConditions[i][0].equals(code)) {
					return wwoConditions[i][1];
				}
			}
		}
		return "";
	}
	
	/**
	 * Starts from ic_48 as the default icon. AWService runs conditionToIcon first because its
	 * conditions already carry suffixes, and OpenWeatherMap and WorldWeatherOnline run
	 * conditionToIconDN first. The second lookup runs only when the first returns an empty string.
	 * For any other provider, iconName stays "". Any exception leaves iconID at the last value it
	 * was assigned.
	 */
	public int getIconID(String mctyCond, AWGeoPoint awgp, WeatherType weatherType, String currentProvider, String currentTime, String sunrise, String sunset, boolean isUseScheme) {
		int iconID = R.drawable.ic_48;
		try {
			String iconName = "";
			// A blank condition returns ic_48 at once, without any table lookup or resource query.
			if (mctyCond.trim().equals("") || mctyCond == null) {
				return iconID;
			}
			if (currentProvider.equals("AWService")) {
				iconName = conditionToIcon(mctyCond, awgp, weatherType, isUseScheme);
				if(iconName.equals("")) {
					iconName = conditionToIconDN(mctyCond, awgp, weatherType, currentTime, sunrise, sunset, isUseScheme);
				}
			} else if(currentProvider.equals("OpenWeatherMap")) {
				iconName = conditionToIconDN(mctyCond, awgp, weatherType, currentTime, sunrise, sunset, isUseScheme);
				if(iconName.equals("")) {
					iconName = conditionToIcon(mctyCond, awgp, weatherType, isUseScheme);
				}
			} else if(currentProvider.equals("WorldWeatherOnline")) {
				iconName = conditionToIconDN(mctyCond, awgp, weatherType, currentTime, sunrise, sunset, isUseScheme);
				if(iconName.equals("")) {
					iconName = conditionToIcon(mctyCond, awgp, weatherType, isUseScheme);
				}
			}
			
			// If no drawable matches iconName, getIdentifier returns 0, and that 0 replaces the
			// ic_48 default in the value returned.
			String resPackName = AppRef.getContext().getPackageName() + ":drawable/" + iconName;
			iconID = AppRef.getContext().getResources().getIdentifier(resPackName, "drawable", AppRef.getContext().getPackageName());
		} catch (Exception ex) { }	
		return iconID;
	}
	
	/**
	 * CURRENT chooses day or night from the location, DAY_FORECAST always uses day, and
	 * HOUR_FORECAST compares times only inside conditionToIconDN.
	 */
	public enum WeatherType {
		CURRENT,
		DAY_FORECAST,
		HOUR_FORECAST
	}
}
