/*
 * Dismisses the permission hint dialog on click; if its checkbox is ticked, it first stores
 * show_perm_hint as false.
 */
package app.alerts;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

public final class PermissionHintClickListener implements View.OnClickListener {
    public final BaseAdActivity adActivity;
    public final CheckBox checkBox;
    public final Dialog dialog;

    public PermissionHintClickListener(BaseAdActivity adActivity, CheckBox checkBox, Dialog dialog) {
        this.adActivity = adActivity;
        this.checkBox = checkBox;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // An unticked box leaves the stored flag unchanged.
        if (this.checkBox.isChecked()) {
            AppSettings.putWeatherBoolean("show_perm_hint", false);
        }
        this.dialog.dismiss();
    }
}
