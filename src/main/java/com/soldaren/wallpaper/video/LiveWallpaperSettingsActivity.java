/*
 * Builds the settings screen for the video desktop wallpaper. onCreate first sets the device
 * flags, then each setup method fills one row of the layout and hides rows that do not apply to
 * the device. The voice and keep-ratio switches read their state from the
 * CurrentLiveWallpaperParamsData singleton and ask VideoLiveWallpaperService to change it on
 * click. They refresh only when the matching EventManager event reaches update. The activity
 * registers for those two events in the switch setup methods and unregisters them in onDestroy.
 * Device-specific rows open system screens and, when that succeeds, show a floating hint through
 * TopWindowTextService.
 */
package com.soldaren.wallpaper.video;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.controller.video.WPPluginInstall;
import com.soldaren.wallpaper.ddlockscreen.DDLockCommonUtils;
import com.soldaren.wallpaper.ddlockscreen.DeviceInfo;
import com.soldaren.wallpaper.ddlockscreen.TopWindowTextService;
import com.soldaren.wallpaper.model.CurrentLiveWallpaperParamsData;
import com.soldaren.wallpaper.ui.BdImgActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ServerConfig;

/**
 * 动态壁纸设置项目
 */
@StatisticsPage("动态壁纸设置")
public class LiveWallpaperSettingsActivity extends BaseActivity implements Observer {

	/**
	 * Built once, when the class is loaded, from the help_domain server config value; the tutorial
	 * row passes it to BdImgActivity.
	 */
	private final static String helpUrl = "http://" + ServerConfig.getInstance().getConfig("help_domain") + "/wpshare/help/video.html";

	/**
	 * These flags are set in onCreate before any setup method runs, because the setup methods and
	 * their click handlers branch on them.
	 */
	private boolean isMiui = false;
	private boolean isEmui = false;
	private boolean isMeizu = false;
	private boolean isOppo = false;
	private boolean isVivo = false;
	private ImageButton keepRatioSwitchButton;
	/**
	 * Filled only when isEmui is true; otherwise it keeps its default of 0.
	 */
	private float emuiVersion;
	/**
	 * The two switch buttons are kept as fields so that update can change their selected state
	 * when events arrive; update null-checks them.
	 */
	private ImageButton voiceSwitchButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wallpaperdd_activity_livewallpaper_settings);
		TextView title = (TextView) findViewById(R.id.title_name_tv);
		title.setText("视频桌面设置");

		isMiui = DeviceInfo.isMIUI(this);
		isEmui = DeviceInfo.isEMUI(this);
		if(isEmui) {
			// The version is read only after isEmui is known to be true.
			emuiVersion = DeviceInfo.getEMUIVersion(this);
		}
		isOppo = DeviceInfo.isOppo(this);
		// isMeizu and isVivo are forced false whenever isMiui, isEmui or isOppo is already true,
		// so those earlier checks win.
		isMeizu = DeviceInfo.isMeizuDevice() && !isMiui && !isEmui && !isOppo;
		isVivo = DeviceInfo.isVivo() && !isMiui && !isEmui && !isOppo;

		// The setup calls must come after the flag assignments above, since the row visibility
		// depends on them.
		setupVoiceSwitch();
		setupKeepRatioSwitch();
		setupAutoStartSettings();
		setupThirdPartyManageSettings();
		setupTutorialSettings();
		setupDownloadPluginSettings();

		findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Removes both registrations made in setupVoiceSwitch and setupKeepRatioSwitch, so
		// EventManager stops calling update on this destroyed activity.
		EventManager.getInstance().unregisterEvent("event_autochangelivewallpaper_voice_changed", this);
		EventManager.getInstance().unregisterEvent("event_autochangelivewallpaper_video_ration", this);
		super.onDestroy();
	}

	/**
	 * Reads the current value from the singleton instead of from the event, so the button always
	 * mirrors the stored setting.
	 */
	@Override
	public void update(Observable o, EventInfo arg) {
		// 声音发生变化
		if ("event_autochangelivewallpaper_voice_changed".equals(arg.getEventName())) {
			if(voiceSwitchButton != null) {
				voiceSwitchButton.setSelected(CurrentLiveWallpaperParamsData.getInstance().isHasVoice());
			}
		} else if("event_autochangelivewallpaper_video_ration".equals(arg.getEventName())) {
			if(keepRatioSwitchButton != null) {
				keepRatioSwitchButton.setSelected(CurrentLiveWallpaperParamsData.getInstance().isKeepVideoRatio());
			}
		}
	}

	// 只有MIUI，Oppo，EMUI，Vivo有自启动权限的设置项，其他设备上隐藏这一项
	private void setupAutoStartSettings() {
		View autoStartLayout = findViewById(R.id.settings_auto_start_layout);

		// The row stays only when one of these four flags is true, so a device with only isMeizu
		// set also loses it.
		if(!isEmui && !isMiui && !isOppo  && !isVivo) {
			autoStartLayout.setVisibility(View.GONE);
			return;
		}

		TextView textButton = (TextView) autoStartLayout.findViewById(R.id.ddlock_settings_text_btn);
		textButton.setText("点此允许自启动");
		textButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		textButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The else-if order means only one system screen opens, with isMiui checked first.
				// A hint is shown only when the open call returns true.
				if(isMiui) {
					// 进入MIUI自启动管理设置界面
					if(DDLockCommonUtils.openMIUIAutoStartManagement(mActivity)) {
						showTopWindowHint("请找到「" + CommonUtils.getAppName() + "」\n点击右边的「开关」\n完成后按手机返回键");
					}
				} else if(isEmui) {
					if(DDLockCommonUtils.openHuaweiAutoStartManagement(mActivity)) {
						showTopWindowHint("允许「" + CommonUtils.getAppName() + "」右边开关\n完成后按手机返回键");
					}
				} else if(isOppo) {
					// oppo打开自启动管理
					if(DDLockCommonUtils.openOppoAutoStart(mActivity)) {
						showTopWindowHint("进入「自启动管理」\n允许「" + CommonUtils.getAppName() + "」\n完成后按手机返回键");
					}
				} else if(isVivo) {
					// vivo打开自启动管理。
					if(DDLockCommonUtils.openVivoCenter(mActivity)) {
						showTopWindowHint("进入「软件管理」「自启动管理」\n打开「" + CommonUtils.getAppName() + "」右边的开关\n完成后按手机返回键");
					}
				}
			}
		});

		TextView hintTextView = (TextView) autoStartLayout.findViewById(R.id.ddlock_settings_text_btn_hint);
		hintTextView.setText("必须设置，否则部分机型退出应用后失效");

	}

	private void setupDownloadPluginSettings() {
		View downloadPluginLayout = findViewById(R.id.download_plugin_layout);

		// A vwp_setting value of 3 keeps the row, and 3 is also the default passed to
		// convertToInt. Any other value, for example 1, hides the row.
		int pluginType = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("vwp_setting"), 3);
		if( pluginType != 3) {
			downloadPluginLayout.setVisibility(View.GONE);
			return;
		}

		TextView textButton = (TextView) downloadPluginLayout.findViewById(R.id.download_plugin_text_btn);
		textButton.setText("下载桌面小助手");
		textButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		textButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WPPluginInstall.getInstance().requestInstall(true);
			}
		});

		TextView hintTextView = (TextView) downloadPluginLayout.findViewById(R.id.download_plugin_text_btn_hint);
		hintTextView.setText("安装后，不用设置白名单，不卡顿，更省电。");
	}

	// 保持视频比例
	private void setupKeepRatioSwitch() {
		TextView titleTextView = (TextView) findViewById(R.id.keep_ratio_switch_prompt_tv);
		titleTextView.setText("保持视频比例");
		// setCompoundDrawables does not set bounds itself, so the bounds are set here to the
		// drawable's minimum size before it is attached.
		Drawable dalarmDrawable = mActivity.getResources().getDrawable(R.drawable.wallpaperdd_live_wallpaper_setting_keep_ratio);
		dalarmDrawable.setBounds(0, 0, dalarmDrawable.getMinimumWidth(), dalarmDrawable.getMinimumHeight());
		titleTextView.setCompoundDrawables(dalarmDrawable, null, null, null);

		TextView hintTextView = (TextView) findViewById(R.id.keep_ratio_switch_hint_tv);
		hintTextView.setVisibility(View.VISIBLE);
		hintTextView.setText("保持视频桌面壁纸的宽高比");


		keepRatioSwitchButton = (ImageButton) findViewById(R.id.keep_ratio_switch_ib);
		keepRatioSwitchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click does not touch the button. It flips the stored value, and the ratio
				// event later drives update. For example, stored true leads to
				// changeVideoRatio(false) and the full-screen toast, and the button is unselected
				// once the event arrives.
				if(CurrentLiveWallpaperParamsData.getInstance().isKeepVideoRatio()) {
					VideoLiveWallpaperService.changeVideoRatio(mActivity, false);
					ToastUtil.showShort("视频桌面壁纸已全屏展示");
				} else {
					VideoLiveWallpaperService.changeVideoRatio(mActivity, true);
					ToastUtil.showShort("视频桌面壁纸已保持比例");
				}
			}
		});
		// Sets the initial state before any event, from the current stored value.
		keepRatioSwitchButton.setSelected(CurrentLiveWallpaperParamsData.getInstance().isKeepVideoRatio());

		// Paired with the unregister in onDestroy; update handles this event name.
		EventManager.getInstance().registerEvent("event_autochangelivewallpaper_video_ration", this);
	}

	// 查看更多设置教程
	private void setupTutorialSettings() {
		View tutorialLayout = findViewById(R.id.ddlock_tutorial_layout);

		TextView textButton = (TextView) tutorialLayout.findViewById(R.id.ddlock_settings_text_btn);
		textButton.setText("查看更多设置教程");
		textButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		textButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The help page is opened in BdImgActivity, with the URL passed as the "url"
				// extra.
				Intent intent = new Intent(mActivity, BdImgActivity.class);
				intent.putExtra("url", helpUrl);
				mActivity.startActivity(intent);
			}
		});

		TextView hintTextView = (TextView) tutorialLayout.findViewById(R.id.ddlock_settings_text_btn_hint);
		hintTextView.setText("视频桌面消失、无法正常使用，请查看此教程。");
	}

	private void setupThirdPartyManageSettings() {
		View thirdPartLayout = findViewById(R.id.ddlock_third_party_manage_layout);
		// This row is shown only when isOppo or isVivo is true.
		if(!isOppo && !isVivo) {
			thirdPartLayout.setVisibility(View.GONE);
			return;
		}

		TextView textButton = (TextView) thirdPartLayout.findViewById(R.id.ddlock_settings_text_btn);
		textButton.setText("点此设置管理软件");
		textButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		textButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isOppo) {
					// The returned string is itself the hint. When it is null or empty, nothing is
					// shown.
					String returnStr = DDLockCommonUtils.openSystemAppsList(mActivity);
					if(returnStr != null && returnStr.length() > 0) {
						showTopWindowHint(returnStr);
					}
				} else if(isVivo) {
					// Uses the same vivo screen as the auto-start row, but with a hint for the
					// whitelist setting.
					if(DDLockCommonUtils.openVivoCenter(mActivity)) {
						showTopWindowHint("进入「手机清理」右上角「设置」或「白名单」\n在「白名单」内点击「" + CommonUtils.getAppName() + "」右边的小锁\n完成后按手机返回键");
					}
				}
			}
		});

		TextView hintTextView = (TextView) thirdPartLayout.findViewById(R.id.ddlock_settings_text_btn_hint);
		hintTextView.setText("设置常用管理及软件的权限，以免被屏蔽。");
	}

	private void setupVoiceSwitch() {
		TextView titleTextView = (TextView) findViewById(R.id.voice_switch_prompt_tv);
		titleTextView.setText("声音开关");
		Drawable dalarmDrawable = mActivity.getResources().getDrawable(R.drawable.wallpaperdd_auto_change_when_unlock_icon);
		dalarmDrawable.setBounds(0, 0, dalarmDrawable.getMinimumWidth(), dalarmDrawable.getMinimumHeight());
		titleTextView.setCompoundDrawables(dalarmDrawable, null, null, null);

		TextView hintTextView = (TextView) findViewById(R.id.voice_switch_hint_tv);
		hintTextView.setVisibility(View.VISIBLE);
		hintTextView.setText("打开/关闭视频桌面的声音");

		voiceSwitchButton = (ImageButton) findViewById(R.id.voice_switch_ib);
		voiceSwitchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Works like the ratio switch: the click toggles from the stored value, and the
				// voice-changed event later updates the button through update.
				if(CurrentLiveWallpaperParamsData.getInstance().isHasVoice()) {
					// 将音量变为0
					VideoLiveWallpaperService.setVoiceSilence(mActivity);
					ToastUtil.showShort("视频桌面声音已关闭");
				} else {
					// 恢复音量
					VideoLiveWallpaperService.setVoiceNormal(mActivity);
					ToastUtil.showShort("视频桌面声音已打开");
				}
			}
		});
		// Sets the initial state from the singleton; later changes arrive through the event
		// registered next.
		voiceSwitchButton.setSelected(CurrentLiveWallpaperParamsData.getInstance().isHasVoice());
		EventManager.getInstance().registerEvent("event_autochangelivewallpaper_voice_changed", this);
	}

	// 显示顶部系统Toast，有MIUI 6以上系统的手机不显示
	private void showTopWindowHint(String hintText) {
		// The hint is skipped when the version text parses to 6 or more. For example, "6" returns
		// early, while "5" or text that fails to parse falls through and shows the hint.
		if(DeviceInfo.isMIUI(this)) {
			try {
				String versionName = DeviceInfo.getMIUIVersion(this);
				int miuiVer = Integer.valueOf(versionName).intValue();
				if (miuiVer >= 6) {
					return;
				}
			} catch (Exception e) {
			}
		}

		// The hint text goes to TopWindowTextService in the "text" extra and is started as a
		// service, not as an activity.
		Intent intent = new Intent(mActivity, TopWindowTextService.class);
		intent.putExtra("text", hintText);
		startService(intent);
	}

}
