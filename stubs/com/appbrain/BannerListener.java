// Stand-in for the AppBrain SDK banner, which is not served here: no ad ever fills.
package com.appbrain;

public interface BannerListener {
    void onAdRequestDone(boolean filled);

    void onClick();
}
