/*
 * Runnable that updates a WidgetWeather5x3 according to mode. Modes 0 and 1 pass the current
 * static forceUpdate flag. Any other mode forces the update and also broadcasts a service update
 * request.
 */
package app.forecast;

import android.content.Context;
import android.content.Intent;

import com.drabeto.weather.view.WidgetWeather5x3;

import app.alerts.AppUtils;

public final class Weather5x3Task implements Runnable {
    public final WidgetWeather5x3 widget;
    public final Context context;

    public final int mode;

    public Weather5x3Task(WidgetWeather5x3 widget, Context context, int mode) {
        this.mode = mode;
        this.widget = widget;
        this.context = context;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                WidgetWeather5x3.updateWidget(widget, context, WidgetWeather5x3.forceUpdate);
                break;
            case 1:
                WidgetWeather5x3.updateWidget(widget, context, WidgetWeather5x3.forceUpdate);
                break;
            default:
                // Raises the shared static flag that modes 0 and 1 read, as well as passing true
                // to this call.
                WidgetWeather5x3.forceUpdate = true;
                WidgetWeather5x3.updateWidget(widget, context, true);
                Intent msgIntent = new Intent(AppUtils.ACTION_ENFORCE_SERVICE_UPDATE);
                msgIntent.putExtra("locationIndex", -1);
                context.sendBroadcast(msgIntent);
        }
    }
}
