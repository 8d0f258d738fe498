/*
 * Runnable that refreshes the 5x2 forecast widgets by passing its stored widget and context to
 * WidgetWeather5x2Fct.updateAllWidgets when run.
 */
package app.forecast;

import android.content.Context;

import com.drabeto.weather.view.WidgetWeather5x2Fct;

public final class WidgetWeather5x2FctUpdater implements Runnable {
    public final int mode;
    public final WidgetWeather5x2Fct widget;
    public final Context context;

    public WidgetWeather5x2FctUpdater(WidgetWeather5x2Fct widget,
                               Context context, int mode) {
        this.mode = mode;
        this.widget = widget;
        this.context = context;
    }

    @Override
    public void run() {
        // The mode is read, but every value, including 0, leads to the same call with the same
        // arguments.
        switch (this.mode) {
            case 0:
                WidgetWeather5x2Fct.updateAllWidgets(widget, context);
                break;
            default:
                WidgetWeather5x2Fct.updateAllWidgets(widget, context);
                break;

        }
    }
}
