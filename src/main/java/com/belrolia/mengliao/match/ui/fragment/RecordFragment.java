/*
 * Captures a photo on a tap or a video on a long press of a round record button, previews the
 * capture, then copies it into a save directory and passes it to a share callback. Touches on the
 * button go through a GestureDetector. A tap calls takePic into a fixed temp jpg. A long press
 * starts a LocalVideoSongStudio recording into a fixed temp mp4 and a ring animation of up to 10
 * seconds, and that animation's end stops the recorder and swaps to the share panel. save_type
 * remembers which kind of capture came last, and mSuccessSaved, mSavePath and mThumbPath carry the
 * last save from record_save to record_share until close or onDestroyView resets them.
 */
package com.belrolia.mengliao.match.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.FFMPEGWrapper;
import com.garretra.songstudio.LocalVideoSongStudio;
import com.garretra.songstudio.Song;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.commonUtils.FileUtils;
import com.belrolia.mengliao.commonUtils.UiUtils;
import com.belrolia.mengliao.match.constants.MatchConstants;
import com.belrolia.mengliao.match.model.GaveGiftDetails;
import com.belrolia.mengliao.match.ui.dialog.UpLoadOrSaveDialog;
import com.belrolia.mengliao.match.ui.widgets.CircularProgressDrawable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecordFragment extends BaseGiftFragment implements View.OnClickListener {

    /**
     * Fixed temp path shared by every video recording, so each new recording overwrites the
     * previous one; record_save copies from here when save_type is 1.
     */
    private static final String RecordFile = FileUtils.getTmpDir() + "/record.mp4";
    /**
     * Fixed temp path for every photo; record_save copies from here when save_type is 0.
     */
    private static final String picFile = FileUtils.getTmpDir() + "/pic.jpg";

    private RelativeLayout record_layout;
    private RelativeLayout share_layout;
    private ImageView record;
    private ImageButton maskChanging;
    private ImageButton filter;
    private AbsoluteLayout mVideoLayout;
    private AbsoluteLayout mVideoPreViewLayout;
    private CircularProgressDrawable drawable;
    private GestureDetector gestureDetector;
    /**
     * Set to "onLongPress" when a long press has started recording, so that only a finger lift
     * after a long press cancels the animation; cleared to "" once the long-press animation ends.
     */
    private String touchFlag;
    /**
     * The animator currently driving the record button, either the long-press ring or the
     * shrink-away animation, kept so a new long press or a finger lift can cancel it.
     */
    private Animator currentAnimation;
    /**
     * Length reported by the studio when recording stops, handed to onSaveSuccess with the saved
     * path.
     */
    private long mDuration =0L;
    /**
     * 0 after a photo (set in startTakePic), 1 after a video (set when the shrink animation ends);
     * selects the temp file and extension that record_save copies.
     */
    private int save_type = 0;
    /**
     * True only after recordSave copied a file without an exception; record_share checks it so the
     * same capture is not copied twice.
     */
    private boolean mSuccessSaved = false;
    private String mSavePath = null;
    private String mThumbPath = null;

    /**
     * Joined directly in front of the file name with no separator added, so it should end with
     * one.
     */
    private String saveDir;

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    /**
     * share is called by record_share with the saved copy and its thumbnail; onSaveSuccess is
     * called after each successful copy, with the recorded duration.
     */
    public interface IShareRecord {
        void share(String path, String thumbPath);

        void onSaveSuccess(String path, String thumb, long videoLength);
    }

    private IShareRecord mShareRecord;

    public void setShareInterface(IShareRecord sr) {
        mShareRecord = sr;
    }

    public static RecordFragment newInstance() {
        RecordFragment fragment = new RecordFragment();
        return fragment;
    }

    @Override
    protected void initExtraData() {

    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.fragment_record;
    }

    /**
     * Clears the save state so a recreated view does not share a file saved from an earlier
     * capture.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mSuccessSaved = false;
        mSavePath = null;
        mThumbPath = null;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mVideoLayout = (AbsoluteLayout) mRootView.findViewById(R.id.video_layout);
        mVideoPreViewLayout = (AbsoluteLayout) mRootView.findViewById(R.id.video_preview_layout);
        maskChanging = (ImageButton) mRootView.findViewById(R.id.mask_changing);
        filter = (ImageButton) mRootView.findViewById(R.id.filter);
        record = (ImageView) mRootView.findViewById(R.id.record);
        record_layout = (RelativeLayout) mRootView.findViewById(R.id.record_layout);
        share_layout = (RelativeLayout) mRootView.findViewById(R.id.share_layout);
        mRootView.findViewById(R.id.blackview).setOnClickListener(this);
        mRootView.findViewById(R.id.record_return).setOnClickListener(this);
        mRootView.findViewById(R.id.camera).setOnClickListener(this);
        mRootView.findViewById(R.id.mask_changing).setOnClickListener(this);
        mRootView.findViewById(R.id.filter).setOnClickListener(this);
        mRootView.findViewById(R.id.record_close).setOnClickListener(this);
        mRootView.findViewById(R.id.record_share).setOnClickListener(this);
        mRootView.findViewById(R.id.record_save).setOnClickListener(this);
        initVideoViews();
        // Clears the layout first so the recorder view is its only child, placed at the big video
        // rectangle from the base class.
        mVideoLayout.removeAllViews();

        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
                BigVideoWidth, BigVideoHeight, BigX, BigY);
        mLastRawX = mMaxCenterX;
        mLastRawY = mMaxCenterY;
        mRecorderView.setLayoutParams(layoutParams);
        mVideoLayout.addView(mRecorderView);

        //事件触摸
        drawable = new CircularProgressDrawable.Builder()
                .setRingWidth(getResources().getDimensionPixelSize(R.dimen.dimen_4))
                .setOutlineColor(Color.parseColor("#FFFFFF"))
                .setRingColor(Color.parseColor("#AC6BFF"))
                .setCenterColor(Color.parseColor("#FFFFFF"))
                .create();
        record.setImageDrawable(drawable);
        // onDown returns true so the detector keeps receiving the rest of the gesture and can
        // report long press and tap, and onScroll consumes drags so they do nothing.
        gestureDetector = new GestureDetector(mParentActivity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                touchFlag = "onLongPress";
                startRecorder(RecordFile);
                // Any running button animation is cancelled before the new ring animation replaces
                // it in currentAnimation.
                if (currentAnimation != null) {
                    currentAnimation.cancel();
                }
                currentAnimation = prepareLongPressAnimation();
                currentAnimation.start();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                //消费滑动事件
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                startTakePic(picFile);
                return true;
            }
        });
        record.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Animator.cancel also fires onAnimationEnd, so lifting the finger after a long
                // press runs the same end path as the 10 second timeout: stop the recorder and
                // start the shrink animation.
                if (event.getAction() == MotionEvent.ACTION_UP && "onLongPress".equals(touchFlag)) {
                    if (currentAnimation != null) {
                        currentAnimation.cancel();
                    }
                }
                // The event is still passed to the detector after the cancel, so it sees the lift
                // as well.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    @Override
    protected void giftUserSend() {

    }

    @Override
    protected void addPublicGiftAnimationItemInitView(GaveGiftDetails gaveGiftDetails, View view) {

    }

    @Override
    protected void sendBigGiftAnimation_ALL(GaveGiftDetails gaveGiftDetails) {

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.blackview) {
            blackview();

        } else if (i == R.id.record_return) {
            mParentActivity.finish();

        } else if (i == R.id.camera) {
            switchCamera();
        } else if (i == R.id.mask_changing) {//更换面具点击事件
            showFaceBottom();
            record_layout.setVisibility(View.GONE);

        } else if (i == R.id.filter) {
            showFilterBottom();
            record_layout.setVisibility(View.GONE);

        } else if (i == R.id.record_close) {
            share_layout.setVisibility(View.GONE);
            record_layout.setVisibility(View.VISIBLE);
            // Closing the share panel stops the looping preview and forgets the last save, so the
            // next share or save copies the new capture again.
            stopPreview();
            mSavePath = null;
            mThumbPath = null;
            mSuccessSaved = false;

        } else if (i == R.id.record_share) {
            record_share();

        } else if (i == R.id.record_save) {
            // record_save returns null when the temp file is missing or the copy failed, which
            // picks the failure toast.
            if (record_save() != null) {
                Toast.makeText(mParentActivity, "已保存至\"壁纸多多自拍\"目录", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mParentActivity, "保存失败", Toast.LENGTH_SHORT).show();
            }

        }
    }

    //收起面具和滤镜面板，恢复录制按钮区域
    public void blackview() {
        // Each panel is checked separately, and the record controls are shown again if either
        // panel was open.
        if (faceBottomSheets.getVisibility() != View.GONE) {
            hideFaceBottom();
            record_layout.setVisibility(View.VISIBLE);
        }

        if (filterBottomSheets.getVisibility() != View.GONE) {
            hideFilterBottom();
            record_layout.setVisibility(View.VISIBLE);
        }
    }

    public void record_share() {
        // Saves first only if this capture was not saved yet; the second check of mSuccessSaved is
        // needed because that save can fail.
        if (!mSuccessSaved) {
            record_save();
        }
        if (mSuccessSaved) {
            if (mSavePath == null) {
                Toast.makeText(mParentActivity, "保存失败，无法分享，请稍后再试。", Toast.LENGTH_SHORT).show();
                return;
            }
            if (save_type == 0) {
                // When the file no longer exists or no listener is set, nothing is shared and no
                // message is shown.
                if (new File(mSavePath).exists() && mShareRecord != null) {
                    mShareRecord.share(mSavePath, mThumbPath);
                }
            } else {
                if (new File(mSavePath).exists() && mShareRecord != null) {
                    mShareRecord.share(mSavePath, mThumbPath);
                }
            }
        }
    }

    /**
     * Returns the saved path, or null when the temp file for the current save_type does not exist
     * or the copy threw.
     */
    public String record_save() {
        String saved_path = null;
        if (save_type == 0) {
            File file = new File(picFile);
            if (file.exists()) {
                saved_path = recordSave(file, "jpg");
            }
        } else {
            File file = new File(RecordFile);
            if (file.exists()) {
                saved_path = recordSave(file, "mp4");
            }
        }
        return saved_path;
    }

    /**
     * Same as startTakePic but with no target path: the preview is decoded from the returned jpg
     * bytes, and neither panel nor save_type changes. Returns true whatever the capture outcome.
     */
    public boolean startTakePic_() {
        takePic(null, new TakePicCallBack() {
            @Override
            public void onSuccess(String path, byte[] jpg, int width, int height) {

                Bitmap bm = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
                ImageView imageView = new ImageView(mParentActivity);
                AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
                        BigVideoWidth, BigVideoHeight, BigX, BigY);
                imageView.setLayoutParams(layoutParams);
                imageView.setImageBitmap(bm);
                mVideoPreViewLayout.removeAllViews();
                mVideoPreViewLayout.addView(imageView);
                Toast.makeText(mParentActivity, "拍照成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String error) {

            }
        });
        return true;
    }

    /**
     * Returns true at once whatever the outcome; the preview, the panel swap and save_type = 0
     * happen only in onSuccess, and on error nothing on screen changes.
     */
    public boolean startTakePic(final String picFileURL) {
        takePic(picFileURL, new TakePicCallBack() {
            @Override
            public void onSuccess(String path, byte[] jpg, int width, int height) {

                // Decodes from the path that takePic wrote rather than from the byte array, so the
                // preview matches the file that record_save will copy.
                Bitmap bm = BitmapFactory.decodeFile(path);
                ImageView imageView = new ImageView(mParentActivity);
                AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
                        BigVideoWidth, BigVideoHeight, BigX, BigY);
                imageView.setLayoutParams(layoutParams);
                imageView.setImageBitmap(bm);
                mVideoPreViewLayout.removeAllViews();
                mVideoPreViewLayout.addView(imageView);
                record_layout.setVisibility(View.GONE);
                share_layout.setVisibility(View.VISIBLE);
                save_type = 0;
            }

            @Override
            public void onError(String error) {

            }

        });
        return true;
    }

    // start recorder
    public boolean startRecorder(String outputFilePath) {

        // Sets the recording flag, then builds a Song whose recording target is the given path and
        // whose audio input is the empty sound from FFMPEGWrapper.
        startRecorder = true;
        mSong = new Song();
        mSong.recordFileURL = outputFilePath;
        mSong.fileURL = FFMPEGWrapper.getEmptySound();

        mLocalSongStudio = new LocalVideoSongStudio(mSong, false);
        // Input and output video are both OUTPUT_W by OUTPUT_H.
        mLocalSongStudio.initInOutVideo(MatchConstants.OUTPUT_W, MatchConstants.OUTPUT_H,
                MatchConstants.OUTPUT_W, MatchConstants.OUTPUT_H);


        mLocalSongStudio.mMod = LocalVideoSongStudio.SongStudioMod.Perform;
        // 录制
        mLocalSongStudio.record();

        // When the studio reports it has finished, the recorded file is played back in the preview
        // layout.
        mLocalSongStudio.setOnFinishListener(new BaseSongStudio.OnFinishListener() {

            @Override
            public void onFinished(BaseSongStudio studio) {
                startPreview();
            }

        });
        return true;
    }

    /**
     * Replaces any existing preview VideoView with a new one at the big video rectangle and plays
     * mSong.recordFileURL, looping once prepared.
     */
    public void startPreview() {
        // 播放
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
                BigVideoWidth, BigVideoHeight, BigX, BigY);

        if (mVideoPreview != null) {
            mVideoPreview.stopPlayback();
            mVideoPreview = null;
        }
        mVideoPreViewLayout.removeAllViews();
        mVideoPreview = new VideoView(getContext());
        mVideoPreview.setLayoutParams(layoutParams);
        mVideoPreViewLayout.addView(mVideoPreview);
        // The preview surface is put on top and in the media overlay layer so it draws above the
        // camera surface underneath it.
        mVideoPreview.setZOrderOnTop(true);
        mVideoPreview.setZOrderMediaOverlay(true);
        mVideoPreview.setVideoPath(mSong.recordFileURL);
        mVideoPreview
                .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        mp.setLooping(true);
                    }
                });
        mVideoPreview.start();
    }

    //长按动画事件 为录制事件
    private Animator prepareLongPressAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        // The inner circle shrinks to 0.4 and the centre takes the ring colour before the
        // animators start, to mark the recording state.
        drawable.setCircleScaleInner(0.4f);
        drawable.setCenterColor(Color.parseColor("#AC6BFF"));

        // The property names must match setters on the drawable (setCircleScaleOuter,
        // setCircleScaleInner, setProgress), because ObjectAnimator finds them by name.
        final ObjectAnimator animator01 = ObjectAnimator.ofFloat(drawable, "circleScaleOuter", 1.2f);
        animator01.setDuration(200);
        final ObjectAnimator animator02 = ObjectAnimator.ofFloat(drawable, "circleScaleInner", 1f);
        animator02.setDuration(800);
        final ObjectAnimator animator03 = ObjectAnimator.ofFloat(drawable, "progress", 0f, -1.0f);
        // The set ends with its longest child, so this linear 10000 ms progress sweep from 0 to -1
        // caps a recording at 10 seconds unless the finger lifts first.
        animator03.setDuration(10000);
        animator03.setInterpolator(new LinearInterpolator());

        animatorSet.playTogether(animator03, animator02, animator01);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // Reached on a natural finish and also after a cancel from a finger lift, so
                // recording always stops here before the button shrinks away.
                stopRecorder();
                currentAnimation = prepareUpAnimation();
                currentAnimation.start();
                touchFlag = "";
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        return animatorSet;
    }

    /**
     * Disables the controls, then moves the record button toward the filter button's side while
     * scaling it to 0 over 300 ms.
     */
    private Animator prepareUpAnimation() {
        // 禁用按钮
        record.setEnabled(false);
        filter.setEnabled(false);
        maskChanging.setEnabled(false);


        // Example: screen width 1080, 10 dip as 30 px, filter width 120 gives 540 - 30 - 60 = 450
        // px to the right; the halvings are integer divisions.
        PropertyValuesHolder translationXPVH = PropertyValuesHolder.ofFloat("translationX", 0f, UiUtils.getScreenWidthPixels() / 2 - UiUtils.dipToPx(10) - filter.getWidth() / 2);
        // Example: record height 240 and filter height 120 give 120 - 60 = 60 px down.
        PropertyValuesHolder translationYPVH = PropertyValuesHolder.ofFloat("translationY", 0f, record.getHeight() / 2 - filter.getHeight() / 2);
        PropertyValuesHolder scaleXPVH = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f);
        PropertyValuesHolder scaleYPVH = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f);

        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(record, translationXPVH, translationYPVH, scaleXPVH, scaleYPVH);
        objectAnimator.setDuration(300);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Swapping to the share panel here, and not in stopRecorder, means the panel
                // appears only after the shrink has played.
                record_layout.setVisibility(View.GONE);
                share_layout.setVisibility(View.VISIBLE);
                save_type = 1;
                // 动画执行完之后，还原
                // 启用按钮
                record.setEnabled(true);
                filter.setEnabled(true);
                maskChanging.setEnabled(true);
                // The drawable goes back to its idle look: outer 1.0, inner 0.88, no progress,
                // white centre.
                drawable.setCircleScaleOuter(1.0f);
                drawable.setCircleScaleInner(0.88f);
                drawable.setProgress(0.00f);
                drawable.setCenterColor(Color.parseColor("#FFFFFF"));

                PropertyValuesHolder translationXPVH = PropertyValuesHolder.ofFloat("translationX", UiUtils.getScreenWidthPixels() / 2 - UiUtils.dipToPx(10) - filter.getWidth() / 2, 0f);
                PropertyValuesHolder translationYPVH = PropertyValuesHolder.ofFloat("translationY", record.getHeight() / 2 - filter.getHeight() / 2, 0f);
                PropertyValuesHolder scaleXPVH = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
                PropertyValuesHolder scaleYPVH = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
                ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(record, translationXPVH, translationYPVH, scaleXPVH, scaleYPVH);
                // A zero-length reverse animator puts the button back at its origin and full size
                // while its layout is hidden, ready for the next capture.
                objectAnimator.setDuration(0);
                objectAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return objectAnimator;
    }

    // stop recorder
    public void stopRecorder() {
        startRecorder = false;
        if (mLocalSongStudio != null) {
            mLocalSongStudio.stop();
        }
        mDuration = mLocalSongStudio.getDuration();
    }

    public void stopPreview() {
        if (mVideoPreview != null) {
            mVideoPreview.stopPlayback();
            // The z-order flags are cleared along with hiding, so the stopped video surface no
            // longer sits above the camera view.
            mVideoPreview.setZOrderOnTop(false);
            mVideoPreview.setZOrderMediaOverlay(false);
            mVideoPreview.setVisibility(View.GONE);
        }
        // Also removes a photo preview ImageView, since both kinds of preview live in this layout.
        mVideoPreViewLayout.removeAllViews();
    }

    /**
     * Copies the temp file to saveDir + "ML_" + current millis + "." + type. For example, saveDir
     * "/x/" at time 123456 with type mp4 gives "/x/ML_123456.mp4".
     */
    private String recordSave(File file, String type) {
        // mSavePath is assigned before the copy runs, so it holds the attempted path even when the
        // copy fails; mSuccessSaved is the flag that marks success.
        mSavePath = saveDir + "ML_" + System.currentTimeMillis() + "." + type;

        //保存文件
        File out_file = new File(mSavePath);
        boolean is_good = true;
        if (out_file.exists()) {
            out_file.delete();
        }

        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(
                    file));
            out = new BufferedOutputStream(new FileOutputStream(
                    out_file));
            // Copies in 5120 byte chunks until read returns -1; any exception marks the copy
            // failed, and both streams are closed in finally.
            byte[] buffer = new byte[1024 * 5];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } catch (Exception ex) {
            is_good = false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

        if (mSavePath.endsWith(".mp4")) {
            // Strips the 4 characters of ".mp4" and adds "_thumb.jpg", so "/x/ML_123456.mp4" gets
            // "/x/ML_123456_thumb.jpg", written at 225 by 400; for photos mThumbPath is not
            // assigned here.
            mThumbPath = mSavePath.substring(0, mSavePath.length() - 4) + "_thumb.jpg";
            UpLoadOrSaveDialog.createVideoThumbnail(mSavePath, 225, 400, mThumbPath);
        }
        // Asks the media scanner to index the new file; this broadcast is sent whether or not the
        // copy succeeded.
        getContext().sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + out_file
                        .toString())));
        // Only a copy without exceptions sets mSuccessSaved and notifies onSaveSuccess with the
        // path, thumbnail and recorded duration.
        if (is_good) {
            mSuccessSaved = true;
            if (mShareRecord != null) {
                mShareRecord.onSaveSuccess(mSavePath, mThumbPath, mDuration);
            }
            return mSavePath;
        } else {
            return null;
        }
    }

    @Override
    protected void onConnectionInterrupted() {
        // Shows the network-unavailable message centred on screen rather than at the default toast
        // position.
        Toast mMsgToast = Toast.makeText(mParentActivity, R.string.net_unavailable, Toast.LENGTH_SHORT);
        mMsgToast.setGravity(Gravity.CENTER, 0, 0);
        mMsgToast.show();
    }

    @Override
    protected void doRenderRemoteUI(int uid) {

    }
    @Override
    protected void onFirstLocalVideoFrame() {

    }
}
