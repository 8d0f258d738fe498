/*
 * Handles the main screen's navigation drawer selections and its pull-to-refresh gesture. The four
 * forecast items (5-day, daily, hourly, moon) each show a fetching dialog and store tab index 0 to
 * 3 in both the activity and the "current_spin_index" setting. They then retitle the action bar
 * from weatherTypes, flag a reload and re-enable swipe refresh. The cities, settings and about
 * items open other screens instead. Whatever item was picked, a follow-up task in mode 5 is posted
 * to the activity's UI handler, and the method always reports the item as handled.
 */
package app.forecast;

import android.content.Intent;
import android.view.MenuItem;

import androidx.lifecycle.f_2;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.alerts.AppSettings;

import com.drabeto.weather.R;
import com.drabeto.weather.view.AboutActivity;
import com.drabeto.weather.view.MainActivity;
import com.google.android.material.navigation.NavigationView;

import text.TextFormatter;

public final class MainNavigationListener implements SwipeRefreshLayout.OnRefreshListener,
        NavigationView.OnNavigationItemSelectedListener {
    public final MainActivity activity;

    public MainNavigationListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        MainActivity activity = this.activity;
        int i = item.getItemId();
        if (i == R.id.menu_5day) {
            activity.showFetchingDialog();
            activity.selectedTab = 0;
            AppSettings.putWeatherInt(0, "current_spin_index");
            if (activity.getSupportActionBar() != null) {
                // weatherTypes is indexed by the tab number just set, so its order must match the
                // 0 to 3 indices used by these branches.
                activity.getSupportActionBar().setTitle(activity.weatherTypes[activity.selectedTab]);
            }
            activity.needsReload = true;
            activity.swipeRefresh.setEnabled(true);
            // graphMenuItem can be null, so each use is guarded. The 5-day and moon tabs hide it,
            // while daily and hourly show it.
            if (activity.graphMenuItem != null) {
                activity.graphMenuItem.setVisible(false);
            }
        } else if (i == R.id.menu_daily) {
            activity.showFetchingDialog();
            activity.selectedTab = 1;
            AppSettings.putWeatherInt(1, "current_spin_index");
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setTitle(activity.weatherTypes[activity.selectedTab]);
            }
            activity.needsReload = true;
            activity.swipeRefresh.setEnabled(true);
            if (activity.graphMenuItem != null) {
                activity.graphMenuItem.setVisible(true);
                // The menu item offers the view not currently stored: unless the stored mode is
                // "list" (ignoring case), it offers the list view, and otherwise it offers the
                // graph.
                if (!AppSettings.getForecastListMode().equalsIgnoreCase("list")) {
                    activity.graphMenuItem.setTitle(TextFormatter.getString(R.string.option_menu_list));
                    activity.graphMenuItem.setIcon(R.drawable.list_icon);
                } else {
                    activity.graphMenuItem.setTitle(TextFormatter.getString(R.string.option_menu_graph));
                    activity.graphMenuItem.setIcon(R.drawable.graph_icon);
                }
            }
        } else if (i == R.id.menu_hourly) {
            activity.showFetchingDialog();
            activity.selectedTab = 2;
            AppSettings.putWeatherInt(2, "current_spin_index");
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setTitle(activity.weatherTypes[activity.selectedTab]);
            }
            activity.needsReload = true;
            activity.swipeRefresh.setEnabled(true);
            if (activity.graphMenuItem != null) {
                activity.graphMenuItem.setVisible(true);
                if (!AppSettings.getForecastListMode().equalsIgnoreCase("list")) {
                    activity.graphMenuItem.setTitle(TextFormatter.getString(R.string.option_menu_list));
                    activity.graphMenuItem.setIcon(R.drawable.list_icon);
                } else {
                    activity.graphMenuItem.setTitle(TextFormatter.getString(R.string.option_menu_graph));
                    activity.graphMenuItem.setIcon(R.drawable.graph_icon);
                }
            }
        } else if (i == R.id.menu_moon) {
            activity.showFetchingDialog();
            activity.selectedTab = 3;
            AppSettings.putWeatherInt(3, "current_spin_index");
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setTitle(activity.weatherTypes[activity.selectedTab]);
            }
            activity.needsReload = true;
            activity.swipeRefresh.setEnabled(true);
            if (activity.graphMenuItem != null) {
                activity.graphMenuItem.setVisible(false);
            }
        } else if (i == R.id.menu_cities) {
            activity.openCities();
        } else if (i == R.id.menu_settings) {
            // Preferences are opened here with request code 22.
            activity.openPreferences(22);
        } else if (i == R.id.menu_about) {
            activity.showProgress(3);
            Intent data = new Intent(activity, AboutActivity.class);
            // An existing about screen is brought forward rather than created again.
            data.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            data.putExtra("fromHome", true);
            // The about screen is started through the UI handler, after the progress indicator in
            // mode 3 has been requested.
            activity.uiHandler.post(new MainActivityStartTask(activity, data, 1));
        }
        // Posted after every branch, including selections that match none of the item ids above.
        activity.uiHandler.post(new f_2(activity, 5));
        return true;
    }

    @Override
    public final void onRefresh() {
        this.activity.refresh();
    }
}
