/*
 * Runnable that redraws a calendar widget through the widget class's static refresh. Modes 0 and 1
 * pass along the current value of the shared static forceRefresh flag. Any other mode first sets
 * that flag to true, forces this refresh, and broadcasts a service-update request with
 * locationIndex -1.
 */
package app.forecast;

import android.content.Context;
import android.content.Intent;

import app.alerts.AppUtils;

import com.drabeto.weather.view.WidgetWeather5x3Cal;

public final class WidgetCalRefresher implements Runnable {
    public final int mode;
    public final WidgetWeather5x3Cal widget;
    public final Context context;

    public WidgetCalRefresher(WidgetWeather5x3Cal widget, Context context, int mode) {
        this.mode = mode;
        this.widget = widget;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                WidgetWeather5x3Cal.refresh(this.widget, this.context, WidgetWeather5x3Cal.forceRefresh);
                return;
            case 1:
                WidgetWeather5x3Cal.refresh(this.widget, this.context, WidgetWeather5x3Cal.forceRefresh);
                return;
            default:
                // The static flag stays set, so later runs in modes 0 and 1 also pass true.
                WidgetWeather5x3Cal.forceRefresh = true;
                WidgetWeather5x3Cal.refresh(this.widget, this.context, true);
                Intent updateIntent = new Intent(AppUtils.ACTION_ENFORCE_SERVICE_UPDATE);
                updateIntent.putExtra("locationIndex", -1);
                this.context.sendBroadcast(updateIntent);
        }
    }
}
