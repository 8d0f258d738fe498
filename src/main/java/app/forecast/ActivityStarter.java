/*
 * Starts a prepared Intent from the city list screen and then dismisses that screen's progress
 * indicator. It is packaged as a Runnable, and mode decides whether a result is requested.
 */
package app.forecast;

import android.content.Intent;

import com.drabeto.weather.view.CityListActivity;

public final class ActivityStarter implements Runnable {

    public final int mode;
    public final CityListActivity activity;
    public final Intent intent;

    public ActivityStarter(CityListActivity activity, Intent intent, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        // Mode 0 asks for a result with request code 89 and mode 1 asks for none. Any other mode
        // asks for a result with request code 22. Every branch dismisses progress after starting.
        switch (mode) {
            case 0:
                activity.startActivityForResult(intent, 89);
                activity.dismissProgress();
                break;
            case 1:
                activity.startActivity(intent);
                activity.dismissProgress();
                break;
            default:
                activity.startActivityForResult(intent, 22);
                activity.dismissProgress();
                break;
        }
    }
}
