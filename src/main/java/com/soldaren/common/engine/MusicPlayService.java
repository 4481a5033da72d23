/*
 * Android service that owns one MediaPlayer and exposes playback control through the
 * MusicControlBinder returned from onBind. dataPath holds the source the player was last prepared
 * with and doubles as the loaded flag. When it is null, most binder methods return early or give a
 * default value. playMusic opens a new source only when the path differs, ignoring case, from the
 * current one, then starts playback. releaseMusic swaps in a fresh player, and the listener fields
 * let each new player get the same callbacks again.
 */
package com.soldaren.common.engine;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.soldaren.common.log.DDLog;

import java.io.IOException;

public class MusicPlayService extends Service {

    private final static String TAG = MusicPlayService.class.getSimpleName();

    /**
     * Created on the first bind and returned again for later binds.
     */
    private MusicControlBinder binder = null;
    private String dataPath; // 文件路径、UrlPath
    /**
     * Built in onCreate, so the binder methods rely on onCreate having run.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Kept so that a player built later by releaseMusic can have the same listeners applied again.
     */
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnCompletionListener completionListener;

    public MusicPlayService() {
        dataPath = null;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        if (binder == null)
            binder = new MusicControlBinder();
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        // The listener fields are still null here, since onBind runs after onCreate. The binder
        // setters apply the listeners later.
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnCompletionListener(completionListener);
    }

    /**
     * 重置播放器并以给定的文件路径或Url作为数据源进行准备
     */
    private void openFile(String MediaPath) {
        // A player that already has a source must be reset before setDataSource. The reset is
        // skipped when nothing is loaded.
        if (dataPath != null) {
            try {
                mediaPlayer.reset();
            } catch (Exception e) {
                DDLog.e(TAG, "iniMediaPlayerFile: 重置失败");
            }
        }
        dataPath = MediaPath;
        try {
            mediaPlayer.setDataSource(dataPath);
            // prepare is synchronous and blocks the calling thread until the source is ready,
            // including for a remote Url.
            mediaPlayer.prepare();
        } catch (IOException e) {
            DDLog.e(TAG, "iniMediaPlayerFile: 播放错误");
            // Only IOException is handled here; other exceptions reach the binder method that
            // called openFile. After this failure the cleared dataPath makes later binder calls
            // treat nothing as loaded.
            dataPath = null;
            mediaPlayer.reset();
        }
    }


    public class MusicControlBinder extends Binder {
        public int getCurrentPosition() {
            // Returns 0 when nothing is loaded or when the player throws.
            if (dataPath == null) {
                return 0;
            }
            int position = 0;
            try {
                position = mediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return position;
        }

        public int getDuration() {
            if (dataPath == null) {
                return -1;
            }
            // Zero is reported as -1, the same as having no source, so callers read -1 as an
            // unknown length.
            if (mediaPlayer.getDuration() == 0) {
                return -1;
            }
            int duration = 0;
            try {
                duration = mediaPlayer.getDuration();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return duration;
        }

        public void pauseMusic() {
            if (dataPath == null) {
                return;
            }
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void playMusic(String MediaPath) {
            if (MediaPath == null)
                return;
            try {
                // equalsIgnoreCase(null) is false, so the first call, with dataPath null, always
                // opens the file. The same path in a different case reuses the current source.
                if (!MediaPath.equalsIgnoreCase(dataPath)) {
                    openFile(MediaPath);
                }
                // A paused player resumes from its position. A repeat call with the same path
                // while playing changes nothing.
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void releaseMusic() {
            if (dataPath == null) {
                return;
            }
            try {
                if (mediaPlayer != null) {
                    try {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    } catch (Exception e) {
                        DDLog.e(TAG, "releaseMusic: " + e.getMessage());
                    }
                    // The replacement player gets the stored listeners again, so later playMusic
                    // calls work without rebinding.
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setOnErrorListener(errorListener);
                    mediaPlayer.setOnCompletionListener(completionListener);
                    // Cleared so that the next playMusic opens the source again, even when the
                    // path is the same.
                    dataPath = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void resetMusic() {
            if (dataPath == null) {
                return;
            }
            try {
                // This runs only while not playing. Reopening resets and re-prepares the same
                // path, which puts the position back at the start without starting playback.
                if (!mediaPlayer.isPlaying()) {
                    openFile(dataPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void seekTo(int msec) {
            if (dataPath == null) {
                return;
            }
            try {
                mediaPlayer.seekTo(msec);
            } catch (Exception e) {
                DDLog.e(TAG, "seekTo: " + e.getMessage());
            }
        }

        public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
            // Applied to the current player now and reapplied by releaseMusic to each replacement
            // player, even when nothing is loaded.
            completionListener = listener;
            mediaPlayer.setOnCompletionListener(completionListener);
        }

        public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
            errorListener = listener;
            mediaPlayer.setOnErrorListener(errorListener);
        }

        public void setVolume(float volume) {
            if (dataPath == null) {
                return;
            }
            try {
                // The same gain is used for the left and right channels. MediaPlayer takes values
                // from 0.0 to 1.0.
                mediaPlayer.setVolume(volume, volume);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }
}
