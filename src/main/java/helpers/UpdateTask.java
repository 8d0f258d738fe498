package helpers;

import android.content.Context;

import com.drabeto.weather.view.WidgetWeather4x2Cal;

/**
 * Runnable that redraws every 4x2 calendar widget; every mode does the same refresh.
 */
public final class UpdateTask implements Runnable {
    public final int mode;
    public final WidgetWeather4x2Cal widget;
    public final Context context;

    public UpdateTask(WidgetWeather4x2Cal widget, Context context, int mode) {
        this.mode = mode;
        this.widget = widget;
        this.context = context;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                WidgetWeather4x2Cal.refreshAll(widget, context);
                break;
            default:
                WidgetWeather4x2Cal.refreshAll(widget, context);
                break;
        }
    }
}
