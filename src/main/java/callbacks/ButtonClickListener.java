package callbacks;

import android.view.View;

import androidx.core.app.ActivityCompat;

import com.drabeto.weather.controller.PermissionHelper;

import app.alerts.AppSettings;

/**
 * The two buttons of PermissionRequestActivity: kind 0 asks for the permissions, kind 1 closes
 * the screen. A ticked "don't show again" box stops the location prompt for good.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final PermissionHelper.PermissionRequestActivity activity;
    public final int kind;

    public ButtonClickListener(PermissionHelper.PermissionRequestActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        // Saved for either button, so closing the screen also stops the prompt when the box is
        // ticked.
        if (activity.skipCheckBox.isChecked()) {
            AppSettings.putWeatherBoolean("location_notice_dontshowagain", true);
        }
        if (kind == 0) {
            // The answer arrives in the activity's onRequestPermissionsResult under its
            // requestCode.
            ActivityCompat.requestPermissions(activity, activity.permissions, activity.requestCode);
        } else {
            activity.finish();
        }
    }
}
