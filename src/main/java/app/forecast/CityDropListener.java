package app.forecast;

import app.alerts.AppSettings;
import app.alerts.AppUtils;
import app.alerts.LocationStore;

import com.drabeto.weather.view.CityListActivity;
import com.drabeto.weather.view.TouchInterceptor;

/**
 * Moves a dragged place to where it was dropped, asks the widgets to redraw their places and
 * rebuilds the list. While my-location is on, the located place keeps the first row (the only row
 * drawn without grab lines).
 */
public final class CityDropListener implements TouchInterceptor.DropListener {
    public final CityListActivity activity;

    public CityDropListener(CityListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void drop(int from, int to) {
        // While my-location is on, row 0 is the located place, so a move from or to it is refused.
        if (activity.cities.size() > 0 && !(AppSettings.isGetMyLocation() && (from == 0 || to == 0))) {
            LocationStore.move(from, to);
            AppUtils.sendWidgetUpdate(2);
        }
        // Rebuilt even after a refused move, which puts the dragged row back.
        activity.populateList();
    }
}
