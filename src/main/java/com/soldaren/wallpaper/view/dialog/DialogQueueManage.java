/*
 * Shows queued dialogs one after another on an activity, each one started from the dismiss
 * callback of the one before. When the queue runs out it reports once through OnQueueListener.
 * Callers add IDialogListener items, set the listener, then call show(). Items whose canShow() is
 * false are dropped without being shown. destroy() empties the queue, dismisses the current dialog
 * and detaches the singleton.
 */
package com.soldaren.wallpaper.view.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.soldaren.common.log.DDLog;

import java.util.LinkedList;
import java.util.Queue;

/**
 * dialog 队列管理器
 */
public class DialogQueueManage {
    private static final String TAG = "DialogQueueManage";
    /**
     * destroy() clears this, so the next getInstance() after destroy() returns a fresh manager.
     */
    private static DialogQueueManage instance;
    /**
     * Null after destroy(), which makes later addDialog calls do nothing.
     */
    private Queue<IDialogListener> dialogQueue;  // 堆栈中的 Dialog 先进先出，后进后出
    private IDialogListener currentDialog;
    private boolean destroyed = false;
    /**
     * Set on entry to executeQueue and cleared only when the queue is empty, so show() calls made
     * while a dialog is still up are ignored.
     */
    private boolean executing = false;
    /**
     * Ensures finish() fires at most once per manager instance.
     */
    private boolean finished = false;

    private DialogQueueManage() {
        dialogQueue = new LinkedList<>();
    }

    public static DialogQueueManage getInstance() {
        if (instance == null) {
            synchronized (DialogQueueManage.class) {
                if (instance == null) {
                    instance = new DialogQueueManage();
                }
            }
        }
        return instance;
    }

    /**
     * 添加 Dialog 到堆栈中
     *
     * @param dialogListener 扩展 Dialog 操作
     */
    public void addDialog(IDialogListener dialogListener) {
        if (dialogQueue != null) {
            // 已在队列中的 Dialog 不重复添加
            if (!dialogQueue.contains(dialogListener)) {
                dialogQueue.add(dialogListener);
            }
        }
    }

    /**
     * 销毁所有 Dialog 并结束堆栈中所有待显示的对话框
     */
    public void destroy() {
        // Set before the current dialog is dismissed, so the dismiss callback that dismissal
        // triggers sees destroyed and does not start the next dialog.
        destroyed = true;
        synchronized (DialogQueueManage.class) {
            if (instance == this) {
                instance = null;
            }
        }
        if (dialogQueue != null) {
            dialogQueue.clear();
            dialogQueue = null;
        }
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    public interface OnQueueListener {
        void finish();
    }

    private OnQueueListener queueListener;

    public void setOnQueueListener(OnQueueListener onQueueListener) {
        this.queueListener = onQueueListener;
    }

    public void show(final Activity activity) {
        if (executing) {
            return;
        }
        executeQueue(activity);
    }

    private void executeQueue(final Activity activity) {
        executing = true;
        // Reached with an empty queue, either at the start or after the last dialog is dismissed.
        // A destroyed manager skips finish().
        if (dialogQueue == null || dialogQueue.size() == 0 || destroyed) {
            executing = false;
            // 执行完成
            if (queueListener != null && !destroyed && !finished) {
                DDLog.d(TAG, "dialog queue finish");
                finished = true;
                queueListener.finish();
            }
        } else {
            try {
                // poll removes the head, so each item gets one canShow check. For example, with
                // [A, B] where A.canShow() is false, A is discarded and the recursive call shows B
                // straight away.
                currentDialog = dialogQueue.poll();
                if (currentDialog != null && currentDialog.canShow()) {
                    DDLog.d(TAG, "dialog show " + currentDialog.getClass().getSimpleName());
                    // The next dialog starts only from this dismiss callback, so an item's show
                    // must deliver dismissListener for the queue to move on.
                    currentDialog.show(activity, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // dismiss 结束 Dialog 生命周期，执行堆栈下一个 Dialog 展示
                            if (!destroyed) {
                                executeQueue(activity);
                            }
                        }
                    });
                } else {
                    executeQueue(activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
                DDLog.d(TAG, "executeQueue exception");
            }
        }
    }

    /**
     * 对话框基本扩展
     */
    public interface IDialogListener {

        boolean canShow();

        /**
         * 结束 dialog 生命周期
         */
        void dismiss();

        /**
         * 显示 dialog
         *
         * @param dismissListener dismiss 时监听
         */
        void show(Activity activity, DialogInterface.OnDismissListener dismissListener);
    }
}
