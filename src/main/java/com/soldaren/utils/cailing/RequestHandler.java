/*
 * Turns request results into callbacks on a subclass. sendResponseMessage sorts a result by its
 * response code into a success or failure message, and sendStartMessage and sendFinishMessage send
 * the lifecycle messages. When the object is built on a thread that has a Looper, each message is
 * posted through a Handler and handled later on that thread. Otherwise handleMessage runs at once
 * on the sending thread. Subclasses override onStart, onSuccess, onFailure and onFinish, which do
 * nothing here.
 */
package com.soldaren.utils.cailing;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class RequestHandler {
    /**
     * These codes travel in Message.what and are matched by handleMessage, so each one must stay
     * distinct.
     */
    protected static final int FAILURE_MESSAGE = 1;
    protected static final int FINISH_MESSAGE = 3;
    protected static final int START_MESSAGE = 2;
    protected static final int SUCCESS_MESSAGE = 0;
    /**
     * Stays null when the constructor runs on a thread without a Looper; sendMessage then
     * dispatches directly instead of posting.
     */
    private Handler handler = null;

    public RequestHandler() {
        // The no-argument Handler binds to the constructing thread's Looper, so every posted
        // callback runs on that thread.
        if (Looper.myLooper() != null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    RequestHandler.this.handleMessage(msg);
                }
            };
        }
    }

    protected void handleFailureMessage(RequstResult.BaseResult result) {
        onFailure(result);
    }

    protected void handleMessage(Message msg) {
        // A what value with no case is ignored without any callback.
        switch (msg.what) {
            case START_MESSAGE:
                onStart();
                break;
            case FINISH_MESSAGE:
                onFinish();
                break;
            case SUCCESS_MESSAGE:
                handleSuccessMessage((RequstResult.BaseResult) msg.obj);
                break;
            case FAILURE_MESSAGE:
                handleFailureMessage((RequstResult.BaseResult) msg.obj);
                break;
        }
    }

    protected void handleSuccessMessage(RequstResult.BaseResult result) {
        onSuccess(result);
    }

    protected Message obtainMessage(int what, Object obj) {
        Message msg = null;
        // A message from handler.obtainMessage targets that handler; the bare pooled Message in
        // the else branch is only ever passed straight to handleMessage.
        if (handler != null) {
            msg = handler.obtainMessage(what, obj);
        } else {
            msg = Message.obtain();
            msg.what = what;
            msg.obj = obj;
        }

        return msg;
    }

    public void onFailure(RequstResult.BaseResult result) {
    }

    public void onFinish() {
    }

    public void onStart() {
    }

    public void onSuccess(RequstResult.BaseResult result) {
    }

    protected void sendFailureMessage(RequstResult.BaseResult result) {
        sendMessage(obtainMessage(FAILURE_MESSAGE, result));
    }

    protected void sendFinishMessage() {
        sendMessage(obtainMessage(FINISH_MESSAGE, null));
    }

    protected void sendMessage(Message msg) {
        // Posted messages are handled later, in queue order; without a handler the callback
        // finishes before this method returns.
        if (handler != null) {
            handler.sendMessage(msg);
        } else {
            handleMessage(msg);
        }
    }

    public void sendResponseMessage(RequstResult.BaseResult res) {
        // A null result is dropped, so neither onSuccess nor onFailure is called.
        if (res == null) {
            return;
        }

        String code = res.getResCode();

        // Only these three exact codes count as success. For example "0" goes to onSuccess, while
        // "0001" or a null code goes to onFailure.
        if (code != null && (code.equals("0000") || code.equals("000000") || code.equals("0"))) {
            sendSuccessMessage(res);
        } else {
            sendFailureMessage(res);
        }
    }

    protected void sendStartMessage() {
        sendMessage(obtainMessage(START_MESSAGE, null));
    }

    protected void sendSuccessMessage(RequstResult.BaseResult result) {
        sendMessage(obtainMessage(SUCCESS_MESSAGE, result));
    }
}
