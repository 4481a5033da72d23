package com.soldaren.core.messagemgr;

import android.os.Handler;
import android.os.Looper;

import com.soldaren.base.log.DDLog;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.concurrent.CountDownLatch;

/**
 * 消息管理器.<br>
 * 观察者按消息大类(MessageID)注册, 通知和Runner都在主线程执行.<br>
 * sync开头的方法等待执行完成后返回, async开头的方法投递到主线程后立即返回.
 */
public final class MessageManager {
	private static final String TAG = "MessageManager";

	private static final MessageManager instance = new MessageManager();

	public static MessageManager getInstance() {
		return instance;
	}

	/**
	 * 在主线程执行的任务
	 */
	public static abstract class Runner {
		public abstract void call();
	}

	/**
	 * 通知时对每个观察者执行一次call, 执行前ob设为当前观察者
	 */
	public static abstract class Caller<T extends IObserverBase> extends Runner {
		protected T ob;
	}

	private final EnumMap<MessageID, ArrayList<IObserverBase>> observers = new EnumMap<>(MessageID.class);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private MessageManager() {
	}

	public void attachMessage(MessageID id, IObserverBase ob) {
		DDLog.mustSubInstance(id.getObserverClass(), ob);
		synchronized (observers) {
			ArrayList<IObserverBase> list = observers.get(id);
			if (list == null) {
				list = new ArrayList<>();
				observers.put(id, list);
			}
			if (!list.contains(ob)) {
				list.add(ob);
			}
		}
	}

	public void detachMessage(MessageID id, IObserverBase ob) {
		synchronized (observers) {
			ArrayList<IObserverBase> list = observers.get(id);
			if (list != null) {
				list.remove(ob);
			}
		}
	}

	/**
	 * 同步通知, 所有观察者处理完后返回
	 */
	public <T extends IObserverBase> void syncNotify(final MessageID id, final Caller<T> caller) {
		syncRun(notifyRunner(id, caller));
	}

	/**
	 * 异步通知, 投递到主线程后返回
	 */
	public <T extends IObserverBase> void asyncNotify(final MessageID id, final Caller<T> caller) {
		asyncRun(notifyRunner(id, caller));
	}

	/**
	 * 在主线程执行, 执行完后返回
	 */
	public void syncRun(final Runner runner) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runner.call();
			return;
		}
		final CountDownLatch latch = new CountDownLatch(1);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					runner.call();
				} finally {
					latch.countDown();
				}
			}
		});
		try {
			latch.await();
		} catch (InterruptedException e) {
			DDLog.e(TAG, "syncRun interrupted");
		}
	}

	/**
	 * 投递到主线程执行
	 */
	public void asyncRun(final Runner runner) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				runner.call();
			}
		});
	}

	@SuppressWarnings("unchecked")
	private <T extends IObserverBase> Runner notifyRunner(final MessageID id, final Caller<T> caller) {
		return new Runner() {
			@Override
			public void call() {
				ArrayList<IObserverBase> list;
				synchronized (observers) {
					ArrayList<IObserverBase> cur = observers.get(id);
					if (cur == null) {
						return;
					}
					// 复制一份, 观察者在回调中注销时不影响遍历
					list = new ArrayList<>(cur);
				}
				for (IObserverBase ob : list) {
					caller.ob = (T) ob;
					caller.call();
				}
			}
		};
	}
}
