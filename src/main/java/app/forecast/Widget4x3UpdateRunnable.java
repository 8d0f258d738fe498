/*
 * Refreshes WidgetWeather4x3LCFct through its static refreshWidgets, passing the stored widget and
 * context. kind selects one of two branches, but both make the identical call, so every value
 * gives the same result. All fields are final and set once in the constructor.
 */
package app.forecast;

import android.content.Context;

import com.drabeto.weather.view.WidgetWeather4x3LCFct;

public final class Widget4x3UpdateRunnable implements Runnable {

    public final int kind;
    public final WidgetWeather4x3LCFct widget;
    public final Context context;

    public Widget4x3UpdateRunnable(WidgetWeather4x3LCFct widget,
                                   Context context,
                                   int kind) {
        this.kind = kind;
        this.widget = widget;
        this.context = context;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                WidgetWeather4x3LCFct.refreshWidgets(widget, context);
                break;
            default:
                WidgetWeather4x3LCFct.refreshWidgets(widget, context);
                break;
        }
    }
}
