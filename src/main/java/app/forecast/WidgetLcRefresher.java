/*
 * Runnable that calls the LC calendar widget class's static refreshAll with the stored widget and
 * context; the mode is kept, but every value leads to the same call.
 */
package app.forecast;

import android.content.Context;

import com.drabeto.weather.view.WidgetWeather5x3LCCal;

public final class WidgetLcRefresher implements Runnable {
    public final int mode;
    public final WidgetWeather5x3LCCal widget;
    public final Context context;

    public WidgetLcRefresher(WidgetWeather5x3LCCal widget, Context context, int mode) {
        this.mode = mode;
        this.widget = widget;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                WidgetWeather5x3LCCal.refreshAll(this.widget, this.context);
                return;
            default:
                WidgetWeather5x3LCCal.refreshAll(this.widget, this.context);
        }
    }
}
