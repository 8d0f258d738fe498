package app.forecast;

import android.content.DialogInterface;

/**
 * Closes the background chooser when it is cancelled.
 */
public final class CancelListener implements DialogInterface.OnCancelListener {
    public CancelListener(int mode) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling only closes the chooser; nothing is chosen or saved here.
        dialog.dismiss();
    }
}
