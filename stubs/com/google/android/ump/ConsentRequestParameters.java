// Stand-in for the UMP consent SDK, which is not served here: consent is not required and no form is available.
package com.google.android.ump;

public final class ConsentRequestParameters {
    public static final class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
