// Stand-in for the Google Mobile Ads SDK, which is not served here: no ad ever fills.
package com.google.android.gms.ads;

public class LoadAdError {
    public static final String NO_FILL = "No fill.";

    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * This is never null here, while the SDK's may be.
     */
    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }
}
