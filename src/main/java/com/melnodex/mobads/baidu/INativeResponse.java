/*
 * One native ad's title, description, image URL and main picture size, plus calls that record an
 * impression or handle a click on a view.
 */
package com.melnodex.mobads.baidu;

import android.view.View;

/**
 * One Baidu native ad.
 */
public interface INativeResponse {
    String getTitle();

    String getDesc();

    String getImageUrl();

    int getMainPicWidth();

    int getMainPicHeight();

    boolean isDownloadApp();

    boolean isAdAvailable(android.content.Context context);

    void recordImpression(View view);

    void handleClick(View view);
}
