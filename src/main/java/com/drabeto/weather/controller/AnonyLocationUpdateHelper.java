/*
 * Stores a freshly fetched weather set for a location through AnonyAppDatasource. addLocation
 * first tags the current condition's hour-precipitation and UV-description strings with a
 * one-letter prefix and a pipe. It then saves the location row and uses the id it returns to save
 * the day and hour forecast lists.
 */
package com.drabeto.weather.controller;

import android.util.Log;

import com.drabeto.weather.model.Location;
import com.drabeto.weather.model.WeatherSet;

public class AnonyLocationUpdateHelper {

	private AnonyAppDatasource anonyDs;
	private AppSharedPreferences pref;

	public AnonyLocationUpdateHelper() {
	
		if (anonyDs == null) {
			anonyDs = new AnonyAppDatasource();
		}
		if (pref == null) {
			pref = AppSharedPreferences.getInstance();
		}
	
	}

	public void addLocation(Location locationData, WeatherSet set) {

		try {

			// Built from the untagged value before the check below, so it is used only while the
			// value has no pipe yet.
			String precipitationData = "A|"
					+ set.getCurrentCondition().getHourPrecipitation();
			String uviDesc;

			float uviFloat = 0;

			// A UV text that is not a number leaves uviFloat at 0, so it is tagged "N|". For
			// example, "5.2" becomes "Y|5.2", while "0" and "Low" become "N|0" and "N|Low".
			try {
				uviFloat = Float
						.parseFloat(set.getCurrentCondition().getUviDescription());
			} catch (Exception e) {
			}
			if (uviFloat != 0) {
				uviDesc = "Y|"
						+ set.getCurrentCondition().getUviDescription();
			} else {
				uviDesc = "N|"
						+ set.getCurrentCondition().getUviDescription();
			}

			// Both fields are tagged only when they have no pipe yet, so passing the same set
			// again does not stack the prefixes.
			if (!set.getCurrentCondition().getHourPrecipitation()
					.contains("|")) {
				set.getCurrentCondition()
						.setHourPrecipitation(precipitationData);
			}

			if (!set.getCurrentCondition().getUviDescription().contains("|")) {
				set.getCurrentCondition().setUviDescription(uviDesc);
			}

			locationData.setWeatherSet(set);

			// The forecasts below need this row id. Any exception stops the remaining steps and is
			// only logged, so a failure after this insert leaves the location saved without its
			// forecasts.
			long locId = anonyDs.createLocation(locationData);

			anonyDs.createDayForecastList(set.getDayForecast(), locId);

			anonyDs.createHourForecastList(set.getHourForecast(), locId);

		} catch (Exception e) {

			Log.e("Exception_AddingLocation", "", e);
		}
	}
}
