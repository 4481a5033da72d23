/*
 * Builds the settings screen as a ListView whose rows are chosen once, when the adapter is
 * created, from server config, login state, app type and install source. Each row's title string
 * is also its identity. getView reads the icon and title by position from two parallel lists, then
 * routes clicks by comparing the title with the label constants. Only the personal-recommendation
 * row shows a toggle, whose state is read from and written back to the data manager. A boolean
 * argument passed through newInstance decides whether the search title bar is shown.
 */
package com.soldaren.wallpaper.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.controller.main.MainTitleViewController;
import com.soldaren.wallpaper.ddlockscreen.DDLockSettingsActivity;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.ui.FeedbackActivity;
import com.soldaren.wallpaper.ui.WallpaperAboutActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.video.LiveWallpaperSettingsActivity;

import java.util.ArrayList;

public class SettingsFragment extends BaseFragment {
    private static final String KEY_SHOW_SEARCH_TITLE = "key_show_search_title";
    private boolean showSearchTitle;
    private MainTitleViewController titleViewController;

    /**
     * Storing the flag in arguments rather than a field lets it survive when the framework
     * recreates the fragment.
     */
    public static SettingsFragment newInstance(boolean showSearchTitle) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_SHOW_SEARCH_TITLE, showSearchTitle);
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Depends on the arguments bundle set by newInstance. If the key is absent, the flag falls
        // back to false.
        showSearchTitle = bundle.getBoolean(KEY_SHOW_SEARCH_TITLE, false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wallpaperdd_settings_fragment_layout, container, false);
        View titleView = view.findViewById(R.id.title_view);
        ListView settingsList = view.findViewById(R.id.settings_list);
        if (showSearchTitle) {
            titleView.setVisibility(View.VISIBLE);
            // onDestroyView nulls the controller, so a view that is built again after being
            // destroyed gets a fresh controller bound to it.
            if (titleViewController == null) {
                titleViewController = new MainTitleViewController();
            }
            titleViewController.initView(mActivity, titleView);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // The rows are fixed when the adapter is built. A later change in login state only appears
        // once the view is rebuilt and a new adapter is created.
        SettingsAdapter adapter = new SettingsAdapter();
        settingsList.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (titleViewController != null) {
            titleViewController.destory();
            titleViewController = null;
        }
    }

    class SettingsAdapter extends BaseAdapter {
        /**
         * These labels are both the displayed text and the key used to route clicks, so each one
         * must stay distinct.
         */
        private final String videoWallpaperLabel = "视频桌面设置";
        private final String lockScreenLabel = "锁屏设置";
        private final String accountLabel = "账号设置";
        private final String clearCacheLabel = "清除图片缓存";
        private final String praiseLabel = "五星支持我们";
        private final String feedbackLabel = "用户反馈";
        private final String aboutLabel = "帮助关于";
        private final String logoutLabel = "退出登录";
        private final String personalRecommendLabel = "个人化推荐";
        /**
         * itemTitles and itemIcons are parallel lists: every add pairs a title with its icon at
         * the same index, and getView relies on this.
         */
        private ArrayList<String> itemTitles; // 需要显示的列表。该值在构造函数中跟据设置决定是否显示锁屏设置。
        private ArrayList<Integer> itemIcons; // 需要显示的图标

        public SettingsAdapter () {
            itemTitles = new ArrayList<>();
            itemIcons = new ArrayList<>();

            // The video wallpaper row appears unless the converted vwp_setting value equals 0.
            if (ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("vwp_setting"), 3) != 0) {
                itemTitles.add(videoWallpaperLabel);
                itemIcons.add(R.drawable.wallpaperdd_icon_livewallpaper_setting);
            }
            if (!CommonUtils.shouldHideLockscreen() && BaseApplicatoin.isWallpaperApp()) {
                itemTitles.add(lockScreenLabel);
                itemIcons.add(R.drawable.wallpaperdd_icon_ddlock_settings);
            }
            // The account row here and the logout row below both depend on login state at
            // construction time.
            if (WallpaperLoginUtils.getInstance().isLogin()) {
                itemTitles.add(accountLabel);
                itemIcons.add(R.drawable.wallpaperdd_icon_menu_account_setting);
            }
            if (BaseApplicatoin.isWallpaperApp()) {
                itemTitles.add(clearCacheLabel);
                itemIcons.add(R.drawable.wallpaperdd_icon_menu_clear_cache);
            }
            if (!CommonUtils.getInstallSrc().contains("xiaomi")) { // 小米中，不显示五星支持，不让五星好评
                itemTitles.add(praiseLabel);
                itemIcons.add(R.drawable.wallpaperdd_icon_praise);
            }
            // Feedback, about and personal recommendation are added unconditionally, so the list
            // has at least three rows. With every condition true it has nine, in the order added.
            itemTitles.add(feedbackLabel);
            itemIcons.add(R.drawable.wallpaperdd_icon_menu_feedback);

            itemTitles.add(aboutLabel);
            itemIcons.add(R.drawable.wallpaperdd_icon_menu_aboutinfo);
            if (WallpaperLoginUtils.getInstance().isLogin()) {
                itemTitles.add(logoutLabel);
                itemIcons.add(R.drawable.wallpaperdd_icon_logout);
            }

            // 个性化推荐
            itemTitles.add(personalRecommendLabel);
            itemIcons.add(R.drawable.wallpaperdd_icon_menu_recommend);
        }

        @Override
        public int getCount() {
            // The row count comes from itemTitles alone, which stays the same length as itemIcons.
            return itemTitles.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId carry no data; a row is identified only by its position in the
            // two lists.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so the icon, text, switch visibility and both listeners
            // are set again for every position, not only when a row is inflated.
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(mActivity).inflate(R.layout.wallpaperdd_setting_list_item, parent, false);
            }
            ImageView icon = view.findViewById(R.id.setting_item_icon);
            TextView titleText = view.findViewById(R.id.setting_item_name);
            ImageButton switchBtn = view.findViewById(R.id.switch_ib);

            icon.setImageResource(itemIcons.get(position));
            final String title = itemTitles.get(position);
            titleText.setText(title);

            // 只有个性化推荐item显示开关状态，其他隐藏
            if (personalRecommendLabel.equals(title)) {
                switchBtn.setVisibility(View.VISIBLE);
                switchBtn.setSelected(AppDepend.Ins.provideDataManager().getPersonalRecommendEnable());
            }
            else {
                switchBtn.setVisibility(View.GONE);
            }

            // Attached to every row but acts only for the recommendation row. It flips the
            // selected state, stores the new value, then issues the personalRecommend call with
            // enqueue(null), so no callback receives the result.
            switchBtn.setOnClickListener(v -> {
                if (personalRecommendLabel.equals(title)) {
                    boolean selected = switchBtn.isSelected();
                    switchBtn.setSelected(!selected);
                    AppDepend.Ins.provideDataManager().setPersonalRecommendEnable(!selected);
                    AppDepend.Ins.provideDataManager().personalRecommend(!selected).enqueue(null);
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This branch has no return, so control carries on to the later checks. None
                    // of them match this title, so no second action runs.
                    if (videoWallpaperLabel.equals(title)) {
                        mActivity.startActivity(new Intent(mActivity, LiveWallpaperSettingsActivity.class));
                    }

                    // Returns at once. The checks below form one else-if chain, so at most one of
                    // them runs for any title.
                    if (lockScreenLabel.equals(title)) {
                        mActivity.startActivity(new Intent(mActivity, DDLockSettingsActivity.class));
                        return;
                    }

                    if (clearCacheLabel.equals(title)) {
                        CommonUtils.showClearCacheDlg(mActivity);
                    } else if (praiseLabel.equals(title)) {
                        // startActivity throws when no installed app handles the market URI, and
                        // the catch turns that into a toast.
                        try {
                            String packageName = "com.soldaren.videodesk";
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                            mActivity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showShort("未找到合适的应用商店");
                        }
                    } else if (feedbackLabel.equals(title)) {
                        FeedbackActivity.start(mActivity);
                    } else if (aboutLabel.equals(title)) {
                        WallpaperAboutActivity.start(mActivity);
                    } else if (logoutLabel.equals(title)) {
                        // Logout happens only on the positive button. The negative button has a
                        // null listener, so it just dismisses the dialog.
                        new AlertDialog.Builder(mActivity)
                                .setTitle("提示")
                                .setMessage("确认退出当前账号吗？")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        WallpaperLoginUtils.getInstance().logout();
                                        ToastUtil.showShort("成功退出登录");
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();
                    } else if (accountLabel.equals(title)) {
                        AccountSettingActivity.start(mActivity);
                    }
                }
            });
            return view;
        }
    }
}
