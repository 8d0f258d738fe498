package app.alerts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drabeto.weather.R;
import com.drabeto.weather.view.CityListActivity;

import text.TextFormatter;

/**
 * The city list's one row while no place is saved: it invites to add one, whatever its item holds.
 */
public final class AddCityAdapter extends ArrayAdapter<String> {
    public final int layoutId;

    public AddCityAdapter(CityListActivity activity, String[] items, int layoutId) {
        super(activity, layoutId, items);
        this.layoutId = layoutId;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // The layout's root must be a TextView, since the row is cast to one below.
            view = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }
        ((TextView) view).setText(TextFormatter.getString(R.string.option_menu_add));
        return view;
    }
}
