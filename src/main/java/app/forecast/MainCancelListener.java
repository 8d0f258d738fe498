/*
 * Handles cancelling one of two MainActivity dialogs: mode 0 dismisses the time-zone dialog, while
 * any other mode dismisses the progress dialog and marks the activity as paused.
 */
package app.forecast;

import android.content.DialogInterface;

import com.drabeto.weather.view.MainActivity;

public final class MainCancelListener implements DialogInterface.OnCancelListener {
    public final int mode;
    public final MainActivity activity;

    public MainCancelListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        MainActivity a = activity;
        if (mode != 0) {
            a.progressDialog.dismiss();
            a.pausedState = true;
        } else {
            a.timezoneDialog.dismiss();
        }
    }
}
