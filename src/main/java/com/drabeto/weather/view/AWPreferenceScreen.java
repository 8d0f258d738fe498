/*
 * Plain preference row whose title and summary are recolored on every bind, primary and yellow
 * when enabled and gray when disabled, before the base class binds the text.
 */
package com.drabeto.weather.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drabeto.weather.R;

public class AWPreferenceScreen extends Preference {
    public AWPreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void onBindView(View view) {

        // Uses the platform title and summary ids, so the row layout needs both or the color calls
        // throw NullPointerException.
        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        TextView summaryView = (TextView) view.findViewById(android.R.id.summary);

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
}
