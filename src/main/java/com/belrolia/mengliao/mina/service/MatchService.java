/*
 * Runs the matching and call signalling connection as a started service. Each intent action maps
 * to one command string, which is AES-encoded and sent over a PushManager connection. A login
 * intent stores HOSTNAME and PORT (as a string) and calls connect, which registers a listener and
 * then connects. When the connection comes up, the listener sends an encrypted login built from
 * GlobalConfig user data and device details. Apply, stop, quit and call actions then send commands
 * carrying the user ID and, for calls, the peer and callid extras. onDestroy disconnects.
 */
package com.belrolia.mengliao.mina.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belrolia.mengliao.commonUtils.AESEncoder;
import com.belrolia.mengliao.commonUtils.DevicesUtils;
import com.belrolia.mengliao.commonUtils.GlobalConfig;
import com.belrolia.mengliao.mina.push.PushEventListener;
import com.belrolia.mengliao.mina.push.PushManager;

import java.io.UnsupportedEncodingException;

public class MatchService extends Service {
    PushManager pushManager = new PushManager();
    String hostname;
    String port;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("matchmina","service start");
        super.onCreate();
    }
    
    
    private void connect(String hostname,String port){
        pushManager.openPush();
        // The listener is set before connect(hostname, port) so that the login in onPushConnected
        // is sent once this connection comes up.
        pushManager.setPushEventListener(new PushEventListener() {
            @Override
            public void onPushConnected() {
                Log.d("matchmina","onPushConnected");
                // The nickname is URL-encoded so that & or = in it cannot break the key=value
                // fields. Latitude and longitude are sent empty, and URLEncoder("") yields an
                // empty location value.
                String msg = "cmd=login&uid="+ GlobalConfig.getUserID(MatchService.this)+"&nickname="+ URLEncoder(GlobalConfig.getNickName(MatchService.this))+"&gender="+ GlobalConfig.getGender(MatchService.this)+"&sig="+ GlobalConfig.getSig(MatchService.this)+"&platform=android&ver="+ DevicesUtils.getSDKVserionName()+"&device="+DevicesUtils.getDeviceModel()+"&latitude=&longitude=&location="+URLEncoder("")+"&timestamp="+System.currentTimeMillis()/1000;
                //对登录消息进行加密
                msg = AESEncoder.getAESEncodeStrWithClearString(msg);
                pushManager.sendMessage(msg);
            }

            @Override
            public void onPushExceptionCaught() {
                Log.d("matchmina","service push exception");
            }

            @Override
            public void onPushMessageSent() {
                Log.d("matchmina","service push sent");
            }

            @Override
            public void onPushMessageReceived() {
                Log.d("matchmina","onPushMessageReceived");
            }

            @Override
            public void onPushDisConnected() {
                Log.d("matchmina","service push close");
            }
        });
        // PORT is kept as a string, so a missing or non-numeric extra makes Integer.parseInt throw
        // NumberFormatException here.
        pushManager.connect(hostname,Integer.parseInt(port));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d("matchmina","service start command");
        // A sticky restart can deliver a null intent; the action is then null and nothing is sent.
        String action = intent == null ? null : intent.getAction();
        String msg = "";
        if("com.belrolia.mengliaoSocket_apply_match_action".equals(action)){//申请匹配
            // The timestamp is in seconds: 1700000000123 ms becomes 1700000000.
            msg = "cmd=apply_match&uid="+GlobalConfig.getUserID(this)+"&timestamp="+System.currentTimeMillis()/1000;
        }else if("com.belrolia.mengliaoSocket_stop_match_action".equals(action)){//取消匹配
            msg = "cmd=stop_match&uid="+GlobalConfig.getUserID(this)+"&timestamp="+System.currentTimeMillis()/1000;
        }else if("com.belrolia.mengliaoSocket_login_action".equals(action)){//登陆服务器
            hostname = intent.getStringExtra("HOSTNAME");
            port = intent.getStringExtra("PORT");
            // Returns early; the login command itself is sent from onPushConnected, not from the
            // shared send below.
            connect(hostname, port);
            return START_STICKY;
        }else if("com.belrolia.mengliaoSocket_match_succ_action".equals(action)){//通知匹配成功
            // No command is sent for this action; the service only returns START_STICKY.
            return START_STICKY;
        }else if("com.belrolia.mengliaoSocket_quit_talk_action".equals(action)){//退出匹配聊天
            msg = "cmd=quit_talk&uid="+GlobalConfig.getUserID(this)+"&timestamp="+System.currentTimeMillis()/1000;
        }else if("com.belrolia.mengliaoSocket_apply_call_action".equals(action)){//申请视频聊天
            // Extras are read through getExtras().get, so a missing peer or callid is concatenated
            // as the text "null".
            msg = "cmd=apply_call&uid="+GlobalConfig.getUserID(this)+"&peer="+intent.getExtras().get("peer")+"&timestamp="+System.currentTimeMillis()/1000;
        }else if("com.belrolia.mengliaoSocket_reject_call_action".equals(action)){//拒绝
            msg = "cmd=reject_call&uid="+GlobalConfig.getUserID(this)+"&peer="+intent.getExtras().get("peer")+"&callid="+intent.getExtras().get("callid")+"&timestamp="+System.currentTimeMillis()/1000;
        }else if("com.belrolia.mengliaoSocket_accept_call_action".equals(action)){//接受视频聊天
            msg = "cmd=accept_call&uid="+GlobalConfig.getUserID(this)+"&peer="+intent.getExtras().get("peer")+"&callid="+intent.getExtras().get("callid")+"&timestamp="+System.currentTimeMillis()/1000;
        }else if("com.belrolia.mengliaoSocket_cancel_call_action".equals(action)){//取消视频
            msg = "cmd=cancel_call&uid="+GlobalConfig.getUserID(this)+"&peer="+intent.getExtras().get("peer")+"&callid="+intent.getExtras().get("callid")+"&timestamp="+System.currentTimeMillis()/1000;
        }else if("com.belrolia.mengliaoSocket_start_call_action".equals(action)){//开始视频聊天，不发送消息
        }else if("com.belrolia.mengliaoSocket_reconnection".equals(action)){
            // The old connection is dropped first. Host and port are then read again from this
            // intent and stored before connecting.
            pushManager.disConnect();
            hostname = intent.getStringExtra("HOSTNAME");
            port = intent.getStringExtra("PORT");
            connect(hostname,port);
        }
        // The start_call branch, reconnection and any unknown or null action leave msg empty, so
        // nothing is sent.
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
     * Form-encodes str as UTF-8, so "a b" becomes "a+b". On UnsupportedEncodingException it prints
     * the trace and returns null.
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
