package helpers;

import android.content.Context;

import com.drabeto.weather.view.WidgetWeather4x2Cal;

/**
 * Runnable that redraws every 4x2 calendar widget; the mode callers pass does not change that.
 */
public final class UpdateTask implements Runnable {
    public final WidgetWeather4x2Cal widget;
    public final Context context;

    /**
     * The mode is not kept; every run redraws all 4x2 calendar widgets in the same way.
     */
    public UpdateTask(WidgetWeather4x2Cal widget, Context context, int mode) {
        this.widget = widget;
        this.context = context;
    }

    @Override
    public void run() {
        WidgetWeather4x2Cal.refreshAll(widget, context);
    }
}
