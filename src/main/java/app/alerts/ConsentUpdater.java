/*
 * Runs when the User Messaging Platform consent form is closed. When the consent status is 3, it
 * reads the four IAB TCF strings from the default shared preferences, derives two vendor flags
 * with WeatherWriter.d and tests purpose lists with WeatherWriter.e and WeatherWriter.f. If a
 * first test and then a second test with a larger consent list both fail, the stored consent is
 * reset and personalized ads are switched off. AdMob loading starts in either case once the status
 * is 3, and afterwards a new consent form is loaded whatever the status.
 */
package app.alerts;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;

public final class ConsentUpdater implements ConsentForm.OnConsentFormDismissedListener {

    public final BaseAdActivity host;

    public ConsentUpdater(BaseAdActivity baseAdActivity) {
        this.host = baseAdActivity;
    }

    @Override
    public final void onConsentFormDismissed(FormError formError) {
        BaseAdActivity baseAdActivity = this.host;
        // 3: consent obtained
        if (baseAdActivity.consentInfo.getConsentStatus() == 3) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(baseAdActivity.getApplicationContext());
            // Missing keys come back as empty strings, so the checks below still run before any
            // TCF data has been written.
            String purposeConsents = preferences.getString("IABTCF_PurposeConsents", "");
            String vendorConsents = preferences.getString("IABTCF_VendorConsents", "");
            String vendorInterests = preferences.getString("IABTCF_VendorLegitimateInterests", "");
            String purposeInterests = preferences.getString("IABTCF_PurposeLegitimateInterests", "");
            // The same vendor number is tested against the vendor consent string and the vendor
            // legitimate-interest string, giving two separate flags.
            boolean vendorConsented = android.support.v4.media.WeatherWriter.d(755, vendorConsents);
            boolean vendorInterested = android.support.v4.media.WeatherWriter.d(755, vendorInterests);
            ArrayList<Integer> basicPurposes = new ArrayList<>();
            basicPurposes.add(1);
            ArrayList<Integer> interestPurposes = new ArrayList<>();
            interestPurposes.add(2);
            interestPurposes.add(7);
            interestPurposes.add(9);
            interestPurposes.add(10);
            // Passes only when both WeatherWriter.e, given purpose 1, and WeatherWriter.f, given
            // purposes 2, 7, 9 and 10, return true; only a failure leads to the second test.
            if (!(android.support.v4.media.WeatherWriter.e(basicPurposes, purposeConsents, vendorConsented)
                    && android.support.v4.media.WeatherWriter.f(interestPurposes, purposeConsents, purposeInterests, vendorConsented, vendorInterested))) {
                // Reads the same four keys again and repeats the test with purposes 1, 3 and 4 in
                // the consent list and the same legitimate-interest list.
                SharedPreferences personalizedPreferences = PreferenceManager.getDefaultSharedPreferences(baseAdActivity.getApplicationContext());
                String personalizedPurposeConsents = personalizedPreferences.getString("IABTCF_PurposeConsents", "");
                String personalizedVendorConsents = personalizedPreferences.getString("IABTCF_VendorConsents", "");
                String personalizedVendorInterests = personalizedPreferences.getString("IABTCF_VendorLegitimateInterests", "");
                String personalizedPurposeInterests = personalizedPreferences.getString("IABTCF_PurposeLegitimateInterests", "");
                boolean personalizedVendorConsented = android.support.v4.media.WeatherWriter.d(755, personalizedVendorConsents);
                boolean personalizedVendorInterested = android.support.v4.media.WeatherWriter.d(755, personalizedVendorInterests);
                ArrayList<Integer> personalizedPurposes = new ArrayList<>();
                personalizedPurposes.add(1);
                personalizedPurposes.add(3);
                personalizedPurposes.add(4);
                ArrayList<Integer> personalizedInterestPurposes = new ArrayList<>();
                personalizedInterestPurposes.add(2);
                personalizedInterestPurposes.add(7);
                personalizedInterestPurposes.add(9);
                personalizedInterestPurposes.add(10);
                if (!(android.support.v4.media.WeatherWriter.e(personalizedPurposes, personalizedPurposeConsents, personalizedVendorConsented)
                        && android.support.v4.media.WeatherWriter.f(personalizedInterestPurposes, personalizedPurposeConsents,
                                personalizedPurposeInterests, personalizedVendorConsented, personalizedVendorInterested))) {
                    // Reached only when both tests fail: the consent information is reset and the
                    // personalized_ads setting becomes 0.
                    baseAdActivity.consentInfo.reset();
                    AppSettings.putWeatherInt(0, "personalized_ads");
                }
            }
            // Ads load after a status of 3 even when the tests failed; the tests only decide the
            // reset and the personalization setting.
            baseAdActivity.loadAdMob();
        } else {
            Log.e("weather_ads", "NOT OBTAINED");
        }
        // Two separate ConsentCallbacks instances serve as the load-success and load-failure
        // listeners, so a form is loaded again after every dismissal, including when consent was
        // not obtained.
        ConsentCallbacks consentCallbacks = new ConsentCallbacks(baseAdActivity);
        ConsentCallbacks consentCallbacks2 = new ConsentCallbacks(baseAdActivity);
        UserMessagingPlatform.loadConsentForm(baseAdActivity, consentCallbacks, consentCallbacks2);
    }
}
