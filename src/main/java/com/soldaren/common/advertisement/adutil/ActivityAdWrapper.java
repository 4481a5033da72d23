/*
 * A ContextWrapper for ad code that adds nothing beyond delegating to the wrapped Context.
 */
package com.soldaren.common.advertisement.adutil;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * 广告使用的 ContextWrapper
 */

public class ActivityAdWrapper extends ContextWrapper {

    public ActivityAdWrapper(Context base) {
        super(base);
    }
}
