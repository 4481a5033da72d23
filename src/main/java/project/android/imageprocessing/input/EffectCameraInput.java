/*
 * Provides a camera preview source for the image-processing pipeline, and also tracks faces and
 * draws face effects over each frame. Once the GL context exists, initWithGLContext opens the
 * camera and streams its preview into an external texture through a SurfaceTexture. Each
 * frame-available signal requests a render, in which drawFrame latches the new image and the
 * shader samples it through the texture's transform matrix. In parallel, each NV21 preview
 * callback is copied into a one-slot queue, and a single background thread downsizes and rotates
 * the newest frame, runs the face tracker and pushes the landmarks onto m_draw_eff.stack_faces
 * under stack_lock. After each draw, drawEffect copies the newest landmarks under that same lock,
 * feeds an optional face-shape filter and draws the selected sticker or mask effect.
 */
package project.android.imageprocessing.input;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.bralefen.ACDrawEff2;
import com.bralefen.ACEffectManager;
import com.bralefen.effsurpport.Drawable2d;
import com.bralefen.effsurpport.MaskManager;
import com.bralefen.effsurpport.Sprite2d;
import com.bralefen.effsurpport.Texture2dProgram;
import com.bralefen.jni.LibYuv;
import com.qihoo.faceapi.util.QhFaceInfo;
import com.belrolia.mengliao.camerautils.CameraHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import project.android.imageprocessing.GLRenderer;
import project.android.imageprocessing.acface.ACFaceResourceHelper;
import project.android.imageprocessing.acface.ACFaceShapeFilter;
import project.android.imageprocessing.acface.FaceShapeFilter;
import project.android.imageprocessing.output.YUVOutput;

/**
 * RGBA Data 输出  增加人脸检测 以及人脸特效
 * 
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class EffectCameraInput extends GLTextureOutputRenderer implements SurfaceTexture.OnFrameAvailableListener, Camera.PreviewCallback {

    private static final String TAG = "EffectCameraInput";

    private GLSurfaceView view;
    private Camera camera;
    private SurfaceTexture camTex;
    private CameraHelper mCameraHelper;
    private int matrixHandle;
    /**
     * Receives the SurfaceTexture transform in passShaderValues on every frame and is then
     * uploaded to u_Matrix; the same array is reused each time.
     */
    private float[] matrix = new float[16];
    private static final String UNIFORM_CAM_MATRIX = "u_Matrix"; // 矩阵
    /**
     * The overlay and detection math assume a portrait frame 480 wide by 640 high; createCamera
     * requests the preview as 640 by 480.
     */
    private static final int Preview_Height = 640;
    private static final int Preview_Width = 480;

    private BitmapOutput mBitmapout = null;


    // Models that use auto focus mode

    static {
        // Turns on auto focus only for device models whose name contains one of the listed
        // strings, except those containing SM-N9008; every other device gets false, and
        // setCameraFocusMode then falls through to continuous-video or infinity focus.
        if( Build.MODEL.contains("GT-I9505") || Build.MODEL.contains("GT-I9506") || Build.MODEL.contains("GT-I9500")
             || Build.MODEL.contains("SGH-I337") || Build.MODEL.contains("SGH-M919") || Build.MODEL.contains("SCH-I545")
             || Build.MODEL.contains("SPH-L720") || Build.MODEL.contains("GT-I9508") || Build.MODEL.contains("SHV-E300")
             || Build.MODEL.contains("SCH-R970") || Build.MODEL.contains("SM-N900") || Build.MODEL.contains("LG-D801")
              ) {
            if( !Build.MODEL.contains("SM-N9008")) {
                bAutoFocus = true;
            } else {
                bAutoFocus = false;
            }
        } else {
            bAutoFocus = false;
        }

    }
    private Sprite2d mRect;
    private Drawable2d mRectDrawable;
    /**
     * Orthographic projection spanning 0..480 in x and 0..640 in y, filled by initFace and passed
     * to the effect draw calls; it is static, so all instances share one matrix.
     */
    public static float[] mDisplayProjectionMatrix = new float[16]; // 用于显示投影
    Texture2dProgram mTextureProgram;
    public static boolean bAutoFocus;


    /**
     * Downscale factor for detection: the tracker sees 480/4 by 640/4 = 120 by 160 images, and the
     * same factor is passed to both scale arguments of the draw calls.
     */
    private int m_n_face_detected_scale = 4; // 缩放倍数  摄像头数据缩放系数  左视也是这个系数
    private int m_n_watch_scale = 2; //回看过程中 缩放倍数


    private Activity mActivity = null;
    /**
     * Display rotation in degrees, read from CameraHelper before each camera open; it is used for
     * setDisplayOrientation and as the base rotation for detection frames.
     */
    int m_n_rotation_degree = 0;
    ACEffectManager effectManager = new ACEffectManager();
    
    MaskManager mask_manager = new MaskManager();
    ACFaceResourceHelper mFaceResourceHelper = new ACFaceResourceHelper();
    private boolean mFaceEff = true;

    /**
     * Failed camera starts counted by initWithGLContext over this object's lifetime.
     */
    private int initNum = 0;


    /**
     * Starts as the back camera; the constructor moves it to the front camera when one exists.
     */
    private int mCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;


    // 人脸跟踪
    ExecutorService face_dectect_thread_exec = Executors.newSingleThreadExecutor();
    /**
     * Reusable 120 by 160 I420 buffer for the rotated, downscaled frame, allocated on first use
     * and written only by the single detection thread.
     */
    byte[] data_rotate_scale = null;  // 镜像图像 缓存
    /**
     * Holds at most one frame: onPreviewFrame replaces any frame not yet taken, so detection works
     * on the newest preview and never builds a backlog.
     */
    ArrayBlockingQueue<byte[]> m_yuv_buff = new ArrayBlockingQueue<byte[]>(1);
    /**
     * Fetched from m_draw_eff on the first preview frame and used only by the detection thread.
     */
    ACDrawEff2.QhTracker m_qh_tracker = null; // 360人脸相关指针
    ACDrawEff2 m_draw_eff = new ACDrawEff2();//绘制

    /**
     * Optional shape filters fed with landmarks by drawEffect; when both are set, only
     * mFaceShapeEffect2 is fed.
     */
    ACFaceShapeFilter mFaceShapeEffect=null;
    FaceShapeFilter mFaceShapeEffect2=null;
    ACFaceResourceHelper mFaceShapeHelper = new ACFaceResourceHelper();
    int mHasCopy=10;



    /**
     * The view is kept for requesting renders and queuing GL work, and the activity for display
     * orientation and loading effect configs; the camera itself is not opened until
     * initWithGLContext runs.
     */
    public EffectCameraInput(GLSurfaceView view,Activity act) {
        this.mCameraHelper = new CameraHelper(view.getContext());
        this.view = view;
        if (this.mCameraHelper.hasFrontCamera()) {
            this.mCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        mActivity = act;

        // 追加绘图函数 人脸跟踪 特效绘制 线程里面调用
        this.setDrawFrame(new GLRenderer.DrawAffter() {

            @Override
            public void drawFrame() {
                //只绘制在绘制源之上的视的特效。
                drawEffect();
            }

        });
    }


    /**
     * Builds the projection, and only on the first call the rectangle sprite and texture program
     * used by the effect draw calls; the null checks let retries reuse them.
     */
    private void initFace() {

        // GLES2.0
        Matrix.orthoM(mDisplayProjectionMatrix, 0, 0, Preview_Width, 0, Preview_Height,
                -1, 1);

        if (mRectDrawable == null) {
            mRectDrawable = new Drawable2d(Drawable2d.Prefab.RECTANGLE);
        }
        if (mRect == null) {
            mRect = new Sprite2d(mRectDrawable);
        }
        if (mTextureProgram == null) {
            mTextureProgram = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D);
        }
    }

    public int getmCurrentCameraId() {
        return mCurrentCameraId;
    }

    public void setmCurrentCameraId(int mCurrentCameraId) {

        this.mCurrentCameraId = mCurrentCameraId;
    }

    /**
     * Binds the camera texture to unit 0, matching the sampler value 0 set in passShaderValues; an
     * OES texture must be bound to the external target, not GL_TEXTURE_2D.
     */
    private void bindTexture() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture_in);

    }

    @Override
    public void destroy() {
        super.destroy();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (camTex != null) {
            camTex.release();
            camTex = null;
        }
        if (texture_in != 0) {
            int[] textures = new int[1];
            textures[0] = texture_in;
            GLES20.glDeleteTextures(1, textures, 0);
            texture_in = 0;
        }
        mActivity = null;
    }

    @Override
    public void onDrawFrame() {
        super.onDrawFrame();
    }

    @Override
    protected void drawFrame() {

        // 渲染视频
        camTex.updateTexImage();
        // The updateTexImage call just above latches the newest camera image into texture_in and
        // refreshes its transform; it must come before the parent draw, or the previous image
        // would be drawn again.
        super.drawFrame();


    }

    /**
     * Receives a decoded Bitmap and its size from the toImage helpers.
     */
    public interface BitmapOutput {
        void onBitmapout(int previewSizeWidth,int previewSizeHeight, Bitmap buffer);
    }

    public void setYuvOutput(YUVOutput _yuv){

    }

    public void setBitmapout(BitmapOutput _bitmapout) {
        mBitmapout = _bitmapout;
    }

    /**
     * 切换特效
     * @param path 特效路径
     * @param faceType 类型
     */
    public void ChageFace(String path,int faceType){
        // Clears the draw cache and both managers first, so a failed parse or an unknown faceType
        // leaves no old effect loaded; faceType 1 loads a sticker config, 2 a mask config, and any
        // other value only clears.
        m_draw_eff.ClearCache();
        effectManager.clear();
        mask_manager.clear();
        if (faceType == 1) {
            // Any non-zero return is treated as failure, and the manager is cleared again before
            // its PNG total is read for the cache size.
            int n_ret = effectManager.parseFaceConfig(mActivity,path);
            if(n_ret != 0){
                effectManager.clear();
            }
            Log.e(TAG, "effectManager path: " + path +"; n_ret: " + n_ret + "; png_total: "+ effectManager.GetPngTotalNum());
            m_draw_eff.SetCacheNum(effectManager.GetPngTotalNum());
            m_draw_eff.SetUseEffMask(false);
        } else if (faceType == 2) {
            if(mask_manager.ParseConfig(mActivity, path) != 0){
                mask_manager.clear();
            }
            // Switches drawEffect to the mask path.
            m_draw_eff.SetUseEffMask(true);
        }
    }

    /**
     * 设置特效是否可用
     * @param use 是否启用特效
     * @param path 特效路径
     *
     */
    public void FaceUForPath(boolean use, final String path) {
        // Disabling only flips flags, on the caller's thread; enabling is queued to the GL thread,
        // where drawEffect also runs, so the managers are reloaded between frames and not during a
        // draw.
        if (!use) {
            m_draw_eff.SetUseEff(false);
            m_draw_eff.SetUseEffMask(false);
        } else {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // The effect type is derived from the path, and the effect is loaded before
                    // drawing is switched on.
                    int faceType = ACDrawEff2.parseFaceType(path);
                    ChageFace(path,faceType);
                    m_draw_eff.SetUseEff(true);
                }
            });
        }

    }

    private void drawEffect() { //人脸特效：取最新检测到的人脸关键点，再进行绘制特效
        if(isFaceEff()) {
            int face_w = 0;
            int face_h = 0;
            PointF[] face_points = null;
            // Reads the newest landmarks under stack_lock, which the detection thread holds while
            // pushing and mirroring; the points are deep-copied, so drawing uses its own PointF
            // objects after the lock is released.
            synchronized (m_draw_eff.stack_lock) {
                if(m_draw_eff.stack_faces.size() > 0) {
                    face_points = m_draw_eff.stack_faces.peek();
                    {
                        PointF[] face_points2 = new PointF[face_points.length];
                        for (int i = 0; i < face_points.length; i++) {
                            face_points2[i] = new PointF();
                            face_points2[i].x=face_points[i].x;
                            face_points2[i].y=face_points[i].y;
                        }
                        face_points=face_points2;
                    }
                    // Landmarks are in detection-frame space: 480/4 = 120 wide and 640/4 = 160
                    // high.
                    face_w = 480 /m_n_face_detected_scale;
                    face_h = 640 /m_n_face_detected_scale;
                }
            }

            // An empty stack, meaning no face in the last detected frame, leaves face_points null,
            // so nothing is fed or drawn.
            if(face_points != null && face_points.length > 0) {

                // mFaceShapeEffect2 takes precedence; mFaceShapeEffect is fed only when it is
                // unset.
                if(mFaceShapeEffect2!=null)
                {
                    mFaceShapeHelper.feedFilter(mFaceShapeEffect2, face_points, face_w, face_h);
                }
                else if(mFaceShapeEffect!=null) {
                    mFaceShapeHelper.feedFilter(mFaceShapeEffect, face_points, face_w, face_h);


                }

                // Effects are drawn only when enabled through FaceUForPath; GetUseEffMask picks
                // the mask path set for faceType 2, otherwise the sticker effect in effectManager
                // is drawn.
                if(m_draw_eff.GetUseEff()) {
                    Log.e(TAG, "face: "+face_w+"x"+face_h);
                    if(m_draw_eff.GetUseEffMask()) {
                        m_draw_eff.drawEffectMask(face_points, face_w, face_h, Preview_Width, Preview_Height, mDisplayProjectionMatrix, m_n_face_detected_scale, m_n_face_detected_scale, mask_manager, mTextureProgram, mRect, false, false, true);
                    } else {
                        m_draw_eff.drawEffect(face_points, face_w, face_h,480, 640, mDisplayProjectionMatrix,
                                m_n_face_detected_scale, m_n_face_detected_scale, effectManager, mTextureProgram, mRect,
                                false, false, true);

                    }


                }
            }
        }
    }


    @Override
    protected String getFragmentShader() {
        // Samples the camera's external texture, which needs the GL_OES_EGL_image_external
        // extension and a samplerExternalOES uniform instead of sampler2D.
        return "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "uniform samplerExternalOES inputImageTexture0;\n"
                + "varying vec2 textureCoordinate;\n"
                + "void main() {\n"
                + "   gl_FragColor = texture2D(inputImageTexture0, textureCoordinate);\n"
                + "}\n";
    }

    @Override
    protected String getVertexShader() {
        // Texture coordinates are multiplied by u_Matrix, the SurfaceTexture transform, so the
        // camera image's orientation is applied; positions pass through unchanged.
        return  "uniform mat4 u_Matrix;\n" 
            + "attribute vec4 position;\n"
            + "attribute vec2 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            //外部传进来的opengl纹理坐标系再配合u_Matrix就是最新的纹理坐标了  
            + "   vec4 texPos = u_Matrix * vec4(inputTextureCoordinate, 1, 1);\n"
            //显示用的opengl纹理坐标系
            + "   textureCoordinate = texPos.xy;\n" 
            //绘图的opengl坐标和参数传入的坐标是一样的
            + "   gl_Position = position;\n"
            + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // Looked up after the parent's setup, so that programHandle refers to the linked program;
        // passShaderValues uploads the matrix through this handle.
        matrixHandle = GLES20.glGetUniformLocation(programHandle,UNIFORM_CAM_MATRIX);
    
    }

    @Override
    protected void initWithGLContext() {
        super.initWithGLContext();
        Log.d("MyCameraPreviewInput", "initWithGLContext");

        // 渲染视频
        int[] textures = new int[1];
        // Creates the external texture that the camera streams into; external textures accept only
        // linear or nearest filtering and clamp-to-edge wrapping.
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

        texture_in = textures[0];
        // Wraps texture_in so that camera frames land in it, and reports each new frame to
        // onFrameAvailable.
        camTex = new SurfaceTexture(texture_in);
        camTex.setOnFrameAvailableListener(this);

        boolean init = true;
        // A failure in any step releases the camera and loops again until initNum exceeds 1, so a
        // new object gets two attempts, later calls get one because initNum is not reset, and
        // camera may stay null.
        while (init) {
            try {

                // Releases any earlier camera, and reads the orientation before createCamera,
                // which applies it through setDisplayOrientation.
                releaseCamera();
                m_n_rotation_degree = getCameraDisplayOrientation(mActivity);
                // 打开摄像头
                camera = createCamera(mCurrentCameraId);
                // If createCamera returned null, the next call on camera throws a
                // NullPointerException, which the catch counts as a failed attempt.
                initFace();

                // 设置回调
                camera.setPreviewCallback(this);
                // 设置数据纹理 填充camera video
                camera.setPreviewTexture(camTex);
                // The preview callback and texture are attached before startPreview, so the first
                // frame already reaches both.
                camera.startPreview();
                // 渲染
                setRenderSizeToCameraSize();
                init = false;
            } catch (Exception e) {
                init = true;
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                ThrowableExtension.printStackTrace(e, pw);
                Log.e("CameraInput", sw.toString());
                // Releases a partly started camera so the retry can open it again.
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
                initNum++;
                if (initNum > 1) // 给两次机会
                {
                    init = false;
                }
            }
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Called on an arbitrary thread for each camera frame; it only marks the renderer dirty
        // and requests a render, leaving updateTexImage to drawFrame on the GL thread.
        markAsDirty(); // 设置此渲染有效
        view.requestRender();//向view队列请求绘制
    }

    public void onPause() {
        // Frees the camera through releaseCamera; the SurfaceTexture and GL texture stay alive.
        releaseCamera();
    }

    public void onResume() { //重新打开摄像头
        // Delegates reopening to the inherited reInitialize.
        reInitialize();
    }

    @Override
    protected void passShaderValues() {

        renderVertices.position(0);
        // A stride of 2 * 4 is two floats of four bytes per vertex; textureVertices is indexed by
        // curRotation to pick the coordinates for the current rotation.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT,false, 2 * 4, renderVertices);
        GLES20.glEnableVertexAttribArray(positionHandle);

        textureVertices[curRotation].position(0);

        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT,
                false, 2 * 4, textureVertices[curRotation]);
        GLES20.glEnableVertexAttribArray(texCoordHandle);

        // 输入纹理
        bindTexture();
        GLES20.glUniform1i(textureHandle, 0);

        // 矩阵处理
        camTex.getTransformMatrix(matrix);
        // The transform is fetched again each frame, after drawFrame's updateTexImage has
        // refreshed it, and uploaded as is.
        GLES20.glUniformMatrix4fv(matrixHandle, 1, false, matrix, 0);

    }

    private void setRenderSizeToCameraSize() {
        // Uses the size the camera actually reports, which can differ from the 640 by 480
        // requested in createCamera.
        Camera.Parameters params = camera.getParameters();
        Camera.Size size = params.getPreviewSize();
        setRenderSize(size.width, size.height);
    }


    // 前置后置切换
    public void switchCamera() {

        // Cycles to the next camera id modulo the camera count, e.g. id 1 with 2 cameras gives 0;
        // with zero cameras the modulo throws ArithmeticException.
        int numCameras = mCameraHelper.getNumberOfCameras();
        mCurrentCameraId = (mCurrentCameraId + 1) % numCameras;

        reInitialize();
    }

    /**
     * Picks the first supported mode in the order auto (only when bAutoFocus is set), continuous
     * video, infinity, and returns true only when setParameters accepts it; with no supported mode
     * nothing changes and false is returned.
     */
    private boolean setCameraFocusMode(Camera camera, Camera.Parameters parameters) {
        boolean isSucc = false;
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null) {
            String mode = null;
            if (bAutoFocus && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                mode = Camera.Parameters.FOCUS_MODE_AUTO;
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                mode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
                mode = Camera.Parameters.FOCUS_MODE_INFINITY;
            }
            String oldMode = parameters.getFocusMode();
            try{
                if (!TextUtils.isEmpty(mode)) {
                    parameters.setFocusMode(mode);
                    camera.setParameters(parameters);
                    isSucc = true;
                }
            }catch(Exception e){//有些手机不支持CONTINUOUS_VIDEO
                // Puts the old mode back into parameters, because createCamera applies this same
                // object again later and would otherwise resend the rejected mode.
                parameters.setFocusMode(oldMode);
                isSucc = false;
            }

        }
        return isSucc;
    }

    private Camera createCamera(int id) {
        // Also stores the camera in the field; a null result skips all configuration and is
        // returned as is.
        camera = getCameraInstance(id);
        if (camera != null) {
            Log.d("MyCameraPreviewInput", "createCamera");
            Camera.Parameters params = camera.getParameters();
            // Requests a preview 640 wide and 480 high by passing the height constant as the
            // width; the supported sizes and FPS ranges are only logged.
            params.setPreviewSize(Preview_Height,Preview_Width);
             List<Camera.Size> sizes = params.getSupportedPreviewSizes();
             for(int i=0; i<sizes.size();i++) {
                 Log.e(TAG, "previewsize: "+sizes.get(i).width+"x"+sizes.get(i).height);
             }
            List<int[]> fpsRanges = params.getSupportedPreviewFpsRange();
            // Placeholder values; getPreviewFpsRange overwrites both entries with the current
            // range.
            int[] range = { 1, 2 };
            params.getPreviewFpsRange(range);
            camera.setDisplayOrientation(m_n_rotation_degree);// 0 是横向 90是竖向
            for (int i = 0; i < range.length; i++) {
                Log.e("MyCameraPreviewInput", "current " + i + "  fpsRange: "+ range[i]);
            }
            for (int[] aRange : fpsRanges) {
                for (int i = 0; i < aRange.length; i++) {
                    Log.e("MyCameraPreviewInput", i + "    fpsRange: " + aRange[i]);
                }
            }

            setCameraFocusMode(camera, params);//自动对焦
            // NV21 is the format the toImage helpers decode preview frames as.
            params.setPreviewFormat(ImageFormat.NV21);
            params.setRecordingHint(true);
            try {
                // A rejected parameter set is only logged, so the camera is still returned,
                // keeping its earlier parameters.
                camera.setParameters(params);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return camera;
    }

    /**
     * Returns null instead of throwing when the camera cannot be opened.
     */
    private Camera getCameraInstance(int id) {
        Camera c = null;
        try {
            c = this.mCameraHelper.openCamera(id);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return c;
    }

    public Camera getCamera() {
        return camera;
    }
    public void setCamera(Camera camera) {
        this.camera = camera;
    }
    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null); // 防止生命周期结束 还回调。
            camera.stopPreview();
            camera.release();
            camera = null;
            Log.d("MyCameraPreviewInput", "releaseCamera");
        }

    }

    // 判断是否翻转
    public boolean isFlipVertical() {
        // Looks up which way the current camera faces; the detection thread calls this for each
        // frame to decide whether to mirror landmarks.
        CameraHelper.CameraInfo2 info = new CameraHelper.CameraInfo2();
        mCameraHelper.getCameraInfo(mCurrentCameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public int getCameraDisplayOrientation(Activity act) {
        return this.mCameraHelper.getCameraDisplayOrientation(act, mCurrentCameraId);
    }

    /**
     * True only when the device has both a front and a back camera.
     */
    public boolean isCanSwitchCamera(){
        return mCameraHelper.hasFrontCamera() && mCameraHelper.hasBackCamera();
    }
    
    /**
     * 此方法转换nv21字节数组为jpeg图片
     *
     * @param nv21
     */
    private void toImage(byte[] nv21, int degrees) {
        // 摄像机的原生格式是nv21
        Camera.Parameters parameters = camera.getParameters();
        // Reads the preview size from the live camera, so an open camera is required; the JPEG is
        // encoded at quality 100 and decoded back into a Bitmap for the callback.
        Camera.Size size = parameters.getPreviewSize();
        int width = size.width;
        int height = size.height;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        YuvImage yuv = new YuvImage(nv21, ImageFormat.NV21, width, height, null);

        Rect rect = new Rect(0, 0, width, height);// YuvImage会自动扩展宽高到16倍数
        yuv.compressToJpeg(rect, 100, baos);
        Bitmap bmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0,
                baos.size());

        if (mBitmapout != null) {
            mBitmapout.onBitmapout(width, height, bmap);
        }
    }
    
    /**
     * Same conversion, but with a size supplied by the caller instead of read from the camera.
     */
    private void toImage(byte[] nv21,int width,int height) {
        //摄像机的原生格式是nv21
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        YuvImage yuv = new YuvImage(nv21, ImageFormat.NV21, width,
                height, null);
        
        Rect rect = new Rect(0, 0, width, height);//YuvImage会自动扩展宽高到16倍数
        yuv.compressToJpeg(rect, 100, baos);
        Bitmap bmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
        
        if(mBitmapout != null){
            mBitmapout.onBitmapout(width, height, bmap);
        }
    }


    /**
     * Reusable copy of the latest preview frame, sized by the first frame received.
     */
    byte[] data_inner;

    // add face detect
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        // The tracker is fetched once, on the first frame.
        if (m_qh_tracker == null) {
            m_qh_tracker = m_draw_eff.GetQhTracker();
        }

        if (data_inner == null) {
            data_inner = new byte[data.length];
        }

        // Copies the frame into data_inner rather than keeping the callback's array.
        System.arraycopy(data, 0, data_inner, 0, data.length);

        // When the one-slot queue is full, the unread older frame is dropped for this one, so only
        // the newest frame waits.
        if(!m_yuv_buff.offer(data_inner)) {  // full buff
            m_yuv_buff.clear(); // remove old
            m_yuv_buff.offer(data_inner);  // add new
        }

        // A task is submitted for every frame, but each one polls with zero timeout; when an
        // earlier task has already taken the frame, a later task finds the queue empty and does
        // nothing.
        face_dectect_thread_exec.execute(new Runnable() {
            @Override
            public void run() {
                byte[] data = null;

                try {
                    data = m_yuv_buff.poll(0, TimeUnit.MILLISECONDS);
                } catch (Throwable e) {
                    data = null;
                }


                if( data != null ) {

                    // 复制data函数，旋转一下
                    // 转为I420
                    boolean flip = false;
                    if( data_rotate_scale == null ) {
                        // 120 by 160 I420 needs 19200 luma bytes plus half that again for chroma:
                        // 19200 * 3 / 2 = 28800 bytes.
                        data_rotate_scale = new byte[480 / m_n_face_detected_scale * 640 / m_n_face_detected_scale * 3 / 2];
                    }
                    // 前置摄像头需要翻转
                    {
                        int rotation_degree = m_n_rotation_degree;
                        {
                            // The front camera adds 180 degrees to the display rotation, kept
                            // within 0..359, e.g. 270 + 180 = 450 becomes 90; the flip flag later
                            // mirrors the landmarks.
                            if (mCameraHelper != null && isFlipVertical()) {
                                flip = true;
                                rotation_degree = rotation_degree + 180;// 翻转
                                rotation_degree %= 360;
                            }
                        }
                        // 用JNI
                        LibYuv.turnAndRotation(data, 640, 480, data_rotate_scale,480 / m_n_face_detected_scale,640 / m_n_face_detected_scale, rotation_degree, 0, 1);
                    }

                    // Runs the tracker on the 120 by 160 frame; a null result means no face was
                    // found.
                    QhFaceInfo info = m_qh_tracker.DetectedFace(data_rotate_scale, 480 / m_n_face_detected_scale, 640 / m_n_face_detected_scale);

                    synchronized (m_draw_eff.stack_lock) {
                        // With no face the stack is cleared, so drawEffect stops drawing until a
                        // face is found again.
                        if(info == null){
                            m_draw_eff.stack_faces.clear();
                        }
                        else {

                            // The stack is cleared once it holds more than 10 entries, so it never
                            // exceeds 11; drawEffect only reads the top entry, which is the
                            // newest.
                            if(m_draw_eff.stack_faces.size() > 10){
                                m_draw_eff.stack_faces.clear();
                            }

                            m_draw_eff.stack_faces.push(info.getPointsArray());
                            // For a front camera each x is mirrored across the 120-wide frame,
                            // e.g. x = 30 becomes 90, while the lock is still held, so drawEffect
                            // never sees unmirrored points.
                            if( flip ) {
                                // 镜像关键点的x坐标
                                PointF[] face_points = m_draw_eff.stack_faces.peek();
                                for( int i=0;i<face_points.length;i++){
                                    face_points[i].x = 480 / m_n_face_detected_scale - face_points[i].x ;
                                }
                            }
                        }
                    }
                }

            }
        });
    }

    public void setFaceShapeFilter(ACFaceShapeFilter filter)
    {
        // Fed by drawEffect only when setFaceShapeFilter2 has not set a filter.
        mFaceShapeEffect=filter;
    }

    public void setFaceShapeFilter2(FaceShapeFilter filter)
    {
        // Takes precedence over the filter from setFaceShapeFilter.
        mFaceShapeEffect2=filter;
    }

    public boolean isFaceEff() {
        // Gates all of drawEffect; detection keeps running even when this is false.
        return mFaceEff;
    }

    public void setFaceEff(boolean faceEff) {
        mFaceEff = faceEff;
    }

}
