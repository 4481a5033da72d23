/*
 * Declares the module contract for the current user's account state: reading login, uid, VIP and
 * cailing values from one UserInfo, replacing that object through an update, and logging out.
 */
package com.soldaren.mod.userinfo;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.modulemgr.IModuleBase;

public interface IUserInfoMgr extends IModuleBase {
    /**
     * 退出登录
     */
    void doLogout();

    /**
     * 获取cailing type
     */
    int getCailingType();

    /**
     * 获取登录状态
     */
    int getLoginStatus();

    /**
     * 获取登录类型
     */
    int getLoginType();

    /**
     * 获取用户uid
     */
    String getUid();

    /**
     * 获取用户信息数据
     */
    UserInfo getUserInfo();

    /**
     * 获取VIP类型
     */
    int getVipType();

    /**
     * 是否是彩铃用户
     */
    boolean isCailingUser();

    /**
     * 是否已经登录
     */
    boolean isLogin();

    /**
     * 是否是VIP用户
     */
    boolean isVip();

    /**
     * 更新用户信息
     *
     * @param update 新的用户信息
     */
    void updateUserInfo(UserInfo update);
}
