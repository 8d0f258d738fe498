/*
 * When the dialog it is attached to is cancelled, clears the item-added flag through AppSettings
 * and then dismisses the activity's addLocationDialog.
 */
package app.forecast;

import android.content.DialogInterface;

import app.alerts.AppSettings;

import com.drabeto.weather.view.MainActivity;

public final class MainActivityCancelListener implements DialogInterface.OnCancelListener {
   public final MainActivity activity;

   public MainActivityCancelListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      MainActivity mainActivity = this.activity;
      AppSettings.setItemAdded(false);
      mainActivity.addLocationDialog.dismiss();
   }
}
