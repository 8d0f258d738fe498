package app.alerts;

import android.app.Dialog;
import android.view.View;

import com.google.android.ump.UserMessagingPlatform;

/**
 * The two buttons of the eu_consent notice: mode 1 is "yes" (personalized ads, recorded through
 * the consent form), mode 2 is "no" (non-personalized ads).
 */
public final class ConsentButtonListener implements View.OnClickListener {
    public final int mode;
    public final BaseAdActivity adActivity;
    public final Dialog dialog;

    public ConsentButtonListener(int mode, BaseAdActivity adActivity, Dialog dialog) {
        this.mode = mode;
        this.adActivity = adActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        BaseAdActivity baseAdActivity = this.adActivity;
        // Both buttons close the notice first.
        this.dialog.dismiss();
        if (this.mode == 1) {
            // With setting 1 ConsentCallbacks shows the consent form once it has loaded.
            AppSettings.putWeatherInt(1, "personalized_ads");
            UserMessagingPlatform.loadConsentForm(baseAdActivity, new ConsentCallbacks(baseAdActivity), new ConsentCallbacks(baseAdActivity));
        } else {
            // The setting is stored before loading because loadAdMob reads it to add "npa".
            AppSettings.putWeatherInt(2, "personalized_ads");
            baseAdActivity.loadAdMob();
        }
    }
}
