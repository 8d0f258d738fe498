/*
 * Shows the daily forecast list for one saved location as a fragment page. newInstance records the
 * location index and a broadcast flag, and onCreate restores the index after recreation.
 * onCreateView loads the location and its day forecasts from AnonyAppDatasource, inflates a light
 * or dark layout, and hands the list to a DayForecastAdapter along with the location's coordinates
 * and the flag. onSaveInstanceState stores the index under the same key onCreate reads, so a
 * recreated page points at the same location.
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
import com.drabeto.weather.controller.DayForecastAdapter;
import com.drabeto.weather.model.AWGeoPoint;
import com.drabeto.weather.model.DayForecast;
import com.drabeto.weather.model.Location;

import java.util.List;

public class AnonyAWFragmentDay extends Fragment {
	/**
	 * Bundle key used for both saving and restoring the index; the hourly and moon fragments in
	 * this package use the same string.
	 */
	private static final String KEY_CONTENT = "AnonyAWFragment:Index";
	private int mIndex;
	/**
	 * Static, so every instance of this class shares it, and the most recent newInstance call
	 * decides the value all of them pass to their adapter.
	 */
	private static boolean broadcast;

	/**
	 * mIndex is set directly on the new object, so after recreation it comes back only through
	 * onSaveInstanceState and onCreate.
	 */
	public static AnonyAWFragmentDay newInstance(int indx,boolean broadcastFlag) {
		AnonyAWFragmentDay fragment = new AnonyAWFragmentDay();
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
        List<DayForecast> forecastList = datasource.getDayForecasts(mainLocation.getLocationId());
        
        View view = null;
        // Any theme value other than "light" picks the dark layout; the same test is repeated
        // below so the row layout matches the screen layout.
        if(AppSharedPreferences.getInstance().getAppTheme().equals("light"))
        	view = inflater.inflate(R.layout.fragment_awfrag_day, container, false);
        else
        	view = inflater.inflate(R.layout.fragment_awfrag_day_dark, container, false);
         
        ListView dfList = (ListView) view.findViewById(R.id.dfList);
        
        AWGeoPoint localPoint = new AWGeoPoint(mainLocation.getLocationLatitude(), mainLocation.getLocationLongitude());
        	
        if(AppSharedPreferences.getInstance().getAppTheme().equals("light")){
        	DayForecastAdapter adapter = new DayForecastAdapter(getActivity(), R.layout.item_day_forecast,forecastList,localPoint,broadcast);
        	dfList.setAdapter(adapter);
        }
        else{
        	DayForecastAdapter adapter = new DayForecastAdapter(this.getActivity(), R.layout.item_day_forecast_dark, forecastList,localPoint,broadcast);
        	dfList.setAdapter(adapter);
        }

        return view;
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the key onCreate checks, so the index survives recreation.
        outState.putInt(KEY_CONTENT, mIndex);
    }
}
