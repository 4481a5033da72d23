/*
 * Process-wide singleton for the chat and selfie module: the first init call sets up the shared
 * library environments, and the media worker thread is later created and torn down on demand. init
 * must run before getInstance returns anything but null; BaseActivity does this in onCreate.
 * initWorkerThread, getWorkerThread and deInitWorkerThread all synchronize on the instance, so the
 * thread reference is swapped atomically.
 */
package com.belrolia.mengliao;

import android.app.Application;
import android.content.Context;

import com.belrolia.mengliao.commonUtils.FileUtils;
import com.belrolia.mengliao.commonUtils.Utilities;
import com.belrolia.mengliao.entities.Call;
import com.garretra.songstudio.AppContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.openvcall.model.WorkerThread;

/**
 * 聊天与自拍模块的初始化：设置公共库的context、录音库的临时目录，
 * 保存收到的来电列表，并按服务器下发的appid创建音视频工作线程。
 * 由BaseActivity在第一个界面创建时调用init。
 */
public class ApplicationInit {

    private static ApplicationInit sInstance;

    private final Context mContext;
    /*收到但还未处理的来电*/
    private final List<Call> mRecvCallList = new CopyOnWriteArrayList<>();
    /**
     * Null until initWorkerThread runs, and null again after deInitWorkerThread.
     */
    private WorkerThread mWorkerThread;

    private ApplicationInit(Context context) {
        // Keeps the application context rather than the caller's, so an activity passed to init is
        // not retained by the singleton.
        mContext = context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        // Later calls return immediately, so the context from the first call wins.
        if (sInstance != null) {
            return;
        }
        sInstance = new ApplicationInit(context);
        Context app = sInstance.mContext;
        Utilities.initEnvironment(app, app.getPackageName(), app.getPackageName());
        if (app instanceof Application) {
            AppContext.init((Application) app, FileUtils.getTmpDir());
        }
    }

    /*未初始化时返回null*/
    public static ApplicationInit getInstance() {
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public List<Call> getRecvCallList() {
        return mRecvCallList;
    }

    public synchronized WorkerThread getWorkerThread() {
        return mWorkerThread;
    }

    /**
     * 登录匹配服务后按下发的appid创建工作线程，已创建时不重复创建
     */
    public synchronized void initWorkerThread(String appid, Context context) {
        if (mWorkerThread == null) {
            mWorkerThread = new WorkerThread(context.getApplicationContext(), appid);
            mWorkerThread.start();
            // Blocks the caller until the worker reports ready; an appid passed after the thread
            // exists is ignored.
            mWorkerThread.waitForReady();
        }
    }

    public synchronized void deInitWorkerThread() {
        if (mWorkerThread != null) {
            mWorkerThread.exit();
            try {
                mWorkerThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mWorkerThread = null;
        }
    }
}
