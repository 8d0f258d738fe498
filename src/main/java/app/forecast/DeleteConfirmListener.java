/*
 * Deletes a saved city when the confirmation dialog is clicked. It removes the WeatherData at the
 * stored list position, tells the widgets to refresh, then has the activity rebuild its list.
 */
package app.forecast;

import android.content.DialogInterface;

import app.alerts.AppUtils;
import app.model.WeatherData;
import com.drabeto.weather.view.CityListActivity;

public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final CityListActivity activity;
    public final int position;

    public DeleteConfirmListener(CityListActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CityListActivity activity = this.activity;
        // The which argument is not read, so any button wired to this listener deletes.
        activity.helper.removeLocation((WeatherData) activity.cities.get(this.position));

        AppUtils.sendWidgetUpdate(2);

        activity.populateList();
    }
}
