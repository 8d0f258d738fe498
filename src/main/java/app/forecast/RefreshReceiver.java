/*
 * Broadcast receiver bound to a MainActivity. On any broadcast it shows the page at the spinner
 * index stored in AppSettings, hides the progress indicator and unregisters itself, so each
 * registration handles one broadcast. Both kind values take the same path.
 */
package app.forecast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.alerts.AppSettings;

import com.drabeto.weather.view.MainActivity;

public final class RefreshReceiver extends BroadcastReceiver {
   public final int kind;
   public final MainActivity activity;

   public RefreshReceiver(MainActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      int kind = this.kind;
      MainActivity mainActivity = this.activity;
      switch(kind) {
      case 0:
         try {
            mainActivity.setCurrentPage(AppSettings.getCurrentSpinIndex());
            mainActivity.hideProgress();
            mainActivity.unregisterReceiver(this);
         } catch (Exception e) {
            // If any step above throws, the steps after it are skipped, including unregistering,
            // and the only recovery is stopping the swipe-refresh spinner if it is still running.
            // A failure during that recovery is ignored as well.
            try {
               if(mainActivity.swipeRefresh.isRefreshing()) {
                  mainActivity.swipeRefresh.setRefreshing(false);
               }
            } catch (Exception ignored) {
            }
         }
         return;
      default:
         try {
            mainActivity.setCurrentPage(AppSettings.getCurrentSpinIndex());
            mainActivity.hideProgress();
            mainActivity.unregisterReceiver(this);
         } catch (Exception e) {
            try {
               if(mainActivity.swipeRefresh.isRefreshing()) {
                  mainActivity.swipeRefresh.setRefreshing(false);
               }
            } catch (Exception ignored) {
            }
         }
         return;
      }
   }
}
