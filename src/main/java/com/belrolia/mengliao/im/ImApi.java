/*
 * Builds and sends the app's friend, blacklist, room and report requests once their addresses are
 * known from a shared API configuration. Each public method picks one address out of that
 * configuration through a UrlOf. withUrl then either uses the configuration already held by
 * BaseApiBeanManage or first downloads it from CONFIG_URL and stores it there. The address gets
 * the fixed query suffix and is encrypted by encode, then a Send posts form fields or issues a GET
 * tagged with id 100. Results reach the caller's OkHttpUtils Callback, and a missing configuration
 * reaches it through fail.
 */
package com.belrolia.mengliao.im;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belrolia.mengliao.commonUtils.AESEncoder;
import com.belrolia.mengliao.entities.BaseApiBean;
import com.belrolia.mengliao.entities.BaseApiBeanContent;
import com.belrolia.mengliao.entities.BaseApiBeanManage;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 好友、黑名单和聊天房间的接口。接口地址来自配置接口(getconfig)，
 * 配置还没取到时先在后台取配置再发请求；结果都通过callback返回，
 * 取不到配置时回调onError。
 */
public class ImApi {
    private static final String CONFIG_URL = "https://api.chatapp.example/api/getconfig.php";
    /**
     * Appended to every address before encryption; it starts with '&', so the configured address
     * itself must already carry the '?' that encode splits on.
     */
    private static final String API_SUFFIX = "&__API__[app_secret]=YOUR_APP_SECRET&"
            + "__API__[app_key]=YOUR_APP_KEY&"
            + "__API__[charset]=utf-8&" + "__API__[output]=json&"
            + "appBundleID=YOUR_APP_BUNDLE_ID";

    /**
     * Created on the first getInstance call and kept in this static field from then on.
     */
    private static ImApi mImApi;

    private ImApi() {
    }

    public static ImApi getInstance() {
        if (null == mImApi) {
            mImApi = new ImApi();
        }
        return mImApi;
    }

    /*从配置中取出某个接口地址*/
    private interface UrlOf {
        String get(BaseApiBeanContent content);
    }

    /*地址取到后发出请求*/
    private interface Send {
        void send(String url);
    }

    /**
     * With a cached configuration the send runs at once on the calling thread; otherwise it runs
     * only after the configuration download, so a caller cannot expect the request to be issued
     * before withUrl returns.
     */
    private void withUrl(final UrlOf urlOf, final Callback callback, final Send send) {
        BaseApiBean bean = BaseApiBeanManage.getInstance().getBaseApiBean();
        if (bean != null && bean.getContent() != null) {
            send.send(encode(urlOf.get(bean.getContent())));
            return;
        }
        // This fresh client only fetches the configuration; its callbacks run on OkHttp's
        // background threads, not the caller's.
        new OkHttpClient().newCall(new Request.Builder().url(CONFIG_URL).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                BaseApiBean data = null;
                try {
                    // A body that Gson cannot read as a BaseApiBean is treated like an empty
                    // answer, and both fall through to the no-config error below.
                    data = new Gson().fromJson(response.body().string(), BaseApiBean.class);
                } catch (JsonSyntaxException | IllegalStateException e) {
                    data = null;
                }
                if (data == null || data.getContent() == null) {
                    fail(callback, call, new IOException("no api config"));
                    return;
                }
                // Caching here makes later calls take the immediate branch at the top of withUrl
                // and skip the download.
                BaseApiBeanManage.getInstance().setBaseApiBean(data);
                // The address is picked and encrypted on the background thread; only the send is
                // handed to OkHttpUtils' deliver, so it runs where that library delivers its
                // callbacks.
                final String url = encode(urlOf.get(data.getContent()));
                OkHttpUtils.getInstance().deliver(new Runnable() {
                    @Override
                    public void run() {
                        send.send(url);
                    }
                });
            }
        });
    }

    /**
     * Reports the error with id 100, the same id the requests carry, and does so through deliver
     * like the normal results; a null callback is ignored.
     */
    public static void fail(final Callback callback, final Call call, final Exception e) {
        OkHttpUtils.getInstance().deliver(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(call, e, 100);
                }
            }
        });
    }

    /*查询串用AES加密*/
    private static String encode(String url) {
        String full = url + API_SUFFIX;
        String[] strings = full.split("\\?");
        return strings[0] + "?" + AESEncoder.getAESEncodeStrWithClearString(strings[1], "ztag");
    }

    private void post(UrlOf urlOf, final Callback callback, final String... params) {
        withUrl(urlOf, callback, new Send() {
            @Override
            public void send(String url) {
                PostFormBuilder builder = OkHttpUtils.post().url(url).id(100);
                // params are name/value pairs. For ("sig", s, "touid", t) it adds sig at i=0 and
                // touid at i=2, then stops at i=4. A trailing name without a value fails the i + 1
                // bound and is skipped.
                for (int i = 0; i + 1 < params.length; i += 2) {
                    builder.addParams(params[i], params[i + 1]);
                }
                builder.build().execute(callback);
            }
        });
    }

    private void get(UrlOf urlOf, final Callback callback) {
        withUrl(urlOf, callback, new Send() {
            @Override
            public void send(String url) {
                // A GET has no form body, so these endpoints receive nothing beyond the encrypted
                // query suffix.
                OkHttpUtils.get().url(url).id(100).build().execute(callback);
            }
        });
    }

    /*申请加好友*/
    public void addRequest(Callback callback, String sig, String touid) {
        post(new UrlOf() {
            public String get(BaseApiBeanContent c) {
                return c.getUser().getAddrequest();
            }
        }, callback, "sig", sig, "touid", touid);
    }

    /*同意加好友*/
    public void followNew(Callback callback, String sig, String touid) {
        // Sends the same sig and touid fields as addRequest; only the configuration entry that
        // gives the address differs.
        post(new UrlOf() {
            public String get(BaseApiBeanContent c) {
                return c.getUser().getFollownew();
            }
        }, callback, "sig", sig, "touid", touid);
    }

    /*新的朋友(好友申请列表)*/
    public void requestlist(Callback callback, String sig) {
        post(new UrlOf() {
            public String get(BaseApiBeanContent c) {
                return c.getUser().getRequestlist();
            }
        }, callback, "sig", sig);
    }

    /*按萌聊号查用户*/
    public void searchuser(Callback callback, String sig, String uid) {
        post(new UrlOf() {
            public String get(BaseApiBeanContent c) {
                return c.getUser().getSearchuser();
            }
        }, callback, "sig", sig, "uid", uid);
    }

    /*拉黑*/
    public void addblacklist(Callback callback, String sig, String touid) {
        post(new UrlOf() {
            public String get(BaseApiBeanContent c) {
                return c.getUser().getBlacklistadd();
            }
        }, callback, "sig", sig, "touid", touid);
    }

    /*黑名单*/
    public void blacklist(Callback callback, String sig, String uid, String pageSize, String pageNum) {
        post(new UrlOf() {
            public String get(BaseApiBeanContent c) {
                // Paging goes out under the names pagesize and page, passed through as the
                // caller's strings.
                return c.getUser().getBlacklist();
            }
        }, callback, "sig", sig, "uid", uid, "pagesize", pageSize, "page", pageNum);
    }

    /*移出黑名单*/
    public void blacklistdel(Callback callback, String sig, String touid) {
        post(new UrlOf() {
            public String get(BaseApiBeanContent c) {
                return c.getUser().getBlacklistdel();
            }
        }, callback, "sig", sig, "touid", touid);
    }

    /*匹配服务地址等属性*/
    public void property(Callback callback, String version, String sig) {
        post(new UrlOf() {
            public String get(BaseApiBeanContent c) {
                return c.getCommon().getProperty();
            }
        }, callback, "version", version, "sig", sig);
    }

    /*首页轮播*/
    public void getBanner(Callback callback) {
        get(new UrlOf() {
            // Banner and room list are the only GET requests and take no user parameters.
            public String get(BaseApiBeanContent c) {
                return c.getCommon().getBanner();
            }
        }, callback);
    }

    /*话题房间列表*/
    public void getRoomList(Callback callback) {
        get(new UrlOf() {
            public String get(BaseApiBeanContent c) {
                return c.getLive().getGet_room_list();
            }
        }, callback);
    }

    /*好友所在的房间*/
    public void friends_room(Callback callback, String sig) {
        post(new UrlOf() {
            public String get(BaseApiBeanContent c) {
                return c.getLive().getFriends_room();
            }
        }, callback, "sig", sig);
    }

    /*创建话题房间，封面可为null*/
    public void createLiveRoom(final Callback callback, final String sig, final String title, final File image) {
        // Builds its own Send instead of using post, because the cover must go as a multipart file
        // field, which post's name/value pairs cannot carry.
        withUrl(new UrlOf() {
            public String get(BaseApiBeanContent c) {
                return c.getLive().getCreate();
            }
        }, callback, new Send() {
            @Override
            public void send(String url) {
                PostFormBuilder builder = OkHttpUtils.post().url(url).id(100)
                        .addParams("sig", sig).addParams("title", title);
                if (image != null) {
                    // The upload's file name is taken from the file itself.
                    builder.addFile("cover", image.getName(), image);
                }
                builder.build().execute(callback);
            }
        });
    }

    /*进入房间*/
    public void live_login(Callback callback, String sig, String topicId, String rid, String ownerUid) {
        post(new UrlOf() {
            public String get(BaseApiBeanContent c) {
                // Here uid carries the room owner's id from ownerUid; the caller is identified
                // only by sig.
                return c.getLive().getLive_login();
            }
        }, callback, "sig", sig, "topic_id", topicId, "rid", rid, "uid", ownerUid);
    }

    /*自己是否在房间中*/
    public void get_room_status(Callback callback, String sig) {
        post(new UrlOf() {
            public String get(BaseApiBeanContent c) {
                return c.getLive().getGet_room_status();
            }
        }, callback, "sig", sig);
    }

    /*结束自己的房间*/
    public void destroy_room(Callback callback, String sig) {
        post(new UrlOf() {
            public String get(BaseApiBeanContent c) {
                return c.getLive().getDestroy_room();
            }
        }, callback, "sig", sig);
    }

    /*房间里的观众*/
    public void get_audience(Callback callback, String sig, String rid) {
        post(new UrlOf() {
            public String get(BaseApiBeanContent c) {
                return c.getLive().getGet_audience();
            }
        }, callback, "sig", sig, "rid", rid);
    }

    /*举报用户或房间*/
    public void report(Callback callback, String sig, String target, String reason) {
        post(new UrlOf() {
            public String get(BaseApiBeanContent c) {
                // Reports use the feedback section of the configuration rather than the user or
                // live sections.
                return c.getFeedback().getReport();
            }
        }, callback, "sig", sig, "target", target, "reason", reason);
    }
}
