package app.alerts;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drabeto.weather.R;
import com.drabeto.weather.controller.AppRef;
import com.drabeto.weather.view.MainActivity;
import com.google.android.gms.ads.MobileAds;

import text.TextFormatter;

/**
 * mode 0 starts the ads SDK for MainActivity; mode 1 tells whether a fetch can go out now.
 */
public final class AdManager {
    public final int mode;

    public AdManager(int mode) {
        this.mode = mode;
    }

    public final void initialize(MainActivity activity) {
        MobileAds.initialize(activity);
    }

    /**
     * Null when the device is online, else the message to show.
     */
    public final String getErrorMessage() {
        return isConnected() ? null : TextFormatter.getString(R.string.strNoInternet);
    }

    public final boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) AppRef.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = manager.getActiveNetworkInfo();
        return active != null && active.isConnected();
    }
}
