package com.soldaren.common.share;

/**
 * 分享目标应用
 */
public enum ShareMedia{
	/**
	 * Constant names must match Umeng SHARE_MEDIA names exactly, since conversion in both
	 * directions goes by name().
	 */
	QQ, // QQ
	QZONE, // QQ空间
	WEIXIN, // 微信
	WEIXIN_CIRCLE, // 微信朋友圈
	SMS, // 发短信
}
