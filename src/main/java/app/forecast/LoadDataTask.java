/*
 * Background loader shared by three screens, where the mode (0 app list, 1 preferences, anything
 * else calendar list) picks both the work and the UI handling. onPreExecute shows a progress
 * indicator on the UI thread. doInBackground then runs doWork off that thread to fill a field on
 * the activity. onPostExecute passes the Boolean outcome to handleResult, which builds an adapter
 * or shows the alert dialog on success and tries to dismiss the progress dialog on both outcomes.
 * Any exception in the work becomes FALSE, so a failed load leaves the list as it was.
 */
package app.forecast;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import app.alerts.AppListAdapter;
import app.alerts.CalendarAdapter;
import app.alerts.AppSettings;

import com.drabeto.weather.R;
import com.drabeto.weather.view.AppListActivity;
import com.drabeto.weather.view.AppPreferences;
import com.drabeto.weather.view.CalListActivity;

import text.TextFormatter;

public final class LoadDataTask extends AsyncTask<Boolean, Object, Boolean> {
    public final Activity activity;
    /**
     * The three typed constructors fix this at 0, 1 or 2. The generic constructor accepts any
     * value, and every method treats values other than 0 and 1 like 2.
     */
    public int mode;

    public LoadDataTask(AppListActivity activity) {
        this(activity, 0);
    }

    public LoadDataTask(AppPreferences activity) {
        this(activity, 1);
    }

    public LoadDataTask(CalListActivity activity) {
        this(activity, 2);
    }

    public LoadDataTask(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Runs on the worker thread. If the activity does not match the mode, the cast throws inside
     * the try, and that exception is also turned into FALSE.
     */
    public final Boolean doWork() {
        switch (this.mode) {
            case 0:
                try {
                    AppListActivity act = (AppListActivity) this.activity;
                    act.apps = AppListActivity.getApps((AppListActivity) this.activity);
                    return Boolean.TRUE;
                } catch (Exception e) {
                    return Boolean.FALSE;
                }
            case 1:
                try {
                    AppPreferences act2 = (AppPreferences) this.activity;
                    // Loading is skipped when allConditions already holds entries, so repeated
                    // runs do not reload the selection.
                    if (act2.allConditions == null || act2.allConditions.length == 0) {
                        AppPreferences.loadAlertSelection((AppPreferences) this.activity);
                    }
                    return Boolean.TRUE;
                } catch (Exception e) {
                    return Boolean.FALSE;
                }
        }
        // Mode 2 and any unlisted mode fall through to here and load the calendars.
        try {
            CalListActivity act3 = (CalListActivity) this.activity;
            act3.calendars = AppSettings.getEventCalendars();
            return Boolean.TRUE;
        } catch (Exception e) {}
        return Boolean.FALSE;
    }

    /**
     * Runs on the UI thread with doWork's outcome. The result is unboxed, so it must be non-null,
     * which doWork's TRUE/FALSE returns satisfy.
     */
    public final void handleResult(Boolean result) {
        int n;
        int n2;
        int n3;
        switch (this.mode) {
            case 0:
                if (result.booleanValue()) {
                    AppListActivity listAct = (AppListActivity) this.activity;
                    n = AppListActivity.TAG;
                    AppListAdapter adapter = new AppListAdapter(listAct, listAct.apps, listAct.isClockApp);
                    listAct.listView.setAdapter(adapter);
                }
                // The progress dialog is dismissed whether or not the adapter was built, so a
                // failed load still clears it.
                AppListActivity act = (AppListActivity) this.activity;
                n = AppListActivity.TAG;
                try {
                    if (act.progressDialog.isShowing()) {
                        act.progressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
                return;
            case 1:
                if (result.booleanValue()) {
                    try {
                        // The dialog is built from the selection loaded in doWork. Failures are
                        // ignored so the dismissal below still runs.
                        AppPreferences.showAlertDialog((AppPreferences) this.activity, ((AppPreferences) this.activity).alertSelection);
                    } catch (Exception e) {
                    }
                }
                AppPreferences act1 = (AppPreferences) this.activity;
                n2 = AppPreferences.DEFAULT_FLAG;
                try {
                    Dialog dialog = act1.progressDialog;
                    if (dialog != null && dialog.isShowing()) {
                        act1.progressDialog.dismiss();
                    }
                } catch (Exception e) {}
                return;
            default:
                if (result.booleanValue()) {
                    try {
                        CalListActivity act2 = (CalListActivity) this.activity;
                        n3 = CalListActivity.TAG;
                        CalendarAdapter adapter = new CalendarAdapter(act2, R.layout.cal_list_item, act2.calendars, 0);
                        act2.listView.setAdapter(adapter);
                    } catch (Exception e) {}
                }
                CalListActivity act3 = (CalListActivity) this.activity;
                n3 = CalListActivity.TAG;
                try {
                    if (act3.progressDialog.isShowing()) {
                        act3.progressDialog.dismiss();
                    }
                } catch (Exception e) {}
        }
    }

    @Override
    public final Boolean doInBackground(Boolean[] params) {
        return this.doWork();
    }

    @Override
    public final void onPostExecute(Boolean result) {
        this.handleResult(result);
    }

    /**
     * Mode 0 and the default path reuse the activity's own progress dialog: they set the fetching
     * message and show it only if it is not already visible. Mode 1 hands off to the preferences
     * screen's showProgress instead.
     */
    @Override
    public final void onPreExecute() {
        int n;
        int n2;
        int n3;
        switch (this.mode) {
            case 0:
                AppListActivity act = (AppListActivity) this.activity;
                n = AppListActivity.TAG;
                try {
                    act.progressDialog.setMessage(TextFormatter.getString(R.string.strFetchingData));
                    if (!act.progressDialog.isShowing()) {
                        act.progressDialog.show();
                    }
                } catch (Exception e) {}
                super.onPreExecute();
                return;
            case 1:
                super.onPreExecute();
                AppPreferences act1 = (AppPreferences) this.activity;
                n2 = AppPreferences.DEFAULT_FLAG;
                act1.showProgress();
                return;
            default:
                CalListActivity act2 = (CalListActivity) this.activity;
                n3 = CalListActivity.TAG;
                try {
                    act2.progressDialog.setMessage(act2.getApplicationContext().getString(R.string.strFetchingData));
                    if (!act2.progressDialog.isShowing()) {
                        act2.progressDialog.show();
                    }
                } catch (Exception e) {
                }
        }
    }
}
