/*
 * Cancel handler that dismisses the progress dialog held by its target, choosing the target type
 * by mode: 0 for AboutActivity, 1 for AppWidgetPreferences, and any other value for
 * LocationDialog.
 */
package app.forecast;

import android.content.DialogInterface;

import com.drabeto.weather.view.AboutActivity;
import com.drabeto.weather.view.AppWidgetPreferences;

public final class DismissOnCancelListener implements DialogInterface.OnCancelListener {
    public final int mode;
    public final Object target;

    public DismissOnCancelListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch(mode) {
            case 0:
                ((AboutActivity) target).progressDialog.dismiss();
                break;
            case 1:
                ((AppWidgetPreferences)target).progressDialog.dismiss();
                break;
            default:
                // Every mode other than 0 or 1 lands here, so the target must then be a
                // LocationDialog or the cast throws.
                LocationDialog thisForm = (LocationDialog)target;
                thisForm.progressDialog.dismiss();
                // For LocationDialog the busy flag is set to true on cancel, not cleared.
                thisForm.busy = true;
        }
    }
}
