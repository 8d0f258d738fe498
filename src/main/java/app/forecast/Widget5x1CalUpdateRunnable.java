/*
 * Calls updateAll on the stored WidgetWeather5x1Cal instance with the stored context. Both switch
 * branches make the same call, so index has no effect on the result. The constructor takes index
 * first and the widget last.
 */
package app.forecast;

import android.content.Context;

import com.drabeto.weather.view.WidgetWeather5x1Cal;

public final class Widget5x1CalUpdateRunnable implements Runnable {

    public final int index;
    public final WidgetWeather5x1Cal widget;
    public final Context context;

    public Widget5x1CalUpdateRunnable(int index,
                                      Context context,
                                      WidgetWeather5x1Cal widget) {
        this.index = index;
        this.widget = widget;
        this.context = context;
    }

    @Override
    public void run() {
        switch (this.index) {
            case 0:
                widget.updateAll(context);
                break;
            default:
                widget.updateAll(context);
                break;
        }
    }
}
