/*
 * Runnable that redraws a WidgetWeather4x2LC by passing the stored widget and context to the
 * static updateWidget; every type value makes the same call. The context is held until the task
 * runs, so it must still be usable when the task executes.
 */
package app.forecast;

import android.content.Context;

import com.drabeto.weather.view.WidgetWeather4x2LC;

public final class WidgetLCUpdateTask implements Runnable {
   public final int type;
   public final WidgetWeather4x2LC widget;
   public final Context context;

   public WidgetLCUpdateTask(WidgetWeather4x2LC widget, Context context, int type) {
      this.type = type;
      this.widget = widget;
      this.context = context;
   }

   @Override
   public final void run() {
      int type = this.type;
      Context context = this.context;
      WidgetWeather4x2LC widget = this.widget;
      switch(type) {
      case 0:
         WidgetWeather4x2LC.updateWidget(widget, context);
         break;
      default:
         WidgetWeather4x2LC.updateWidget(widget, context);
      }
   }
}
