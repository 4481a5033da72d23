/*
 * Models one sticker placed over a preview. It keeps the sticker's translation, scale, rotation,
 * mirror flag and active progress range, draws its bitmap frame and optional auto-sized text onto
 * a Canvas, and tracks four screen-space corner points used for touch hit tests. Nothing is sized
 * until initSize receives the preview dimensions; that call centres the sticker, lays out the text
 * and builds the helper box. After that, setScale, setRotate and setTranslate rebuild the corner
 * points through updateHelpBox, while drags go through updatePos and updateRotateAndScale.
 * resetRecord stores a mapping from preview space to a recording canvas, which draw applies only
 * when drawing for recording, and the control icons and the last text set through setText are
 * static and shared by every instance.
 */
package com.soldaren.template.ui.aetemp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.DensityUtil;
import com.soldaren.common.utils.RectUtil;
import com.soldaren.template.R;
import com.soldaren.template.model.StickerConifgInfo;
import com.soldaren.template.model.StickerDetailInfo;

public class StickerItem {
    private static final String TAG = "StickerItem";
    // 贴纸 ID
    private int id;
    // 贴纸的素材 ID
    private int stickerId;

    // 贴纸的生效时间段
    private float startProgress, endProgress;

    // 贴纸最小缩放大小
    private float minScale;
    // 旋转角度
    private float rotate;
    // 贴纸移动距离，像素为单位
    private float translateX, translateY;
    // 贴纸缩放
    private float scale;
    // 贴纸的详细信息
    private StickerDetailInfo stickerDetail;
    // 预览区域的宽高
    private float previewWidth, previewHeight;
    /**
     * Scale factors from preview pixels to the recording canvas, set by resetRecord and applied in
     * draw only when drawing for recording.
     */
    private float recordScaleX, recordScaleY;
    /**
     * Offsets in recording pixels, applied before the record scale, that place the video area
     * inside the recording canvas.
     */
    private float recordOffsetX, recordOffsetY;
    // 是否已初始化尺寸
    private boolean initialized;

    // 贴纸的实际绘制区域
    private RectF imageRect;
    /**
     * Text box size and offset inside imageRect, in preview pixels: initSize multiplies the
     * configured text content values by imageRect width over the configured sticker width.
     */
    private float textLayoutWidth;
    private float textFitHeight;
    private float textOffsetX;
    private float textOffsetY;

    // 文字最大尺寸，即为文字区域的宽度和高度中较小的那个
    private float textMaxSize;
    /**
     * Current font size; adjustTextLayout moves it so the laid-out text height matches
     * textFitHeight.
     */
    private float textSize;
    private int textColor;
    private String fontName;
    /**
     * Centre-aligned layout of text at textLayoutWidth, rebuilt by adjustTextLayout; it stays null
     * until initSize runs for a text sticker with non-empty text.
     */
    private StaticLayout textLayout;

    private String text;
    private TextPaint textPaint;
    /**
     * Static, so text typed on one sticker becomes the starting text of every sticker constructed
     * afterwards.
     */
    private static String sharedText;

    //区域辅助框
    private boolean drawHelpTool;
    private int helperBoxColor;// 画笔颜色
    private int helperBoxWidth;// 画笔宽度
    private float helpBoxButtonWidth; // 控制点大小
    private float helpBoxPadding; // 贴纸框的padding值
    private float helpBoxCorner;// 贴纸框的圆角度
    private Paint helperPaint; // 辅助工具绘制的画笔
    /**
     * boxRect and the three button rects are in unrotated, untranslated preview coordinates and
     * are drawn under the canvas transform; the corner fields below hold their transformed screen
     * positions.
     */
    private RectF boxRect, deleteRect, mirrorRect, rotateRect; // 辅助工具的数据保存的数据模型

    // 控制点的图标及位置
    private static Bitmap deleteBitmap, mirrorBitmap, rotateBitmap;
    /**
     * Screen-space centre and corners of the transformed helper box, where -1 means not yet
     * computed. deleteCorner is top-left, topRight is top-right, rotateCorner is bottom-right and
     * mirrorCorner is bottom-left, which is the order isHelpBoxRect passes them in.
     */
    private float centerX = -1f;// 中心点x
    private float centerY = -1f;// 中心点y
    private float deleteCornerX = -1f, deleteCornerY = -1f;// 删除点位置
    private float topRightX = -1f, topRightY = -1f;// 右上点位置
    private float mirrorCornerX = -1f, mirrorCornerY = -1f; // 镜像点位置
    private float rotateCornerX = -1f, rotateCornerY = -1f; //旋转点位置
    /**
     * halfDiagonal is the centre-to-corner distance of the unscaled box, and baseAngle is the
     * angle of that diagonal from the x axis in degrees; a 100x60 box gives about 58.31 and 30.96.
     */
    private float halfDiagonal, baseAngle;

    /**
     * In draw this flips only the bitmap and the text position; the helper box and the corner
     * points are not mirrored.
     */
    private boolean mirror;

    public StickerItem(int id, int stickerId, StickerDetailInfo stickerDetail) {
        this.id = id;
        this.stickerId = stickerId;
        this.stickerDetail = stickerDetail;
        // With a missing or unavailable detail the constructor stops here and leaves the rects and
        // paints null; initSize and draw check the same condition and return early.
        if (this.stickerDetail == null || !this.stickerDetail.isAvailable()) {
            return;
        }

        initialized = false;
        startProgress = 0f;
        // endProgress defaults to Integer.MAX_VALUE, so until setProgress is called isShow is true
        // for any progress from zero upward.
        endProgress = Integer.MAX_VALUE;
        minScale = 0.2f;
        rotate = 0f;
        translateX = 0f;
        translateY = 0f;
        scale = 1f;

        imageRect = new RectF();
        if (this.stickerDetail.hasText()) {
            StickerConifgInfo.StickerTextContentInfo content = this.stickerDetail.getConfig().getContent();
            // The font size is capped at the shorter side of the configured text box, and the
            // configured size is clamped to that cap; for example, a 300x80 box with text_size 120
            // starts at 80.
            textMaxSize = Math.min(content.getWidth(), content.getHeight());
            textSize = content.getText_size() > textMaxSize ? textMaxSize : content.getText_size();
            fontName = content.getFont();
            textPaint = new TextPaint();
            try {
                // An unparsable colour string falls back to opaque black on the paint, while
                // textColor keeps its default of zero.
                textColor = Color.parseColor(content.getText_color());
                textPaint.setColor(textColor);
            } catch (Exception e) {
                e.printStackTrace();
                textPaint.setColor(0xFF000000);
            }
            textPaint.setTextSize(textSize);
            textPaint.setStyle(Paint.Style.FILL);

            // Text last set through setText on any instance takes precedence over the configured
            // default text.
            if (sharedText != null) {
                text = sharedText;
            } else {
                text = content.getText();
            }
        }
        // The control icons are static, so the first sticker constructed with an available detail
        // decodes them once from resources and all later stickers reuse them.
        if (deleteBitmap == null) {
            deleteBitmap = BitmapFactory.decodeResource(BaseApplicatoin.getContext().getResources(), R.drawable.template_sticker_delete);
        }
        if (mirrorBitmap == null) {
            mirrorBitmap = BitmapFactory.decodeResource(BaseApplicatoin.getContext().getResources(), R.drawable.template_sticker_mirror);
        }
        if (rotateBitmap == null) {
            rotateBitmap = BitmapFactory.decodeResource(BaseApplicatoin.getContext().getResources(), R.drawable.template_sticker_rotate);
        }

        drawHelpTool = true;
        helperBoxColor = Color.parseColor("#15C1FF");
        mirror = false;
        helperBoxWidth = (int) DensityUtil.dp2px(1.5f);
        helpBoxButtonWidth = (int) DensityUtil.dp2px(20f);
        helpBoxPadding = (int) DensityUtil.dp2px(5f);
        helpBoxCorner = (int) DensityUtil.dp2px(3);
        helperPaint = new Paint();
        helperPaint.setStyle(Paint.Style.STROKE);
        helperPaint.setAntiAlias(true);
        helperPaint.setColor(helperBoxColor);
        helperPaint.setStrokeWidth(helperBoxWidth);
        boxRect = new RectF();
        deleteRect = new RectF();
        mirrorRect = new RectF();
        rotateRect = new RectF();
    }

    /**
     * 根据辅助框尺寸、缩放、旋转及位移，更新辅助框及控制点的位置信息
     */
    private void updateHelpBox() {
        // Until initSize has run there is no box to transform, so setters only store their new
        // value for later.
        if (!initialized) {
            return;
        }

        // The method starts again from the untransformed corners and re-applies translation, then
        // scale and rotation, so the points always follow from the stored values and do not drift
        // after repeated edits.
        centerX = boxRect.centerX();
        centerY = boxRect.centerY();
        deleteCornerX = boxRect.left;// 删除点
        deleteCornerY = boxRect.top;// 删除点
        topRightX = boxRect.right;// 右上点
        topRightY = boxRect.top;// 右上点
        mirrorCornerX = boxRect.left; // 镜像点
        mirrorCornerY = boxRect.bottom; // 镜像点
        rotateCornerX = boxRect.right; //旋转点
        rotateCornerY = boxRect.bottom; //旋转点

        // A scale below the minimum is raised to it here, so once initialized, setScale with a
        // smaller value ends at minScale.
        if (this.scale < this.minScale) {
            this.scale = this.minScale;
        }
        float canvasWidth = boxRect.width();// 未缩放之前辅助框的宽度
        float canvasHeight = boxRect.height();// 未缩放之前辅助框的高度

        float halfDltX = canvasWidth / 2;
        float halfDltY = canvasHeight / 2;

        float deltaX = halfDltX * this.scale - halfDltX;// 缩放后半宽的变化
        float deltaY = halfDltY * this.scale - halfDltY;// 缩放后半高的变化

        // startX works out to -halfDltX and startY to -halfDltY, so after updatePos the passed
        // offset puts the bottom-right corner at the centre plus l along angle rotate + baseAngle,
        // where l equals scale times halfDiagonal. For example, a 100x60 box at scale 2 and rotate
        // 0 gives l ≈ 116.62 and places the corner 100 px right of and 60 px below the centre,
        // exactly the doubled corner.
        double r = Math.toRadians(this.rotate + baseAngle);
        double startX = deltaX - halfDltX * this.scale;
        double startY = deltaY - halfDltY * this.scale;
        double l = distance(deltaX, deltaY, startX, startY);

        // Translation is set to zero and then re-added through updatePos, which restores
        // translateX and translateY and also shifts every corner point by them.
        float _sx = this.translateX;
        float _sy = this.translateY;
        this.translateX = 0;
        this.translateY = 0;
        updatePos(_sx, _sy);
        updateRotateAndScale((float) (startX + l * Math.cos(r)), (float) (startY + l * Math.sin(r)));
    }

    /**
     * Fits the text to the text box height by searching for a font size. It returns early until
     * initSize has set textFitHeight, turns a null text into an empty one, and leaves the previous
     * layout untouched for empty text.
     */
    private void adjustTextLayout() {
        if (stickerDetail == null || !stickerDetail.isAvailable() || !stickerDetail.hasText()) {
            return;
        }
        if (textFitHeight <= 0) {
            return;
        }
        if (text == null) {
            text = "";
            return;
        }
        if (text.length() == 0) {
            return;
        }
        // For a single character the search starts from the maximum size.
        if (text.length() == 1) {
            textSize = textMaxSize;
            textPaint.setTextSize(textSize);
        }
        textLayout = new StaticLayout(text, textPaint, (int) textLayoutWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);
        float height = textLayout.getHeight();
        if (Float.compare(height, textFitHeight) == 0) {
            return;
        }
        int calculateCount = 0;
        // Coarse-to-fine search: for each step size the font size moves one way until the height
        // crosses textFitHeight, then the direction flips and the next, ten times finer step walks
        // back. For example, a height of 120 against a fit of 100 shrinks by 1 until the height is
        // 100 or less, then grows by 0.1 until it reaches 100 again, then shrinks by 0.01, and so
        // on; an exact height match returns at once.
        double[] stepSize = new double[]{1, 0.1, 0.01, 0.001};
        double stepSizeTmp = stepSize[0];
        boolean toSmall = height > textFitHeight;
        calculateCount ++;
        for (double step : stepSize) {
            stepSizeTmp = step;
            while (true) {
                if (toSmall) {
                    if (!(height > textFitHeight)) {
                        break;
                    }
                } else {
                    if (!(height < textFitHeight)) {
                        break;
                    }
                }
                if (toSmall) {
                    textSize -= step;
                } else {
                    // Growth stops once the size exceeds textMaxSize, so short text never goes
                    // past the cap by more than one step.
                    if (textSize > textMaxSize) {
                        break;
                    }
                    textSize += step;
                }
                textPaint.setTextSize(textSize);
                textLayout = new StaticLayout(text, textPaint, (int) textLayoutWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);
                calculateCount ++;
                height = textLayout.getHeight();
                if (Float.compare(height, textFitHeight) == 0) {
                    return;
                }
            }
            toSmall = !toSmall;
            // If the size overshot the cap by more than the current step, it is reset to
            // textMaxSize with a fresh layout and the search ends.
            if (textSize - textMaxSize > stepSizeTmp) {
                textSize = textMaxSize;
                textPaint.setTextSize(textSize);
                textLayout = new StaticLayout(text, textPaint, (int) textLayoutWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);
                calculateCount ++;
                DDLog.d(TAG, "adjustTextLayout: calculateCount = " + (calculateCount));
                return;
            }
        }
        // The last pass can end on the growing side with the text too tall; one final step of
        // 0.001 back down is then taken and the layout rebuilt.
        if (height > textFitHeight) {
            textSize -= stepSizeTmp;
            textPaint.setTextSize(textSize);
            textLayout = new StaticLayout(text, textPaint, (int) textLayoutWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);
            calculateCount ++;
            DDLog.d(TAG, "adjustTextLayout: final height = " + textLayout.getHeight() + "  fit height = " + textFitHeight);
        }
        DDLog.d(TAG, "adjustTextLayout: calculateCount = " + calculateCount);
    }

    /**
     * 绘制实际的贴纸
     * @param canvas 预览时使用的画布
     * @param progress 当前绘制贴纸对应的进度
     */
    public void draw(Canvas canvas, float progress) {
        // Preview drawing: the record mapping is not applied, and the helper box is drawn when
        // drawHelpTool is set.
        draw(canvas, progress, false);
    }

    /**
     * Drawing for recording output: the resetRecord mapping is applied and the helper box is never
     * drawn.
     */
    public void drawForRecord(Canvas canvas, float progress) {
        draw(canvas, progress, true);
    }

    public float getEndProgress() {
        return endProgress;
    }

    public int getId() {
        return id;
    }

    public float getMinScale() {
        return minScale;
    }

    public float getPreviewHeight() {
        return previewHeight;
    }

    public float getPreviewWidth() {
        return previewWidth;
    }

    public float getRotate() {
        return rotate;
    }

    public float getScale() {
        return scale;
    }

    public float getStartProgress() {
        return startProgress;
    }

    public StickerDetailInfo getStickerDetailInfo() {
        return stickerDetail;
    }

    public int getStickerId() {
        return stickerId;
    }

    public String getText() {
        return text;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    /**
     * Must run before the sticker draws or handles touch, and again whenever the preview size
     * changes. It centres the sticker, sizes the text, builds the helper box and button rects,
     * then re-applies the current translation, scale and rotation. The sticker width is the
     * configured width capped at half the preview width, and the height keeps the configured
     * ratio; for example, a 400x200 sticker on a 1080x1920 preview gets a 400x200 rect at left
     * 340, top 860.
     */
    public void initSize(float width, float height) {
        if (stickerDetail == null || !stickerDetail.isAvailable()) {
            return;
        }
        initialized = true;
        previewWidth = width;
        previewHeight = height;
        float rectWidth = Math.min(stickerDetail.getConfig().getWidth(), previewWidth / 2);
        float rectHeight = rectWidth * stickerDetail.getConfig().getHeight() / stickerDetail.getConfig().getWidth();
        imageRect.left = previewWidth / 2f - rectWidth / 2;
        imageRect.right = imageRect.left + rectWidth;
        imageRect.top = previewHeight / 2f - rectHeight / 2;
        imageRect.bottom = imageRect.top + rectHeight;
        if (stickerDetail.hasText()) {
            StickerConifgInfo.StickerTextContentInfo content = stickerDetail.getConfig().getContent();
            // This local shadows the field; it is the ratio of displayed to configured sticker
            // width, which is 1 when no capping happened.
            float scale = rectWidth / stickerDetail.getConfig().getWidth();
            textLayoutWidth = content.getWidth() * scale;
            textFitHeight = content.getHeight() * scale;
            textOffsetX = content.getX() * scale;
            textOffsetY = content.getY() * scale;
            adjustTextLayout();
        }

        // Padding and button width are read here, so a later setHelpBoxPadding call only moves the
        // box at the next initSize.
        boxRect.left = imageRect.left - helpBoxPadding;
        boxRect.right = imageRect.right + helpBoxPadding;
        boxRect.top = imageRect.top - helpBoxPadding;
        boxRect.bottom = imageRect.bottom + helpBoxPadding;

        // Each button rect is a square of side helpBoxButtonWidth centred on its corner of
        // boxRect; the top-right corner has no button.
        deleteRect.left = boxRect.left - helpBoxButtonWidth / 2;
        deleteRect.right = boxRect.left + helpBoxButtonWidth / 2;
        deleteRect.top = boxRect.top - helpBoxButtonWidth / 2;
        deleteRect.bottom = boxRect.top + helpBoxButtonWidth / 2;

        mirrorRect.left = boxRect.left - helpBoxButtonWidth / 2;
        mirrorRect.right = boxRect.left + helpBoxButtonWidth / 2;
        mirrorRect.top = boxRect.bottom - helpBoxButtonWidth / 2;
        mirrorRect.bottom = boxRect.bottom + helpBoxButtonWidth / 2;

        rotateRect.left = boxRect.right - helpBoxButtonWidth / 2;
        rotateRect.right = boxRect.right + helpBoxButtonWidth / 2;
        rotateRect.top = boxRect.bottom - helpBoxButtonWidth / 2;
        rotateRect.bottom = boxRect.bottom + helpBoxButtonWidth / 2;

        float halfW = boxRect.width() / 2;
        float halfH = boxRect.height() / 2;
        halfDiagonal = (float) Math.sqrt(halfW * halfW + halfH * halfH);
        baseAngle = (float) Math.toDegrees(Math.atan2(boxRect.height() / 2, boxRect.width() / 2));
        updateHelpBox();
    }

    public boolean isDrawHelpTool() {
        return drawHelpTool;
    }

    /**
     * Tests an axis-aligned square of side helpBoxButtonWidth around the transformed corner in
     * screen space, so the touch target does not rotate or scale with the sticker and a new button
     * width takes effect at once.
     */
    public boolean isHelpBoxDeleteRect(float x, float y) {
        if (x >= (deleteCornerX - helpBoxButtonWidth / 2) && x <= (deleteCornerX + helpBoxButtonWidth / 2) && y >= (deleteCornerY - helpBoxButtonWidth / 2) && y <= (deleteCornerY + helpBoxButtonWidth / 2)) {
            return true;
        }
        return false;
    }

    public boolean isHelpBoxMirrorRect(float x, float y) {
        if (x >= (mirrorCornerX - helpBoxButtonWidth / 2) && x <= (mirrorCornerX + helpBoxButtonWidth / 2) && y >= (mirrorCornerY - helpBoxButtonWidth / 2) && y <= (mirrorCornerY + helpBoxButtonWidth / 2)) {
            return true;
        }
        return false;
    }

    /**
     * True when the point lies inside the rotated, scaled and moved helper box, passed as the quad
     * top-left, top-right, bottom-right, bottom-left.
     */
    public boolean isHelpBoxRect(float x, float y) {
        return isPointInRotatedRect(x, y, deleteCornerX, deleteCornerY, topRightX, topRightY, rotateCornerX, rotateCornerY, mirrorCornerX, mirrorCornerY);
    }

    public boolean isHelpBoxRotateRect(float x, float y) {
        if (x >= (rotateCornerX - helpBoxButtonWidth / 2) && x <= (rotateCornerX + helpBoxButtonWidth / 2) && y >= (rotateCornerY - helpBoxButtonWidth / 2) && y <= (rotateCornerY + helpBoxButtonWidth / 2)) {
            return true;
        }
        return false;
    }

    public boolean isMirror() {
        return mirror;
    }

    /**
     * Both ends of the range are inclusive.
     */
    public boolean isShow(float progress) {
        return progress >= startProgress && progress <= endProgress;
    }

    /**
     * Maps preview coordinates to a recording canvas of recordWidth x recordHeight that shows a
     * background video of bgVideoWidth x bgVideoHeight; the preview size must already have been
     * set by initSize. Mode 1 stretches the preview over the whole canvas, mode 2 places the video
     * at its own size centred in the canvas, mode 3 fits the video inside the canvas with empty
     * bands, and mode 4 fills the canvas and crops the overflowing side. Any other mode leaves the
     * previous mapping unchanged.
     */
    public void resetRecord(int recordWidth, int recordHeight, int bgVideoWidth, int bgVideoHeight, int mode) {
        switch (mode) {
            case 1: // 拉伸模式
                recordScaleX = recordWidth * 1f / previewWidth;
                recordScaleY = recordHeight * 1f / previewHeight;
                recordOffsetX = 0;
                recordOffsetY = 0;
                break;
            case 2: // 填充模式
                recordScaleX = bgVideoWidth * 1f / previewWidth;
                recordScaleY = bgVideoHeight * 1f / previewHeight;
                recordOffsetX = (recordWidth - bgVideoWidth) * 1f / 2;
                recordOffsetY = (recordHeight - bgVideoHeight) * 1f / 2;
                break;
            case 3: // 单边相切
                float bgRatio = bgVideoWidth * 1f / bgVideoHeight;
                float recordRatio = recordWidth * 1f / recordHeight;
                if (Float.compare(bgRatio, recordRatio) == 0) { // 1. 背景视频和录制区域的宽高比相同，则分辨率只需要除以预览区域的分辨率即可
                    recordScaleX = recordWidth * 1f / previewWidth;
                    recordScaleY = recordHeight * 1f / previewHeight;
                    recordOffsetX = 0;
                    recordOffsetY = 0;
                } else {
                    // Example: a 1920x1080 video in a 720x1280 canvas over a 1080x1920 preview
                    // gives scaleX 720/1080 ≈ 0.667, a fitted video height of 405, scaleY 405/1920
                    // ≈ 0.211 and offsetY (1280 - 405) / 2 = 437.5.
                    if (bgRatio > recordRatio) { // 2. 背景视频更宽，则根据宽度缩放，高度保留空白
                        recordScaleX = recordWidth * 1f / previewWidth;
                        recordScaleY = (recordWidth / bgRatio) / previewHeight;
                        recordOffsetX = 0;
                        recordOffsetY = (recordHeight - recordWidth / bgRatio) * 1f / 2;
                    } else { // 3. 背景视频更高，则根据高度缩放，宽度保留空白
                        recordScaleX = (recordHeight * bgRatio) / previewWidth;
                        recordScaleY = recordHeight * 1f / previewHeight;
                        recordOffsetX = (recordWidth - recordHeight * bgRatio) * 1f / 2;
                        recordOffsetY = 0;
                    }
                }
                break;
            case 4: // 居中相切
                float ratio1 = bgVideoWidth * 1f / bgVideoHeight;
                float ratio2 = recordWidth * 1f / recordHeight;
                if (Float.compare(ratio1, ratio2) == 0) {

                    recordScaleX = recordWidth * 1f / previewWidth;
                    recordScaleY = (recordWidth / ratio1) / previewHeight;
                    recordOffsetX = 0;
                    recordOffsetY = (recordHeight - recordWidth / ratio1) * 1f / 2;

                } else if (ratio1 > ratio2) { // 1. 背景视频更宽
                    recordScaleX = (ratio1 * recordHeight) / previewWidth;
                    recordScaleY = recordHeight * 1f / previewHeight;
                    recordOffsetX = (recordWidth - ratio1 * recordHeight) * 1f / 2;
                    recordOffsetY = 0;
                } else { // 2. 背景视频更窄
                    recordScaleX = recordWidth * 1f / previewWidth;
                    recordScaleY = (recordWidth / ratio1) / previewHeight;
                    recordOffsetX = 0;
                    recordOffsetY = (recordHeight - recordWidth / ratio1) * 1f / 2;
                }
                break;
        }
    }

    /**
     * 设置是否绘制文本贴纸的辅助边框
     * @param drawHelpTool 初始值为 true
     */
    public void setDrawHelpTool(boolean drawHelpTool) {
        this.drawHelpTool = drawHelpTool;
    }

    /**
     * 设置文本贴纸辅助边框控制点的边长，
     *
     * @param helpBoxButtonWidth 初始值为 (int) DensityUtil.dp2px(20f) 个像素
     */
    public void setHelpBoxButtonWidth(float helpBoxButtonWidth) {
        // Hit tests use the new width at once, but the drawn button rects keep their old size
        // until the next initSize.
        this.helpBoxButtonWidth = helpBoxButtonWidth;
    }

    /**
     * 设置圆角半径
     * @param helpBoxCorner 初始值为 (int) DensityUtil.dp2px(3) 个像素
     */
    public void setHelpBoxCorner(float helpBoxCorner) {
        this.helpBoxCorner = helpBoxCorner;
    }

    /**
     * 设置 padding，即辅助边框形成的矩形和内部贴纸的保留空白区域
     * @param helpBoxPadding 初始值为 (int) DensityUtil.dp2px(5f) 个像素
     */
    public void setHelpBoxPadding(float helpBoxPadding) {
        this.helpBoxPadding = helpBoxPadding;
    }

    /**
     * 设置画笔颜色
     * @param helperBoxColor 初始值为 #15C1FF
     */
    public void setHelperBoxColor(int helperBoxColor) {
        this.helperBoxColor = helperBoxColor;
        if (helperPaint != null) {
            helperPaint.setColor(this.helperBoxColor);
        }
    }

    /**
     * 设置画笔宽度
     * @param helperBoxWidth，初始值为 (int) DensityUtil.dp2px(1.5f) 个像素
     */
    public void setHelperBoxWidth(int helperBoxWidth) {
        this.helperBoxWidth = helperBoxWidth;
        if (helperPaint != null) {
            helperPaint.setStrokeWidth(this.helperBoxWidth);
        }
    }

    /**
     * Only updateHelpBox and updateRotateAndScale check this value, so raising it does not change
     * the current scale until one of them runs.
     */
    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    /**
     * 设置是否镜像模式
     * @param mirror 是否镜像
     */
    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    /**
     * 设置贴纸的生效时间
     * @param startProgress 开始时间
     * @param endProgress 结束时间
     */
    public void setProgress(float startProgress, float endProgress) {
        this.startProgress = startProgress;
        this.endProgress = endProgress;
    }

    /**
     * 设置贴纸的旋转角度
     * @param rotate 旋转角度，0 表示不旋转
     */
    public void setRotate(float rotate) {
        // Sets an absolute angle in degrees; updateHelpBox then re-derives the corner points from
        // it.
        this.rotate = rotate;
        updateHelpBox();
    }

    /**
     * 设置贴纸的缩放
     * @param scale 缩放比例，1 表示不缩放
     */
    public void setScale(float scale) {
        this.scale = scale;
        updateHelpBox();
    }

    /**
     * 设置贴纸的文字
     * @param text 文本贴纸的文字
     */
    public void setText(String text) {
        // Also stored in the static sharedText so that stickers created later start with this
        // text; the font size is then fitted again.
        this.text = text;
        sharedText = this.text;
        adjustTextLayout();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        if (textPaint != null) {
            textPaint.setColor(this.textColor);
            adjustTextLayout();
        }
    }

    /**
     * 设置文本贴纸的字体
     *
     * @param font 字符串，字体 key
     */
    public void setTextFont(String font) {
        // Only the name is stored here; the layout is then rebuilt with the current paint.
        if (stickerDetail == null || !stickerDetail.hasText()) {
            return;
        }
        this.fontName = font;
        adjustTextLayout();
    }

    /**
     * 设置每次拖动贴纸的位移
     * @param translateX 水平方向的位移
     * @param translateY 竖直方向的位移
     */
    public void setTranslate(float translateX, float translateY) {
        // Sets an absolute offset, unlike updatePos, which adds to it; corner points are rebuilt
        // once the sticker is initialized.
        this.translateX = translateX;
        this.translateY = translateY;
        updateHelpBox();
    }

    /**
     * 更新绘制时贴纸文件的位移量
     */
    public void updatePos(float moveX, float moveY) {
        // Relative move for drags: shifts the translation and every cached corner point by the
        // same amount, without changing scale or rotation.
        this.translateX += moveX;
        this.translateY += moveY;

        this.centerX += moveX;
        this.centerY += moveY;

        rotateCornerX += moveX;
        rotateCornerY += moveY;

        deleteCornerX += moveX;
        deleteCornerY += moveY;

        topRightX += moveX;
        topRightY += moveY;

        mirrorCornerX += moveX;
        mirrorCornerY += moveY;
    }

    /**
     * 更新绘制时贴纸文件的缩放和旋转角度
     */
    public void updateRotateAndScale(float tx, float ty) {
        // Treats (tx, ty) as a drag of the bottom-right rotate handle around the fixed centre. The
        // new distance from the centre divided by halfDiagonal becomes the scale, and the new
        // angle minus baseAngle becomes the rotation. A move that would take the scale below
        // minScale is ignored entirely.
        float _mx = rotateCornerX + tx;
        float _my = rotateCornerY + ty;
        float _distance = (float) distance(_mx, _my, centerX, centerY);
        float _scale = _distance / halfDiagonal;
        if (_scale < this.minScale) {
            return;
        }

        rotateCornerX = _mx;
        rotateCornerY = _my;
        // The top-left corner is the reflection of the bottom-right corner through the centre.
        deleteCornerX = centerX + centerX - rotateCornerX;
        deleteCornerY = centerY + centerY - rotateCornerY;

        this.scale = _scale;
        this.rotate = (float) Math.toDegrees(Math.atan2(rotateCornerY - centerY, rotateCornerX - centerX)) - baseAngle;

        // The top-right corner lies on the same circle at angle rotate - baseAngle, since in
        // y-down screen coordinates the unrotated top-right corner sits baseAngle above the x
        // axis.
        double tempR = Math.toRadians(rotate - baseAngle);
        topRightX =(float) (centerX + Math.cos(tempR) * _distance);
        topRightY =(float) (centerY + Math.sin(tempR) * _distance);

        // The bottom-left corner is the reflection of the top-right corner through the centre.
        mirrorCornerX = centerX + centerX - topRightX;
        mirrorCornerY = centerY + centerY - topRightY;
    }

    /**
     * 绘制实际的贴纸
     * @param canvas 预览或录制时对应的画布
     * @param progress 当前绘制贴纸对应的进度
     */
    public void draw(Canvas canvas, float progress, boolean forRecord) {
        if (stickerDetail == null || !stickerDetail.isAvailable()) {
            return;
        }
        // The final restore undoes everything below, so no transform is left on the caller's
        // canvas.
        canvas.save();
        // The record mapping is applied first, so the later translate, scale and rotate work in
        // preview pixels and are then carried into recording space.
        if (forRecord) {
            canvas.translate(recordOffsetX, recordOffsetY);
            canvas.scale(recordScaleX, recordScaleY, 0, 0);
        }
        // Canvas transforms act on drawing in reverse order: content is rotated about the box
        // centre, then scaled about it, then moved, which matches how updateHelpBox places the
        // corner points.
        canvas.translate(translateX, translateY);// 平移
        canvas.scale(this.scale, this.scale, boxRect.centerX(), boxRect.centerY());// 缩放
        canvas.rotate(this.rotate, boxRect.centerX(), boxRect.centerY());// 旋转
        if (stickerDetail.hasImage()) {
            Bitmap b = stickerDetail.getBitmap(progress);
            if (b != null) {
                // The flip gets its own save and restore so that only the bitmap is mirrored.
                if (mirror) {
                    canvas.save();
                    canvas.scale(-1f, 1f, boxRect.centerX(), boxRect.centerY());// 镜像
                    canvas.drawBitmap(b, null, imageRect, null);
                    canvas.restore();
                } else {
                    canvas.drawBitmap(b, null, imageRect, null);
                }
            }
        }

        if (!forRecord && drawHelpTool) {
            // Stroke width and button rects are divided by the scale to counter the canvas scale;
            // the rects are multiplied back afterwards because they are kept between draws.
            helperPaint.setStrokeWidth(helperBoxWidth / scale);
            canvas.drawRoundRect(boxRect, helpBoxCorner, helpBoxCorner, helperPaint);
            RectUtil.scaleRect(deleteRect, 1f / scale);
            RectUtil.scaleRect(mirrorRect, 1f / scale);
            RectUtil.scaleRect(rotateRect, 1f / scale);
            canvas.drawBitmap(deleteBitmap, null, deleteRect, null);
            canvas.drawBitmap(mirrorBitmap, null, mirrorRect, null);
            canvas.drawBitmap(rotateBitmap, null, rotateRect, null);
            RectUtil.scaleRect(deleteRect, scale);
            RectUtil.scaleRect(mirrorRect, scale);
            RectUtil.scaleRect(rotateRect, scale);
        }
        // 绘制文本贴纸
        if (stickerDetail.getConfig().getType() == StickerDetailInfo.TYPE_TEXT && stickerDetail.hasText() && text != null && text.length() > 0 && textLayout != null) {
            // The text block is centred vertically in its box: with a fit height of 100 and a
            // layout of 90, it starts 5 px below the box top. When mirrored, its x offset is
            // measured from the right edge instead of the left.
            float y = imageRect.top + textOffsetY + (textFitHeight - textLayout.getHeight()) / 2;
            float x = mirror ? imageRect.left + imageRect.width() - textLayoutWidth - textOffsetX : imageRect.left + textOffsetX;
            canvas.translate(x, y);// 平移
            textLayout.draw(canvas);
        }
        canvas.restore();
    }
    /**
     * Euclidean distance between two points.
     */
    private double distance(double x1, double y1, double x2, double y2) {
        return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /**
     * Splits the quad along the diagonal from corner 1 to corner 3 and tests the point against the
     * two triangles using cross-product signs. The point must lie on the inner side of edges 1-2
     * and 1-4, then on the inner side of edge 3-2 or 3-4, depending on which side of the diagonal
     * it falls. Points exactly on the diagonal are tested against triangle 1-3-4. For a 10x10
     * square at the origin, (5, 2) passes via edge 3-2, while (5, -1) fails at edge 1-2.
     */
    private boolean isPointInRotatedRect(float x, float y, float x1, float y1, float x2,
                                                      float y2, float x3, float y3,
                                                      float x4, float y4) {
        if (crossProduct(x, y, x1, y1, x2, y2) > 0) {
            return false;
        }
        if (crossProduct(x, y, x1, y1, x4, y4) < 0) {
            return false;
        }
        if (crossProduct(x, y, x1, y1, x3, y3) > 0) {
            if (crossProduct(x, y, x3, y3, x2, y2) > 0) {
                return true;
            }
        } else {
            if (crossProduct(x, y, x3, y3, x4, y4) < 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cross product of (P - A) and (B - A), where A is (x1, y1) and B is (x2, y2); its sign tells
     * which side of line A-B the point lies on, and zero means the point is on the line.
     */
    private double crossProduct(float x, float y, float x1, float y1, float x2, float y2) {
        return (x - x1) * (y2 - y1) - (x2 - x1) * (y - y1);
    }
}
