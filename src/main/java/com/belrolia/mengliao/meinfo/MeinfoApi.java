/*
 * Posts gift, withdrawal, product, payment and account-binding requests to endpoints whose URLs
 * come from a remotely fetched config held by BaseApiBeanManage. Each request method reads that
 * config first; if it is absent, the method calls getApiConfig and blocks on the _started monitor
 * until the async fetch notifies from either its failure or its response path. The chosen URL gets
 * a fixed set of __API__ query parameters appended, and getAESEncodeStrWithClearString encrypts
 * everything after the '?'. OkHttpUtils then posts the form fields and hands the result to the
 * caller's callback, while a config still missing after the wait is reported through ImApi.fail
 * instead.
 */
package com.belrolia.mengliao.meinfo;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belrolia.mengliao.commonUtils.AESEncoder;
import com.belrolia.mengliao.entities.BaseApiBean;
import com.belrolia.mengliao.entities.BaseApiBeanManage;
import com.belrolia.mengliao.im.ImApi;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MeinfoApi {

    /**
     * Shared instance; getInstance creates it on first use, and init always replaces it with a
     * fresh one.
     */
    private static MeinfoApi mMeinfoApi;
    public static MeinfoApi getInstance() {
        if (mMeinfoApi == null) {
            mMeinfoApi = new MeinfoApi();
        }
        return mMeinfoApi;
    }
    /**
     * Unlike getInstance, this replaces any existing instance, so code still holding the old one
     * keeps that object's own separate _started monitor.
     */
    public static void init(){
        mMeinfoApi = new MeinfoApi();
    }
    private MeinfoApi() {}

    // Loads the API config asynchronously and wakes up callers waiting on _started
    protected void getApiConfig(){
        // A new client is built on every call, separate from the OkHttpUtils client that sends the
        // API requests.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url("https://api.example/api/getconfig.php")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Notifying on failure too keeps the waiting request method from blocking forever;
                // it then finds the config still null and fails the callback.
                synchronized (_started) {
                    _started.notify();
                }
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Parse errors are swallowed below, so a bad body leaves the stored config as
                    // it was; an empty body makes Gson return null, which is stored as is.
                    String jsonData = response.body().string();
                    Gson gson = new Gson();
                    try {
                        BaseApiBean baseApiBean = gson.fromJson(jsonData,BaseApiBean.class);
                        BaseApiBeanManage.getInstance().setBaseApiBean(baseApiBean);
                    } catch (IllegalStateException ise){
                    } catch (JsonSyntaxException jse){
                    }
                } finally {
                    // This sits in finally, so the waiter is released even when reading the body
                    // throws an IOException.
                    synchronized (_started) {
                        _started.notify();
                    }
                }
            }
        });
    }

    /**
     * Zero-length array used only as the monitor object for wait/notify between the request
     * methods and getApiConfig's callbacks; its contents are never read.
     */
    final boolean[] _started = new boolean[0];
    /**
     * Posts sig to the config's pay.recentgift URL; what the callback receives depends on its own
     * parseNetworkResponse.
     */
    public void getObtainRecentgift(com.zhy.http.okhttp.callback.Callback callback, String sig) {
        BaseApiBean baseApiBean = BaseApiBeanManage.getInstance().getBaseApiBean();
        String url;
        if (baseApiBean == null){
            // The request is enqueued while the lock is held, so the callback cannot notify
            // before wait() starts.
            synchronized (_started) {
                getApiConfig();
                try{
                    // wait() releases the _started lock, which lets the OkHttp callback thread
                    // enter its synchronized block and call notify.
                    _started.wait();
                }catch (InterruptedException e){
                }
            }
            baseApiBean = BaseApiBeanManage.getInstance().getBaseApiBean();
            // Still null means the fetch failed or could not be parsed; the callback then gets
            // onError.
            if (baseApiBean == null){
                ImApi.fail(callback, null, new IOException("no api config"));
                return;
            }
            // Both branches read the same URL; getContent() and getPay() are not null-checked, so
            // a config without those sections throws here.
            url = baseApiBean.getContent().getPay().getRecentgift();
        }else {
            url = baseApiBean.getContent().getPay().getRecentgift();
        }
        // The appended parameters start with '&', so the configured URL must already contain a '?'
        // query; the encoder then keeps only the path in clear text.
        String deUrl = getAESEncodeStrWithClearString(url+"&__API__[app_secret]=YOUR_APP_SECRET&" +
                "__API__[app_key]=YOUR_APP_KEY&__API__[charset]=utf-8&__API__[output]=json&" +
                "appBundleID=com.example.app");
        // addParams sends form fields in the POST body, outside the encrypted query string.
        OkHttpUtils.post().url(deUrl)
                .addParams("sig", sig)
                .build()
                .execute(callback);
    }

    /**
     * Same flow as getObtainRecentgift against pay.trade_get_user_present, adding count and page
     * as form fields.
     */
    public void getSendRecentgift(com.zhy.http.okhttp.callback.Callback callback, String sig, String count, String page) {
        BaseApiBean baseApiBean = BaseApiBeanManage.getInstance().getBaseApiBean();
        String url;
        if (baseApiBean == null){
            synchronized (_started) {
                getApiConfig();
                try{
                    _started.wait();
                }catch (InterruptedException e){
                }
            }
            baseApiBean = BaseApiBeanManage.getInstance().getBaseApiBean();
            if (baseApiBean == null){
                ImApi.fail(callback, null, new IOException("no api config"));
                return;
            }
            url = baseApiBean.getContent().getPay().getTrade_get_user_present();
        }else {
            url = baseApiBean.getContent().getPay().getTrade_get_user_present();
        }
        String deUrl = getAESEncodeStrWithClearString(url+"&__API__[app_secret]=YOUR_APP_SECRET&" +
                "__API__[app_key]=YOUR_APP_KEY&__API__[charset]=utf-8&__API__[output]=json&" +
                "appBundleID=com.example.app");
        OkHttpUtils.post().url(deUrl)
                .addParams("sig", sig)
                .addParams("count", count)
                .addParams("page", page)
                .build()
                .execute(callback);
    }

    /**
     * Same flow against pay.bind_weixin, posting phone, sms_id and captcha together with weixin_id
     * and union_id.
     */
    public void bindWeixin(com.zhy.http.okhttp.callback.Callback callback, String sig, String sms_id, String phone, String captcha, String weixin_id, String union_id) {
        BaseApiBean baseApiBean = BaseApiBeanManage.getInstance().getBaseApiBean();
        String url;
        if (baseApiBean == null){
            synchronized (_started) {
                getApiConfig();
                try{
                    _started.wait();
                }catch (InterruptedException e){
                }
            }
            baseApiBean = BaseApiBeanManage.getInstance().getBaseApiBean();
            if (baseApiBean == null){
                ImApi.fail(callback, null, new IOException("no api config"));
                return;
            }
            url = baseApiBean.getContent().getPay().getBind_weixin();
        }else {
            url = baseApiBean.getContent().getPay().getBind_weixin();
        }
        String deUrl = getAESEncodeStrWithClearString(url+"&__API__[app_secret]=YOUR_APP_SECRET&" +
                "__API__[app_key]=YOUR_APP_KEY&__API__[charset]=utf-8&__API__[output]=json&" +
                "appBundleID=com.example.app");
        OkHttpUtils.post().url(deUrl)
                .addParams("sig", sig)
                .addParams("sms_id", sms_id)
                .addParams("phone", phone)
                .addParams("captcha", captcha)
                .addParams("weixin_id", weixin_id)
                .addParams("union_id", union_id)
                .build()
                .execute(callback);
    }

    /**
     * Same flow against pay.withdraw_list, posting sig and uid.
     */
    public void withdrawList(com.zhy.http.okhttp.callback.Callback callback, String sig, String uid){
        BaseApiBean baseApiBean = BaseApiBeanManage.getInstance().getBaseApiBean();
        String url;
        if (baseApiBean == null){
            synchronized (_started) {
                getApiConfig();
                try{
                    _started.wait();
                }catch (InterruptedException e){
                }
            }
            baseApiBean = BaseApiBeanManage.getInstance().getBaseApiBean();
            if (baseApiBean == null){
                ImApi.fail(callback, null, new IOException("no api config"));
                return;
            }
            url = baseApiBean.getContent().getPay().getWithdraw_list();
        }else {
            url = baseApiBean.getContent().getPay().getWithdraw_list();
        }
        String deUrl = getAESEncodeStrWithClearString(url+"&__API__[app_secret]=YOUR_APP_SECRET&" +
                "__API__[app_key]=YOUR_APP_KEY&__API__[charset]=utf-8&__API__[output]=json&" +
                "appBundleID=com.example.app");
        OkHttpUtils.post().url(deUrl)
                .addParams("sig", sig)
                .addParams("uid", uid)
                .build()
                .execute(callback);
    }

    /**
     * Same flow against pay.product, with sig as the only form field.
     */
    public void product(com.zhy.http.okhttp.callback.Callback callback, String sig) {
        BaseApiBean baseApiBean = BaseApiBeanManage.getInstance().getBaseApiBean();
        String url;
        if (baseApiBean == null){
            synchronized (_started) {
                getApiConfig();
                try{
                    _started.wait();
                }catch (InterruptedException e){
                }
            }
            baseApiBean = BaseApiBeanManage.getInstance().getBaseApiBean();
            if (baseApiBean == null){
                ImApi.fail(callback, null, new IOException("no api config"));
                return;
            }
            url = baseApiBean.getContent().getPay().getProduct();
        }else {
            url = baseApiBean.getContent().getPay().getProduct();
        }
        String deUrl = getAESEncodeStrWithClearString(url+"&__API__[app_secret]=YOUR_APP_SECRET&" +
                "__API__[app_key]=YOUR_APP_KEY&__API__[charset]=utf-8&__API__[output]=json&" +
                "appBundleID=com.example.app");
        OkHttpUtils.post().url(deUrl)
                .addParams("sig", sig)
                .build()
                .execute(callback);
    }

    /**
     * Same flow against pay.trade_pay; product and type are posted alongside sig.
     */
    public void tradePay(com.zhy.http.okhttp.callback.Callback callback, String sig, String product, String type) {
        BaseApiBean baseApiBean = BaseApiBeanManage.getInstance().getBaseApiBean();
        String url;
        if (baseApiBean == null){
            synchronized (_started) {
                getApiConfig();
                try{
                    _started.wait();
                }catch (InterruptedException e){
                }
            }
            baseApiBean = BaseApiBeanManage.getInstance().getBaseApiBean();
            if (baseApiBean == null){
                ImApi.fail(callback, null, new IOException("no api config"));
                return;
            }
            url = baseApiBean.getContent().getPay().getTrade_pay();
        }else {
            url = baseApiBean.getContent().getPay().getTrade_pay();
        }

        String deUrl = getAESEncodeStrWithClearString(url+"&__API__[app_secret]=YOUR_APP_SECRET&" +
                "__API__[app_key]=YOUR_APP_KEY&__API__[charset]=utf-8&__API__[output]=json&" +
                "appBundleID=com.example.app");
        OkHttpUtils.post().url(deUrl)
                .addParams("sig", sig)
                .addParams("type", type)
                .addParams("product", product)
                .build()
                .execute(callback);
    }

    /**
     * Same flow against pay.trade_get_user_recharge, with sig as the only form field.
     */
    public void trade_get_user_recharge(com.zhy.http.okhttp.callback.Callback callback, String sig) {
        BaseApiBean baseApiBean = BaseApiBeanManage.getInstance().getBaseApiBean();
        String url;
        if (baseApiBean == null){
            synchronized (_started) {
                getApiConfig();
                try{
                    _started.wait();
                }catch (InterruptedException e){
                }
            }
            baseApiBean = BaseApiBeanManage.getInstance().getBaseApiBean();
            if (baseApiBean == null){
                ImApi.fail(callback, null, new IOException("no api config"));
                return;
            }
            url = baseApiBean.getContent().getPay().getTrade_get_user_recharge();
        }else {
            url = baseApiBean.getContent().getPay().getTrade_get_user_recharge();
        }

        String deUrl = getAESEncodeStrWithClearString(url+"&__API__[app_secret]=YOUR_APP_SECRET&" +
                "__API__[app_key]=YOUR_APP_KEY&__API__[charset]=utf-8&__API__[output]=json&" +
                "appBundleID=com.example.app");
        OkHttpUtils.post().url(deUrl)
                .addParams("sig", sig)
                .build()
                .execute(callback);
    }

    // Keeps the path readable and AES-encodes the query part
    public String getAESEncodeStrWithClearString(String clearUrl) {
        String[] splits = clearUrl.split("\\?");
        String url = splits[0];
        // Without a '?' the array has one element and this throws ArrayIndexOutOfBoundsException;
        // with a second '?', any text after it is dropped.
        String key = splits[1];
        return url + "?" + AESEncoder.getAESEncodeStrWithClearString(key,"ztag");
    }

}
