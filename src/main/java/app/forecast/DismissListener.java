package app.forecast;

import android.content.DialogInterface;

import app.alerts.AppSettings;

import com.drabeto.weather.view.AppPreferences;

/**
 * Mode 0 follows the dialog that sets the home place; any other mode follows the background
 * chooser.
 */
public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int mode;
    public final AppPreferences preferences;

    public DismissListener(AppPreferences preferences, int mode) {
        this.mode = mode;
        this.preferences = preferences;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        AppPreferences a = preferences;
        // Any mode other than 0 is treated as the background chooser.
        if (mode == 0) {
            // A replaced home place shows in the summary, and the main screen rebuilds its pages
            // when it gets back; a failed fetch that asked for another provider opens that list.
            if (AppSettings.getWeatherBoolean("item_added", false)) {
                // Cleared first, so a later dismiss without a new place does nothing.
                AppSettings.setItemAdded(false);
                // Stored as the text "true", not as a boolean.
                AppSettings.putWeatherString("preferences_Changes", "true");
                a.updateSummaries();
            } else if (AppSettings.getWeatherBoolean("open_provider", false)) {
                // Cleared before opening, so the provider list opens once per failed fetch.
                AppSettings.putWeatherBoolean("open_provider", false);
                a.weatherProviderPref.openDialog();
            }
        } else {
            // re-add the background preference so it shows the chosen background
            if (a.displayCategory.findPreference(a.backgroundPref.getKey()) != null)
                a.displayCategory.removePreference(a.backgroundPref);
            a.displayCategory.addPreference(a.backgroundPref);
        }
    }
}
