/*
 * Joins relative urls onto a base url and opens the soft keyboard for an input field.
 */
package com.soldaren.template.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 模板模块的通用方法.
 */
public class CommonUtil {
    /**
     * 相对地址拼上 baseUrl; 已是完整地址(http开头)或为空时原样返回.
     */
    public static String convertToFullUrl(String baseUrl, String url) {
        if (url == null || url.isEmpty() || baseUrl == null || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        // Exactly one slash is kept at the join. Base "cdn/" with "/a.png" gives "cdn/a.png", and
        // base "cdn" with "a.png" also gives "cdn/a.png"; a slash on only one side falls through
        // to plain concatenation.
        if (baseUrl.endsWith("/") && url.startsWith("/")) {
            return baseUrl + url.substring(1);
        }
        if (!baseUrl.endsWith("/") && !url.startsWith("/")) {
            return baseUrl + "/" + url;
        }
        return baseUrl + url;
    }

    /**
     * 让输入框获得焦点并弹出软键盘.
     */
    public static void showSoftKeyboard(EditText editText, Activity activity) {
        if (editText == null || activity == null) {
            return;
        }
        // Focus comes first because the input method manager shows the keyboard for the focused
        // view; a missing manager just skips showing it.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
