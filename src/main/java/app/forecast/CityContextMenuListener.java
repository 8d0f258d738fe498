/*
 * Builds the long-press menu for a city row. The header shows the city's name, and a single delete
 * entry is wired to DeleteCityMenuListener. That listener receives the same menu info object, so
 * it reads the adjusted position set here.
 */
package app.forecast;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.drabeto.weather.R;
import com.drabeto.weather.view.CityListActivity;

import text.TextFormatter;

public final class CityContextMenuListener implements View.OnCreateContextMenuListener {

    public final CityListActivity activity;

    public CityContextMenuListener(CityListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The stored position is decremented in place, so the delete listener sees the same index
        final int position = --info.position;
        // The decremented position must be a valid index into activity.cities, since get throws
        // for any other value.
        contextMenu.setHeaderTitle(activity.cities.get(position).name);
        String menuItemText = TextFormatter.getString(R.string.option_menu_delete);
        contextMenu.add(menuItemText);
        MenuItem.OnMenuItemClickListener listener = new DeleteCityMenuListener(activity, info);
        // The delete entry is the only item added, so it is item 0.
        contextMenu.getItem(0).setOnMenuItemClickListener(listener);
    }
}
