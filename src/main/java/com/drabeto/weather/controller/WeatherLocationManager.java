/*
 * Gets the Android location service once, through the app context held by AppRef, and returns that
 * same LocationManager to every caller.
 */
package com.drabeto.weather.controller;

import android.content.Context;
import android.location.LocationManager;

public class WeatherLocationManager {
	private static LocationManager locationManager;

	public static synchronized LocationManager getInstance(){
		if (locationManager == null)
            locationManager = (LocationManager) AppRef.getContext()
                    .getSystemService(Context.LOCATION_SERVICE);
		return locationManager;
	}
}
