/*
 * Makes a ring the system ringtone, notification sound, alarm sound or a contact's ringtone, and
 * reports the outcome to the user in toasts. One shared instance is created by
 * getInstance(Context), which also registers it as the download listener. setDefaultRingTone and
 * setContactRingTone store the ring in currentRing. If the ring's cached file is complete they
 * call setRing at once; otherwise they set waitingForDownload and pendingSetType, and a later
 * onDownloadFinish resumes setRing through RingToneHandler. setRing inserts the file into the
 * media store once through buildRingtoneUri, applies that uri for each flag bit, records the
 * choice in SharedPref and notifies ring-change observers. The static setRingTone does a separate
 * insert-and-apply from a file path and uses no instance state.
 */
package com.soldaren.util;

import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.soldaren.App;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingCacheData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.DDLog;
import com.soldaren.base.log.Logger;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.IDownloadListener;
import com.soldaren.core.observers.IRingChangeObserver;
import com.soldaren.ringtone.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Of the download callbacks, only onDownloadFinish does any work; it is how a deferred ring
 * setting resumes.
 */
public class SetRingTone implements IDownloadListener{
    private static final String TAG = "SetRingTone";

    //铃声设置类型
    public static final int SET_TYPE_RINGTONE = 1;
    /**
     * Each type is a distinct bit, so callers can OR them together; for example SET_TYPE_RINGTONE
     * | SET_TYPE_ALARM is 1 | 4 = 5. setRing tests only the ringtone, notification, alarm and
     * contact bits. The other bits change only the waiting hint in setDefaultRingTone and the mask
     * passed to observers.
     */
    public static final int SET_TYPE_NOTIFICATION = 1 << 1;
    public static final int SET_TYPE_ALARM = 1 << 2;
    public static final int SET_TYPE_CONTACT = 1 << 3;
    public static final int SET_TYPE_CAILING = 1 << 4; //彩铃
    public static final int SET_TYPE_RINGTONE2 = 1 << 5; //副卡铃声
    public static final int SET_TYPE_SMS = 1 << 6;  //短信
    public static final int SET_TYPE_SMS2 = 1 << 7; //副卡短信

    // 设置铃声过程中，只在该类中会用到的消息定义
    private static final int MSG_ERROR = 1001;
    /**
     * MSG_ERROR shows a fixed error text, while MSG_HINT shows whatever String is carried in
     * msg.obj.
     */
    private static final int MSG_HINT = 1002;

    // 铃声下载完成，继续等待中的铃声设置
    private static final int MSG_DOWNLOAD_FINISH = 2000;


    /**
     * Holds the instance through a weak reference, so a queued message does not keep it alive;
     * once the instance has been collected, every message is dropped.
     */
    private static class RingToneHandler extends Handler{
        private WeakReference<SetRingTone> toneRef;

        public RingToneHandler(SetRingTone tone) {
            this.toneRef = new WeakReference<SetRingTone>(tone);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String str = null;
            SetRingTone tone = toneRef.get();
            if (null == tone) {
                return;
            }

            switch (msg.what) {
                case MSG_ERROR:
                    Toast.makeText(tone.context, tone.context.getResources().getText(R.string.set_ring_error_message), Toast.LENGTH_LONG).show();
                    break;
                case MSG_HINT:
                    str = (String) msg.obj;
                    Toast.makeText(tone.context, str, Toast.LENGTH_LONG).show();
                    break;
                case MSG_DOWNLOAD_FINISH:
                    // 只有正在等待同一首铃声下载完成时，才继续进行设置
                    RingCacheData data = (RingCacheData) msg.obj;
                    // A finish message continues only if a ring is selected, a setting is still
                    // waiting and the finished download has the same rid; finishes for other
                    // downloads are ignored.
                    if (tone.currentRing == null) {
                        break;
                    }

                    if (!tone.waitingForDownload) {
                        break;
                    }

                    if (data.rid != tone.currentRing.getRid()) {
                        break;
                    }

                    // waitingForDownload is cleared after setRing whether or not it succeeded, so
                    // a failed attempt is not retried on a later finish.
                    tone.setRing(tone.pendingSetType);
                    tone.waitingForDownload = false;
                    break;
                default:
                    break;
            }
        }
    }


    private static SetRingTone instance = null;

    /**
     * Filled by buildRingtoneUri from the cache data, then passed by setRing to the
     * SystemRingtoneUtils helpers.
     */
    private String currentSongPath;
    private RingData currentRing;

    // 用于保存当前设置铃声是为了哪个联系人设置
    private HashMap<String, Integer> contactIds;

    // 是否等待当前铃声下载完成后再进行设置
    private boolean waitingForDownload = false;
    // 当前等待下载完成的铃声，需要设置的类型
    private int pendingSetType;

    private Context context;
    /**
     * Created during field initialisation with the no-argument Handler constructor, so it is bound
     * to the looper of the thread that constructs the instance.
     */
    private RingToneHandler messageHandler = new RingToneHandler(this);


    // 用于收藏铃声时的统计。
    private String logSource;
    /**
     * logSource and logExtra are stored by setDefaultRingTone and setContactRingTone and are read
     * only by logFavorite.
     */
    private String logExtra;

    /**
     * The context kept here supplies every toast, resource string, content resolver and preference
     * write.
     */
    private SetRingTone(Context context) {
        contactIds = new HashMap<>();
        this.context = context;
    }

    /**
     * Lazy creation, synchronized so that two threads cannot both build an instance. Only the
     * context from the first call is kept, and the instance registers with DownloadManager only on
     * that first creation.
     */
    public static synchronized SetRingTone getInstance(Context context) {
        if (instance == null) {
            instance = new SetRingTone(context);
            DownloadManager downloadManager = DownloadManager.getInstance(context);
            downloadManager.setListener(instance);

            DDLog.d(TAG, "getInstance: SetRingTone created!");
        }

        return instance;
    }

    /**
     * Never creates anything; it returns null before the first getInstance(Context) call and after
     * onDestroy.
     */
    public static SetRingTone getInstance() {
        if (instance != null) {
            return instance;
        }
        else {
            return null;
        }
    }

    /**
     * 该接口没有主动调用，只是作为监听下载的回调
     * @param data
     */
    @Override
    public void onDownloadStart(RingCacheData data) {

    }

    @Override
    public void onDownloadProgress(RingCacheData data) {

    }

    @Override
    public void onDownloadCancel(RingCacheData data) {

    }

    @Override
    public void onDownloadFailed(RingCacheData data, int errorCode) {

    }

    @Override
    public void onDownloadFinish(RingCacheData data) {
        // Forwards the event through the handler, so the rid check and setRing run on the
        // handler's thread rather than on the thread that reported the download.
        Message msg = messageHandler.obtainMessage(MSG_DOWNLOAD_FINISH, data);
        messageHandler.sendMessage(msg);
    }

    ///////////////////////////////////////////////////////////////////////////
    /////////////////////////// functions ///////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    /**
     * <p>Title: setRingTone</p>
     * <p>Description: 根据给定的路径名将铃声设置为系统铃声。允许外界在任意地点进行设置。</p>
     *
     */
    public static boolean setRingTone(int rintoneType, String filePath, String title,
                               String artist, String duration) {
        // Works from an explicit path using App.getContext(), and on any failure returns false
        // without showing a toast.
        File ringFile = new File(filePath);

        int fileSize = 0;
        // available() on a freshly opened stream serves as the file size. A missing file throws
        // FileNotFoundException, which is an IOException, and the method returns false.
        try {
            FileInputStream fis = new FileInputStream(filePath);
            fileSize = fis.available();
            fis.close();

        } catch (IOException e) {
            e.printStackTrace();

            DDLog.e(TAG, "ringtone file missing!");
            return false;
        }

        DDLog.d(TAG,"ringtone path: " + ringFile.getAbsolutePath());

        String formatString = FileUtils.getFileExtension(filePath);

        ContentValues values = new ContentValues();
        // The extension is compared case-sensitively with equals, while buildRingtoneUri uses
        // equalsIgnoreCase.
        if (formatString.equals("mp3")) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        }
        else if(formatString.equals("aac")){
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/aac");
        }
        else{
            DDLog.e(TAG, "format data not support");
            return false;
        }

        values.put(MediaStore.MediaColumns.DATA, ringFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.SIZE, fileSize);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        // The duration string is stored as given, so the caller must already supply milliseconds.
        values.put(MediaStore.Audio.Media.DURATION, duration); // in millisecond
        // Setting all three IS_ flags lets the entry appear in the ringtone, notification and
        // alarm pickers, and IS_MUSIC false keeps it out of music listings.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringFile.getAbsolutePath());
        if (uri == null) {
            DDLog.d(TAG, "setringtone:uri is NULL!");
            return false;
        }

        DDLog.d(TAG, "uri encoded = " + uri.toString());
        DDLog.d(TAG, "uri decoded = " + uri.getPath());

        try {
            // Any existing row for the same file path is removed first, so setting the same file
            // twice does not leave duplicate rows. A failed delete is ignored.
            String where = MediaStore.MediaColumns.DATA + "=\"" + ringFile.getAbsolutePath() + "\"";
            App.getContext().getContentResolver().delete(uri, where, null);
        } catch (Exception e) {
            // 删除失败时忽略，继续插入
        }
        Uri newUri;
        try {
            newUri = App.getContext().getContentResolver().insert(uri, values);
        } catch (Exception e) {
            return false;
        }
        if (newUri == null) {
            DDLog.d(TAG, "setringtone: newURI is NULL!");
            return false;
        }

        // rintoneType is a RingtoneManager type. TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM
        // are 1, 2 and 4, the same values as the first three SET_TYPE_ constants.
        RingtoneManager.setActualDefaultRingtoneUri(App.getContext(), rintoneType, newUri);
        return true;
    }

    /**
     * Drops queued toasts and pending finish messages, then clears the singleton, so the next
     * getInstance(Context) builds a fresh instance and registers it again.
     */
    public void onDestroy() {
        if (messageHandler != null)
            messageHandler.removeCallbacksAndMessages(null);

        instance = null;
    }

    /**
     * <p>Title: setContactRingTone</p>
     * <p>Description: 设置联系人铃声</p>
     *
     * 注意，该方法用于在通讯录->设置铃声时使用，用户需要先在HashMap中指定联系人id与设置方式（0为默认铃声，1为当前铃声）。
     * @param contactlist
     * @param ring
     * @param logSource
     * @param logExtra
     */
    public void setContactRingTone(HashMap<String, Integer> contactlist, RingData ring, String logSource, String logExtra) {
        // Replaces the previous contact map. Each value is 0 to reset that contact to the default
        // ringtone or 1 to give it this ring, and the map stays in use until the next call.
        contactIds.clear();
        contactIds.putAll(contactlist);
        waitingForDownload = false;
        currentRing = ring;
        this.logSource = logSource;
        this.logExtra = logExtra;

        // A null result means a made ring with no local file and no rid, or a ring that
        // DownloadManager did not return.
        RingCacheData data = getRingCacheData();
        if (null == data) {
            DDLog.e(TAG, "不应该为空，找漏洞吧！");
            messageHandler.sendEmptyMessage(MSG_ERROR);
            return;
        }

        // A ring counts as complete only when the downloaded size has reached a non-negative
        // total. For example, 500000/500000 is set now, 200000/500000 waits, and a total of -1
        // also waits.
        if (data.downSize >= data.totalSize && data.totalSize >= 0) {
            // 该铃声已经下载完毕
            this.setRing(SET_TYPE_CONTACT);
        } else {
            // Only one setting can be pending. A later setDefaultRingTone or setContactRingTone
            // call resets waitingForDownload and so replaces this one.
            waitingForDownload = true;
            pendingSetType = SET_TYPE_CONTACT;
            Message msg = new Message();
            msg.what = MSG_HINT;
            msg.obj = context.getResources().getString(R.string.set_ring_not_down_finish_hint);
            msg.obj = msg.obj + context.getResources().getString(R.string.set_ring_contact);
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * <p>Title: setDefaultRingTone</p>
     * <p>Description: 不管铃声文件是否下载完毕，直接进行铃声设置，已下载完毕在直接设置，
     *                 如果没有下载完毕，等下载完后再进行设置。</p>
     *
     */
    public void setDefaultRingTone(int settype, RingData ring, String logSource, String logExtra) {
        // Resetting the flag discards any earlier pending setting. contactIds is left as it is, so
        // a SET_TYPE_CONTACT bit here reuses the map from the last setContactRingTone call.
        waitingForDownload = false;
        currentRing = ring;
        this.logSource = logSource;
        this.logExtra = logExtra;

        RingCacheData data = getRingCacheData();
        if (null == data) {
            DDLog.e(TAG, "不应该为空，找漏洞吧！");
            messageHandler.sendEmptyMessage(MSG_ERROR);
            return;
        }

        DDLog.d(TAG, "type = " + settype);

        if (data.downSize >= data.totalSize && data.totalSize >= 0) {
            // 该铃声已经下载完毕
            setRing(settype);
        } else {
            DDLog.d(TAG, "铃声尚未下载完成，下载完之后再设置铃声");
            waitingForDownload =true;
            pendingSetType = settype;

            Message msg = new Message();
            msg.what = MSG_HINT;
            msg.obj = context.getResources().getString(R.string.set_ring_not_down_finish_hint);
            // The hint appends one phrase for each group of bits. For example, settype 5 (ringtone
            // | alarm) adds the incoming-call text and then the alarm text; SET_TYPE_CAILING adds
            // nothing.
            if ((settype & SET_TYPE_RINGTONE) != 0 || (settype & SET_TYPE_RINGTONE2) != 0){
                msg.obj = msg.obj + context.getResources().getString(R.string.set_ring_incoming_call);
            }

            if ((settype & SET_TYPE_NOTIFICATION) != 0 || (settype & SET_TYPE_SMS) != 0 || (settype & SET_TYPE_SMS2) != 0) {
                msg.obj = msg.obj + context.getResources().getString(R.string.set_ring_message);
            }

            if ((settype & SET_TYPE_ALARM) != 0) {
                msg.obj = msg.obj = msg.obj + context.getResources().getString(R.string.set_ring_alarm);
            }

            messageHandler.sendMessage(msg);
        }
    }

    /**
     * <p>Title: setRing</p>
     * <p>Description: 直接进行铃声设置，如果铃声文件没有下载完毕，则设置失败，
     *                 和setDefaultRingTone配合，让调用的地方加入等待下载完成的机制</p>
     *
     */
    public boolean setRing(int type) {
        // Does not check whether the download is complete, since the callers do that. It returns
        // false only when buildRingtoneUri fails, which has already posted the error toast;
        // otherwise it returns true.
        DDLog.d(TAG, "in setRing");

        // One media-store insert yields a single uri that is reused for every selected type.
        Uri uri = buildRingtoneUri();
        if (uri == null) {
            return false;
        }

        // For each selected kind, the ring's rid and name are saved so the choice can be read back
        // later. The uri is then applied either through the vendor helper or through
        // SystemRingtoneUtils plus RingtoneManager.
        if ((type & SET_TYPE_RINGTONE) != 0){
            SharedPref.savePrefString(context, SharedPref.USER_RING_PHONE_SEL, currentRing.rid);
            SharedPref.savePrefString(context, SharedPref.USER_RING_PHONE_SEL_NAME, currentRing.name);

            // When the vendor check passes, the vendor helper receives the whole type mask and the
            // RingtoneManager call is skipped.
            if (GioneeUtil.isGionee()) {
                GioneeUtil.setRingTone(context, uri, type);
            } else {
                SystemRingtoneUtils.setManufacturerRingtoneRing(context, uri, currentSongPath);
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
            }
        }
        if ((type & SET_TYPE_NOTIFICATION) != 0){
            SharedPref.savePrefString(context, SharedPref.USER_RING_NOTIF_SEL, currentRing.rid);
            SharedPref.savePrefString(context, SharedPref.USER_RING_NOTIF_SEL_NAME, currentRing.name);

            if (GioneeUtil.isGionee()) {
                GioneeUtil.setRingTone(context, uri, type);
            } else {
                SystemRingtoneUtils.setManufacturerSmsRing(context, uri, currentSongPath);
                // For one brand, only the SystemRingtoneUtils call applies the notification sound,
                // and the RingtoneManager default is not written.
                if(!Build.BRAND.equalsIgnoreCase("OPPO")){
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
                }
            }
        }

        if ((type & SET_TYPE_ALARM) != 0){
            SharedPref.savePrefString(context, SharedPref.USER_RING_ALARM_SEL, currentRing.rid);
            SharedPref.savePrefString(context, SharedPref.USER_RING_ALARM_SEL_NAME, currentRing.name);

            if (GioneeUtil.isGionee()) {
                GioneeUtil.setRingTone(context, uri, type);
            } else {
                SystemRingtoneUtils.setManufacturerAlarmRing(context, uri, currentSongPath);
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
            }
        }

        if ((type & SET_TYPE_CONTACT) != 0){
            applyContactRingtones(uri);
        }

        // Observers receive the mask asynchronously. currentRing is read when call() runs, not
        // captured here, so a newer request made in between would be the one they see.
        final int setType = type;
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_RING_CHANGE, new MessageManager.Caller<IRingChangeObserver>() {
            @Override
            public void call() {
                ob.onRingtoneChanged(setType, currentRing);
            }
        });


        // The success text is the hint followed by each applied kind and a space, and each kind
        // also logs a statistics event. For example, type 5 yields hint + incoming-call + " " +
        // alarm + " ".
        Message msg = new Message();
        msg.what = MSG_HINT;
        msg.obj = context.getResources().getString(R.string.set_ring_hint);

        if ((type & SET_TYPE_RINGTONE) != 0){
            msg.obj = msg.obj + context.getResources().getString(R.string.set_ring_incoming_call);
            msg.obj = msg.obj + " ";

            StatisticsHelper.onEvent(context, "EVENT_SET_RING_SUCCESS", "来电铃声");
        }

        if ((type & SET_TYPE_NOTIFICATION) != 0){
            msg.obj = msg.obj + context.getResources().getString(R.string.set_ring_message);
            msg.obj = msg.obj + " ";

            StatisticsHelper.onEvent(context, "EVENT_SET_RING_SUCCESS", "短信铃声");
        }

        if ((type & SET_TYPE_ALARM) != 0){
            msg.obj = msg.obj + context.getResources().getString(R.string.set_ring_alarm);
            msg.obj = msg.obj + " ";

            StatisticsHelper.onEvent(context, "EVENT_SET_RING_SUCCESS", "闹铃铃声");
        }

        if ((type & SET_TYPE_CONTACT) != 0){
            msg.obj = msg.obj + context.getResources().getString(R.string.set_ring_contact);
        }

        messageHandler.sendMessage(msg);

        return true;
    }

    // 将当前铃声文件插入媒体库，返回其uri；失败时发送错误消息并返回null
    private Uri buildRingtoneUri() {
        // Every failure path posts MSG_ERROR and returns null, so callers only need to check for
        // null.
        RingCacheData data = getRingCacheData();
        if (null == data) {
            DDLog.e(TAG, "data is null");
            messageHandler.sendEmptyMessage(MSG_ERROR);
            return null;
        }

        // This side effect provides the path that setRing passes to the SystemRingtoneUtils
        // helpers.
        currentSongPath = data.getSongPath();
        File ringFile = new File(currentSongPath);
        int fileSize = 0;
        try {
            FileInputStream fis = new FileInputStream(currentSongPath);
            fileSize = fis.available();
            fis.close();

        } catch (IOException e) {
            e.printStackTrace();

            DDLog.e(TAG, "ringtone file missing!");
            messageHandler.sendEmptyMessage(MSG_ERROR);
            return null;
        }

        DDLog.d(TAG,"ringtone path: " + ringFile.getAbsolutePath());

        ContentValues values = new ContentValues();
        String format = data.format;
        // A null or empty format is treated as mp3, and "MP3" or "Aac" match regardless of case;
        // any other format aborts.
        if (null == format || format.length() == 0) {
            // 没有记录format时，默认为mp3
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        }
        else if (data.format.equalsIgnoreCase("mp3")) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        }
        else if(data.format.equalsIgnoreCase("aac")){
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/aac");
        }
        else{
            DDLog.e(TAG, "format data not support");
            messageHandler.sendEmptyMessage(MSG_ERROR);
            return null;
        }

        values.put(MediaStore.MediaColumns.DATA, ringFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, currentRing.name);
        values.put(MediaStore.MediaColumns.SIZE, fileSize);
        values.put(MediaStore.Audio.Media.ARTIST, currentRing.artist);
        // The ring's duration is taken as seconds, so 30 is stored as 30000.0 milliseconds.
        values.put(MediaStore.Audio.Media.DURATION, currentRing.duration * 1000.0); // in millisecond
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringFile.getAbsolutePath());
        if (uri == null) {
            DDLog.d(TAG, "setringtone:uri is NULL!");
            messageHandler.sendEmptyMessage(MSG_ERROR);
            return null;
        }

        DDLog.d(TAG, "uri encoded = " + uri.toString());
        DDLog.d(TAG, "uri decoded = " + uri.getPath());

        try {
            String where = MediaStore.MediaColumns.DATA + "=\"" + ringFile.getAbsolutePath() + "\"";
            // Clearing an earlier row for the same path avoids duplicate media entries. A failure
            // here is reported through CommonUtils, and the insert still goes ahead.
            context.getContentResolver().delete(uri, where, null);
        } catch (Exception e) {
            // 删除失败只做上报，继续插入
            CommonUtils.umengReportError("delete media uri error! uri = " + uri.toString() + "\n" + "path = " + ringFile.getAbsolutePath() + "\n" + Logger.getStackTraceString(e));
        }
        Uri ringUri;
        try {
            // Unlike a failed delete, a failed insert is reported and aborts, because there is no
            // uri to apply.
            ringUri = context.getContentResolver().insert(uri, values);
        } catch (Exception e) {
            CommonUtils.umengReportError("insert media uri error! uri = " + uri.toString() + "\n" + "path = " + ringFile.getAbsolutePath() + "\n" + Logger.getStackTraceString(e));
            messageHandler.sendEmptyMessage(MSG_ERROR);
            return null;
        }
        if (ringUri == null) {
            DDLog.d(TAG, "setringtone: newURI is NULL!");
            messageHandler.sendEmptyMessage(MSG_ERROR);
            return null;
        }
        return ringUri;
    }

    /**
     * 给指定联系人设置铃声：值为0的设置为默认铃声，值为1的设置为当前铃声
     */
    private boolean applyContactRingtones(Uri uri) {
        // Each contact with value 0 gets the system default ringtone, each with value 1 gets the
        // new uri, and any other value is skipped. Failures for single contacts are only printed,
        // so the method always returns true.
        for (Object o : contactIds.keySet()) {
            String id = (String) o;
            if (contactIds.get(id) == 0) {
                setContactRingtoneDefault(id);
            } else  if (contactIds.get(id) == 1) {
                setContactRingtoneUri(id, uri);
            }
        }

        return true;
    }

    private boolean setContactRingtonePath(String id, String fspath){
        try {
            // Writes the audio collection uri that getContentUriForPath returns for the path, and
            // returns false on any exception.
            Uri contactrul = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);
            ContentValues values = new ContentValues();
            String uri = MediaStore.Audio.Media.getContentUriForPath(fspath).toString();
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri);
            context.getContentResolver().update(contactrul, values, null, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 将联系人铃声设置为指定的uri
     * @param id
     * @param ringtone_uri
     * @return
     */
    private boolean setContactRingtoneUri(String id, Uri ringtone_uri) {
        // 其实是更新id这个这个人的数据，
         try {
             // The contact row is addressed by appending the id to Contacts.CONTENT_URI. Any
             // exception, such as a SecurityException when contact write permission is missing,
             // makes the method return false.
             Uri contactrul = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);
             ContentValues values = new ContentValues();
             values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtone_uri.toString());
             context.getContentResolver().update(contactrul, values, null, null);
             return true;
         } catch (Exception e) {
             e.printStackTrace();
             return false;
         }
    }

    /**
     * 设置为默认铃声
     * @param id
     * @return
     */
    private boolean setContactRingtoneDefault(String id) {
        // 其实是更新id这个这个人的数据，
        try {
            Uri contactrul = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);
            ContentValues values = new ContentValues();
            // Stores the current default ringtone uri explicitly rather than clearing the field.
            // If getActualDefaultRingtoneUri returns null, toString throws, which is caught and
            // returns false.
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE).toString());
            context.getContentResolver().update(contactrul, values, null, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取当前铃声的缓存数据
     *
     * @return 如果当前铃声是已合成铃声文件，返回一临时值，该值下载进度为完成下载，下载总数为下载完成数。只用于检查合成铃声文件是否存在就可。
     *  在相当于已下载完成；如果是其他铃声，返回下载管理中的缓存数据
     */
    private RingCacheData getRingCacheData() {
        // Decides which cache record the completeness check in the callers should use.
        RingCacheData data;

        // 判断是否为制作铃声
        if (currentRing instanceof MakeRingData) {
            MakeRingData ring = (MakeRingData) currentRing;
            File ringFile = new File(ring.localPath);

            if (ringFile.exists()) {
                // 自己合成的铃声，直接生成伪RingCacheData
                String format = FileUtils.getFileExtension(ring.localPath);
                long len = ringFile.length();
                // The file length is passed twice, cast to int, which the javadoc describes as a
                // finished download. For example, a 512000-byte file gives 512000 for both values,
                // so the check passes.
                data = new RingCacheData(currentRing.name, currentRing.artist, 0,(int)len, (int)len, 128000, format, "");
                data.setPath(ring.localPath);
            } else {
                // A made ring whose file is gone and whose rid is empty cannot be found anywhere,
                // so null is returned and the caller posts MSG_ERROR.
                if (ring.rid.equals("")) {
                    // 自己合成的铃声，但是没有rid,
                    return null;
                } else {
                    data = DownloadManager.getInstance(context).searchSongById(currentRing.getRid());
                }
            }
        } else {
            data = DownloadManager.getInstance(context).searchSongById(currentRing.getRid());
        }

        return data;
    }

    private void logFavorite(String rid, int action) {
        // Uses the source and extra values stored by the most recent set request.
        HttpRequest.logFavorateAsyc(rid, action, logSource, logExtra);
    }
}
