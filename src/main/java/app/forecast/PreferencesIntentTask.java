/*
 * Runnable that starts an intent from the preferences screen, with the mode choosing what follows
 * the launch. Mode 0 finishes the preferences screen and mode 1 does nothing more. Any other mode
 * dismisses the screen's progress dialog if it exists and is showing.
 */
package app.forecast;

import android.app.Dialog;
import android.content.Intent;

import com.drabeto.weather.view.AppPreferences;

public final class PreferencesIntentTask implements Runnable {
    public final int mode;
    public final AppPreferences preferences;
    public final Intent intent;

    public PreferencesIntentTask(AppPreferences preferences, Intent intent, int mode) {
        this.mode = mode;
        this.preferences = preferences;
        this.intent = intent;
    }

    @Override
    public final void run() {
        int n;
        int n2;
        int n3;
        switch (this.mode) {
            case 0:
                n = AppPreferences.DEFAULT_FLAG;
                this.preferences.startActivity(this.intent);
                this.preferences.finish();
                return;
            case 1:
                n2 = AppPreferences.DEFAULT_FLAG;
                this.preferences.startActivity(this.intent);
                return;
            default:
                n3 = AppPreferences.DEFAULT_FLAG;
                this.preferences.startActivity(this.intent);
                // Errors while dismissing are ignored, since the activity has already been started
                // by this point.
                try {
                    Dialog dialog = this.preferences.progressDialog;
                    if (dialog != null && dialog.isShowing()) {
                        this.preferences.progressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
        }
    }
}
