package app.forecast;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.alerts.AppSettings;
import app.alerts.AppUtils;

import com.drabeto.weather.view.AppPreferences;
import com.drabeto.weather.view.AppWidgetPreferences;

/**
 * Picks from a chooser list. Mode 0 is the background chooser of AppPreferences: positions 0 to 4
 * are built-in backgrounds, the last one a picture from the gallery, and the main screen applies
 * the choice when it is started again. Mode 1 is the widget style chooser of AppWidgetPreferences.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final int mode;
    public final Object target;
    public final Dialog dialog;

    public ItemClickListener(Object target, Dialog dialog, int mode) {
        this.mode = mode;
        this.target = target;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The chooser closes before anything else runs, in both modes.
        dialog.dismiss();
        if (mode == 1) {
            // the style lives in the weather store, so the change listener does not see it
            AppSettings.putWeatherInt(position, "widget_style");
            ((AppWidgetPreferences) target).updateSummaries();
            AppUtils.sendWidgetUpdate(2);
            return;
        }
        AppPreferences a = (AppPreferences) target;
        // The position is saved even for the gallery entry, so 5 means "own picture".
        AppSettings.putWeatherInt(position, "dark_background");
        // Makes the main screen apply the background when it is started again.
        AppSettings.putWeatherBoolean("theme_changed", true);
        // A built-in background needs no picture, so nothing more is done.
        if (position < 5)
            return;
        // Up to API 29 the picture is saved to shared storage, which needs the write permission
        // (request 15); the grant opens the picker.
        if (Build.VERSION.SDK_INT > 29 || ContextCompat.checkSelfPermission(a, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // With the permission already held, the real grant path is called by hand, so the
            // picker opens the same way.
            a.onRequestPermissionsResult(15, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        } else {
            // Set before the request, whose answer arrives later in onRequestPermissionsResult.
            a.resultPending = true;
            ActivityCompat.requestPermissions(a, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 15);
        }
    }
}
