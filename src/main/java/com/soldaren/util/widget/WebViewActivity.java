package com.soldaren.util.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.base.log.DDLog;
import com.soldaren.ringtone.R;
import com.soldaren.ui.settings.SharePopupWindow;
import com.soldaren.ui.utils.BaseActivity;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.DirManager;
import com.soldaren.util.DownloadSoftManager;
import com.soldaren.util.FileUtils;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.SetRingTone;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    private static final String logTag = WebViewActivity.class.getSimpleName();
    private final Activity activity = this;
    private ImageButton forwardButton;
    private ImageButton exitButton;
    private ImageView backButton;
    private ImageButton refreshButton;
    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleView;
    private String apkName;
    private String pageHost;

    @Override
    public void onClick(View v) {
        // Back and forward check the history first, so a tap with nothing to go back or forward to
        // does nothing.
        if (v.getId() == R.id.bottom_back_iv) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        } else if (v.getId() == R.id.web_forward) {
            if (webView.canGoForward()) {
                webView.goForward();
            }
        } else if (v.getId() == R.id.btn_exit_web_activity) {
            activity.finish();
        } else if (v.getId() == R.id.web_refresh) {
            webView.reload();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ringtone_activity_webview);

        exitButton = findViewById(R.id.btn_exit_web_activity);
        exitButton.setOnClickListener(this);

        backButton = findViewById(R.id.bottom_back_iv);
        // Back and forward start disabled; onPageFinished enables them once the history allows it.
        backButton.setEnabled(false);
        backButton.setOnClickListener(this);

        forwardButton = findViewById(R.id.web_forward);
        forwardButton.setEnabled(false);
        forwardButton.setOnClickListener(this);

        refreshButton = findViewById(R.id.web_refresh);
        refreshButton.setOnClickListener(this);

        progressBar = findViewById(R.id.progressWebLoading);
        titleView = findViewById(R.id.textWebActivityTitle);
        progressBar.setVisibility(View.GONE);

        webView = findViewById(R.id.webview_window);

        Intent intent = getIntent();
        if (intent != null) {
            String url = intent.getStringExtra("url");
            DDLog.d(logTag, "url:" + url);
            apkName = intent.getStringExtra("apkname");
            pageHost = url == null ? null : Uri.parse(url).getHost();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setSavePassword(false);
            webView.getSettings().setAllowFileAccess(false);
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            webView.requestFocus(View.FOCUS_DOWN);
            // Takes focus on touch down and up so the page can receive key input; it returns false
            // so the WebView still handles the touch itself.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Below 100 the bar is shown and updated; at 100 it is reset to 0 and hidden,
                    // so the next load starts from an empty bar.
                    if (newProgress < 100) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(newProgress);
                    }

                    if (newProgress == 100) {
                        progressBar.setProgress(0);
                        progressBar.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    titleView.setText(title);
                }
            });
            // The client is a field initializer, so it already exists by the time onCreate runs.
            webView.setWebViewClient(webViewClient);
            webView.loadUrl(url);
        } else {
            // Without an intent, no page is loaded, though the buttons are still wired.
            DDLog.w(logTag, "intent is null");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps through web history first; only when there is none does the
        // activity's default key handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            DDLog.d(logTag, "onPageFinished. goback = " + webView.canGoBack() + ", forward = " + webView.canGoForward());
            // Button states are refreshed after every finished page, because navigation can change
            // both histories.
            backButton.setEnabled(webView.canGoBack());
            forwardButton.setEnabled(webView.canGoForward());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            DDLog.d(logTag, "jump url:" + url);
            // Matches any URL whose last three characters are "apk"; a null apkName is passed as
            // an empty string.
            if (url.endsWith("apk")) {
                DownloadSoftManager.getInstance(WebViewActivity.this).downloadSoft(url, WebViewActivity.this.apkName == null ? "" : WebViewActivity.this.apkName);
            } else if (url.startsWith("ddip://")) {
                // 格式：ddip://host/method?param=...
                // 只接受打开时的站点上的页面发出的协议
                if (pageHost == null || view.getUrl() == null || !pageHost.equals(Uri.parse(view.getUrl()).getHost())) {
                    return true;
                }
                int schemeEnd = url.indexOf("//");
                int hostEnd = url.indexOf("/", schemeEnd + 2);
                int start = hostEnd + 1;
                int end = url.indexOf("?", start);
                // A missing host slash, or a missing '?' after it, drops the link silently.
                if (schemeEnd == -1 || hostEnd == -1 || end == -1) {
                    return true;
                }
                String method = "";
                try {
                    method = url.substring(start, end);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(method)) {
                    return true;
                }
                String param = "";
                // The parameter is everything after the first '=' in the URL, URL-decoded as
                // UTF-8; for example "param=%7B%7D" gives "{}". If there is no '=', param stays
                // "".
                if (url.indexOf("=") != -1) {
                    String encodedParam = url.substring(url.indexOf("=") + 1);
                    try {
                        param = URLDecoder.decode(encodedParam, "UTF-8");
                        DDLog.d(logTag, "param:" + param);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                // Only these two method names do anything; any other name is logged and ignored.
                if (method.equals("w2c_share")) {
                    shareContent(param);
                } else if (method.equals("w2c_setRing")) {
                    setRingtone(param);
                } else {
                    DDLog.w(logTag, "not support method, " + method);
                }
            } else {
                view.loadUrl(url);
            }
            return true;
        }
    };

    private void shareContent(String param) {
        try {
            // Param must parse to a JSON object; any other value throws on the cast and is
            // swallowed by the final catch. Missing keys reach the dialog as empty strings.
            JSONObject jobj = (JSONObject) (new JSONTokener(param).nextValue());
            SharePopupWindow.showCustomShareDialog(this, jobj.optString("title"), jobj.optString("desc"), jobj.optString("imgUrl"), jobj.optString("link"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links, and the added trailing separator stops
     * "/a/cache" from matching "/a/cacheX". For example, dir "/a/cache/" and path
     * "/a/cache/../x.mp3" resolve to "/a/x.mp3", which lacks the prefix, so the result is false.
     * An IOException also gives false.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void setRingtone(String param) {
        try {
            JSONObject jobj = (JSONObject) (new JSONTokener(param).nextValue());
            final String id = jobj.optString("id");
            final String title = jobj.optString("title");
            final String artist = jobj.optString("artist");
            final String url = jobj.optString("url");
            // Converts the seconds in "duration" to milliseconds as a string; a missing duration
            // gives "0".
            final String duration = "" + jobj.optInt("duration") * 1000;
            // The download and ringtone work run on a pool thread rather than the UI thread.
            DDThreadPool.runThread(new Runnable() {
                @Override
                public void run() {
                    KwToast.show("正在下载文件，请稍候...");
                    String fileExtension = FileUtils.getFileExtension(url);
                    String ringDir = DirManager.getDir(DirManager.CACHE);
                    // The cached file is named after the JSON "id" plus the URL's extension, so a
                    // crafted id is caught by the check below.
                    String localPath = ringDir + id + "." + fileExtension;
                    if (!isInsideDir(ringDir, localPath)) {
                        KwToast.show("铃声设置失败");
                        return;
                    }
                    boolean ok = HttpRequest.downloadFile(url, localPath, true);
                    if (ok) {
                        // The ringtone is only set after a successful download.
                        ok = SetRingTone.setRingTone(1, localPath, title, artist, duration);
                    }
                    // Both a failed download and a failed ringtone setting end in the same failure
                    // message.
                    if (ok) {
                        KwToast.show("铃声设置成功");
                    } else {
                        KwToast.show("铃声设置失败");
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }
}
