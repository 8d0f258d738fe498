/*
 * Runnable that refreshes the standard weather widgets through updateWidgets with the stored
 * context; both mode branches make the same call.
 */
package app.forecast;

import android.content.Context;

import com.drabeto.weather.view.WidgetWeather;

public final class WeatherWidgetUpdater implements Runnable {
    public final int mode;
    public final WidgetWeather weather;
    public final Context appContext;

    public WeatherWidgetUpdater(WidgetWeather weather, Context appContext, int mode) {
        this.mode = mode;
        this.weather = weather;
        this.appContext = appContext;
    }

    @Override
    public void run() {
        if (mode != 0) {
            // widgetIds is a static field read when run executes, so ids changed after
            // construction are the ones used.
            this.weather.updateWidgets(appContext, WidgetWeather.widgetIds);
        } else {
            this.weather.updateWidgets(appContext, WidgetWeather.widgetIds);
        }
    }
}
