/*
 * Shows one web page in a WebView, opened through start() with a URL, a title and a flag for the
 * back, forward and refresh bar, and passes what the page asks for on to the platform.
 * webViewClient keeps http(s) links inside the view, hands links ending in "apk" to a download
 * service and sends other schemes to an ACTION_VIEW intent. Page downloads go to DownloadManager
 * through downloadBySystem, and DownloadPathMgr rejects a target path it already holds. File
 * inputs open an image picker under REQUEST_FILE_CHOOSER and store the WebView's callback, and
 * onActivityResult later returns the picked Uri through handleFileChooserResult.
 */
package com.soldaren.wallpaper.ui;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.FileProviderUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.utils.DownloadPathMgr;
import com.soldaren.wallpaper.utils.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The statistics page name is built around the webTitle field, which onCreate fills from the title
 * extra.
 */
@StatisticsPage("WebView_${webTitle}")
public class MyWebViewActivity extends BaseActivity {
	private static final String TAG = "MyWebViewActivity";
	/**
	 * These keys are written by start() and read back in onCreate, so both sides must use the same
	 * constants.
	 */
	private static final String EXTRA_URL = "key_url";
	private static final String EXTRA_TITLE = "key_title";
	private static final String EXTRA_SHOW_WEBCONTROL = "key_show_webcontrol";

	/**
	 * Callback for the older openFileChooser path, set by openCustomFileChooser;
	 * handleFileChooserResult answers it with a single Uri, or null when the pick is cancelled.
	 */
	private ValueCallback<Uri> fileCallback;
	/**
	 * Callback for onShowFileChooser on API 21 and above; handleFileChooserResult answers it and
	 * then sets it to null.
	 */
	private ValueCallback<Uri[]> fileCallbackLollipop;

	/**
	 * Request code that links the picker started by either chooser path to
	 * handleFileChooserResult.
	 */
	private static final int REQUEST_FILE_CHOOSER = 102;

	private WebView webView;
	private TextView titleView;
	private ImageButton backButton;
	private ImageButton forwardButton;
	private ProgressBar progressBar;
	/**
	 * Defaults to true when the intent has no such extra, but stays false when onCreate gets no
	 * intent at all.
	 */
	private boolean showWebControl;
	private String webTitle;

	/**
	 * No FLAG_ACTIVITY_NEW_TASK is added, so the context passed in should be an Activity.
	 */
	public static void start(Context context, String url, String title, boolean showWebControl){
		Intent intent = new Intent(context, MyWebViewActivity.class);
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_SHOW_WEBCONTROL, showWebControl);
		context.startActivity(intent);
	}

	/**
	 * All three protocol launchers hide the navigation bar, take the URL from AppDepend and the
	 * title from a string resource.
	 */
	public static void startProtocolPrivacy(Context context) {
		start(context, AppDepend.getProtocolPrivacyUrl(),
				context.getResources().getString(R.string.wallpaperdd_protocol_privacy), false);
	}

	public static void startProtocolRight(Context context) {
		start(context, AppDepend.getProtocolRightUrl(),
				context.getResources().getString(R.string.wallpaperdd_protocol_right), false);
	}

	public static void startProtocolUser(Context context) {
		start(context, AppDepend.getProtocolUserUrl(),
				context.getResources().getString(R.string.wallpaperdd_protocol_user), false);
	}


	/**
	 * The back and forward listeners act only when the WebView has history in that direction, so a
	 * tap with empty history does nothing.
	 */
	private class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			}
		}
	}

	private class ForwardClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (webView != null && webView.canGoForward()) {
				webView.goForward();
			}
		}
	}

	private class ReloadClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (webView != null) {
				webView.reload();
			}
		}
	}

	/**
	 * Finishes at once, unlike the hardware back key, which first steps back through page history.
	 */
	private class CloseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			MyWebViewActivity.this.finish();
		}
	}


	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			DDLog.d(TAG, "onPageFinished. goback = " + view.canGoBack() + ", forward = " + view.canGoForward());
			backButton.setEnabled(view.canGoBack());
			forwardButton.setEnabled(view.canGoForward());
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		// Always returns true, so the WebView never loads a URL on its own; http(s) links are
		// loaded again with loadUrl, which keeps them in this view.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			DDLog.d(TAG, "jump url:" + url);
			if (url.endsWith("apk")) {
				RingtoneComponent.Ins.service().downloadSoft(mActivity, url, "com.soldaren.videodesk");
			} else if (url.startsWith("http:") || url.startsWith("https:")) {
				view.loadUrl(url);
			} else {
				// Other schemes such as "mailto:" go to whatever app handles them; if starting it
				// throws, the link is still consumed and nothing happens.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					MyWebViewActivity.this.startActivity(intent);
				} catch (Exception e) {
					return true;
				}
			}
			return true;
		}
	};

	/**
	 * Queues a page download with the system DownloadManager into the public Downloads folder, or
	 * skips it when DownloadPathMgr already holds the same target path. Any exception inside the
	 * outer try is only printed, so the page gets no error signal.
	 */
	public void downloadBySystem(Context context, String url, String contentDisposition,
								 String mimetype) {
		// A null or empty URL returns without queuing anything.
		if (TextUtils.isEmpty(url)){
			return ;
		}
		try {
			// 创建下载任务,url就是下载链接
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			request.allowScanningByMediaScanner();
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			// The Content-Disposition value is reused as the notification description.
			request.setDescription(contentDisposition);
			request.setMimeType(mimetype);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				request.setAllowedOverMetered(true);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				request.setRequiresCharging(false);
			}
			request.setVisibleInDownloadsUi(true);
			request.setAllowedOverRoaming(true);
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

			// The name is guessed from the URL, Content-Disposition and MIME type and then
			// URL-encoded, so "my file.jpg" becomes "my+file.jpg"; the same encoded name goes into
			// the destination and the duplicate-check path, which keeps the two the same.
			String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
			try {
				fileName = URLEncoder.encode(fileName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			DDLog.d(TAG, fileName);
			// 设置下载文件保存的路径和文件名
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,fileName);

			DownloadManager downloadManager	= (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			// 添加一个下载任务
			long downloadId = 0;
			if (downloadManager != null) {
				String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName;
				// Tapping the same file twice finds its path already recorded, so the second tap
				// only shows a toast and queues nothing.
				if (!DownloadPathMgr.getInstance().contain(path)) {
					downloadId = downloadManager.enqueue(request);
					ToastUtil.showShort("开始下载...");
					//已经开始下载
					DDLog.d(TAG, path);
					// Records the path with its enqueue id so that later requests for the same
					// path are rejected.
					DownloadPathMgr.getInstance().insertPath(downloadId, path);
				} else {
					// 已存在
					ToastUtil.showShort("正在下载");
				}
			}
			DDLog.d(TAG, downloadId + "");
		} catch (Exception e){
			e.printStackTrace();
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only the picker's request code is handled here; all other results go to the superclass
		// alone.
		if (requestCode == REQUEST_FILE_CHOOSER) {
			handleFileChooserResult(resultCode, intent);
		}
	}

	@SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wallpaperdd_activity_webview);
		// Stays empty when no intent arrives, and in that case webTitle stays null.
		String url = "";
		Intent intent = getIntent();
		if (intent == null) {
			DDLog.w(TAG, "intent is null");
		} else {
			url = intent.getStringExtra(EXTRA_URL);
			webTitle = intent.getStringExtra(EXTRA_TITLE);
			showWebControl = intent.getBooleanExtra(EXTRA_SHOW_WEBCONTROL, true);
		}

		DDLog.d(TAG, "url:" + url);
		titleView = findViewById(R.id.title_name_tv);
		webView = (WebView) findViewById(R.id.webview_window);
		backButton = findViewById(R.id.web_back);
		forwardButton = findViewById(R.id.web_forward);
		progressBar = findViewById(R.id.progressWebLoading);
		View controlRl = findViewById(R.id.webview_control_rl);


		// Both buttons start disabled, and onPageFinished enables them to match the history.
		backButton.setEnabled(false);
		forwardButton.setEnabled(false);
		progressBar.setVisibility(View.GONE);
		controlRl.setVisibility(showWebControl ? View.VISIBLE : View.GONE);
		// Without a title the header shows a loading placeholder; nothing in this class replaces
		// it with the page's own title.
		if (!StringUtils.isEmpty(webTitle)) {
			titleView.setText(webTitle);
		} else {
			titleView.setText("加载中...");
		}

		backButton.setOnClickListener(new BackClickListener());
		forwardButton.setOnClickListener(new ForwardClickListener());
		findViewById(R.id.web_refresh).setOnClickListener(new ReloadClickListener());
		findViewById(R.id.title_back_iv).setOnClickListener(new CloseClickListener());

		// JavaScript, file access and saved passwords are off; the wide viewport with overview
		// mode fits the page to the screen width, and zoom is disabled.
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(false);
		settings.setDomStorageEnabled(true);
		settings.setSupportZoom(false);
		settings.setSavePassword(false);
		settings.setAllowFileAccess(false);

		// Removes these named bridge objects from the view so page content cannot reach them.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");

		webView.requestFocus(View.FOCUS_DOWN);
		// Takes focus back on touch down and up so fields in the page can get keyboard input;
		// returning false leaves the event to the WebView's normal handling.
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
		// Every download the page starts goes to downloadBySystem; the user agent and content
		// length are not used.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype,
										long contentLength) {
				downloadBySystem(MyWebViewActivity.this, url, contentDisposition, mimetype);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView mWebView, int progress) {
				if (progress < 100) {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(progress);
				} else {
					progressBar.setProgress(0);
					progressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
			}
		});

		webView.setWebViewClient(webViewClient);
		// The openFileChooser methods carry no @Override because they are older WebView callbacks
		// matched by signature; onShowFileChooser is the entry point on API 21 and above, and all
		// paths open the same image picker.
		WebChromeClient chromeClient = new WebChromeClient() {
			protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				openCustomFileChooser(uploadMsg);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				openCustomFileChooser(uploadMsg);
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
											 FileChooserParams fileChooserParams) {
				DDLog.d("musicalbum", "onShowFileChooser");
				// The callback is kept until handleFileChooserResult answers it; returning true
				// tells the WebView that a value will be delivered.
				fileCallbackLollipop = filePathCallback;

				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				// Only images are offered, whatever accept types fileChooserParams asks for.
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "选择文件"), REQUEST_FILE_CHOOSER);

				return true;
			}

			public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType,
										String capture) {
				openCustomFileChooser(uploadFile);
			}

			protected void openCustomFileChooser(ValueCallback<Uri> uploadMsg) {
				DDLog.d("musicalbum", "customOpenFileChooser");
				fileCallback = uploadMsg;

				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "选择文件"), REQUEST_FILE_CHOOSER);
			}
		};
		webView.setWebChromeClient(chromeClient);

		// Lets page media start playing without a user tap, on API 17 and above.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
		webView.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Loads a blank page so the current page stops running once the activity is gone.
		if (webView != null) {
			webView.loadUrl("about:blank");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key steps back through page history and finishes only when no history is left;
		// returning true consumes the key in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DDLog.d(TAG, "keycode back");
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sends the picker result to the callback that the matching chooser path stored. On API 21 and
	 * above, parseResult turns the result code and intent into a Uri array, or null on cancel;
	 * below that, a single Uri is passed, which is null when the pick is cancelled or no intent
	 * comes back.
	 */
	private void handleFileChooserResult(int resultCode, Intent intent){
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) { // from API 21
			if (fileCallbackLollipop != null) {
				fileCallbackLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
			} else {
				DDLog.e(TAG, "mUploadMsg is null");
			}
		} else {
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			// On this one device brand, the content Uri is turned into a file path through the
			// media DATA column and wrapped again as a FileProvider Uri; if any step fails, the
			// original Uri is kept.
			if ("smartisan".equals(android.os.Build.BRAND)) {
				String path = null;
				try {
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor musicCursor = this.managedQuery(result, proj, null,
							null, null);
					int column_index = musicCursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					musicCursor.moveToFirst();
					path = musicCursor.getString(column_index);
				} catch (Exception e) {
				}
				if (!TextUtils.isEmpty(path)) {
					try {
						result = FileProviderUtil.getUriForFile(new File(path));
					} catch (Exception e) {
					}
				}
			}

			if (fileCallback != null) {
				fileCallback.onReceiveValue(result);
			} else {
				DDLog.e(TAG, "mUploadMsgOld is null");
			}
		}
		// Clears the API 21+ callback so a later result is not delivered to it again.
		fileCallbackLollipop = null;
	}
}
