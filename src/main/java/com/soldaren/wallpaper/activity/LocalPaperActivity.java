/*
 * Shows one image, opened from a content, file or http URI, full-screen at screen height, and lets
 * the user pan across it with a horizontal slider before using it as wallpaper. onCreate turns the
 * "uri" extra into a data id and a private local path, then loads the image with the image loader;
 * a failed http load is retried once against an alternate base URL. onLoadComplete scales the
 * image, centres it and sets scrollPos. onSliderMove, getScreenBitmap and createBitmap all read
 * scrollPos to know which horizontal strip is on screen. The overridden protected hooks supply the
 * rendered bitmaps, sizes and files for setting the wallpaper, and recordWallpaper copies the
 * source into the private wallpaper directory if it is not there yet.
 */
package com.soldaren.wallpaper.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.WallpaperData;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.kernel.ImageSize;
import com.soldaren.wallpaper.kernel.LoadStateHolder;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.FileUtils2;
import com.soldaren.wallpaper.utils.HorizontalSlider;
import com.soldaren.wallpaper.utils.LocalPicView;
import com.soldaren.wallpaper.utils.MediaScanner;
import com.soldaren.wallpaper.utils.SliderListener;
import com.soldaren.wallpaper.utils.WallpaperMenuPopup;
import com.soldaren.wallpaper.utils.log.Logger;
import com.soldaren.wallpaper.utils.stats.StatisticsReporter;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements SliderListener so that drag callbacks from the slider pan the image inside
 * picContainer.
 */
public class LocalPaperActivity extends FullScreenPicActivity implements SliderListener {
    private static final String TAG = LocalPaperActivity.class.getSimpleName();
    private ImageView imageView;
    private LocalPicView picContainer;
    /**
     * Left offset of the image relative to the screen, negative when the image is wider than the
     * screen. Zero shows the image's left edge and -(showWidth - screenWidth) shows its right
     * edge; it starts centred after load and is changed only by onSliderMove.
     */
    private int scrollPos = 0;
    private HorizontalSlider slider;
    private int screenWidth, screenHeight;

    /**
     * Touch-down and touch-up coordinates, compared in onTouchEvent to tell a tap from a drag.
     */
    private float touchDownX, touchDownY, touchUpX, touchUpY;
    /**
     * imageWidth and imageHeight are the decoded bitmap size; showWidth and showHeight are the
     * on-screen size after scaling to screen height.
     */
    private int imageWidth, imageHeight, showWidth, showHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_localpaper_activity);
        // Local images get neither the similar-pictures button nor the lockscreen-setting layout,
        // matching the no-op showSimilarPics below.
        findViewById(R.id.btn_similar_pic_container).setVisibility(View.GONE);
        findViewById(R.id.btn_set_lockscreen_layout).setVisibility(View.GONE);
        final Intent intent = getIntent();
        // Only "uri" is required; name and uploader overwrite the WallpaperData defaults only when
        // the caller supplied them.
        final String wallpaperUrl = intent.getStringExtra("uri");
        String name = intent.getStringExtra("name");
        String uploader = intent.getStringExtra("uploader");

        // Without a URI there is nothing to show, so a toast is shown and the activity finishes;
        // the return keeps the rest of onCreate from running on a finishing activity.
        if (wallpaperUrl == null) {
            Toast.makeText(this, "没有找到您要打开的文件，请确认您打开的图片是否还在", Toast.LENGTH_SHORT).show();
            finish();
            return ;
        }

        // Screen size in pixels is read once here, and all layout, scrolling and cropping
        // arithmetic below depends on these two values.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        ImageButton backBtn = (ImageButton) findViewById(R.id.btn_localpic_back_to_main);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // currentData is an inherited field; it is set to a WallpaperData so that the casts in
        // onLoadComplete, buildLocalPath and the other hooks succeed.
        currentData = new WallpaperData();
        WallpaperData wdata = (WallpaperData) currentData;
        wdata.url = wallpaperUrl;
        if (name != null) {
            currentData.name = name;
        }
        if (uploader != null) {
            currentData.uploader = uploader;
        }
        // 对获得的wallpaperUrl作些分析，生成dataid
        Uri uri = Uri.parse(wdata.url);
        String filePath = null;

        // A URI without a scheme, such as a bare path, is rejected here. buildLocalPath calls
        // getScheme() without a null check, so this guard must stay before it.
        if (uri.getScheme() == null) {
            Toast.makeText(this, "无法打开图片", Toast.LENGTH_SHORT).show();
            finish();
            return ;
        }

        if (uri.getScheme() != null && uri.getScheme().equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)) {
            File selFile = AppUtils.getFileFromUri(wdata.url, this);
            if (selFile != null) {
                filePath = selFile.getAbsolutePath();
                // 设置 data id
                currentData.dataid = AppUtils.getDataId(filePath);
            } else {
                Toast.makeText(this, "没有找到您要打开的文件，请确认您打开的图片是否还在。", Toast.LENGTH_SHORT).show();
                finish();
                return ;
            }
        } else {
            // 设置 data id
            currentData.dataid = AppUtils.getDataId(wdata.url);
        }

        // buildLocalPath reads wdata.url and currentData.dataid, so it has to run after both are
        // set above.
        wdata.localPath = buildLocalPath();

        // 设置分享
        final ImageButton shareButton = (ImageButton) findViewById(R.id.btn_share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFromButton(shareButton);
            }
        });

        // Inherited listener; on dismiss it re-applies setting_tv's current padding, the same step
        // showSetAsDialog takes before showing the popup.
        dismissListener = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                TextView tv = (TextView) findViewById(R.id.setting_tv);
                int paddingBottom = tv.getPaddingBottom();
                int paddingTop = tv.getPaddingTop();
                int paddingRight = tv.getPaddingRight();
                int paddingLeft = tv.getPaddingLeft();
                tv.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
        };

        initActionPanel(R.id.local_wallpaper_action_panel) ;

        // 点击锁屏按钮
        TextView btn_lockscreen = (TextView) findViewById(R.id.localpic_lockscreen);
        // When preview is supported, the lockscreen button is relabelled as a preview button and
        // wired to previewListener; otherwise it keeps its label and uses ddLockListener.
        if (AppUtils.isPreviewSupported()) {
            btn_lockscreen.setText("预览");
            btn_lockscreen.setOnClickListener(previewListener);
        }
        else {
            btn_lockscreen.setOnClickListener(ddLockListener);
        }

        // The slider reports drags back to this activity through onSliderMove. It stays hidden
        // until onLoadComplete makes it visible.
        slider = (HorizontalSlider)findViewById(R.id.localpic_slider);
        slider.setListener(this);
        picContainer = (LocalPicView) findViewById(R.id.local_pic_container);

        // 更新pic container的内容
        imageView = picContainer.getImageView();
        // The memory cache is off, and the disk cache is on only when the uploader string contains
        // a specific marker. EXIF orientation is applied, and RGB_565 uses 2 bytes per pixel
        // instead of 4.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(currentData.uploader.contains("百度搜索"))
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        String fileUrl;
        if (filePath == null) {
            fileUrl = wallpaperUrl;
        }
        else {
            fileUrl = Uri.fromFile(new File(filePath)).toString();
        }

        // The URL is URL-decoded before loading, so percent escapes such as %20 and any '+' become
        // the characters they encode.
        ImageLoader.getInstance().displayImage(URLDecoder.decode(fileUrl), imageView, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // loadStatus is inherited; togglePicOnly checks it so the slider is shown
                        // again only once the image has finished loading.
                        loadStatus = LoadStateHolder.LoadState.LOADING;
                    }

                    @Override
                    public void onLoadingComplete(String wallpaperUrl, View view, Bitmap loadedImage) {
                        onLoadComplete(wallpaperUrl, view, loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String wpUrl, View view, FailReason failReason) {
                        // cdn容灾
                        if (wpUrl != null && wpUrl.startsWith("http://")) {
                            // 先尝试用cdn测试下访问一下
                            String cdnUrlBase = StatisticsReporter.getConfig(LocalPaperActivity.this, "second_base_url");
                            if (cdnUrlBase == null) {
                                cdnUrlBase = "http://cdn.wallpaper.example";
                            }

                            Uri uri = null;
                            // If parsing throws, the empty catch leaves uri null and control falls
                            // through to onLoadFailed.
                            try {
                                uri = Uri.parse(wpUrl);
                            } catch (Exception e) {
                            }
                            if (uri != null) {
                                String names = uri.getPath();
                                String filePath = cdnUrlBase + names;
                                ImageView im = (ImageView) view;
                                // The retry's own failure goes straight to onLoadFailed, so there
                                // is at most one retry per load.
                                ImageLoader.getInstance().displayImage(filePath, im, options, new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingFailed(String wallpaperUrl, View view, FailReason failReason) {

                                        onLoadFailed(wallpaperUrl, view, failReason);
                                    }

                                    @Override
                                    public void onLoadingComplete(String wallpaperUrl, View view, Bitmap loadedImage) {
                                        onLoadComplete(wallpaperUrl, view, loadedImage);

                                    }
                                }, new ImageLoadingProgressListener() {

                                    @Override
                                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                    }
                                });
                                // Returns so the first failure is not reported while the retry is
                                // still running.
                                return;
                            }
                        }

                        onLoadFailed(wpUrl, view, failReason);
                    }
                },
        new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
            }

        });
    }

    /**
     * Marks the load as failed, hides the progress indicator and shows a toast. The slider is
     * never made visible on this path, so panning stays unavailable.
     */
    private void onLoadFailed(String wpUrl, View view, FailReason failReason) {
        loadStatus = LoadStateHolder.LoadState.LOAD_FAILED;
        findViewById(R.id.wallpaper_bdimg_loading_progress).setVisibility(View.INVISIBLE);
        Toast.makeText(LocalPaperActivity.this,
                LocalPaperActivity.this.getResources().getString(R.string.toast_fail_load_local_pic),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Lays the loaded image out at screen height, horizontally centred, and makes the slider
     * visible so the user can pan.
     */
    private void onLoadComplete(String wpUrl, View view, Bitmap loadedImage) {
        Logger.log(TAG, "onLoadingComplete.");
        loadStatus = LoadStateHolder.LoadState.LOAD_FINISHED;
        // The decoded bitmap's size is stored on the data object for later use.
        if (currentData instanceof WallpaperData) {
            WallpaperData w = (WallpaperData) currentData;
            File localFile = new File(w.localPath);
            w.width = loadedImage.getWidth();
            w.height = loadedImage.getHeight();
        }

        findViewById(R.id.wallpaper_bdimg_loading_progress).setVisibility(View.INVISIBLE);
        slider.setVisibility(View.VISIBLE);
        imageWidth = loadedImage.getWidth();
        imageHeight = loadedImage.getHeight();
        // Scales to screen height while keeping the aspect ratio, multiplying before dividing to
        // keep integer precision. For example, a 1200x1000 image on a 1080x1920 screen gives
        // showWidth = 1200*1920/1000 = 2304.
        showWidth = imageWidth * screenHeight / imageHeight;
        showHeight = screenHeight;
        Logger.log(TAG, "show width = " + showWidth + ", show height = " + screenHeight);
        // The x position -(showWidth - screenWidth)/2 centres the image; with the numbers above it
        // is -(2304-1080)/2 = -612.
        ViewGroup.LayoutParams params = new AbsoluteLayout.LayoutParams(
                showWidth, showHeight, -(showWidth - screenWidth) / 2, 0);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // scrollPos is set to the same centred offset so that later slider moves and crops start
        // from what is actually shown.
        scrollPos = -(showWidth - screenWidth) / 2;

        // The container gets the same offset and size as the image view's layout params.
        picContainer.layoutImage(scrollPos, showWidth, screenHeight);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back finishes the activity and Menu opens a WallpaperMenuPopup at the bottom of the root
     * layout. Both report the key as handled; all other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU) {
            WallpaperMenuPopup wallpaperMenuPopup = new WallpaperMenuPopup(LocalPaperActivity.this, true);
            wallpaperMenuPopup.showAtLocation(findViewById(R.id.local_activity_layout),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

   @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = true;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            touchDownY = event.getY();
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            ret = super.onTouchEvent(event);
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchUpX = event.getX();
            touchUpY = event.getY();
            if ((Math. abs(touchUpX - touchDownX) < 35) && (Math. abs(touchUpY - touchDownY) < 35)) {
                // While the preview popups are up, a tap leaves preview mode instead of toggling
                // the panels.
                if (wallpaperSetPending) {
                    refreshPanel();
                }
                else {
                    // isBusy is flipped before togglePicOnly, which reads it: true hides the
                    // panels and false shows them.
                    isBusy = !isBusy;
                    togglePicOnly();
                }
            }
        }
        else {
            ret = super.onTouchEvent(event);
        }
        return ret;
    }

    /**
     * Slides the title panel, action panel and slider out when isBusy is true, and slides them
     * back in otherwise. The slider comes back only after a finished load, so panning stays
     * unavailable after a failed or unfinished load.
     */
    private void togglePicOnly() {
        Logger.log(TAG, "showPicOnly");
        if (isBusy) {
            View v = findViewById(R.id.localpic_title_panel);
            v.setAnimation(AnimationUtils.loadAnimation(LocalPaperActivity.this, R.anim.wallpaperdd_preview_icon_slide_out));
            v.setVisibility(View.INVISIBLE);
            v = findViewById(R.id.local_wallpaper_action_panel);
            v.setAnimation(AnimationUtils.loadAnimation(LocalPaperActivity.this, R.anim.wallpaperdd_preview_icon_slide_out));
            v.setVisibility(View.INVISIBLE);
            v = findViewById(R.id.localpic_slider);
            v.setAnimation(AnimationUtils.loadAnimation(LocalPaperActivity.this, R.anim.wallpaperdd_preview_icon_slide_out));
            v.setVisibility(View.INVISIBLE);
        }
        else {
            View v = findViewById(R.id.localpic_title_panel);
            v.setAnimation(AnimationUtils.loadAnimation(LocalPaperActivity.this, R.anim.wallpaperdd_preview_icon_slide_in));
            v.setVisibility(View.VISIBLE);
            v = findViewById(R.id.local_wallpaper_action_panel);
            v.setAnimation(AnimationUtils.loadAnimation(LocalPaperActivity.this, R.anim.wallpaperdd_preview_icon_slide_in));
            v.setVisibility(View.VISIBLE);
            if (this.loadStatus == LoadStateHolder.LoadState.LOAD_FINISHED) {
                v = findViewById(R.id.localpic_slider);
                v.setAnimation(AnimationUtils.loadAnimation(LocalPaperActivity.this, R.anim.wallpaperdd_preview_icon_slide_in));
                v.setVisibility(View.VISIBLE);
            }
            isBusy = false;
        }
    }

    @Override
    public void onSliderPushDown() {
    }

    /**
     * Maps the slider position to an image offset. x runs from 0 to sliderwidth - barwidth, which
     * gives scrollPos from 0 to -(showWidth - screenWidth). For example, with showWidth 2304,
     * screenWidth 1080, a 900-pixel track and x = 450: -1224*450/900 = -612, the centre. The float
     * cast keeps the product from being truncated before the division.
     */
    @Override
    public void onSliderMove(int x, int barwidth, int sliderwidth) {
        Logger.log("LocalPaperActivity", "x = " + x + ", barwidth = " + barwidth + "sliderwidth = " + sliderwidth);
        scrollPos = (int) ((float) -(showWidth - screenWidth) * x / (sliderwidth - barwidth));
        picContainer.layoutImage(scrollPos, showWidth, screenHeight);
    }

    @Override
    public void onSliderPushUp() {
        // Release does nothing beyond logging; the position chosen while dragging stays in
        // scrollPos.
        Logger.log(TAG, "onSliderPushUp, mScrollPos = " + scrollPos);
    }

    /**
     * Renders the whole image view at its laid-out size into a new RGB_565 bitmap, so the result
     * covers the full showWidth, not just the visible part.
     */
    @Override
    protected Bitmap getCurrentBitmap() {
        Bitmap b = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.RGB_565);
        imageView.draw(new Canvas(b));
        return b;
     }

    /**
     * Renders the image view, then crops it to the part that should become the wallpaper. The crop
     * is based on scrollPos, and the uncropped render is recycled once a crop was made.
     */
    @Override
    protected Bitmap getScreenBitmap() {
        Bitmap b = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(b);
        imageView.draw(canvas);
        // 对宽于屏幕的图片进行裁剪
        Bitmap bitmap = b;
        // On one device brand, when the image is wider than both screen sides, a square of
        // screenHeight pixels is cropped, centred on the middle of the visible window and clamped
        // to the image. For example, with scrollPos -612 on a 1080x1920 screen, begin = 612 + 540
        // - 960 = 192, and 192+1920 = 2112 does not exceed 2304, so the square stays there.
        if ("samsung".equalsIgnoreCase(Build.BRAND)) {
            Logger.log(TAG, "show width = " + showWidth + ", screen width = " + screenWidth + ", screen height = " + screenHeight);
            if ((showWidth > screenWidth) && (showWidth > screenHeight)){
                int begin = scrollPos * (-1) + screenWidth/2 - screenHeight/2;
                if (begin < 0) {
                    begin = 0;
                }
                if (begin + screenHeight > showWidth) {
                    begin = showWidth - screenHeight;
                }
                bitmap = Bitmap.createBitmap(b, begin, 0, screenHeight, screenHeight);
                b.recycle();
            }
        }
        else {
            // On other devices the crop is exactly the visible window: screenWidth by screenHeight
            // starting at -scrollPos. With scrollPos -612 that is columns 612 to 1692.
            if (showWidth > screenWidth) {
                int begin = scrollPos * (-1);
                bitmap = Bitmap.createBitmap(b, begin, 0, screenWidth, screenHeight);
                b.recycle();
            }
        }

        return bitmap;
    }

    @Override
    protected void onSetStart() {

    }

    /**
     * Nothing is written to disk here. The bitmap passed in is recycled unless the device brand is
     * one of the two listed; after this call the caller must not draw it on other brands.
     */
    @Override
    protected void saveBitmap(Bitmap mImage) {
        if ( ! "ZTE".equalsIgnoreCase(Build.BRAND) && ! "nubia".equalsIgnoreCase(Build.BRAND)) {
            mImage.recycle();
        }
    }

    /**
     * Re-applies setting_tv's current padding, then drops the inherited wallpaperPopup down below
     * setting_tv.
     */
    @Override
    protected void showSetAsDialog() {
        Logger.log(TAG, "mActionPanelHeight = " + actionPanelHeight);
        TextView tv = (TextView) findViewById(R.id.setting_tv);
        int paddingBottom = tv.getPaddingBottom();
        int paddingTop = tv.getPaddingTop();
        int paddingRight = tv.getPaddingRight();
        int paddingLeft = tv.getPaddingLeft();
        tv.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        wallpaperPopup.showAsDropDown(tv);
    }

     /**
      * Enters preview mode: it hides this screen's panels and shows three non-focusable popups
      * over the root layout, a clock at the top, a bar at the bottom and an icon in the centre.
      * The popups are built on first use and reused afterwards. It sets wallpaperSetPending so
      * that the next tap calls refreshPanel.
      */
     @Override
     protected void previewWallpaper() {
         findViewById(R.id.localpic_title_panel).setVisibility(View.INVISIBLE);
         findViewById(R.id.local_wallpaper_action_panel).setVisibility(View.INVISIBLE);
         findViewById(R.id.localpic_slider).setVisibility(View.INVISIBLE);
         if (null == shareWindow) {
             View v = LayoutInflater.from(this).inflate(R.layout.wallpaperdd_popup_preview_bottom, null);
             shareWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
             shareWindow.setAnimationStyle(R.style.menuPopupStyle);
         }

         if (null == moreWindow) {
             View v1 = LayoutInflater.from(this).inflate(R.layout.wallpaperdd_popup_preview_top, null);
             titleText = (TextView) v1.findViewById(R.id.textview_date);
             statusText = (TextView) v1.findViewById(R.id.textview_time);
             moreWindow = new PopupWindow(v1, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
             moreWindow.setAnimationStyle(R.style.previewtop_anim_style);
         }

         if (null == optionWindow) {
             View v2 = LayoutInflater.from(this).inflate(R.layout.wallpaperdd_popup_preview_melnodex_family, null);
             ImageView iconImage = (ImageView) v2.findViewById(R.id.ic_launcher_image);
             iconImage.setImageResource(AppUtils.getIconRes());
             optionWindow = new PopupWindow(v2, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
             optionWindow.setAnimationStyle(R.style.previewicon_anim_style);
         }

         // These patterns give month, day and weekday name, and 24-hour time, formatted with the
         // default locale and the current clock.
         SimpleDateFormat format = new SimpleDateFormat("M月d日 E");
         SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
         long now = System.currentTimeMillis();
         Date date = new Date(now);
         String month = format.format(date);
         String time = format1.format(date);
         titleText.setText(month);
         statusText.setText(time);

         final int heightPixels = getResources().getDisplayMetrics().heightPixels;
         // The top popup sits a tenth of the screen height down, for example 192 pixels on a
         // 1920-pixel-tall screen.
         moreWindow.showAtLocation(findViewById(R.id.local_activity_layout), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, heightPixels/10);
         shareWindow.showAtLocation(findViewById(R.id.local_activity_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
         optionWindow.showAtLocation(findViewById(R.id.local_activity_layout), Gravity.CENTER, 0, 0);
         wallpaperSetPending = true;
     }

     /**
      * Dismisses whichever preview popups are showing, restores the panels and clears
      * wallpaperSetPending. In this class it is reached only from onTouchEvent while
      * wallpaperSetPending is set, and previewWallpaper creates all three windows before setting
      * that flag.
      */
     @Override
     protected void refreshPanel() {
         // 点击屏幕回到菜单模式
         if (moreWindow.isShowing()) {
             moreWindow.dismiss();
         }
         if (shareWindow.isShowing()) {
             shareWindow.dismiss();
         }
         if (optionWindow.isShowing()) {
             optionWindow.dismiss();
         }
         findViewById(R.id.localpic_title_panel).setVisibility(View.VISIBLE);
         findViewById(R.id.local_wallpaper_action_panel).setVisibility(View.VISIBLE);
         findViewById(R.id.localpic_slider).setVisibility(View.VISIBLE);
         wallpaperSetPending = false;
     }

    @Override
    protected void showSimilarPics() {
        // 本地图片没有“更多图片”功能
        return;
    }

    @Override
    protected void prepareFavorate() {
        // 本地图片没有“收藏”功能
        return;
    }

    /**
     * Builds the private destination path as data dir + App.wallpaperDir + dataid + extension. The
     * extension is taken from the last '.' of the resolved file name for content URIs, or of the
     * URL otherwise. For example, a file URL ending in "pic.jpg" with dataid D gives dir +
     * "D.jpg".
     */
    private String buildLocalPath() {
        String filePostfix = "";
        String filePath = AppUtils.getDataDir() + App.wallpaperDir;
        WallpaperData wdata = (WallpaperData) currentData;
        if (wdata.url == null) {
            wdata.url = "";
        }
        Uri uri = Uri.parse(wdata.url);
        if (uri.getScheme().equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)) {
            File selFile = AppUtils.getFileFromUri(wdata.url, this);
            String fileName = selFile.getName();
            if (selFile != null && selFile.exists()) {
                int index = fileName.lastIndexOf('.');
                if (index >= 0) {
                    filePostfix = fileName.substring(index);
                }
            }
        }
        else {
            int index = wdata.url.lastIndexOf('.');
            if (index >= 0) {
                filePostfix = wdata.url.substring(index);
            }
        }

        return filePath + currentData.dataid + filePostfix;
    }

    /**
     * Ensures the image exists at wallpaper.localPath. If no file is there yet, the source is
     * found by scheme: a file URI becomes a File, a content URI is resolved, and anything else is
     * looked up in the image loader's disk cache. A bad file URI is logged and nothing is copied.
     * Synchronized so that two calls on this activity do not copy at the same time.
     */
    @Override
    protected synchronized void recordWallpaper(WallpaperData wallpaper) {
        File wallpaperFile = new File(wallpaper.localPath);
        if (!wallpaperFile.isFile() || !wallpaperFile.exists()) {
            // 如果是本地文件，则将本地文件拷贝到私有目录里
            // 如果不是本地文件，而且缓存文件存在，则存到私有目录里。
            File selFile = null;
            Uri uri = Uri.parse(wallpaper.url);
            if (uri.getScheme().equalsIgnoreCase("file")) {
                try {
                    selFile = new File(new URI(wallpaper.url));
                } catch (URISyntaxException e) {
                    ThrowableExtension.printStackTrace(e);
                    return ;
                }
            }
            else if (uri.getScheme().equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)) {
                selFile = AppUtils.getFileFromUri(wallpaper.url, this);
            }
            else {
                selFile = DiskCacheUtils.findInCache(wallpaper.url, ImageLoader.getInstance().getDiskCache());
            }

            // The destination is checked again right before copying, and a MediaScanner is created
            // for the new file only when copyFile reports success.
            if ((selFile != null) && selFile.exists() && !(wallpaperFile.exists()) &&
                    FileUtils2.copyFile(selFile, wallpaperFile)) {
                MediaScanner mediaScanner = new MediaScanner(this, wallpaperFile) ;
            }
        }
    }

    /**
     * After onLoadComplete this is the laid-out size, showWidth by showHeight.
     */
    @Override
    protected ImageSize getImageSize() {
        return new ImageSize(imageView.getWidth(), imageView.getHeight());
    }


    /**
     * Walks backwards from curBitmap's index, wrapping from the first slot to the last, until it
     * finds a non-null slot. At least one slot must be non-null or the loop never ends;
     * createBitmap always fills slot 1. With an empty left slot, the slot before the middle wraps
     * to the right strip.
     */
    private Bitmap findPrevBitmap(final Bitmap[] bitmaps, final Bitmap curBitmap) {
        int bitmapNum = bitmaps.length;
        int pos = 0;
        for (pos = 0; pos < bitmapNum; pos++) {
            if (curBitmap == bitmaps[pos]) {
                break;
            }
        }

        if (pos - 1 < 0) {
            pos = bitmapNum - 1;
        }
        else {
            pos--;
        }

        while (bitmaps[pos] == null) {
            if (pos - 1 < 0) {
                pos = bitmapNum - 1;
            }
            else {
                pos--;
            }
        }

        return bitmaps[pos];
    }

    /**
     * Walks forwards from curBitmap's index with modulo wrap until it finds a non-null slot. Like
     * findPrevBitmap, it needs at least one non-null entry.
     */
    private Bitmap findNextBitmap(final Bitmap[] bitmaps, final Bitmap curBitmap) {
        int bitmapNum = bitmaps.length;
        int pos = 0;
        for (pos = 0; pos < bitmapNum; pos++) {
            if (curBitmap == bitmaps[pos]) {
                break;
            }
        }

        pos++;
        pos %= bitmapNum;
        while (bitmaps[pos] == null) {
            pos++;
            pos %= bitmapNum;
        }

        return bitmaps[pos];
    }

    /**
     * Builds a wallpaper of the target size scaled to screen height. It renders the image view and
     * splits it into a left strip, the visible window and a right strip. If the target is wider
     * than the window, it centres the window and fills both sides by cycling outward through the
     * strips; otherwise it returns the window alone. Returns null if rendering throws.
     */
    @Override
    protected Bitmap createBitmap(final int w, final int h) {
        int imageWidth = imageView.getWidth();
        int imageHeight = imageView.getHeight();
        Bitmap b;
        try {
            b = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(b);
            imageView.draw(canvas);
        }
        catch (Exception e) {
            return null;
        }

        // 按屏幕高度等比调整目标尺寸
        int adjustWidth, adjustHeight;
        // The target is rescaled so that its height equals screenHeight. For example, 1440x1280 on
        // a 1920-pixel-tall screen gives a scale of 1.5 and a target of 2160x1920.
        if (h != screenHeight) {
            float scale = (float)screenHeight / h;
            adjustWidth = (int)(w * scale);
            adjustHeight = screenHeight;
        }
        else {
            adjustWidth = w;
            adjustHeight = h;
        }

        Bitmap sourceBitmap = b;
        Bitmap[] bitmaps = new Bitmap[3];
        // Splitting happens only when the rendered image is wider than the screen. For example,
        // with width 2304 and scrollPos -612, the left strip is 0 to 612, the window 612 to 1692
        // and the right strip 1692 to 2304.
        if (imageWidth > screenWidth) {
            int begin = -scrollPos;
            bitmaps[1] = Bitmap.createBitmap(sourceBitmap, begin, 0, screenWidth, screenHeight);
            // A strip is cut only when its width is positive, because Bitmap.createBitmap rejects
            // a zero width. A missing strip leaves a null slot, which the find helpers skip.
            if (begin != 0) {
                bitmaps[0] = Bitmap.createBitmap(sourceBitmap, 0, 0, begin, screenHeight);
            }
            if ((begin + screenWidth) < imageWidth) {
                bitmaps[2] = Bitmap.createBitmap(sourceBitmap, begin + screenWidth, 0,
                        imageWidth - begin - screenWidth, screenHeight);
            }
        }
        else {
            bitmaps[1] = b;
        }
        // bitmaps 由 sourceBitmap 分拆而来，用完需要回收
        // bitmaps[1] 为当前 scrollPos 对应的屏幕区域
        // 创建 adjustWidth x adjustHeight 的 bitmap，将 bitmaps 依次 draw 到 bitmap 上
        b = Bitmap.createBitmap(adjustWidth, adjustHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(b);

        int bitmapWidth = bitmaps[1].getWidth();
        // Example: target 2160 with a 1080-pixel window, so the window is drawn at x = 540. On the
        // left, 540 pixels are needed and the 612-pixel left strip is wider, so only its rightmost
        // 540 columns are copied into 0 to 540.
        if (adjustWidth > bitmapWidth) {
            // to the left
            Bitmap curBitmap = bitmaps[1];
            canvas.drawBitmap(bitmaps[1], (adjustWidth - bitmapWidth)/2, 0, null);
            int toDraw = (adjustWidth - bitmapWidth) / 2;
            int x = toDraw;
            while (toDraw > 0) {
                Bitmap preBitmap = findPrevBitmap(bitmaps, curBitmap);
                // A strip that fits is drawn whole and the walk continues with the strip before
                // it, wrapping around, so narrow strips can repeat until the side is filled.
                if (toDraw >= preBitmap.getWidth()) {
                    canvas.drawBitmap(preBitmap, x - preBitmap.getWidth(), 0, null);
                    x -= preBitmap.getWidth();
                    toDraw -= preBitmap.getWidth();
                }
                else {
                    Rect src = new Rect(preBitmap.getWidth() - toDraw, 0,
                            preBitmap.getWidth(), preBitmap.getHeight());
                    Rect dst = new Rect(0, 0, toDraw, preBitmap.getHeight());
                    canvas.drawBitmap(preBitmap, src, dst, null);
                    toDraw = 0;
                }
                curBitmap = preBitmap;
            }

            // to the right
            curBitmap = bitmaps[1];
            // The right side starts just past the window, at 540 + 1080 = 1620 in the example, and
            // needs adjustWidth - x = 540 pixels.
            x = (adjustWidth - bitmapWidth) / 2 + bitmapWidth;
            toDraw = adjustWidth - x;
            while (toDraw > 0) {
                Bitmap nextBitmap = findNextBitmap(bitmaps, curBitmap);
                if (toDraw >= nextBitmap.getWidth()) {
                    canvas.drawBitmap(nextBitmap, x, 0, null);
                    x += nextBitmap.getWidth();
                    toDraw -= nextBitmap.getWidth();
                }
                else {
                    // A partial strip on the right needs no source rectangle because the canvas
                    // clips whatever falls past its width. On the left the rightmost part has to
                    // be chosen explicitly.
                    canvas.drawBitmap(nextBitmap, x, 0, null);
                    toDraw = 0;
                }
                curBitmap = nextBitmap;
            }

            // Once composed, every piece and the source render are recycled; only the newly drawn
            // bitmap b is returned.
            if (bitmaps[1] != sourceBitmap && bitmaps[1] != null) {
                bitmaps[1].recycle();
                bitmaps[1] = null;
            }
            if (bitmaps[0] != null) {
                bitmaps[0].recycle();
                bitmaps[0] = null;
            }
            if (bitmaps[2] != null) {
                bitmaps[2].recycle();
                bitmaps[2] = null;
            }
            if (sourceBitmap != null) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }
        }
        else {
            // When the target is not wider than the window, the window itself is returned at its
            // own size. The side strips are recycled, and so is the source, unless the source is
            // the window, which happens when the image was not wider than the screen.
            if (bitmaps[0] != null) {
                bitmaps[0].recycle();
                bitmaps[0] = null;
            }
            if (bitmaps[2] != null){
                bitmaps[2].recycle();
                bitmaps[2] = null;
            }

            if (sourceBitmap != bitmaps[1]) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }

            b = bitmaps[1];
        }

        return b;
    }

    /**
     * Tiles the rendered image across width w, centred, with partial copies at both edges. If w is
     * not wider than the image's width scaled to height h, the plain render is returned unchanged.
     * If h exceeds the rendered height, the crops throw, and the catch returns null.
     */
    protected Bitmap buildRepeatedBitmap(final int w, final int h) {
        int imageWidth = imageView.getWidth();
        int imageHeight = imageView.getHeight();
        Bitmap b;
        try {
            b = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(b);
            imageView.draw(canvas);
        }
        catch (Exception e) {
            return null;
        }

        if (w > h * imageWidth / imageHeight) {
            if (imageHeight * w > h * imageWidth) {
                // 图片居中平铺，最左边和最右边的不完整部分单独裁出
                try {
                    // Example with a 1000-pixel image and w = 2500: repeat = 750, headSkip = 750,
                    // repeatNum = 0*2+1 = 1, tailSkip = 2500-750-1000 = 750. That gives the
                    // image's last 750 columns, one full copy at 750, and its first 750 columns at
                    // 1750. With w = 3000 it gives three full copies and no partial pieces.
                    int repeat = w / 2 - imageWidth / 2;
                    int headSkip = repeat % imageWidth;
                    int repeatNum = (w/2 - imageWidth/2) / imageWidth * 2 + 1;
                    int tailSkip = w - headSkip - repeatNum * imageWidth;
                    Bitmap headBitmap;
                    Bitmap tailBitmap = null;
                    if (headSkip > 0) {
                        headBitmap = Bitmap.createBitmap(b, imageWidth - headSkip, 0, headSkip, h);
                    }
                    else {
                        headBitmap = null;
                    }

                    if (tailSkip > 0) {
                        tailBitmap = Bitmap.createBitmap(b, 0, 0, tailSkip, h);
                    }

                    Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(result);

                    if (headBitmap != null) {
                        canvas.drawBitmap(headBitmap, 0, 0, null);
                    }

                    for (int i = 0; i < repeatNum; i++) {
                        canvas.drawBitmap(b, i * imageWidth + headSkip, 0, null);
                    }

                    if (tailBitmap != null) {
                        canvas.drawBitmap(tailBitmap, repeatNum * imageWidth + headSkip, 0, null);
                    }
                    b.recycle();
                    // 回收 bitmap
                    if (headBitmap != null) {
                        headBitmap.recycle();
                    }

                    if (tailBitmap != null) {
                        tailBitmap.recycle();
                    }
                    b = result;
                }
                catch (Exception e) {
                    b = null;
                }
            }
            else {
                b = null;
            }
        }

        return b;
    }

    /**
     * The root layout is also the anchor this class uses for its menu and preview popups.
     */
    @Override
    protected View getRootView() {
        return findViewById(R.id.local_activity_layout);
    }
    
}
