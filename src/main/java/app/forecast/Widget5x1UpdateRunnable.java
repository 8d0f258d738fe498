/*
 * Calls updateAll on the stored WidgetWeather5x1 instance with the stored context. Both switch
 * branches make the identical call, so index does not change the outcome. The constructor order is
 * index, context, widget.
 */
package app.forecast;

import android.content.Context;

import com.drabeto.weather.view.WidgetWeather5x1;

public final class Widget5x1UpdateRunnable implements Runnable {

    public final int index;
    public final WidgetWeather5x1 widget;
    public final Context context;

    public Widget5x1UpdateRunnable(int index,
                                   Context context,
                                   WidgetWeather5x1 widget) {
        this.index = index;
        this.widget = widget;
        this.context = context;
    }

    @Override
    public void run() {
        switch (index) {
            case 0:
                widget.updateAll(context);
                break;
            default:
                widget.updateAll(context);
                break;
        }
    }
}
