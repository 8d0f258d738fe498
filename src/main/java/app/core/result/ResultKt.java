/*
 * Reads the Throwable out of a Failure, and returns null for any other object, including null.
 */
package app.core.result;

import java.io.Serializable;

public abstract class ResultKt implements Serializable {
    public static final int DEFAULT_VALUE = 0;

    public static final Throwable exceptionOrNull(Object obj) {
        if (!(obj instanceof Failure)) {
            return null;
        }
        return ((Failure) obj).exception;
    }
}
