/*
 * Java side of the native "record_video" library, which is loaded once when the class is
 * initialized. init, encode and release are native entry points. The class holds one optional
 * listener for each encoding event: start, progress, finish, error and cancel. Setters store the
 * listeners, and the private dispatch methods pass each event to its listener when one is set and
 * drop it otherwise.
 */
package com.soldaren.wallpaper.slide.slidenative;

public class Record {
    private static final String TAG = "Record";

    static {
        // Runs once, on first use of the class; if the library cannot be found, loading throws
        // UnsatisfiedLinkError and Record cannot be used.
        System.loadLibrary("record_video");
    }

    /**
     * Each listener field starts as null and stays null until its setter is called, so every event
     * is optional to observe.
     */
    private OnEncodeStartListener startListener;//开始的监听
    private OnEncodeProgressListener progressListener;//编码进度的监听
    private OnEncodeFinishListener finishListener;//完成编码的监听
    private OnEncodeErrorListener errorListener;//编码出错的监听
    private OnEncodeCancelListener cancelListener;//编码取消的监听

    /**
     * 用于编码之前进行初始化
     *
     * @param strConfigPath   编码配置文件的路径
     * @param strMediaPathArr 图片路径
     * @param strMusicPath    音乐路径
     */
    public native int init(String strConfigPath, String[] strMediaPathArr, String strMusicPath, int addVideo, int dip);

    /**
     * 开始编码
     */
    public native int encode();

    /**
     * 释放资源
     */
    public native int release();

    //关于编码一些回调接口
    public interface OnEncodeStartListener {
        void onStart();//开始编码

    }

    public interface OnEncodeProgressListener {
        void onProgress(int progress);//回调进度
    }

    public interface OnEncodeFinishListener {
        void onFinish();                //编码结束
    }

    public interface OnEncodeErrorListener {
        void onError(int opt);          //编码出错
    }

    public interface OnEncodeCancelListener {
        void onCancel();                //取消编码
    }

    /**
     * Each dispatch method checks for null first, so an event with no registered listener is
     * silently dropped instead of throwing.
     */
    private void onStart() {
        if (null != startListener) {
            startListener.onStart();
        }
    }

    /**
     * The progress value is passed through unchanged; its range is whatever the caller supplies.
     */
    private void onProgress(int progress) {
        if (null != progressListener) {
            progressListener.onProgress(progress);
        }
    }

    private void onFinish() {
        if (null != finishListener) {
            finishListener.onFinish();
        }
    }

    /**
     * The error code is handed to the listener as given, with no mapping or validation.
     */
    private void onError(int opt) {
        if (null != errorListener) {
            errorListener.onError(opt);
        }
    }

    private void onCancel() {
        if (null != cancelListener) {
            cancelListener.onCancel();
        }
    }

    /**
     * Each setter replaces any earlier listener of its kind; passing null unregisters it, so later
     * events of that kind are ignored.
     */
    public void setStartListener(OnEncodeStartListener startListener) {
        this.startListener = startListener;
    }

    public void setProgressListener(OnEncodeProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setFinishListener(OnEncodeFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public void setErrorListener(OnEncodeErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setCancelListener(OnEncodeCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

}
