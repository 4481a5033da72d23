/*
 * Debug screen that shows a set of ad-related config keys as spinners and text fields, each
 * preloaded with the value ServerConfig currently holds. Every edit is recorded in changedValues
 * under its config key. Tapping the title's right-hand button reads ServerConfig's private mConfig
 * map by reflection and overwrites only the keys that map already holds. It lists any unknown keys
 * in a toast and then closes the screen.
 */
package com.soldaren.wallpaper.test;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.ServerConfig;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@StatisticsPage("广告测试")
public class AdTestActivity extends BaseActivity {
    /**
     * Maps each config key to its pending value, which is either the chosen option object (a
     * String or Boolean) or the CharSequence from an edit field. Values are applied unchanged, so
     * their type follows the widget and not the type of the original config value.
     */
    private Map<String, Object> changedValues = new HashMap<>();

    /**
     * Uses Boolean rather than String so that equals in setupSpinner can match config values
     * stored as Booleans.
     */
    private Boolean[] boolOptions = {false, true};
    private String[] zeroOneOptions = {"0", "1"};
    private String[] gdtAccountOptions = {"hegs", "tqlt", "shgs"};
    private String[] splashSrcOptions = {"tx", "bd", "tt"};
    private String[] videoSrcOptions = {"tx", "bd", "qh", "tt"};
    private String[] adStyleOptions = {"picblock", "fullline"};
    private String[] bannerSrcOptions = {"tx", "bd", "tt"};
    private String[] playVideoOptions = {"show", "click"};

	public static void start(Context context) {
		Intent starter = new Intent(context, AdTestActivity.class);
		context.startActivity(starter);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaperdd_activity_adtest);

		TextView title_name_tv = (TextView) findViewById(R.id.title_name_tv);
		TextView title_right_tv = (TextView) findViewById(R.id.title_right_tv);
		title_right_tv.setVisibility(View.VISIBLE);

		title_name_tv.setText("广告测试");
		title_right_tv.setText("应用");
		title_right_tv.setOnClickListener(v -> applyChanges());
		findViewById(R.id.title_back_iv).setOnClickListener(v -> {
			finish();
		});

		setupSpinner(R.id.ad_enable_spinner, "ad_enable", zeroOneOptions);
		setupSpinner(R.id.ad_stat_spinner, "ad_stat", boolOptions);
		setupSpinner(R.id.gdt_id_ac_spinner, "gdt_id_account", gdtAccountOptions);
		setupSpinner(R.id.splashad_src_spinner, "splashad_src", splashSrcOptions);
		setupSpinner(R.id.splashad_enable_hot_spinner, "splashad_hot_enable", zeroOneOptions);
		setupEditText(R.id.splash_hot_time_et, "splashad_hot_time");

		setupSpinner(R.id.videoad_src_spinner, "videoad_src", videoSrcOptions);
		setupSpinner(R.id.videoad_style_spinner, "videoad_style", adStyleOptions);
		setupEditText(R.id.videoad_startpos_et, "videoad_startpos");
		setupEditText(R.id.videoad_interval_et, "videoad_interval");
		setupEditText(R.id.videoad_ad_valid_times_et, "videoad_ad_valid_times");
		setupSpinner(R.id.videoad_ad_play_video_spinner, "videoad_ad_play_video", playVideoOptions);

		setupSpinner(R.id.streamad_src_spinner, "streamad_src", videoSrcOptions);
		setupSpinner(R.id.streamad_style_spinner, "streamad_style", adStyleOptions);
		setupEditText(R.id.streamad_startpos_et, "streamad_startpos");
		setupEditText(R.id.streamad_interval_et, "streamad_interval");
		setupEditText(R.id.streamad_ad_valid_times_et, "streamad_ad_valid_times");
		setupSpinner(R.id.streamad_ad_play_video_spinner, "streamad_ad_play_video", playVideoOptions);

		setupSpinner(R.id.video_banner_ad_enable_spinner, "banner_ad_enable", zeroOneOptions);
		setupSpinner(R.id.video_banner_ad_src_spinner, "banner_ad_src", bannerSrcOptions);
		setupEditText(R.id.video_banner_ad_start_et, "banner_ad_start");
		setupEditText(R.id.video_banner_ad_interval_et, "banner_ad_interval");
		setupEditText(R.id.video_banner_ad_all_et, "banner_ad_all");
		setupEditText(R.id.video_banner_ad_duration_et, "BANNER_AD_DURATION");

		setupSpinner(R.id.loading_ad_enable_spinner, "loading_ad_enable", zeroOneOptions);
		setupSpinner(R.id.loading_ad_slide_enable_spinner, "loading_ad_slide_enable", zeroOneOptions);
		setupSpinner(R.id.loading_ad_src_spinner, "loading_ad_src", videoSrcOptions);
		setupEditText(R.id.loading_ad_duration_et, "loading_ad_duration");
		setupSpinner(R.id.loading_banner_ad_enable_spinner, "loading_banner_ad_enable", zeroOneOptions);
		setupSpinner(R.id.loading_banner_ad_src_spinner, "loading_banner_ad_src", bannerSrcOptions);
		setupEditText(R.id.loading_banner_ad_duration_et, "loading_banner_ad_duration");

		setupSpinner(R.id.drawad_enable_spinner, "drawad_enable", zeroOneOptions);
		setupSpinner(R.id.drawad_src_spinner, "drawad_src", videoSrcOptions);
		setupEditText(R.id.drawad_startpos_et, "drawad_startpos");
		setupEditText(R.id.drawad_interval_et, "drawad_interval");
		setupEditText(R.id.drawad_ad_valid_times_et, "drawad_ad_valid_times");

		setupSpinner(R.id.live_wp_rewardad_enable_spinner, "reward_ad_enable", zeroOneOptions);
		setupEditText(R.id.live_wp_rewardad_count_et, "reward_ad_count");
		setupSpinner(R.id.live_wp_rewardad_cancel_enable_spinner, "reward_ad_cancel_enable", zeroOneOptions);
		setupSpinner(R.id.temp_rewardad_enable_spinner, "temp_reward_ad_enable", zeroOneOptions);
		setupSpinner(R.id.slide_rewardad_enable_spinner, "slide_reward_ad_enable", zeroOneOptions);
		setupSpinner(R.id.mine_bottom_banner_enable_spinner, "mine_bottom_banner_ad_enable", zeroOneOptions);
		setupSpinner(R.id.mine_bottom_banner_src_spinner, "mine_bottom_banner_ad_src", videoSrcOptions);
		setupSpinner(R.id.quit_app_ad_enable_spinner, "quit_streamad_enable", zeroOneOptions);
		setupSpinner(R.id.quit_app_add_src_spinner, "quit_streamad_src", videoSrcOptions);
		setupSpinner(R.id.user_post_streamad_src_spinner, "user_post_streamad_src", videoSrcOptions);
		setupSpinner(R.id.user_post_streamad_enable_spinner, "user_post_streamad_enable", zeroOneOptions);
		setupEditText(R.id.user_post_streamad_startpos_et, "user_post_streamad_startpos");
		setupEditText(R.id.user_post_streamad_interval_et, "user_post_streamad_interval");
		setupEditText(R.id.user_post_streamad_ad_valid_times_et, "user_post_streamad_ad_valid_times");
		setupSpinner(R.id.user_post_streamad_ad_play_video_spinner, "user_post_streamad_ad_play_video", playVideoOptions);
	}

	/**
	 * The listener is attached before the initial selection is set, so the item a spinner settles
	 * on is also recorded once the spinner reports it. Applying therefore also writes back values
	 * for spinners the user never touched.
	 */
	private <T> void setupSpinner(int id, String key, T[] options) {
		AppCompatSpinner spinner = findViewById(id);
		ArrayAdapter<T> adapter = new ArrayAdapter<>(mActivity, R.layout.wallpaperdd_dialog_set_category_item, options);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Position i indexes the same array the adapter was built from, so the stored
				// value is the exact option object that was shown.
				changedValues.put(key, options[i]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				changedValues.remove(key);
			}
		});

		// Preselection uses equals against each option, so the config value must have the same
		// type and text. A String "1" selects the "1" entry, but an Integer 1 matches nothing and
		// leaves the spinner on index 0.
		Object value = ServerConfig.getInstance().getConfig(key);
		if (value == null) {
			return;
		}
		for (int i = 0; i < options.length; i++) {
			if (value.equals(options[i])) {
				spinner.setSelection(i);
				return;
			}
		}
	}

	/**
	 * Binds an edit field to a config key. Because the watcher is added before setText below, the
	 * preloaded text is recorded at once, so every field with a config value is written back on
	 * apply, as a CharSequence.
	 */
	private void setupEditText(int id, String key) {
		EditText et = findViewById(id);
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// Stores the CharSequence that was passed in, not a String copy, replacing any
				// earlier entry for the same key.
				changedValues.put(key, charSequence);
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		// With no config value the field stays empty and nothing is recorded until the user types.
		Object value = ServerConfig.getInstance().getConfig(key);
		if (value == null) {
			return;
		}
		et.setText(value.toString());
	}

	/**
	 * Reaches into the singleton's private mConfig map and edits it in place. Keys missing from
	 * that map are reported one per line and never added. If every key exists, a short success
	 * toast is shown instead. An exception thrown here shows a failure toast and keeps the screen
	 * open, so the recorded edits remain for another try.
	 */
	private void applyChanges() {
		ServerConfig config = ServerConfig.getInstance();
		try {
			Field field = ServerConfig.class.getDeclaredField("mConfig");
			field.setAccessible(true);
			// The cast is unchecked, and any value type is accepted, so a field such as
			// "splashad_hot_time" may end up holding a CharSequence.
			Map<String, Object> map = (Map<String, Object>) field.get(config);

			StringBuilder msg = new StringBuilder();
			for(Map.Entry<String, Object> e : changedValues.entrySet()) {
				if (map.containsKey(e.getKey())) {
					map.put(e.getKey(), e.getValue());
				} else {
					msg.append("no key：").append(e.getKey()).append("\n");
				}
			}

			if (msg.length() > 0) {
				ToastUtil.showLong(msg.toString());
			} else {
				ToastUtil.showShort("应用成功");
			}

			// Reached after the loop even when some keys were rejected, so the screen closes in
			// both cases.
			finish();
		} catch (Exception e) {
			ToastUtil.showShort("应用失败：" + e.getMessage());
		}
	}
}
