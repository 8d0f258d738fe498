/*
 * Keeps a TimezoneDialog's fields consistent as its checkable widgets change. Mode 0 folds the DST
 * amount into or out of the offset field. Modes 1 and 2 make the automatic and manual radios
 * exclusive and enable the manual inputs only in manual mode. Each of these modes casts the target
 * to TimezoneDialog.
 */
package app.forecast;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import dates.DateFormatter;

/**
 * Checked-change handler shared by several widgets; mode 0 to 2 expects a TimezoneDialog target,
 * any other mode does nothing.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final KeyEvent.Callback target;

    /**
     * The target is typed only as KeyEvent.Callback, and the cast to TimezoneDialog happens inside
     * each case.
     */
    public CheckedChangeListener(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;

    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch(mode) {
            case 0:
                TimezoneDialog thisForm = (TimezoneDialog)target;

                try {
                    // Example: offset "2" and DST "1" give "3.0" when checked, and unchecking then
                    // gives "2.0". If parsing throws NumberFormatException, the offset text is
                    // left unchanged, but the DST field is still enabled or disabled below.
                    float lstdOffs = DateFormatter.parseFloat(thisForm.offsetField.getText().toString());
                    float dstOffs = DateFormatter.parseFloat(thisForm.dstField.getText().toString());
                    if (checked) {
                        thisForm.offsetField.setText(String.valueOf(lstdOffs + dstOffs));
                    } else {
                        thisForm.offsetField.setText(String.valueOf(lstdOffs - dstOffs));
                    }
                } catch (NumberFormatException e) {
                }

                thisForm.dstField.setEnabled(checked);
                break;
            case 1:
                thisForm = (TimezoneDialog)target;
                // Checking automatic unchecks manual and disables all three manual inputs, and
                // unchecking does the reverse.
                thisForm.manualRadio.setChecked(!checked);
                thisForm.offsetField.setEnabled(!checked);
                thisForm.dstCheckBox.setEnabled(!checked);
                thisForm.dstField.setEnabled(!checked);
                break;
            case 2:
                thisForm = (TimezoneDialog)target;
                if (checked) {
                    thisForm.autoRadio.setChecked(false);
                    thisForm.offsetField.setEnabled(true);
                    thisForm.dstCheckBox.setEnabled(true);
                    thisForm.dstField.setEnabled(true);
                } else {
                    thisForm.autoRadio.setChecked(true);
                    thisForm.offsetField.setEnabled(false);
                    thisForm.dstCheckBox.setEnabled(false);
                    thisForm.dstField.setEnabled(false);
                }

                return;
        }
    }
}
