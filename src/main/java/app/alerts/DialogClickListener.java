package app.alerts;

import android.content.DialogInterface;

import app.forecast.LocationDialog;
import app.forecast.LocationSearchTask;
import app.model.StringRecord;

import java.util.List;

/**
 * The chooser shown when a place search gives several results: the chosen place is fetched and
 * saved by LocationSearchTask.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final LocationDialog dialog;
    public final List places;

    /**
     * mode is not kept.
     */
    public DialogClickListener(int mode, LocationDialog dialog, List places) {
        this.dialog = dialog;
        this.places = places;
    }

    @Override
    public final void onClick(DialogInterface chooser, int which) {
        // The chooser closes before the fetch starts.
        chooser.dismiss();
        // which indexes places, so the chooser must list them in this order. The search runs on
        // the shared pool.
        new LocationSearchTask(this.dialog).executeOnExecutor(ThreadPools.executor, new StringRecord[]{(StringRecord) this.places.get(which)});
    }
}
