/*
 * Handles cancelling dialogs on the settings screen. Mode 0 dismisses the screen's progress
 * dialog; any other mode clears the item-added flag and dismisses the cancelled dialog itself.
 */
package app.forecast;

import android.content.DialogInterface;

import app.alerts.AppSettings;

import com.drabeto.weather.view.AppPreferences;

public final class PreferencesCancelListener implements DialogInterface.OnCancelListener {
    public final int mode;
    public final AppPreferences preferences;

    public PreferencesCancelListener(AppPreferences preferences, int mode) {
        this.mode = mode;
        this.preferences = preferences;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mode != 0) {
            AppSettings.setItemAdded(false);
            // The flag is cleared before dismissal, so any dismiss listener that reads it sees it
            // cleared.
            dialog.dismiss();
        } else {
            preferences.progressDialog.dismiss();
        }
    }
}
