package app.forecast;

import android.content.Context;

import com.drabeto.weather.view.WidgetWeather4x2FctCal;

/**
 * Runnable that redraws every 4x2 forecast calendar widget, for an update (mode 0) or a wake-up
 * (mode 1); both modes do the same refresh.
 */
public final class Widget4x2FctCalUpdater implements Runnable {
    public final int mode;
    public final WidgetWeather4x2FctCal widget;
    public final Context context;

    public Widget4x2FctCalUpdater(int mode, Context context, WidgetWeather4x2FctCal widget) {
        this.mode = mode;
        this.widget = widget;
        this.context = context;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                widget.updateAllWidgets(context);
                break;
            default:
                widget.updateAllWidgets(context);
                break;
        }
    }
}
