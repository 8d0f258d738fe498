/*
 * A posted task that redraws a WidgetWeather4x3Cal widget in the given context. Actions 0 and 1
 * pass the current static forceRefresh flag. Any other action first sets that flag, forces the
 * update and then broadcasts an enforced service update.
 */
package app.forecast;

import android.content.Context;
import android.content.Intent;

import app.alerts.AppUtils;
import com.drabeto.weather.view.WidgetWeather4x3Cal;

public final class WidgetUpdateRunnable implements Runnable {
    public final int action;
    public final WidgetWeather4x3Cal widget;
    public final Context context;

    public WidgetUpdateRunnable(WidgetWeather4x3Cal widget, Context context, int action) {
        this.action = action;
        this.widget = widget;
        this.context = context;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.action;
        Context context = this.context;
        WidgetWeather4x3Cal widget = this.widget;
        switch (i) {
            case 0:
                WidgetWeather4x3Cal.updateWidget(widget, context, WidgetWeather4x3Cal.forceRefresh);
                return;
            case 1:
                WidgetWeather4x3Cal.updateWidget(widget, context, WidgetWeather4x3Cal.forceRefresh);
                return;
            default:
                // The static flag stays set after this run, so later 0 and 1 actions also pass
                // true until other code clears it.
                WidgetWeather4x3Cal.forceRefresh = true;
                WidgetWeather4x3Cal.updateWidget(widget, context, true);
                Intent intent = new Intent(AppUtils.ACTION_ENFORCE_SERVICE_UPDATE);
                // A locationIndex of -1 is sent with this broadcast instead of a specific
                // location's index.
                intent.putExtra("locationIndex", -1);
                context.sendBroadcast(intent);
                return;
        }
    }
}
