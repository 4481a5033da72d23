/*
 * Plays a list of LSOAeDrawable items one after another as a single layer. Each frame, the current
 * AE drawable's next frame is drawn into a bitmap and uploaded as a texture, and the layer moves
 * to the next drawable once the current one reports its end. When a drawable's size differs from
 * the previous one, the texture is recreated and the layer is refit inside the pad. Nothing is
 * advanced or drawn until the layer's current time reaches an optional offset.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lansosdk.LanSongAe.LSOAeDrawable;
import com.lansosdk.LanSongAe.AEDrawable;

import java.util.List;

/**
 *已知4组 AE文件, 每组4秒.   一共第16秒内 将ae1, ae2 ,ae3, ae4 顺序播完, 就可以.
 *
 */
public class AESegmentLayer extends Layer {

    private final VertexBuffer texture=new VertexBuffer(GlConstants.DEFAULT_VERTICES);

    private final Object frameLock=new Object();
    /**
     * Orthographic projection over the pad, built once in ensureEffects.
     */
    private float[] mvpMatrix=new float[16];

    /**
     * -1 means no texture has been uploaded yet; draw2 skips until one exists.
     */
    private int textureId=-1;
    private boolean textureReady =false;
    private volatile boolean frameAvailable = false;
    private boolean viewportSet =false;
    private boolean enabled =true;
    private Object fallbackLock=new Object();

    private int frameCount=0;
    /**
     * -1 means no offset, so playback starts immediately.
     */
    private long offsetTimeUs =-1;
    private boolean lastFrame=true;
    private boolean prepared =false;
    private boolean ended =false;
    /**
     * drawableIndex selects the list entry; frameIndex is the next frame to render from the
     * current drawable.
     */
    private int drawableIndex=0;
    private int frameIndex=0;
    private List drawables;
    public AEDrawable getDrawable() {
        return currentDrawable;
    }

    private AEDrawable currentDrawable;
    private int drawableWidth, drawableHeight;

    private int canvasWidth, canvasHeight;
    private int lastWidth, lastHeight;



    /**
     * The list must be non-empty and hold LSOAeDrawable items; playback starts at the first
     * drawable's start frame, and the canvas starts at its JSON size.
     */
    public AESegmentLayer( List drawables,final int maxWidth, final int maxHeight) {
        super(maxWidth, maxHeight, null,DrawPadUpdateMode.AUTO_FLUSH);
        this.drawables=drawables;

        transform=new LayerTransform(texture);

        currentDrawable=((LSOAeDrawable)this.drawables.get(0)).getAeDrawable();
        frameIndex=currentDrawable.getStartFrame();
        drawableWidth=this.currentDrawable.getJsonWidth();
        drawableHeight=this.currentDrawable.getJsonHeight();

        lastWidth=canvasWidth=drawableWidth;
        lastHeight=canvasHeight =drawableHeight ;
    }

    // 按画布大小等比缩小图层尺寸.
    private void updateLayerSize() {
        float m = canvasWidth;
        float n = canvasHeight;

        // Shrinks only when the canvas is wider or taller than the pad, fitting the relatively
        // longer side and keeping the aspect. E.g. 1920x1080 on 1280x720 gives 1280x720.
        if(canvasWidth >this.padWidth || canvasHeight >this.padHeight){
            // Cross-multiplied aspect test; e.g. a 1000x2000 canvas on a 720x1280 pad compares
            // 1280000 with 1440000, so the height is fitted to 1280 and the width becomes 640.
            if ((float) canvasWidth * this.padHeight >= (float) canvasHeight * this.padWidth) {
                m = (float) this.padWidth;
                n = canvasHeight * m / canvasWidth;
            }else{
                n = (float) this.padHeight;
                m = canvasWidth * n / canvasHeight  ;
            }
        }

        if(transform!=null){
            transform.setSize(m, n);
        }
        this.layerWidth=(int)m;
        this.layerHeight=(int)n;

        this.applyPendingTransform();
    }

    @Override
    protected final int ensureEffects() {
        super.ensureEffects();

        if(this.padWidth >0 && this.padHeight>0) {
            // Projection, centring and sizing run only once, and only after the pad size is known.
            if (!viewportSet) { 

                Matrix.orthoM(mvpMatrix, 0, 0, padWidth, 0, padHeight, -1, 1);

                this.transform.setPosition(this.padWidth/2.0f,this.padHeight/2.0f);
                updateLayerSize();

                viewportSet =true;
            }
        }
        applyPendingTransform();
        //---------设置基本大小:-----------

        this.setBaseSize(canvasWidth,canvasHeight);
        return 0;
    }

    @Override
    protected final boolean canUpdate() {
        return true;
    }

    @Override
    protected final void runOldAnimations() {

        super.runOldAnimations();
        // Before the offset time, nothing advances or renders.
        if(offsetTimeUs >=0 && currentTimeUs < offsetTimeUs)
        {
            return;
        }

        if(!ended) {

            // Moves to the next entry when the current one ends; a null entry or running past the
            // list sets ended.
            if (currentDrawable.isEnd()) { //当前Drawable结束了.
                drawableIndex++;
                if (this.drawables.size() > drawableIndex && drawables.get(drawableIndex) != null) {

                    currentDrawable=((LSOAeDrawable)this.drawables.get(drawableIndex)).getAeDrawable();
                    if (currentDrawable == null) {
                        ended = true;
                    } else {
                        frameIndex=currentDrawable.getStartFrame();
                        drawableWidth=this.currentDrawable.getJsonWidth();
                        drawableHeight=this.currentDrawable.getJsonHeight();
                    }
                }else{
                    ended = true;
                }
            }
        }

        Bitmap bitmap=null;
        if(!ended) {
            // Once ended, no new bitmap is made and the last texture is rendered again.
            bitmap = Bitmap.createBitmap(drawableWidth, drawableHeight, Bitmap.Config.ARGB_8888);

            currentDrawable.setFrame(frameIndex++);
            final Canvas canvas=new Canvas(bitmap);
            currentDrawable.draw(canvas);
        }

        if(bitmap!=null){
            // When the size is unchanged, the existing texture id is reused; otherwise the old
            // texture is deleted, a new one is loaded, and the layer is refit to the new canvas.
            if( drawableHeight==lastHeight && drawableWidth==lastWidth){ //大小不变
                textureId = DrawConfig.loadTexture(bitmap,textureId, true);
            }else{
                int ids[] = new int[1];
                ids[0] = textureId;
                GLES20.glDeleteTextures(1, ids, 0);
                textureId = DrawConfig.loadTexture(bitmap,-1, true);

                lastWidth=canvasWidth=this.drawableWidth;
                lastHeight=canvasHeight =this.drawableHeight ;
                updateLayerSize();
            }
        }
        this.renderTexture(textureId);
    }

    @Override
    protected final void draw2() {

        // Now we have to draw the Frames
        if(offsetTimeUs >=0 && currentTimeUs < offsetTimeUs)
        {
            return;
        }
        // Draws only after a texture has been uploaded and the offset has passed.
        if(textureId !=-1) {
            transform.draw(colorEffects, mvpMatrix, getCurrentTexture());
        }
    }

    @Override
    protected final boolean isReadyToDraw() {

        // Frames are rendered on the draw thread in runOldAnimations, so there is nothing to wait for.
        return true;
    }

    @Override
    protected final boolean canRender() {
        return true;
    }
    @Override
    protected final void onInit() {
    }

    @Override
    protected final void applyLayerMirror() {
        super.applyLayerMirror();
    }
    @Override
    protected final void clearLayerCoord() {
        super.clearLayerCoord();
    }
    @Override
    protected final void applyPendingChanges() {
        super.applyPendingChanges();
    }
    protected final boolean isEnded() {
        return ended;
    }
    @Override
    protected  void release() {
        super.release();
    }


    /**
     * 设置从某一时刻开始绘制.
     * 比如:中间夹一层AESegmentLayer与其他Layer音画同步合成, 可以设置开始时间offset, 其他层同样加延迟, 就可以同步了.
     * @param offset  开始的时间,单位us.
     */
    public void  setOffsetTimeUs(long offset){
        // Negative offsets are ignored, leaving the earlier value in place.
        if(offset>=0){
            this.offsetTimeUs =offset;
        }
    }

    public void  setOnLastFrame(boolean isLast){
        this.lastFrame=isLast;
    }
}
