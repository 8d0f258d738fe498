/*
 * Preference row that uses the background_pref layout to show the widget background color as a
 * swatch. The icon's background color comes from AppSettings.getWidgetBgColor, once when the view
 * is created and again on every bind, so a color change shows without rebuilding the row. Title
 * and summary are colored by enabled state when the view is created.
 */
package com.drabeto.weather.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drabeto.weather.R;

import app.alerts.AppSettings;

public class AWBackgroundWidgetPreference extends Preference {
    public AWBackgroundWidgetPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

     @Override
    public void onBindView(View view)
    {
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView summary = (TextView) view.findViewById(R.id.summary);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);

        title.setText(getTitle());
        summary.setText(getSummary());

       // Read again on each bind, so the swatch follows the current setting.
       icon.setBackgroundColor(AppSettings.getInstance().getWidgetBgColor());

        super.onBindView(view);
    }

    @Override
    public View onCreateView(ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup myContentView = (ViewGroup) inflater.inflate(
                R.layout.background_pref, parent, false);

        TextView title = (TextView) myContentView.findViewById(R.id.title);
        TextView summary = (TextView) myContentView.findViewById(R.id.summary);
        ImageView icon = (ImageView) myContentView.findViewById(R.id.icon);

        // Enabled rows use the primary and yellow colors, disabled rows gray.
        if(isEnabled()) {
            title.setTextColor(ContextCompat.getColor(getContext(),R.color.primary_pref_color));
            summary.setTextColor(ContextCompat.getColor(getContext(), R.color.color_dark_yello));
        }
        else{
            title.setTextColor(ContextCompat.getColor(getContext(), R.color.color_text_gray));
            summary.setTextColor(ContextCompat.getColor(getContext(), R.color.color_dark_mid_gray));
        }

        title.setText(getTitle());
        summary.setText(getSummary());


       icon.setBackgroundColor(AppSettings.getInstance().getWidgetBgColor());

        // The result is ignored; the custom layout is what the list shows.
        super.onCreateView(parent);

        return myContentView;
    }
}
