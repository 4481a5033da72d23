/*
 * Bound service that plays slide-show background music through one MediaPlayer created in
 * onCreate. Clients bind and get one shared MusicBinder, then call playFile with a path.
 * prepareMedia loads a new source only when the path differs from currentPath. currentPath stays
 * null whenever no source has been prepared successfully, and resume and playFile check it before
 * starting. Pause, seek, duration and position calls all act on the same player, and release stops
 * and frees it.
 */
package com.soldaren.wallpaper.slide;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.soldaren.wallpaper.utils.log.LogUtils;

import java.io.IOException;

/**
 * 用来在幻灯片放映中播放背景音乐的服务
 */

public class MusicPlayService extends Service {
	private static final String logTag = MusicPlayService.class.getSimpleName();
	private MusicBinder binder = null;
	private String currentPath = null;
	public MediaPlayer mediaPlayer = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mediaPlayer = new MediaPlayer();
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		if (binder == null) {
			binder = new MusicBinder();
		}
		return binder;
	}

	private void prepareMedia(String path) {
		// Reset runs only once a source has been set before. A freshly created MediaPlayer is
		// already idle and can take setDataSource directly.
		if (currentPath != null) {
			try {
				mediaPlayer.reset();
			} catch (Exception e) {
				LogUtils.error(logTag, "iniMediaPlayerFile: 重置失败");
			}
		}

		currentPath = path;
		try {
			mediaPlayer.setDataSource(currentPath);
			mediaPlayer.prepare();
		} catch (IOException e) {
			LogUtils.error(logTag, "iniMediaPlayerFile: 播放错误");
			// After a failed load the player is reset and currentPath cleared, so playFile and
			// resume skip start rather than starting an unprepared player.
			mediaPlayer.reset();
			currentPath = null;
		}
	}

	public class MusicBinder extends Binder {
		public void playFile(@NonNull String path) { // 播放音乐
			// The comparison ignores case, and with a null currentPath it is false, so the first
			// call always prepares. Calling again with the same path only restarts playback if it
			// is paused.
			if (!path.equalsIgnoreCase(currentPath)) {
				prepareMedia(path);
			}

			if (currentPath != null && !mediaPlayer.isPlaying()) {
				mediaPlayer.start();
			}
		}

		/* 暂停音乐播放*/
		public void pause() {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		}

		public void resume() {
			if (currentPath != null && !mediaPlayer.isPlaying()) {
				mediaPlayer.start();
			}
		}

		public void release() {
			if (mediaPlayer != null) {
				try {
					mediaPlayer.stop();
					mediaPlayer.release();
				} catch (Exception e) {
					LogUtils.error(logTag, "releaseMusic: " + e.getMessage());
				}
			}
		}

		public int getDuration() {
			return mediaPlayer.getDuration();
		}

		public int getCurrentPosition() {
			return mediaPlayer.getCurrentPosition();
		}

		public void seekTo(int msec) {
			try {
				mediaPlayer.seekTo(msec);
			} catch (Exception e) {
				LogUtils.error(logTag, "seekTo: " + e.getMessage());
			}
		}
	}
}
