/*
 * Stand-in for the Baidu mobile ad SDK (com.baidu.mobad / com.baidu.mobads), which no registry
 * serves. There is no ad service on this machine: every request answers "no ad" on the main thread.
 * A banner view that stays empty; its listener hears onAdFailed.
 */
package com.baidu.mobads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
    private AdViewListener listener;

    public AdView(Context context, String adPlaceId) {
        super(context);
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
        NoAd.post(new Runnable() {
            @Override
            public void run() {
                AdViewListener l = AdView.this.listener;
                if (l != null) {
                    l.onAdFailed(NoAd.MESSAGE);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
