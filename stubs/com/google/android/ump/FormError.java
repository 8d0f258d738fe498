// Stand-in for the UMP consent SDK, which is not served here: consent is not required and no form is available.
package com.google.android.ump;

public final class FormError {
    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
