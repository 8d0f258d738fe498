/*
 * Keeps a pair of radio buttons mutually exclusive and saves the chosen icon set. When the watched
 * button becomes checked, the other is unchecked and the theme icon set is stored. The stored
 * value is 0 for modes 0 and 2, and 1 for mode 1 or any other mode. Unchecking also fires the
 * listener but changes nothing, because only the checked state is acted on.
 */
package app.forecast;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import app.alerts.AppSettings;

import com.drabeto.weather.view.IconSetSelectorPref;

public final class RadioToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final RadioButton button;
    public final RadioButton otherButton;

    public RadioToggleListener(RadioButton radioButton, RadioButton radioButton2, int mode) {
        this.mode = mode;
        this.button = radioButton;
        this.otherButton = radioButton2;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean boolValue) {
        switch (this.mode) {
            case 0: {
                int selection = IconSetSelectorPref.DEFAULT_SELECTION;
                // State is read from the stored button, not from buttonView or boolValue, so the
                // listener must be registered on that same button.
                if (this.button.isChecked()) {
                    // If the partner carries a listener of this kind, unchecking it fires that
                    // listener, which then sees an unchecked button and does nothing.
                    this.otherButton.setChecked(false);
                    AppSettings.getInstance();
                    AppSettings.setThemeIconset(0);
                }
                return;
            }
            case 1: {
                int selection = IconSetSelectorPref.DEFAULT_SELECTION;
                if (this.button.isChecked()) {
                    this.otherButton.setChecked(false);
                    AppSettings.getInstance();
                    AppSettings.setThemeIconset(1);
                }
                return;
            }
            case 2: {
                int selection = IconSetSelectorPref.DEFAULT_SELECTION;
                if (this.button.isChecked()) {
                    this.otherButton.setChecked(false);
                    AppSettings.getInstance();
                    AppSettings.setThemeIconset(0);
                }
                return;
            }
            default: {
                int selection = IconSetSelectorPref.DEFAULT_SELECTION;
                if (this.button.isChecked()) {
                    this.otherButton.setChecked(false);
                    AppSettings.getInstance();
                    AppSettings.setThemeIconset(1);
                }
            }
        }
    }
}
