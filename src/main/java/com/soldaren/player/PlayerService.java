/*
 * Plays rings as a bound Android service. setSong turns a list entry into a RingCacheData through
 * resolveSong, picks a player from PlayerManager, and either plays at once or sets pendingPlay and
 * waits for the download to buffer. Download callbacks, player completion, the one-second progress
 * timer and call-state changes each post a message to one Handler, so their effects on
 * currentSong, status, pendingPlay, autoPaused and playTimer run on the handler's thread rather
 * than the caller's. Playback pauses by itself when fewer than BUFFER_RATIO_LOW seconds of audio
 * are buffered ahead, and resumes once more than BUFFER_RATIO_HIGH seconds are. Every status
 * change goes to IPlayStatusObserver listeners through MessageManager, and a failed play of an
 * online non-mp3 ring replays the same entry with mp3 preferred.
 */
package com.soldaren.player;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.melnodex.media.decoder.NativeAACDecoder;
import com.melnodex.media.decoder.NativeMP3Decoder;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingCacheData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.IDownloadListener;
import com.soldaren.core.observers.IPlayStatusObserver;
import com.soldaren.ringtone.R;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DownloadManager;
import com.soldaren.util.FileUtils;
import com.soldaren.util.FormatUtils;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.widget.KwToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerService extends Service implements IDownloadListener,
        BasePlayer.OnCompletionListener{
    private static final String TAG = PlayerService.class.getSimpleName();
    /**
     * Holds the last reason passed to onDownloadFailed. It is set there before the failure message
     * is posted, so the handler's later setStatus call can react to it.
     */
    public int mFiledReason = 0;
    /**
     * True only from a successful play() until the next stop(). pause and autopause leave it true,
     * so a paused song is still stopped before another one is set.
     */
    private boolean playing = false;
    /**
     * Set when a progress tick pauses for lack of buffered data. The progress and finish handlers
     * clear it after resuming, and setSong and reset clear it for a new song.
     */
    private boolean autoPaused = false;
    /**
     * Guards every check-then-post on handler, which onDestroy nulls under this lock. setSong,
     * reset and getCurrentSong also hold it for their whole body.
     */
    private final Object lock = new Object();
    private IBinder binder = new MyBinder();

    public PlayerService() {
        DDLog.d(TAG, "PlayerService constructor.");
    }

    /**
     * Message codes used only inside this service's handler. They just need to be distinct from
     * one another.
     */
    private static final int MSG_DOWNLOAD_START = 3001;                 // 开始下载
    private static final int MSG_DOWNLOAD_PROGRESS = 3002;              // 下载进度信息
    private static final int MSG_DOWNLOAD_FINISH = 3003;                // 下载完成
    private static final int MSG_DOWNLOAD_UPDATE_INFO = 3004;           // 下载过程中刷新歌曲信息
    private static final int MSG_DOWNLOAD_FAILED = 3005;                // 下载失败
    private static final int MSG_PROGRESS_TICK = 3100;                  // 播放进度
    private static final int MSG_PLAY_COMPLETE = 3101;                  // 播放完成
    private static final int MSG_RETRY_MP3 = 3200;                      // 播放失败，改用MP3资源重新播放
    private static final int MSG_CALL_IDLE = 3201;                      // 电话空闲
    private static final int MSG_CALL_RINGING = 3202;                   // 电话接通或响铃
    public static final int INTENT_PLAY_COMPLETE = 4000;

    public boolean setVolume() {
        return true;
    }

    /**
     * Static, so the value is shared across service instances. onCreate and onDestroy both null
     * it. Its rid is compared with the song of every download event to drop events that belong to
     * other rings.
     */
    private static RingCacheData currentSong;
    private static DDList currentList;


    private static boolean inSettingRingtone = false;   // 正在设置铃声时不进行连续播放
    public static void setInSettingRingtone(boolean inSetting) {
        inSettingRingtone = inSetting;
    }

    /**
     * Pairs the song with the reason so that one Message.obj can carry both to the handler. The
     * handler reads only song.
     */
    private class DownloadFailure {
        public RingCacheData song;
        public int reason;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWNLOAD_START: {
                    RingCacheData song = (RingCacheData) msg.obj;
                    // currentSong may have changed between posting and handling, so the rid is
                    // checked again here. Only a match copies the size, format, URL and bitrate
                    // into currentSong.
                    if (null != currentSong && null != song && song.rid == currentSong.rid) {
                        currentSong.totalSize = song.totalSize;
                        currentSong.format = song.format;
                        currentSong.url = song.url;
                        currentSong.bitrate = song.bitrate;

                        DDLog.d(TAG, "download_start message: bitrate = " + currentSong.bitrate + ", filesize:" + song.totalSize);
                    }
                    break;
                }

                case MSG_DOWNLOAD_PROGRESS: {
                    RingCacheData destSong = (RingCacheData) msg.obj;
                    // The format must match as well, so progress from an earlier aac download is
                    // ignored after MSG_RETRY_MP3 has switched the same rid to mp3.
                    if (null != currentSong && null != destSong && destSong.rid == currentSong.rid && format.equals(destSong
                            .format)) {
                        currentSong.downSize = destSong.downSize;

                        // Playback starts the first time enough data arrives while pendingPlay is
                        // set. pendingPlay is cleared even if play() fails, so later progress
                        // messages do not try again.
                        if (pendingPlay && canStartPlay(currentSong)) {


                            DDLog.d(TAG, "download_progress message: start play, bitrate = " + currentSong.bitrate);
                            DDLog.d(TAG, "Download Enough, Start Play!");
                            // play() returns 1 only when currentSong is null. Its other failure
                            // codes are not reported from here.
                            if (play() == 1) {
                                CommonUtils.umengReportError("play from PlayerService download progress message " +
                                        "handler, currentSong is null!");
                            }
                            pendingPlay = false;
                        }

                        if (autoPaused) {
                            int bufferedEndLen;
                            int bufferedCurPlayLen;
                            // This estimates how many bytes playback has already used, treating
                            // getCurPos as milliseconds, as the 8000 divisor implies. With a known
                            // size, 30000 ms of 60000 ms on a 1,000,000-byte file gives 500,000
                            // bytes. Without one, 128000 bps × 30000 / 8000 gives 480,000 bytes.
                            if(currentSong.totalSize > 0) {
                                bufferedEndLen = currentSong.downSize;
                                bufferedCurPlayLen = (int) ((float) (player.getCurPos
                                        ()) * currentSong.totalSize / duration);
                            } else {
                                bufferedEndLen = currentSong.downSize;
                                bufferedCurPlayLen = (int)(currentSong.bitrate * (float)(player.getCurPos
                                        ()) / 8000.0f);
                            }
                            // Resumes only when more than BUFFER_RATIO_HIGH seconds of audio are
                            // buffered ahead. At 128000 bps that is 128000 × 10 / 8 = 160,000
                            // bytes. The gap between this and the lower pause threshold keeps
                            // playback from switching back and forth.
                            if (bufferedEndLen - bufferedCurPlayLen > currentSong.bitrate * BUFFER_RATIO_HIGH / 8) { // bitrate / 8 就是一秒钟下载的字节数
                                // Download Enough, Resume Play.
                                resume();
                                autoPaused = false;
                            }
                        }
                    }
                    break;
                }
                case MSG_DOWNLOAD_FINISH: {
                    DDLog.d(TAG, "PlayerService: MESSAGE_DONLOAD_FINISH received!");
                    RingCacheData song = (RingCacheData) msg.obj;
                    if (null == song) {
                        return;
                    }

                    if (null != currentSong && currentSong.rid == song.rid) {
                        // The whole file is now present, so a pending play or an automatic pause
                        // goes ahead without any buffer check.
                        if (pendingPlay) {
                            // DownloadFinish Enough, Try to StartPlay Again.
                            if (play() == 1) { // 重新播放
                                CommonUtils.umengReportError("play from PlayerService download finish message " +
                                        "handler, currentSong is null!");
                            }
                            pendingPlay = false;
                        }

                        if (autoPaused) {
                            resume();
                            autoPaused = false;
                        }
                    }
                    break;
                }
                case MSG_DOWNLOAD_UPDATE_INFO: {
                    RingCacheData song = (RingCacheData) msg.obj;
                    if (null != song) {
                        // This message is posted by onDownloadCancel, so it is the cancelled song
                        // that goes to updateSongInfo.
                        downloadManager.updateSongInfo(song);
                    }
                    break;
                }
                case MSG_DOWNLOAD_FAILED: {
                    DownloadFailure failure = (DownloadFailure) msg.obj;
                    if (null == failure) {
                        return;
                    }
                    RingCacheData song = failure.song;

                    if (null == song) {
                        return;
                    }

                    // 更新下载进度
                    if (song.downSize > 0) {
                        downloadManager.updateDownloadProgress(song.downSize, song.rid);
                    }

                    if (null == currentSong) {
                        return;
                    }

                    // A failure for another rid, or for a format the current song no longer uses,
                    // leaves the status as it is.
                    if (song.rid != currentSong.rid || !format.equals(song.format)) {
                        return;
                    }

                    // 当前播放曲目下载失败，停止播放
                    if (song.rid == currentSong.rid && playing) {
                        stop();
                    }

                    // 显示播放失败
                    setStatus(STATUS_FAILED);
                    break;
                }
                case MSG_PROGRESS_TICK: {
                    if (null == currentSong) {
                        return;
                    }

                    int curPos = player.getCurPos();

                    // This sentinel keeps the low-buffer test below false when neither branch
                    // applies. That is when totalSize is 0, or positive and already fully
                    // downloaded.
                    int bufferedEndLen = 1234567890;    //一个明显异常的值
                    int bufferedCurPlayLen;
                    // After each branch, bufferedEndLen holds the bytes buffered ahead of the play
                    // position. The size-based and bitrate-based estimates work as in the progress
                    // handler.
                    if (currentSong.totalSize > 0 && currentSong.downSize < currentSong.totalSize) {
                        bufferedEndLen = currentSong.downSize;
                        bufferedCurPlayLen = (int) ((float) curPos * currentSong.totalSize / duration);
                        bufferedEndLen = bufferedEndLen - bufferedCurPlayLen;
                    } else if (currentSong.totalSize < 0) { // 无法得到准确的文件大小值
                        bufferedEndLen = currentSong.downSize;
                        bufferedCurPlayLen = (int)((float)currentSong.bitrate * curPos / 8000.0f);
                        bufferedEndLen = bufferedEndLen - bufferedCurPlayLen;
                    }

                    // At 128000 bps the threshold is 128000 × 5 / 8 = 80,000 bytes. autopause
                    // cancels playTimer, so no more ticks arrive until resume starts a new one.
                    if (bufferedEndLen < currentSong.bitrate * BUFFER_RATIO_LOW / 8) { // bitrate * 5 / 8 就是缓存的字节数小于5s钟的播放时间
                        // Download not enough, Pause Play.
                        autopause();
                        autoPaused = true;
                    }

                    break;
                }
                case MSG_PLAY_COMPLETE: {
                    if (playTimer != null) {
                        playTimer.cancel();
                        playTimer = null;
                    }

                    // stop() notifies STATUS_STOPED, and then STATUS_COMPLETE replaces it.
                    // Observers receive both.
                    stop();
                    setStatus(STATUS_COMPLETE);
                    // 连续播放
                    if (CommonUtils.isContinuousPlay() && !inSettingRingtone &&
                            currentList.size() > 1) {
                        // The index wraps around: with 3 entries, index 2 becomes 0. With a single
                        // entry, playback just ends.
                        playIndex = (playIndex + 1) % currentList.size();
                        setSong(currentList, playIndex);
                    }
                    break;
                }
                case MSG_CALL_IDLE:
                    callIn = false;
                    // resumeAfterCall is set when a call pauses playback, or when play or resume
                    // was asked for during a call. A paused song resumes; anything else starts
                    // from the beginning through play().
                    if (resumeAfterCall) { // 通话结束，恢复播放
                        resumeAfterCall = false;
                        if (status == STATUS_PAUSED) {
                            resume();
                        } else {
                            if (play() == 1) { // 重新播放
                                CommonUtils.umengReportError("play from PlayerService call idle message " +
                                        "handler, currentSong is null!");
                            }
                        }
                    }
                    break;
                // Both the off-hook and ringing states arrive here. Only active playback is paused
                // and marked to come back.
                case MSG_CALL_RINGING:
                    callIn = true;
                    if (status == STATUS_PLAY) {
                        pause();
                        resumeAfterCall = true;
                    }
                    break;
                case MSG_RETRY_MP3:
                    // The preferMp3 flag set here is used by the resolveSong call inside setSong,
                    // which fetches the same entry again as mp3.
                    setSongPreferMp3(currentList, playIndex); // 重放当前曲目
                    break;
            }
        }
    };

    /**
     * Returns -1 when there is no current song, even though playIndex may still hold an old index.
     */
    public int getCurrentPlayIndex() {
        if (null == currentSong){
            return -1;
        }
        return playIndex;
    }

    /**
     * Position of the current entry in currentList. reset sets it to -1.
     */
    private int playIndex = -1;
    /**
     * Returns "" when there is no current song, even if a list is set. getSongSrc below returns
     * the list id whenever a list exists.
     */
    public String getCurrentListId() {
        if (null == currentList || null == currentSong) {
            return "";
        } else {
            return currentList.getListId();
        }
    }

    private DownloadManager downloadManager;

    private PhoneCallListener phoneListener;

    private NotificationManager notificationManager = null;

    public static final String PLAYER_EXIT_APP_ACTION = "com.soldaren.ringtone.exitapp";
    private static final String ACTION_TOGGLE_PLAY_PAUSE = "com.soldaren.ringtone.PlayerService.togglePlayPause";
    private static final String ACTION_TOGGLE_NEXT = "com.soldaren.ringtone.PlayerService.toggleNext";
    private static final int NOTIFICATION_ID = 2001;

    public static final int STATUS_FAILED = 5;
    public static final int STATUS_STOPED = 4;
    public static final int STATUS_COMPLETE = 3;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_PLAY = 1;
    public static final int STATUS_DOWNLOADING = 0;
    /**
     * Holds one of the STATUS_ constants. Apart from onCreate, it is written only through
     * setStatus, which also notifies observers.
     */
    private int status;

    /**
     * Both are read from the player after each successful play(). duration is the divisor in the
     * handler's byte estimates. The handler uses currentSong.bitrate, not this bitrate field.
     */
    private int duration, bitrate;
    private BasePlayer player;
    /**
     * Set when setSong finds too little data to start. The progress and finish handlers then call
     * play() and clear it.
     */
    private boolean pendingPlay;
    private Timer playTimer;

    /**
     * Set by resolveSong when the ring is an existing file on the device. play() never sends a
     * local source to the mp3 retry.
     */
    private boolean localSource;
    /**
     * The format resolveSong chose for the current song: "mp3", "aac", or a local file's
     * extension. Download messages must match it to affect playback.
     */
    private String format = "";
    /**
     * A one-shot request for mp3. setSong clears it in a finally block after resolveSong, so it
     * affects a single resolution only.
     */
    private boolean preferMp3;

    /**
     * Both ratios are in seconds of audio, converted to bytes as bitrate × seconds / 8. Play may
     * start, or resume, above 10 s buffered; playback pauses below 5 s.
     */
    private static final int BUFFER_RATIO_HIGH = 10;
    private static final int BUFFER_RATIO_LOW = 5;

    @Override
    public IBinder onBind(Intent intent) {
        DDLog.d(TAG, "Service: PlayerService onBind Finished!");
        return binder;
    }

    public int getCurrentSong() {
        synchronized (lock) {
            if (null == currentSong) {
                return -1;
            }
            return currentSong.rid;
        }
    }

    public String getSongSrc() {
        if (currentList != null) {
            return currentList.getListId();
        }
        return "";
    }

    public int getDuration() {
        return duration;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returned from onBind, so bound clients get this service object directly and call its public
     * methods.
     */
    public class MyBinder extends Binder {
        public PlayerService getService(){
            DDLog.d(TAG, "Service: getService finished!");
            return PlayerService.this;
        }
    }

    @Override
    public void onDownloadStart(RingCacheData song) {
        // This early check runs on the caller's thread without the lock. The handler checks the
        // rid again when it processes the message.
        if (null == currentSong || null == song || song.rid != currentSong.rid) {
            return;
        }
        // The null check and the send happen under lock, so onDestroy cannot null handler between
        // them.
        synchronized (lock) {
            if (null != handler) {
                Message msg = handler.obtainMessage(MSG_DOWNLOAD_START, song);
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onDownloadProgress(RingCacheData song) {
        if (null == currentSong || null == song || song.rid != currentSong.rid) {
            return;
        }
        synchronized (lock) {
            if (null != handler) {
                Message msg = handler.obtainMessage(MSG_DOWNLOAD_PROGRESS, song);
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onDownloadFinish(RingCacheData song) {
        DDLog.d(TAG, "PlayerService: onDownloadFinish!");
        // Not filtered by rid here; the finish handler compares it with currentSong.
        synchronized (lock) {
            if (null != handler) {
                Message msg = handler.obtainMessage(MSG_DOWNLOAD_FINISH, song);
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onDownloadCancel(RingCacheData song) {
        synchronized (lock) {
            if (null != handler) {
                Message msg = handler.obtainMessage(MSG_DOWNLOAD_UPDATE_INFO, song);
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onDownloadFailed(RingCacheData song, int reason) {
        // Every failure is posted, whatever the song, because the handler saves partial progress
        // for any rid before filtering.
        DownloadFailure failure = new DownloadFailure();
        failure.song = song;
        failure.reason = reason;
        mFiledReason = reason;

        synchronized (lock) {
            if (null != handler) {
                Message msg = handler.obtainMessage(MSG_DOWNLOAD_FAILED, failure);
                handler.sendMessage(msg);
            }
        }
    }

    private class PhoneCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Call states other than idle, off-hook and ringing post nothing.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    synchronized (lock) {
                        if (null != handler) {
                            handler.sendEmptyMessage(MSG_CALL_IDLE);
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    synchronized (lock) {
                        if (null != handler) {
                            handler.sendEmptyMessage(MSG_CALL_RINGING);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * callIn is true from ringing or off-hook until idle. While it is set, play and resume only
     * record resumeAfterCall.
     */
    private boolean callIn = false;
    private boolean resumeAfterCall = false;
    private TelephonyManager telephonyManager;

    /**
     * Called by the system when the service is first created.  Do not call this method directly.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        DDLog.d(TAG, "PlayerService onCreate.");
        // The service registers itself with the shared DownloadManager both as its listener and
        // through setPlayer.
        downloadManager = DownloadManager.getInstance(getApplicationContext());
        downloadManager.setListener(this);
        downloadManager.setPlayer(this);

        phoneListener = new PhoneCallListener();

        telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Both players report completion to onCompletion, whichever one setSong or play selects.
        PlayerManager.getInstance().getSystemPlayer().setOnCompletionListener(this);
        PlayerManager.getInstance().getMelnodexPlayer().setOnCompletionListener(this);

        // Set directly rather than through setStatus, so observers are not notified at creation.
        status = STATUS_STOPED;
        currentSong = null;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // A load failure of either native decoder is reported once per creation. isDecoderLoaded
        // then returns false, so setSong picks the system player and canStartPlay requires a full
        // download.
        if (!NativeMP3Decoder.isLoadLibSuccess()){
            Map<String, String> lastEvent = new HashMap<>();
            lastEvent.put("lib", "mad");
            StatisticsHelper.onEvent(getApplicationContext(), "LOAD_SO_ERROR", lastEvent);
        }

        if (!NativeAACDecoder.isLoadLidSuccess()){
            Map<String, String> lastEvent = new HashMap<>();
            lastEvent.put("lib", "aac");
            StatisticsHelper.onEvent(getApplicationContext(), "LOAD_SO_ERROR", lastEvent);
        }

        DDLog.d(TAG, "Service: PlayerService onCreate Finished!");
    }

    /**
     * Called by the system to notify a Service that it is no longer used and is being removed.  The
     * service should clean up any resources it holds (threads, registered
     * receivers, etc) at this point.  Upon return, there will be no more calls
     * in to this Service object and it is effectively dead.  Do not call this method directly.
     */
    @Override
    public void onDestroy() {
        DDLog.d(TAG, "PlayerService onDestroy.");
        // Playback is stopped while the players and the handler still exist, before the teardown
        // below releases them.
        if(playing) stop();
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        phoneListener = null;
        PlayerManager.getInstance().onDestroy();
        notificationManager.cancel(NOTIFICATION_ID);
        notificationManager = null;
        stopSelf();
        currentSong = null;
        // handler is nulled under lock, so timer tasks and callbacks, which check it under the
        // same lock, stop posting after this point.
        synchronized (lock) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
            DDLog.d(TAG, "ServiceOnDestroy: mHandler = null!");
        }
        DownloadManager.getInstance(getApplicationContext()).onDestroy();
        DDLog.d(TAG, "Service: onDestroy Finished!");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DDLog.d(TAG, "PlayerService onStartCommand.");
        // Handles the play/pause and next actions sent to the service. A missing intent or an
        // unknown action does nothing.
        if(intent != null){
            String action = intent.getAction();
            // The toggle pauses active playback and resumes a paused song. Any other status, such
            // as stopped, failed or downloading, restarts the song through play().
            if (action != null && action.equals(ACTION_TOGGLE_PLAY_PAUSE)) {
                if (currentSong != null){
                    if (status == STATUS_PLAY){
                        pause();
                        StatisticsHelper.onEvent(this, "CONTINUOUS_PLAY_PAUSE_IN_NOTIF");
                    } else if (status == STATUS_PAUSED){
                        resume();
                        StatisticsHelper.onEvent(this, "CONTINUOUS_PLAY_RESUME_IN_NOTIF");
                    } else {
                        if (play() == 1) {
                            DDLog.d(TAG, "fuck, current song is full from notification bar");
                            CommonUtils.umengReportError("play from notification bar. currentSong is null!");
                        }
                        StatisticsHelper.onEvent(this, "CONTINUOUS_PLAY_PLAY_IN_NOTIF");
                    }
                }
            } else if (action != null && action.equals(ACTION_TOGGLE_NEXT)) {
                // The next action always stops playback. It moves on only when continuous play is
                // on, no ringtone is being set and the list has more than one entry.
                if (currentSong != null) {
                    if (playing) {
                        stop();
                    }
                    // 连续播放
                    if (CommonUtils.isContinuousPlay() && !inSettingRingtone &&
                            currentList.size() > 1) {
                        playIndex = (playIndex + 1) % currentList.size();
                        setSong(currentList, playIndex);
                    }
                }
            }
        }

        DDLog.d(TAG, "Service: onStartCommand Finished!");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCompletion(BasePlayer mp) {
        synchronized(lock) {
            if (null != handler) {
                // Completion is posted rather than handled directly, so the stop and the next-song
                // logic run on the handler's thread.
                Message msg = handler.obtainMessage(MSG_PLAY_COMPLETE, null);
                DDLog.d(TAG, "PlayerService: send MESSAGE_PLAY_COMPLETE");
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Clears the song, the index and automatic pausing but keeps currentList. The final
     * STATUS_STOPED goes to that list's observers.
     */
    public void reset() {
        synchronized(lock) {
            DDLog.d(TAG, "reset: enter: get mLock.");
            if (playing) {
                stop();
            }
            currentSong = null;
            playIndex = -1;
            autoPaused = false;
            setStatus(STATUS_STOPED);
            DDLog.d(TAG, "reset: leave, release mLock.");
        }
    }

    /**
     * Like pause(), but it sets STATUS_DOWNLOADING so observers show buffering, and it is called
     * only from the progress tick.
     */
    public boolean autopause() {
        player.pause();
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
        setStatus(STATUS_DOWNLOADING);
        return true;
    }

    public boolean pause() {
        if (null == player) {
            return false;
        }
        player.pause();
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
        setStatus(STATUS_PAUSED);
        return true;
    }

    /**
     * During a call it only marks resumeAfterCall and returns true. The call-idle handler then
     * resumes the song.
     */
    public boolean resume() {
        if (null == player) {
            return false;
        }
        if (callIn) {
            resumeAfterCall = true;
            return true;
        }
        player.resume();

        // The previous timer is cancelled first so that only one ticker posts MSG_PROGRESS_TICK.
        // The first tick comes after one second, then one every second.
        if (playTimer != null) {
            playTimer.cancel();
        }
        playTimer = new Timer();
        playTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (null != handler) {
                        handler.sendEmptyMessage(MSG_PROGRESS_TICK);
                    }
                }
            }
        }, 1000, 1000);
        setStatus(STATUS_PLAY);
        return true;
    }

    /**
     * Order of steps: fix relative URLs, stop the old song, notify observers, resolve the ring
     * into currentSong, choose a player, then play now or wait for data.
     */
    public void setSong(DDList list, int index) {
        if (list == null) {
            return;
        }

        RingData ring = (RingData) list.get(index);
        if (ring == null) {
            return;
        }

        // A relative URL is prefixed with the list's base URL. The startsWith test keeps a second
        // call from adding it twice: base "x/" and "a.aac" become "x/a.aac" once.
        String baseUrl = list.getBaseURL();
        if (baseUrl != null && baseUrl.length() > 0) {
            if (ring.lowAACURL != null && ring.lowAACURL.length() > 0
                    && !ring.lowAACURL.startsWith(baseUrl)) {
                ring.lowAACURL = baseUrl + ring.lowAACURL;
            }
            if (ring.highAACURL != null && ring.highAACURL.length() > 0
                    && !ring.highAACURL.startsWith(baseUrl)) {
                ring.highAACURL = baseUrl + ring.highAACURL;
            }
            if (ring.mp3URL != null && ring.mp3URL.length() > 0
                    && !ring.mp3URL.startsWith(baseUrl)) {
                ring.mp3URL = baseUrl + ring.mp3URL;
            }
        }

        synchronized(lock) {
            DDLog.d(TAG, "SetSong: enter, get mLock.");

            if (playing) {
                stop();
            }

            // Observers are told the old list was cancelled before the switch. The callback uses
            // the list and index captured when it is queued.
            if (currentList != list) {
                if (currentList != null) {
                    final DDList oldList = currentList;
                    final int oldIndex = playIndex;
                    MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_PLAY_STATUS, new
                            MessageManager
                            .Caller<IPlayStatusObserver>() {
                        @Override
                        public void call() {
                            ob.onCancelPlay(oldList.getListId(), oldIndex);
                        }
                    });

                }
                currentList = list;
            }

            playIndex = index;
            // Unlike the cancel notification above, this caller reads currentList and playIndex
            // when it runs, not when it is queued.
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_PLAY_STATUS, new MessageManager.Caller<IPlayStatusObserver>() {
                @Override
                public void call() {
                    ob.onSetPlay(currentList.getListId(), playIndex);
                }
            });

            autoPaused = false;
            // 清除可能已经存在的播放完成消息
            handler.removeMessages(MSG_PLAY_COMPLETE);
            RingCacheData song = null;
            // If resolveSong throws, song stays null and the status becomes STATUS_FAILED. The
            // finally block clears preferMp3 in every case.
            try {
                song = resolveSong(ring, preferMp3);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                preferMp3 = false;
            }

            if (null == song) {
                setStatus(STATUS_FAILED);
                return;
            }
            // currentSong is set before the list checks below. On their early returns the song is
            // current, but nothing plays and the status is unchanged.
            currentSong = song;

            // For these two list ids, some entries only show a toast and are not played. That
            // depends on the ctcid prefix, or on a cid that is empty or not 32 characters long.
            if (list.getListId().equals("ctcc_cailing")) {
                if (ring.ctcid.startsWith("81007")) {
                    KwToast.show("该彩铃暂时无法试听");
                    return;
                }
            } else if (list.getListId().equals("cmcc_cailing")) {
                if (ring.cid.equals("") || ring.cid.length() != 32) {
                    KwToast.show("该彩铃为移动赠送彩铃，可以设置但无法试听");
                    return;
                }
            }

            // The system player takes complete files, and every file when a native decoder is
            // missing. Otherwise the player from getMelnodexPlayer handles partial downloads.
            if (isDownloadComplete(currentSong) || !isDecoderLoaded()) {
                DDLog.d(TAG, "play complete resource.");
                player = PlayerManager.getInstance().getSystemPlayer();
            } else {
                DDLog.d(TAG, "play incomplete resource.");
                player = PlayerManager.getInstance().getMelnodexPlayer();
            }

            DDLog.d("TAG", "setSong: currentSong rid = " + currentSong.rid);
            HttpRequest.httpMelnodexLog("play_music", "play", "&rid=" + currentSong.rid + "&listid=" +
                    currentList.getListId() + "&listtype=" + currentList.getListType().toString());

            // If canStartPlay is false, pendingPlay makes the later download-progress or
            // download-finish message start playback.
            if (canStartPlay(currentSong)) {
                pendingPlay = false;
                if(play() == 1) {
                    CommonUtils.umengReportError("play from PlayerService setSong, currentSong is null!");
                }
            } else {
                pendingPlay = true;
                setStatus(STATUS_DOWNLOADING);
            }
            DDLog.d(TAG, "SetSong: leave, release mLock.");
        }
    }

    private boolean isDecoderLoaded() {
        return NativeAACDecoder.isLoadLidSuccess() && NativeMP3Decoder.isLoadLibSuccess();
    }

    /**
     * True only for a positive size that is fully downloaded.
     */
    private boolean isDownloadComplete(RingCacheData song) {
        return (currentSong.downSize == currentSong.totalSize && currentSong.totalSize > 0);
    }

    private void setSongPreferMp3(DDList list, int index) {
        preferMp3 = true;
        setSong(list, index);
    }

    /**
     * Observers receive the list id and playIndex as read when the queued caller runs. No observer
     * is told when there is no list.
     */
    public void setStatus(final int status) {
        this.status = status;
        if (currentList != null) {
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_PLAY_STATUS, new MessageManager
                    .Caller<IPlayStatusObserver>() {
                @Override
                public void call() {
                    ob.onStatusChange(currentList.getListId(), playIndex, 0);
                }
            });
        }

        // The value -12 is a download failure reason stored by onDownloadFailed. It is cleared
        // once the toast is shown, so the toast appears once per such failure.
        if (mFiledReason == -12) {
            mFiledReason = 0;
            KwToast.show(R.string.sdcard_full);
        }
    }

    /**
     * Clears resumeAfterCall, so a call that ends after a stop does not restart playback. It
     * returns true even when there is no player.
     */
    public boolean stop() {
        if (null != player) {
            player.stop();
        }
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
        playing = false;
        resumeAfterCall = false;
        setStatus(STATUS_STOPED);
        return true;
    }

    /**
     * 播放当前歌曲
     *
     * @return 0: 开始播放（来电中则等通话结束后播放）
     * 1: 当前歌曲为空
     * 2: 当前歌曲没有存放路径
     * 3: 播放器为空
     * 4: 播放失败（非本地且非mp3时改用mp3格式重试）
     */
    public int play() {
        // Checks run in order: active call, missing song, missing path, missing player. A call
        // defers the play and still returns 0. The player chosen by setSong is then replaced
        // according to isDownloadComplete.
        StatisticsHelper.onEvent(this.getApplicationContext(), "EVENT_RING_PLAY");
        DDLog.d(TAG, "PlayerService: play!");
        if (callIn) {
            resumeAfterCall = true;
            DDLog.w(TAG, "play failed, mCallIn == true");
            return 0;
        }

        if (null == currentSong) {
            CommonUtils.umengReportError("currentSong is null when Play!");
            DDLog.w(TAG, "play failed, currentSong == null");
            return 1;
        }

        if (null == currentSong.getSongPath()) {
            CommonUtils.umengReportError("currentSong.getSongPath is null when Play!");
            DDLog.w(TAG, "play failed, currentSong.getSongPath() == null");
            return 2;
        }

        if (null == player) {
            DDLog.w(TAG, "play failed, mPlayer == null");
            CommonUtils.umengReportError("mPlayer is null when Play!");
            return 3;
        }

        if (isDownloadComplete(currentSong)) {

            DDLog.i(TAG, "download finished data or local data");
            player = PlayerManager.getInstance().getSystemPlayer();
            if (player.play(currentSong.getSongPath()) != 0) {
                DDLog.w(TAG, "system player play failed!");

                // An online ring that is not mp3 is retried as mp3 through MSG_RETRY_MP3, which
                // runs setSong again. Local files, and rings already in mp3, fail for good.
                if (!localSource && !format.equals("mp3")) {
                    DDLog.i(TAG, "retry mp3 format");
                    handler.sendEmptyMessage(MSG_RETRY_MP3);
                } else {
                    DDLog.e(TAG, "melnodex player play failed! final fail!!");
                    setStatus(STATUS_FAILED);
                }

                return 4;
            }
        } else {

            DDLog.i(TAG, "download unfinished data");
            player = PlayerManager.getInstance().getMelnodexPlayer();
            if (player.play(currentSong.getSongPath()) != 0) {
                DDLog.w(TAG, "melnodex player play failed");

                if (!localSource && !format.equals("mp3")) {
                    DDLog.i(TAG, "retry mp3 format");
                    handler.sendEmptyMessage(MSG_RETRY_MP3);
                } else {
                    DDLog.e(TAG, "melnodex player play failed! final fail!!");
                    setStatus(STATUS_FAILED);
                }

                return 4;
            }
        }

        // Reached only after the chosen player accepted the path. duration and bitrate are read
        // only now, after the player has opened the file.
        playing = true;
        duration = player.getDuration();
        bitrate = player.getBitrate();

        DDLog.d(TAG, "PlayerService: play success: duration = " + duration + ", bitrate = " + bitrate);
        if (playTimer != null) {
            playTimer.cancel();
        }
        // A fresh timer starts the one-second progress ticks that check the buffer against
        // BUFFER_RATIO_LOW.
        playTimer = new Timer();

        playTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (null != handler) {
                        handler.sendEmptyMessage(MSG_PROGRESS_TICK);
                    }
                }
            }
        }, 1000, 1000);
        setStatus(STATUS_PLAY);
        return 0;
    }

    /**
     * Playback can start once the whole file is downloaded, or once more than BUFFER_RATIO_HIGH
     * seconds are buffered with both decoders loaded. At 128000 bps that means more than 160,000
     * bytes.
     */
    private boolean canStartPlay(RingCacheData song) {
        boolean downloadedAll = song.downSize == song.totalSize;

        boolean downloadedEnough = song.bitrate > 0 &&
                song.downSize > song.bitrate * BUFFER_RATIO_HIGH / 8 && isDecoderLoaded();

        return downloadedEnough || downloadedAll;
    }

    /**
     * Returns null when a local or made ring's file is missing and there is nothing to fetch. It
     * also sets format and localSource as side effects that play() and the handler read
     * afterwards.
     */
    private RingCacheData resolveSong(RingData data, boolean forceMp3) {
        /*
        * 1，制作的铃声，本地存在
        * 2，制作的铃声，本地不存在，但是优铃有，下载
        * 3，本地已存在的铃声
        * 4，在线铃声
        * */
        boolean cmccCailing = false;   // 移动彩铃
        boolean ctccCailing = false;   // 电信彩铃
        localSource = false;

        // Sets the cmccCailing or ctccCailing flag when that id is present and its media flag is
        // 0. The cid check comes first, so at most one flag is set.
        if (!data.cid.equals("") && data.hasmedia == 0) {
            cmccCailing = true;
            DDLog.d(TAG, "SetSong: current ring is cmcc cailing");
        } else if (!data.ctcid.equals("") && data.cthasmedia == 0) {
            ctccCailing = true;
            DDLog.d(TAG, "SetSong: current ring is ctcc cailing");
        }
        File file;
        if (data instanceof MakeRingData) { // 制作的铃声
            DDLog.d(TAG, "制作的铃声");
            MakeRingData makeRingData = (MakeRingData) data;
            file = new File(makeRingData.localPath);
            if (file.exists()) {
                DDLog.d(TAG, "本地存在, path:" + makeRingData.localPath);
                String ext = FileUtils.getFileExtension(makeRingData.localPath);
                // The made ring's rid string is parsed to an int, with 0 passed as the fallback
                // for FormatUtils.String2Int.
                int id = FormatUtils.String2Int(makeRingData.rid, 0);
                format = ext;
                localSource = true;
                // Down size and total size are both the file length, so a non-empty file counts as
                // complete and plays on the system player. The bitrate is fixed at 128000.
                RingCacheData cacheData = new RingCacheData(makeRingData.name, makeRingData.artist,
                        id, (int) file.length(), (int) file.length(), 128000, ext, "");
                cacheData.setPath(makeRingData.localPath);
                return cacheData;
            } else if (!makeRingData.rid.equals("")) {
                // 制作的铃声，但本地没有，线上有，使用mp3播放
                format = "mp3";
                DDLog.d(TAG, "mCurFormat = mp3");
                // No local file, but the ring has a rid, so it is fetched as mp3 through
                // downloadManager.
                return downloadManager.getSong(data, format);
            } else {
                // 制作的铃声，但本地没有，线上也没有，无法播放
                DDLog.e(TAG, "制作的铃声，但本地没有，线上也没有，无法播放");
                return null;
            }
        } else if (!data.localPath.equals("")) { // 本地存在
            file = new File(data.localPath);
            if (file.exists()) {
                DDLog.d(TAG, "本地存在, path:" + data.localPath);
                String ext = FileUtils.getFileExtension(data.localPath);
                format = ext;
                localSource = true;
                // Local files that are not made rings get rid 0.
                RingCacheData cacheData = new RingCacheData(data.name, data.artist, 0,
                        (int) file.length(), (int) file.length(), 128000, ext, "");
                cacheData.setPath(data.localPath);
                return cacheData;
            } else {
                return null;
            }
        } else {    // 优铃上的
            DDLog.d(TAG, "在线铃声");
            // Format priority for online rings: either cailing flag or forceMp3 gives mp3;
            // otherwise an AAC URL gives aac, an MP3 URL gives mp3, and aac is the fallback.
            if (cmccCailing || ctccCailing) {
                // 彩铃使用mp3
                format = "mp3";
            } else {
                if (forceMp3) {
                    format = "mp3";
                } else if (data.hasAACUrl()) {
                    format = "aac";
                } else if (data.hasMP3Url()) {
                    format = "mp3";
                } else {
                    format = "aac"; // 即使没有歌曲路径，默认返回一个下载数据
                }
            }

            DDLog.d(TAG, "mCurFormat = " + format);
            return downloadManager.getSong(data, format);
        }
    }
}
