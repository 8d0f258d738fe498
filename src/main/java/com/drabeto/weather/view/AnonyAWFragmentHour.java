/*
 * Shows the hourly forecast list for one saved location, with the same lifecycle as the daily
 * page. newInstance stores the location index and a static broadcast flag, onCreate restores the
 * index, and onSaveInstanceState writes it back under the same key. onCreateView reads the
 * location and its hour forecasts from AnonyAppDatasource and inflates a light or dark layout. It
 * then builds an HourForecastAdapter from the list, the location's coordinates, the current
 * condition's sunrise and sunset strings, and the flag.
 */
package com.drabeto.weather.view;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drabeto.weather.R;
import com.drabeto.weather.controller.AnonyAppDatasource;
import com.drabeto.weather.controller.AppSharedPreferences;
import com.drabeto.weather.controller.HourForecastAdapter;
import com.drabeto.weather.model.AWGeoPoint;
import com.drabeto.weather.model.Location;

import java.util.List;

public class AnonyAWFragmentHour extends Fragment {
	private static final String KEY_CONTENT = "AnonyAWFragment:Index";
	private int mIndex;
	/**
	 * Static, so all instances share it, and a later newInstance call changes the value every
	 * existing page passes to its adapter.
	 */
	private static boolean broadcast;
	
	public static AnonyAWFragmentHour newInstance(int indx, boolean broadcastFlag) {
		AnonyAWFragmentHour fragment = new AnonyAWFragmentHour();
        fragment.mIndex = indx;
        broadcast = broadcastFlag;
        return fragment;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
        	mIndex = savedInstanceState.getInt(KEY_CONTENT);
        }
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
                
        AnonyAppDatasource datasource = new AnonyAppDatasource();
        Location mainLocation = datasource.getLocationByIndex(mIndex);
        // Raw List type: the elements are whatever getHourForecasts returns, handed to the adapter
        // without a type check.
        List hourforecList = datasource.getHourForecasts(mainLocation.getLocationId());
        
        View view = null;
        if(AppSharedPreferences.getInstance().getAppTheme().equals("light"))
        	view = inflater.inflate(R.layout.fragment_awfrag_hour, container, false);
        else
        	view = inflater.inflate(R.layout.fragment_awfrag_hour_dark, container, false);
        
		ListView hfList = (ListView) view.findViewById(R.id.hfList);
		AWGeoPoint localPoint = new AWGeoPoint(mainLocation.getLocationLatitude(), mainLocation.getLocationLongitude());
		
		// Sunrise and sunset are taken once from the location's current condition and given to the
		// adapter as strings for all hour rows.
		String timeSunrise = mainLocation.getWeatherSet().getCurrentCondition().getSunrise();
        String timeSunset = mainLocation.getWeatherSet().getCurrentCondition().getSunset();
        
        // The theme check is repeated so the row layout matches the screen layout chosen above;
        // any value but "light" means dark.
        if(AppSharedPreferences.getInstance().getAppTheme().equals("light")){
			HourForecastAdapter hourForecastAdapter = new HourForecastAdapter(
					this.getActivity(),
					R.layout.item_hour_forecast,
					hourforecList, localPoint, timeSunrise, timeSunset,broadcast);
			hfList.setAdapter(hourForecastAdapter);
        }
        else{
        	HourForecastAdapter hourForecastAdapter = new HourForecastAdapter(
					this.getActivity(),
					R.layout.item_hour_forecast_dark,
					hourforecList, localPoint, timeSunrise, timeSunset,broadcast);
			hfList.setAdapter(hourForecastAdapter);
        }
        
        return view;
	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key onCreate checks, so a recreated fragment reloads the same location
        // index.
        outState.putInt(KEY_CONTENT, mIndex);
    }
}
