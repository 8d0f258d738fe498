/*
 * Dialog for choosing a location's time-zone offset either automatically or manually, seeded from
 * the offset and DST strings in the location's details. onCreate first applies the app's language
 * to the resources, then inflates the layout and looks up and labels each widget. It then derives
 * the initial state: the offset's flag sets the auto/manual radios and which fields are enabled,
 * and the DST flag sets the DST box. The offset field shows the parsed offset, with the DST value
 * added when DST is on. Listeners are attached so that only the DST box's listener sees that
 * seeding.
 */
package app.forecast;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import app.alerts.ActionClickListener;
import app.alerts.AppUtils;
import app.alerts.AppSettings;
import app.model.WeatherData;
import app.model.WeatherDetails;

import com.drabeto.weather.R;

import java.util.Locale;

import dates.DateFormatter;
import text.TextFormatter;

public final class TimezoneDialog extends Dialog {
    /**
     * Raw offset string from the location's details, either "<flag>|<value>" or a bare value; it
     * is fixed at construction.
     */
    public final String offsetValue;

    /**
     * DST string in the same form, where a flag of "Y" means DST is on.
     */
    public final String dstValue;

    /**
     * The widget fields are looked up in onCreate only while still null, so views already assigned
     * are kept.
     */
    public EditText offsetField;

    public CheckBox dstCheckBox;

    public EditText dstField;

    public RadioButton autoRadio;

    public RadioButton manualRadio;

    public Button okButton;

    public final WeatherData timezoneItem;

    /**
     * Created in onCreate if not already set.
     */
    public AppSettings prefs = null;

    public TimezoneDialog(Context context, WeatherData timezoneItem) {
        super(context);
        this.timezoneItem = timezoneItem;
        // The session and its details must be non-null. Both strings are captured here, so later
        // changes to the details do not reach the dialog.
        WeatherDetails details = timezoneItem.session.details;
        this.offsetValue = details.timeZoneOffset;
        this.dstValue = details.dstOffset;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        boolean checked;
        String args;
        float timezoneValue;
        float value;
        String args2 = "";
        super.onCreate(savedInstanceState);
        if (this.prefs == null) {
            this.prefs = AppSettings.getInstance();
        }
        String lang = AppSettings.getAppLang();
        // A failed locale lookup keeps the current configuration. On success, Locale.setDefault
        // changes the default for the whole process, not just this dialog.
        try {
            Locale l = AppUtils.getLocale(lang);
            if (l != null) {
                Locale.setDefault(l);
                Configuration config = new Configuration();
                config.locale = l;
                this.getContext().getResources().updateConfiguration(config, this.getContext().getResources().getDisplayMetrics());
            }
        } catch (Exception e) {
        }
        this.setContentView(R.layout.timezone_picker);
        this.setTitle(TextFormatter.getString(R.string.timezone_offset));
        if (this.okButton == null) {
            this.okButton = (Button) this.findViewById(R.id.btnOK);
        }
        this.okButton.setText(TextFormatter.getString(R.string.ok));
        if (this.autoRadio == null) {
            this.autoRadio = (RadioButton) this.findViewById(R.id.radioAuto);
        }
        this.autoRadio.setText(TextFormatter.getString(R.string.auto));
        if (this.manualRadio == null) {
            this.manualRadio = (RadioButton) this.findViewById(R.id.radioManual);
        }
        this.manualRadio.setText(TextFormatter.getString(R.string.manual));
        if (this.offsetField == null) {
            this.offsetField = (EditText) this.findViewById(R.id.editOffset);
        }
        if (this.dstCheckBox == null) {
            this.dstCheckBox = (CheckBox) this.findViewById(R.id.checkDST);
        }
        this.dstCheckBox.setText(TextFormatter.getString(R.string.dst));
        if (this.dstField == null) {
            this.dstField = (EditText) this.findViewById(R.id.editDST);
        }
        // Stored values look like "<flag>|<value>"; an offset flag of "A" (or no flag) means automatic
        if (this.offsetValue.contains("|") ? this.offsetValue.split("\\|")[0].equalsIgnoreCase("A") : true) {
            this.autoRadio.setChecked(true);
            this.manualRadio.setChecked(false);
            this.offsetField.setEnabled(false);
            this.dstCheckBox.setEnabled(false);
            this.dstField.setEnabled(false);
        } else {
            // Any other flag, e.g. "M|5.5", selects manual entry and enables the offset and DST
            // fields.
            this.autoRadio.setChecked(false);
            this.manualRadio.setChecked(true);
            this.offsetField.setEnabled(true);
            this.dstCheckBox.setEnabled(true);
            this.dstField.setEnabled(true);
        }
        // The listener is registered before the box is set below, so setting it from the stored
        // flag can already fire it.
        this.dstCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(this, 0));
        // DST counts as on only when a flag is present and equals "Y" ignoring case; a bare value
        // means off.
        if (this.dstValue.contains("|")) {
            checked = this.dstValue.split("\\|")[0].equalsIgnoreCase("Y");
        } else {
            checked = false;
        }
        CompoundButton view = this.dstCheckBox;
        if (checked) {
            view.setChecked(true);
            this.dstField.setEnabled(true);
        } else {
            view.setChecked(false);
            this.dstField.setEnabled(false);
        }
        try {
            // Without "|" the whole string is the value. A string such as "A|" splits to one
            // element, so index 1 throws and the value becomes empty.
            if (this.offsetValue.contains("|")) {
                args = this.offsetValue.split("\\|")[1];
            } else {
                args = this.offsetValue;
            }
        } catch (Exception e2) {
            args = "";
        }
        // A NumberFormatException from either parse leaves the offset field unset.
        try {
            timezoneValue = DateFormatter.parseFloat(args);
            try {
                if (this.dstValue.contains("|")) {
                    args2 = this.dstValue.split("\\|")[1];
                } else {
                    args2 = this.dstValue;
                }
            } catch (Exception e3) {
            }
            try {
                value = DateFormatter.parseFloat(args2);
                if (checked) {
                    // With DST on, the shown offset is the sum: an offset of "2" with DST "1"
                    // displays "3.0".
                    this.offsetField.setText(String.valueOf(timezoneValue + value));
                } else {
                    this.offsetField.setText(String.valueOf(timezoneValue));
                }
            } catch (NumberFormatException e4) {
            }
        } catch (NumberFormatException e5) {
        }
        // The DST field is reset to "1" regardless of the stored DST value read above.
        this.dstField.setText("1");
        this.okButton.setOnClickListener(new ActionClickListener(this, 5));
        // These radio listeners are added only after the radios were set, so the initial state
        // does not trigger them.
        this.autoRadio.setOnCheckedChangeListener(new CheckedChangeListener(this, 1));
        this.manualRadio.setOnCheckedChangeListener(new CheckedChangeListener(this, 2));
        this.setCanceledOnTouchOutside(false);
    }
}
