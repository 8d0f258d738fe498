/*
 * Binds each row to its CityEntry and turns a tap on the row or its check box into the widgets'
 * clock or calendar choice; isClockApp, fixed for the adapter's life, picks which pair of settings
 * the tap writes.
 */
package app.alerts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeto.weather.R;
import com.drabeto.weather.view.AppListActivity;

import app.model.CityEntry;

import java.util.List;

/**
 * Rows of the app picker (CityEntry: title, package in label, activity class in summary); a tap
 * stores that app as the one the widgets' clock or calendar opens and closes the picker.
 */
public final class AppListAdapter extends ArrayAdapter implements View.OnClickListener {
    public final AppListActivity activity;
    public final boolean isClockApp;

    public AppListAdapter(AppListActivity activity, List apps, boolean isClockApp) {
        super(activity, R.layout.cal_list_item, apps);
        this.activity = activity;
        this.isClockApp = isClockApp;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        // Recycled rows are reused as they are; every field below is rewritten, so nothing from an
        // earlier entry stays on the row.
        if (view == null)
            view = activity.getLayoutInflater().inflate(R.layout.cal_list_item, parent, false);
        CityEntry entry = (CityEntry) getItem(position);
        ((TextView) view.findViewById(R.id.txt_name)).setText(entry.title);
        ((TextView) view.findViewById(R.id.txt_act)).setText(entry.label);
        ((ImageView) view.findViewById(R.id.img_app_icon)).setImageDrawable(entry.icon);
        CheckBox selected = (CheckBox) view.findViewById(R.id.chk_selected);
        selected.setChecked(entry.selected);
        // Both the box and the row carry the entry as tag and share this listener, so onClick
        // finds the entry whichever one was tapped; the box's checked state itself is never read.
        selected.setTag(entry);
        selected.setOnClickListener(this);
        view.setTag(entry);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public final void onClick(View view) {
        CityEntry entry = (CityEntry) view.getTag();
        if (isClockApp) {
            // The package comes from label and the class from summary; the title is stored under
            // its own key beside them.
            AppSettings.setClockPackage(entry.label);
            AppSettings.setClockClass(entry.summary);
            AppSettings.putWeatherString("clock_app_name", entry.title);
        } else {
            AppSettings.setCalPackage(entry.label);
            AppSettings.setCalClass(entry.summary);
            AppSettings.putWeatherString("cal_app_name", entry.title);
        }
        AppUtils.sendWidgetUpdate(2);
        // The result is set before finish so the calling screen receives RESULT_OK.
        activity.setResult(AppListActivity.RESULT_OK);
        activity.finish();
    }
}
