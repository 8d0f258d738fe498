/*
 * One click listener type serves several preferences on the widget settings screen. The action
 * given at construction picks what a click does. 0 and 1 open RgbColorDialog for text color and
 * text shadow, and 2 opens the alpha color picker for the background. 3 shows the progress dialog
 * and posts a task. 4 and 5 open AppListActivity through StartIntentTask. Any other value opens
 * CalListActivity once the calendar permission is granted.
 */
package app.forecast;

import android.content.Intent;
import android.preference.Preference;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.drabeto.weather.R;
import com.drabeto.weather.controller.AppRef;
import com.drabeto.weather.view.AppListActivity;
import com.drabeto.weather.view.AppWidgetPreferences;
import com.drabeto.weather.view.CalListActivity;

import text.TextFormatter;

public final class PreferenceClickHandler implements Preference.OnPreferenceClickListener {
    /**
     * Fixed per instance; selects the switch branch in onPreferenceClick.
     */
    public final int action;
    public final AppWidgetPreferences preferences;

    public PreferenceClickHandler(AppWidgetPreferences preferences, int action) {
        this.action = action;
        this.preferences = preferences;
    }

    @Override // android.preference.Preference.OnPreferenceClickListener
    public final boolean onPreferenceClick(Preference preference) {
        int i = this.action;
        AppWidgetPreferences preferences = this.preferences;
        boolean r4;
        switch (i) {
            case 0:
                int i2 = AppWidgetPreferences.DEFAULT_STATE;
                // The final flag is the only difference between this dialog and the text-shadow
                // one in case 1.
                new RgbColorDialog(preferences, preferences, preferences.textColor, false).show();
                // Actions 0 to 5 return false from inside the switch and never reach the calendar
                // code below.
                return false;
            case 1:
                int i3 = AppWidgetPreferences.DEFAULT_STATE;
                new RgbColorDialog(preferences, preferences, preferences.textShadowColor, true).show();
                return false;
            case 2:
                int i4 = AppWidgetPreferences.DEFAULT_STATE;
                new ColorPickerWithAlphaDialog(preferences, preferences, preferences.widgetBgColor).show();
                return false;
            case 3:
                int i5 = AppWidgetPreferences.DEFAULT_STATE;
                try {
                    preferences.progressDialog.setMessage(TextFormatter.getString(R.string.strFetchingData));
                    // The dialog is shown only when it is not already visible and the activity is
                    // not finishing. Exceptions are swallowed, so the task is still posted.
                    if (!preferences.progressDialog.isShowing() && !preferences.isFinishing()) {
                        preferences.progressDialog.show();
                    }
                } catch (Exception unused) {
                }
                preferences.handler.post(new androidx.lifecycle.f_2(preferences, 3));
                return false;
            case 4: {
                int i6 = AppWidgetPreferences.DEFAULT_STATE;
                Intent intent = new Intent(preferences, AppListActivity.class);
                // An existing list activity is brought forward instead of stacked again.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // This extra and the StartIntentTask argument (3 against 1) are the only
                // differences from case 5.
                intent.putExtra("isClockApp", true);
                preferences.handler.post(new StartIntentTask(preferences, intent, 3));
                return false;
            }
            case 5: {
                int i7 = AppWidgetPreferences.DEFAULT_STATE;
                Intent intent2 = new Intent(preferences, AppListActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                preferences.handler.post(new StartIntentTask(preferences, intent2, 1));
                return false;
            }
            default:
                int i8 = AppWidgetPreferences.DEFAULT_STATE;
                // checkSelfPermission returns 0 (PERMISSION_GRANTED) when access is held. Any
                // other value requests READ_CALENDAR with request code 14, and the list is not
                // opened on this click.
                if (ContextCompat.checkSelfPermission(AppRef.appContext, "android.permission.READ_CALENDAR") != 0) {
                    ActivityCompat.requestPermissions(preferences, new String[]{"android.permission.READ_CALENDAR"}, 14);
                    return true;
                }
                r4 = true;
        }
        // Only the default branch reaches this point, and only after the permission check passes,
        // so this always returns true.
        Intent intent3 = new Intent(preferences, CalListActivity.class);
        intent3.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        preferences.handler.post(new StartIntentTask(preferences, intent3, 2));
        return r4;
    }
}
