package com.belrolia.mengliao.match.interfaces;

import com.belrolia.mengliao.match.model.FilterZip;

/**
 * Callback raised when a beauty filter item finishes downloading.
 */
public interface OnFilterItemClickListener {

	/**
	 * 美颜滤镜道具下载完成回调
	 * @param position
	 * @param item 美颜滤镜资源对象
	 */
	void onFilterItemDownloadSuccess(int position,FilterZip item);

}
