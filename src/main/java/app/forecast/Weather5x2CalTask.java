/*
 * Runnable that refreshes a WidgetWeather5x2FctCal with the given context. Every mode runs the
 * same refresh, and the static defaultIndex is read into a local first.
 */
package app.forecast;

import android.content.Context;

import com.drabeto.weather.view.WidgetWeather5x2FctCal;

public final class Weather5x2CalTask implements Runnable {
    public final WidgetWeather5x2FctCal widget;
    public final Context context;

    public final int mode;

    /**
     * Takes mode first, whereas the other task constructors here take it last.
     */
    public Weather5x2CalTask(int mode, Context context, WidgetWeather5x2FctCal widget) {
        this.mode = mode;
        this.widget = widget;
        this.context = context;
    }

    @Override
    public void run() {
        switch(mode) {
            case 0:
                final int defaultIndex = WidgetWeather5x2FctCal.defaultIndex;
                widget.refreshWidgets(context);
                break;
            default:
                final int defaultIndex1 = WidgetWeather5x2FctCal.defaultIndex;
                widget.refreshWidgets(context);
                break;
        }
    }
}
