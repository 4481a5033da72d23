/*
 * Shows the automatic wallpaper-change settings screen as a six-row list. Each row reads its state
 * from SPUtil preferences, and each toggle writes the new value straight back. Changes reach
 * WallpaperMelnodexService either through startService calls or through the
 * "com.soldaren.wallpaper.autochangeconfig" broadcast. The selected source ids live in the
 * selectedSourceIds set: onCreate fills it from a comma-separated preference, the source grid adds
 * and removes ids as items are tapped, and onDestroy writes the set back and broadcasts it. So the
 * set must be loaded in onCreate before the grid is first drawn.
 */
package com.soldaren.wallpaper.autochange;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ddlockscreen.DDLockCommonUtils;
import com.soldaren.wallpaper.ddlockscreen.DeviceInfo;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

@StatisticsPage("自动换壁纸设置")
public class AutoChangeSettingsActivity extends BaseActivity {
    private static final String LOG_TAG = AutoChangeSettingsActivity.class.getSimpleName();
    /**
     * Built once and shared with the grid in row 2, so rebuilding that row reuses the same adapter
     * and the same selection state.
     */
    private WallpaperSourceAdapter sourceAdapter = new WallpaperSourceAdapter();
    /**
     * Flipped on every tap of the source row header. The header's click handler reads it before
     * flipping, so its value decides which arrow and visibility the tap applies.
     */
    private boolean sourceListExpanded = true;
    private ListView listView;

    /**
     * Display order of the source grid. Each name must also be a key in sourceIdByName, because
     * ids, not names, are stored. All 21 names here have an entry.
     */
    public String allSourceNames[] = {
            "我的收藏", "最新", "最热", "美女", "情感", "明星名人", "文字", "动漫游戏", "自然风光",
            "物语", "影视娱乐", "性感", "卡通插画", "动物宠物", "城市风情", "设计创意", "汽车机械", "科技", "运动", "品牌Logo", "其它"
    };
    /**
     * Holds source ids, not grid positions. onCreate seeds it, grid clicks change it, and
     * onDestroy persists it. As a set, it ignores an id that is added twice.
     */
    HashSet<Integer> selectedSourceIds = new HashSet<>();

    /**
     * Adapter for the source grid. Each cell is a single TextView whose background and text color
     * show whether that source's id is in selectedSourceIds.
     */
    private class WallpaperSourceAdapter extends BaseAdapter {
        /**
         * Maps each display name to the numeric id that is saved and broadcast. The map is keyed
         * by name, so the order of allSourceNames can change without changing the stored ids.
         */
        HashMap<String, Integer> sourceIdByName = new HashMap<>();

        public WallpaperSourceAdapter() {
            sourceIdByName.put("我的收藏", 999999999);
            sourceIdByName.put("最新", 1);
            sourceIdByName.put("最热", 0);
            sourceIdByName.put("美女", 11);
            sourceIdByName.put("情感", 26);
            sourceIdByName.put("明星名人", 12);
            sourceIdByName.put("文字", 27);
            sourceIdByName.put("动漫游戏", 13);
            sourceIdByName.put("自然风光", 18);
            sourceIdByName.put("物语", 22);
            sourceIdByName.put("影视娱乐", 25);
            sourceIdByName.put("动物宠物", 14);
            sourceIdByName.put("城市风情", 17);
            sourceIdByName.put("设计创意", 21);
            sourceIdByName.put("汽车机械", 15);
            sourceIdByName.put("科技", 19);
            sourceIdByName.put("运动", 20);
            sourceIdByName.put("品牌Logo", 16);
            sourceIdByName.put("其它", 23);
            sourceIdByName.put("性感", 28);
            sourceIdByName.put("卡通插画", 29);
        }

        @Override
        public int getCount() {
            // One cell per name, so adding a source means adding it to both allSourceNames and the
            // id map.
            return allSourceNames.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a cell only when no recycled view is offered. It then sets the text, the
         * selected or unselected look, and a fresh click listener, so a recycled cell never keeps
         * the old position's state.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(AutoChangeSettingsActivity.this).inflate(R.layout.wallpaperdd_auto_change_source_selection_gridview_item, parent, false);
            }
            // The cast works only because the grid item layout's root is itself a TextView.
            TextView tv = (TextView) convertView;
            tv.setText(allSourceNames[position]);

            // 根据当前选择状态显示不同的背景
            Integer thisid = sourceIdByName.get(allSourceNames[position]);
            // The null check guards names that are missing from the map. Such a cell simply shows
            // as unselected.
            if (thisid != null && selectedSourceIds.contains(thisid)) {
                convertView.setBackgroundResource(R.drawable.wallpaperdd_wallpaper_source_bkg_selected);
                tv.setTextColor(0xffeeeeee);
            } else {
                convertView.setBackgroundResource(R.drawable.wallpaperdd_wallpaper_source_bkg);
                tv.setTextColor(0xff282828);
            }

            // The listener is replaced on every bind, because `position` is captured and a
            // recycled view may now show a different source.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DDLog.d(LOG_TAG, "click auto-change-source-item");
                    // Looks the id up again at click time rather than reusing the outer variable,
                    // so the click always acts on the id for this position.
                    Integer thisid = sourceIdByName.get(allSourceNames[position]);
                    DDLog.d(LOG_TAG,"thisid = " + thisid);
                    // Toggle: a selected id is removed and an unselected one is added. The view's
                    // look is updated directly, without notifyDataSetChanged. For example, tapping
                    // the second cell toggles id 1 in the set.
                    if (selectedSourceIds.contains(thisid)) {
                        // 去掉这个类型
                        DDLog.d(LOG_TAG,"remove");
                        selectedSourceIds.remove(thisid);
                        v.setBackgroundResource(R.drawable.wallpaperdd_wallpaper_source_bkg);
                        TextView tv = (TextView) v;
                        tv.setTextColor(0xff282828);
                    } else {
                        // 加上这个类型
                        DDLog.d(LOG_TAG,"add");
                        selectedSourceIds.add(thisid);
                        v.setBackgroundResource(R.drawable.wallpaperdd_wallpaper_source_bkg_selected);
                        TextView tv = (TextView) v;
                        tv.setTextColor(0xffeeeeee);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Adapter for the main settings list, with a fixed row per position: 0 master switch, 1
     * interval, 2 source grid, 3 wifi-only, 4 notification shortcut, 5 change on unlock.
     */
    class SettingsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Must match the number of cases in getView. Any position without a case would return
            // a null view.
            return 6;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. The list's position-based switch, not the id, tells the rows
            // apart.
            return 0;
        }

        /**
         * The rows use different layouts, and no view types are declared, so the ListView may
         * offer a recycled view from another row. Each case reuses convertView only when its tag
         * equals that case's "item N" tag; otherwise it inflates a new layout and sets up the
         * listeners and initial state.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            // Inside each case, the `break` in the tag check leaves the whole switch early,
            // skipping the inflation and setup below it.
            switch (position) {
                case 0: {
                    // A reused view keeps the listeners and state it was given when it was first
                    // built, because setup runs only on fresh inflation.
                    if (convertView != null) {
                        String tag = (String) convertView.getTag();
                        if (tag != null && tag.equalsIgnoreCase("item 0")) {
                            view = convertView;
                            break;
                        }
                    }
                    convertView = LayoutInflater.from(AutoChangeSettingsActivity.this).inflate(R.layout.wallpaperdd_switch_item1, parent, false);
                    String textstr = AutoChangeSettingsActivity.this.getResources().getString(R.string.wallpaperdd_auto_change_switch_text);
                    TextView tv1 = (TextView) convertView.findViewById(R.id.voice_switch_prompt_tv);
                    tv1.setText(textstr);
                    TextView tv2 = (TextView) convertView.findViewById(R.id.voice_switch_hint_tv);

                    String hintText = "小提示：请在系统设置中允许" + CommonUtils.getAppName();
                    // On devices where needsAutoStartPermission is true, the hint gets two
                    // tappable spans that open the system auto-start settings. Other devices get
                    // the same wording as plain text that does nothing when tapped.
                    if (needsAutoStartPermission()) {
                        SpannableString ss = new SpannableString("开机自启动");
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                requestAutoStartPermission();
                            }
                        };
                        // The span range 0..5 covers the whole five-character string, so the
                        // entire phrase is tappable.
                        ss.setSpan(clickableSpan, 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        SpannableString ss2 = new SpannableString("点击此处一键允许“开机自启动”");
                        ClickableSpan clickableSpan2 = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                requestAutoStartPermission();
                            }
                        };
                        // The range 0..15 matches the full length of the second string, including
                        // its two quote marks.
                        ss2.setSpan(clickableSpan2, 0, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        tv2.setText(hintText);
                        tv2.append(ss);
                        tv2.append("，否则关机重启后将无法自动换壁纸。更多问题请加官方QQ群100000001咨询。");
                        tv2.append(ss2);
                        // Without LinkMovementMethod, the TextView would not pass touches to the
                        // ClickableSpans and the links would not respond.
                        tv2.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        tv2.setText(hintText + "开机自启动，否则关机重启后将无法自动换壁纸。更多问题请加官方QQ群100000001咨询。点击此处一键允许“开机自启动”");
                    }
                    tv2.setVisibility(View.VISIBLE);

                    final ImageButton ib_button = (ImageButton) convertView.findViewById(R.id.voice_switch_ib);
                    ib_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The button's selected state is the source of truth for on/off. A tap
                            // inverts it and then persists the new value.
                            boolean is_open_new = !ib_button.isSelected();
                            ib_button.setSelected(is_open_new);
                            if (is_open_new) {
                                DDLog.d(LOG_TAG, "enable autoupdate wallpaper.");
                                SPUtil.savePrefInt(AutoChangeSettingsActivity.this, "pref_auto_change_enable", 1);
                                Intent autoupdateIntent = new Intent();
                                autoupdateIntent.setClass(AutoChangeSettingsActivity.this, WallpaperMelnodexService.class);
                                DDLog.d(LOG_TAG, "startService when click auto-change-enable button.");
                                // Enabling only starts the service. Disabling does not stop it
                                // here; it sends the config broadcast with enable_autochange=false
                                // instead.
                                startService(autoupdateIntent);
                                // 给出状态提示
                                ToastUtil.showShort("自动更换壁纸功能已开启。");
                            } else {
                                DDLog.d(LOG_TAG, "disable autoupdate wallpaper.");
                                SPUtil.savePrefInt(AutoChangeSettingsActivity.this, "pref_auto_change_enable", 0);
                                // Sent to the same action that the interval dialog and onDestroy
                                // use. Receivers tell the messages apart by which extra is
                                // present.
                                Intent autoChangeIntent = new Intent("com.soldaren.wallpaper.autochangeconfig");
                                autoChangeIntent.putExtra("enable_autochange", false);
                                sendBroadcast(autoChangeIntent);
                                // 给出状态提示
                                ToastUtil.showShort("自动更换壁纸功能已关闭。");
                            }
                        }
                    });
                    // 设置button的初始状态
                    int autoChangeEnalbe = SPUtil.loadPrefInt(AutoChangeSettingsActivity.this, "pref_auto_change_enable", 0);
                    // A missing preference reads as 0, and any value of 0 or below is written back
                    // as 0. Any positive value counts as enabled.
                    if (autoChangeEnalbe <= 0) {
                        SPUtil.savePrefInt(AutoChangeSettingsActivity.this, "pref_auto_change_enable", 0);
                        ib_button.setSelected(false);
                    } else {
                        ib_button.setSelected(true);
                    }

                    convertView.setTag("item 0");
                    view = convertView;
                    break;
                }
                case 1: {
                    if (convertView != null) {
                        String tag = (String) convertView.getTag();
                        if (tag != null && tag.equalsIgnoreCase("item 1")) {
                            view = convertView;
                            break;
                        }
                    }
                    // Row 1 shows the current interval. Tapping it opens a single-choice dialog;
                    // intervalNames and intervals are parallel arrays, with intervals in minutes.
                    convertView = LayoutInflater.from(AutoChangeSettingsActivity.this).inflate(R.layout.wallpaperdd_auto_setting_item, parent, false);
                    convertView.setTag("item 1");
                    // 当前选择的更新时间间隔
                    String[] intervalNames = {"1分钟", "10分钟", "30分钟", "1小时", "2小时", "4小时", "8小时", "12小时", "24小时"};
                    int[] intervals = {1, 10, 30, 60, 120, 240, 480, 720, 1440};

                    // 用来获取当前的选择状态
                    int intervalSaved = SPUtil.loadPrefInt(AutoChangeSettingsActivity.this, "pref_auto_change_interval", 60);
                    // Converts the saved minutes into the index into the arrays above. For
                    // example, a saved 240 gives index 5, which shows "4小时". This also sets the
                    // activity-wide intervalIndex that the dialog pre-selects.
                    switch (intervalSaved) {
                        case 720:
                            intervalIndex = 7;
                            break;
                        case 1440:
                            intervalIndex = 8;
                            break;
                        case 120:
                            intervalIndex = 4;
                            break;
                        case 240:
                            intervalIndex = 5;
                            break;
                        case 480:
                            intervalIndex = 6;
                            break;
                        case 60:
                            intervalIndex = 3;
                            break;
                        case 30:
                            intervalIndex = 2;
                            break;
                        case 10:
                            intervalIndex = 1;
                            break;
                        case 1:
                            intervalIndex = 0;
                            break;
                        // A saved value that is not one of the nine choices shows as index 3, the
                        // 60-minute entry, which is also the load default. The stored value itself
                        // is left unchanged.
                        default:
                            intervalIndex = 3;
                            break;
                    }

                    final TextView intervalView = (TextView) convertView.findViewById(R.id.text_content);
                    intervalView.setText(intervalNames[intervalIndex]);

                    // The listener keeps the arrays and the text view, so the confirm handler can
                    // save the minutes and update this row's label.
                    convertView.setOnClickListener(new IntervalClickListener(this, intervals, intervalView, intervalNames));
                    view = convertView;
                    break;
                }
                case 2: {
                    if (convertView != null) {
                        String tag = (String) convertView.getTag();
                        if (tag != null && tag.equalsIgnoreCase("item 2")) {
                            view = convertView;
                            break;
                        }
                    }

                    // Row 2 hosts the source GridView inside the list and hands it the shared
                    // sourceAdapter.
                    convertView = LayoutInflater.from(AutoChangeSettingsActivity.this).inflate(R.layout.wallpaperdd_auto_change_source_selection_item, parent, false);
                    GridView gridView = (GridView) convertView.findViewById(R.id.wallpaper_source_grid);
                    gridView.setAdapter(sourceAdapter);
                    final ImageView arrowView = (ImageView) convertView.findViewById(R.id.menu_item_arrow_down);

                    // Tapping the row header alternates the grid between visible (up arrow) and
                    // gone (down arrow). Each tap applies the state that sourceListExpanded holds
                    // before it is flipped.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (sourceListExpanded) {
                                arrowView.setImageResource(R.drawable.wallpaperdd_arrow_up);
                                gridView.setVisibility(View.VISIBLE);
                            } else {
                                arrowView.setImageResource(R.drawable.wallpaperdd_arrow_down);
                                gridView.setVisibility(View.GONE);
                            }
                            // Flipped after applying, so the next tap applies the opposite state.
                            sourceListExpanded = !sourceListExpanded;
                        }
                    });

                    convertView.setTag("item 2");

                    view = convertView;
                    break;
                }
                case 3: {
                    if (convertView != null) {
                        String tag = (String) convertView.getTag();
                        if (tag != null && tag.equalsIgnoreCase("item 3")) {
                            view = convertView;
                            break;
                        }
                    }
                    // only_download_in_wifi set features
                    convertView = LayoutInflater.from(AutoChangeSettingsActivity.this).inflate(R.layout.wallpaperdd_switch_item, parent, false);
                    TextView tv = (TextView) convertView.findViewById(R.id.switch_item_name);
                    Drawable drawable = getResources().getDrawable(R.drawable.wallpaperdd_auto_change_wifi_enable_icon);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv.setCompoundDrawables(drawable, null, null, null);
                    String textstr = getResources().getString(R.string.wallpaperdd_auto_change_picture_only_get_online_picture_with_wifi);
                    tv.setText(textstr);

                    // The wifi-only switch stores 1 or 0 and notifies nothing. Whatever reads
                    // "pref_only_download_autoupdate_picture_with_wifi" picks up the value on its
                    // next read.
                    final ImageButton ib_only_with_wifi = (ImageButton) convertView.findViewById(R.id.switch_control);
                    ib_only_with_wifi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean is_only_with_wifi = !ib_only_with_wifi.isSelected();
                            ib_only_with_wifi.setSelected(is_only_with_wifi);
                            if (is_only_with_wifi) {
                                DDLog.d(LOG_TAG,"only download in wifi.");
                                SPUtil.savePrefInt(AutoChangeSettingsActivity.this, "pref_only_download_autoupdate_picture_with_wifi", 1);
                            } else {
                                DDLog.d(LOG_TAG,"download in any network.");
                                SPUtil.savePrefInt(AutoChangeSettingsActivity.this, "pref_only_download_autoupdate_picture_with_wifi", 0);
                            }
                        }
                    });
                    // 设置button的初始状态为“开启”
                    int onlyWithWifi = SPUtil.loadPrefInt(AutoChangeSettingsActivity.this, "pref_only_download_autoupdate_picture_with_wifi", 1);
                    // The default is 1, so a fresh install shows the switch on and stores 1
                    // explicitly. Only an exact 0 or another non-1 value shows it off.
                    if (onlyWithWifi == 1) {
                        SPUtil.savePrefInt(AutoChangeSettingsActivity.this, "pref_only_download_autoupdate_picture_with_wifi", 1);
                        ib_only_with_wifi.setSelected(true);
                    } else {
                        ib_only_with_wifi.setSelected(false);
                    }
                    convertView.setTag("item 3");
                    view = convertView;
                    break;
                }
                case 4: {
                    if (convertView != null) {
                        String tag = (String) convertView.getTag();
                        if (tag != null && tag.equalsIgnoreCase("item 4")) {
                            view = convertView;
                            break;
                        }
                    }

                    convertView = LayoutInflater.from(AutoChangeSettingsActivity.this).inflate(R.layout.wallpaperdd_change_wallpaper_shortcut_item, parent, false);

                    TextView featureName = (TextView) convertView.findViewById(R.id.one_click_change_feature_text);
                    featureName.setText("通知栏一键换壁纸");

                    TextView featureDescription = (TextView) convertView.findViewById(R.id.change_wallpaper_shortcut_descrption);
                    featureDescription.setText("在通知栏显示每日最新壁纸，一键更换。");

                    final ImageButton ibChangeInNotification = (ImageButton) convertView.findViewById(R.id.one_click_change_feature_switch_control);
                    // Despite its name, this local holds the notification-shortcut flag. 0 means
                    // off, and any other value means on.
                    int onlyWithWifi = SPUtil.loadPrefInt(AutoChangeSettingsActivity.this, "pref_notification_change_enable", 0);
                    if (onlyWithWifi == 0) {
                        ibChangeInNotification.setSelected(false);
                    } else {
                        ibChangeInNotification.setSelected(true);
                    }

                    ibChangeInNotification.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Computes the opposite of the current state as an int, 1 or 0, so the
                            // same value can be both saved and passed as the service extra.
                            int enable = ibChangeInNotification.isSelected() ? 0 : 1;
                            ibChangeInNotification.setSelected(enable != 0);
                            SPUtil.savePrefInt(AutoChangeSettingsActivity.this, "pref_notification_change_enable", enable);

                            Intent intent = new Intent();
                            intent.setClass(AutoChangeSettingsActivity.this, WallpaperMelnodexService.class);
                            intent.putExtra("notification_change_enable", enable);
                            DDLog.d(LOG_TAG, "startService when enable change-wallpaper-in-notification.");
                            // Unlike the unlock switch, this starts the service on both enable and
                            // disable, passing the new state in "notification_change_enable".
                            startService(intent);
                        }
                    });

                    convertView.setTag("item 4");
                    view = convertView;
                    break;
                }
                case 5: {
                    if (convertView != null) {
                        String tag = (String) convertView.getTag();
                        if (tag != null && tag.equalsIgnoreCase("item 5")) {
                            view = convertView;
                            break;
                        }
                    }

                    convertView = LayoutInflater.from(AutoChangeSettingsActivity.this).inflate(R.layout.wallpaperdd_switch_item, parent, false);

                    TextView featureName = (TextView) convertView.findViewById(R.id.switch_item_name);
                    featureName.setText("解锁屏幕时自动换壁纸");
                    Drawable drawable = AutoChangeSettingsActivity.this.getResources().getDrawable(R.drawable.wallpaperdd_auto_change_when_unlock_icon);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    featureName.setCompoundDrawables(drawable, null, null, null);

                    final ImageButton ibChangeWhenUnlock = (ImageButton) convertView.findViewById(R.id.switch_control);
                    // Only an exact 1 shows the switch on; a missing value reads as 0, which is
                    // off.
                    int enableChangeWhenUnlock = SPUtil.loadPrefInt(AutoChangeSettingsActivity.this, "pref_change_when_unlock", 0);
                    if (enableChangeWhenUnlock == 1) {
                        SPUtil.savePrefInt(AutoChangeSettingsActivity.this, "pref_change_when_unlock", 1);
                        ibChangeWhenUnlock.setSelected(true);
                    } else {
                        ibChangeWhenUnlock.setSelected(false);
                    }

                    ibChangeWhenUnlock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            boolean enable = ibChangeWhenUnlock.isSelected() ? false : true;
                            ibChangeWhenUnlock.setSelected(enable);
                            // Only turning the feature on starts the service and shows a toast.
                            if (enable) {
                                SPUtil.savePrefInt(AutoChangeSettingsActivity.this, "pref_change_when_unlock", 1);

                                Intent intent = new Intent();
                                intent.setClass(AutoChangeSettingsActivity.this, WallpaperMelnodexService.class);
                                intent.putExtra("change_wallpaper_when_screen_unlock", 1);
                                DDLog.d(LOG_TAG, "startService when enable change-wallpaper-on-screen-unlock.");
                                startService(intent);
                                ToastUtil.showShort("解锁屏幕时自动换壁纸功能已打开。");
                            } else {
                                // Turning it off just stores 0, with no service call or broadcast.
                                SPUtil.savePrefInt(AutoChangeSettingsActivity.this, "pref_change_when_unlock", 0);
                            }
                        }
                    });

                    convertView.setTag("item 5");
                    view = convertView;
                    break;
                }
            }
            return view;
        }
    }

    /**
     * Shared by row 1's display and the interval dialog. It is overwritten from the saved
     * preference whenever row 1 is built, and the choice listener changes it as soon as an item is
     * tapped.
     */
    int intervalIndex = 2;  // 默认是30分钟

    /**
     * Negative-button handler for the interval dialog. Its empty onClick lets the dialog dismiss
     * without saving or broadcasting.
     */
    class IntervalCancelListener implements DialogInterface.OnClickListener {
        final IntervalClickListener listener;

        IntervalCancelListener(IntervalClickListener _listener) {
            listener = _listener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {}
    }

    /**
     * Records the tapped item's index as the pending choice. Nothing is saved until the positive
     * button is pressed.
     */
    class IntervalChoiceListener implements DialogInterface.OnClickListener {
        final IntervalClickListener listener;

        IntervalChoiceListener(IntervalClickListener _listener) {
            listener = _listener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // `which` is the position in intervalNames, so it indexes the parallel intervals array
            // directly.
            intervalIndex = which;
        }
    }

    /**
     * Positive-button handler. It persists the minutes for the current intervalIndex, updates the
     * row label, and broadcasts the new interval.
     */
    class IntervalConfirmListener implements DialogInterface.OnClickListener {
        final IntervalClickListener listener;

        IntervalConfirmListener(IntervalClickListener _listener) {
            listener = _listener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // For example, choosing the fifth item gives intervalIndex 4, which stores 120 minutes
            // and shows "2小时".
            SPUtil.savePrefInt(AutoChangeSettingsActivity.this, "pref_auto_change_interval", listener.intervals[intervalIndex]);
            listener.intervalView.setText(listener.intervalNames[intervalIndex]);

            // 通知广播接收
            Intent autoChangeIntent = new Intent("com.soldaren.wallpaper.autochangeconfig");
            // Receivers get the interval in minutes under "new_time_interval".
            autoChangeIntent.putExtra("new_time_interval", listener.intervals[intervalIndex]);
            sendBroadcast(autoChangeIntent);
        }
    }

    /**
     * Click handler for the interval row. It carries the parallel arrays and the label view that
     * the dialog's confirm handler needs.
     */
    class IntervalClickListener implements View.OnClickListener {
        final SettingsAdapter adapter;
        final int[] intervals;
        final TextView intervalView;
        final String[] intervalNames;

        IntervalClickListener(final SettingsAdapter _adapter, int[] intervalDurations, final TextView _intervalView, String[] intervalTexts) {
            adapter = _adapter;
            intervals = intervalDurations;
            intervalView = _intervalView;
            intervalNames = intervalTexts;
        }

        @Override
        public void onClick(View v) {
            // Pre-selects the current intervalIndex, so the dialog opens on the saved choice. All
            // three button and choice handlers share this listener, reaching its arrays and label
            // through it.
            AlertDialog.Builder intervalDialog =
                    new AlertDialog.Builder(AutoChangeSettingsActivity.this)
                            .setTitle("选择自动更新壁纸的时间间隔")
                            .setPositiveButton("确定", new IntervalConfirmListener(this))
                            .setSingleChoiceItems(intervalNames, intervalIndex, new IntervalChoiceListener(this))
                            .setNegativeButton("取消", new IntervalCancelListener(this));
            intervalDialog.show();
        }
    }

    public class ClickOpenAutoStart extends ClickableSpan {

        @Override
        public void onClick(View widget) {
        }
    }

    /**
     * Sets up the layout and list, wires the back arrow, then loads the saved source ids into
     * selectedSourceIds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DDLog.d(LOG_TAG, "AutoChangeSettingsActivity.onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_auto_change_settings_activity);
        listView = findViewById(R.id.auto_change_settings_list);
        SettingsAdapter adapter = new SettingsAdapter();
        listView.setAdapter(adapter);

        TextView titleName = findViewById(R.id.title_name_tv);
        titleName.setText(getString(R.string.wallpaperdd_auto_change_settings_activity_title_text));

        findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish normally
                finish();
            }
        });

        // 加载已设置的数据
        String str = SPUtil.loadPrefString(this, "pref_auto_change_source_list", "");
        // 没有保存过时使用默认选项
        if (str == null || str.length() == 0) {
            // With no saved list, the defaults are ids 0, 1 and 999999999, the ids that
            // sourceIdByName gives the first three source names.
            str = "0,1," + new Integer(999999999).toString();
        }
        // Each comma-separated token must be a decimal integer. new Integer throws
        // NumberFormatException on anything else, including an empty token left by consecutive
        // commas.
        String[] ids = str.split(",");
        for (int i = 0; i < ids.length; ++i) {
            // Adding to the set ignores repeated ids in the stored string.
            selectedSourceIds.add(new Integer(ids[i]));
        }
    }

    /**
     * Saves the selected source ids as a comma-separated string, then broadcasts them so the
     * change takes effect once the screen closes.
     */
    @Override
    public void onDestroy() {
        DDLog.d(LOG_TAG, "AutoChangeSettingsActivity.onDestroy");
        // 存储source list
        int len = selectedSourceIds.size();
        Iterator<Integer> iterator = selectedSourceIds.iterator();
        // Joins the ids with commas and no trailing comma. For example, {0, 1} becomes "0,1", and
        // an empty set becomes "". HashSet iteration order decides the order of the ids.
        String str = "";
        while (iterator.hasNext()) {
            str += iterator.next();
            if (iterator.hasNext()) {
                str += ",";
            }
        }
        DDLog.d("WallpaperMelnodexService", "save source list: str = " + str);
        // A saved "" makes the next onCreate fall back to the default list, so clearing every
        // source does not survive a reopen.
        SPUtil.savePrefString(this, "pref_auto_change_source_list", str);

        //发广播，要求设置改变
        Intent autoChangeIntent = new Intent("com.soldaren.wallpaper.autochangeconfig");
        // Carries the same string under "source_list_change" on the shared config action.
        autoChangeIntent.putExtra("source_list_change", str);
        sendBroadcast(autoChangeIntent);

        super.onDestroy();
    }


    /**
     * Consumes the back key and finishes directly. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning true stops the default back handling from also running.
            case KeyEvent.KEYCODE_BACK: {
                // return to previous activity normally
                finish();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Decides whether the hint in row 0 gets tappable links. The result is true when any of the
     * isMIUI, isEMUI, isOppo or isVivo checks in DeviceInfo returns true.
     */
    private boolean needsAutoStartPermission() {
        boolean isMiuiView = DeviceInfo.isMIUI(this);
        boolean isEmuiView = DeviceInfo.isEMUI(this);
        boolean isOppoView = DeviceInfo.isOppo(this);
        DeviceInfo.isMeizuDevice();
        boolean isVivoView = DeviceInfo.isVivo();

        // This term is true only when isVivo is true and the other three checks are false, so it
        // adds that one case to the result.
        boolean needAutoStartPermission = (isVivoView && !isMiuiView && !isEmuiView && !isOppoView);
        return (isEmuiView || isOppoView || isMiuiView || needAutoStartPermission);
    }

    /**
     * Opens the auto-start settings page that matches the first DeviceInfo check to succeed, in
     * the order isMIUI, isEMUI, isOppo, then isVivo alone. It shows a floating guide text only
     * when the DDLockCommonUtils open call reports success.
     */
    private void requestAutoStartPermission() {
        boolean isMiuiView = DeviceInfo.isMIUI(this);
        boolean isEmuiView = DeviceInfo.isEMUI(this);
        if (isEmuiView) {
            DeviceInfo.getEMUIVersion(this);
        }
        boolean isOppoView = DeviceInfo.isOppo(this);
        DeviceInfo.isMeizuDevice();

        boolean isVivoView = DeviceInfo.isVivo();

        boolean needAutoStartPermission = (isVivoView && !isMiuiView && !isEmuiView && !isOppoView);
        // The checks are exclusive and ordered, so a device matching more than one takes only the
        // first matching branch.
        if (isMiuiView) {
            if (DDLockCommonUtils.openMIUIAutoStartManagement(this)) {
                CommonUtils.showFloatingTextWnd(this, "请找到「" + CommonUtils.getAppName() + "」\n点击右边的「开关」\n完成后按手机返回键");
            }
        } else if (isEmuiView) {
            if (DDLockCommonUtils.openHuaweiAutoStartManagement(this)) {
                CommonUtils.showFloatingTextWnd(this, "允许「" + CommonUtils.getAppName() + "」右边开关\n完成后按手机返回键");
            }
        } else if (isOppoView) {
            if (DDLockCommonUtils.openOppoAutoStart(this)) {
                CommonUtils.showFloatingTextWnd(this, "进入「自启动管理」\n允许「" + CommonUtils.getAppName() + "」\n完成后按手机返回键");
            }
        } else if (needAutoStartPermission) {
            // Reached only when isVivo is true and the other three checks are false, mirroring the
            // condition in needsAutoStartPermission.
            if (DDLockCommonUtils.openVivoCenter(this)) {
                CommonUtils.showFloatingTextWnd(this, "进入「软件管理」「自启动管理」\n打开「" + CommonUtils.getAppName() + "」右边的开关\n完成后按手机返回键");
            }
        }
    }
}
