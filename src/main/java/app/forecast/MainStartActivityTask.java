/*
 * Starts an activity for a result from MainActivity, tagging the intent with the request code, and
 * then hides the activity's progress indicator.
 */
package app.forecast;

import android.content.Intent;

import com.drabeto.weather.view.MainActivity;

public final class MainStartActivityTask implements Runnable {
    public final int mode;
    public final MainActivity appContext;
    public final Intent intent;
    public final int requestCode;

    public MainStartActivityTask(MainActivity appContext, Intent intent, int requestCode, int mode) {
        this.mode = mode;
        this.appContext = appContext;
        this.intent = intent;
        this.requestCode = requestCode;
    }

    @Override
    public final void run() {
        Intent intent = this.intent;
        int requestCode = this.requestCode;
        MainActivity a = appContext;
        // Nonzero mode also copies the request code into a "fromWeather" extra. Both modes set
        // "requestCode" and pass the same code to startActivityForResult.
        if (mode != 0) {
            int CODE_DEFAULT = MainActivity.DEFAULT_PAGE;
            intent.putExtra("requestCode", requestCode);
            intent.putExtra("fromWeather", requestCode);
            a.startActivityForResult(intent, requestCode);
        } else {
            int CODE_DEFAULT2 = MainActivity.DEFAULT_PAGE;
            intent.putExtra("requestCode", requestCode);
            a.startActivityForResult(intent, requestCode);
        }
        // Progress is hidden after the launch call in both modes.
        a.hideProgress();
    }
}
