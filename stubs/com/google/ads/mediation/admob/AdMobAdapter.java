// Stand-in for the Google Mobile Ads SDK, which is not served here: only named as the key of the
// request's network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
