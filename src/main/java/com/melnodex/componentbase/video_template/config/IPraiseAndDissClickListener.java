/*
 * Declares the vote kinds and resource kinds used by logPraiseAndDiss, plus a callback for a
 * praise or diss click.
 */
package com.melnodex.componentbase.video_template.config;

public interface IPraiseAndDissClickListener {
    enum TYPE {
        PRAISE,
        DISS
    }

    enum RES {
        POST,
        VIDEO,
        PIC,
        COMMENT,
        AE_TEMP,
        ALBUM
    }

    void onPraiseAndDissClick(TYPE type, RES res, int resId, int currChecked, int currCount);
}
