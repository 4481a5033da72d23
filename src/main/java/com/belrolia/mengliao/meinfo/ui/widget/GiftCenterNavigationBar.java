/*
 * NavigationBar subclass for the gift centre's tabs; it adds no behaviour, only the two
 * constructors used when it is inflated from a layout.
 */
package com.belrolia.mengliao.meinfo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.belrolia.mengliao.im.ui.widgit.NavigationBar;

/**
 * 礼物中心的两个标签(收到的礼物、送出的礼物)，标题由布局的tabTitles给出
 */
public class GiftCenterNavigationBar extends NavigationBar {

    public GiftCenterNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftCenterNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
