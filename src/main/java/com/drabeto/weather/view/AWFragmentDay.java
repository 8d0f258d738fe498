/*
 * Shows the daily forecast list for one saved location as a fragment page. newInstance records the
 * location index and a broadcast flag. onCreateView then loads the location and its day forecasts
 * from AppDatasource, inflates the light or dark layout according to the theme preference, and
 * binds a DayForecastAdapter built with the location's coordinates. The index survives recreation
 * through the saved-instance bundle, but the broadcast flag is static and shared by every
 * instance.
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
import com.drabeto.weather.controller.DayForecastAdapter;
import com.drabeto.weather.model.AWGeoPoint;
import com.drabeto.weather.model.DayForecast;
import com.drabeto.weather.model.Location;

import java.util.List;

public class AWFragmentDay extends Fragment {
    private int mIndex;
    /**
     * Static, so each newInstance call overwrites it for all AWFragmentDay instances, and unlike
     * mIndex it is not written to the bundle.
     */
    private static boolean broadcast;

    public AWFragmentDay() {
    }

    public static final AWFragmentDay newInstance(int index, boolean isBroadcast) {
        AWFragmentDay f = new AWFragmentDay();
        f.mIndex = index;
        broadcast = isBroadcast;
        return f;
    }

    private static final String KEY_CONTENT = "AWFragment:Index";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the index written by onSaveInstanceState; on first creation the bundle is null
        // and the value set by newInstance is kept.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mIndex = savedInstanceState.getInt(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = null;
        // Any exception while loading or binding is swallowed, and v is returned as it stands:
        // null if inflation had not yet happened. For example, if getLocationByIndex returns null,
        // getLocationId throws.
        try {
            AppDatasource db = new AppDatasource();
            Location loc = db.getLocationByIndex(mIndex);
            List<DayForecast> days = db.getDayForecasts(loc.getLocationId());

            AppSharedPreferences pref = AppSharedPreferences.getInstance();
            if (pref.getAppTheme().equals("light"))
                v = inflater.inflate(R.layout.fragment_day, container, false);
            else
                v = inflater.inflate(R.layout.fragment_day_dark, container, false);
            ListView lv = (ListView) v.findViewById(R.id.lvDay);


            AWGeoPoint point = new AWGeoPoint(loc.getLocationLatitude(), loc.getLocationLongitude());
            // The theme is read again, and any value other than "light" picks the dark row layout,
            // matching the dark fragment layout chosen above.
            if (pref.getAppTheme().equals("light")) {
                DayForecastAdapter adapter = new DayForecastAdapter(getActivity(), R.layout.list_item_day_light, days, point, broadcast);
                lv.setAdapter(adapter);
            } else {
                DayForecastAdapter adapter = new DayForecastAdapter(getActivity(), R.layout.list_item_day_dark, days, point, broadcast);
                lv.setAdapter(adapter);
            }
            return v;
        } catch (Exception ex) {

        }

        return v;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_CONTENT, mIndex);
        super.onSaveInstanceState(outState);
    }
}
