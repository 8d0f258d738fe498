/*
 * List adapter for a preference screen that pairs each theme name with a preview image. kind 0
 * fills rows for background choices: it uses img_background and background_name and sets the image
 * as a view background. Any other kind fills style rows through img_style and style_name with
 * setImageResource. Recycled row views are reused, so the layout passed in must contain the ids
 * for the chosen kind.
 */
package app.alerts;

import android.app.Activity;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeto.weather.R;

public final class ThemeAdapter extends ArrayAdapter<String> {
    public final int itemLayout;
    /**
     * 0 selects background rows; every other value selects style rows.
     */
    public final int kind;
    public final Activity activity;
    public final String[] itemNames;

    /**
     * textViewResourceId is inflated as the whole row layout, not used as a single text view id.
     */
    public ThemeAdapter(PreferenceActivity activity, int textViewResourceId, String[] objects, int kind) {
        super(activity, textViewResourceId, objects);
        this.kind = kind;
        this.activity = activity;
        this.itemLayout = textViewResourceId;
        this.itemNames = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int imageId;
        View image;
        switch (this.kind) {
            case 0:
                if (convertView == null) {
                    convertView = activity.getLayoutInflater().inflate(itemLayout, null, true);
                }

                image = convertView.findViewById(R.id.img_background);
                ((TextView) convertView.findViewById(R.id.background_name)).setText(itemNames[position]);
                imageId = 0;
                // Positions 0 to 4 map to preview drawables, and position 5 is shown as a browse
                // entry. Higher positions leave imageId at 0, so the image is not touched.
                switch (position) {
                    case 0:
                        imageId = R.drawable.bg_s_def;
                        break;
                    case 1:
                        imageId = R.drawable.bg_s;
                        break;
                    case 2:
                        imageId = R.drawable.bg_s1;
                        break;
                    case 3:
                        imageId = R.drawable.bg_s2;
                        break;
                    case 4:
                        imageId = R.drawable.bg_s3;
                        break;
                    case 5:
                        // The browse entry is resized to wrap content (-2 in both directions), and
                        // its parent gets 20 px of padding above and below.
                        ViewGroup imageParent = (ViewGroup) image.getParent();
                        image.setBackgroundResource(R.drawable.browse);
                        image.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
                        imageParent.setPadding(0, 20, 0, 20);
                }

                if (imageId != 0) {
                    image.setBackgroundResource(imageId);
                }

                return convertView;
            default:
                if (convertView == null) {
                    convertView = activity.getLayoutInflater().inflate(itemLayout, null, true);
                }

                image = convertView.findViewById(R.id.img_style);
                ((TextView) convertView.findViewById(R.id.style_name)).setText(itemNames[position]);
                imageId = 0;
                // Positions 0 to 5 have style previews; beyond that no image is set.
                switch (position) {
                    case 0:
                        imageId = R.drawable.style_trans;
                        break;
                    case 1:
                        imageId = R.drawable.style1;
                        break;
                    case 2:
                        imageId = R.drawable.style2;
                        break;
                    case 3:
                        imageId = R.drawable.style3;
                        break;
                    case 4:
                        imageId = R.drawable.style4;
                        break;
                    case 5:
                        imageId = R.drawable.style5;
                        break;
                }

                if (imageId != 0) {
                    ((ImageView) image).setImageResource(imageId);
                }

                return convertView;
        }
    }

}
