/*
 * Adds wallpaper error codes to ApiCode, all negative from -601 to -609. The skipped values -602,
 * -606 and -607 appear as literals in the converters instead.
 */
package com.soldaren.wallpaper.data.api.service;

import com.soldaren.common.net.ApiCode;

public interface WallpaperApiCode extends ApiCode {

    /**
     * 未登陆
     */
    int CODE_NO_LOGIN           = -601;

    /**
     * userInfo不正确
     */
    int CODE_USER_INFO_ERROR    = -603;

    /**
     * 评论id非法
     */
    int CODE_COMMENT_ID_ILLEGAL = -604;

    /**
     * 列表id非法
     */
    int CODE_LIST_ID_ILLEGAL    = -605;

    /**
     * 参数非法
     */
    int CODE_PARAMS_ILLEGAL     = -608;

    /**
     * 重复请求
     */
    int CODE_REPEAT_REQUEST     = -609;
}
