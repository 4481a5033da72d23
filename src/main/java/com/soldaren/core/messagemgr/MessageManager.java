/*
 * Keeps an ordered observer list for each MessageID and delivers notifications on the main thread
 * through one Handler bound to the main Looper. Attaching and detaching are synchronized. Each
 * dispatch walks a copy of the list, so observers may attach or detach inside a callback without
 * changing the current round. The sync variants make a background caller wait until the main
 * thread has run the task.
 */
package com.soldaren.core.messagemgr;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 消息管理: 观察者按消息大类(MessageID)注册, 通知在主线程中依次回调每个观察者.<br>
 * async 系列把调用投递到主线程后立即返回; sync 系列在主线程中直接执行, 在其他线程中投递到主线程并等待执行完.
 */
public final class MessageManager {

    /**
     * 通知回调, 执行call时ob为当前被通知的观察者
     */
    public static abstract class Caller<T extends IObserverBase> {
        /**
         * dispatch assigns this before each call() and sets it back to null after the last
         * observer, so it only holds a value inside call().
         */
        public T ob;

        public abstract void call();
    }

    /**
     * 在主线程中执行的任务
     */
    public static abstract class Runner {
        public abstract void call();
    }

    private static final MessageManager instance = new MessageManager();

    private final EnumMap<MessageID, List<IObserverBase>> observers = new EnumMap<>(MessageID.class);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MessageManager() {
    }

    public static MessageManager getInstance() {
        return instance;
    }

    public synchronized void attachMessage(MessageID id, IObserverBase ob) {
        if (id == null || ob == null) {
            return;
        }
        Class<? extends IObserverBase> cls = id.getObserverClass();
        // The type check at registration is what makes the unchecked cast in dispatch hold. An id
        // whose observer class is null accepts any observer.
        if (cls != null && !cls.isInstance(ob)) {
            throw new IllegalArgumentException(ob.getClass().getName() + " is not " + cls.getName());
        }
        List<IObserverBase> list = observers.get(id);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(id, list);
        }
        // A repeated attach is ignored, so an observer is called once per dispatch.
        if (!list.contains(ob)) {
            list.add(ob);
        }
    }

    public synchronized void detachMessage(MessageID id, IObserverBase ob) {
        List<IObserverBase> list = observers.get(id);
        if (list != null) {
            list.remove(ob);
        }
    }

    private synchronized List<IObserverBase> snapshot(MessageID id) {
        List<IObserverBase> list = observers.get(id);
        // The list is copied under the lock so that dispatch can run without holding it. An id
        // with no observers gives an empty list, not null.
        return list == null ? new ArrayList<IObserverBase>() : new ArrayList<>(list);
    }

    @SuppressWarnings("unchecked")
    private <T extends IObserverBase> void dispatch(MessageID id, Caller<T> caller) {
        for (IObserverBase ob : snapshot(id)) {
            caller.ob = (T) ob;
            caller.call();
        }
        caller.ob = null;
    }

    public <T extends IObserverBase> void asyncNotify(final MessageID id, final Caller<T> caller) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(id, caller);
            }
        });
    }

    public <T extends IObserverBase> void syncNotify(final MessageID id, final Caller<T> caller) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dispatch(id, caller);
            }
        });
    }

    public void asyncRun(final Runner runner) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                runner.call();
            }
        });
    }

    public void asyncRun(int delayMillis, final Runner runner) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runner.call();
            }
        }, delayMillis);
    }

    public void syncRun(final Runner runner) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                runner.call();
            }
        });
    }

    private void runOnMain(final Runnable r) {
        // On the main thread the task runs inline. Posting it and then waiting would block the
        // very looper that has to run it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
            return;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } finally {
                    // Counting down in finally releases the waiting thread even when the task
                    // throws.
                    latch.countDown();
                }
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            // If the wait is interrupted, the method returns early and restores the interrupt
            // flag. The posted task can still run later.
            Thread.currentThread().interrupt();
        }
    }
}
