package com.soldaren.core.observers;

import com.soldaren.core.messagemgr.IObserverBase;

/**
 * On failure token holds the error reason, so check success before using it as a token.
 */
public interface IUserCenterObserver extends IObserverBase {
	/**
	 * 登录成功或者失败的回调
	 * @param loginType 登录类型
	 * @param success 登录是否成功
	 * @param loginInfo 登录消息，json 格式,参考LoginInfoResp,如果请登录成功或者登录的token有误，则返回DDNetResponse原始字符串。
	 * @param token 登录成功返回用户的token，失败返回错误原因
	 */
	public void onLogin(int loginType, boolean success, String loginInfo, String token);
	/**
	 * 用户登出回调
	 * @param loginType 登录类型
	 */
	public void onLogout(int loginType);
	/**
	 * 用户信息更新
	 * @param loginType 登录的用户类型
	 */
	public void onUserInfoUpdate(int loginType);
}
