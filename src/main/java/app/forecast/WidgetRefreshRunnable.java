/*
 * A posted task that redraws a WidgetWeather4x3LCCal widget in the given context. The stored
 * action selects a switch branch, but both branches make the same updateWidget call.
 */
package app.forecast;

import android.content.Context;

import com.drabeto.weather.view.WidgetWeather4x3LCCal;

public final class WidgetRefreshRunnable implements Runnable {
    public final int action;
    public final WidgetWeather4x3LCCal widget;
    public final Context context;

    public WidgetRefreshRunnable(WidgetWeather4x3LCCal widget, Context context, int i) {
        this.action = i;
        this.widget = widget;
        this.context = context;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.action;
        Context context = this.context;
        WidgetWeather4x3LCCal widget = this.widget;
        // Any action value, 0 or otherwise, ends in the same call.
        switch (i) {
            case 0:
                WidgetWeather4x3LCCal.updateWidget(widget, context);
                return;
            default:
                WidgetWeather4x3LCCal.updateWidget(widget, context);
                return;
        }
    }
}
