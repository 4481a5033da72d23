/*
 * Keeps one TCP connection to a push server where every message is a single UTF-8 text line.
 * connect starts a reader thread that opens the socket, publishes it in mSocket and reads lines,
 * posting each non-empty one to EventBus. Outgoing lines go through sendMessage onto a
 * single-thread executor, so writes leave the caller's thread and happen in call order. mSocket
 * marks the live connection: the reader stops once it no longer equals its own socket, and
 * disConnect clears it before shutting the executor down. The socket read timeout of
 * keep_alive_time seconds doubles as the heartbeat timer.
 */
package com.belrolia.mengliao.mina.push;

import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 推送连接：一条TCP长连接，一行一条消息。
 * 收到的每行(json)包装成ClientReceivedMessage通过EventBus发出；
 * 空闲keep_alive_time秒后发送心跳"cmd=heartbeat"。
 */
public class PushManager {
    private static final String TAG = "PushManager";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int CONNECT_TIMEOUT = 10000;

    private PushEventListener mListener;
    /**
     * In seconds; connect reads it when the socket is opened, so a change only affects later
     * connections.
     */
    private int keep_alive_time = 30;
    private volatile Socket mSocket;
    /**
     * disConnect shuts this executor down, and openPush creates a new one, which is why connect
     * calls openPush before capturing it.
     */
    private ExecutorService mSender;
    private Thread mReader;

    public void setKeep_alive_time(int seconds) {
        keep_alive_time = seconds;
    }

    public void setPushEventListener(PushEventListener listener) {
        mListener = listener;
    }

    /*准备发送线程*/
    public void openPush() {
        if (mSender == null || mSender.isShutdown()) {
            mSender = Executors.newSingleThreadExecutor();
        }
    }

    /*后台连接，连上后回调onPushConnected并开始接收*/
    public void connect(final String hostname, final int port) {
        openPush();
        // Captured so the reader checks the executor of this connect call; if disConnect shut it
        // down while connecting, the new socket is never published and is closed in finally.
        final ExecutorService sender = mSender;
        mReader = new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(hostname, port), CONNECT_TIMEOUT);
                    // With keep_alive_time 30, a readLine that sees no data for 30000 ms throws
                    // SocketTimeoutException, which read turns into a heartbeat.
                    socket.setSoTimeout(keep_alive_time * 1000);
                    // Synchronised with disConnect so the shutdown check and the publication of
                    // mSocket cannot interleave with its clear-and-shutdown sequence.
                    synchronized (PushManager.this) {
                        if (sender.isShutdown()) {
                            return;
                        }
                        mSocket = socket;
                    }
                    if (mListener != null) {
                        mListener.onPushConnected();
                    }
                    read(socket);
                } catch (IOException e) {
                    Log.d(TAG, "push connection: " + e);
                    if (mListener != null) {
                        mListener.onPushExceptionCaught();
                    }
                } finally {
                    closeQuietly(socket);
                    // Only a reader whose socket is still the current one reports disconnection;
                    // after disConnect has cleared mSocket, onPushDisConnected is not called.
                    if (mSocket == socket) {
                        mSocket = null;
                        if (mListener != null) {
                            mListener.onPushDisConnected();
                        }
                    }
                }
            }
        }, TAG);
        mReader.start();
    }

    private void read(Socket socket) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF8));
        // The identity check lets disConnect, or a later connect that replaces mSocket, stop this
        // reader on its next loop iteration.
        while (mSocket == socket) {
            String line;
            try {
                line = reader.readLine();
            } catch (java.net.SocketTimeoutException e) {
                sendMessage("cmd=heartbeat");
                continue;
            }
            // readLine returns null when the server closes the stream, which ends reading and
            // leads to the cleanup in connect's finally block.
            if (line == null) {
                break;
            }
            if (line.length() == 0) {
                continue;
            }
            if (mListener != null) {
                mListener.onPushMessageReceived();
            }
            EventBus.getDefault().post(new ClientReceivedMessage(line));
        }
    }

    /*未连接时丢弃*/
    public void sendMessage(final String msg) {
        // Both a missing or shut-down executor and a null socket drop the message silently; the
        // listener is not told.
        if (mSender == null || mSender.isShutdown()) {
            return;
        }
        // the socket of this moment: a disConnect that follows closes it only after this write
        final Socket socket = mSocket;
        if (socket == null) {
            return;
        }
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream out = socket.getOutputStream();
                    out.write((msg + "\n").getBytes(UTF8));
                    out.flush();
                    if (mListener != null) {
                        mListener.onPushMessageSent();
                    }
                } catch (IOException e) {
                    if (mListener != null) {
                        mListener.onPushExceptionCaught();
                    }
                }
            }
        });
    }

    public synchronized void disConnect() {
        final Socket socket = mSocket;
        // Clearing mSocket first makes the reader loop exit and later sendMessage calls drop their
        // messages, while writes already queued still run before the close task.
        mSocket = null;
        if (mSender == null || mSender.isShutdown()) {
            closeQuietly(socket);
            return;
        }
        // closed on the sender, after the messages already handed to it (the quit_room sent just before)
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                closeQuietly(socket);
            }
        });
        // shutdown lets queued tasks, the close included, run to completion but rejects new ones,
        // which sendMessage detects through isShutdown.
        mSender.shutdown();
    }

    private static void closeQuietly(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
