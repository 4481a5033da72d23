/*
 * Builds and sends the chat client's login, registration and profile-editing requests over OkHttp.
 * Each request method first gets the server's endpoint config from getBaseApiBean. That method
 * reads the cached BaseApiBean and, if none is cached, starts the asynchronous config fetch and
 * blocks on the shared lock until the fetch's callback notifies it. The method then takes one
 * endpoint URL from that config, appends device and client query fields, encrypts the query part
 * with getAESEncodeStrWithClearString, and posts form fields with the caller's Callback. If no
 * config can be obtained, the callback is failed through ImApi.fail and nothing is sent.
 */
package com.belrolia.mengliao.login;

import android.net.Uri;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belrolia.mengliao.commonUtils.AESEncoder;
import com.belrolia.mengliao.commonUtils.DevicesUtils;
import com.belrolia.mengliao.entities.BaseApiBean;
import com.belrolia.mengliao.entities.BaseApiBeanManage;
import com.belrolia.mengliao.im.ImApi;
import com.belrolia.mengliao.login.constants.LoginConstants;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exposes one shared instance. The instance owns the lock that getBaseApiBean and the config
 * callback use to hand off the fetched config.
 */
public class LoginApi {
    private static LoginApi mLoginApi;

    /**
     * The private constructor means instances come only from getInstance or init.
     */
    private LoginApi() {
    }

    /**
     * Creates the instance lazily on first use and returns the same object afterwards.
     */
    public static LoginApi getInstance() {
        if (mLoginApi == null) {
            mLoginApi = new LoginApi();
        }
        return mLoginApi;
    }

    /**
     * Replaces any existing instance unconditionally, so the new object carries its own fresh
     * lock.
     */
    public static void init() {
        mLoginApi = new LoginApi();
    }

    /**
     * Fetches the config endpoint through OkHttpUtils and tags the request with id 100 so a shared
     * Callback can tell this response apart. Unlike the overload below, it neither parses nor
     * stores the result.
     */
    public void getApiConfig(Callback callback) {
        OkHttpUtils.get().url("https://api.chat-app.example/api/getconfig.php")
                .id(100)
                .build()
                .execute(callback);
    }

    /**
     * Fetches the config on a plain OkHttpClient and returns at once. The response is parsed into
     * a BaseApiBean and stored in BaseApiBeanManage on OkHttp's callback thread, and then lock is
     * notified.
     */
    protected void getApiConfig() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url("https://api.chat-app.example/api/getconfig.php")
                .build();
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure leaves the store untouched, so the woken waiter rereads it and
                // gets whatever was there before, which is null on a first fetch.
                synchronized (lock) {
                    lock.notify();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // string() reads the whole body. Malformed JSON is swallowed by the catch
                    // below, so setBaseApiBean is skipped and the stored value stays as it was.
                    String result = response.body().string();
                    BaseApiBean baseApiBean = new Gson().fromJson(result, BaseApiBean.class);
                    // Stores the config in the shared BaseApiBeanManage, which getBaseApiBean
                    // rereads after it wakes.
                    BaseApiBeanManage.getInstance().setBaseApiBean(baseApiBean);
                } catch (JsonSyntaxException e) {
                } finally {
                    // The notify sits in finally so the waiter wakes on success, on a
                    // JsonSyntaxException, and when string() throws IOException. Without it,
                    // getBaseApiBean would keep waiting.
                    synchronized (lock) {
                        lock.notify();
                    }
                }
            }
        });
    }

    // Signals waiting callers that the config request has finished.
    final boolean[] lock = new boolean[]{};

    // Returns the cached API config, fetching it first and waiting for the answer if it is missing.
    private BaseApiBean getBaseApiBean() {
        // If a config is already stored from an earlier fetch, it is returned with no network
        // call.
        BaseApiBean baseApiBean = BaseApiBeanManage.getInstance().getBaseApiBean();
        // With nothing cached, the calling thread blocks for the whole config round trip.
        if (baseApiBean == null) {
            // getApiConfig is started while this thread holds lock. The callback's synchronized
            // block cannot run until wait releases lock, so its notify cannot fire before this
            // thread is waiting.
            synchronized (lock) {
                getApiConfig();
                try {
                    // wait releases lock so the callback can enter and notify. An interrupt is
                    // swallowed, and the method goes on to reread the store.
                    lock.wait();
                } catch (InterruptedException e) {
                }
            }
            // Rereads the store after waking. A null here becomes the "no api config" failure in
            // each request method.
            baseApiBean = BaseApiBeanManage.getInstance().getBaseApiBean();
        }
        return baseApiBean;
    }

    /**
     * Requests an SMS code for telphone. Phone and current milliseconds are joined into a string
     * such as phone=5550100&ts=123. That string is sent as the phone field after
     * base64_encode_xor, not in plain text.
     */
    public void getSmscode(String telphone, Callback callback) {
        BaseApiBean baseApiBean = getBaseApiBean();
        if (baseApiBean == null) {
            ImApi.fail(callback, null, new IOException("no api config"));
            return;
        }
        // The configured endpoint must already contain a '?' and at least one query field, because
        // the extra fields start with '&' and the encryption helper splits on '?'.
        String APIURL = baseApiBean.getContent().getUser().getSmscode();
        String params = String.format("phone=%s&ts=%d", telphone, System.currentTimeMillis());
        // base_version is the app version name followed directly by the SDK version name, with
        // nothing between them.
        String baseApiUrl = APIURL + "&base_version=" + DevicesUtils.getVersionName() + "" + DevicesUtils.getSDKVserionName() + "&base_platform=android&base_machine=" + DevicesUtils.getDeviceModel() + "&base_package=com.belrolia.mengliao&base_channel=mengliao&base_market=test&device_id=" + DevicesUtils.getDeviceId() + "&appBundleID=com.zzcs.mengliao";
        // Only the URL query is encrypted. The fields added below travel as the POST form body.
        OkHttpUtils.post()
                .url(getAESEncodeStrWithClearString(baseApiUrl))
                .addParams("app_key", "")
                .addParams("app_secret", "")
                .addParams("charset", "utf-8")
                .addParams("output", "json")
                .addParams("phone", DevicesUtils.base64_encode_xor(params, ""))
                .build()
                .execute(callback);
    }

    /**
     * Registers an account from a phone number and its verification code. The config endpoint
     * comes from getRegister_phone, and opentype is phone.
     */
    public void phoneRegister(String openkey, String phone, String code, Callback callback) {
        BaseApiBean baseApiBean = getBaseApiBean();
        if (baseApiBean == null) {
            ImApi.fail(callback, null, new IOException("no api config"));
            return;
        }
        String APIURL = baseApiBean.getContent().getUser().getRegister_phone();
        // nickname is a fixed literal appended as is, whereas the third-party registrations pass a
        // caller-supplied nickname through Uri.encode.
        String baseApiUrl = APIURL + "&adid=adid&duid=duid" + "&machine=" + DevicesUtils.getDeviceModel() + "&market=test&nickname=昵称&os=android&ver=" + DevicesUtils.getSDKVserionName() + "&device_id=" + DevicesUtils.getDeviceId() + "&appBundleID=com.zzcs.mengliao";

        // The LinkedHashMap keeps the fixed fields in insertion order when params copies them into
        // the request, ahead of the fields added afterwards.
        Map<String, String> defaultMap = new LinkedHashMap<>();
        defaultMap.put("app_key", "");
        defaultMap.put("app_secret", "");
        defaultMap.put("charset", "utf-8");
        defaultMap.put("password", LoginConstants.PWD);
        defaultMap.put("output", "json");
        // opentoken is JSON pairing LoginConstants.PWD with the phone, e.g.
        // {"token":PWD,"phone":"5550100"}, and is sent as a single form field.
        JSONObject temp = new JSONObject();
        // opentoken stays null only if building the JSON throws, and the request is sent either
        // way.
        String opentoken = null;
        try {
            temp.put("token", LoginConstants.PWD);
            temp.put("phone", phone);
            opentoken = temp.toString();
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        OkHttpUtils
                .post()
                .url(getAESEncodeStrWithClearString(baseApiUrl))
                .params(defaultMap)
                .addParams("openkey", phone)
                .addParams("", openkey)
                .addParams("opentype", "phone")
                .addParams("opentoken", opentoken)
                .addParams("code", code)
                .build()
                .execute(callback);
    }

    /**
     * Updates nickname and gender, plus the portrait when one is given, through the modifynickname
     * endpoint with mod set to user. token identifies the session.
     */
    public void personalDataComplete(final File portrait, String nickname, String gender, String token, Callback callback) {
        BaseApiBean baseApiBean = getBaseApiBean();
        if (baseApiBean == null) {
            ImApi.fail(callback, null, new IOException("no api config"));
            return;
        }
        String APIURL = baseApiBean.getContent().getUser().getModifynickname();
        String baseApiUrl = APIURL + "&base_version=" + DevicesUtils.getVersionName() + "" + DevicesUtils.getSDKVserionName() + "&base_platform=android&base_machine=" + DevicesUtils.getDeviceModel() + "&base_market=mengliao" + "&device_id=" + DevicesUtils.getDeviceId() + "&__API__[app_secret]=YOUR_APP_SECRET&__API__[app_key]=YOUR_APP_KEY&__API__[charset]=utf-8&__API__[output]=json&appBundleID=com.zzcs.mengliao";
        // Without a portrait the request has no file part and the method returns early. Otherwise
        // the same fields are posted as multipart with the file under img_path.
        if (portrait == null) {
            OkHttpUtils
                    .post()
                    .url(getAESEncodeStrWithClearString(baseApiUrl))
                    .addParams("nickname", nickname)
                    .addParams("gender", gender)
                    .addParams("mod", "user")
                    .addParams("", token)
                    .build()
                    .execute(callback);
            return;
        }
        OkHttpUtils
                .post()
                .url(getAESEncodeStrWithClearString(baseApiUrl))
                .addFile("img_path", "image", portrait)
                .addParams("nickname", nickname)
                .addParams("gender", gender)
                .addParams("mod", "user")
                .addParams("", token)
                .build()
                .execute(callback);

    }

    /**
     * Uploads only a new portrait through the same modifynickname endpoint used for name and
     * gender. The server tells these calls apart only by which fields are present.
     */
    public void changePhoto(File portrait, String token, Callback callback) {
        BaseApiBean baseApiBean = getBaseApiBean();
        if (baseApiBean == null) {
            ImApi.fail(callback, null, new IOException("no api config"));
            return;
        }
        String APIURL = baseApiBean.getContent().getUser().getModifynickname();
        String baseApiUrl = APIURL + "&base_version=" + DevicesUtils.getVersionName() + "" + DevicesUtils.getSDKVserionName() + "&base_platform=android&base_machine=" + DevicesUtils.getDeviceModel() + "&base_market=mengliao" + "&device_id=" + DevicesUtils.getDeviceId() + "&__API__[app_secret]=YOUR_APP_SECRET&__API__[app_key]=YOUR_APP_KEY&__API__[charset]=utf-8&__API__[output]=json&appBundleID=com.zzcs.mengliao";
        OkHttpUtils
                .post()
                .url(getAESEncodeStrWithClearString(baseApiUrl))
                .addFile("img_path", "image", portrait)
                .addParams("mod", "user")
                .addParams("", token)
                .build()
                .execute(callback);
    }

    /**
     * Changes only the nickname, posting nickname and mod=user to the shared modifynickname
     * endpoint.
     */
    public void changeName(String nickname, String token, Callback callback) {
        BaseApiBean baseApiBean = getBaseApiBean();
        if (baseApiBean == null) {
            ImApi.fail(callback, null, new IOException("no api config"));
            return;
        }
        String APIURL = baseApiBean.getContent().getUser().getModifynickname();
        String baseApiUrl = APIURL + "&base_version=" + DevicesUtils.getVersionName() + "" + DevicesUtils.getSDKVserionName() + "&base_platform=android&base_machine=" + DevicesUtils.getDeviceModel() + "&base_market=mengliao" + "&device_id=" + DevicesUtils.getDeviceId() + "&__API__[app_secret]=YOUR_APP_SECRET&__API__[app_key]=YOUR_APP_KEY&__API__[charset]=utf-8&__API__[output]=json&appBundleID=com.zzcs.mengliao";

        OkHttpUtils
                .post()
                .url(getAESEncodeStrWithClearString(baseApiUrl))
                .addParams("nickname", nickname)
                .addParams("mod", "user")
                .addParams("", token)
                .build()
                .execute(callback);

    }

    /**
     * Changes only the gender, using the same endpoint and URL fields as changeName.
     */
    public void changeGender(String gender, String token, Callback callback) {
        BaseApiBean baseApiBean = getBaseApiBean();
        if (baseApiBean == null) {
            ImApi.fail(callback, null, new IOException("no api config"));
            return;
        }
        String APIURL = baseApiBean.getContent().getUser().getModifynickname();
        String baseApiUrl = APIURL + "&base_version=" + DevicesUtils.getVersionName() + "" + DevicesUtils.getSDKVserionName() + "&base_platform=android&base_machine=" + DevicesUtils.getDeviceModel() + "&base_market=mengliao" + "&device_id=" + DevicesUtils.getDeviceId() + "&__API__[app_secret]=YOUR_APP_SECRET&__API__[app_key]=YOUR_APP_KEY&__API__[charset]=utf-8&__API__[output]=json&appBundleID=com.zzcs.mengliao";

        OkHttpUtils
                .post()
                .url(getAESEncodeStrWithClearString(baseApiUrl))
                .addParams("gender", gender)
                .addParams("mod", "user")
                .addParams("", token)
                .build()
                .execute(callback);

    }

    /**
     * Registers or logs in with a QQ result. opentoken, qqexpire_in and openkey are packed into
     * JSON as token, expire_in and openId. hash goes as bsg_uid_encrpt, and type qq_login names
     * the provider.
     */
    public void registerQQ(Callback callback, String nickname, String qqexpire_in, String openkey, String hash, String opentoken) {
        BaseApiBean baseApiBean = getBaseApiBean();
        if (baseApiBean == null) {
            ImApi.fail(callback, null, new IOException("no api config"));
            return;
        }
        String APIURL = baseApiBean.getContent().getUser().getRegister();
        // nickname is Uri-encoded because it goes into the query string before encryption, where a
        // raw '&' or '=' would split it into extra fields.
        String baseApiUrl = APIURL + "&adid=adid&duid=duid" + "&machine=" + DevicesUtils.getDeviceModel() + "&market=test&nickname=" + Uri.encode(nickname) + "&ver=" + DevicesUtils.getSDKVserionName() + "&device_id=" + DevicesUtils.getDeviceId() + "&__API__[app_secret]=YOUR_APP_SECRET&__API__[app_key]=YOUR_APP_KEY&__API__[charset]=utf-8&__API__[output]=json&appBundleID=com.zzcs.mengliao";
        JSONObject qqParams = new JSONObject();
        String token = null;
        try {
            qqParams.put("token", opentoken);
            qqParams.put("expire_in", qqexpire_in);
            qqParams.put("openId", openkey);
            // If the JSON cannot be built, token stays null and is still posted.
            token = qqParams.toString();
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // openkey is sent both as its own field and inside the token JSON as openId.
        OkHttpUtils
                .post()
                .url(getAESEncodeStrWithClearString(baseApiUrl))
                .addParams("", openkey)
                .addParams("bsg_uid_encrpt", hash)
                .addParams("token", token)
                .addParams("type", "qq_login")
                .build()
                .execute(callback);
    }

    /**
     * Same as registerQQ, but the token JSON also carries unionid from unionId and type is weixin.
     * The qqexpire_in argument supplies expire_in here too.
     */
    public void registerWX(Callback callback, String nickname, String qqexpire_in, String openkey, String hash, String opentoken, String unionId) {
        BaseApiBean baseApiBean = getBaseApiBean();
        if (baseApiBean == null) {
            ImApi.fail(callback, null, new IOException("no api config"));
            return;
        }
        String APIURL = baseApiBean.getContent().getUser().getRegister();
        String baseApiUrl = APIURL + "&adid=adid&duid=duid" + "&machine=" + DevicesUtils.getDeviceModel() + "&market=test&nickname=" + Uri.encode(nickname) + "&ver=" + DevicesUtils.getSDKVserionName() + "&device_id=" + DevicesUtils.getDeviceId() + "&__API__[app_secret]=YOUR_APP_SECRET&__API__[app_key]=YOUR_APP_KEY&__API__[charset]=utf-8&__API__[output]=json&appBundleID=com.zzcs.mengliao";
        JSONObject qqParams = new JSONObject();
        String token = null;
        try {
            qqParams.put("openId", openkey);
            qqParams.put("unionid", unionId);
            qqParams.put("token", opentoken);
            qqParams.put("expire_in", qqexpire_in);
            token = qqParams.toString();
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        OkHttpUtils
                .post()
                .url(getAESEncodeStrWithClearString(baseApiUrl))
                .addParams("", openkey)
                .addParams("bsg_uid_encrpt", hash)
                .addParams("token", token)
                .addParams("type", "weixin")
                .build()
                .execute(callback);

    }

    /**
     * Same request shape as registerQQ, with the JSON keys in a different order and type set to
     * sina.
     */
    public void registerWB(Callback callback, String nickname, String qqexpire_in, String openkey, String hash, String opentoken) {
        BaseApiBean baseApiBean = getBaseApiBean();
        if (baseApiBean == null) {
            ImApi.fail(callback, null, new IOException("no api config"));
            return;
        }
        String APIURL = baseApiBean.getContent().getUser().getRegister();
        String baseApiUrl = APIURL + "&adid=adid&duid=duid" + "&machine=" + DevicesUtils.getDeviceModel() + "&market=test&nickname=" + Uri.encode(nickname) + "&ver=" + DevicesUtils.getSDKVserionName() + "&device_id=" + DevicesUtils.getDeviceId() + "&__API__[app_secret]=YOUR_APP_SECRET&__API__[app_key]=YOUR_APP_KEY&__API__[charset]=utf-8&__API__[output]=json&appBundleID=com.zzcs.mengliao";
        JSONObject qqParams = new JSONObject();
        String token = null;
        try {
            qqParams.put("openId", openkey);
            qqParams.put("token", opentoken);
            qqParams.put("expire_in", qqexpire_in);
            token = qqParams.toString();
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        OkHttpUtils
                .post()
                .url(getAESEncodeStrWithClearString(baseApiUrl))
                .addParams("", openkey)
                .addParams("bsg_uid_encrpt", hash)
                .addParams("token", token)
                .addParams("type", "sina")
                .build()
                .execute(callback);

    }

    /**
     * Sets the remark name shown for the user uid, posting remark, uid and the session token to
     * the setremarkname endpoint.
     */
    public void setremarkname(Callback callback, String remark, String uid, String token) {
        BaseApiBean baseApiBean = getBaseApiBean();
        if (baseApiBean == null) {
            ImApi.fail(callback, null, new IOException("no api config"));
            return;
        }
        String APIURL = baseApiBean.getContent().getUser().getSetremarkname();
        String baseApiUrl = APIURL + "&base_version=" + DevicesUtils.getVersionName() + "" + DevicesUtils.getSDKVserionName() + "&base_platform=android&base_machine=" + DevicesUtils.getDeviceModel() + "&base_market=mengliao" + "&device_id=" + DevicesUtils.getDeviceId() + "&__API__[app_secret]=YOUR_APP_SECRET&__API__[app_key]=YOUR_APP_KEY&__API__[charset]=utf-8&__API__[output]=json&appBundleID=com.zzcs.mengliao";

        OkHttpUtils
                .post()
                .url(getAESEncodeStrWithClearString(baseApiUrl))
                .addParams("remark", remark)
                .addParams("uid", uid)
                .addParams("", token)
                .build()
                .execute(callback);

    }

    /**
     * Fetches the remark names, sending only the session token in the body to the remarknames
     * endpoint.
     */
    public void remarknames(Callback callback, String token) {
        BaseApiBean baseApiBean = getBaseApiBean();
        if (baseApiBean == null) {
            ImApi.fail(callback, null, new IOException("no api config"));
            return;
        }
        String APIURL = baseApiBean.getContent().getUser().getRemarknames();
        String baseApiUrl = APIURL + "&base_version=" + DevicesUtils.getVersionName() + "" + DevicesUtils.getSDKVserionName() + "&base_platform=android&base_machine=" + DevicesUtils.getDeviceModel() + "&base_market=mengliao" + "&device_id=" + DevicesUtils.getDeviceId() + "&__API__[app_secret]=YOUR_APP_SECRET&__API__[app_key]=YOUR_APP_KEY&__API__[charset]=utf-8&__API__[output]=json&appBundleID=com.zzcs.mengliao";

        OkHttpUtils
                .post()
                .url(getAESEncodeStrWithClearString(baseApiUrl))
                .addParams("", token)
                .build()
                .execute(callback);

    }

    public String getAESEncodeStrWithClearString(String baseUrl) {
        String baseApiUrls[] = baseUrl.split("\\?");
        return baseApiUrls[0] + "?" + AESEncoder.getAESEncodeStrWithClearString(baseApiUrls[1], "");
    }

    /**
     * Same request shape and JSON token as registerWB, differing only in the type value sent.
     */
    public void registerMelnoDex(Callback callback, String nickname, String qqexpire_in, String openkey, String hash, String opentoken) {
        BaseApiBean baseApiBean = getBaseApiBean();
        if (baseApiBean == null) {
            ImApi.fail(callback, null, new IOException("no api config"));
            return;
        }
        String APIURL = baseApiBean.getContent().getUser().getRegister();
        // Uses the same register endpoint and appended device fields as the QQ, WeChat and Weibo
        // registrations.
        String baseApiUrl = APIURL + "&adid=adid&duid=duid" + "&machine=" + DevicesUtils.getDeviceModel() + "&market=test&nickname=" + Uri.encode(nickname) + "&ver=" + DevicesUtils.getSDKVserionName() + "&device_id=" + DevicesUtils.getDeviceId() + "&__API__[app_secret]=YOUR_APP_SECRET&__API__[app_key]=YOUR_APP_KEY&__API__[charset]=utf-8&__API__[output]=json&appBundleID=com.zzcs.mengliao";
        JSONObject qqParams = new JSONObject();
        String token = null;
        try {
            qqParams.put("openId", openkey);
            qqParams.put("token", opentoken);
            qqParams.put("expire_in", qqexpire_in);
            token = qqParams.toString();
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        OkHttpUtils
                .post()
                .url(getAESEncodeStrWithClearString(baseApiUrl))
                .addParams("", openkey)
                .addParams("bsg_uid_encrpt", hash)
                .addParams("token", token)
                .addParams("type", "")
                .build()
                .execute(callback);
    }

}
