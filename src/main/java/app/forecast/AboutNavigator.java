/*
 * Runnable that launches an intent from the about screen and then cleans up, with the mode fixed
 * at construction choosing the behaviour. Mode 0 starts the intent for a result with request code
 * 22, and any mode other than 0 or 1 uses request code 89. Both then dismiss the screen's dialog
 * if it exists and is showing. Mode 1 starts the intent plainly and finishes the about screen.
 */
package app.forecast;

import android.app.Dialog;
import android.content.Intent;

import com.drabeto.weather.view.AboutActivity;

public final class AboutNavigator implements Runnable {
    public final int mode;
    public final AboutActivity activity;
    public final Intent intent;

    public AboutNavigator(AboutActivity activity, Intent intent, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        AboutActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                int n = AboutActivity.TAG;
                activity.startActivityForResult(this.intent, 22);
                // Errors while dismissing are swallowed, so a dialog whose window is already gone
                // cannot abort the run after the launch has happened.
                try {
                    Dialog dialog = activity.dialog;
                    if (dialog != null && dialog.isShowing()) {
                        activity.dialog.dismiss();
                    }
                } catch (Exception e) {
                }
                return;
            case 1:
                int n3 = AboutActivity.TAG;
                activity.startActivity(this.intent);
                activity.finish();
                return;
            default:
                int n2 = AboutActivity.TAG;
                activity.startActivityForResult(this.intent, 89);
                try {
                    Dialog dialog = activity.dialog;
                    if (dialog != null && dialog.isShowing()) {
                        activity.dialog.dismiss();
                    }
                } catch (Exception e) {
                }
        }
    }
}
