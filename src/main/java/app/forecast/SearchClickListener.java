/*
 * Handles the two buttons of LocationDialog. Action 0 starts a location search from the text
 * field, and any other action closes the dialog.
 */
package app.forecast;

import android.view.View;

import com.drabeto.weather.R;

import app.alerts.ThreadPools;
import text.TextFormatter;

public final class SearchClickListener implements View.OnClickListener {

    public final int action;
    public final LocationDialog dialog;

    public SearchClickListener(LocationDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                // Blank or whitespace-only input shows an invalid-location toast. A non-blank
                // entry is passed untrimmed to ScreenshotLocationTask on the shared executor.
                if (!dialog.countryInput.getText().toString().trim().equals("")) {
                    new ScreenshotLocationTask(dialog, 0).executeOnExecutor(ThreadPools.executor, new String[]{dialog.countryInput.getText().toString()});
                } else {
                    String message = TextFormatter.getString(R.string.strLocationInvalid);
                    dialog.showToast(message);
                }
                break;
            default:
                dialog.dismissProgress();
                // cancel, unlike dismiss, also fires the dialog's cancel listener if one is set.
                dialog.cancel();
                break;
        }
    }
}
