/*
 * Extends a ring record with making-related values and can fill itself from another record.
 */
package com.soldaren.base.bean;

public class MakeRingData extends RingData {
	public int percent;	//从服务器下载到本地的文件，转换成高品和低品铃音的百分比
	public int upload;	//上传到服务器的状态
	public String makeDate = "";//制作时间
	public int makeType;//制作铃音类型
	/**
	 * Copies the listed shared fields from srcData and returns this for chaining; the four extra
	 * fields come over only when srcData is a MakeRingData, else they keep their values. The mp3
	 * and ct fields are not copied.
	 */
	public MakeRingData copy(RingData srcData) {
		artist = srcData.artist;
		baiduURL = srcData.baiduURL;
		cid = srcData.cid;
		rid = srcData.rid;
		duration = srcData.duration;
		hasmedia=srcData.hasmedia;

		highAACBitrate=srcData.highAACBitrate;
		highAACURL=srcData.highAACURL;
		isNew=srcData.isNew;
		lowAACBitrate=srcData.lowAACBitrate;
		lowAACURL=srcData.lowAACURL;
		singerId=srcData.singerId;
		name=srcData.name;
		playcnt = srcData.playcnt;
		price = srcData.price;
		score = srcData.score;
		valid = srcData.valid;
		
		localPath = srcData.localPath;
		
		if(srcData instanceof MakeRingData) {//必须要制作铃音
			MakeRingData temp = (MakeRingData)srcData;
			percent = temp.percent;
			upload = temp.upload;
			makeDate = temp.makeDate;
			makeType = temp.makeType;		
		}
		return this;
	}
}
