/*
 * Closes a dialog from one of its buttons by cancelling it. The mode picks a branch, but every
 * branch, the default included, ends in the same dialog.cancel() call, so any cancel listener set
 * on that dialog runs before it is dismissed.
 */
package app.forecast;

import android.content.DialogInterface;

import com.drabeto.weather.view.AppPreferences;
import com.drabeto.weather.view.CityListActivity;
import com.drabeto.weather.view.MainActivity;

public final class DialogCancelListener implements DialogInterface.OnClickListener {
    /**
     * Values 0 to 3 each have their own case and anything else falls to the default branch; all of
     * them end the same way.
     */
    public final int mode;

    public DialogCancelListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                final int FLAG_DEFAULT = AppPreferences.DEFAULT_FLAG;
                dialog.cancel();
                break;
            case 1:
                final int UNSET = CityListActivity.UNSET_VALUE;
                dialog.cancel();
                break;
            case 2:
                final int PAGE_DEFAULT = MainActivity.DEFAULT_PAGE;
                dialog.cancel();
                break;
            case 3:
                final int PAGE_DEFAULT2 = MainActivity.DEFAULT_PAGE;
                dialog.cancel();
                break;
            default:
                final int IDLE = LocationDialog.IDLE_STATE;
                dialog.cancel();
                break;
        }
    }
}
