/*
 * Runnable that launches the stored intent from an AppWidgetPreferences screen, choosing the call
 * by type code. Codes 0 and 2 use startActivity. Code 1 and any other value use
 * startActivityForResult with request code 1001, which is the code the screen's result handling
 * has to match.
 */
package app.forecast;

import android.content.Intent;

import com.drabeto.weather.view.AppWidgetPreferences;

public final class StartIntentTask implements Runnable {
   public final int type;
   public final AppWidgetPreferences preferences;
   public final Intent intent;

   public StartIntentTask(AppWidgetPreferences preferences, Intent intent, int type) {
      this.type = type;
      this.preferences = preferences;
      this.intent = intent;
   }

   @Override
   public final void run() {
      int flag = AppWidgetPreferences.DEFAULT_STATE;
      int type = this.type;
      Intent intent = this.intent;
      AppWidgetPreferences screen = this.preferences;
      switch(type) {
      case 0:
         screen.startActivity(intent);
         break;
      case 1:
         // 1001 is the request code that comes back with this launch's result.
         screen.startActivityForResult(intent, 1001);
         break;
      case 2:
         screen.startActivity(intent);
         break;
      default:
         screen.startActivityForResult(intent, 1001);
      }

   }
}
