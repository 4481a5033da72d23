/*
 * Replacement for the obfuscated copy of Universal Image Loader the app was built with
 * (com.f.a.b.*), which no registry serves; each call is handed on to the served
 * universal-image-loader 1.9.5 (com.nostra13.universalimageloader).
 * c_2 stands in for FailReason: why a load failed.
 */
package com.f.a.b.a;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class c_2 {
    private final FailReason reason;

    public c_2(FailReason reason) {
        this.reason = reason;
    }

    /** The kind of failure (IO_ERROR, DECODING_ERROR, NETWORK_DENIED, OUT_OF_MEMORY, UNKNOWN). */
    public FailReason.FailType a() {
        return reason == null ? FailReason.FailType.UNKNOWN : reason.getType();
    }

    /** The exception behind the failure, or null. */
    public Throwable b() {
        return reason == null ? null : reason.getCause();
    }
}
