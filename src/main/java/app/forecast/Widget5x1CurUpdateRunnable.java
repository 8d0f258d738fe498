/*
 * Refreshes WidgetWeather5x1Cur through its static refreshWidgets, passing the stored widget and
 * context. Both switch branches make the same call, so every index gives the same result. Here the
 * constructor takes the widget first and index last.
 */
package app.forecast;

import android.content.Context;

import com.drabeto.weather.view.WidgetWeather5x1Cur;

public final class Widget5x1CurUpdateRunnable implements Runnable {

    public final int index;
    public final WidgetWeather5x1Cur widget;
    public final Context context;

    public Widget5x1CurUpdateRunnable(WidgetWeather5x1Cur widget,
                                      Context context,
                                      int index) {
        this.index = index;
        this.widget = widget;
        this.context = context;
    }

    @Override
    public void run() {
        switch (index) {
            case 0:
                WidgetWeather5x1Cur.refreshWidgets(widget, context);
                break;
            default:
                WidgetWeather5x1Cur.refreshWidgets(widget, context);
                break;
        }
    }
}
