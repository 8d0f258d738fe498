/*
 * A location search dialog that sets its language, layout, button labels and listeners in onCreate
 * and owns a ProgressDialog for long steps. Each helper field is created there only when it is
 * still null, so a value assigned before the dialog is shown is kept. The static
 * showProgressForState picks a progress message from a state code and shows the progress window;
 * dismissProgress and onStop hide it again.
 */
package app.forecast;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import android.support.v4.media.WeatherWriter;
import app.alerts.AdManager;
import app.alerts.AppUtils;
import app.alerts.LocationStore;
import app.alerts.NotificationHelper;
import app.alerts.AppSettings;
import app.core.result.LocationFetcher;
import com.drabeto.weather.R;
import text.TextFormatter;

@SuppressWarnings({"deprecation"})
public final class LocationDialog extends Dialog {
    public static final int IDLE_STATE;
    public final boolean cancelable;
    public NotificationHelper locationHelper;
    public AppSettings settingsCache;
    public EditText countryInput;
    public Button cancelButton;
    public Button searchButton;
    public WeatherWriter mediaHelper;
    public ProgressDialog progressDialog;
    public String query;
    public LocationStore weatherRepo = null;
    public AdManager searchService;
    public LocationFetcher dataHelper;
    public Handler handler;
    public AppSettings settings = null;
    // Starts false and is reset to false whenever showProgressForState runs.
    public boolean busy = false;

    static {
        IDLE_STATE = 0;
    }

    public LocationDialog(Context ctx, boolean cancelable) {
        super(ctx);
        this.cancelable = cancelable;
    }

    // Codes 1, 2 and 3 choose the searching, updating and fetching-data messages; any other code
    // keeps the previous message but still shows the window. Any exception is dropped, such as a
    // null progressDialog before onCreate has run.
    public static void showProgressForState(LocationDialog dlg, int state) {
        try {
            dlg.busy = false;
            if (state == 1) {
                dlg.progressDialog.setMessage(TextFormatter.getString(R.string.strOnSearching));
            } else if (state == 2) {
                dlg.progressDialog.setMessage(TextFormatter.getString(R.string.strOnUpdating));
            } else if (state == 3) {
                dlg.progressDialog.setMessage(TextFormatter.getString(R.string.strFetchingData));
            }
            // Checked first so that a repeated call only swaps the message on the window already
            // showing.
            if (!dlg.progressDialog.isShowing()) {
                dlg.progressDialog.show();
            }
        } catch (Exception e) {
        }
    }

    public void showToast(String msg) {
        Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_LONG);
        toast.show();
    }

    public void dismissProgress() {
        try {
            // The null check covers calls made before onCreate has created the progress window.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings are resolved before anything else because the locale they give must be applied
        // before the layout is inflated and the strings are read.
        if (settings == null) {
            settings = AppSettings.getInstance();
        }
        AppUtils.applyLocale(settings.getAppLang());
        setContentView(R.layout.location_dialog);
        setTitle(TextFormatter.getString(R.string.str_select_loc_title));

        if (weatherRepo == null) {
            weatherRepo = new LocationStore();
        }
        if (handler == null) {
            handler = new Handler();
        }
        if (countryInput == null) {
            countryInput = findViewById(R.id.inputCountry);
        }
        countryInput.setHint(TextFormatter.getString(R.string.strLocationHint));
        if (searchButton == null) {
            searchButton = findViewById(R.id.btnSearch);
        }
        searchButton.setText(TextFormatter.getString(R.string.strBtnSearch));
        // Search and cancel share one listener class, and the second argument tells the two
        // instances apart.
        searchButton.setOnClickListener(new SearchClickListener(this, 0));
        if (cancelButton == null) {
            cancelButton = findViewById(R.id.btnCancel);
        }
        cancelButton.setText(TextFormatter.getString(R.string.strBtnCancel));
        cancelButton.setOnClickListener(new SearchClickListener(this, 1));
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
        }
        // Touches outside the progress window do not cancel it; a back press still can, and that
        // goes to DismissOnCancelListener.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DismissOnCancelListener(this, 2));
        if (searchService == null) {
            searchService = new AdManager(1);
        }
        if (settingsCache == null) {
            settingsCache = new AppSettings(4);
        }
        if (searchService == null) {
            searchService = new AdManager(1);
        }
        if (dataHelper == null) {
            dataHelper = new LocationFetcher();
        }
        if (mediaHelper == null) {
            mediaHelper = new WeatherWriter(1);
        }
        if (locationHelper == null) {
            locationHelper = new NotificationHelper();
        }
    }

    @Override
    public void onStop() {
        // Hiding the progress window here keeps it from staying on screen after the dialog stops.
        dismissProgress();
        super.onStop();
    }
}
