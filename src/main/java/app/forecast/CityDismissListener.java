package app.forecast;

import android.content.DialogInterface;

import app.alerts.AppSettings;

import com.drabeto.weather.view.CityListActivity;

/**
 * Follows the city list's search dialog: when it added a place, the flag is cleared and the list
 * is rebuilt to show it.
 */
public final class CityDismissListener implements DialogInterface.OnDismissListener {
    public final CityListActivity activity;

    public CityDismissListener(CityListActivity activity, int mode) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Without a new place the list is left as it is.
        if (AppSettings.getWeatherBoolean("item_added", false)) {
            // Cleared first, so a later dismiss does not rebuild the list again.
            AppSettings.setItemAdded(false);
            activity.populateList();
        }
    }
}
