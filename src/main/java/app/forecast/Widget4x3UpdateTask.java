/*
 * Runnable for the 4x3 widget. Codes 0 and 1 redraw it with the current value of the static
 * refreshing flag. Any other code sets that flag to true, redraws with true, and broadcasts
 * ACTION_ENFORCE_SERVICE_UPDATE with locationIndex -1.
 */
package app.forecast;

import android.content.Context;
import android.content.Intent;

import app.alerts.AppUtils;

import com.drabeto.weather.view.WidgetWeather4x3;

public final class Widget4x3UpdateTask implements Runnable {
   public final int type;
   public final WidgetWeather4x3 widget;
   public final Context context;

   public Widget4x3UpdateTask(WidgetWeather4x3 widget, Context context, int type) {
      this.type = type;
      this.widget = widget;
      this.context = context;
   }

   @Override
   public final void run() {
      int type = this.type;
      Context context = this.context;
      WidgetWeather4x3 widget = this.widget;
      switch(type) {
      case 0:
         WidgetWeather4x3.updateWidget(widget, context, WidgetWeather4x3.refreshing);
         break;
      case 1:
         WidgetWeather4x3.updateWidget(widget, context, WidgetWeather4x3.refreshing);
         break;
      default:
         // The flag is static and stays true after this, so later code-0 and code-1 redraws also
         // pass true until other code clears it.
         WidgetWeather4x3.refreshing = true;
         WidgetWeather4x3.updateWidget(widget, context, true);
         Intent updateIntent = new Intent(AppUtils.ACTION_ENFORCE_SERVICE_UPDATE);
         updateIntent.putExtra("locationIndex", -1);
         context.sendBroadcast(updateIntent);
      }
   }
}
