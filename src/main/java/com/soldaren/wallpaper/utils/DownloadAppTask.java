/*
 * Downloads an APK into the app cache as an AsyncTask, then opens the installer. It resumes
 * partial downloads from sizes saved in shared preferences under keys made from the file name. The
 * constructor registers the app name in the static mRunning set, or cancels itself when that name
 * is already present. onPreExecute shows a progress notification. doInBackground runs
 * prepareDownload and then HttpRequest.downloadFile with this task as listener, whose callbacks
 * save progress and call publishProgress. onPostExecute posts a cancel, failure or finished
 * outcome, and in each of these paths removes the name from mRunning.
 */
package com.soldaren.wallpaper.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.HttpRequest;
import com.soldaren.common.net.IDownSoftListener;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.FileProviderUtil;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.wallpaper.R;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 用于软件更新、下载的AsyncTask
 *
 */
public class DownloadAppTask extends AsyncTask<Void, Integer, Boolean> implements IDownSoftListener {
    /**
     * Static and shared by every task; each constructor resets it to false. When true,
     * onPostExecute only records a cancel event, and showProgressNotification builds nothing.
     */
    public static boolean Cancel = false;
    private static final String TAG = DownloadAppTask.class.getSimpleName();
    /**
     * The three ids keep the progress, failure and finished notifications apart; being static, all
     * tasks share the same progress slot.
     */
    private static final int downloadNotifId = 1922;
    private static final int failNotifId = 1923;
    private static final int finishNotifId = 1924;

    /**
     * Names of apps whose tasks are in flight, keyed by appName rather than packageName.
     */
    public static HashSet<String> mRunning = new HashSet<>();

    private String appName;
    private String packageName;
    private String downloadUrl;
    private Context context;

    private NotificationManager nm = null;
    private Notification failNotification = null;
    private Notification finishNotification = null;
    private Notification progressNotification = null;
    /**
     * -1 means the total size is unknown.
     */
    public long mTotalSize = -1;
    public long mDownSize = 0;
    private boolean needDownload = false;// 是否需要下载。如果已经下载完毕，则为false

    private String cacheName;
    private String cachePath;

    private DownloadAppTask(){}
    public DownloadAppTask(Context context, String appName, String packageName, String downloadUrl){
        this.context = context;
        Cancel = false;
        this.appName = appName;
        this.packageName = packageName;
        this.downloadUrl = downloadUrl;
        nm = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A duplicate is cancelled at construction; a cancelled AsyncTask gets onCancelled instead
        // of onPostExecute, so it never removes the first task's entry from mRunning.
        if (mRunning.contains(appName)) {
            DDLog.d(TAG, appName + " download task exists! cancel this!");
            cancel(true);
        } else {
            mRunning.add(appName);
            DDLog.d(TAG, "DownloadAppTask start!");
        }
    }

    private boolean prepareDownload() {
        //检查是否已经下载完毕，如果已下载完毕，不需要再次下载

        cacheName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
        cacheName = cacheName.toLowerCase();
        DDLog.d(TAG, "mCacheName = " + cacheName);

        if (!cacheName.endsWith(".apk")) {
            return false;
        }

        cachePath = MelnodexCache.getDefaultCachePath() + cacheName;
        DDLog.d(TAG, "download soft: cachePath = " + cachePath);
        mTotalSize = SPUtil.loadPrefLong(context, cacheName + ":total", -1);
        mDownSize = SPUtil.loadPrefLong(context, cacheName + ":current", 0);
        DDLog.d(TAG, "download soft: totalLength = " + mTotalSize +"; currentLength = " + mDownSize);

        needDownload = true;
        boolean resume = false;
        File f;

        // Example: total 1000 and current 400 resume from 400 only if the file is exactly 400
        // bytes, else restart at 0. Current 1000 with a 1000-byte file skips the download. Current
        // 1200 resets both values.
        if (mTotalSize > 0 && mDownSize >= 0) {

            if (mDownSize > mTotalSize) {
                mDownSize = 0;
                mTotalSize = -1;
            }
            else {
                f = new File(cachePath);
                if (f.exists() && f.canWrite() && f.isFile() && f.length() == mDownSize) {
                    resume = true;
                }

                if (!resume) {
                    mDownSize = 0;
                }
                else if (mDownSize == mTotalSize) {
                    needDownload = false;
                }
            }
        }
        return true;
    }

    @Override
    public void onDownloadFinish() {
        // Saving current equal to total lets the next prepareDownload treat the file as complete
        // and skip the download.
        SPUtil.savePrefLong(context, cacheName + ":current", mTotalSize);
        publishProgress(100, 100);
    }

    @Override
    public void onDownloadProgress(long downSize, long totalSize){
        mDownSize = downSize;
        // The percentage relies on onDownloadStart having set mTotalSize; it is computed in long
        // arithmetic, e.g. 250 of 1000 gives 25.
        DDLog.d(TAG, "onDownloadProgtess, downSize = " + downSize + ", totalSize = " + mTotalSize +", progress = " + mDownSize*100/mTotalSize);
        SPUtil.savePrefLong(context, cacheName + ":current", downSize);
        // Arguments are (max, percent); onProgressUpdate reads only the percent.
        publishProgress(100, (int)(mDownSize*100/mTotalSize));
    }

    @Override
    public void onDownloadFailed(int reason){
    }

    @Override
    public void onDownloadCancel(){
    }

    @Override
    public void onDownloadStart(long totalSize){
        SPUtil.savePrefLong(context, cacheName + ":total", totalSize);

        // A total that differs from the saved one restarts the local count at 0.
        if (mTotalSize != totalSize) {
            mTotalSize = totalSize;
            mDownSize = 0;
        }
    }

    @Override
    protected void onPreExecute() {
        DDLog.d(TAG, "begin onPreExecute");
        HashMap<String, String> statisticsMap = new HashMap<>();
        statisticsMap.put("status", "begin");
        statisticsMap.put("name", packageName);
        StatisticsHelper.onEvent(context, "EVENT_DOWNLOAD_APP", statisticsMap);

        showProgressNotification(0);
        DDLog.d(TAG, "end onPreExecute");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        DDLog.d(TAG, "doInBackground");

        if (!prepareDownload()) {
            return false;
        }

        if (needDownload) {
            // mDownSize is passed as the resume offset, so a partial file continues where it
            // stopped.
            return HttpRequest.downloadFile(downloadUrl, cachePath, mDownSize, this);
        }
        else {
            // A complete file found in cache jumps the progress to 100 without touching the
            // network.
            publishProgress(100, 100);
            return true;
        }
    }

    @Override
    protected void onCancelled(Boolean result) {
        DDLog.d(TAG, "onCancelled.");
    }

    @Override
    protected void onPostExecute(Boolean result) {
        DDLog.d(TAG, "task is near end. onPostExecute.");

        HashMap<String, String> statisticsMap = new HashMap<>();
        statisticsMap.put("name", packageName);

        // The cancel path returns without cancelling the progress notification, which therefore
        // stays posted.
        if(Cancel) {
            statisticsMap.put("status", "cancel");
            StatisticsHelper.onEvent(context, "EVENT_DOWNLOAD_APP", statisticsMap);
            mRunning.remove(appName);

            return;
        }
        else {
            nm.cancel(downloadNotifId);
        }

        if (!result) {
            statisticsMap.put("status", "failed");
            StatisticsHelper.onEvent(context, "EVENT_DOWNLOAD_APP", statisticsMap);
            Context ctx;
            Intent intent = new Intent(ctx = this.context, ctx.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("update_fail", "yes");
            PendingIntent pIntent = PendingIntent.getActivity(this.context, 0, intent, 0);

            failNotification = new NotificationCompat.Builder(this.context)
                    .setContentTitle(appName)
                    .setTicker("下载失败")
                    .setContentText(appName + "下载失败，请稍后再试")
                    .setSmallIcon(R.drawable.wallpaperdd_ic_notif)
                    .setContentIntent(pIntent)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .build();

            nm.notify(failNotifId, failNotification);
            mRunning.remove(appName);

            return;
        }

        // 准备提示安装的notification。点击这个notification则可以进行安装
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("down_finish", "yes");
        final File appFile = new File(cachePath);
        FileProviderUtil.setIntentDataAndType(intent, "application/vnd.android.package-archive", appFile, true);
        // Started from the application context, which requires the FLAG_ACTIVITY_NEW_TASK set
        // above.
        CommonUtils.getAppContext().startActivity(intent);
        final String installApkPkgName = packageName;
        /* 开线程检查应用程序是否存在  */
        new CheckAndStartAppThread(installApkPkgName).start();

        PendingIntent pIntent = PendingIntent.getActivity(this.context, 0, intent, 0);
        finishNotification = new NotificationCompat.Builder(this.context)
                .setContentTitle(appName)
                .setTicker("下载完毕")
                .setContentText(appName + "下载完毕,点击安装")
                .setSmallIcon(R.drawable.wallpaperdd_ic_notif)
                .setContentIntent(pIntent)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setOngoing(true)
                .build();
        nm.notify(finishNotifId, finishNotification);
        statisticsMap.put("status", "success");
        StatisticsHelper.onEvent(context, "EVENT_DOWNLOAD_APP", statisticsMap);
        mRunning.remove(appName);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        DDLog.d(TAG, "onProgressUpdate: progress = " + values[1]);

        // Stays null when Cancel was already true in onPreExecute, and then every progress update
        // is skipped.
        if (progressNotification != null) {
            progressNotification.contentView.setProgressBar(
                    R.id.down_progress_bar,100, values[1], false);
            nm.notify(downloadNotifId, progressNotification);
        }
    }

    /**
     * Builds a custom RemoteViews notification once; later updates change its progress bar in
     * place and re-post it under the same id.
     */
    private void showProgressNotification(int progress) {
        if (Cancel) {
            return;
        }

        final String name = appName;
        Context ctx;
        Intent i = new Intent(ctx = this.context, ctx.getClass());
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        RemoteViews nview = new RemoteViews(this.context.getPackageName(),
                R.layout.wallpaperdd_download_notif);

        nview.setProgressBar(R.id.down_progress_bar, 100, progress, false);
        nview.setTextViewText(R.id.down_tv, "正在下载" + appName +"...");
        progressNotification = new NotificationCompat.Builder(this.context)
                .setSmallIcon(R.drawable.wallpaperdd_icon_download_notif)
                .setTicker(name)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getActivity(this.context, 0, i, 0))
                .setContent(nview).build();
        nm.notify(downloadNotifId, progressNotification);
    }
}
