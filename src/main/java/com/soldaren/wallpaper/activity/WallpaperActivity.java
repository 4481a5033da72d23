/*
 * Shows one item of a wallpaper or video list full screen with swipe paging, and responds to load
 * progress, preview mode and the set, share and favorite actions of its base class. onCreate reads
 * a list id and a start index from the launching Intent, fetches the matching list from
 * WallpaperListManager and hands it to the image slider, which reports page turns through
 * onImageChange. Load-state callbacks become Handler messages, so view changes run on the thread
 * that built the activity and only for the item on screen. picNo and currentData are updated
 * together on each page change and are read by the share, favorite, report and bitmap methods.
 * onDestroy clears them and detaches the listeners.
 */
package com.soldaren.wallpaper.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.BaseData;
import com.soldaren.wallpaper.data.MelnodexList;
import com.soldaren.wallpaper.data.SortWallpaperList;
import com.soldaren.wallpaper.data.UserData;
import com.soldaren.wallpaper.data.VideoData;
import com.soldaren.wallpaper.data.WallpaperData;
import com.soldaren.wallpaper.data.WallpaperList;
import com.soldaren.wallpaper.data.WallpaperListManager;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.kernel.ImageSize;
import com.soldaren.wallpaper.kernel.LoadStateHolder;
import com.soldaren.wallpaper.user.UserDetailActivity;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.ConfigParser;
import com.soldaren.wallpaper.utils.DataReporter;
import com.soldaren.wallpaper.utils.FileUtils2;
import com.soldaren.wallpaper.utils.HorizontalSlider;
import com.soldaren.wallpaper.utils.MediaScanner;
import com.soldaren.wallpaper.utils.MyImageSlider;
import com.soldaren.wallpaper.utils.PrefUtils;
import com.soldaren.wallpaper.utils.SettingsManager;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.UserConstants;
import com.soldaren.wallpaper.utils.WallpaperMenuPopup;
import com.soldaren.wallpaper.utils.ad.AdHelper;
import com.soldaren.wallpaper.utils.log.Logger;
import com.soldaren.wallpaper.utils.stat.StatisticsReporter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements OnImageChangeListener so the slider can report which index is showing. currentData,
 * loadState, isBusy, wallpaperSetPending and the popups are used here but not declared in this
 * class.
 */
public class WallpaperActivity extends FullScreenPicActivity implements MyImageSlider.OnImageChangeListener {

    private HorizontalSlider horizontalSlider;
    /**
     * The list being browsed, resolved in setWallpaperByScreenSize. While it is null,
     * handleMessage ignores every message.
     */
    private MelnodexList<BaseData> list;
    /**
     * Index of the shown item in list. It starts as the Intent's serial number (0 when absent) and
     * is overwritten in onImageChange.
     */
    private int picNo;
    private MyImageSlider imageSlider;
    private LinearLayout albumIntroLayout;
    private FrameLayout bannerAdLayout;
    private AdHelper adHelper;

    private ImageButton backButton;
    private ImageButton shareButton3;
    private TextView titleText3;
    private ImageView loadingView;
    /**
     * Selects which list is fetched. Ids in the range (ALBUM_ID_START_ID, ALBUM_ID_END_ID] are
     * treated as albums, which adds a position counter to the title and enables the intro panel.
     */
    private int listId;
    private String uploader;
    private String intro;

    /**
     * Touch points used only in preview mode, to tell a tap from a drag.
     */
    private float downX, downY, upX, upY;

    /**
     * Message codes for messageHandler. arg1 of each message carries the dataid that the load
     * state belongs to; MSG_RESERVED does nothing in handleMessage.
     */
    private final int MSG_LOAD_FINISHED = 1001;
    private final int MSG_LOAD_FAILED = 1002;
    private final int MSG_LOADING = 1003;
    private final int MSG_RESERVED = 1004;

    /**
     * Intent extra keys shared by the two start methods and setWallpaperByScreenSize.
     */
    private static final String KEY_LIST_ID = "key_list_id";
    private static final String KEY_SERIAL_NO = "key_serial_no";
    private static final String KEY_UPLOADER = "key_uploader";
    private static final String KEY_INTRO = "key_intro";
    private static final String KEY_SORT = "key_sort";
    private static final String KEY_RESTYPE = "key_restype";

    /**
     * Applies load states to the views. Each case first checks that picNo is inside the list and
     * that the message's dataid matches the item at picNo, so a late result for a page the user
     * has already swiped past changes nothing.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (list == null) {
                return;
            }
            switch (msg.what) {
                case MSG_LOAD_FINISHED:
                    int dataId = msg.arg1;
                    // 当前显示的图片是不是正在加载的图片，如果是，则如何处理。
                    if ((picNo >= 0 && picNo < list.getListSize())
                            && dataId == list.getListData(picNo).dataid) {
                        // Ignores a repeated finish message while the state is already finished,
                        // so one finish is reported as one download.
                        if (loadState != LoadStateHolder.LoadState.LOAD_FINISHED) {
                            loadState = LoadStateHolder.LoadState.LOAD_FINISHED;
                            loadingView.setVisibility(View.INVISIBLE);
                            BaseData data = list.getListData(picNo);
                            // A video never shows the horizontal slider. A wallpaper shows it, and
                            // its download is reported, only while the chrome is not hidden
                            // (isBusy false).
                            if (data instanceof VideoData) {
                                horizontalSlider.setVisibility(View.INVISIBLE);
                            } else if (data instanceof WallpaperData) {
                                if (!isBusy) {
                                    horizontalSlider.setVisibility(View.VISIBLE);
                                    DataReporter.reportDownload(((WallpaperData) data).dataid, ((WallpaperData) data).category, list.getListID());
                                    Logger.log(TAG, "now log download. id = " + dataId);
                                }
                            }
                        }
                    }

                    break;
                // A failure hides both the spinner and the slider; unlike the finished case, it is
                // applied even when the state is already failed.
                case MSG_LOAD_FAILED:
                    dataId = msg.arg1;
                    // 当前显示的图片是不是正在加载的图片，如果是，则如何处理。
                    if ((picNo >= 0 && picNo < list.getListSize())
                            && dataId == list.getListData(picNo).dataid) {
                        loadState = LoadStateHolder.LoadState.LOAD_FAILED;
                        loadingView.setVisibility(View.INVISIBLE);
                        horizontalSlider.setVisibility(View.INVISIBLE);
                    }

                    break;
                // While loading, the spinner is shown and the slider stays hidden until a finished
                // message for the same item arrives.
                case MSG_LOADING:
                    dataId = msg.arg1;
                    // 当前显示的图片是不是正在加载的图片，如果是，则如何处理。
                    if ((picNo >= 0 && picNo < list.getListSize())
                            && dataId == list.getListData(picNo).dataid) {
                        loadState = LoadStateHolder.LoadState.LOADING;
                        loadingView.setVisibility(View.VISIBLE);
                        horizontalSlider.setVisibility(View.INVISIBLE);
                    }
                    break;
                case MSG_RESERVED:
                    break;
            }
        }
    };

    /**
     * Set by previewWallpaper only when it hides a visible album intro, so refreshPanel brings the
     * intro back only if preview mode hid it.
     */
    protected boolean albumIntroHidden = false;

    /**
     * Opens the viewer at index picNo of list listId. sort is compared case-insensitively with the
     * SORT_BY_HOT and SORT_BY_NEW names, and restype with the RES_VIDEO name. Any other value,
     * including null, falls back to the plain list for listId or to images.
     */
    public static void start2(Context srcContext, int listId, int picNo, @Nullable String uploader, @Nullable String intro, @Nullable String sort, @Nullable String restype) {
        Intent intent = new Intent(srcContext, WallpaperActivity.class);
        intent.putExtra(KEY_LIST_ID, listId);
        intent.putExtra(KEY_SERIAL_NO, picNo);
        intent.putExtra(KEY_UPLOADER, uploader);
        intent.putExtra(KEY_INTRO, intro);
        intent.putExtra(KEY_SORT, sort);
        intent.putExtra(KEY_RESTYPE, restype);

        srcContext.startActivity(intent);
    }

    /**
     * Same as start2 but sets no restype extra, so setWallpaperByScreenSize reads null and uses
     * RES_IMAGE for sorted lists.
     */
    public static void startWithResType(Context srcContext, int listId, int picNo, @Nullable String uploader, @Nullable String intro, @Nullable String sort) {
        Intent intent = new Intent(srcContext, WallpaperActivity.class);
        intent.putExtra(KEY_LIST_ID, listId);
        intent.putExtra(KEY_SERIAL_NO, picNo);
        intent.putExtra(KEY_UPLOADER, uploader);
        intent.putExtra(KEY_INTRO, intro);
        intent.putExtra(KEY_SORT, sort);

        srcContext.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set first because setSingleWallpaper looks up its views;
        // setWallpaperByScreenSize only resolves list from the Intent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_wallpaper_activity);
        setWallpaperByScreenSize();
        // If no list is found, or the list has no item at picNo, a toast is shown and the activity
        // finishes, so none of the views or listeners are set up.
        if (list == null) {
            Toast.makeText(this, "很抱歉，打开壁纸失败。", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            currentData = list.getListData(picNo);
            if (currentData == null) {
                Toast.makeText(this, "很抱歉，打开壁纸失败。", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                setSingleWallpaper();
            }
        }
    }

    /**
     * Copies the Intent extras into the fields and resolves list from WallpaperListManager by
     * listId. The search, local, user and upload ids each have their own getter; every other id
     * goes through the sorted or plain lookup.
     */
    private void setWallpaperByScreenSize() {
        Intent intent = getIntent();
        if (intent != null) {
            listId = intent.getIntExtra(KEY_LIST_ID, 0);
            picNo = intent.getIntExtra(KEY_SERIAL_NO, 0);
            uploader = intent.getStringExtra(KEY_UPLOADER);
            intro = intent.getStringExtra(KEY_INTRO);
        }

        Logger.log(TAG, "list id = " + listId + ", mPicNo = " + picNo);

        if (listId == WallpaperListManager.LID_SEARCH_LIST) {
            list = WallpaperListManager.getInstance().getCurrentSearchList();
        } else if (listId == WallpaperListManager.LID_LOCAL_LIST) {
            list = WallpaperListManager.getInstance().getCurrentLocalList();
        } else if (listId == WallpaperListManager.LID_USER_IMAGE_LIST || listId == WallpaperListManager.LID_USER_SELFIE_LIST || listId == WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST) {
            list = WallpaperListManager.getInstance().getWallpaperList(listId);
        } else if (listId == WallpaperListManager.LID_USER_UPLOAD_LIST) {
            // The upload list is keyed by the stored user token, which is the empty string when
            // none has been saved.
            String token = PrefUtils.getString(this, "pref_wallpaperduoduo_user_token", "");
            list = WallpaperListManager.getInstance().getMyUploadList(token, UserConstants.DEFAULT_USER);
        } else {
            // sort and restype are read only here. A restype equal to RES_VIDEO's name selects
            // videos; anything else selects images.
            String sort = intent.getStringExtra(KEY_SORT);
            String restype = intent.getStringExtra(KEY_RESTYPE);
            SortWallpaperList.RES_TYPE res_type = SortWallpaperList.RES_TYPE.RES_IMAGE;
            if (restype != null && restype.equals(SortWallpaperList.RES_TYPE.RES_VIDEO.toString())) {
                res_type = SortWallpaperList.RES_TYPE.RES_VIDEO;
            }
            if (sort != null && sort.equalsIgnoreCase(SortWallpaperList.SORT_TYPE.SORT_BY_HOT.toString())) {
                list = (WallpaperList) WallpaperListManager.getInstance().getWallpaperList(listId, SortWallpaperList.SORT_TYPE.SORT_BY_HOT, res_type);
            } else if (sort != null && sort.equalsIgnoreCase(SortWallpaperList.SORT_TYPE.SORT_BY_NEW.toString())) {
                list = (WallpaperList) WallpaperListManager.getInstance().getWallpaperList(listId, SortWallpaperList.SORT_TYPE.SORT_BY_NEW, res_type);
            } else {
                list = WallpaperListManager.getInstance().getWallpaperList(listId);
            }
        }
    }

    /**
     * Sets up the views for the first item. It loads the banner ad, fills in a default local path,
     * sets the title, the back and share buttons, the album intro and the popup dismiss listener,
     * then passes list and picNo to the image slider, which drives later pages through
     * onImageChange.
     */
    private void setSingleWallpaper() {
        bannerAdLayout = (FrameLayout) findViewById(R.id.banner_ad_fl);
        adHelper = new AdHelper();
        // The banner is loaded against the activity returned by MainActivity.getInstance(), not
        // against this one.
        adHelper.loadBanner(MainActivity.getInstance(), bannerAdLayout);

        if (currentData instanceof WallpaperData) {
            WallpaperData wpd = (WallpaperData) currentData;
            // A wallpaper with no local path gets root dir + IMAGE_DIR + dataid + ".jpg"; for
            // example, dataid 42 becomes <root><IMAGE_DIR>42.jpg. recordWallpaper later copies the
            // cached image to this path.
            if (wpd.localPath == null || wpd.localPath.length() == 0) {
                wpd.localPath = AppUtils.getRootDir()
                        + App.IMAGE_DIR + currentData.dataid + ".jpg";
            }

            updateSettingsButtons();
        } else if (currentData instanceof VideoData) {
            // A video with no local path gets one derived from its url by AppUtils.getVideoPath.
            if (StringUtils.isEmpty(((VideoData) currentData).path)) {
                ((VideoData) currentData).path = AppUtils.getVideoPath(((VideoData) currentData).url);
            }
            updateUploadVisibility();
        }

        titleText3 = (TextView) findViewById(R.id.title_tv);
        // Album lists show the 1-based position, so index 2 of a 10-item album gives the title
        // name(3/10); other lists show the bare name.
        if ((list.getListSize() > 0) && (picNo < list.getListSize())) {
            String name = list.getListData(picNo).name;
            String text = name;
            if (listId > WallpaperListManager.ALBUM_ID_START_ID && listId <= WallpaperListManager.ALBUM_ID_END_ID) {
                text = name + "(" + (picNo + 1) + "/" + list.getListSize() + ")";
            }

            titleText3.setText(text);
        }

        backButton = (ImageButton) findViewById(R.id.back_ib);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareButton3 = (ImageButton) findViewById(R.id.btn_share_button);
        shareButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only wallpapers are reported to DataReporter and the statistics service; videos
                // are shared without a report.
                if (currentData instanceof WallpaperData) {
                    DataReporter.reportShare(currentData.dataid, ((WallpaperData) currentData).category, list.getListID());
                    StatisticsReporter.onEvent(WallpaperActivity.this, "CLICK_SHARE");
                }
                shareFromButton(shareButton3);
            }
        });

        albumIntroLayout = (LinearLayout) findViewById(R.id.album_intro_ll);
        TextView source = (TextView) findViewById(R.id.album_source_text_tv);
        TextView intro = (TextView) findViewById(R.id.album_intro_text_tv);
        // Lets a long intro scroll inside its own TextView.
        intro.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The intro panel appears only for album ids. The uploader and intro lines are filled only
        // when those extras are non-empty; otherwise the layout's text stays.
        if (listId > WallpaperListManager.ALBUM_ID_START_ID && listId <= WallpaperListManager.ALBUM_ID_END_ID) {
            if (uploader != null && uploader.length() > 0) {
                source.setText("上传网友: " + uploader);
            }
            if (this.intro != null && this.intro.length() > 0) {
                intro.setText("简介: " + this.intro);
            }
            albumIntroLayout.setAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.wallpaperdd_preview_icon_slide_in));
            albumIntroLayout.setVisibility(View.VISIBLE);
            // 点击隐藏专辑介绍
            albumIntroLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    albumIntroLayout
                            .setAnimation(AnimationUtils.loadAnimation(
                                    WallpaperActivity.this,
                                    R.anim.wallpaperdd_preview_icon_slide_out));
                    albumIntroLayout.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            albumIntroLayout.setVisibility(View.INVISIBLE);
        }

        // When the set-as popup closes, slider paging is turned back on, undoing the disable in
        // showSetAsDialog.
        dismissListener = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                View v = findViewById(R.id.setting_tv);
                int paddingBottom = v.getPaddingBottom();
                int paddingTop = v.getPaddingTop();
                int paddingRight = v.getPaddingRight();

                v.setPadding(v.getPaddingLeft(), paddingTop, paddingRight, paddingBottom);
                imageSlider.setScrollEnabled(true);
            }
        };

        findViewById(R.id.user_head_rl).setVisibility(View.GONE);

        initActionPanel(R.id.wallpaper_action_panel);
        loadingView = (ImageView) findViewById(R.id.loading_iv);
        // horizontalSlider forwards its events to imageSlider, and imageSlider reports page
        // changes back to this activity. Both links are made before setData hands over the list.
        horizontalSlider = (HorizontalSlider) findViewById(R.id.horizontal_slider_view);
        imageSlider = (MyImageSlider) findViewById(R.id.image_slider_view);
        imageSlider.setListener(this);
        horizontalSlider.setListener(imageSlider);
        imageSlider.setData(list, picNo);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (similarPicPopup != null && similarPicPopup.isShowing()) {
            WallpaperListManager.getInstance().setCurrentSearchList(similarPicPopup.getSearchList());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean result = true;

        if (wallpaperSetPending == false) {
            result = super.onTouchEvent(event);
        } else {
            // 预览状态下，轻点一下退出预览
            if (event.getAction() == MotionEvent.ACTION_DOWN) { //点击
                downX = event.getX();
                downY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() != MotionEvent.ACTION_UP) {
                result = super.onTouchEvent(event);
            } else if (event.getAction() == MotionEvent.ACTION_UP) { //抬起
                upX = event.getX();
                upY = event.getY();
                if (Math.abs(upX - downX) < 35 && Math.abs(upY - downY) < 35) {
                    refreshPanel();
                }
            }
        }

        return result;
    }

    @Override
    public void onWindowFocusChanged(boolean isfocused) {
        super.onWindowFocusChanged(isfocused);
        if (loadingView != null) {
            Drawable drawable = loadingView.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }
        }
    }

    @Override
    public void onImageChange(int index) {
        Logger.log(TAG, "scroll: onImageChange");
        picNo = index;
        currentData = list.getListData(picNo);
        if (currentData instanceof WallpaperData) {
            WallpaperData wpd = (WallpaperData) currentData;
            if (wpd.localPath == null || wpd.localPath.length() == 0) {
                wpd.localPath = AppUtils.getRootDir() + App.IMAGE_DIR + currentData.dataid + ".jpg";
            }
            updateSettingsButtons();
            // 如果是壁纸，显示一键设置按钮
            findViewById(R.id.btn_one_click_set_layout)
                    .setVisibility(View.VISIBLE);
            // Only a config value of 1 sets the button label; any other value leaves the layout's
            // label.
            if (ConfigParser.toInt(SettingsManager.getInstance().getConfig("vwp_setting"), 3) == 1) {
                ((TextView) findViewById(R.id.textview_oneclickset_button))
                        .setText("设为壁纸");
            }

            findViewById(R.id.user_head_rl).setVisibility(View.GONE);
        } else if (currentData instanceof VideoData) {
            if (StringUtils.isEmpty(((VideoData) currentData).path)) {
                ((VideoData) currentData).path = AppUtils.getVideoPath(((VideoData) currentData).url);
            }
            updateUploadVisibility();
            // Binds the new video's download progress to the progress and image views held by the
            // base class.
            showDownloadProgress((VideoData) currentData, progressView, imageView, ((VideoData) currentData).path);
            findViewById(R.id.btn_one_click_set_layout)
                    .setVisibility(ConfigParser.toInt(SettingsManager.getInstance().getConfig("vwp_setting"), 3) != 0 ? View.VISIBLE : View.GONE);

            if (ConfigParser.toInt(SettingsManager.getInstance().getConfig("vwp_setting"), 3) == 1) {
                ((TextView) findViewById(R.id.textview_oneclickset_button))
                        .setText("下载视频");
            }

            findViewById(R.id.user_head_rl).setVisibility(View.GONE);
        }
        // Unlike setSingleWallpaper, this also checks picNo >= 0. It then refreshes the favorite
        // icon and resets the horizontal slider for the new image.
        if ((picNo >= 0) && (picNo < list.getListSize())) {
            String name = list.getListData(picNo).name;
            String text = name;
            if (listId > WallpaperListManager.ALBUM_ID_START_ID && listId <= WallpaperListManager.ALBUM_ID_END_ID) {
                text = name + "(" + (picNo + 1) + "/" + list.getListSize() + ")";
            }
            titleText3.setText(text);

            refreshFavorateState();
            horizontalSlider.reset();
        }

    }

    @Override
    public void onLoadStateChanged(int dataID,
                                   LoadStateHolder.LoadState state) {

        if (state == LoadStateHolder.LoadState.LOADING) {
            Message msg = messageHandler.obtainMessage(MSG_LOADING, dataID, 0);
            messageHandler.sendMessage(msg);
        } else if (state == LoadStateHolder.LoadState.LOAD_FAILED) {
            Message msg = messageHandler.obtainMessage(MSG_LOAD_FAILED, dataID,
                    0);
            messageHandler.sendMessage(msg);
        } else if (state == LoadStateHolder.LoadState.LOAD_FINISHED) {
            Message msg = messageHandler.obtainMessage(MSG_LOAD_FINISHED,
                    dataID, 0);
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public void uploadCurrent() {

        if (isBusy == false) {
            if (listId > WallpaperListManager.ALBUM_ID_START_ID && listId <= WallpaperListManager.ALBUM_ID_END_ID) {
                if (albumIntroLayout.getVisibility() == View.VISIBLE) {
                    albumIntroLayout.setAnimation(AnimationUtils.loadAnimation(
                            this, R.anim.wallpaperdd_preview_icon_slide_out));
                    albumIntroLayout.setVisibility(View.INVISIBLE);
                }
            }

            View view1 = findViewById(R.id.title_rl);
            view1.setAnimation(AnimationUtils.loadAnimation(this,
                            R.anim.wallpaperdd_preview_icon_slide_out));
            view1.setVisibility(View.INVISIBLE);

            View actionPanel = findViewById(R.id.wallpaper_action_panel);
            actionPanel.setAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.wallpaperdd_preview_icon_slide_out));
            actionPanel.setVisibility(View.INVISIBLE);

            if (currentData instanceof WallpaperData) {
                horizontalSlider.setAnimation(AnimationUtils.loadAnimation(
                        this, R.anim.wallpaperdd_preview_icon_slide_out));
                horizontalSlider.setVisibility(View.INVISIBLE);
            }

            isBusy = true;
        } else {
            if (listId > WallpaperListManager.ALBUM_ID_START_ID && listId <= WallpaperListManager.ALBUM_ID_END_ID) {
                albumIntroLayout.setAnimation(AnimationUtils.loadAnimation(
                        this, R.anim.wallpaperdd_preview_icon_slide_in));
                albumIntroLayout.setVisibility(View.VISIBLE);
            }


            View view2 = findViewById(R.id.title_rl);
            view2.setAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.wallpaperdd_preview_icon_slide_in));
            view2.setVisibility(View.VISIBLE);

            View actionPanel = findViewById(R.id.wallpaper_action_panel);
            actionPanel.setAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.wallpaperdd_preview_icon_slide_in));
            actionPanel.setVisibility(View.VISIBLE);

            // The slider returns only once the current wallpaper has finished loading, matching
            // the rule in the MSG_LOAD_FINISHED case.
            if (loadState == LoadStateHolder.LoadState.LOAD_FINISHED && (currentData instanceof WallpaperData)) {
                horizontalSlider.setAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.wallpaperdd_preview_icon_slide_in));
                horizontalSlider.setVisibility(View.VISIBLE);
            }
            isBusy = false;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            WallpaperMenuPopup popup = new WallpaperMenuPopup(this, true);
            popup.showAtLocation(findViewById(R.id.root_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public void onDestroy() {
        Logger.log(TAG, "onDestroy");
        super.onDestroy();
        if (adHelper != null) {
            adHelper.destroyBanner(bannerAdLayout);
        }
        list = null;
        currentData = null;
        if (horizontalSlider != null) {
            horizontalSlider.setListener(null);
            horizontalSlider = null;
        }
        if (imageSlider != null) {
            imageSlider.release();
            imageSlider.setListener(null);
            imageSlider = null;
        }
        imageViewer = null;
        wallpaperPopup = null;
        if (messageHandler != null) {
            messageHandler.removeMessages(MSG_LOAD_FINISHED);
            messageHandler.removeMessages(MSG_LOADING);
            messageHandler.removeMessages(MSG_LOAD_FAILED);
            messageHandler.removeMessages(MSG_RESERVED);
        }
        if (similarPicPopup != null) {
            similarPicPopup.release();
            similarPicPopup = null;
        }

        progressView = null;
        imageView = null;
        if (animator != null) {
            animator.release();
            animator = null;
        }

        releaseViews(findViewById(R.id.root_view));
        System.gc();
    }

    @Override
    protected Bitmap getCurrentBitmap() {
        return imageSlider.getBitmap(true);
    }

    @Override
    protected Bitmap getScreenBitmap() {
        return imageSlider.getBitmap(false);
    }

    @Override
    protected void onSetStart() {
        if (list != null) {
            WallpaperData curData = (WallpaperData) list.getListData(picNo);
            if (curData != null) {
                DataReporter.reportSetWallpaper(curData.dataid, curData.category, list.getListID());
            }
        }
    }

    @Override
    protected void saveBitmap(Bitmap bitmap) {
        if (imageSlider == null) {
            return;
        }

        if (!imageSlider.canRecycle) {
            return;
        }

        // ZTE、nubia 品牌不回收 bitmap
        if (!"ZTE".equalsIgnoreCase(Build.BRAND) && !"nubia".equalsIgnoreCase(Build.BRAND)) {
            bitmap.recycle();
        }

    }

    @Override
    protected void showSetAsDialog() {
        Logger.log(TAG, "mActionPanelHeight = " + actionPanelHeight);
        View v = findViewById(R.id.setting_tv);
        int paddingBottom = v.getPaddingBottom();
        int paddingTop = v.getPaddingTop();
        int paddingRight = v.getPaddingRight();

        v.setPadding(v.getPaddingLeft(), paddingTop, paddingRight, paddingBottom);
        wallpaperPopup.showAsDropDown(v);

        imageSlider.setScrollEnabled(false);
    }

    @Override
    protected void previewWallpaper() {
        if (listId > WallpaperListManager.ALBUM_ID_START_ID && listId <= WallpaperListManager.ALBUM_ID_END_ID) {
            if (albumIntroLayout.getVisibility() == View.VISIBLE) {
                albumIntroLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.wallpaperdd_preview_icon_slide_out));
                albumIntroLayout.setVisibility(View.INVISIBLE);
                albumIntroHidden = true;
            }
        }

        findViewById(R.id.title_rl).setVisibility(View.INVISIBLE);
        findViewById(R.id.wallpaper_action_panel).setVisibility(View.INVISIBLE);
        horizontalSlider.setVisibility(View.INVISIBLE);

        // Each popup is built once and reused on later previews.
        if (shareWindow == null) {
            View shareContentView = LayoutInflater.from(this).inflate(R.layout.wallpaperdd_popup_preview_bottom, null);
            shareWindow = new PopupWindow(shareContentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
            shareWindow.setAnimationStyle(R.style.menuPopupStyle);
        }
        if (moreWindow == null) {
            View moreContentView = LayoutInflater.from(this).inflate(R.layout.wallpaperdd_popup_preview_top, null);

            titleText = (TextView) moreContentView.findViewById(R.id.textview_date);
            statusText = (TextView) moreContentView.findViewById(R.id.textview_time);

            moreWindow = new PopupWindow(moreContentView, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, false);
            moreWindow.setAnimationStyle(R.style.previewtop_anim_style);
        }
        if (optionWindow == null) {
            View iconContentView = LayoutInflater.from(this).inflate(R.layout.wallpaperdd_popup_preview_melnodex_family, null);
            optionWindow = new PopupWindow(iconContentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                    false);
            optionWindow.setAnimationStyle(R.style.previewicon_anim_style);
        }
        // The date uses the default locale's short weekday after the month and day, and the time
        // uses the 24-hour clock, so 2:07 pm shows as 14:07.
        SimpleDateFormat formatter = new SimpleDateFormat("M月d日 E");
        SimpleDateFormat formatter2 = new SimpleDateFormat("HH:mm");

        Date now = new Date(System.currentTimeMillis());
        String date = formatter.format(now);
        String time = formatter2.format(now);
        titleText.setText(date);
        statusText.setText(time);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        // The top popup sits a tenth of the screen height below the top edge, for example 192
        // pixels on a 1920-pixel-tall screen.
        moreWindow.showAtLocation(findViewById(R.id.root_view), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, screenHeight / 10);
        shareWindow.showAtLocation(findViewById(R.id.root_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        optionWindow.showAtLocation(findViewById(R.id.root_view), Gravity.CENTER, 0, 0);

        wallpaperSetPending = true;
        imageSlider.setScrollEnabled(false);
    }

    @Override
    protected void refreshPanel() {
        if (moreWindow.isShowing()) {
            moreWindow.dismiss();
        }
        if (shareWindow.isShowing()) {
            shareWindow.dismiss();
        }
        if (optionWindow.isShowing()) {
            optionWindow.dismiss();
        }
        findViewById(R.id.title_rl).setVisibility(View.VISIBLE);
        findViewById(R.id.wallpaper_action_panel).setVisibility(View.VISIBLE);

        // Here the slider is shown for any wallpaper, without the load-finished check that
        // uploadCurrent applies.
        if (currentData instanceof WallpaperData) {
            horizontalSlider.setVisibility(View.VISIBLE);
        }

        if (albumIntroHidden && listId > WallpaperListManager.ALBUM_ID_START_ID && listId <= WallpaperListManager.ALBUM_ID_END_ID) {
            albumIntroLayout.setAnimation(AnimationUtils.loadAnimation(
                    this, R.anim.wallpaperdd_preview_icon_slide_in));
            albumIntroLayout.setVisibility(View.VISIBLE);
            albumIntroHidden = false;
        }
        wallpaperSetPending = false;
        imageSlider.setScrollEnabled(true);

    }

    @Override
    protected void showSimilarPics() {
        similarPicPopup.showAtLocation(findViewById(R.id.root_view), Gravity.LEFT|Gravity.TOP, 0, 0);
    }

    @Override
    protected void prepareFavorate() {
        if (list != null) {
            BaseData curData = list.getListData(picNo);
            if (curData != null) {
                if (curData instanceof WallpaperData) {
                    WallpaperData wd = (WallpaperData)curData;
                    DataReporter.reportFavorite(wd.dataid, wd.category, list.getListID());
                } else if (curData instanceof VideoData) {
                    VideoData vd = (VideoData) curData;
                    DataReporter.reportFavorite(vd.dataid, vd.category, list.getListID());
                }
            }
        }
    }

    @Override
    protected synchronized void recordWallpaper(WallpaperData data) {
        // 目标文件不存在时，从图片缓存中复制一份
        File targetFile = new File(data.localPath);
        if (!targetFile.isFile() || !targetFile.exists()) {
            File cacheFile = DiskCacheUtils.findInCache(data.url, ImageLoader.getInstance().getDiskCache());

            // 保存图片
            if (cacheFile != null && cacheFile.exists()) {
                String curImagePath = cacheFile.getAbsolutePath();
                Logger.log(TAG, "image cache file path:" + curImagePath);
                if (!targetFile.exists() && FileUtils2.copyFile(cacheFile, targetFile)) {
                    // 插入到图库
                    new MediaScanner(this, targetFile);
                }
            }
        }
    }

    @Override
    protected ImageSize getImageSize() {
        return imageSlider.getOriginalBmpSize();
    }

    @Override
    protected Bitmap createBitmap(int targetWidth, int targetHeight) {
        return imageSlider.getScaledBitmap(targetWidth, targetHeight);
    }

    @Override
    protected View getRootView() {
        return findViewById(R.id.root_view);
    }

    /**
     * On click, copies the video's uploader fields into a new UserData and opens
     * UserDetailActivity with it. The avatar url fills both pic and picurl, along with the user
     * id, name, token and source.
     */
    private class UserDetailClickListener implements View.OnClickListener {
        private VideoData video;

        public UserDetailClickListener(VideoData video) {
            this.video = video;
        }

        @Override
        public void onClick(View v) {
            UserData data = new UserData();
            data.setSuid(video.suid);
            data.setPic(video.user_pic_url);
            data.setPicurl(video.user_pic_url);
            data.setName(video.uname);
            data.setUtoken(video.user_token);
            data.setFrom(video.from);
            data.setUid(video.user_id);
            UserDetailActivity.start(context, data);
        }
    }
}
