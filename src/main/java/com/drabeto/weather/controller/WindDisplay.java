/*
 * Turns a wind string whose first space-separated token is a whole-number speed into display text.
 * getWindSpeed returns that token alone. getWindDisplay converts it to the unit chosen in
 * preferences, adds that unit's localized label, and adds a localized direction from the last
 * token when there are more than two tokens.
 */
package com.drabeto.weather.controller;

import com.drabeto.weather.R;

import java.util.HashMap;
import java.util.Map;

public class WindDisplay {

	private AppSharedPreferences pref = AppSharedPreferences.getInstance();

	/**
	 * Returns the text before the first space, such as "12" for "12 mph". Null, empty or blank
	 * input gives an empty string.
	 */
	public static String getWindSpeed(String windSpeed) {
		String result = "";
		try {
			if (windSpeed != null && !windSpeed.trim().equals("")) {

				String[] deger = windSpeed.split(" ");
				return deger[0];

			}
		} catch (Exception ex) {
		}
		return result;
	}

	public String getWindDisplay(String windSpeed) {
		String result = "";
		try {
			if (windSpeed != null && !windSpeed.trim().equals("")) {

				String[] deger = windSpeed.split(" ");
				
				// A non-integer token such as "12.5" throws here, and the method returns an empty
				// string.
				int selectedWind = Integer.parseInt(deger[0]);
				
				// Any unit other than the four listed leaves the number unconverted.
				if (pref.getWindUnit().equals("kph")) {
					selectedWind = WeatherUtils.miPhToKmph(
							Integer.parseInt(deger[0]));
				} else if (pref.getWindUnit().equals("mps")) {
					selectedWind = WeatherUtils.miPhTomps(selectedWind);
				} else if (pref.getWindUnit().equals("bft")) {
					selectedWind = WeatherUtils.miPhToBeaufort(selectedWind);
				} else if (pref.getWindUnit().equals("knt")) {
					selectedWind = WeatherUtils.miPhToKnots(selectedWind);
				}
				
				Map<String, String> keyValuePairs = new HashMap<String, String>();
				String[] values = AppRef.getContext().getResources().getStringArray(R.array.OVERVIEW_WIND);
				String[] keys = AppRef.getContext().getResources().getStringArray(R.array.OVERVIEW_WIND_VALUES);
				
				// Labels pair by index, so keys[i] is a unit code and values[i] is its label.
				for (int i = 0; i < keys.length; i++) {
					keyValuePairs.put(keys[i], values[i]);
				}

				result = String.valueOf(selectedWind) + " "	+ keyValuePairs.get(pref.getWindUnit());

				// "12 mph NW" has three tokens, so its last token, NW, is appended through
				// getLocalWindText. "12 mph" gets no direction.
				if (deger.length > 2) {
					result += " " + WeatherUtils.getLocalWindText(deger[deger.length - 1]);
				}
				return result;
			}
		} catch (Exception ex) {

		}
		return result;
	}
}
