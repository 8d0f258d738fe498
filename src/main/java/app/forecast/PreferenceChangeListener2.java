/*
 * Keeps the widget settings screen consistent after each preference change. A clock style of "1"
 * swaps in the new-style font list for the default one. The hourly-forecast and moon-phase
 * checkboxes are kept from both being on. The detailed-address and center-location options are
 * enabled to match the location and secondary options. Each rule runs in its own try block, so a
 * failure in one still lets the later rules and the final refresh run. After the rules, every
 * change refreshes the summaries, requests a widget update and posts a DelayedTask 100 ms later.
 */
package app.forecast;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceGroup;

import app.alerts.AppUtils;
import com.drabeto.weather.view.AppWidgetPreferences;

public final class PreferenceChangeListener2 implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final AppWidgetPreferences preferences;

    public PreferenceChangeListener2(AppWidgetPreferences preferences) {
        this.preferences = preferences;
    }

    @Override // android.content.SharedPreferences.OnSharedPreferenceChangeListener
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        int i = AppWidgetPreferences.DEFAULT_STATE;
        AppWidgetPreferences screen = this.preferences;
        try {
            if (str.equals(screen.widgetClockStylePref.getKey())) {
                PreferenceGroup group = screen.mainScreen;
                ListPreference defaultList = screen.widgetFontPref;
                // The findPreference checks make each add and remove idempotent, so switching the
                // style back and forth never adds a list twice or removes one that is absent.
                if (screen.widgetClockStylePref.getValue().equals("1")) {
                    if (group.findPreference(defaultList.getKey()) != null) {
                        group.removePreference(defaultList);
                    }
                    if (group.findPreference(screen.widgetNewClockStyleFontPref.getKey()) == null) {
                        group.addPreference(screen.widgetNewClockStyleFontPref);
                    }
                } else {
                    if (group.findPreference(screen.widgetNewClockStyleFontPref.getKey()) != null) {
                        group.removePreference(screen.widgetNewClockStyleFontPref);
                    }
                    if (group.findPreference(defaultList.getKey()) == null) {
                        group.addPreference(defaultList);
                    }
                }
            }
        } catch (Exception unused) {
        }
        try {
            if (str.equals(screen.showHourlyForecastPref.getKey())) {
                // Turning hourly forecast on clears moon phase, and the next block does the
                // reverse, so the last one checked wins.
                if (screen.showHourlyForecastPref.isChecked()) {
                    CheckBoxPreference checkBoxPreference = screen.showMoonPhasePref;
                    if (checkBoxPreference.isChecked()) {
                        checkBoxPreference.setChecked(false);
                    }
                }
            }
        } catch (Exception unused2) {
        }
        try {
            if (str.equals(screen.showMoonPhasePref.getKey())) {
                if (screen.showMoonPhasePref.isChecked()) {
                    CheckBoxPreference checkBoxPreference2 = screen.showHourlyForecastPref;
                    if (checkBoxPreference2.isChecked()) {
                        checkBoxPreference2.setChecked(false);
                    }
                }
            }
        } catch (Exception unused3) {
        }
        try {
            // With location shown, secondary is disabled and the address and center options are
            // enabled. With location hidden, those two options follow secondary. For example, with
            // location off and secondary off, both are disabled.
            if (str.equals(screen.showLocationPref.getKey())) {
                if (screen.showLocationPref.isChecked()) {
                    screen.showSecondaryPref.setEnabled(false);
                    screen.showDetailedAddressPref.setEnabled(true);
                    screen.centerLocationPref.setEnabled(true);
                } else {
                    screen.showSecondaryPref.setEnabled(true);
                    if (!screen.showSecondaryPref.isChecked()) {
                        screen.showDetailedAddressPref.setEnabled(false);
                        screen.centerLocationPref.setEnabled(false);
                    } else {
                        screen.showDetailedAddressPref.setEnabled(true);
                        screen.centerLocationPref.setEnabled(true);
                    }
                }
            }
        } catch (Exception unused4) {
        }
        try {
            if (str.equals(screen.showSecondaryPref.getKey())) {
                if (screen.showSecondaryPref.isChecked()) {
                    screen.showDetailedAddressPref.setEnabled(true);
                    screen.centerLocationPref.setEnabled(true);
                } else {
                    screen.showDetailedAddressPref.setEnabled(false);
                    screen.centerLocationPref.setEnabled(false);
                }
            }
        } catch (Exception unused5) {
        }
        // These steps run for every changed key, including keys that none of the blocks above
        // matched.
        screen.updateSummaries();
        AppUtils.sendWidgetUpdate(2);
        screen.handler.postDelayed(new DelayedTask(screen, 1), 100L);
    }
}
