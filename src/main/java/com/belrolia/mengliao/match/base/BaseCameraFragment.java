/*
 * Builds a GPU camera preview pipeline for a fragment and routes its processed frames to the
 * screen, to listeners, to a recorder and to one-shot JPEG captures. initVideoViews wires the
 * chain: camera input, then a face-shape filter, then an optional beauty filter, then a crop, then
 * an optional selected colour filter, ending at a screen endpoint and a YUV output. addTarget
 * rebuilds that chain whenever a filter, beauty level, face resource or camera changes. Pausing
 * unlinks and destroys the stages, and resuming recreates them while reusing the same YUV
 * callback. The constructor precomputes the on-screen geometry for a full-size view and a small
 * floating view.
 */
package com.belrolia.mengliao.match.base;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.VideoView;

import cn.symetix.aichang.rtmpclient.RtmpClientManager2;

import com.garretra.songstudio.LocalVideoSongStudio;
import com.garretra.songstudio.Song;
import com.belrolia.mengliao.commonUtils.FileUtils;
import com.belrolia.mengliao.commonUtils.GlobalConfig;
import com.belrolia.mengliao.commonUtils.UiUtils;
import com.belrolia.mengliao.commonUtils.ZipUtils;
import com.belrolia.mengliao.login.base.BaseFragment;
import com.belrolia.mengliao.match.constants.MatchConstants;
import com.belrolia.mengliao.match.model.FilterZip;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.FastImageProcessingView;
import project.android.imageprocessing.acface.ACFaceResourceHelper;
import project.android.imageprocessing.acface.ACFaceShapeFilter;
import project.android.imageprocessing.acface.FaceShapeFilter;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.MultiInputFilter;
import project.android.imageprocessing.filter.aichang.BeautifulFilter;
import project.android.imageprocessing.filter.aichang.FilterUtil;
import project.android.imageprocessing.filter.processing.CropFilter;
import project.android.imageprocessing.input.EffectCameraInput;
import project.android.imageprocessing.input.GLTextureOutputRenderer;
import project.android.imageprocessing.output.ScreenEndpoint;
import project.android.imageprocessing.output.YUVOutput;

public abstract class BaseCameraFragment extends BaseFragment {
    private final static String TAG = BaseCameraFragment.class
            .getSimpleName();
    private static final int VIDEO_WIDTH = 480;
    private static final int VIDEO_HEIGHT = 640;


    /**
     * Option lists filled outside this class; only filters is read here, by initDefault, which
     * indexes it with the saved filter setting.
     */
    protected ArrayList<FilterZip> beautys;
    protected ArrayList<FilterZip> dayans;
    protected ArrayList<FilterZip> shoulian;
    protected ArrayList<FilterZip> filters;

    /**
     * Receives every processed frame at MatchConstants.OUTPUT_W by OUTPUT_H, whatever the camera's
     * own size.
     */
    public interface YUVOutputCallBack {
        public void yuvDataCreated(byte[] data, int width, int height);
    }

    private YUVOutputCallBack mOutputCall = null;

    public void setOutputCall(YUVOutputCallBack mOutputCall) {
        this.mOutputCall = mOutputCall;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeVideoView();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseVideoView();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initVariables() {

    }

    private ArrayList<FilterUtil.FilterClass> filterList;


    /**
     * Loads the filter list lazily and reloads it if an earlier load gave an empty list.
     */
    public ArrayList<FilterUtil.FilterClass> getSuppertFilters() {
        if (filterList == null || filterList.size() == 0) {
            filterList = FilterUtil.getFilterList(getActivity());
        }
        return filterList;
    }

    protected SurfaceView mPlayerView = null;

    public interface TakePicCallBack {
        public void onSuccess(String path, byte[] yuv, int w, int h);

        public void onError(String message);
    }

    /**
     * Must run before any filter or face call, because addTarget and changeTarget need the camera
     * input and crop filter that are created here.
     */
    public void initVideoViews() {
        filterList = FilterUtil.getFilterList(getActivity());
        mRecorderView = new FastImageProcessingView(
                getContext());
        mPipeline = new FastImageProcessingPipeline();
        mPipeline.setSizeChanged(new FastImageProcessingPipeline.SizeChanged() {
            @Override
            public void onSizeChanged(int w, int h) {
                // Forces a 9:16 render size by growing the shorter side. For w=720 and h=1000,
                // 720*16/9=1280 is more than 1000, so h becomes 1280. For w=720 and h=1400, 1280
                // is less, so w becomes 1400*9/16=787. Equal sides are passed through unchanged.
                if (mScreen != null) {
                    if (w != h) {
                        if ((w * 16.0) / 9 > h) {//调大的那一边
                            h = (int) ((w * 16.0) / 9);
                        } else {
                            w = (int) ((h * 9.0) / 16);
                        }
                    }

                    mScreen.setRenderSize(w, h);
                }

            }

        });
        mRecorderView.setPipeline(mPipeline);
        mEffectCamera = new EffectCameraInput(
                (mRecorderView), getActivity());
        mScreen = new ScreenEndpoint(mPipeline);
        // The callback is kept in mYuvCallback so that resumeVideoView can give the same frame
        // handling to a new YUVOutput.
        mYuvOutput = new YUVOutput(mYuvCallback = new YUVOutput.YUVOutputCallback() {
            @Override
            public void yuvDataCreated(byte[] data) {
                if (mOutputCall != null) {
                    mOutputCall.yuvDataCreated(data, MatchConstants.OUTPUT_W, MatchConstants.OUTPUT_H);
                }

                if (startRecorder && mLocalSongStudio != null) {
                    mLocalSongStudio.pushVideoData(data, data.length, MatchConstants.OUTPUT_W, MatchConstants.OUTPUT_H, 0, 0, true);
                }

                // hasStartPic makes sure that only one frame per takePic request starts a JPEG
                // task, even while that task is still running. Both flags are reset when the task
                // finishes.
                if (startPic && !hasStartPic) {
                    hasStartPic = true;
                    new YuvToJPGTask(mPicFile, data, MatchConstants.OUTPUT_W, MatchConstants.OUTPUT_H).execute();
                }
            }
        });
        mYuvOutput.setRenderSize(MatchConstants.OUTPUT_W, MatchConstants.OUTPUT_H);

        // The crop keeps the central three quarters of one axis: 0.125 to 0.875 of the width for
        // 360x640, so a 480-wide frame keeps 360 columns, or of the height for 360x360. Other
        // output sizes leave cFilter unassigned.
        if (MatchConstants.OUTPUT_W == 360 && MatchConstants.OUTPUT_H == 640) {
            cFilter = new CropFilter(0.125f, 0.0f, 0.875f, 1.0f);
        } else if (MatchConstants.OUTPUT_W == 360 && MatchConstants.OUTPUT_H == 360) {
            cFilter = new CropFilter(0.0f, 0.125f, 1.0f, 0.875f);
        }
        mFaceShapeFilter = mFaceResourceHelper.createFilterForFaceShape(getActivity());
        mFaceShapeFilter.setFaceShape(ACFaceShapeFilter.FaceShapeType.EYES, GlobalConfig.getDayanConfiguration(mParentActivity));
        mFaceShapeFilter.setFaceShape(ACFaceShapeFilter.FaceShapeType.CHIN, GlobalConfig.getShoulianConfiguration(mParentActivity));
        mEffectCamera.setFaceShapeFilter(mFaceShapeFilter);

        // With no colour filter selected, the crop feeds the screen and YUV output directly.
        addTarget(null);


        mPipeline.addRootRenderer(mEffectCamera);
        mPipeline.startRendering();
    }

    /**
     * Runs only after initVideoViews has created the view. It detaches the camera from the
     * pipeline, unlinks and destroys the filter stages, and sets isPauseVideo so that the next
     * resume rebuilds them.
     */
    private void pauseVideoView() {
        if (mRecorderView != null) {
            if (mEffectCamera != null) {
                mEffectCamera.onPause();
            }
            if (mRecorderView != null) {
                mRecorderView.onPause();
            }
            if (mPipeline != null) {
                mPipeline.removeRootRenderer(mEffectCamera);
            }
            cleanTarget();
            isPauseVideo = true;
            Log.d(TAG, "pauseVideoView");
        }
    }

    /**
     * Rebuilds every stage from scratch because pauseVideoView destroyed them. Face-shape
     * strengths are read again from the saved dayan and shoulian settings. addTarget(null) leaves
     * out any previously chosen colour filter until changeTarget runs again.
     */
    private void resumeVideoView() {
        if (isPauseVideo) {
            Log.d(TAG, "resumeVideoView")
            ;
            isPauseVideo = false;
            mEffectCamera = new EffectCameraInput(
                    (mRecorderView), getActivity());
            mScreen = new ScreenEndpoint(mPipeline);
            mYuvOutput = new YUVOutput(mYuvCallback);
            mYuvOutput.setRenderSize(MatchConstants.OUTPUT_W, MatchConstants.OUTPUT_H);

            if (MatchConstants.OUTPUT_W == 360 && MatchConstants.OUTPUT_H == 640) {
                cFilter = new CropFilter(0.125f, 0.0f, 0.875f, 1.0f);
            } else if (MatchConstants.OUTPUT_W == 360 && MatchConstants.OUTPUT_H == 360) {
                cFilter = new CropFilter(0.0f, 0.125f, 1.0f, 0.875f);
            }
            mFaceShapeFilter = mFaceResourceHelper.createFilterForFaceShape(getActivity());
            mFaceShapeFilter.setFaceShape(ACFaceShapeFilter.FaceShapeType.EYES, GlobalConfig.getDayanConfiguration(mParentActivity));
            mFaceShapeFilter.setFaceShape(ACFaceShapeFilter.FaceShapeType.CHIN, GlobalConfig.getShoulianConfiguration(mParentActivity));
            mEffectCamera.setFaceShapeFilter(mFaceShapeFilter);

            addTarget(null);

            mPipeline.addRootRenderer(mEffectCamera);
            mPipeline.startRendering();
            if (mRecorderView != null) {
                mRecorderView.onResume();
            }
        }
    }

    private MultiInputFilter mMultiInputFilter;

    /**
     * Registers f's input slot on the multi-input filter before linking f to it.
     */
    private void addToMultiInputFilter(BasicFilter f) {
        mMultiInputFilter.registerFilterLocation(f);
        f.addTarget(mMultiInputFilter);
    }

    /**
     * Positions outside the loaded filter list are ignored silently.
     */
    public void changeFilterClass(int postion) {
        if (postion >= 0 && postion < filterList.size()) {
            FilterUtil.FilterClass f = filterList.get(postion);
            changeTarget(f);
        }

    }

    private FilterUtil.FilterClass lastfilter;

    /**
     * Unlinks the previous colour filter's outputs under its lock so that the render thread never
     * sees a half-cleared target list, then relinks the whole chain. Other methods call it with
     * lastfilter simply to rebuild the chain after a stage has changed.
     */
    private void changeTarget(FilterUtil.FilterClass f) {
        if (lastfilter != null && lastfilter.mFilter != null) {
            synchronized (lastfilter.mFilter.getLockObject()) {
                lastfilter.mFilter.getTargets().clear();
            }
        }
        if (f != null) {

            addTarget(f.mFilter);
        } else {
            addTarget(null);
        }
        lastfilter = f;
    }

    private boolean switchPress;
    protected FastImageProcessingView mRecorderView;
    protected float mLastRawX = 0;
    protected float mLastRawY = 0;
    /**
     * The small view is a third of the screen width, with the output aspect ratio: on a 1080-pixel
     * screen with 360x640 output it is 360x640.
     */
    protected int mSmallWidth = UiUtils.getScreenWidthPixels() / 3;
    protected int mSmallHeight = mSmallWidth * MatchConstants.OUTPUT_H / MatchConstants.OUTPUT_W;
    protected int SmallX = 0;
    protected int SmallY = 0;
    /**
     * The cast applies to the density before the multiplication, so a density of 2.75 gives
     * 2*50=100 pixels, not 137.
     */
    private int mTopSpace = (int) UiUtils.getDensity() * 50;
    private int mBottomSpace = (int) UiUtils.getDensity() * 100;
    private int mRightSpace = (int) UiUtils.getDensity() * 20;
    private int mLeftSpace = (int) UiUtils.getDensity() * 20;
    /**
     * Bounds for the small view's centre, which keep it within the side, top and bottom margins.
     */
    protected int mMaxCenterX = 0;
    protected int mMaxCenterY = 0;
    protected int mMinCenterX = 0;
    protected int mMinCenterY = 0;


    /**
     * Field initialisers such as mSmallWidth have already run when this body starts. The full-size
     * view spans the screen width, so BigX is always 0. BigY centres it vertically: 1080 wide with
     * 360x640 output gives a height of 1920, and on a 2340-pixel screen BigY is 210. BigY is
     * negative if the view is taller than the screen.
     */
    public BaseCameraFragment() {
        SmallX = UiUtils.getScreenWidthPixels() - mSmallWidth - mRightSpace;
        SmallY = UiUtils.getScreenHeightPixels() - mSmallHeight - mBottomSpace;
        mMaxCenterX = UiUtils.getScreenWidthPixels() - mSmallWidth / 2 - mRightSpace;
        mMaxCenterY = UiUtils.getScreenHeightPixels() - mSmallHeight / 2 - mBottomSpace;
        mMinCenterX = mSmallWidth / 2 + mLeftSpace;
        mMinCenterY = mSmallHeight / 2 + mTopSpace;


        BigVideoWidth = 0;
        BigVideoHeight = 0;
        BigX = 0;
        BigY = 0;

        int w = UiUtils.getScreenWidthPixels();
        int h = w * MatchConstants.OUTPUT_H / MatchConstants.OUTPUT_W;
        BigVideoHeight = h;
        BigVideoWidth = w;
        BigX = (UiUtils.getScreenWidthPixels() - BigVideoWidth) / 2;
        BigY = (UiUtils.getScreenHeightPixels() - BigVideoHeight) / 2;
    }

    protected int BigVideoWidth;
    protected int BigVideoHeight;
    protected int BigX;
    protected int BigY;

    private FastImageProcessingPipeline mPipeline = null;
    private YUVOutput mYuvOutput = null;
    private YUVOutput.YUVOutputCallback mYuvCallback = null;
    protected EffectCameraInput mEffectCamera = null;
    private ScreenEndpoint mScreen = null;
    private CropFilter cFilter = null;

    /**
     * Turns one captured output frame into a JPEG file on a background thread and reports the
     * result on the main thread.
     */
    private class YuvToJPGTask extends AsyncTask<Void, Void, Boolean> {
        public byte[] mYuv;
        public String mDst;
        public int mWidth, mHeight;
        public byte[] mYuvNV21;

        public YuvToJPGTask(String dst, byte[] data, int width, int height) {
            this.mDst = dst;
            this.mYuv = data;
            this.mWidth = width;
            this.mHeight = height;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            mYuvNV21 = new byte[mWidth * mHeight * 3 / 2];
            // The frame from YUVOutput is converted from YUV 4:4:4 to NV21, because YuvImage
            // accepts NV21 here. The buffer allocated on the line above is replaced by the
            // converted array.
            mYuvNV21 = RtmpClientManager2.getInstance().yuv444toNV21(mYuv, mWidth, mHeight);

            // An empty destination skips the file write and still counts as success, so the
            // callback gets the NV21 bytes without a file.
            if (!TextUtils.isEmpty(mDst)) {
                YuvImage image = new YuvImage(mYuvNV21, ImageFormat.NV21, mWidth, mHeight, null);
                try {
                    FileOutputStream o = new FileOutputStream(mDst);
                    // Compresses the full frame at quality 100.
                    image.compressToJpeg(new Rect(0, 0, mWidth, mHeight), 100, o);
                    o.close();
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Resets the capture flags only when a callback is set, which takePic always stores
            // together with startPic.
            if (mTakePicCallBack != null) {
                startPic = false;
                hasStartPic = false;
                if (result) {
                    mTakePicCallBack.onSuccess(mDst, mYuvNV21, mWidth, mHeight);
                } else {
                    mTakePicCallBack.onError("error");
                }
            }
        }

        @Override
        protected void onCancelled() {
            mTakePicCallBack.onError("cancel");
            startPic = false;
            hasStartPic = false;
        }
    }


    ACFaceResourceHelper mFaceResourceHelper = new ACFaceResourceHelper();
    boolean isPauseVideo = false;


    private BeautifulFilter mBeautiful = null;
    private ACFaceShapeFilter mFaceShapeFilter = null;
    private FaceShapeFilter mNomalFaceShapeFilter = null;

    private int mLastBeautiful = 0;

    /**
     * Rebuilds only when the level changes. mLastBeautiful starts at 0, so a first call with 0
     * does nothing and no beauty stage is linked.
     */
    public void BeautyChange(int id) {
        if (mLastBeautiful != id) {
            mBeautiful = null;
            mBeautiful = new BeautifulFilter(getActivity(), BeautifulFilter.getBeautiful(id));
            mLastBeautiful = id;
            changeTarget(lastfilter);
        }
    }

    /**
     * True selects the built-in adjustable face-shape filter as the stage after the camera; false
     * selects the one loaded from a face resource.
     */
    private boolean mUseFaceShape = true;

    /**
     * Adjusts the built-in face-shape filter live. A strength loaded from a resource is not
     * affected.
     */
    public void FaceShapeChange(ACFaceShapeFilter.FaceShapeType type, int value) {
        if (mFaceShapeFilter != null) {
            mFaceShapeFilter.setFaceShape(type, value);
        }
    }

    /**
     * Identifier of the most recent face request. ChangeFaceTask compares against it so that only
     * the latest request is applied.
     */
    private String mLastFaceId = null;

    /**
     * "face_null" removes the sticker and any loaded face-shape filter and goes back to the
     * built-in shape, all on the calling thread. Otherwise empty ids, a null faceDir or a repeat
     * of the current id are ignored. faceDir's path is the archive that gets unpacked.
     */
    public void FaceChange(File faceDir, String id, String md5) {


        if ("face_null".equals(id)) {
            mUseFaceShape = true;
            mEffectCamera.setFaceShapeFilter2(null);
            mEffectCamera.FaceUForPath(false, null);
            changeTarget(lastfilter);
            mLastFaceId = "face_null";
        } else {
            if (TextUtils.isEmpty(id) || faceDir == null) {
                return;
            }
            if (id.equals(mLastFaceId)) {
                return;
            }
            mLastFaceId = id;
            // The id is recorded before the archive is unpacked, so a faster later request makes
            // this task's result stale.
            new ChangeFaceTask(faceDir.getPath(), id, md5).execute();
        }
    }

    /**
     * Unpacks a face archive into the temporary cache directory under a folder named after the id,
     * then applies it according to the resource type found there.
     */
    private class ChangeFaceTask extends AsyncTask<Void, Void, Void> {
        private String mFile = null;
        private String mId = null;
        private File mDst = null;
        private String mMd5 = null;

        public ChangeFaceTask(String file, String id, String md5) {
            mFile = file;
            mId = id;
            mDst = new File(FileUtils.getTmpCacheDir(getContext()), mId);
            mMd5 = md5;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The md5 is handed to the decompressor together with the archive and destination.
            ZipUtils.Decompress(mFile, mDst.getPath(), false, mMd5);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Results from requests that have since been replaced by a newer FaceChange are
            // dropped.
            if (mId.equals(mLastFaceId)) {
                ACFaceResourceHelper.FaceResourceType t = mFaceResourceHelper.parseType(mDst.getPath());
                // A sticker-only resource keeps the built-in face shape. The two shape types
                // switch the chain to the filter loaded from the unpacked folder, with or without
                // the sticker.
                if (t == ACFaceResourceHelper.FaceResourceType.FaceU) {
                    mUseFaceShape = true;
                    mEffectCamera.setFaceShapeFilter2(null);
                    mEffectCamera.FaceUForPath(true, mDst.getPath());
                    changeTarget(lastfilter);
                }
                if (t == ACFaceResourceHelper.FaceResourceType.FaceU_FaceShape) {
                    mUseFaceShape = false;
                    mNomalFaceShapeFilter = mFaceResourceHelper.createFilterByPath(mDst.getPath(), true);
                    mEffectCamera.setFaceShapeFilter2(mNomalFaceShapeFilter);
                    mEffectCamera.FaceUForPath(true, mDst.getPath());
                    changeTarget(lastfilter);
                }
                if (t == ACFaceResourceHelper.FaceResourceType.FaceShape) {
                    mUseFaceShape = false;
                    mNomalFaceShapeFilter = mFaceResourceHelper.createFilterByPath(mDst.getPath(), true);
                    mEffectCamera.setFaceShapeFilter2(mNomalFaceShapeFilter);
                    changeTarget(lastfilter);
                    mEffectCamera.FaceUForPath(false, mDst.getPath());
                }
            }
        }
    }


    /**
     * Does nothing unless both the crop filter and the camera exist. Every stage is unlinked
     * before any is destroyed, so no stage keeps rendering into a destroyed one.
     */
    protected void cleanTarget() {
        if (cFilter != null && mEffectCamera != null) {
            synchronized (cFilter.getLockObject()) {
                cFilter.getTargets().clear();
            }
            if (mBeautiful != null) {
                synchronized (mBeautiful) {
                    mBeautiful.getTargets().clear();
                }
            }
            if (mFaceShapeFilter != null) {
                synchronized (mFaceShapeFilter) {
                    mFaceShapeFilter.getTargets().clear();
                }
            }
            synchronized (mEffectCamera.getLockObject()) {
                mEffectCamera.getTargets().clear();
            }
            mEffectCamera.destroy();

            cFilter.destroy();

            if (mBeautiful != null) {

                synchronized (mBeautiful.getLockObject()) {
                    mBeautiful.getTargets().clear();
                }
                mBeautiful.destroy();
            }
            if (mFaceShapeFilter != null) {
                synchronized (mFaceShapeFilter.getLockObject()) {
                    mFaceShapeFilter.getTargets().clear();
                }
                mFaceShapeFilter.destroy();
            }
            if (mNomalFaceShapeFilter != null) {
                synchronized (mNomalFaceShapeFilter.getLockObject()) {
                    mNomalFaceShapeFilter.getTargets().clear();
                }
                mNomalFaceShapeFilter.destroy();
            }
        }
    }

    /**
     * Rebuilds the whole chain. All outgoing links are cleared first, each under its lock, so no
     * stage is linked twice. The tail is built as crop to optional colour filter to screen and YUV
     * output. The head is built as camera to the chosen face-shape filter to optional beauty to
     * crop.
     */
    private void addTarget(BasicFilter filter) {
        if (mEffectCamera != null) {
            synchronized (mEffectCamera.getLockObject()) {
                mEffectCamera.getTargets().clear();
            }
            synchronized (cFilter.getLockObject()) {
                cFilter.getTargets().clear();
            }
            if (mBeautiful != null) {
                synchronized (mBeautiful.getLockObject()) {
                    mBeautiful.getTargets().clear();
                }
            }
            if (mFaceShapeFilter != null) {
                synchronized (mFaceShapeFilter.getLockObject()) {
                    mFaceShapeFilter.getTargets().clear();
                }
            }
            if (mNomalFaceShapeFilter != null) {
                synchronized (mNomalFaceShapeFilter.getLockObject()) {
                    mNomalFaceShapeFilter.getTargets().clear();
                }
            }


            if (filter == null) {
                cFilter.addTarget(mScreen);
                cFilter.addTarget(mYuvOutput);
            } else {
                cFilter.addTarget(filter);
                filter.addTarget(mScreen);
                filter.addTarget(mYuvOutput);
            }

            // r follows the last stage linked so far, so the beauty filter or the crop attaches
            // after the face-shape stage, or after the camera if there is none.
            GLTextureOutputRenderer r = mEffectCamera;

            if (!mUseFaceShape && mNomalFaceShapeFilter != null) {
                mEffectCamera.addTarget(mNomalFaceShapeFilter);
                r = mNomalFaceShapeFilter;
            } else {
                if (mFaceShapeFilter != null) {
                    mEffectCamera.addTarget(mFaceShapeFilter);
                    r = mFaceShapeFilter;
                }
            }

            if (mBeautiful != null) {
                r.addTarget(mBeautiful);
                mBeautiful.addTarget(cFilter);
            } else {
                r.addTarget(cFilter);
            }

        }

    }

    /**
     * Needs the view's layout params to be AbsoluteLayout params. The small view is centred on the
     * last raw touch point: a touch at x=500 with a width of 360 gives x=320. A coordinate of
     * exactly 0 is used as is, without the offset.
     */
    private void changeViewSize(View v, boolean small) {
        if (v != null) {
            int w = BigVideoWidth;
            int h = BigVideoHeight;
            if (small) {
                w = mSmallWidth;
                h = mSmallHeight;
            }

            AbsoluteLayout.LayoutParams l = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
            l.height = h;
            l.width = w;
            if (small) {
                l.x = mLastRawX == 0 ? (int) mLastRawX : (int) mLastRawX
                        - mSmallWidth / 2;
                l.y = mLastRawY == 0 ? (int) mLastRawY : (int) mLastRawY
                        - mSmallHeight / 2;
            } else {
                l.x = BigX;
                l.y = BigY;
            }
            v.setLayoutParams(l);
        }
    }


    /**
     * The camera may already have been destroyed by cleanTarget in onDestroyView, which runs
     * before this. Clearing isPauseVideo stops a later resume from rebuilding.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        if (mEffectCamera != null) {
            mEffectCamera.destroy();
        }
        isPauseVideo = false;
        Log.d(TAG, "onDestroy end");
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        cleanTarget();
        super.onDestroyView();
        Log.d(TAG, "onDestroyView end");

    }

    /**
     * switchPress blocks a re-entrant call during the switch. Errors are swallowed. The crop's
     * rotation is reset and the chain is relinked for the new camera.
     */
    public void switchCamera() {
        if (!switchPress) {
            switchPress = true;
            try {
                if (mEffectCamera != null) {
                    mEffectCamera.switchCamera();
                    cFilter.resetCurRotation();
                    changeTarget(lastfilter);
                }
            } catch (Exception e) {
            }
            switchPress = false;
        }

    }

    protected boolean startPic = false;
    protected boolean hasStartPic = false;
    protected String mPicFile = null;
    protected TakePicCallBack mTakePicCallBack = null;

    /**
     * Only arms the flags. The next frame from the YUV output starts the capture. The request is
     * refused and returns false while a capture is pending or recording is on.
     */
    public boolean takePic(String dst, TakePicCallBack callback) {
        if (startPic || startRecorder) {
            return false;
        }
        startPic = true;
        mPicFile = dst;
        mTakePicCallBack = callback;
        return true;
    }


    protected LocalVideoSongStudio mLocalSongStudio = null;

    /**
     * While true, every output frame is also pushed to mLocalSongStudio, if one is set.
     */
    protected boolean startRecorder = false;
    protected Song mSong = null;

    /**
     * filters must already be filled. Only local entries are applied, and their id is used as the
     * position in the supported filter list. The saved beauty level is then applied through
     * BeautyChange.
     */
    protected void initDefault() {
        FilterZip f = filters.get(GlobalConfig.getFilterConfiguration(mParentActivity));
        if (f != null) {
            if (f.isLocal) {
                changeFilterClass(f.getId());
            }
        }
        BeautyChange(GlobalConfig.getBeautyConfiguration(getContext()));
    }


    protected VideoView mVideoPreview = null;


}
