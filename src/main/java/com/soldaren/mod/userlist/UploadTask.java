/*
 * Runs one ring upload on a pool thread in a fixed order. It resets the shared percent and starts
 * the progress timer, obtains a rid if the ring has none, stores the local file under that rid,
 * and then reports the ring record with its type to the server. The first failing step notifies
 * the uploader of failure and returns. Each outcome is logged as a USER_RING_UPLOAD statistics
 * event with a "ret" value.
 */
package com.soldaren.mod.userlist;

import android.text.TextUtils;

import com.soldaren.App;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.util.BcsUtils;
import com.soldaren.util.FileUtils;
import com.soldaren.util.HttpRequest;

import java.util.HashMap;
import java.util.Timer;

class UploadTask implements Runnable {
	final MakeRingData ring;
	final int type;
	final RingUploader uploader;

	UploadTask(RingUploader uploader, MakeRingData ring, int type) {
		this.uploader = uploader;
		this.ring = ring;
		this.type = type;
	}

	@Override
	public void run() {
		String rid;
		uploader.percent = 0;
		// 开始制作进度的上传定时器。
		uploader.timer = new Timer(); //上报进度用的timer
		// The first tick runs at once, then every 600 ms. Starting at 0 and adding 1 per tick,
		// percent reaches the cap of 95 after about 57 seconds unless the upload ends first.
		uploader.timer.schedule(new ProgressTask(this), 0, 600);//每隔0.6秒增加上报进度的数值。

		HashMap<String, String> dataMap = new HashMap<String, String>();
		// 首先生成rid。
		if (ring.rid.equals("")) {
			rid = null;
			rid = HttpRequest.httpGenRid();
			if(TextUtils.isEmpty(rid) || rid.equals("0")) {
				DDLog.e(TAG, "genrid error");
				uploader.notifyUploadFail(ring);
				dataMap.put("ret", "genrid error");
				StatisticsHelper.onEvent(App.getContext(), "USER_RING_UPLOAD", dataMap);
				return;
			} else {
				DDLog.d(TAG, "genrid,success. rid:" + rid);
				ring.rid = rid;
			}
		}

		// 上传音乐文件
		String localSrc = ring.localPath;
		String suffix = FileUtils.getFileExtension(localSrc);
		// The object name is the rid plus the local file's extension; for example, rid "123" with
		// "a.mp3" gives "123.mp3". The ring's makeType is passed along.
		if (!BcsUtils.putObject(localSrc, ring.rid + "." + suffix,
				ring.makeType)) {
			DDLog.e(TAG, "bcs 上传失败");
			uploader.notifyUploadFail(ring);
			dataMap.put("ret", "bcs upload error");
			StatisticsHelper.onEvent(App.getContext(), "USER_RING_UPLOAD", dataMap);
			return;
		}

		DDLog.d(TAG, "bcs 上传成功");

		// 详细信息上传到服务器
		if (HttpRequest.httpUploadSuccess(ring, String.valueOf(this.type))) {
			DDLog.d(TAG, "上传后的铃声数据通知服务器。 成功");
			uploader.notifyUploadComplete(ring);
			dataMap.put("ret", "success");
			StatisticsHelper.onEvent(App.getContext(), "USER_RING_UPLOAD", dataMap);
		} else {
			DDLog.d(TAG, "上传后的铃声数据通知服务器。 失败");
			uploader.notifyUploadFail(ring);
			dataMap.put("ret", "upload inform error");
			StatisticsHelper.onEvent(App.getContext(), "USER_RING_UPLOAD", dataMap);
		}
	}

	/**
	 * The same tag string as RingUploader, so both classes log under one tag.
	 */
	private static final String TAG = "RingUploader";
}
