/*
 * On each timer tick, raises the shared upload percent by one and reports it. It caps the value at
 * 95 and cancels the timer there, leaving 100 to be set by notifyUploadComplete.
 */
package com.soldaren.mod.userlist;

import java.util.TimerTask;

/**
 * 上传铃声时，定时增加上报的进度。
 */
class ProgressTask extends TimerTask{
	final UploadTask task;

	ProgressTask(UploadTask task){
		this.task = task;
	}

	@Override
	public void run() {
		task.uploader.percent++;

		if(task.uploader.percent > 95){
			// 进度到95%时停止增长，并停止定时器。
			task.uploader.percent = 95;
			task.uploader.timer.cancel();
		}
		task.uploader.notifyUploadProgress(task.ring, task.uploader.percent);
	}
}
