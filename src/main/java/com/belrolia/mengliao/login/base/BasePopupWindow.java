/*
 * Base popup window with four constructors. Each stores the context and at most one extra value (a
 * title, a User or a ChatLiveMessage), then calls initViews and initEvents in that order.
 */
package com.belrolia.mengliao.login.base;

import android.content.Context;
import android.widget.PopupWindow;

import com.belrolia.mengliao.im.model.ChatLiveMessage;
import com.belrolia.mengliao.login.model.User;

/**
 * 弹窗基类：构造时保存参数，然后调用initViews和initEvents
 */
public abstract class BasePopupWindow extends PopupWindow {

    protected Context mContext;
    protected String title;
    protected User user;
    protected ChatLiveMessage chatLiveMessage;

    public BasePopupWindow(Context context) {
        super(context);
        mContext = context;
        // These abstract calls run inside the superclass constructor, before any subclass field
        // initializers, so subclass overrides can rely only on the fields assigned above and not
        // on their own initialized fields.
        initViews();
        initEvents();
    }

    public BasePopupWindow(Context context, String title) {
        super(context);
        mContext = context;
        this.title = title;
        initViews();
        initEvents();
    }

    public BasePopupWindow(Context context, User user) {
        super(context);
        mContext = context;
        this.user = user;
        initViews();
        initEvents();
    }

    public BasePopupWindow(Context context, ChatLiveMessage chatLiveMessage) {
        super(context);
        mContext = context;
        this.chatLiveMessage = chatLiveMessage;
        initViews();
        initEvents();
    }

    public abstract void initViews();

    public abstract void initEvents();
}
