/*
 * Reacts to system and app broadcasts by refreshing the widget, starting weather updates, storing
 * the battery level and the last enforced-update time, and doing first-run setup on app start.
 * Slower work is posted to a Handler bound to the looper of the thread that created the receiver,
 * so it runs after onReceive returns. One shared instance comes from getInstance, and its
 * cityIndex and manual fields carry values from a broadcast into the task posted for it.
 */
package com.drabeto.weather.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;

public class WatcherReceiver extends BroadcastReceiver{

	private static WatcherReceiver rcv;

	/**
	 * Lazily creates the shared receiver; synchronized so concurrent first calls cannot create
	 * two.
	 */
	public static synchronized WatcherReceiver getInstance(){
		if (rcv == null)
			rcv = new WatcherReceiver();
		return rcv;
	}

	LocationUpdateHelper lHelper = new LocationUpdateHelper();
	AppSharedPreferences pref = AppSharedPreferences.getInstance();
	NetworkHelper nHelper = new NetworkHelper();
	WeatherUpdateHelper wuh = new WeatherUpdateHelper();
	Handler handler = new Handler();

	/**
	 * Set by the enforce-update broadcast and read when its posted task runs; -1 makes that task
	 * update every location.
	 */
	int cityIndex = -1;
	boolean manual = false;

	private int rawlevel;
	private int scale;
	private int level = -1;

	public void onReceive(Context context, Intent intent) {

		if (intent.getAction() != null){
			if (intent.getAction().equals(Intent.ACTION_TIME_TICK)
					|| intent.getAction().equals(Intent.ACTION_SCREEN_ON)
					|| intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED))
			{
				AppUtil.updateWidget(AppUtil.ProgressAction.NO_ACTION,pref.getAppLang());

				handler.post(new Runnable() {
					@Override
					public void run() {
						// The update runs only when the connectivity check returns null.
						if (nHelper.CheckConnectivity() == null)
							wuh.updateWeather(false, false);
					}
				});
			}

			if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)){
				AppUtil.updateWidget(AppUtil.ProgressAction.NO_ACTION,pref.getAppLang());
			}

			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)){
				rawlevel = intent.getIntExtra("level", -1);
	            scale = intent.getIntExtra("scale", -1);
				level = -1;
				if (rawlevel >= 0 && scale > 0) {
					// Converts the raw reading to a percentage, e.g. level 150 on scale 200 gives
					// 75; -1 is stored when either extra is missing or the scale is zero.
					level = (rawlevel * 100) / scale;
				}
				pref.setBatteryLevel(level);
			}

			if (intent.getAction().equals("com.drabeto.weather.pfx.ENFORCE_SERVICE_UPDATE")){
				cityIndex = intent.getIntExtra("locationIndex", -1);
				manual = false;

				if (intent.hasExtra("manualLocation")){
					manual = intent.getBooleanExtra("manualLocation", false);
				}

				// When the connectivity check fails, no update is posted and the widget's progress
				// indicator is hidden instead.
				if (nHelper.CheckConnectivity() == null)
				{
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (cityIndex == -1)
								wuh.updateWeather(true,true);
							else
								wuh.updateWeather(cityIndex, manual);
						}
					});
				}
				else
					AppUtil.updateWidget(AppUtil.ProgressAction.HIDE,pref.getAppLang());

				// Recorded whether or not an update was posted.
				pref.setLastEnforceUpdate(System.currentTimeMillis());
			}

			if (intent.getAction().equals("com.drabeto.weather.pfx.APP_START"))
			{
				handler.post(new Runnable() {
					@Override
					public void run() {

						lHelper.toggleStatusTemp();

						// On the first run: make OpenWeatherMap the provider,
						// make the Light pack the icon set if the theme is light,
						// and clear the caches
						if (pref.isFirstRunV()){

							// Replace the AWService provider with OpenWeatherMap
							if (pref.getWeatherProvider().equals("AWService"))
								pref.setWeatherProvider("OpenWeatherMap");

							// Use the Light icons if the application theme is light
							if (pref.getAppTheme().equals("light"))
								pref.setIconSet(0);

							BitmapHandler.deleteCache();

							// With no saved locations there is nothing to refresh after the
							// provider and icon changes.
							if (pref.getLocationsCount() > 0)
								wuh.updateWeather(false,false);

							// Cleared last, so the first-run steps above repeat on the next start
							// if any of them throws.
							pref.setFirstRunV(false);
						}

						ContentObserver contentObserver = new ContentObserver(handler) {

						    @Override
						    public boolean deliverSelfNotifications() {
						        // Returning true lets changes made by this app itself also refresh
						        // the widget.
						        return true;
						    }

						    @Override
						    public void onChange(boolean selfChange) {
						    	AppUtil.updateWidget(AppUtil.ProgressAction.NO_ACTION,pref.getAppLang());
						        super.onChange(selfChange);
						    }
						};

						// The true flag also delivers changes to URIs below the system settings
						// URI.
						AppRef.getContext().getContentResolver().registerContentObserver(
										android.provider.Settings.System.CONTENT_URI, true, contentObserver);
					}
				});
			}

			if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
			{
				handler.post(new Runnable() {
					@Override
					public void run() {
						lHelper.toggleStatusTemp();
					}
				});
			}
		}
	}
}
