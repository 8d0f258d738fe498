/*
 * A preference that edits a time of day in a TimePicker dialog and persists it as an unpadded
 * "hour:minute" string; for example, 9 and 5 give "9:5". onSetInitialValue parses the stored or
 * default string into hour and minute and writes it back normalised. onBindDialogView loads those
 * fields into the picker made by onCreateDialogView, and onDialogClosed saves the picker's values
 * when OK is pressed.
 */
package com.drabeto.weather.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.drabeto.weather.R;

import app.alerts.AppSettings;

import text.TextFormatter;

public class TimePreference extends DialogPreference {
    public int hour = 0;
    public int minute = 0;
    public TimePicker timePicker = null;
	public static String formatTime(long hour, long minute) {
		StringBuilder formatedTime = new StringBuilder();
		formatedTime.append(hour);
		formatedTime.append(":");
		formatedTime.append(minute);
		return formatedTime.toString();
	}

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
		this.setPositiveButtonText(TextFormatter.getString(R.string.ok));
		this.setNegativeButtonText(TextFormatter.getString(R.string.strBtnCancel));
    }

    @Override 
    public final View onCreateDialogView() {
		timePicker = new TimePicker(this.getContext());
		// The picker follows the app's 12/24-hour setting.
		timePicker.setIs24HourView(AppSettings.getInstance().is24HourFormat());
        return timePicker;
     }

    @Override 
    public final void onBindDialogView(View v) {
        super.onBindDialogView(v);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
     }

    @Override
    public final void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
       // Cancel leaves the fields and storage untouched; on OK the change listener can still veto,
       // which also leaves both unchanged.
       if (positiveResult) {
    	   int hour = timePicker.getCurrentHour();
    	   int minute = timePicker.getCurrentMinute();
    	   String value = formatTime(hour, minute);
    	   if (!callChangeListener(value)) {
    		   return; // The change listener rejected the new value
    		   }
    	   this.hour = hour;
    	   this.minute = minute;
    	   persistString(value);
    	   notifyDependencyChange(shouldDisableDependents());
    	   notifyChanged();
       }
    }

    @Override 
    public final Object onGetDefaultValue(TypedArray a, int index) {
        return(a.getString(index));
     }

    @Override
    public final void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        String time = null;
			if (restorePersistedValue) {
				// With nothing persisted, "00:00" is used and parses to 0 and 0.
				time = this.getPersistedString("00:00");
			} else {
				// When not restoring, the default from onGetDefaultValue must be an "h:m" string,
				// since both parts are parsed as integers.
				time = defaultValue.toString();
			}
    	hour = Integer.parseInt(time.split(":")[0]);
		minute = Integer.parseInt(time.split(":")[1]);

		// Re-persisting normalises the value; for example, "07:30" is stored as "7:30".
		String value = formatTime(hour, minute);
    	this.persistString(value);
		notifyDependencyChange(shouldDisableDependents());
		notifyChanged();
    }
}
