/*
 * Runnable that refreshes the 4x1 calendar weather widgets by passing the stored context to
 * updateWidgets. Both the zero and nonzero mode branches read the initial index and make the same
 * call, so the mode doesn't change the outcome.
 */
package app.forecast;

import android.content.Context;

import com.drabeto.weather.view.WidgetWeather4x1Cal;

public final class Weather4x1CalUpdater implements Runnable {
    public final int mode;
    public final WidgetWeather4x1Cal cal;
    public final Context appContext;

    public Weather4x1CalUpdater(int mode, Context appContext, WidgetWeather4x1Cal cal) {
        this.mode = mode;
        this.cal = cal;
        this.appContext = appContext;
    }

    @Override
    public void run() {
        if (mode != 0) {
            final int initIndex = WidgetWeather4x1Cal.initialIndex;
            cal.updateWidgets(appContext);
        } else {
            final int startIndex = WidgetWeather4x1Cal.initialIndex;
            cal.updateWidgets(appContext);
        }
    }
}
