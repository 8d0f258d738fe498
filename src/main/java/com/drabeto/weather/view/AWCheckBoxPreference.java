/*
 * Checkbox preference restyled on every bind: the checkbox gets the dark holo check drawable, and
 * the title and summary are colored primary and yellow when enabled or gray when disabled, before
 * the base class binds the text and the checked state.
 */
package com.drabeto.weather.view;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drabeto.weather.R;

public class AWCheckBoxPreference extends CheckBoxPreference {
    public AWCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void onBindView(View view) {
        // These are looked up by the platform ids, so the row layout must contain a title, a
        // summary and a checkbox, or the calls below throw NullPointerException.
        TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        CheckBox chec=(CheckBox)view.findViewById(android.R.id.checkbox);
        chec.setButtonDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_check_holo_dark));
        if(isEnabled()) {
            titleView.setTextColor(ContextCompat.getColor(getContext(),R.color.primary_pref_color));
            summaryView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_dark_yello));
        }
        else{
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_text_gray));
            summaryView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_dark_mid_gray));
        }
        super.onBindView(view);
    }

    @Override
    public View onCreateView(ViewGroup parent) {

        // Plain delegation; all styling happens in onBindView.
        return super.onCreateView(parent);

    }
}
