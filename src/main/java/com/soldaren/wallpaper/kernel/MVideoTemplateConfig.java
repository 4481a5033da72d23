/*
 * Connects the video-template component to this app by implementing its config interface.
 * Directory lookups go to DirManager, and stats, list fetches and saved counters go to the data
 * manager from AppDepend. Ads use the app's reward and native ad classes, and the picture picker
 * is LocalDataActivity. When an edit finishes, the video is media-scanned, added to the user-made
 * list and followed by a dialog with upload, share, look and close actions. Upload needs either a
 * login or an explicit no-login choice, and cancelling brings the finish dialog back.
 */
package com.soldaren.wallpaper.kernel;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.componentbase.video_template.config.IPraiseAndDissClickListener;
import com.melnodex.componentbase.video_template.config.ISelectPicPopupWindow;
import com.melnodex.componentbase.video_template.config.IVideoTemplateConfig;
import com.melnodex.componentbase.video_template.config.OnRewardVerifyListener;
import com.soldaren.common.net.Call;
import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.view.CenterPopupWindow;
import com.soldaren.common.utils.CacheUtil;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.cache.EExternalCacheDir;
import com.soldaren.wallpaper.cache.EExternalFileDir;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.UserMadeList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.SlideSelectMusicActivity;
import com.soldaren.wallpaper.ui.local.LocalDataActivity;
import com.soldaren.wallpaper.ui.local.LocalDataOption;
import com.soldaren.wallpaper.ui.upload.UploadEntranceActivity;
import com.soldaren.wallpaper.user.UserMadeActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddImageNativeAd;
import com.soldaren.wallpaper.utils.advertisement.rewardad.WallpaperddRewardAd;
import com.soldaren.wallpaper.view.SelectPicPopupWindow;
import com.soldaren.wallpaper.view.UserLoginPopup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Has no fields: every method either delegates or builds fresh objects on each call, so instances
 * are interchangeable.
 */
public class MVideoTemplateConfig implements IVideoTemplateConfig {


	@Override
	public void checkStorageDir() {
		DirManager.getInstance().checkStorageDir();
	}

	@Override
	public int getImagePlaceholder() {
		return R.drawable.wallpaperdd_ic_stub;
	}

	@Override
	public boolean isSupport64Abi() {
		// Returns false whatever the device reports.
		return false;
	}

	@Override
	public String getAEJsonTempDir() {
		return DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.AE_TEMPLATE);
	}

	@Override
	public int getAETempSOVersion() {
		return AppDepend.Ins.provideDataManager().getAETempSOVersion();
	}

	@Override
	public void setAETempSOVersion(int version) {
		AppDepend.Ins.provideDataManager().setAETempSOVersion(version);
	}

	@Override
	public boolean isShowRewardAd() {
		// Uses the same placement id as checkShowRewardAd, so the visibility check and the shown
		// ad refer to one placement.
		return WallpaperddRewardAd.isShowRewardAd(1003);
	}

	@Override
	public boolean checkShowRewardAd(Activity activity, OnRewardVerifyListener listener) {
		return WallpaperddRewardAd.checkShowRewardAd(activity, 1003, listener);
	}

	@Override
	public IAdapterNativeAd getTempAdapterNativeAd(String position) {
		return new WallpaperddImageNativeAd(position);
	}

	@Override
	public String getAETemplateDir() {
		return DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.AE_TEMPLATE);
	}

	/**
	 * Returns the same AE_TEMPLATE cache directory as getAEJsonTempDir and getAETemplateDir, so
	 * files from all three share one folder.
	 */
	@Override
	public String getAddAudioTempDir() {
		return DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.AE_TEMPLATE);
	}

	@Override
	public String getAEFontDir() {
		return DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.FONT);
	}

	@Override
	public String getImageCacheDir() {
		return DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.IMAGE);
	}

	@Override
	public void startSlideSelectMusicActivity(Fragment fragment, int request) {
		SlideSelectMusicActivity.startForResult(fragment, request);
	}

	@Override
	public Call<Void> logAETempDown(int id, int version) {
		return AppDepend.Ins.provideDataManager().logAETempDown(id, version);
	}

	@Override
	public Call<Void> logAETempMix(int id, int version) {
		return AppDepend.Ins.provideDataManager().logAETempMix(id, version);
	}

	@Override
	public Call<Void> logAETempSave(int id, int version) {
		return AppDepend.Ins.provideDataManager().logAETempSave(id, version);
	}

	@Override
	public Call<Void> logAETempView(int aeId, int videoId, String desc) {
		return AppDepend.Ins.provideDataManager().logAETempView(aeId, videoId, desc);
	}

	@Override
	public Call<Void> logPraiseAndDiss(IPraiseAndDissClickListener.TYPE type, IPraiseAndDissClickListener.RES RES,
                                       int wallpaperdd_id, int number) {
		// Maps the component's enums onto the app's enums by constant name; valueOf throws
		// IllegalArgumentException if the app enum lacks a name.
		return AppDepend.Ins.provideDataManager().logPraiseAndDiss(
				com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener.TYPE.valueOf(type.name()),
				com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener.RES.valueOf(RES.name()),
				wallpaperdd_id, number);
	}

	@Override
	public Call<Void> logClickListItem(final String label, final int wallpaperdd_id, final String tag) {
		return AppDepend.Ins.provideDataManager().logClickListItem(label, wallpaperdd_id, tag);
	}

	@Override
	public Call<Void> logClickListItem(String label) {
		return AppDepend.Ins.provideDataManager().logClickListItem(label);
	}

	@Override
	public Call<byte[]> getAETempList(int offset, int limit, int category, String vendor) {
		return AppDepend.Ins.provideDataManager().getAETempList(offset, limit, category, vendor);
	}

	@Override
	public Call<byte[]> getStickerList(int offset, int limit, int category, int ratio) {
		return AppDepend.Ins.provideDataManager().getStickerList(offset, limit, category, ratio);
	}

	@Override
	public ISelectPicPopupWindow createSelectPicPopupWindow(Fragment fragment) {
		return new SelectPicPopupWindow.Builder(fragment).build();
	}

	@Override
	public void selectMultiPic(Activity activity, int limit, int requestCode) {
		// A null activity makes this a no-op, and no result ever reaches requestCode.
		if (activity == null) {
			return;
		}
		// Opens the local picker in SELECT mode, capped at limit items; its result comes back
		// under requestCode for getSelectPicList to read.
		LocalDataActivity.startForResult(activity, requestCode,
				new LocalDataOption().setPageType(LocalDataOption.EPageType.SELECT)
						.setDataType(253)
						.setSelectMaxSize(limit)
						.setShowTitleNum(true));
	}

	@Override
	public List<String> getSelectPicList(Intent data) {
		// A missing intent gives null, but an intent without the extra gives an empty list, so
		// callers see two different empty cases.
		if (data == null) {
			return null;
		}
		List<String> picList = new ArrayList<>();
		ArrayList<BaseData> picDataList = data.getParcelableArrayListExtra("key_select_datas");
		if (picDataList != null) {
			// Only WallpaperData entries add their url; other BaseData types are skipped, so three
			// selected items with one non-wallpaper entry yield two urls.
			for (BaseData d : picDataList) {
				if (d instanceof WallpaperData) {
					picList.add(((WallpaperData)d).url);
				}
			}
		}
		return picList;
	}

	@Override
	public String getVideoEditRecordDir() {
		return DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_SLIDE);
	}

	@Override
	public void onVideoEditComplete(Activity act, int operateIndex, int sourceType, String userTitle,
                                    String videoFile, int width, boolean hasAudio, int coverWidth, int coverHeight) {
		// Scans the file into the media store before it is listed or shown.
		CommonUtils.sysMediaScanVideo(videoFile);
		// The cast assumes the list registered under LID_USER_MADE_LIST is a UserMadeList; any
		// other type throws ClassCastException.
		UserMadeList userMadeList = (UserMadeList)WallpaperListManager.getInstance()
				.getWallpaperList(WallpaperListManager.LID_USER_MADE_LIST);
		userMadeList.addData(buildVideoData(videoFile, width, hasAudio), false);
		showEditFinishDialog(act, sourceType, videoFile, width, hasAudio);
	}

	/**
	 * Builds a local record whose path, url and preview_url all point at the video file. Each
	 * upload path calls it again, so each call makes a new object with a fresh upload_date.
	 */
	private VideoData buildVideoData(String videoFilePath, int duration, boolean hasAudio) {
		VideoData videoData = new VideoData();
		// The id comes from the file path, so the records built here for one video all pass the
		// same path.
		videoData.setDataid(CacheUtil.generateLocalDataID(videoFilePath));
		videoData.path = videoFilePath;
		videoData.url = videoFilePath;
		videoData.preview_url = videoFilePath;
		videoData.thumb_url = CommonUtils.createSlideVideoThumbnails(videoData.url);
		videoData.duration = duration;

		// Uploader fields are filled only when logged in; otherwise they keep VideoData's
		// defaults, while user_id below is set either way.
		if (WallpaperLoginUtils.getInstance().isLogin()) {
			UserData userData = WallpaperLoginUtils.getInstance().getUserData();
			videoData.suid = userData.getSuid();
			videoData.user_pic_url = userData.getPic();
			videoData.uname = userData.getName();
			videoData.user_token = userData.getUtoken();
		}
		videoData.user_id = CommonUtils.getUserID();
		// "HH" is the 24-hour clock, so 14:05 and 02:05 are written apart.
		videoData.upload_date = DateFormat.format("yyyy-MM-dd HH:mm:ss",
				new Date()).toString();
		// The long size is cast to int, so a size above Integer.MAX_VALUE bytes would not fit.
		videoData.size_in_byte = (int)FileUtil.getDirSize(videoFilePath);
		videoData.has_sound = hasAudio;

		// Blanks text fields and zeroes every counter, so the record starts as a new item with no
		// views, likes or comments.
		videoData.webp_url = "";
		videoData.intro = "";
		videoData.from = "videopattern";
		videoData.isnew = 0;
		videoData.category = 0;
		videoData.view_count = 0;
		videoData.downnum = 0;
		videoData.sharenum = 0;
		videoData.set_count = 0;
		videoData.commentnum = 0;
		videoData.praisenum = 0;
		videoData.dissnum = 0;
		videoData.hotcmt = null;
		videoData._id = 0L;
		return videoData;
	}

	private void showEditFinishDialog(final Activity act, final int operateId, final String videoFile,
                                      int length, boolean hasAudio) {
		// Passes the decor view as parent so layout params resolve, with attachToRoot false so the
		// view is not added there.
		View contentView = LayoutInflater.from(act).inflate(R.layout.wallpaperdd_dialog_slide_record_finish,
				(ViewGroup)act.getWindow().getDecorView(), false);

		final CenterPopupWindow dialog = new CenterPopupWindow.Builder(act).setContentView(contentView).build();
		// Only the upload action goes through onUploadClick, which dismisses the dialog itself and
		// may show it again later.
		contentView.findViewById(R.id.upload_fl).setOnClickListener(l -> {
			onUploadClick(act, operateId, dialog, videoFile, length, hasAudio);
		});
		// Share logs and starts sharing but leaves the dialog open.
		contentView.findViewById(R.id.share_fl).setOnClickListener(l -> {
			UmengEvent.logVideoEditFinishShareClick(operateId);
			WallpaperShareUtils.shareLocalVideo(act, videoFile,
					"分享个视频给你做壁纸吧，希望你喜欢^_^\n");
		});
		contentView.findViewById(R.id.close_iv).setOnClickListener(l -> {
			UmengEvent.logVideoEditFinishCloseClick(operateId);
			if (dialog != null) {
				dialog.dismiss();
			}
		});
		contentView.findViewById(R.id.look_fl).setOnClickListener(l -> {
			UmengEvent.logVideoEditFinishLookClick(operateId);
			UserMadeActivity.start(act);
			if (dialog != null) {
				dialog.dismiss();
			}
		});
		// Shown only after all four listeners are attached.
		dialog.show();
	}

	private void onUploadClick(final Activity activity, final int operateId, final CenterPopupWindow dialog,
	                           final String videoFile, final int width, final boolean hasAudio) {
		// Returns early without a window, because the login popup is anchored to its decor view.
		if (activity.getWindow() == null) {
			return;
		}
		// Hides the finish dialog so it does not overlap the login popup; the cancel paths show it
		// again.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (!WallpaperLoginUtils.getInstance().isLogin()) {
			final UserLoginPopup popup = new UserLoginPopup(activity);
			popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			popup.setOnDismissListener(() -> {
				// Acts on the button that closed the popup. The no-login choice uploads at once
				// with true, as the login-success path does, while an already logged-in user
				// reaches upload with false.
				switch (popup.getClilckID()) {
				case R.id.no_login:
					UmengEvent.logVideoEditFinishUploadClick(operateId);
					UploadEntranceActivity.start(activity, buildVideoData(videoFile, width, hasAudio), true);
					break;
				case R.id.login_by_qq:
					loginThenUpload(activity, dialog, operateId, videoFile, ShareMedia.QQ, width, hasAudio);
					break;

				case R.id.login_by_wechat:
					loginThenUpload(activity, dialog, operateId, videoFile, ShareMedia.WEIXIN, width, hasAudio);
					break;

				// Any other dismissal, such as the back key, shows the finish dialog again, but
				// only while the activity is not finishing.
				default:
					if (!activity.isFinishing() && dialog != null && !dialog.isShowing()) {
						dialog.show();
					}
					break;
				}
			});
		} else {
			UmengEvent.logVideoEditFinishUploadClick(operateId);
			UploadEntranceActivity.start(activity, buildVideoData(videoFile, width, hasAudio), false);
		}
	}

	private void loginThenUpload(final Activity activity, final CenterPopupWindow dialog, final int operateId,
								 final String videoFile, ShareMedia shareMedia, final int width, final boolean hasAudio) {
		// The login dialog is opened before login starts; onLoginSuccess closes it before opening
		// the upload screen.
		WallpaperLoginUtils.showLoginDialog(activity);
		WallpaperLoginUtils.getInstance().login(activity, shareMedia, new WallpaperLoginUtils.OnLoginListener() {
			@Override
			protected void onLoginSuccess() {
				WallpaperLoginUtils.closeLoginDialog();
				UmengEvent.logVideoEditFinishUploadClick(operateId);
				UploadEntranceActivity.start(activity, buildVideoData(videoFile, width, hasAudio), true);
			}

			@Override
			protected void onCancel() {
				// Runs the base handling first, then shows the finish dialog again if the activity
				// is still alive and the dialog is hidden.
				super.onCancel();
				if (!activity.isFinishing() && dialog != null && !dialog.isShowing()) {
					dialog.show();
				}
			}

			@Override
			protected void onLoginFailed(String errMsg) {
				// Handled the same way as a cancel, so a failed login leaves the user back at the
				// finish dialog.
				super.onLoginFailed(errMsg);
				if (!activity.isFinishing() && dialog != null && !dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}
}
