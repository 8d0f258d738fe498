package app.forecast;

import android.content.Context;

import com.drabeto.weather.view.WidgetWeather4x1;

/**
 * Runnable that refreshes the 4x1 weather widgets by calling updateAll with the context given at
 * construction. Mode 0 and the default branch each read DEFAULT_VALUE and then make the same
 * updateAll call, so every mode value leads to one result.
 */
public final class Weather4x1Updater implements Runnable {
    public final int mode;
    public final WidgetWeather4x1 weather4x;
    public final Context appContext;

    public Weather4x1Updater(int mode, Context appContext, WidgetWeather4x1 weather4x) {
        this.mode = mode;
        this.weather4x = weather4x;
        this.appContext = appContext;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                int CODE_DEFAULT = WidgetWeather4x1.DEFAULT_VALUE;
                weather4x.updateAll(appContext);
                break;
            default:
                int CODE_DEFAULT2 = WidgetWeather4x1.DEFAULT_VALUE;
                weather4x.updateAll(appContext);
                break;
        }
    }
}
