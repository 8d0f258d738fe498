package app.forecast;

import android.content.DialogInterface;

import com.drabeto.weather.view.AppPreferences;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Serves as the button handler for several dialogs. The constructor's which value chooses both the
 * action and the type that target is cast to. Values 0 to 2 expect a LocationDialog, and any other
 * value expects AppPreferences.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {

    public final int which;
    public final Object target;

    public DialogButtonListener(Object target, int which) {
        this.which = which;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The stored field selects the branch, not the clicked button's which argument. The same
        // action therefore runs whichever button this listener is attached to.
        switch (this.which) {
            case 0:
                ((LocationDialog) target).dismissProgress();
                dialog.dismiss();
                break;
            case 1:
                ((LocationDialog) target).dismissProgress();
                dialog.dismiss();
                break;
            // Sets open_provider back to true, the flag LocationSearchTask clears before asking
            // about a provider change, then closes the location dialog.
            case 2:
                ((LocationDialog) target).settings.putWeatherBoolean("open_provider", true);
                ((LocationDialog) target).dismiss();
                break;
            // Resets the consent state kept by the User Messaging Platform, stores 0 for
            // personalized_ads, flags a language change and closes the preferences screen.
            default:
                UserMessagingPlatform.getConsentInformation((AppPreferences) target).reset();
                ((AppPreferences) target).settings.putWeatherInt(0, "personalized_ads");
                ((AppPreferences) target).settings.putWeatherBoolean("lang_changed", true);
                ((AppPreferences) target).finish();
                break;
        }
    }
}
