/*
 * Runnable that starts the stored intent from the given MainActivity and then hides that
 * activity's progress indicator. Every type value takes this same path. startActivity is called
 * before hideProgress, so the indicator stays up until the launch request has been handed to the
 * system.
 */
package app.forecast;

import android.content.Intent;

import com.drabeto.weather.view.MainActivity;

public final class MainActivityStartTask implements Runnable {
   public final int type;
   public final MainActivity activity;
   public final Intent intent;

   public MainActivityStartTask(MainActivity activity, Intent intent, int type) {
      this.type = type;
      this.activity = activity;
      this.intent = intent;
   }

   @Override
   public final void run() {
      int page = MainActivity.DEFAULT_PAGE;
      int type = this.type;
      Intent intent = this.intent;
      MainActivity mainActivity = this.activity;
      switch(type) {
      case 0:
         mainActivity.startActivity(intent);
         mainActivity.hideProgress();
         break;
      default:
         mainActivity.startActivity(intent);
         mainActivity.hideProgress();
      }

   }
}
