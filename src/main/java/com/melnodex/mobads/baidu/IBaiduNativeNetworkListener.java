/*
 * Outcome of a native ad request: a failure code or a list of loaded responses.
 */
package com.melnodex.mobads.baidu;

import java.util.List;

public interface IBaiduNativeNetworkListener {
    void onNativeFail(INativeErrorCode errorCode);

    void onNativeLoad(List<INativeResponse> list);
}
