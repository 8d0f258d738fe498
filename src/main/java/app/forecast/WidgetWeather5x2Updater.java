/*
 * Runnable that redraws the 5x2 widgets in one of two ways, chosen by mode. Modes 0 and 1 redraw
 * with whatever refreshPending already holds. Any other mode marks a refresh as pending, redraws
 * with that flag, and broadcasts a service update request.
 */
package app.forecast;

import android.content.Context;
import android.content.Intent;

import app.alerts.AppUtils;
import com.drabeto.weather.view.WidgetWeather5x2;

public final class WidgetWeather5x2Updater implements Runnable {
    public final int mode;
    public final WidgetWeather5x2 widget;
    public final Context context;

    public WidgetWeather5x2Updater(WidgetWeather5x2 widget,
                            Context context, int mode) {
        this.mode = mode;
        this.widget = widget;
        this.context = context;
    }

    @Override
    public void run() {
        Context ctx;
        WidgetWeather5x2 widget;
        switch (mode) {
            case 0:
                widget = this.widget;
                ctx = context;
                WidgetWeather5x2.updateAllWidgets(widget, ctx, WidgetWeather5x2.refreshPending);
                break;
            case 1:
                widget = this.widget;
                ctx = context;
                WidgetWeather5x2.updateAllWidgets(widget, ctx, WidgetWeather5x2.refreshPending);
                break;
            default:
                // The static flag is set before the redraw, so later runs with mode 0 or 1 also
                // see the refresh as pending.
                WidgetWeather5x2.refreshPending = true;
                WidgetWeather5x2.updateAllWidgets(this.widget, context, true);

                Intent synchronizeIt = new Intent(AppUtils.ACTION_ENFORCE_SERVICE_UPDATE);
                synchronizeIt.putExtra("locationIndex", -1);
                // The request is broadcast from the same context the widgets were drawn with,
                // after the redraw has been started.
                context.sendBroadcast(synchronizeIt);

                break;
        }
    }
}
