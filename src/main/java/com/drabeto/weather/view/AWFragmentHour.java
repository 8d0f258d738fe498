/*
 * Shows the hourly forecast list for one saved location as a fragment page. newInstance stores the
 * location index and a broadcast flag. onCreateView then loads the location and its hour forecasts
 * from AppDatasource, inflates a light or dark layout from the theme preference, and binds an
 * HourForecastAdapter. The adapter gets the location's coordinates and the sunrise and sunset
 * strings of its current condition. The index is carried across recreation by the saved-instance
 * bundle, while the flag is a static field shared by all instances.
 */
package com.drabeto.weather.view;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drabeto.weather.R;
import com.drabeto.weather.controller.AppDatasource;
import com.drabeto.weather.controller.AppSharedPreferences;
import com.drabeto.weather.controller.HourForecastAdapter;
import com.drabeto.weather.model.AWGeoPoint;
import com.drabeto.weather.model.Location;

import java.util.List;

public class AWFragmentHour extends Fragment {

    private int mIndex;
    /**
     * Static: the most recent newInstance call sets it for every AWFragmentHour, and it is not
     * written to the saved state.
     */
    private static boolean broadcast;

    public AWFragmentHour() {
    }

    public static final AWFragmentHour newInstance(int index, boolean isBroadcast) {
        AWFragmentHour f = new AWFragmentHour();
        broadcast = isBroadcast;
        f.mIndex = index;
        return f;
    }

    /**
     * Same key string as the other forecast fragments in this package; each fragment has its own
     * saved-state bundle, so the values do not collide.
     */
    private static final String KEY_CONTENT = "AWFragment:Index";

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

        View v = null;
        try {
            AppDatasource db = new AppDatasource();
            Location loc = db.getLocationByIndex(mIndex);
            // Raw List handed unchecked to the adapter; its elements are whatever getHourForecasts
            // returns for the location id.
            List hours = db.getHourForecasts(loc.getLocationId());

            AppSharedPreferences pref = AppSharedPreferences.getInstance();
            if (pref.getAppTheme().equals("light"))
                v = inflater.inflate(R.layout.fragment_hour, container, false);
            else
                v = inflater.inflate(R.layout.fragment_hour_dark, container, false);
            ListView lv = (ListView) v.findViewById(R.id.lvHour);

            // The two branches differ only in the row layout id. If getWeatherSet or
            // getCurrentCondition returns null, the sunrise lookup throws, and the catch returns
            // the already inflated view with no adapter set.
            if (pref.getAppTheme().equals("light")) {
                AWGeoPoint point = new AWGeoPoint(loc.getLocationLatitude(), loc.getLocationLongitude());
                String sunrise = loc.getWeatherSet().getCurrentCondition().getSunrise();
                String sunset = loc.getWeatherSet().getCurrentCondition().getSunset();
                HourForecastAdapter adapter = new HourForecastAdapter(getActivity(), R.layout.list_item_hour_light, hours, point, sunrise, sunset, broadcast);
                lv.setAdapter(adapter);
            } else {
                AWGeoPoint point = new AWGeoPoint(loc.getLocationLatitude(), loc.getLocationLongitude());
                String sunrise = loc.getWeatherSet().getCurrentCondition().getSunrise();
                String sunset = loc.getWeatherSet().getCurrentCondition().getSunset();
                HourForecastAdapter adapter = new HourForecastAdapter(getActivity(), R.layout.list_item_hour_dark, hours, point, sunrise, sunset, broadcast);
                lv.setAdapter(adapter);
            }

            return v;
        } catch (Exception ex) {

        }

        // Reached only after an exception: v is the inflated layout if inflation succeeded,
        // otherwise null.
        return v;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_CONTENT, mIndex);
        super.onSaveInstanceState(outState);
    }

}
