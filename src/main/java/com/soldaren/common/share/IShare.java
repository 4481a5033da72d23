package com.soldaren.common.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * Third-party login and sharing behind one interface, reached through ShareHelper. Overloads
 * differ by thumbnail source: an int parameter is a resource id, and a String parameter is a
 * network address or, for shareEmoji, a full file path. Auth results come back through
 * AuthListener and share results through ShareListener. onActivityResult must be forwarded from
 * the host activity, because the SDK returns its data in that Intent. onDestory should be called
 * when that activity is destroyed.
 */
public interface IShare {

     /**
      * Takes no platform keys. setWeixin and setQQZone supply them separately.
      */
     void init(Context context);

    /**
     * 初始化第三方分享SDK
     *
     * @param context   应用程序上下文ApplicationContext
     * @param wxId      微信APPID
     * @param wxSecret  微信APPSECRET
     * @param wxRedUrl  微信重定向地址
     */
     void init(Context context, String wxId, String wxSecret, String wxRedUrl);

    /**
     * 设置是否开启debug模式
     *
     * @param debug true：开启
     */
    void setDebugMode(boolean debug);
    /**
     * 设置微信APPID 微信密钥
     */
    void setWeixin(String appId, String appSecret);
    /**
     * 设置QQ空间APPID 和 APPKEY
     */
    void setQQZone(String appId, String appKey);

    /**
     * 第三方登录
     *
     * @param share_media  登录渠道
     * @param authListener 回调接口
     */
     void doOauthVerify(Activity activity, ShareMedia share_media, AuthListener authListener);
    /**
     * 获取用户信息
     *
     * @param share_media  登录渠道
     * @param authListener 回调接口
     */
    void getPlatformInfo(Activity activity, ShareMedia share_media, AuthListener authListener, boolean removeQQQZone);

    /**
     * 删除授权
     *
     * @param share_media  登录渠道
     * @param authListener 回调接口
     */
     void deleteOauth(Activity activity, ShareMedia share_media, AuthListener authListener);

    /**
     * 判断是否授权
     *
     * @param share_media  登录渠道
     */
    boolean isAuthorize(Activity activity, ShareMedia share_media);
    /**
     * 分享文字
     *
     * @param shareMedia    分享渠道
     * @param text          分享文字
     * @param shareListener 回调接口
     */
     void shareText(Activity activity, ShareMedia shareMedia, ShareListener shareListener, String text);

    /**
     * 分享文字和图片
     *
     * @param shareMedia    分享渠道
     * @param text          分享文字
     * @param image_res     分享图片资源
     * @param shareListener 回调接口
     */
     void shareTextAndImage(Activity activity, ShareMedia shareMedia, ShareListener shareListener, String text, int image_res, int thumb_res);

    /**
     * 分享视频
     *
     * @param shareMedia    分享渠道
     * @param title         分享标题
     * @param thumb         分享封面
     * @param videoUrl      视频地址
     * @param description   视频描述
     * @param shareListener 回调接口
     */
     void shareVideo(Activity activity, ShareMedia shareMedia, ShareListener shareListener, String title, int thumb, String videoUrl, String description);

    /**
     * 分享图片链接
     *
     * @param shareMedia    分享渠道
     * @param shareListener 回调接口
     */
     void shareImageUrl(Activity activity, ShareMedia shareMedia, ShareListener shareListener, String imageUrl, int thumb_res);

    /**
     * 分享本地图片
     *
     * @param shareMedia    分享渠道
     * @param shareListener 回调接口
     */
     void shareImageLocal(Activity activity, ShareMedia shareMedia, ShareListener shareListener, int image_res, int thumb_res);

    /**
     * 音乐分享
     *
     * @param shareMedia    分享渠道
     * @param title         分享标题
     * @param description   分享描述
     * @param thumb         分享缩略图资源
     * @param musicUrl      音乐地址
     * @param targetUrl     点击跳转地址
     * @param shareListener 回调接口
     */
     void shareMusic(Activity activity, ShareMedia shareMedia, ShareListener shareListener, String title, String description, int thumb, String musicUrl, String targetUrl);


    /**
     * 分享微信小程序
     *
     * @param shareMedia    分享渠道
     * @param title         分享标题
     * @param hdThumb       微信平台的分享缩略图
     * @param thumb         新浪QQ平台的分享缩略图
     * @param path          小程序的路径
     * @param username      小程序的原始id
     * @param url           不支持微信小程序时使用的网页链接
     * @param description   分享内容
     * @param shareListener 回调接口
     */
     void shareMinApp(Activity activity, ShareMedia shareMedia, ShareListener shareListener, String title, int thumb, int hdThumb,
                      String path, String username, String url, String description);


    /**
     * 音乐分享
     *
     * @param shareMedia     分享渠道
     * @param title          分享标题
     * @param description    分享描述
     * @param thumbImagePath 分享缩略图地址（网络地址）
     * @param musicUrl       音乐地址（网络地址）
     * @param targetUrl      点击跳转地址
     * @param shareListener  回调接口
     */
     void shareMusic(Activity activity, ShareMedia shareMedia, ShareListener shareListener, String title, String description, String thumbImagePath, String musicUrl, String targetUrl);

    /**
     * 分享 Web 网页
     *
     * @param shareMedia     分享渠道
     * @param title          分享标题
     * @param description    分享描述
     * @param thumbImagePath 分享缩略图地址（网络地址)
     * @param thumbResId     分享缩略图资源id
     * @param targetUrl      目标地址
     * @param shareListener  回调接口
     */

     void shareWeb(Activity activity, ShareMedia shareMedia, ShareListener shareListener, String title, String description, String thumbImagePath, int thumbResId, String targetUrl);


    /**
     * 分享 Web 网页
     *
     * @param shareMedia     分享渠道
     * @param title          分享标题
     * @param description    分享描述
     * @param thumbImagePath 分享新浪和QQ平台的缩略图地址（网络地址）
     * @param hdThumbUrl     微信平台的分享缩略图地址（网络地址）
     * @param targetUrl      目标地址
     * @param shareListener  回调接口
     */
     void shareWeb(Activity activity, ShareMedia shareMedia, ShareListener shareListener, String title, String description, String thumbImagePath, String hdThumbUrl, String targetUrl);


    /**
     * 分享表情
     *
     * @param shareMedia    分享渠道
     * @param title         分享标题
     * @param description   分享描述
     * @param thumoubResId  分享缩略图资源
     */

     void shareEmoji(Activity activity, ShareMedia shareMedia, ShareListener shareListener, String title, String description, int thumoubResId);

    /**
     * 分享表情
     *
     * @param shareMedia    分享渠道
     * @param title         分享标题
     * @param description   分享描述
     * @param filePath      分享表情文件路径(包含完整文件名:路径+文件名)
     */
     void shareEmoji(Activity activity, ShareMedia shareMedia, ShareListener shareListener, String title, String description, String filePath);

    /**
     * 分享单个文件
     *
     * @param shareMedia    分享渠道
     * @param file          分享文件
     * @param title         分享标题
     * @param description   分享描述
     */

     void shareFile(Activity activity, ShareMedia shareMedia, ShareListener shareListener, File file, String title, String description);

    /**
     * Activity 销毁时调用
     *
     * @param context Activity对象
     */

     void onDestory(Activity context);

    /**
     * Activity  回调
     *
     * @param requestCode 请求id
     * @param resultCode  结果id
     * @param data        来自于SDK的Intent对象
     */
     void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
