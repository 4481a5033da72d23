package com.soldaren.wallpaper.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.FileProviderUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.ShareGameMenu;
import com.soldaren.wallpaper.utils.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 音乐相册activity
 */
@StatisticsPage("音乐相册")
public class MusicAlbumActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "MusicAlbumActivity";

    public static boolean isDDProtocolUrl(String url) {
        boolean ret = false;
        if (!StringUtils.isEmpty(url))
            ret = url.startsWith("ddip://");
        return ret;
    }

    private static final String MY_ALBUMS_URL =
            "http://album.example/malbum/serv/myalbums.php?ddsrc=ring_ar";
    // createAlbum 地址
    private static final String CREATE_ALBUM_URL =
            "http://album.example/malbum/serv/createalbum.php?ddsrc=ring_ar";

    // hotstory 地址
    private static final String HOT_STORY_URL =
            "http://story.example/mstory/serv/hotstory.php?ddsrc=ring_ar";

    private static final String EDIT_STORY_URL =
            "http://album.example/mstory/serv/edit.php?local=1&ddsrc=upload_ring_ar";

    private WebView webView;
    private View loadingView;
    /**
     * Set to my_album in onCreate and never reassigned here, so the ring_story check in onClick
     * always passes.
     */
    private WEB_TYPE webType;
    private String title;
    private String url;
    /**
     * Callback for the older openFileChooser signatures, which take a single Uri; it is stored
     * when the picker opens and answered in handleFileChooserResult.
     */
    private ValueCallback<Uri> uploadMsgOld;
    /**
     * Callback from onShowFileChooser on API 21 and above, which takes an array of Uri; it is
     * answered and then cleared in handleFileChooserResult.
     */
    private ValueCallback<Uri[]> uploadMsg;

    /**
     * Must match the code checked in onActivityResult, or picker results never reach the page's
     * callback.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 102;
    /**
     * Recomputed from the URL on every onPageFinished, so it follows the page the WebView last
     * loaded.
     */
    private boolean inAlbumPage;  // 标识是否位于相册编辑界面
    private TextView headerText;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the file chooser request is handled; results for any other request code are left to
        // super.
        switch (requestCode) {
            case FILE_CHOOSER_REQUEST_CODE:
                handleFileChooserResult(resultCode, data);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        final HashMap<String, String> extraMap = new HashMap<String, String>();
        int id = view.getId();
        if (id == R.id.backButton) {
            if (webView != null) {
                // Because webType is always my_album, this reduces to inAlbumPage: the confirm
                // dialog appears only while an "/album.php" page is shown.
                if (inAlbumPage && !WEB_TYPE.ring_story.equals(webType)) {
                    // 在相册编辑页面
                    AlertDialog dialog = new AlertDialog.Builder(this)
                            .setMessage("是否将音乐相册分享给好友呢？")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            if (webView != null) {
                                                // Calls the page's own ddshare() script; this button
                                                // neither goes back nor finishes, so the user stays
                                                // on the album page.
                                                webView.loadUrl("javascript:ddshare()");
                                            }
                                            extraMap.put("act", "ok");
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    extraMap.put("act", "cancel");
                                    // Cancelling falls through to the normal back behaviour: pop
                                    // WebView history if there is any, otherwise close the
                                    // activity.
                                    if (webView.canGoBack()) {
                                        webView.goBack();
                                    } else {
                                        finish();
                                    }
                                }
                            }).create();
                    dialog.show();
                } else {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
            } else {
                finish();
            }
        } else if (id == R.id.btn_close_web_activity) {
            // The close button finishes at once, ignoring WebView history and the share prompt.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_music_album);
        findViewById(R.id.backButton).setOnClickListener(this);
        findViewById(R.id.btn_close_web_activity).setOnClickListener(this);
        headerText = (TextView) findViewById(R.id.header_text);
        loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.VISIBLE); // 展示loading字样

        webView = (WebView) findViewById(R.id.webview_window);
        // Stays invisible until onPageFinished shows it, so a blank white page never appears
        // before the content loads.
        webView.setVisibility(View.INVISIBLE);  // 开始不展示，消除白屏
        webType = WEB_TYPE.my_album;

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        // A missing or empty url closes the activity.
        if (url == null || url.length() == 0) {
            finish();
        }

        String name = intent.getStringExtra("name");
        // A missing or empty header name closes the activity as well.
        if (StringUtils.isEmpty(name)) {
            finish();
        }
        headerText.setText(name);

        DDLog.d(TAG, "url:" + url);

        WebSettings webSettings = webView.getSettings();
        // From API 21, pages may load http resources inside https pages; older versions are left
        // at their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(
                    WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // enable javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccess(false);

        // Removes these named JavaScript interfaces from the WebView so page scripts cannot reach
        // them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.requestFocus(View.FOCUS_DOWN);
        // Regains focus on each touch down or up so text fields in the page can receive keyboard
        // input; returning false lets the WebView still handle the touch itself.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!view.hasFocus()) {
                            view.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                DDLog.d(TAG, "onPageFinished, url:" + url);
                if (!TextUtils.isEmpty(url) && url.contains("/album.php")) {
                    DDLog.d(TAG, "in getAEZipParser album view");
                    inAlbumPage = true;
                } else {
                    DDLog.d(TAG, "not in getAEZipParser album view");
                    inAlbumPage = false;
                }
                loadingView.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript: jResume()");
                    }
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DDLog.d(TAG, "override url:" + url);
                if (isDDProtocolUrl(url)) {
                    // 客户端协议
                    parseDdProtocol(MusicAlbumActivity.this, url);
                } else {
                    // 由webview加载页面
                    view.loadUrl(url);
                }
                return true;
            }
        });

        // onShowFileChooser is the API 21+ entry point; the openFileChooser overloads, which carry
        // no @Override, match older WebView signatures and all forward to the single-argument
        // openCustomFileChooser.
        WebChromeClient webChromeClient = new WebChromeClient() {
            // Forwards to the single-argument overload; the acceptType is ignored because the
            // picker always asks for images.
            protected void openCustomFileChooser(ValueCallback callback, String acceptType) {
                openCustomFileChooser(callback);
            }

            public void openFileChooser(ValueCallback<Uri> callback) {
                openCustomFileChooser(callback);
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> uploadMsg,
                                             FileChooserParams fileChooserParams) {
                DDLog.d("musicalbum", "onShowFileChooser");
                // Stored so handleFileChooserResult can deliver the picked file; returning true
                // tells the WebView this activity will answer the callback.
                MusicAlbumActivity.this.uploadMsg = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "选择文件"), FILE_CHOOSER_REQUEST_CODE);
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
                openCustomFileChooser(callback);
            }

            protected void openCustomFileChooser(ValueCallback<Uri> callback) {
                DDLog.d("musicalbum", "customOpenFileChooser");
                // Stored for the pre-Lollipop branch of handleFileChooserResult.
                uploadMsgOld = callback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "选择文件"), FILE_CHOOSER_REQUEST_CODE);
            }
        };
        webView.setWebChromeClient(webChromeClient);
        // From API 17, page audio and video may start without a user tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loading a blank page stops the current page's scripts and media once the activity is
        // gone.
        webView.loadUrl("about:blank");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                View backBtn = findViewById(R.id.backButton);
                backBtn.performClick();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /*
    解析多多协议
     */
    public void parseDdProtocol(Activity activity, String url) {
        String paramString = "";
        if (url.startsWith("ddip://")) {
            int start = url.indexOf("//");
            int end = url.indexOf("/", start + 2);

            String methodName = "";
            int n = end + 1;
            int endIndex = url.indexOf("?", n);
            // Without a slash after the host or a "?" after the method name, nothing is dispatched
            // and nothing is logged.
            if (start != -1 && end != -1 && endIndex != -1) {
                try {
                    methodName = url.substring(n, endIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 参数
                if (!TextUtils.isEmpty(methodName)) {
                    // The parameter name is ignored and only the text after the first "=" in the
                    // whole url is used; with no "=" at all, paramString stays "".
                    if (url.indexOf("=") != -1) {
                        String encodedParam = url.substring(url.indexOf("=") + 1);
                        try {
                            paramString = URLDecoder.decode(encodedParam, "UTF-8");
                            DDLog.d(TAG, "param:" + paramString);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    // Only w2c_share is dispatched; any other method name is just logged.
                    if (methodName.equals("w2c_share")) {
                        shareToWeb(paramString);
                    } else {
                        DDLog.w(TAG, "not support method, " + methodName);
                    }
                }
            }
        } else {
            DDLog.w(TAG, "not correct dd protocol");
        }
    }

    private void handleFileChooserResult(int resultCode, Intent intent) {
        // On API 21+, parseResult turns the result code and intent into the Uri array the page
        // expects; a cancelled pick still answers the callback, which completes the page's
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (uploadMsg != null) {
                uploadMsg.onReceiveValue(WebChromeClient.FileChooserParams
                        .parseResult(resultCode, intent));
            } else {
                DDLog.e(TAG, "mUploadMsg is null");
            }
        } else {
            Uri result = null;
            // Older versions take a single Uri only when the pick succeeded; otherwise null is
            // delivered.
            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }
            // 如果是锤子手机，尝试将intent中的uri转为原生binder通信的合法Uri
            if ("smartisan".equals(Build.BRAND)) {
                String path = null;
                try {
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = managedQuery(result, proj, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();

                    path = cursor.getString(column_index);
                } catch (Exception e) {

                }

                if (!TextUtils.isEmpty(path)) {
                    try {
                        File file = new File(path);
                        result = FileProviderUtil.getUriForFile(file);
                    } catch (Exception e) {
                    }
                }
            }

            if (uploadMsgOld != null) {
                uploadMsgOld.onReceiveValue(result);
            } else {
                DDLog.e(TAG, "mUploadMsgOld is null");
            }
        }

        // Clears the Lollipop callback so a later result cannot reach one that has already been
        // answered.
        uploadMsg = null;
    }

    /**
     * Reads title, desc, imgUrl and link from a JSON object; optString gives "" for any missing
     * key. Empty or malformed text throws JSONException, and a non-object value such as an array
     * fails the cast; both are caught, so no menu is shown.
     */
    private void shareToWeb(String param) {
        try {
            Object json = new JSONTokener(param).nextValue();
            final JSONObject jsonObj = (JSONObject) json;
            // 标题
            String title = jsonObj.optString("title");
            // 描述
            String desc = jsonObj.optString("desc");
            // 图片
            String imgUrl = jsonObj.optString("imgUrl");

            // 链接
            String link = jsonObj.optString("link");
            // 生成分享菜单
            ShareGameMenu shareMenu = new ShareGameMenu(this, false, link, desc, imgUrl, title);
            // The share menu pops up at the bottom centre, anchored to the activity's
            // music_album_container view.
            shareMenu.showAtLocation((View) findViewById(R.id.music_album_container),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
    }

    /**
     * In this activity only my_album is assigned and only ring_story is compared against.
     */
    public enum WEB_TYPE {
        my_album,
        create_album,
        ring_story,
        create_ring_story
    }
}
