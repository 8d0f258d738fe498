/*
 * Edits a location's timezone offset and daylight-saving settings, choosing between automatic and
 * manual modes. The constructor reads two saved strings from the location's current condition.
 * onCreate turns them into the radio, checkbox and text field states. The OK button then calls
 * saveData, which validates the boxes, encodes them through TimezoneHelper and writes them back to
 * the same two fields. It then persists the location. While DST is checked, the offset box shows
 * the base offset plus the DST amount, and the code subtracts or adds that amount whenever it
 * crosses between the two forms.
 */
package com.drabeto.weather.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RadioButton;

import com.drabeto.weather.R;
import com.drabeto.weather.controller.AppDatasource;
import com.drabeto.weather.controller.AppSharedPreferences;
import com.drabeto.weather.controller.AppUtil;
import com.drabeto.weather.controller.TimezoneHelper;
import com.drabeto.weather.model.Location;

public class TimezoneOffsetDialog extends Dialog {
	RadioButton auto, manual;
	CheckBox dst;
	EditText editOffset, editDST;
	private Button ok;
	/**
	 * Fetched in onCreate; saveData relies on it, and saveData is only reachable from the OK
	 * button set up there.
	 */
	private AppSharedPreferences pref = null;
	private Location _location;
	private String _timezone;
	private String _dst;
	
	public TimezoneOffsetDialog(Context context, Location location) {
		super(context);
		_location = location;
		// The saved timezone is read from the hour-precipitation field and the DST state from the
		// UVI description; saveData writes its results back to these same two fields.
		_timezone =  location.getWeatherSet().getCurrentCondition().getHourPrecipitation();
		_dst = location.getWeatherSet().getCurrentCondition().getUviDescription();
	}
	
	final void saveData() {
		float offset = 0;
		float dstOffset = 0;
		if (editOffset.getText().toString().equals("")) {
			editOffset.requestFocus();
			return;
		}
		else {
			// Both boxes are parsed here, so an unparseable DST box blocks the save even when DST
			// is unchecked.
			try {
				offset = Float.parseFloat(editOffset.getText().toString());
				dstOffset = Float.parseFloat(editDST.getText().toString());
			}
			catch (NumberFormatException e) {
				editOffset.requestFocus();
				return;
			}
		}
		String offsetL;
		// The box holds offset plus DST, so the DST amount is removed first: 3 shown with 1 DST
		// stores GetSavedOffset("2.0", auto).
		if (dst.isChecked()) {
			offsetL = TimezoneHelper.GetSavedOffset(
					String.valueOf((offset - dstOffset)),
					auto.isChecked());
		}
		else {
			offsetL = TimezoneHelper.GetSavedOffset(
					editOffset.getText().toString(),
					auto.isChecked());
		}
		// The offset is written before the DST box is checked again, so a return below leaves it
		// changed in memory, unpersisted, with the dialog still open.
		_location.getWeatherSet().getCurrentCondition()
				.setHourPrecipitation(offsetL);

		if (editDST.getText().toString().equals("")) {
			if (editDST.getVisibility() == View.VISIBLE) {
				editDST.requestFocus();
			}
			return;
		} 
		else {
			try {
				dstOffset = Float.parseFloat(editDST.getText().toString());
			}
			catch (NumberFormatException e) {
				if (editDST.getVisibility() == View.VISIBLE) {
					editDST.requestFocus();
				}
				return;
			}
		}
		offsetL = TimezoneHelper.GetSavedDst(
				String.valueOf(dstOffset), dst.isChecked());
		_location.getWeatherSet().getCurrentCondition()
				.setUviDescription(offsetL);
		// Runs only after both values are stored; the timezone-changed flag is raised only in
		// automatic mode.
		AppDatasource data = new AppDatasource();
		data.updateLocation(_location);
		if (auto.isChecked()) {
			pref.setTimezoneChanged(true);
		}
		dismiss();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (pref == null) {
			pref = AppSharedPreferences.getInstance();
		}
		AppUtil.setLang(pref.getAppLang());
		
		setContentView(R.layout.timezone_offset_dialog);
		setTitle(R.string.TimezoneOffset);

		if (ok == null)
			ok = (Button) findViewById(R.id.ok);
		
		if (auto == null)
			auto = (RadioButton) findViewById(R.id.auto);
		
		if (manual == null)
			manual = (RadioButton) findViewById(R.id.manual);
		
		if (editOffset == null)
			editOffset = (EditText) findViewById(R.id.editOffset);

		if (dst == null)
			dst = (CheckBox) findViewById(R.id.dst);
		if (editDST == null)
			editDST = (EditText) findViewById(R.id.editDST);
		if (TimezoneHelper.CheckIsAutoTZ(_timezone)) {
			auto.setChecked(true);
			manual.setChecked(false);
			editOffset.setEnabled(false);
			dst.setEnabled(false);
			editDST.setEnabled(false);
		}
		else {
			auto.setChecked(false);
			manual.setChecked(true);
			editOffset.setEnabled(true);
			dst.setEnabled(true);
			editDST.setEnabled(true);
		}
		// Registered before the saved DST state is applied, so the setChecked calls below fire it;
		// its arithmetic only applies when both boxes already parse.
		dst.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					float offset = Float.parseFloat(editOffset.getText()
							.toString());
					float dstOffset = Float.parseFloat(editDST.getText()
							.toString());
					// Checking with 2 and 1 shows "3.0"; unchecking then shows "2.0" again.
					if (isChecked) {
						editOffset
								.setText(String.valueOf((offset + dstOffset)));
					} else {
						editOffset
								.setText(String.valueOf((offset - dstOffset)));
					}
				} catch (NumberFormatException e) {
				
				}
				if (isChecked)
					editDST.setEnabled(true);
				else
					editDST.setEnabled(false);
			}
		});
		
		boolean isDst = TimezoneHelper.CheckIsDst(_dst);
		if (isDst) {
			dst.setChecked(true);
			editDST.setEnabled(true);
		}
		else {
			dst.setChecked(false);
			editDST.setEnabled(false);
		}
		
		// The DST box defaults to 1 and shows the saved DST amount when DST is on and both saved
		// values parse.
		editDST.setText("1");
		try {
			float offset = Float.parseFloat(TimezoneHelper
					.GetOffsetFromSavedTZ(_timezone));
			float dstOffset = Float.parseFloat(TimezoneHelper
					.GetDstFromSavedTZ(_dst));
			// With a saved offset of 2 and DST of 1, the boxes show "3.0" and "1.0"; without DST
			// only "2.0" is shown.
			if (isDst) {
				editDST.setText(String.valueOf(dstOffset));
				editOffset.setText(String.valueOf((offset + dstOffset)));
			} else {
				editOffset.setText(String.valueOf((offset)));
			}
		} catch (NumberFormatException e) {

		}
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveData();
			}
		});

		// Auto and manual mirror each other. Unchecking one checks the other, and the nested
		// callback then finds its partner already in the right state.
		auto.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					manual.setChecked(false);
					editOffset.setEnabled(false);
					dst.setEnabled(false);
					editDST.setEnabled(false);
				}
				else {
					manual.setChecked(true);
					editOffset.setEnabled(true);
					dst.setEnabled(true);
					editDST.setEnabled(true);
				}
			}
		});
		manual.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					auto.setChecked(false);
					editOffset.setEnabled(true);
					dst.setEnabled(true);
					editDST.setEnabled(true);
				}
				else {
					auto.setChecked(true);
					editOffset.setEnabled(false);
					dst.setEnabled(false);
					editDST.setEnabled(false);
				}
			}
		});
		// The dialog closes only through saveData's dismiss or the back key, not by a touch
		// outside it.
		setCanceledOnTouchOutside(false);
	}
}
