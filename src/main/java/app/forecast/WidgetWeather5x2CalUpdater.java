/*
 * Runnable that refreshes the 5x2 calendar widgets by passing its stored widget and context to
 * WidgetWeather5x2Cal.updateAllWidgets.
 */
package app.forecast;

import android.content.Context;

import com.drabeto.weather.view.WidgetWeather5x2Cal;

public final class WidgetWeather5x2CalUpdater implements Runnable {
    public final int mode;
    public final WidgetWeather5x2Cal widget;
    public final Context context;

    public WidgetWeather5x2CalUpdater(WidgetWeather5x2Cal widget, Context context, int mode) {
        this.mode = mode;
        this.widget = widget;
        this.context = context;
    }

    @Override
    public void run() {
        // The mode is read, but both branches make the same call, so every mode value gives the
        // same update.
        switch (this.mode) {
            case 0:
                WidgetWeather5x2Cal.updateAllWidgets(widget, context);
                break;
            default:
                WidgetWeather5x2Cal.updateAllWidgets(widget, context);
                break;

        }
    }
}
