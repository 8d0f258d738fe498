/*
 * A preference row that offers two icon-set choices, each with a preview image and a radio button,
 * and shows the saved choice from AppSettings.getThemeIconset(): 0 checks the first button and any
 * other value checks the second. onCreateView inflates the custom layout and fills it once, and
 * onBindView fills the same views again on every bind. Each radio button gets a
 * RadioToggleListener holding the button, its partner and a code, and the codes differ between the
 * two methods (0 and 1 on creation, 2 and 3 on binding).
 */
package com.drabeto.weather.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drabeto.weather.R;

import app.alerts.AppSettings;

import app.forecast.RadioToggleListener;

public class IconSetSelectorPref extends Preference {
	public static final int DEFAULT_SELECTION = 0;

	public IconSetSelectorPref(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void onBindView(View view) {

		TextView tvTitle = (TextView) view.findViewById(R.id.title);
		TextView tvSummary = (TextView) view.findViewById(R.id.summary);
		ImageView imgClassic = (ImageView) view.findViewById(R.id.imgClassic);
		ImageView imgMini = (ImageView) view.findViewById(R.id.imgMini);

		RadioButton rdTheme1 = (RadioButton) view.findViewById(R.id.rdTheme1);
		RadioButton rdTheme2 = (RadioButton) view.findViewById(R.id.rdTheme2);
		tvTitle.setText(getTitle());
		tvSummary.setText(getSummary());
		imgClassic.setImageResource(R.drawable.ic_32);
		// The second preview picks its light or dark image by a case-insensitive theme check.
		if (AppSettings.getInstance().getTheme()
				.equalsIgnoreCase("light"))
		{
			imgMini.setImageResource(R.drawable.ic_m_l_32);
		}
		else
		{
			imgMini.setImageResource(R.drawable.ic_m_32);
		}
		// Listeners are attached before the check states below, so those setChecked calls reach
		// the listeners whenever they change a button's state.
		rdTheme1.setOnCheckedChangeListener(new RadioToggleListener(rdTheme1, rdTheme2, 2));
		rdTheme2.setOnCheckedChangeListener(new RadioToggleListener(rdTheme2, rdTheme1, 3));
		if (AppSettings.getInstance().getThemeIconset() == 0) {
			rdTheme1.setChecked(true);
			rdTheme2.setChecked(false);
		} else {
			rdTheme1.setChecked(false);
			rdTheme2.setChecked(true);

		}
		super.onBindView(view);
	}

	@Override
	public final View onCreateView(ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup layout = (ViewGroup) inflater.inflate(
				R.layout.iconset_pref, parent, false);

		TextView tvTitle = (TextView) layout.findViewById(R.id.title);
		TextView tvSummary = (TextView) layout.findViewById(R.id.summary);
		ImageView imgClassic = (ImageView) layout.findViewById(R.id.imgClassic);
		ImageView imgMini = (ImageView) layout.findViewById(R.id.imgMini);
		RadioButton rdTheme1 = (RadioButton) layout.findViewById(R.id.rdTheme1);
		RadioButton rdTheme2 = (RadioButton) layout.findViewById(R.id.rdTheme2);
		// Only creation sets the radio drawables; binding leaves them as set here.
		rdTheme1.setButtonDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.btn_radio_holo_dark));
		rdTheme2.setButtonDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.btn_radio_holo_dark));
		tvTitle.setText(getTitle());
		tvSummary.setText(getSummary());
		imgClassic.setImageResource(R.drawable.ic_32);
		if (AppSettings.getInstance().getTheme()
				.equalsIgnoreCase("light"))
		{
			imgMini.setImageResource(R.drawable.ic_m_l_32);
		}
		else
		{
			imgMini.setImageResource(R.drawable.ic_m_32);
		}
		rdTheme1.setOnCheckedChangeListener(new RadioToggleListener(rdTheme1, rdTheme2, 0));
		rdTheme2.setOnCheckedChangeListener(new RadioToggleListener(rdTheme2, rdTheme1, 1));
		if (AppSettings.getInstance().getThemeIconset() == 0) {

			rdTheme1.setChecked(true);
			rdTheme2.setChecked(false);
		} else {
			rdTheme1.setChecked(false);
			rdTheme2.setChecked(true);

		}
		// The parent's view is built, but the custom layout is what gets returned.
		super.onCreateView(parent);
		return layout;
	}

}
