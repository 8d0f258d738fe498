package app.alerts;

import android.app.Dialog;
import android.view.View;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.appbrain.AppBrainBanner;
import com.drabeto.weather.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import text.TextFormatter;

/**
 * A screen with a banner: the consent state is asked for first, and ConsentCallbacks loads the
 * AdMob banner once it allows; ConfigurableAdListener swaps in the AppBrain banner when AdMob
 * fails.
 */
public class BaseAdActivity extends AppCompatActivity {
    public AdView adView;
    public AppBrainBanner appBrainBanner;
    public ConsentInformation consentInfo;
    public AppSettings prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A prefs value set before onCreate is kept.
        if (this.prefs == null) {
            this.prefs = AppSettings.getInstance();
        }
    }

    /**
     * Called once the layout is set; the two banners are looked up in it.
     */
    public final void initAds() {
        // findViewById returns null until the layout is set. A layout without the banner leaves
        // adView null, and loadAdMob then does nothing.
        if (this.adView == null) {
            this.adView = findViewById(R.id.adView);
        }
        if (this.appBrainBanner == null) {
            this.appBrainBanner = findViewById(R.id.appBrainBanner);
        }
        this.consentInfo = UserMessagingPlatform.getConsentInformation(this);
        // The same class listens for both success and failure of the consent update.
        this.consentInfo.requestConsentInfoUpdate(this, new ConsentRequestParameters.Builder().build(),
                new ConsentCallbacks(this), new ConsentCallbacks(this));
    }

    public final void loadAdMob() {
        // Without a banner in the layout no request is made.
        if (this.adView == null) {
            return;
        }
        AdRequest.Builder builder = new AdRequest.Builder();
        // Setting 2 asks for non-personalized ads, as the other ad requests do.
        if (AppSettings.getPersonalizedAds() == 2) {
            Bundle extras = new Bundle();
            // "npa" = "1" is the AdMob network extra that asks for non-personalized ads.
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        // The listener is set before loadAd so that a failure reaches it and the AppBrain banner
        // can take over.
        this.adView.setAdListener(new ConfigurableAdListener(this, 0));
        this.adView.loadAd(builder.build());
    }

    public final void destroyAds() {
        // adView is null when initAds never ran or the layout has no banner.
        if (this.adView != null) {
            this.adView.destroy();
        }
    }

    /**
     * Shows a notice with an OK button and a "don't show again" box; a ticked box turns the
     * notice off (PermissionHintClickListener).
     */
    public final void showNotice(String title, String body) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.notice_dialog);
        // Only the OK button closes the notice, so the "don't show again" box is always read.
        dialog.setCanceledOnTouchOutside(false);
        TextView titleView = dialog.findViewById(R.id.title);
        TextView bodyView = dialog.findViewById(R.id.body);
        Button okButton = dialog.findViewById(R.id.btn_action1);
        CheckBox skipBox = dialog.findViewById(R.id.skip);
        titleView.setText(title);
        bodyView.setText(body);
        okButton.setText(TextFormatter.getString(R.string.ok));
        skipBox.setText(TextFormatter.getString(R.string.dont_show_again));
        // This notice has one button and no image.
        dialog.findViewById(R.id.btn_action2).setVisibility(View.GONE);
        dialog.findViewById(R.id.image_view).setVisibility(View.GONE);
        okButton.setOnClickListener(new PermissionHintClickListener(this, skipBox, dialog));
        if (!isFinishing()) {
            dialog.show();
        }
    }
}
