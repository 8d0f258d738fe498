package app.forecast;

import android.content.Context;

import com.drabeto.weather.view.WidgetWeather4x2FctCal;

/**
 * Runnable that redraws every 4x2 forecast calendar widget, for an update or a wake-up alike.
 */
public final class Widget4x2FctCalUpdater implements Runnable {
    public final WidgetWeather4x2FctCal widget;
    public final Context context;

    public Widget4x2FctCalUpdater(Context context, WidgetWeather4x2FctCal widget) {
        this.widget = widget;
        this.context = context;
    }

    @Override
    public void run() {
        // Redraws every instance rather than one widget id, so the caller needs no id.
        widget.updateAllWidgets(context);
    }
}
