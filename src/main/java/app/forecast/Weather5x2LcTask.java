/*
 * Runnable that hands its widget and context to the static WidgetWeather5x2LC.refresh. Mode 0 and
 * every other mode take the same call, so mode does not change what it does.
 */
package app.forecast;

import android.content.Context;

import com.drabeto.weather.view.WidgetWeather5x2LC;

public final class Weather5x2LcTask implements Runnable {
    public final WidgetWeather5x2LC widget;
    public final Context context;

    public final int mode;

    public Weather5x2LcTask(WidgetWeather5x2LC widget, Context context, int mode) {
        this.mode = mode;
        this.widget = widget;
        this.context = context;
    }

    @Override
    public void run() {
        switch(mode) {
            case 0:
                WidgetWeather5x2LC.refresh(widget, context);
                break;
            default:
                WidgetWeather5x2LC.refresh(widget, context);
                break;
        }
    }
}
