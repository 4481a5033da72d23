/*
 * Shows one web page in a WebView with JavaScript turned off and decides where each tapped link
 * goes. newInstance puts the URL in the arguments, onCreate reads it back, and onCreateView sets
 * up the WebView and loads the page. The viewReady and urlLoaded flags make the page load once per
 * view, and onDestroyView clears them. Taps on apk links start a download or do nothing, depending
 * on server config. Other web links either reload in place or open in MyWebViewActivity. Any other
 * scheme is parsed as an intent and started. ProgressChromeClient drives the progress bar.
 */
package com.soldaren.wallpaper.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.DownloadAppTask;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.utils.StringUtils;

import java.net.URISyntaxException;
import java.util.HashMap;

/**
 * html展示页，供点击后打开
 */
public class HtmlFragment extends BaseFragment {
    private static final String TAG = "HtmlFragment";
    public static final String KEY_URL = "key_url";

    /**
     * Read from the arguments in onCreate; stays null when the fragment was made without
     * arguments.
     */
    private String url;

    private WebView webView;
    private ProgressBar progressBar;

    private boolean viewReady;
    private boolean urlLoaded;
    /**
     * The URL handed to loadUrl by loadPage; link routing compares taps against its part before
     * the query.
     */
    private String loadedUrl;

    public HtmlFragment() {
    }

    /**
     * Use this rather than the bare constructor, because onCreate only finds a URL under KEY_URL
     * in the arguments.
     */
    public static HtmlFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        HtmlFragment fragment = new HtmlFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString(KEY_URL);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wallpaperdd_fragment_html, container, false);
        webView = rootView.findViewById(R.id.webview_wv);
        progressBar = rootView.findViewById(R.id.progress_pb);

        final WebSettings webSettings = webView.getSettings();
        //禁用javascript
        webSettings.setJavaScriptEnabled(false);
        //适配手机屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //关闭缩放控件
        webSettings.setBuiltInZoomControls(false);
        //支持本地缓存
        webSettings.setDomStorageEnabled(true); // 大部分网页需要已打开DOM storage接口才能正常显示
        webSettings.setSupportZoom(false);
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccess(false);
        //移除系统注入的js接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        //webView在安卓5.0之前默认允许其加载混合网络协议内容
        // 在安卓5.0之后，默认不允许加载http与https混合内容，需要设置webView允许其加载混合网络协议内容
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP/*21*/) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.requestFocus(View.FOCUS_DOWN);

        webView.setWebViewClient(new HtmlViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());

        // loadPage does nothing until this flag is set, so it must be set before the call.
        viewReady = true;
        loadPage();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing both flags lets the next onCreateView load the page again into its new WebView.
        viewReady = false;
        urlLoaded = false;
    }

    /**
     * 加载url
     */
    private void loadPage() {
        // Loads only when the view exists and nothing has been loaded for it yet.
        if (viewReady && !urlLoaded && webView != null) {
            loadedUrl = url;
            try {
                webView.loadUrl(url);
            } catch (Exception e) {
                DDLog.e(TAG, "load: " + e.getMessage());
            }
            // Set even when loadUrl threw, so a failed load is not retried until the view is
            // rebuilt.
            urlLoaded = true;
        }
    }

    private class HtmlViewClient extends WebViewClient {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            DDLog.d(TAG, "override url:" + url);
            // 1. apk下载
            if (url!= null && url.endsWith(".apk")) {
                // Apk links are always consumed. The download runs only when config
                // "shoubai_download" converts to true, with false as the default.
                if (ConvertUtil.convertToBoolean(ServerConfig.getInstance().getConfig("shoubai_download"), false)) {
                    downloadApk(url);
                }
                return true;
            }
            // 2. 新页面
            if (loadedUrl != null && url != null && (url.startsWith("http:") || url.startsWith("https:"))) {
                String loadedUrl1 = loadedUrl.split("\\?")[0];
                String url1 = url.split("\\?")[0];
                // Taps on this address are consumed and nothing else happens.
                if (url1.equalsIgnoreCase("https://m.baidu.com/mobads.php")) {
                    // 百度广告点击，不处理
                    return true;
                } else if (loadedUrl1.equalsIgnoreCase(url1)){
                    DDLog.d(TAG, "same url or refresh inside");
                    view.loadUrl(url);
                    return true;
                } else {
                    // Any other web page is logged to three statistics channels and then opened in
                    // a separate activity. enqueue gets no callback.
                    BaseUmengEvent.logClickListItem("头条");
                    AppDepend.Ins.provideDataManager().logClickListItem("头条").enqueue(null);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("url", url);
                    StatisticsHelper.onEvent(mActivity, "EVENT_CLICK_BAIDU_FEED", params);
                    MyWebViewActivity.start(mActivity, url, null, true);
                    return true;
                }
            }
            // 3. 拉起已有应用。
            if (ConvertUtil.convertToBoolean(ServerConfig.getInstance().getConfig("shoubai_download"), false)) {
                return true;
            }
            Intent intent;
            try {
                // URI_INTENT_SCHEME lets "intent:" links carry a full intent; links that cannot be
                // parsed are logged and consumed.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException ex) {
                // 无法解析的链接
                DDLog.e(TAG, "URISyntaxException: " + ex.getLocalizedMessage());
                return true;
            }
            // The browsable category, a cleared component and selector, and stripped grant flags
            // mean the link can reach only activities whose filters accept browsable intents, and
            // it grants no URI permissions.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                intent.setSelector(null);
            }
            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            try {
                // Without a matching app the exception is logged and the link is still consumed.
                mActivity.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                // 没安装相应的应用
                DDLog.e(TAG, "ActivityNotFoundException: " + e.getLocalizedMessage());
                return true;
            }
        }
    }

    /**
     * 下载apk应用
     */
    private void downloadApk(String apk) {
        if (StringUtils.isEmpty(apk)) {
            return;
        }
        String apkName = apk.substring(apk.lastIndexOf('/'));
        DDLog.d(TAG, "startDownloadBaiduAd: apk name is " + apkName);
        DownloadAppTask downloadAppTask = new DownloadAppTask(
                mActivity, "百度", apkName, apk);
        downloadAppTask.execute();
    }

    /**
     * 自定义进度条
     */
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar is hidden; any lower value shows it again with that progress.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }
    }
}
