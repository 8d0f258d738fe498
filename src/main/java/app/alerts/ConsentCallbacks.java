/*
 * Handles the stages of the consent flow for an ad activity. After consent info updates, it loads
 * a consent form if one is available. Once the form loads, it shows the app's own consent dialog,
 * shows the library form, or goes straight to loading ads. Failures are only logged, so a failed
 * update or form load does not call loadAdMob from here.
 */
package app.alerts;

import android.app.Dialog;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.drabeto.weather.R;
import com.drabeto.weather.view.MainActivity;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public final class ConsentCallbacks implements ConsentInformation.OnConsentInfoUpdateSuccessListener,
        ConsentInformation.OnConsentInfoUpdateFailureListener, UserMessagingPlatform.OnConsentFormLoadSuccessListener,
        UserMessagingPlatform.OnConsentFormLoadFailureListener {
    public final BaseAdActivity adActivity;

    public ConsentCallbacks(BaseAdActivity adActivity) {
        this.adActivity = adActivity;
    }

    @Override
    public final void onConsentFormLoadFailure(FormError formError) {
        Log.e("weather_ads", formError.getMessage());
    }

    @Override
    public final void onConsentFormLoadSuccess(ConsentForm consentForm) {
        BaseAdActivity baseAdActivity = this.adActivity;
        // Only consent status 2 leads to a dialog or form; any other status starts ad loading
        // directly.
        if (baseAdActivity.consentInfo.getConsentStatus() == 2) {
            // The custom dialog appears only in MainActivity and only while the stored ad
            // preference is 0. Its yes and no buttons and its learn-more link get listeners that
            // hold this same activity and dialog.
            if (AppSettings.getPersonalizedAds() == 0 && baseAdActivity instanceof MainActivity) {
                try {
                    Dialog dialog = new Dialog(baseAdActivity);
                    dialog.setContentView(R.layout.eu_consent);
                    dialog.setCanceledOnTouchOutside(false);
                    TextView textView = dialog.findViewById(R.id.tv_eu_learn_more);
                    Button button = dialog.findViewById(R.id.btn_eu_consent_yes);
                    Button button2 = dialog.findViewById(R.id.btn_eu_consent_no);
                    button.setOnClickListener(new ConsentButtonListener(1, baseAdActivity, dialog));
                    button2.setOnClickListener(new ConsentButtonListener(2, baseAdActivity, dialog));
                    textView.setOnClickListener(new ActionClickListener(baseAdActivity, 1));
                    if (!baseAdActivity.isFinishing())
                        dialog.show();
                } catch (Exception ignored) {}
            }
            // The preference is read again after the dialog block, so a value of 1 shows the
            // library form with ConsentUpdater as its dismissal callback.
            if (AppSettings.getPersonalizedAds() == 1)
                consentForm.show(baseAdActivity, new ConsentUpdater(baseAdActivity));
        } else
            baseAdActivity.loadAdMob();
    }

    @Override
    public final void onConsentInfoUpdateFailure(FormError formError) {
        Log.e("weather_ads", formError.getMessage());
    }

    @Override
    public final void onConsentInfoUpdateSuccess() {
        boolean isConsentFormAvailable = this.adActivity.consentInfo.isConsentFormAvailable();
        if (isConsentFormAvailable) {
           // Two instances are passed as the success and failure listeners, and each uses only its
           // matching callback.
           ConsentCallbacks displayReqFormCB = new ConsentCallbacks(this.adActivity);
           ConsentCallbacks formErrCB = new ConsentCallbacks(this.adActivity);
           UserMessagingPlatform.loadConsentForm(this.adActivity, displayReqFormCB, formErrCB);
        } else
           this.adActivity.loadAdMob();
    }
}
