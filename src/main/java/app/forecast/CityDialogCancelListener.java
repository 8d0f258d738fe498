package app.forecast;

import android.content.DialogInterface;

import com.drabeto.weather.view.CityListActivity;

/**
 * Handles cancelling a dialog on the city list screen, with index choosing the action. Index 0
 * only closes the activity's progress dialog. Any other index clears the item-added setting and
 * dismisses the cancelled dialog itself.
 */
public final class CityDialogCancelListener implements DialogInterface.OnCancelListener {

    public final int index;
    public final CityListActivity activity;

    public CityDialogCancelListener(CityListActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        switch (index) {
            case 0:
                activity.progressDialog.dismiss();
                break;
            default:
                activity.settings.setItemAdded(false);
                dialog.dismiss();
                break;
        }
    }
}
