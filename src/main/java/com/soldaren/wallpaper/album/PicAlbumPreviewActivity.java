/*
 * Plays one picture album as a slideshow inside a full-screen container and hands that container,
 * a music file path and an output video path to a VideoEncoder so the slideshow is encoded while
 * it plays. The start method packs the album id and text extras into an Intent. onCreate reads
 * them back, builds the view and posts a runnable that sizes the encoder and starts slide 0.
 * playSlide then reschedules itself for each following slide, and playAnimations chains each
 * slide's animations through end callbacks. The shared active flag gates all of this and makes
 * sure finishEncoding runs at most once, either when the slides run out or in onDestroy.
 */
package com.soldaren.wallpaper.album;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.soldaren.ui.utils.BaseActivity;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.AlbumManager;
import com.soldaren.wallpaper.list.PicAlbum;
import com.soldaren.wallpaper.data.WallpaperData;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.ImageLoader;
import com.soldaren.wallpaper.view.animation.AnimationType;
import com.soldaren.wallpaper.view.animation.AnimatorBuilder;

public class PicAlbumPreviewActivity extends BaseActivity {
    private static final String TAG = PicAlbumPreviewActivity.class.getSimpleName();
    /**
     * Both paths are built once, when the class loads, inside the directory returned by
     * AppUtils.getAppDir.
     */
    private static final String MUSIC_PATH = AppUtils.getAppDir() + "music.mp3";
    private static final String VIDEO_PATH = AppUtils.getAppDir() + "pic_album_1111.mp4";
    
    /**
     * Extra keys written by start and read by initData; the two sides must use the same constants.
     */
    private static final String KEY_LIST_ID = "key_list_id";
    private static final String KEY_SERIAL_NO = "key_serial_no";
    private static final String KEY_UPLOADER = "key_uploader";
    private static final String KEY_INTRO = "key_intro";
    
    private RelativeLayout container;
    
    private int listId;
    private int serialNo;
    private String uploader;
    private String intro;
    
    private PicAlbum album;
    private ImageView preview;
    
    /**
     * Each array is one slide's sequence: an entrance zoom from one side, then Pulse and
     * TakingOff. Its length also sets how long the slide stays, since playSlide waits length times
     * 1000 ms.
     */
    private AnimationType[] zoomInLeftAnims = {AnimationType.ZoomInLeft,AnimationType.Pulse,AnimationType.TakingOff};
    private AnimationType[] zoomInRightAnims = {AnimationType.ZoomInRight,AnimationType.Pulse,AnimationType.TakingOff};
    private AnimationType[] zoomInUpAnims = {AnimationType.ZoomInUp,AnimationType.Pulse,AnimationType.TakingOff};
    private AnimationType[] zoomInDownAnims = {AnimationType.ZoomInDown,AnimationType.Pulse,AnimationType.TakingOff};
    
    /**
     * Cleared when encoding is finished; once false, playSlide returns at once and neither
     * finishEncoding call site runs again.
     */
    private boolean active = true;
    private VideoEncoder encoder = null;
    
    public static void start(Context context, int listId, int serialNo, @Nullable String uploader, @Nullable String intro){
        Intent intent = new Intent(context, PicAlbumPreviewActivity.class);
        intent.putExtra(KEY_LIST_ID,listId);
        intent.putExtra(KEY_SERIAL_NO,serialNo);
        intent.putExtra(KEY_UPLOADER,uploader);
        intent.putExtra(KEY_INTRO,intro);
        context.startActivity(intent);
    }
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_picalbumpreview);
        
        initData();
        
        initViews();
        
        // Posted so it runs after the container is laid out, when getWidth and getHeight report
        // the real size that encoder.init needs.
        container.post(new Runnable() {
            @Override
            public void run() {
                boolean initReady = false;
                
                if(active){
                    // 初始化编码器
                    encoder = new VideoEncoder(container, MUSIC_PATH, VIDEO_PATH);
                    initReady = encoder.init(container.getWidth(),container.getHeight());
                    if(!initReady){
                        Toast.makeText(PicAlbumPreviewActivity.this, "编码器初始化失败", Toast.LENGTH_SHORT).show();
                    }
                }
                
                // The first slide plays whether or not init succeeded; the encoder is started only
                // after slide 0 is under way and only if init returned true.
                playSlide(preview,0);
                
                if(active && initReady){
                    encoder.start();
                    Toast.makeText(PicAlbumPreviewActivity.this, "开始生成视频", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    private void initData(){
        // A missing extra falls back to 0 for the ints and null for the strings.
        listId = getIntent().getIntExtra(KEY_LIST_ID, 0);
        serialNo = getIntent().getIntExtra(KEY_SERIAL_NO, 0);
        uploader = getIntent().getStringExtra(KEY_UPLOADER);
        intro = getIntent().getStringExtra(KEY_INTRO);
        
        // initViews reads item 0 of this album straight away, while playSlide also tests it for
        // null.
        album = (PicAlbum)AlbumManager.getInstance().getList(listId);
    }
    
    private void initViews(){
        container = (RelativeLayout)findViewById(R.id.preview_container_rl);
        container.setBackgroundResource(R.drawable.videodesk_splash);
        
        // The container is resized only when its parent supplies LinearLayout params; it takes the
        // screen size stored in App and is centred horizontally.
        LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams)container.getLayoutParams();
        if(lineParams != null){
            lineParams.gravity = Gravity.CENTER_HORIZONTAL;
            lineParams.width = App.screenWidth;
            lineParams.height = App.screenHeight;
            container.setLayoutParams(lineParams);
        }
        
        // One ImageView is reused for every slide; playSlide swaps its image and animates it
        // again.
        preview = new ImageView(this);
        WallpaperData data = (WallpaperData)album.getItem(0);
        if(data != null) {
            preview.setBackground(App.placeholderDrawable);
            ImageLoader.displayImage(data.thumblink,preview);
        }
        RelativeLayout.LayoutParams pageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        preview.setLayoutParams(pageParams);
        container.addView(preview);
        
        findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        // Covers leaving before the last slide: encoding is finished here, and clearing active
        // makes any still-pending playSlide callback return without work.
        if(active && encoder != null){
            encoder.finishEncoding();
        }
        active = false;
        super.onDestroy();
    }
    
    /**
     * Shows the album item at position, starts its animation chain, and schedules itself for
     * position + 1 on a fixed timer. With 3 animations, the next slide starts after 3000 ms.
     */
    private void playSlide(final ImageView view, final int position){
        if(!active) return;
        // Reaching past the last item (or a missing album) ends the slideshow and the encoding;
        // onDestroy ends an encoding that is cut short.
        if(album == null || (position < 0 || position >= album.getCount())){
            if(active) {
                Toast.makeText(PicAlbumPreviewActivity.this, "生成视频完成", Toast.LENGTH_SHORT).show();
                encoder.finishEncoding();
                active = false;
            }
            return;
        }
        
        // Loads the item for the slide whose animations are about to play.
        WallpaperData data = (WallpaperData)album.getItem(position);
        if(data != null) {
            preview.setBackground(App.placeholderDrawable);
            ImageLoader.displayImage(data.thumblink,view);
        }
        
        // 每4页动画一轮
        final AnimationType[] animTypes;
        // Directions repeat every four slides; for example, position 5 gives 5 % 4 = 1, so
        // ZoomInRight. Positions reaching this point are already non-negative, so default only
        // mirrors case 0.
        switch (position % 4){
            case 0:
                animTypes = zoomInLeftAnims;
                break;
            case 1:
                animTypes = zoomInRightAnims;
                break;
            case 2:
                animTypes = zoomInUpAnims;
                break;
            case 3:
                animTypes = zoomInDownAnims;
                break;
            default:
                animTypes = zoomInLeftAnims;
                break;
        }
        // 播放该页的动画
        playAnimations(animTypes,0,view);
        
        // 动画播放完毕，播放下一页
        AppUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                playSlide(view,position+1);
            }
        },animTypes.length*1000);
    }
    
    /**
     * Plays animTypes[animIndex] on view, and its end callback starts the next index. The chain
     * stops once the index passes the last entry, so a 3-entry array plays three animations. A
     * cancel does not continue the chain.
     */
    private void playAnimations(final AnimationType[] animTypes, final int animIndex, final View view){
        if(animTypes == null || view == null || (animIndex < 0 || animIndex >= animTypes.length)) return;
        AnimatorBuilder.with(animTypes[animIndex]).interpolator(new DecelerateInterpolator())
                .listener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    
                    }
                    
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Recursion happens through the callback, not the stack, so each step
                        // begins only after the previous animation has ended.
                        playAnimations(animTypes,animIndex+1,view);
                    }
                    
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    
                    }
                    
                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    
                    }
                }).playOn(view);
    }
}
