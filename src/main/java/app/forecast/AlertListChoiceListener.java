/*
 * Rebuilds the saved alert-condition list whenever an item in a multi-choice dialog is toggled. It
 * joins the allConditions names of every checked position and writes the result to settings under
 * "alert_list".
 */
package app.forecast;

import android.content.DialogInterface;

import app.alerts.AppSettings;

import com.drabeto.weather.view.AppPreferences;

public final class AlertListChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final AppPreferences preferences;
    public final boolean[] checkedItems;

    public AlertListChoiceListener(final AppPreferences preferences, final boolean[] checkedItems1) {
        this.preferences = preferences;
        checkedItems = checkedItems1;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        AppPreferences a = preferences;
        StringBuilder linkBuilder = new StringBuilder();

        for (int i = 0; i < checkedItems.length; ++i) {
            try {
                if (checkedItems[i]) {
                    if (i < checkedItems.length - 1) {
                        linkBuilder.append(a.allConditions[i]);
                        linkBuilder.append(",");
                    } else {
                        linkBuilder.append(a.allConditions[i]);
                    }
                }
            } catch (Exception ignored) {}
        }

        String link = linkBuilder.toString();
        AppSettings.putWeatherString("alert_list", link);
    }
}
