/*
 * Shows a live camera preview as a drawing-pad layer, with beauty, exposure, zoom, flash, focus
 * and face-detection controls, sub-layers and swipe-to-change-filter slides. The camera is held by
 * a CameraHolder made in the constructor. The CameraController that adjusts it is created in
 * ensureEffects and rebuilt on each camera switch, and every access to it goes through
 * controllerLock. ensureEffects must run before drawing, since it signals frameLock, which
 * isReadyToDraw waits on. Each frame, runOldAnimations renders the camera texture and feeds
 * sub-layers and slides, then draw2 places the result with the layer transform.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.RectF;
import android.hardware.Camera;
import android.opengl.Matrix;
import android.os.Handler;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.util.List;

public class CameraLayer extends Layer {
    private final Context context;
    /**
     * Monitor for the handshake between ensureEffects, which sets frameReady and notifies, and
     * isReadyToDraw, which waits for it.
     */
    private Object frameLock = new Object();
    private final VertexBuffer baseLayer = new VertexBuffer(VertexShape.VERTICES);
    private volatile boolean frameReady = false;
    private int state = 0;
    private CameraHolder cameraHolder;
    private LanSongFilter filter = null;
    private CameraController cameraController = null;
    /**
     * Guards cameraController, which changeCamera and release replace or drop. It also guards the
     * face-detection settings kept below, so that a camera switch can restart detection.
     */
    private Object controllerLock = new Object();
    /**
     * Set by configureCamera and read only in ensureEffects, so it takes effect only if it is set
     * before the effects are built.
     */
    private boolean highResPreview = false;
    private SubLayerManager subLayerManager;
    private SlideManager slideManager;
    /**
     * Orthographic projection over pad pixels with the origin at bottom-left, built in
     * ensureEffects.
     */
    private float[] projectionMatrix = new float[16];
    /**
     * True after applyLayerMirror and false after clearLayerCoord. draw2 reads it to choose
     * between a reset transform with sub-layers and slides active, or an unflipped transform with
     * them suspended.
     */
    private boolean paused = false;
    private boolean faceDetectEnabled = false;
    private Handler faceDetectHandler = null;
    private int faceDetectInterval = 0;
    private List slideFilters;
    private SlideLayer slideLeftLayer;
    private SlideLayer slideRightLayer;
    private onCameraLayerTextureIdListener textureIdListener;

    /**
     * Position in slideFilters of the filter last chosen by a slide; -1 means none yet, and
     * setSlideFilterArray resets it to -1.
     */
    private int slideIndex = -1;

    protected CameraLayer(Context context, boolean front, int w, int h, LanSongFilter filter, DrawPadUpdateMode updateMode) {
        super(w, h, null, updateMode);
        this.filter = filter;
        this.context = context;

        this.transform = new LayerTransform(baseLayer);
        cameraHolder = new CameraHolder(context, front, w, h);
        subLayerManager = new SubLayerManager(w, h, 2);

        slideManager = new SlideManager(w, h);
    }

    /**
     * Steps slideIndex forward with wrap-around and returns that filter, or null when no slide
     * filters are set. The bounds check also resets an index left out of range after the list
     * shrank. With three filters, index -1 gives filter 0 and index 2 wraps back to 0.
     */
    private LanSongFilter nextSlideFilter() {
        if (slideFilters != null && slideFilters.size() > 0) {
            slideIndex++;
            if (slideIndex > (slideFilters.size() - 1) || slideIndex < 0) {
                slideIndex = 0;
            }
            return (LanSongFilter) slideFilters.get(slideIndex);
        }
        return null;
    }

    /**
     * Steps slideIndex backward with wrap-around, the mirror of nextSlideFilter: with three
     * filters, index -1 or 0 lands on 2. Returns null when no slide filters are set.
     */
    private LanSongFilter ensureBaseSize() {
        if (slideFilters != null && slideFilters.size() > 0) {
            slideIndex--;
            if (slideIndex > (slideFilters.size() - 1) || slideIndex < 0) {
                slideIndex = slideFilters.size() - 1;
            }
            return (LanSongFilter) slideFilters.get(slideIndex);
        }
        return null;
    }

    /**
     * Builds the camera-side state once the pad size is known: it applies the preview mode and
     * filter, creates the controller for the current camera, and sizes the layer to half the pad
     * in each direction. Example: a 720x1280 pad gives a 360x640 layer centred at (360, 640). It
     * ends by waking any thread blocked in isReadyToDraw.
     */
    @Override
    protected final int ensureEffects() {
        super.ensureEffects();
        // Passes the flag stored by configureCamera to the holder before the controller is built
        // from the holder's camera.
        cameraHolder.setHighResPreview(highResPreview);
        // Routes the constructor's filter through setFilter, so the holder gets the first chance
        // to take it.
        setFilter(filter);
        synchronized (controllerLock) {
            cameraController = new CameraController(context, cameraHolder.getCamera(), cameraHolder.isFront());
            cameraController.setPreviewSize(padWidth, padHeight);
        }

        // 正交矩阵..
        Matrix.orthoM(projectionMatrix, 0, 0f, (float) padWidth, 0f, (float) padHeight, -1f, 1f);
        transform.setCenter(padWidth / 2f, padHeight / 2f);
        layerWidth = padWidth / 2;
        layerHeight = padHeight / 2;
        transform.setScale(layerWidth, layerHeight);

        // Replays transform changes queued in Layer after the default centre and scale are set, so
        // the defaults do not overwrite them.
        applyPendingTransform();
        subLayerManager.setSize(layerWidth, layerHeight);
        slideManager.setSize(layerWidth, layerHeight);

        int width;
        int height;
        // Base size is a fixed 1280x720 in high-resolution mode; otherwise it is half the pad, the
        // same as the layer size.
        if (highResPreview) {
            width = 1280;
            height = 720;

        } else {
            width = padWidth / 2;
            height = padHeight / 2;
        }
        this.setBaseSize(width, height);

        synchronized (frameLock) {
            frameReady = true;
            frameLock.notify();
        }
        return 0;
    }

    /**
     * The preview flag is only stored here and is used by the next ensureEffects, so call this
     * before that runs.
     */
    protected final void configureCamera(final int id, final boolean highResPreview) {
        this.cameraHolder.setCameraId(id);
        this.highResPreview = highResPreview;
    }

    /**
     * Offers the filter to the camera holder first, and only when the holder declines does the
     * normal Layer filter path take it. Returns true in the holder case.
     */
    @Override
    protected final boolean setFilter(LanSongFilter filterInput) {
        boolean canApplay = cameraHolder.setFilter(filterInput);
        if (!canApplay)
            return super.setFilter(filterInput);

        return true;
    }

    /**
     * Returns null once release has cleared the holder or the sub-layer manager.
     */
    public SubLayer addSubLayer() {
        if (cameraHolder != null) {
            if (subLayerManager != null) {
                return subLayerManager.addSubLayer();
            }
        }
        return null;
    }

    public SubLayer addSubLayerShareMainFilter(boolean isShareMainFilter) {
        if (cameraHolder != null) {
            if (subLayerManager != null) {
                return subLayerManager.addSubLayerWithMainFilter(isShareMainFilter);
            }
        }
        return null;
    }

    /**
     * The beauty, exposure, flash, focus and zoom calls below all lock controllerLock. While no
     * controller exists, before ensureEffects or after release, they do nothing or return 0 or
     * false.
     */
    public void adjustBeautyHigh() {
        synchronized (controllerLock) {
            if (cameraController != null) {
                cameraController.increaseBeauty();
            }
        }
    }

    public void adjustBeautyLow() {
        synchronized (controllerLock) {
            if (cameraController != null) {
                cameraController.decreaseBeauty();
            }
        }
    }

    /**
     * 调高一点曝光值. 分为N个等级. 每次调节1个等级.
     */
    public void adjustExposureHigh() {
        synchronized (controllerLock) {
            if (cameraController != null) {
                cameraController.increaseExposure();
            }
        }
    }

    /**
     * 调低一点曝光值. 分为N个等级. 每次调节1个等级.
     */
    public void adjustExposureLow() {
        synchronized (controllerLock) {
            if (cameraController != null) {
                cameraController.decreaseExposure();
            }
        }
    }

    /**
     * Takes this frame's camera texture and lets the texture-id listener swap in its own texture,
     * given the pad size. It renders that texture through the layer's filters, then hands
     * sub-layers both the source and the filtered texture. Slides get only the source, so each can
     * apply its own filter to the raw frame.
     */
    @Override
    protected final void runOldAnimations() {
        int sourceTextureId = cameraHolder.getTextureId();

        if (textureIdListener != null) {
            sourceTextureId = textureIdListener.onCamereaLayerTexture(sourceTextureId, this.padWidth, this.padHeight);
        }

        renderTexture(sourceTextureId);

        subLayerManager.drawWithTexture(sourceTextureId, getCurrentTexture());
        slideManager.drawSlides(sourceTextureId);
    }

    /**
     * Chooses the transform and sub-layer state from paused and draws the filtered texture only
     * while the layer is in display range. Sub-layers and slides always end their frame, drawn or
     * not.
     */
    @Override
    protected final void draw2() {
        if (!paused) {
            transform.resetTransform();
            subLayerManager.enableSubLayers();
            slideManager.enableSlides();
        } else {
            transform.setFlip(false, false);
            subLayerManager.suspendSubLayers();
            slideManager.suspendSlides();
        }

        if (isInDisplayRange()) {
            transform.draw(colorEffects, projectionMatrix, getCurrentTexture());
        }

        subLayerManager.endFrame();
        slideManager.endFrame();
    }

    /**
     * Drops any open slide and moves slideIndex back over the step the slide took, so a new slide
     * in the same direction picks the same filter. With three filters, a left slide moves -1 to 0
     * and cancelling moves 0 to 2; from there the next left slide again lands on 0.
     */
    public void cancelSlideFilter() {
        if (slideRightLayer != null) {
            nextSlideFilter();
        } else {
            ensureBaseSize();
        }
        slideManager.recycleSlide(slideRightLayer);
        slideManager.recycleSlide(slideLeftLayer);
        this.slideRightLayer = null;
        this.slideLeftLayer = null;
    }

    /**
     * 切换前置或后置摄像头.
     */
    public void changeCamera() {
        // The whole switch runs under controllerLock, so no other call reaches a released
        // controller. The new controller is built for the new camera and given the pad size, then
        // face detection restarts with the stored handler and interval. The nested lock in
        // startFaceDetect is allowed because Java monitors are reentrant.
        synchronized (controllerLock) {
            if (cameraController != null) {
                cameraController.release();
                cameraController = null;
            }

            if (cameraHolder != null) {
                cameraHolder.switchCamera();

                cameraController = new CameraController(context, cameraHolder.getCamera(), cameraHolder.isFront());

                if (cameraController != null) {
                    cameraController.setPreviewSize(padWidth, padHeight);
                }
                if (faceDetectEnabled && faceDetectHandler != null) {
                    startFaceDetect(faceDetectHandler, faceDetectInterval);
                }
            }
        }
    }

    public void changeFlash() {
        synchronized (controllerLock) {
            if (cameraController != null) {
                cameraController.toggleFlash();
            }
        }
    }

    /**
     * Returns true at once when ensureEffects has already signalled. Otherwise returns false if
     * ensureEffects does not signal within 1000 ms. An interrupt ends the wait early and is
     * ignored.
     */
    @Override
    protected final boolean isReadyToDraw() {
        synchronized (frameLock) {
            if (!frameReady) {
                try {
                    frameLock.wait(1000);
                } catch (InterruptedException e) {
                }
            }
        }
        return frameReady;
    }

    /**
     * Commits the slide: it applies the filter at slideIndex to this layer, drops both slides and
     * returns that filter. A slide must have chosen a filter first; with slideFilters null or
     * slideIndex still -1, the get call throws.
     */
    public LanSongFilter didSlideFilter() {
        LanSongFilter tempFilter = (LanSongFilter) slideFilters.get(slideIndex);
        switchFilterTo(tempFilter);

        slideManager.recycleSlide(slideRightLayer);
        slideManager.recycleSlide(slideLeftLayer);
        this.slideRightLayer = null;
        this.slideLeftLayer = null;
        return tempFilter;
    }

    /**
     * focus到某一个地方.
     */
    public void doFocus(int x, int y) {
        synchronized (controllerLock) {
            if (cameraController != null) {
                cameraController.focusAt(x, y);
            }
        }
    }

    @Override
    protected final void onInit() {

        // Starts the camera preview; after release the holder is null and this does nothing.
        if (cameraHolder != null) {
            cameraHolder.startPreview();
        }
    }

    @Override
    protected final boolean canRender() {
        return true;
    }

    public boolean flashEnable() {
        synchronized (controllerLock) {
            if (cameraController != null) {
                return cameraController.isFlashOn();
            }
            return false;
        }
    }

    @Override
    protected final boolean canUpdate() {
        return false;
    }

    /**
     * Reads the holder under controllerLock, which release also holds while nulling it.
     */
    public Camera getCamera() {
        synchronized (controllerLock) {
            if (cameraHolder != null) {
                return cameraHolder.getCamera();
            }
        }
        return null;
    }

    public int getMaxExposure() {
        synchronized (controllerLock) {
            if (cameraController != null) {
                return cameraController.getMaxExposure();
            } else {
                return 0;
            }
        }
    }

    public int getMinExposure() {
        synchronized (controllerLock) {
            if (cameraController != null) {
                return cameraController.getMinExposure();
            } else {
                return 0;
            }
        }
    }

    public int getPreviewHeight() {
        if (cameraHolder != null) {
            return cameraHolder.getPreviewHeight();
        } else {
            return 0;
        }
    }

    public int getPreviewWidth() {
        if (cameraHolder != null) {
            return cameraHolder.getPreviewWidth();
        } else {
            return 0;
        }
    }

    /**
     * Returns -666 once the holder has been released.
     */
    public int getWorkMode() {
        if (cameraHolder != null) {
            return cameraHolder.getWorkMode();
        }
        return -666;
    }

    public int getZoom() {
        synchronized (controllerLock) {
            if (cameraController != null) {
                return cameraController.getZoom();
            } else {
                return 0;
            }
        }
    }

    /**
     * Does not call the Layer version; it only sets paused, which draw2 acts on. clearLayerCoord
     * below undoes it the same way.
     */
    @Override
    protected final void applyLayerMirror() {
        paused = true;
    }

    @Override
    protected final void clearLayerCoord() {
        paused = false;
    }

    public boolean isFlashEnable() {
        synchronized (controllerLock) {
            if (cameraController != null) {
                return cameraController.isFlashOn();
            }
            return false;
        }
    }

    public boolean isFront() {
        if (cameraHolder != null) {
            return cameraHolder.isFront();
        }
        return false;
    }

    public boolean isPreviewing() {
        if (cameraHolder != null) {
            return cameraHolder.isPreviewing();
        }
        return false;
    }

    public boolean isSlideFilterEnable() {
        if (slideFilters != null && slideFilters.size() > 0) {
            return true;
        }
        return false;
    }

    public boolean isZoomSupported() {
        synchronized (controllerLock) {
            if (cameraController != null) {
                return cameraController.isZoomSupported();
            }
            return false;
        }
    }

    /**
     * Lets sub-layers and slides apply their own pending changes after Layer's. The null check
     * covers the sub-layer manager that release clears.
     */
    @Override
    protected final void applyPendingChanges() {
        super.applyPendingChanges();
        if (subLayerManager != null) {
            subLayerManager.applyPending();
        }
        if (slideManager != null) {
            slideManager.applyPending();
        }
    }

    protected final boolean releaseFilterNodes() {
        return cameraHolder.isOpen();
    }

    /**
     * Releases Layer first, then under controllerLock the camera holder, controller and sub-layer
     * manager. Each is nulled, so later public calls return their defaults.
     */
    @Override
    protected void release() {
        super.release();
        synchronized (controllerLock) {
            if (cameraHolder != null) {
                cameraHolder.release();
                cameraHolder = null;
            }
            if (cameraController != null) {
                cameraController.release();
                cameraController = null;
            }
            if (subLayerManager != null) {
                subLayerManager.release();
                subLayerManager = null;
            }
        }

        LSOLog.d("CameraLayer  released...");
    }

    public void removeAllSubLayer() {
        if (subLayerManager != null) {
            subLayerManager.removeAll();
        }
    }

    public void removeSubLayer(SubLayer layer) {
        if (layer != null && subLayerManager != null) {
            subLayerManager.removeSubLayer(layer);
        }
    }

    public void resetExposureValue() {
        synchronized (controllerLock) {
            if (cameraController != null) {
                cameraController.resetExposure();
            }
        }
    }

    /**
     * 根据已有的范围,调整曝光值.
     */
    public void setBeautyBrightness(int value) {
        synchronized (controllerLock) {
            if (cameraController != null) {
                cameraController.setBrightness(value);
            }
        }
    }

    public void setExposureValue(int value) {
        synchronized (controllerLock) {
            if (cameraController != null) {
                cameraController.setBrightness(value);
            }
        }
    }

    /**
     * Enabling is skipped when motion focus is already on; disabling is always passed on.
     */
    public void setMotionFocus(boolean motion) {
        synchronized (controllerLock) {
            if (cameraController != null) {
                if (motion) {
                    if (!cameraController.isMotionFocus()) {
                        cameraController.enableMotionFocus();
                    }
                }
                if (!motion) {
                    cameraController.disableMotionFocus();
                }
            }
        }
    }

    public void setOnCameraLayerPreviewListener(onCameraLayerPreviewListener previewListener) {
        if (cameraHolder != null) {
            cameraHolder.setPreviewListener(previewListener);
        }
    }

    /**
     * The listener is called in every runOldAnimations and may return a different texture id to
     * draw instead of the camera's.
     */
    public void setOnCameraLayerTextureIdListener(onCameraLayerTextureIdListener listener) {
        textureIdListener = listener;
    }

    /**
     * Scale is relative to layerWidth and layerHeight, which ensureEffects sets to half the pad.
     * Scale 1 on a 720x1280 pad gives 360x640, the size ensureEffects starts with.
     */
    @Override
    public void setScale(float scale) {
        if (transform != null) {
            transform.setScale(layerWidth * scale, layerHeight * scale);
        }
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        if (transform != null) {
            transform.setScale(layerWidth * scaleX, layerHeight * scaleY);
        }
    }

    /**
     * Keeps a reference to the caller's list rather than a copy. A null or empty argument clears
     * the list held before, which may be the caller's own. The index always returns to -1, so the
     * next slide starts from the first or last filter.
     */
    public void setSlideFilterArray(List slideFiltersList) {
        if (slideFiltersList != null && slideFiltersList.size() > 0) {
            this.slideFilters = slideFiltersList;
        } else if (slideFilters != null) {
            this.slideFilters.clear();
        }
        slideIndex = -1;
    }

    public void setZoom(int level) {
        synchronized (controllerLock) {
            if (cameraController != null) {
                cameraController.setZoom(level);
            }
        }
    }

    /**
     * 向左滑动过渡到下一个滤镜, 取值0.0f-1.0f
     */
    public void slideFilterToLeft(float hruler) {
        // The left slide is created, sized and placed like this layer, and given the next filter
        // only on the first call of a gesture. Later calls only move its visible edge, and values
        // of hruler outside 0 to 1 are ignored.
        if (slideFilters != null) {
            if (slideLeftLayer == null) {
                slideLeftLayer = slideManager.createSlide(new VertexBuffer(VertexShape.VERTICES));
                slideLeftLayer.setScaledValue(getLayerWidth(), getLayerHeight());
                slideLeftLayer.setPosition(getPositionX(), getPositionY());
                slideLeftLayer.switchFilterTo(nextSlideFilter());
            }

            if (slideLeftLayer != null && hruler >= 0 && hruler <= 1) {
                slideLeftLayer.setVisibleRect(hruler, 1, 0, 1);
            }
        }
    }

    /**
     * 向右滑动过渡到上一个滤镜, 取值0.0f-1.0f
     */
    public void slideFilterToRight(float hruler) {
        // Same as the left slide, but it takes the previous filter through the backward step, and
        // hruler sets the other edge of the visible rect.
        if (slideFilters != null) {
            if (slideRightLayer == null) {
                slideRightLayer = slideManager.createSlide(new VertexBuffer(VertexShape.VERTICES));
                slideRightLayer.setScaledValue(getLayerWidth(), getLayerHeight());
                slideRightLayer.setPosition(getPositionX(), getPositionY());
                slideRightLayer.switchFilterTo(ensureBaseSize());
            }

            // 设置hruler的值.

            if (slideRightLayer != null && hruler >= 0 && hruler <= 1) {
                slideRightLayer.setVisibleRect(0, hruler, 0, 1);
            }
        }
    }

    /**
     * Stores the handler and interval only when a controller exists, so changeCamera can restart
     * detection. Otherwise it returns false and stores nothing.
     */
    public boolean startFaceDetect(Handler callbackHandler, int callbackInterval) {
        synchronized (controllerLock) {
            if (cameraController != null) {
                faceDetectEnabled = true;
                faceDetectHandler = callbackHandler;
                faceDetectInterval = callbackInterval;
                return cameraController.startFaceDetect(callbackHandler, callbackInterval);
            }
        }
        return false;
    }

    public void startPreview() {
    }

    /**
     * Clears the stored settings even without a controller, so a later camera switch does not
     * restart detection.
     */
    public void stopFaceDetect() {
        synchronized (controllerLock) {
            faceDetectEnabled = false;
            faceDetectHandler = null;
            faceDetectInterval = 0;
            if (cameraController != null) {
                cameraController.stopFaceDetect();
            }
        }
    }

    public void stopPreview() {
    }

    public boolean supportFocus() {
        synchronized (controllerLock) {
            if (cameraController != null) {
                return cameraController.supportFocus();
            }
        }
        return false;
    }

    /**
     * Scans every camera id with one reused CameraInfo and returns true on the first back-facing
     * camera. Any exception from the camera calls gives false.
     */
    public static boolean isSupportBackCamera() {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            int cameraCount = Camera.getNumberOfCameras();
            for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
                Camera.getCameraInfo(camIdx, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same scan as isSupportBackCamera, looking for a front-facing camera.
     */
    public static boolean isSupportFrontCamera() {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            int cameraCount = Camera.getNumberOfCameras();
            for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
                Camera.getCameraInfo(camIdx, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void faceMapRect(RectF rect) {
        CameraController.mapRect(rect);
    }

}
