/*
 * Runs posted work for the settings screen in one of two modes. Mode 0 clears pickerActive, as
 * posted one second after a screen launch in PreferenceClickHandler2. Any other mode builds and
 * shows the background selector dialog and then closes the progress dialog that was shown before
 * the task was posted.
 */
package app.forecast;

import android.app.Dialog;
import android.widget.ListView;

import app.alerts.ThemeAdapter;

import com.drabeto.weather.R;
import com.drabeto.weather.view.AppPreferences;

import text.TextFormatter;

public final class PreferencesTask implements Runnable {
    public final int mode;
    public final AppPreferences preferences;

    public PreferencesTask(AppPreferences preferences, int mode) {
        this.mode = mode;
        this.preferences = preferences;
    }

    @Override
    public final void run() {
        final AppPreferences a = preferences;
        if (mode != 0) {
            final int PAGE_DEF = AppPreferences.DEFAULT_FLAG;
            final String strBackground = "1", strBackground2 = "2", strBackground3 = "3", strBackground4 = "4", strBackground5 = "5", strBackground6 = "...";
            Dialog dialog = new Dialog(a);
            dialog.setContentView(R.layout.background_selector);
            dialog.setTitle(TextFormatter.getString(R.string.background));
            dialog.setCanceledOnTouchOutside(false);

            // The view comes from the background_selector layout, so that layout must contain
            // background_list for the adapter and click calls below to work.
            ListView bgListView = (ListView) dialog.findViewById(R.id.background_list);

            // Six entries, labelled "1" to "5" and "...", are rendered by ThemeAdapter mode 0; a
            // choice goes to ItemClickListener mode 0, which also receives the dialog.
            String[] bkgListData = new String[]{ strBackground, strBackground2, strBackground3, strBackground4, strBackground5, strBackground6 };

            bgListView.setAdapter(new ThemeAdapter(a, R.layout.background_item, bkgListData, 0));
            bgListView.setOnItemClickListener(new ItemClickListener(a, dialog, 0));
            dialog.setOnDismissListener(new DismissListener(a, 1));
            dialog.setOnCancelListener(new CancelListener(0));
            // The progress dialog is closed only after the selector is shown; failures while
            // closing it are ignored.
            if (!a.isFinishing()) {
                dialog.show();
            }

            try {
                Dialog progressDialog = a.progressDialog;
                if (progressDialog != null && progressDialog.isShowing()) {
                    a.progressDialog.dismiss();
                }
            } catch (Exception ignored) {}
        } else {
            a.pickerActive = false;
        }
        return;
    }
}
