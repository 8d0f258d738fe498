/*
 * Lists the failure kinds a mediation adapter can report, each carrying the protocol AdapterError
 * value that getAdapterError returns when the failure is recorded or sent.
 */
package com.appbrain.mediated;

import com.appbrain.protocol.MediationProtos.AdapterError;

/**
 * Errors of a mediation adapter, each with its protocol counterpart.
 */
public enum AdError {
    ADAPTER_NOT_FOUND(AdapterError.ADAPTER_NOT_FOUND),
    NO_FILL(AdapterError.NO_FILL),
    ERROR(AdapterError.ERROR),
    TIMEOUT(AdapterError.TIMEOUT);

    private final AdapterError adapterError;

    AdError(AdapterError adapterError) {
        this.adapterError = adapterError;
    }

    public final AdapterError getAdapterError() {
        return adapterError;
    }
}
