/*
 * Preference row that shows a thumbnail of the chosen app background beside its title and summary,
 * using the background_pref layout. onCreateView inflates that layout, colors the text by enabled
 * state and fills in the text and the thumbnail. onBindView refreshes the text and the thumbnail
 * on each bind, so a new choice shows up. The thumbnail depends on the integer setting
 * dark_background: values 0 to 4 pick bundled drawables, and 5 shows a user image.
 */
package com.drabeto.weather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class AWBackgroundPreference extends Preference {
    public AWBackgroundPreference(Context context, AttributeSet attrs) {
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

        // Read on each bind, so the row reflects the setting as it is at that moment.
        int b_type = AppSettings.getInstance().getWeatherInt("dark_background");

        switch (b_type){
            case 0:
                icon.setImageResource(R.drawable.bg_s_def);
                break;
            case 1:
                icon.setImageResource(R.drawable.bg_s);
                break;
            case 2:
                icon.setImageResource(R.drawable.bg_s1);
                break;
            case 3:
                icon.setImageResource(R.drawable.bg_s2);
                break;
            case 4:
                icon.setImageResource(R.drawable.bg_s3);
                break;
            case 5:
                // Value 5 means a custom background: when one is set, the image file whose path is
                // stored in custom_thumbnail is decoded; otherwise the default drawable is shown.
                // decodeFile returns null for an unreadable path, which leaves the icon empty.
                if(!AppSettings.getInstance().getCustomBackground().equals("")) {
                    Bitmap bth = BitmapFactory.decodeFile(AppSettings.getInstance().getWeatherString("custom_thumbnail", ""));
                    // A transparent background makes only the decoded image show.
                    icon.setBackgroundColor(0x00000000);
                    icon.setImageBitmap(bth);
                }
                else{
                    icon.setImageResource(R.drawable.bg_s_def);
                }

                break;
            // Any other value leaves the icon as the layout or the previous bind left it.
            default:
                break;
        }

        // Called last, after the custom views have been filled in.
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

        // Disabled rows get a gray title and summary.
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

        int b_type=AppSettings.getInstance().getWeatherInt( "dark_background");

        switch (b_type){
            case 0:
                icon.setImageResource(R.drawable.bg_s_def);
                break;
            case 1:
                icon.setImageResource(R.drawable.bg_s1);
                break;
            case 2:
                icon.setImageResource(R.drawable.bg_s2);
                break;

            case 3:
                icon.setImageResource(R.drawable.bg_s3);
                break;
            case 4:
                icon.setImageResource(R.drawable.bg_s3);
                break;
            case 5:
                if(!AppSettings.getInstance().getCustomBackground().equals("")) {
                    Bitmap bth = BitmapFactory.decodeFile(AppSettings.getInstance().getWeatherString("custom_thumbnail", ""));
                    icon.setBackgroundColor(0x00000000);
                    icon.setImageBitmap(bth);
                }
                else{
                    icon.setImageResource(R.drawable.bg_s_def);
                }

                break;
            default:
                break;
        }

        // The base view is built but discarded; the inflated custom layout is returned instead.
        super.onCreateView(parent);

        return myContentView;
    }
}
