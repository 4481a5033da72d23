package com.belrolia.mengliao.match.interfaces;

import com.belrolia.mengliao.match.model.FaceZip;

import java.io.File;

/**
 * Callbacks for the face item picker: download done, already-unpacked folder found, face removed,
 * or an empty choice.
 */
public interface OnFaceItemClickListener {

	/**
	 * 表情道具下载完成回调
	 * @param file 下载完成的资源ZIP
	 */
    void onFaceItemDownloadSuccess(File file);
    
    /**
     * 已经解压过zip
     * @param folder 解压后的文件夹
     * @param item 表情道具资源对象
     */
    void onFaceItemCheckSuccess(File folder,FaceZip item);
    
    /**
     * 移除表情
     */
    void onFaceItemDelete();
    
    /**
     * 选择的没有表情
     * @param item
     */
    void onFaceItemNull(FaceZip item);
}
