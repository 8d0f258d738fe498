/*
 * Switches the hourly forecast of HourlyForecastFragment between its chart layout and its list
 * layout. The fragment's own setup methods fill whichever layout becomes visible. The forecast
 * list, location, sunrise and sunset values used for this are the ones handed to the constructor.
 * The chosen mode is saved in AppSettings, and every fragment of the host activity is then
 * detached and reattached.
 */
package app.forecast;

import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentTransaction;

import com.drabeto.weather.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.alerts.AppSettings;
import app.model.StringRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the FAB click to toggle between chart (graph) view and list view.
 *
 * If graph is visible, hides it and shows the list; otherwise shows the graph
 * and hides the list, then rebuilds all chart panels.
 */
public final class ViewToggleListener2 implements View.OnClickListener {

    public final HourlyForecastFragment owner;
    public final ScrollView graphView;
    public final ListView listView;
    /**
     * Holds the ArrayList passed to the constructor. It feeds both the list setup and every chart
     * setup.
     */
    public final List forecasts;
    public final StringRecord location;
    public final String sunrise;
    public final String sunset;
    public final FloatingActionButton toggleButton;

    public ViewToggleListener2(HourlyForecastFragment owner,
                               ScrollView graphView,
                               ListView listView,
                               ArrayList forecasts,
                               StringRecord location,
                               String sunrise,
                               String sunset,
                               FloatingActionButton toggleButton) {
        this.owner = owner;
        this.graphView = graphView;
        this.listView = listView;
        this.forecasts = forecasts;
        this.location = location;
        this.sunrise = sunrise;
        this.sunset = sunset;
        this.toggleButton = toggleButton;
    }

    @Override
    public void onClick(View view) {
        final List forecasts = this.forecasts;
        final StringRecord location = this.location;
        final String sunrise = this.sunrise;
        final String sunset = this.sunset;

        // The current mode comes from the graph view's visibility, not from the saved setting. The
        // toggle therefore always flips whatever layout is actually on screen.
        if (graphView.getVisibility() == View.VISIBLE) {
            graphView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            // Stores "list" in AppSettings so the chosen mode is kept as the saved forecast mode.
            AppSettings.getInstance().setForecastListMode("list");
            owner.setupHourlyList(listView,
                    forecasts,
                    location,
                    sunrise,
                    sunset);

            // The button shows the icon of the other mode, a chart icon while the list is visible.
            toggleButton.setImageResource(R.drawable.ic_menu_line_chart);
        } else {
            graphView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

            AppSettings.getInstance().setForecastListMode("graph");
            // All five charts are built from owner.rootView, so the fragment's view must already
            // be inflated.
            owner.setupTempChart(owner.rootView, forecasts);
            owner.setupWindChart(owner.rootView, forecasts);
            owner.setupHumidityChart(owner.rootView, forecasts);
            owner.setupPressureChart(owner.rootView, forecasts);
            owner.setupPrecipChart(owner.rootView, forecasts);

            toggleButton.setImageResource(R.drawable.ic_menu_list);
        }

        // Detaching and reattaching a fragment in one transaction destroys and recreates its view,
        // so every fragment is rebuilt after the switch.
        FragmentTransaction transaction = owner.activity.getSupportFragmentManager().beginTransaction();
        // detach and attach are only queued until commit, so the fragment list read on each pass
        // does not change during the loop.
        for (int i = 0; i < owner.activity.getSupportFragmentManager().getFragments().size(); i++) {
            transaction.detach(owner.activity.getSupportFragmentManager().getFragments().get(i));
            transaction.attach(owner.activity.getSupportFragmentManager().getFragments().get(i));
        }
        transaction.commit();
    }
}
