/*
 * Keeps a push connection for a live room and turns start intents into commands sent over it. A
 * login intent stores host, port and sig, then calls connect, which registers a listener and
 * connects. Once connected, the listener sends an encrypted live_login. Later intents build
 * key=value strings such as cmd=comment&content=...&timestamp=..., which are AES-encoded before
 * pushManager.sendMessage. The quit action sends quit_room and stops the service, and onDestroy
 * disconnects.
 */
package com.belrolia.mengliao.mina.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belrolia.mengliao.commonUtils.AESEncoder;
import com.belrolia.mengliao.mina.push.PushEventListener;
import com.belrolia.mengliao.mina.push.PushManager;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;

public class ChatLiveService extends Service {
    PushManager pushManager = new PushManager();
    String hostname;
    int port;
    String sig;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("livemina","service start");
        super.onCreate();
    }
    
    
    private void connect(String hostname,int port){
        pushManager.setKeep_alive_time(5);
        pushManager.openPush();
        // The listener is registered before pushManager.connect is called, so the connected
        // callback that sends the login goes to this listener.
        pushManager.setPushEventListener(new PushEventListener() {
            @Override
            public void onPushConnected() {
                Log.d("livemina","onPushConnected");
                // The timestamp is in Unix seconds: 1700000000123 ms divided by 1000 gives
                // 1700000000. sig is whatever the last login intent stored.
                String msg = "cmd=live_login&sig="+sig+"&timestamp="+System.currentTimeMillis()/1000;
                //对登录消息进行加密
                msg = AESEncoder.getAESEncodeStrWithClearString(msg);
                pushManager.sendMessage(msg);
            }

            @Override
            public void onPushExceptionCaught() {
                Log.d("livemina","service push exception");
            }

            @Override
            public void onPushMessageSent() {
                Log.d("livemina","service push sent");
            }

            @Override
            public void onPushMessageReceived() {
                Log.d("livemina","onPushMessageReceived");
            }

            @Override
            public void onPushDisConnected() {
                Log.d("livemina","service push close");
                // Subscribers for String events on the default EventBus receive this tag when the
                // connection closes.
                EventBus.getDefault().post("service_push_close_chat_live");

            }
        });
        pushManager.connect(hostname, port);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d("livemina","service start command");
        // A sticky restart can deliver a null intent here; it then has no action and matches no
        // command.
        String action = intent == null ? null : intent.getAction();
        String msg = "";
        if("com.belrolia.mengliaoSocket_live_comment_action".equals(action)){//发表评论
            String comment = intent.getStringExtra("content");
            // The content is URL-encoded so that characters such as & or = cannot break the
            // key=value format; "a b&c" becomes "a+b%26c".
            comment = URLEncoder(comment);
            msg = "cmd=comment&content="+comment+"&timestamp="+System.currentTimeMillis()/1000;
        }else if("com.belrolia.mengliaoSocket_live_login_action".equals(action)){//消息通道建立
            hostname = intent.getStringExtra("HOSTNAME");
            // A missing PORT extra gives 0.
            port = intent.getIntExtra("PORT",0);
            sig = intent.getStringExtra("sig");
            // Login only opens the connection and leaves msg empty, so the shared send below does
            // nothing; the login command goes out from onPushConnected.
            connect(hostname, port);
        }else if("com.belrolia.mengliaoSocket_live_quit_room_action".equals(action)){//退出房间
            msg = "cmd=quit_room&timestamp="+System.currentTimeMillis()/1000;
            if(!TextUtils.isEmpty(msg)){
                //对消息进行加密
                msg = AESEncoder.getAESEncodeStrWithClearString(msg);
                pushManager.sendMessage(msg);
            }
            // This branch returns before the shared send at the end, so it sends quit_room itself;
            // stopSelf then leads to onDestroy, which disconnects.
            stopSelf();
            return START_STICKY;
        }else if("com.belrolia.mengliaoSocket_live_video_on_action".equals(action)){//开启视频
            int position = intent.getIntExtra("position",-1);
            // -1 is the default for a missing position extra; msg then stays empty and no video_on
            // is sent.
            if(position!=-1){
                msg = "cmd=video_on&position="+position+"&timestamp="+System.currentTimeMillis()/1000;
            }
        }else if("com.belrolia.mengliaoSocket_live_video_off_action".equals(action)){//停止视频
            msg = "cmd=video_off&timestamp="+System.currentTimeMillis()/1000;
        }else if("com.belrolia.mengliaoSocket_live_close_video_action".equals(action)){//关闭用户视频
            String to_uid = intent.getStringExtra("uid");
            msg = "cmd=close_video&to_uid="+to_uid+"&timestamp="+System.currentTimeMillis()/1000;
        }else if("com.belrolia.mengliaoSocket_live_block_user_action".equals(action)){//屏蔽用户
            String to_uid = intent.getStringExtra("uid");
            msg = "cmd=block_user&to_uid="+to_uid+"&timestamp="+System.currentTimeMillis()/1000;
        }else if("com.belrolia.mengliaoSocket_reconnection".equals(action)){
            // Reconnection reuses the hostname and port fields stored by the last login intent.
            pushManager.disConnect();
            connect(hostname,port);
        }
        // Login, reconnection, a missing position and any unknown or null action leave msg empty,
        // so nothing is sent.
        if(!TextUtils.isEmpty(msg)){
            //对消息进行加密
            msg = AESEncoder.getAESEncodeStrWithClearString(msg);
            pushManager.sendMessage(msg);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pushManager.disConnect();
    }

    /**
     * Returns the UTF-8 form encoding of str. If UnsupportedEncodingException is thrown, the trace
     * is printed and null is returned.
     */
    public String URLEncoder(String str){
        String _str = null;
        try {
            _str = java.net.URLEncoder.encode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return _str;
    }
}
