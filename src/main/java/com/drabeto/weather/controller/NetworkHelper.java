/*
 * Decides whether a network update may run, from Android connectivity state and the user's
 * Wi-Fi-only and roaming preferences. Each check returns null when the update may proceed, or a
 * localized message for the first failing condition. The conditions are tested in order: no active
 * network, then mobile data while Wi-Fi-only is set, then roaming on mobile data while roaming
 * updates are off. The Auto variant reads a separate set of preferences.
 */
package com.drabeto.weather.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drabeto.weather.R;

public class NetworkHelper {

	public enum ConnectionType
	{
	 	CONNECTED_WIFI,
	 	CONNECTED_OPERATOR
	}
	
	private  AppSharedPreferences pref;
	
	public NetworkHelper(){
		if(pref==null)
			pref = AppSharedPreferences.getInstance();
	}
	
	/**
	 * True only when the active network reports roaming. Any exception counts as not roaming.
	 */
	private boolean isOnRoaming(ConnectivityManager manager) {
		try {
			NetworkInfo mobile = manager.getActiveNetworkInfo();
			if (mobile != null) {
				if ( mobile.isRoaming()) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	
	public String CheckConnectivity() {
		try {		
			ConnectivityManager mService = (ConnectivityManager) AppRef.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);	

			if (!isInternetOn(mService))
				return AppRef.getContext().getString(R.string.no_internet_conn);
		
			ConnectionType type = WiFiOrOperator();
			if ((pref.OnlyWifi())
					&& (type == ConnectionType.CONNECTED_OPERATOR))
				return AppRef.getContext().getString(R.string.no_wifi_conn);
			if (isOnRoaming(mService) && !pref.UpdateInRoaming()
					&& type == ConnectionType.CONNECTED_OPERATOR)
				return AppRef.getContext().getString(R.string.no_roam_conn);

		} catch (Exception e) {
		}

		// Reached when all checks pass or when anything throws, so an exception reads as
		// permission to update.
		return null;
	}	
	
	public String CheckConnectivityAuto() {
		try {		
			ConnectivityManager mService = (ConnectivityManager) AppRef.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);	
			if (!isInternetOn(mService))
				return AppRef.getContext().getString(R.string.no_internet_conn);
							
			ConnectionType type = WiFiOrOperator();
			if ((pref.OnlyWifiAuto())
					&& (type == ConnectionType.CONNECTED_OPERATOR))
				return AppRef.getContext().getString(R.string.no_wifi_conn);
			if (isOnRoaming(mService) && !pref.UpdateInRoamingAuto()
					&& type == ConnectionType.CONNECTED_OPERATOR)
				return AppRef.getContext().getString(R.string.no_roam_conn);

		} catch (Exception e) {
		}

		return null;
	}

	
	/**
	 * Returns null when neither Wi-Fi nor mobile is connected or connecting, or on an exception.
	 * null never equals CONNECTED_OPERATOR, so the preference checks then let the update through.
	 */
	public ConnectionType WiFiOrOperator() {
		try {		
			ConnectivityManager mService = (ConnectivityManager) AppRef.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);	

			NetworkInfo gsm   = mService.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi  = mService.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// Wifi is checked before mobile, so when both are connected or connecting the result
			// is CONNECTED_WIFI, the network that carries the traffic.
			if (wifi != null && wifi.isConnectedOrConnecting())
				return ConnectionType.CONNECTED_WIFI;
			if (gsm != null && gsm.isConnectedOrConnecting())
				return ConnectionType.CONNECTED_OPERATOR;			
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Any active network counts, whatever its state. A null manager or an exception gives false.
	 */
	public boolean isInternetOn(ConnectivityManager manager) {
		try {
			
			NetworkInfo active = manager.getActiveNetworkInfo();
			if (active != null) // connected to the internet
				return true;			
		} catch (Exception e) {
		}
		return false;
	}
}
