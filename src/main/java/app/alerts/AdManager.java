package app.alerts;

import android.content.Context;
import android.net.ConnectivityManager;

import com.drabeto.weather.controller.AppRef;
import com.drabeto.weather.controller.NetworkHelper;
import com.drabeto.weather.view.MainActivity;
import com.google.android.gms.ads.MobileAds;

/**
 * mode 0 starts the ads SDK for MainActivity; mode 1 tells whether a fetch can go out now.
 */
public final class AdManager {
    /**
     * No method reads mode; it only records which use the caller wants.
     */
    public final int mode;

    public AdManager(int mode) {
        this.mode = mode;
    }

    public final void initialize(MainActivity activity) {
        MobileAds.initialize(activity);
    }

    /**
     * Null when a manual update may go out on the current connection, else the message to show
     * (offline, Wi-Fi only, roaming).
     */
    public final String getErrorMessage() {
        // A new helper is made on each call, so nothing is cached between checks.
        return new NetworkHelper().CheckConnectivity();
    }

    /**
     * The same check for automatic updates, with their own Wi-Fi and roaming settings.
     */
    public final String getAutoErrorMessage() {
        return new NetworkHelper().CheckConnectivityAuto();
    }

    public final boolean isConnected() {
        // Unlike the two checks above, this one returns a flag rather than a message.
        return new NetworkHelper().isInternetOn((ConnectivityManager) AppRef.appContext.getSystemService(Context.CONNECTIVITY_SERVICE));
    }
}
