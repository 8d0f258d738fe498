// Stand-in for the Google Mobile Ads SDK, which is not served here: no ad ever fills.
package com.google.android.gms.ads;

import java.util.Collections;
import java.util.List;

public class ResponseInfo {
    public List<Object> getAdapterResponses() {
        // Always empty, unlike the SDK, which lists the mediation adapters it tried.
        return Collections.emptyList();
    }

    @Override
    public String toString() {
        return "{\"Adapter Responses\": []}";
    }
}
