/*
 * Computes a value once, on the first getValue call, and caches it using double-checked locking on
 * a volatile field. The field starts as the LocationFetcher.FORECA_SOURCE instance, which means
 * not yet computed, so a null result still counts as computed.
 */
package app.core.result;

import java.io.Serializable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class SynchronizedLazy implements Lazy, Serializable {
    public volatile Object _value;
    public Function0 initializer;
    public final Object lock;

    public SynchronizedLazy(Function0 initializer) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.initializer = initializer;
        this._value = LocationFetcher.FORECA_SOURCE;
        this.lock = this;
    }

    @Override
    public final Object getValue() {
        // The unlocked read handles the common case. The second read under the lock stops two
        // threads that both saw the marker from running the initializer twice.
        Object value = this._value;
        LocationFetcher uninitialized = LocationFetcher.FORECA_SOURCE;
        if (value != uninitialized) {
            return value;
        }
        synchronized (this.lock) {
            value = this._value;
            if (value == uninitialized) {
                Function0 initializer = this.initializer;
                Intrinsics.checkNotNull(initializer);
                value = initializer.invoke();
                this._value = value;
                // The initializer is dropped after its single run, so anything it references can
                // be garbage-collected.
                this.initializer = null;
            }
        }
        return value;
    }

    public final String toString() {
        // The marker is checked before getValue is called, so printing never starts the
        // computation.
        boolean initialized = this._value != LocationFetcher.FORECA_SOURCE;
        return initialized ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
