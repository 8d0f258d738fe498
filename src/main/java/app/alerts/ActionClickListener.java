/*
 * Routes a click to one of six actions chosen by the integer given at construction. It casts the
 * stored target to the type that action needs, then dismisses a dialog, opens the privacy policy
 * page, finishes one of two preference screens, opens the city search dialog, or checks and saves
 * a timezone dialog's offsets. Callers must pair the target and the action code correctly, because
 * a mismatched pair throws ClassCastException on click.
 */
package app.alerts;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import app.forecast.CityDialogCancelListener;
import app.forecast.CityDismissListener;
import app.forecast.LocationDialog;
import app.forecast.TimezoneDialog;

import com.drabeto.weather.R;
import com.drabeto.weather.view.AppPreferences;
import com.drabeto.weather.view.AppWidgetPreferences;
import com.drabeto.weather.view.CityListActivity;

import dates.DateFormatter;
import text.TextFormatter;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; any value outside 0 to 5 makes a click do nothing.
     */
    public final int action;
    /**
     * Cast in onClick to Dialog, BaseAdActivity, AppPreferences, AppWidgetPreferences,
     * CityListActivity or TimezoneDialog, depending on action.
     */
    public final View.OnCreateContextMenuListener target;

    public ActionClickListener(View.OnCreateContextMenuListener target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                Dialog dialog = (Dialog) (this.target);
                dialog.dismiss();
                return;
            case 1:
                BaseAdActivity baseAdActivity = (BaseAdActivity) this.target;
                // Opens the policy page in whatever app handles a VIEW intent for that URL.
                Intent privacyIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://policy.example/PrivacyPolicy"));
                baseAdActivity.startActivity(privacyIntent);
                return;
            case 2:
                AppPreferences prefsActivity = (AppPreferences) (this.target);
                prefsActivity.finish();
                return;
            case 3:
                AppWidgetPreferences appWidgetPreferences = (AppWidgetPreferences) this.target;
                appWidgetPreferences.finish();
                return;
            case 4:
                final CityListActivity cityListActivity = (CityListActivity) this.target;
                // A city can be added only while fewer than 10 locations are stored; at 10 or more
                // a long toast is shown instead.
                if (AppSettings.getLocationCount() < 10) {
                    // The search dialog is created once per activity and then reused; its cancel
                    // and dismiss listeners are set again on every click, replacing the earlier
                    // ones.
                    if (cityListActivity.searchDialog == null) {
                        cityListActivity.searchDialog = new LocationDialog(cityListActivity, false);
                    }
                    cityListActivity.searchDialog.setCanceledOnTouchOutside(false);
                    cityListActivity.searchDialog.setOnCancelListener(new CityDialogCancelListener(cityListActivity, 1));
                    cityListActivity.searchDialog.setOnDismissListener(new CityDismissListener(cityListActivity, 2));
                    // Keeps the dialog from being shown over an activity that is already closing.
                    if (!(cityListActivity.isFinishing())) {
                        cityListActivity.searchDialog.show();
                    }
                } else
                    Toast.makeText(cityListActivity, TextFormatter.getString(R.string.maximumLocationMsg), Toast.LENGTH_LONG).show();
                return;
            case 5:
                TimezoneDialog dialog5 = (TimezoneDialog) this.target;
                // An empty offset puts focus back on the field and saves nothing.
                if (dialog5.offsetField.getText().toString().equals("")) {
                    dialog5.offsetField.requestFocus();
                    return;
                } else {
                    float offset;
                    float dstOffset;
                    try {
                        offset = DateFormatter.parseFloat(dialog5.offsetField.getText().toString());
                        dstOffset = DateFormatter.parseFloat(dialog5.dstField.getText().toString());
                    } catch (NumberFormatException e) {
                        dialog5.offsetField.requestFocus();
                        return;
                    }

                    // With DST ticked, the stored offset is the base offset minus the DST offset;
                    // otherwise it is the raw typed text. For example, offset "3" and DST "1" with
                    // the box ticked give "2.0".
                    String offsetFieldText = dialog5.dstCheckBox.isChecked() ? String.valueOf((offset - dstOffset)) : dialog5.offsetField.getText().toString();
                    boolean valid = dialog5.autoRadio.isChecked();
                    // Unsigned values get a leading "+", so "2.0" becomes "+2.0" while a typed
                    // "-3" stays "-3". The prefix is "A|" when the auto radio is checked and "M|"
                    // otherwise.
                    String offsetFieldIdentified = !offsetFieldText.startsWith("+") && !offsetFieldText.startsWith("-") ? "+" + offsetFieldText : offsetFieldText;
                    String valuePrefs = (valid ? "A|" : "M|") + offsetFieldIdentified;
                    // The offset is written to the item before the DST field is checked, so a
                    // return below leaves it set on the item but not saved.
                    dialog5.timezoneItem.session.details.timeZoneOffset = valuePrefs;
                    if (dialog5.dstField.getText().toString().equals("")) {
                        if (dialog5.dstField.getVisibility() == View.VISIBLE)
                            dialog5.dstField.requestFocus();
                        return;
                    } else {
                        try {
                            dstOffset = DateFormatter.parseFloat(dialog5.dstField.getText().toString());
                         } catch (NumberFormatException e) {
                            if (dialog5.dstField.getVisibility() != View.VISIBLE) {
                                return;
                            }
                            dialog5.dstField.requestFocus();
                            return;
                        }
                        // String.valueOf on a float always has a decimal part, so 1 becomes "1.0"
                        // and then "Y|+1.0" when DST is ticked, or "N|+1.0" when it is not.
                        String strV1 = String.valueOf(dstOffset);
                        valid = dialog5.dstCheckBox.isChecked();
                        String dst_offsetField = strV1.startsWith("+") || strV1.startsWith("-") ? strV1 : "+" + strV1;
                        valuePrefs = (valid ? "Y|" : "N|") + dst_offsetField;
                        dialog5.timezoneItem.session.details.dstOffset = valuePrefs;
                        AppSettings.getInstance();
                        // Stores the current location count before the edited item is saved.
                        AppSettings.putWeatherInt(LocationStore.count(), "location_count");
                        LocationStore.save(dialog5.timezoneItem);
                        // The auto choice also sets the timezone_changed flag after saving.
                        if (dialog5.autoRadio.isChecked()) {
                            AppSettings.putWeatherBoolean("timezone_changed", true);
                        }
                        dialog5.dismiss();
                        return;
                    }
                }
        }
    }
}
