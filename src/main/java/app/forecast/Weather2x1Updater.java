/*
 * Runnable that refreshes the 2x1 weather widgets by calling updateAll with the context stored at
 * construction. The mode switch has two branches that make the same call, so any mode value gives
 * the same result.
 */
package app.forecast;

import android.content.Context;

import com.drabeto.weather.view.WidgetWeather2x1;

public final class Weather2x1Updater implements Runnable {
    public final int mode;
    public final WidgetWeather2x1 weather2x;
    public final Context appContext;

    public Weather2x1Updater(int mode, Context appContext, WidgetWeather2x1 weather2x) {
        this.mode = mode;
        this.weather2x = weather2x;
        this.appContext = appContext;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                weather2x.updateAll(appContext);
                break;
            default:
                weather2x.updateAll(appContext);
                break;
        }
    }
}
