/*
 * Handles the delete entry of a city's context menu. The city at position 0 cannot be deleted and
 * gets a toast instead. Any other position is confirmed in a non-cancellable dialog whose Yes
 * button hands the position to DeleteConfirmListener.
 */
package app.forecast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.Toast;

import com.drabeto.weather.R;
import com.drabeto.weather.view.CityListActivity;

import text.TextFormatter;

public final class DeleteCityMenuListener implements MenuItem.OnMenuItemClickListener {

    public final CityListActivity activity;
    public final AdapterView.AdapterContextMenuInfo menuInfo;

    public DeleteCityMenuListener(CityListActivity activity, AdapterView.AdapterContextMenuInfo menuInfo) {
        this.activity = activity;
        this.menuInfo = menuInfo;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Reads the position that CityContextMenuListener already decremented, since both hold the
        // same menu info object.
        final int position = menuInfo.position;
        if (position == 0) {
            Toast.makeText(activity, TextFormatter.getString(R.string.defaultLocationDelete), Toast.LENGTH_LONG).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String message = TextFormatter.getString(R.string.confirmDelete) + "\n";
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(TextFormatter.getString(R.string.yes),
                            new DeleteConfirmListener(activity, position));
            builder.setNegativeButton(TextFormatter.getString(R.string.no),
                    new DialogCancelListener(1));
            Dialog alert = builder.create();
            // The alert is skipped once the activity is finishing, so no dialog is attached to a
            // window being torn down.
            if (!activity.isFinishing())
                alert.show();
        }
        // Returning false leaves the click unconsumed, so the menu's normal item handling still
        // runs.
        return false;
    }
}
