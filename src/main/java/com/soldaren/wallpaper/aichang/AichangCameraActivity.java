/*
 * Hosts a RecordFragment that captures a photo or a video, then turns the result into a
 * WallpaperData record (.jpg) or a VideoData record (.mp4). The fragment calls back through
 * IShareRecord. onSaveSuccess adds the capture to the local user selfie list. share stores the
 * paths in recordPath and thumbPath, optionally shows a login popup, and then uploadRecord opens
 * UploadEntranceActivity. recordPath and thumbPath are the state that share leaves for
 * uploadRecord, which may run only later, from the popup or the login callback. A successful
 * upload result refreshes the new-post list and finishes this activity with RESULT_OK.
 */
package com.soldaren.wallpaper.aichang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.PostList;
import com.soldaren.wallpaper.data.VideoData;
import com.soldaren.wallpaper.data.WallpaperData;
import com.soldaren.wallpaper.data.WallpaperListManager;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.upload.UploadEntranceActivity;
import com.soldaren.wallpaper.user.list.UserSelfieList;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.LogHelper.Logger;
import com.soldaren.wallpaper.utils.LoginManager;
import com.soldaren.wallpaper.utils.LoginManager.LoginCallback;
import com.soldaren.wallpaper.utils.LoginModels.ActivityResultHandler;
import com.soldaren.wallpaper.utils.LoginModels.LoginType;
import com.soldaren.wallpaper.utils.PrefUtils;
import com.soldaren.wallpaper.utils.StatisticsHelper.StatisticsReporter;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.view.LoginPopup;
import com.belrolia.mengliao.base.BaseActivity;
import com.belrolia.mengliao.match.constants.MatchConstants;
import com.belrolia.mengliao.match.ui.RecordActivity;
import com.belrolia.mengliao.match.ui.fragment.RecordFragment;

import java.io.File;
import java.text.SimpleDateFormat;

public class AichangCameraActivity extends BaseActivity implements RecordFragment.IShareRecord {
	private static final String logTag = AichangCameraActivity.class.getSimpleName();

	private RecordFragment recordFragment;
	private FragmentManager fragmentManager;

	/**
	 * File captured by share. Null means there is nothing to upload, and uploadRecord then returns
	 * at once.
	 */
	private String recordPath;
	/**
	 * Cover image for a video capture. It is only set when recordPath ends with .mp4.
	 */
	private String thumbPath;

	/**
	 * Request code that onActivityResult checks to recognise the result of the upload screen.
	 */
	private static final int UPLOAD_REQUEST_CODE = 3086;

	/**
	 * Starts RecordActivity from the given activity, passing no extras.
	 */
	public static void start(Activity activity) {
		Intent intent = new Intent(activity, RecordActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.activity_record;
	}

	@Override
	protected void initExtraData(Bundle savedInstanceState) {

	}

	@Override
	protected void initVariables(Bundle savedInstanceState) {

	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Runs on every resume, so the hint (tap the round button for a photo, long-press for a
		// video) reappears each time the user comes back.
		Toast.makeText(this, "点击圆按钮拍照片，长按拍视频", Toast.LENGTH_LONG).show();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// These are static fields on MatchConstants. They are set before the fragment is created
		// so that its recording uses them, and they stay set for any other code that reads them.
		MatchConstants.OUTPUT_H = 640;
		MatchConstants.OUTPUT_W = 360;
		MatchConstants.VIDEO_PROFILE = 33;

		recordFragment = RecordFragment.newInstance();
		// Registering this activity as the IShareRecord receiver is what routes share and
		// onSaveSuccess back here.
		recordFragment.setShareInterface(this);
		// Captures are written under the app storage root joined with App.SAVE_DIR.
		recordFragment.setSaveDir(AppUtils.getStorageRoot() + App.SAVE_DIR);

		if (fragmentManager == null) {
			fragmentManager = getSupportFragmentManager();
		}
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Using replace with a fixed tag keeps a single recording fragment in R.id.fragment.
		fragmentTransaction.replace(R.id.fragment, recordFragment, "recordFragment");
		fragmentTransaction.commit();
	}

	@Override
	protected void doBusiness(Bundle savedInstanceState) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 录制界面按了返回键，关闭页面
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Only the first Back press (repeat count 0) closes the screen. Held-key repeats and
			// all other keys return false without calling super.
			finish();
			return true;
		}
		return false;
	}

	private static boolean isReadableFile(File file) {
		// isFile already implies that the file exists, and canRead rejects files the app cannot
		// read. Every path is checked here before it is stored or wrapped in a record.
		return file.isFile() && file.exists() && file.canRead();
	}

	/**
	 * IShareRecord 的回调函数，拍照或视频完成
	 */
	@Override
	public void share(String imgPath, String videoPath) {
		// A null or unreadable imgPath aborts the call and leaves recordPath as it was.
		if (imgPath != null && isReadableFile(new File(imgPath))) {
			recordPath = imgPath;
		} else {
			return;
		}

		// For a video, the second argument is the cover image. Without a readable cover,
		// recordPath is cleared so that a later uploadRecord does nothing.
		if (recordPath.endsWith(".mp4")) {
			// 如果是视频，判断有没有封面文件
			if (isReadableFile(new File(videoPath))) {
				thumbPath = videoPath;
			} else {
				recordPath = null;
				return;
			}
		}

		String token = PrefUtils.get(this, "pref_wallpaperduoduo_user_token", null);
		// An empty stored token means no user is logged in. The popup then lets the user upload
		// without logging in, or log in first.
		if (StringUtils.isEmpty(token)) {
			final LoginPopup loginPopup = new LoginPopup(AichangCameraActivity.this);
			loginPopup.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			loginPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// The choice is read when the popup is dismissed. If no option is checked, the
					// default branch drops the upload.
					switch (loginPopup.getCheckedId()) {
						case R.id.no_login:
							uploadRecord();
							break;
						case R.id.login_by_qq:
							loginAndUpload(LoginType.QQ);
							break;
						case R.id.login_by_wechat:
							loginAndUpload(LoginType.WEIXIN);
							break;
						default:
							break;
					}
				}
			});
		} else {
			uploadRecord();
		}
	}

	@Override
	public void onSaveSuccess(String imgPath, String videoPath, long duration) {
		// Adds the capture to the local selfie list without uploading it. imgPath is the recorded
		// file (.jpg or .mp4), and videoPath goes into the thumbnail fields.
		if (imgPath == null) {
			return;
		}
		File file = new File(imgPath);
		if (!isReadableFile(file)) {
			return;
		}
		long currentTime = System.currentTimeMillis();
		// Both formats use the same timestamp: the date alone names the record, and the full
		// date-time becomes the video's upload_date.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String currentDate = formatter.format(currentTime);
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentDetailDate = formatter.format(currentTime);

		if (imgPath.endsWith(".jpg")) {
			WallpaperData data = new WallpaperData();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inJustDecodeBounds reads only the image header, so outWidth and outHeight are filled
			// without decoding any pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imgPath, options);
			int picHeight = options.outHeight;
			int picWidth = options.outWidth;

			data.dataid = AppUtils.generateDataId(imgPath);
			data.name = currentDate;
			data.isuse = false;
			// The cast to int wraps for files larger than Integer.MAX_VALUE bytes.
			data.size_in_byte = (int) file.length();
			data.uploader = "user-selfie";
			data.category = 40;
			data.author = "user-selfie";
			data.width = picWidth;
			data.height = picHeight;
			data.downnum = 0;
			data.localPath = imgPath;
			data.url = "file://" + imgPath;
			data.tag_words = "自拍";
			data.thumblink = "file://" + videoPath;

			// The cast assumes the manager returns a UserSelfieList for LID_USER_SELFIE_LIST.
			UserSelfieList userSelfieList = (UserSelfieList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_SELFIE_LIST);
			userSelfieList.addData(data, false);
		} else if (imgPath.endsWith(".mp4")) {
			VideoData videoData = new VideoData();
			videoData.dataid = AppUtils.generateDataId(imgPath);
			videoData.name = currentDate;
			videoData.author = "user-selfie";
			videoData.uploader = "user-selfie";
			videoData.url = "file://" + imgPath;
			videoData.preview_url = "file://" + imgPath;
			videoData.thumb_url = "file://" + videoPath; // 封面
			videoData.webp_url = "";
			videoData.has_sound = true;
			videoData.intro = "自拍";
			videoData.size_in_byte = (int) file.length();
			videoData.category = 40;
			videoData.view_count = 0;
			videoData.set_count = 0;
			videoData.praise_count = 0;
			videoData.upload_date = currentDetailDate;
			videoData.user_token = "";
			videoData.user_id = "";
			videoData.user_pic_url = "";
			// duration is divided by 1000 and truncated, so 4500 becomes 4.
			videoData.duration = (int) (duration / 1000);
			videoData.from = "user-upload";
			videoData.isnew = 0;
			videoData.path = imgPath;
			UserSelfieList userSelfieList = (UserSelfieList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_SELFIE_LIST);
			userSelfieList.addData(videoData, false);
		}

	}

	/**
	 * Builds the upload record from recordPath and thumbPath. It can run well after share (after
	 * login), so it re-checks that the file is still readable.
	 */
	private void uploadRecord() {
		if (recordPath == null) {
			return;
		}
		File file = new File(recordPath);
		if (!isReadableFile(file)) {
			return;
		}
		long currentTime = System.currentTimeMillis();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String currentDate = formatter.format(currentTime);
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentDetailDate = formatter.format(currentTime);

		if (recordPath.endsWith(".jpg")) {
			WallpaperData data = new WallpaperData();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(recordPath, options);
			int picHeight = options.outHeight;
			int picWidth = options.outWidth;

			data.dataid = AppUtils.generateDataId(recordPath);
			data.name = currentDate;
			data.isuse = false;
			data.size_in_byte = (int) file.length();
			data.uploader = "user-selfie";
			data.category = 40;
			data.author = "user-selfie";
			data.width = picWidth;
			data.height = picHeight;
			data.downnum = 0;
			data.localPath = recordPath;
			data.url = recordPath;
			data.tag_words = "自拍";
			data.thumblink = data.url;

			UploadEntranceActivity.launch(this, UPLOAD_REQUEST_CODE, data);
		} else if (recordPath.endsWith(".mp4")) {
			VideoData videoData = new VideoData();
			videoData.dataid = AppUtils.generateDataId(recordPath);
			videoData.name = currentDate;
			videoData.author = "user-selfie";
			videoData.uploader = "user-selfie";
			videoData.url = recordPath;
			videoData.preview_url = recordPath;
			// thumb_url comes from the cover check in share. No duration is set on this upload
			// record.
			videoData.thumb_url = thumbPath;
			videoData.webp_url = "";
			videoData.has_sound = true;
			videoData.intro = "自拍";
			videoData.size_in_byte = (int) file.length();
			videoData.category = 40;
			videoData.view_count = 0;
			videoData.set_count = 0;
			videoData.praise_count = 0;
			videoData.upload_date = currentDetailDate;
			videoData.user_token = "";
			videoData.user_id = "";
			videoData.user_pic_url = "";
			videoData.from = "user-upload";
			videoData.isnew = 0;
			videoData.path = recordPath;
			// The outcome comes back to onActivityResult under UPLOAD_REQUEST_CODE.
			UploadEntranceActivity.launch(this, UPLOAD_REQUEST_CODE, videoData);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == UPLOAD_REQUEST_CODE) {
			Logger.log(logTag, "return from upload activity.");
			// Only RESULT_OK with non-null data counts as success. The new-post list is then
			// forced to refresh, and a "result"="success" extra is passed to the caller before
			// finishing.
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					Logger.log(logTag, "upload activity returned success!");
					// 刷新列表
					PostList postList = (PostList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_POST_NEW_LIST);
					if (postList != null) {
						postList.forceRealtime();
					}

					Intent intent = new Intent();
					intent.putExtra("result", "success");
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		}
		// super and the login result handler run for every request code, even after finish(), so
		// the login flow also receives its activity results.
		super.onActivityResult(requestCode, resultCode, data);
		ActivityResultHandler.handleActivityResult(this, requestCode, resultCode, data);
	}

	/**
	 * LoginManager is initialised with this activity before each login. On success the login is
	 * finished, a statistics event is reported, and uploadRecord continues with the paths that
	 * share stored.
	 */
	protected void loginAndUpload(LoginType type) {
		LoginManager.init(this);
		LoginManager.getInstance().login(this, type, new LoginCallback() {
			@Override
			protected void onLoginSuccess() {
				LoginManager.finishLogin();
				StatisticsReporter.report(AichangCameraActivity.this, "UPLOAD_LOGIN_SUCCESS");

				uploadRecord();
			}
		});
	}
}
