package com.soldaren.common.share;

/**
 * 分享监听器
 */
public interface ShareListener {
	/**
	 * 开始分享
	 * @param media
	 */
	void onStart(ShareMedia media);

	/**
	 * 分享出错
	 * @param media 分享目标
	 * @param exception 分享异常
	 */
	void onError(ShareMedia media, ShareException exception);

	/**
	 * 分享取消
	 * @param media
	 */
	void onCancel(ShareMedia media);

	/**
	 * 获取分享结果
	 * @param shareMedia
	 */
	void onResult(ShareMedia shareMedia);
}
