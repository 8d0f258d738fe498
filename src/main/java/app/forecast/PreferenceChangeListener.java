/*
 * Reacts to each change in the settings screen's shared preferences by comparing the changed key
 * with the keys of the screen's preference objects and recording follow-up flags through
 * AppSettings. Each check sits in its own try block that swallows any exception, so a failure in
 * one check does not stop the others. Unit, display, theme, icon-set and status-bar changes
 * rebuild the status notification through the screen's data loader. A provider change is kept or
 * rolled back depending on the worker's error message. After all checks the summaries are
 * refreshed, a widget update is sent, and a DelayedTask is posted for a second update.
 */
package app.forecast;

import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.widget.Toast;

import app.alerts.AppUtils;
import app.alerts.AppSettings;

import com.drabeto.weather.controller.AppRef;
import com.drabeto.weather.view.AWListPreference;
import com.drabeto.weather.view.AppPreferences;

public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
   public final AppPreferences preferences;

   public PreferenceChangeListener(AppPreferences preferences) {
      this.preferences = preferences;
   }

   @Override
   public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      AppPreferences screen = this.preferences;

      try {
         // Turning "my location" on enables the don't-use-GPS option and stores "true" under
         // auto_loc_request; turning it off only disables that option.
         if(key.equals(screen.myLocationPref.getKey())) {
            if(screen.myLocationPref.isChecked()) {
               screen.dontUseGpsPref.setEnabled(true);
               AppSettings.putWeatherString("auto_loc_request", "true");
            } else {
               screen.dontUseGpsPref.setEnabled(false);
            }
         }
      } catch (Exception e) {
      }

      try {
         // Any of these seven unit or time-format keys stores the string "true" (not a boolean)
         // under preferences_Changes and rebuilds the status notification.
         if(key.equals(screen.tempUnitPref.getKey()) || key.equals(screen.windUnitPref.getKey()) || key.equals(screen.pressureUnitPref.getKey()) || key.equals(screen.precipUnitPref.getKey()) || key.equals(screen.visibilityUnitPref.getKey()) || key.equals(screen.use24HrsPref.getKey()) || key.equals(screen.removeHourZeroPref.getKey())) {
            AppSettings.putWeatherString("preferences_Changes", "true");
            screen.dataLoader.refreshStatusNotification();
         }
      } catch (Exception e) {
      }

      try {
         if(key.equals(screen.tempStatusbarPref.getKey())) {
            if(screen.tempStatusbarPref.isChecked()) {
               screen.dataLoader.refreshStatusNotification();
            } else {
               // Switching the status-bar temperature off cancels notification id 3 instead of
               // rebuilding it; getSystemService can return null, hence the check.
               NotificationManager notificationManager = (NotificationManager)AppRef.appContext.getSystemService("notification");
               if(notificationManager != null) {
                  notificationManager.cancel(3);
               }
            }
         }
      } catch (Exception e) {
      }

      try {
         if(key.equals(screen.weatherProviderPref.getKey())) {
            // A non-null message from the worker means the new provider is refused; null means it
            // is accepted.
            String error = screen.worker.getErrorMessage();
            if(error != null) {
               // Provider rejected: restore the previous selection
               Toast.makeText(screen.getApplicationContext(), error, Toast.LENGTH_LONG).show();
               // lastSetting holds the last accepted provider, so writing it back to
               // weather_provider, the summary and the list value undoes the choice, and
               // provider_changed is reset to false.
               String lastSetting = screen.lastSetting;
               AppSettings.putString("weather_provider", lastSetting);
               screen.weatherProviderPref.setSummary(screen.lastSetting);
               screen.weatherProviderPref.setValue(screen.lastSetting);
               AppSettings.putWeatherBoolean("provider_changed", false);
            } else {
               AppSettings.putWeatherBoolean("provider_changed", true);
               // On success the new value becomes lastSetting, which is the value a later refusal
               // rolls back to.
               screen.lastSetting = screen.weatherProviderPref.getValue();
               AWListPreference providerPref = screen.weatherProviderPref;
               providerPref.setSummary(providerPref.getValue());
            }
         }
      } catch (Exception e) {
      }

      try {
         if(key.equals(screen.appLangPref.getKey())) {
            AppSettings.putWeatherBoolean("lang_changed", true);
            // A language change also closes the settings screen; the digit-language key below only
            // sets the flag.
            screen.finish();
         }
      } catch (Exception e) {
      }

      try {
         if(key.equals(screen.digitsLangPref.getKey())) {
            AppSettings.putWeatherBoolean("lang_changed", true);
         }
      } catch (Exception e) {
      }

      try {
         if(key.equals(screen.themePref.getKey())) {
            AppSettings.putWeatherBoolean("theme_changed", true);
            screen.dataLoader.refreshStatusNotification();
            // The light theme selects icon set 0, and any other theme value selects icon set 1. A
            // null theme throws here, and the catch below absorbs it.
            if(AppSettings.getTheme().equals("light")) {
               AppSettings.setThemeIconset(0);
            } else {
               AppSettings.setThemeIconset(1);
            }
         }

         // This check shares the theme block's try, so an exception raised before it (for example,
         // a null themePref) skips it.
         if(key.equals(screen.iconSetPref.getKey())) {
            screen.dataLoader.refreshStatusNotification();
            AppSettings.putWeatherBoolean("theme_changed", true);
         }
      } catch (Exception e) {
      }

      int flag = AppPreferences.DEFAULT_FLAG;
      // These last steps run for every key, including keys that none of the checks above match.
      screen.updateSummaries();
      AppUtils.sendWidgetUpdate(2);
      // The type-0 DelayedTask sends another widget update with argument 2 through the screen's
      // handler 100 ms later.
      screen.handler.postDelayed(new DelayedTask(this, 0), 100L);
   }
}
