package androidx.lifecycle;

import android.app.Dialog;
import android.widget.ListView;

import androidx.core.view.GravityCompat;

import app.alerts.LocationUpdater;
import app.alerts.ThemeAdapter;
import app.forecast.ItemClickListener;

import com.drabeto.weather.R;
import com.drabeto.weather.view.AboutActivity;
import com.drabeto.weather.view.AppWidgetPreferences;
import com.drabeto.weather.view.CityListActivity;
import com.drabeto.weather.view.MainActivity;

import text.TextFormatter;

/**
 * Posted task whose work is chosen by kind: 1 runs the boot update, 3 opens the widget style
 * chooser, and 2, 4 and 5 close the drawer of the about, city list and main screens after an
 * entry was picked. target must be the type the kind casts to.
 */
public final class f_2 implements Runnable {
    public final int kind;
    public final Object target;

    public f_2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // kind and target have to agree. A mismatch throws ClassCastException when the task runs,
        // and any kind other than 1 to 4 is cast to MainActivity.
        switch (this.kind) {
            case 1:
                ((LocationUpdater) this.target).run();
                return;
            case 2:
                ((AboutActivity) this.target).drawerLayout.closeDrawer(GravityCompat.START);
                return;
            case 3:
                AppWidgetPreferences preferences = (AppWidgetPreferences) this.target;
                Dialog dialog = new Dialog(preferences);
                dialog.setContentView(R.layout.background_selector);
                dialog.setTitle(TextFormatter.getString(R.string.pref_widget_style));
                ListView styleList = (ListView) dialog.findViewById(R.id.background_list);
                // Kind 1 of the adapter shows the style previews, in the order of widgetStyles.
                styleList.setAdapter(new ThemeAdapter(preferences, R.layout.style_item, TextFormatter.getStringArray(R.array.widgetStyles), 1));
                // The listener's kind 1 goes with the adapter's kind 1 above.
                styleList.setOnItemClickListener(new ItemClickListener(preferences, dialog, 1));
                // Showing a dialog over a finishing activity can throw, so it is skipped then.
                if (!preferences.isFinishing()) {
                    dialog.show();
                }
                // The progress dialog shown before posting is closed once the chooser is up.
                try {
                    // Errors while dismissing are swallowed, for example when its window is
                    // already gone, so the chooser stays up.
                    if (preferences.progressDialog != null && preferences.progressDialog.isShowing()) {
                        preferences.progressDialog.dismiss();
                    }
                } catch (Exception ignored) {
                }
                return;
            case 4:
                ((CityListActivity) this.target).drawerLayout.closeDrawer(GravityCompat.START);
                return;
            default:
                ((MainActivity) this.target).drawerLayout.closeDrawer(GravityCompat.START);
                return;
        }
    }
}
