/*
 * Replacement for the obfuscated copy of Universal Image Loader a test screen was built with
 * (com.e.a.b.*), which no registry serves; it hands on to the served universal-image-loader 1.9.5.
 * c_2 stands in for FailReason: why a load failed.
 */
package com.e.a.b.a;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class c_2 {
    private final FailReason reason;

    public c_2(FailReason reason) {
        this.reason = reason;
    }

    public FailReason.FailType a() {
        return reason == null ? FailReason.FailType.UNKNOWN : reason.getType();
    }

    public Throwable b() {
        return reason == null ? null : reason.getCause();
    }
}
