/*
 * Dispatches preference clicks on the settings screen by mode. The actions are: opening the
 * location dialog, launching the widget settings or about screen, showing the background picker,
 * the notification-sound picker or a consent-change prompt, or loading data in the background.
 * Screen launches are posted through the screen's handler, with pickerActive set before leaving;
 * mode 1 clears that flag one second later through PreferencesTask. The return value tells the
 * preference framework whether the click was handled.
 */
package app.forecast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.Preference;

import app.alerts.AppSettings;
import app.alerts.ThreadPools;

import com.drabeto.weather.R;
import com.drabeto.weather.view.AboutActivity;
import com.drabeto.weather.view.AppPreferences;
import com.drabeto.weather.view.AppWidgetPreferences;

import text.TextFormatter;

public final class PreferenceClickHandler2 implements Preference.OnPreferenceClickListener {
    public final int mode;
    public final AppPreferences preferences;

    public PreferenceClickHandler2(AppPreferences preferences, int mode) {
        this.mode = mode;
        this.preferences = preferences;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        AppPreferences a = preferences;
        switch (mode) {
            case 0:
                // The dialog is created once and reused. Its listeners are set again on every
                // show: cancel clears the item-added flag, and dismissal goes to DismissListener
                // mode 0.
                if (a.locationDialog == null) {
                    a.locationDialog = new LocationDialog(a, true);
                }
                a.locationDialog.setCanceledOnTouchOutside(false);
                a.locationDialog.setOnCancelListener(new PreferencesCancelListener(a, 1));
                a.locationDialog.setOnDismissListener(new DismissListener(a, 0));
                // Skipped while the screen is finishing, since a dialog can't be shown on a
                // closing window.
                if (!a.isFinishing()) {
                    a.locationDialog.show();
                }
                return true;
            case 1:
                {
                    int PAGE_DEF = AppPreferences.DEFAULT_FLAG;
                    Intent intent = new Intent(a, AppWidgetPreferences.class);
                    // An existing instance is brought forward instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    a.pickerActive = true;
                    Handler handler = a.handler;
                    // The launch is posted rather than started inline, and PreferencesTask mode 0
                    // clears pickerActive after 1000 ms.
                    handler.post(new PreferencesIntentTask(a, intent, 1));
                    handler.postDelayed(new PreferencesTask(a, 0), 1000L);
                    return true;
                }
            case 2:
                {
                    int PAGE_DEF = AppPreferences.DEFAULT_FLAG;
                    // The progress shown here is dismissed by PreferencesTask mode 1 once the
                    // background dialog is up.
                    a.showProgress();
                    a.handler.post(new PreferencesTask(a, 1));
                    return false;
                }
            case 3:
                {
                    int PAGE_DEF = AppPreferences.DEFAULT_FLAG;
                    try {
                        Intent intent = new Intent("android.intent.action.RINGTONE_PICKER");
                        // Type 2 is RingtoneManager.TYPE_NOTIFICATION, and the EXISTING_URI extra
                        // preselects a sound in the picker.
                        intent.putExtra("android.intent.extra.ringtone.TYPE", 2);
                        Uri uri;
                        // When the stored alert sound equals the EXISTING_URI key string, the
                        // default notification URI is preselected instead of parsing the stored
                        // value.
                        if (!AppSettings.getAlertSound().equals("android.intent.extra.ringtone.EXISTING_URI")) {
                            uri = Uri.parse(AppSettings.getAlertSound());
                        } else {
                            uri = RingtoneManager.getDefaultUri(2);
                        }
                        intent.putExtra("android.intent.extra.ringtone.EXISTING_URI", uri);
                        a.pickerActive = true;
                        // Request code 105 identifies the picker's result. Any failure, such as no
                        // picker activity being available, is swallowed and the click still
                        // reports false.
                        a.startActivityForResult(intent, 105);
                    } catch (Exception ignored) {}
                    return false;
                }
            case 4:
                {
                    int PAGE_DEF = AppPreferences.DEFAULT_FLAG;
                    AlertDialog.Builder builder = new AlertDialog.Builder(a);
                    // setCancelable(false) stops the back key from closing the prompt; OK goes to
                    // DialogButtonListener mode 3, and Cancel just cancels it.
                    builder.setMessage(TextFormatter.getString(R.string.change_consent_choice) + "\n").setCancelable(false)
                            .setPositiveButton(TextFormatter.getString(R.string.ok), new DialogButtonListener(a, 3));
                    builder.setNegativeButton(TextFormatter.getString(R.string.strBtnCancel), new DialogCancelListener(0));
                    Dialog dialog = builder.create();
                    if (!a.isFinishing()) {
                        dialog.show();
                    }
                    return false;
                }
            case 5:
                {
                    // pickerActive and progress are set before PreferencesIntentTask mode 2 is
                    // posted; unlike mode 1, no delayed reset of pickerActive is posted here.
                    a.pickerActive = true;
                    a.showProgress();
                    Intent intent = new Intent(a, AboutActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("fromPref", true);
                    a.handler.post(new PreferencesIntentTask(a, intent, 2));
                    return true;
                }
            default:
                {
                    int PAGE_DEF = AppPreferences.DEFAULT_FLAG;
                    // LoadDataTask runs with no parameters on the shared ThreadPools executor
                    // rather than AsyncTask's default serial executor.
                    AsyncTask task = new LoadDataTask(a);
                    Boolean[] params = new Boolean[0];
                    task.executeOnExecutor(ThreadPools.executor, params);
                    return true;
                }
        }
    }
}
