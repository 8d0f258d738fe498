package app.forecast;

import android.content.DialogInterface;

/**
 * Closes the background chooser when it is cancelled.
 */
public final class CancelListener implements DialogInterface.OnCancelListener {
    public final int mode;

    public CancelListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
