/*
 * Overlays template elements on a recorded frame of recordWidth by recordHeight units, fitted
 * inside this view with letterboxing. onMeasure derives scale and the top or left offset, and
 * every builder method maps element coordinates through them. Elements go into elementList through
 * addElement or addElementWrap. Before the posted runnable in init sets laidOut they are only
 * stored; the runnable then removes all children and builds views for the whole list, and later
 * additions are built at once. Image elements use UCropView, whose matrix changes are saved in the
 * static AETempRecordActivity.mImageMatrixDataList by element id and reapplied when rebuilt. Click
 * listeners keep weak references to the clicked view so a caller can push new text or images back,
 * and v2 border views can be flashed by startBorderAnim.
 */
package com.soldaren.template.ui.aetemp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.ui.view.FontTextView;
import com.soldaren.common.utils.BitmapUtil;
import com.soldaren.common.utils.DensityUtil;
import com.soldaren.common.utils.StringUtil;
import com.soldaren.template.R;
import com.soldaren.template.model.AEConfigData;
import com.yalantis.ucrop.model.CropData;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.UCropView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * AE 模板素材区域
 */
public class AERangeElementLayout extends FrameLayout {
    /**
     * Length of the border flash in ms; startBorderAnim also ignores calls made within this plus
     * 200 ms of the last accepted start.
     */
    private static final int BORDER_ANIM_DURATION = 4000;
    /**
     * Every element added, in order, kept so the posted runnable in init can build them all once
     * layout is ready; entries are never removed.
     */
    private List<ElementSize> elementList;
    /**
     * Source frame size in the same units as element x, y, w and h; if either is 0 or less,
     * onMeasure uses scale 1 and no offsets.
     */
    private int recordWidth;
    private int recordHeight;
    /**
     * Pixel margins of the fitted frame inside this view, set by onMeasure.
     */
    private int offsetTop;
    private int offsetLeft;
    /**
     * View pixels per record unit, set by onMeasure.
     */
    private float scale;
    private Context mContext;
    /**
     * Lets init run its setup only once per instance.
     */
    private boolean initialized = false;
    private OnImageClickListener imageClickListener;
    private OnTextClickListener textClickListener;
    /**
     * Read when each element is built: 2 selects addCropElement and enables border flashing, other
     * values select addImageElement; also passed to FontLibrary.getFontFile.
     */
    private int aeVersion;
    // 用来特效点击反馈的效果边框
    private List<View> borderViews;
    /**
     * Created on the first accepted startBorderAnim call and reused afterwards.
     */
    private ValueAnimator borderAnimator = null;
    /**
     * Time of the last accepted start; the animator's end and cancel callbacks reset it to 0 so
     * the next call is accepted at once.
     */
    private long lastBorderAnimTime = 0;
    /**
     * False until init's posted runnable runs; until then the add methods only record elements.
     */
    private boolean laidOut = false;

    public AERangeElementLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public AERangeElementLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AERangeElementLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Builds a non-v2 image element: a container covering the whole fitted frame, with a UCropView
     * centred in it whose box has the element's aspect ratio, fitted to the frame.
     */
    private void addImageElement(int x, int y, @NonNull final AEConfigData.Element element) {
        // Elements with no width or height get no view.
        if (element.getW() <= 0 || element.getH() <= 0) {
            return;
        }
        View rootView = inflate(mContext, R.layout.template_item_ae_temp_image, null);
        int containerInitRealWidth = (int) (recordWidth * scale);
        int containerInitRealHeight = (int) (recordHeight * scale);
        FrameLayout.LayoutParams containerFlLp = new FrameLayout.LayoutParams(containerInitRealWidth, containerInitRealHeight);
        containerFlLp.topMargin = offsetTop;
        containerFlLp.leftMargin = offsetLeft;
        rootView.setLayoutParams(containerFlLp);

        final View defaultImageLl = rootView.findViewById(R.id.default_image_ll);
        FrameLayout containerFl = rootView.findViewById(R.id.container_fl);
        float containerRatio = recordWidth * 1.0f / recordHeight;
        float cropRatio = element.getW() * 1.0f / element.getH();
        int cropRealWidth, cropRealHeight;
        // Example with record 720x1280, scale 0.5: a 720x720 element (ratio 1.0 against 0.5625)
        // takes the else branch, giving 360x360; a 400x1600 element (ratio 0.25) takes this
        // branch, giving round(1280*0.25*0.5)=160 by 640.
        if (containerRatio > cropRatio) {
            // 裁剪区域相对容器更高, 以高度为准调整宽度
            cropRealWidth = Math.round(recordHeight * cropRatio * scale);
            cropRealHeight = Math.round(recordHeight * scale);
        } else {
            cropRealWidth = Math.round(recordWidth * scale);
            cropRealHeight = Math.round((1.0f * recordWidth / cropRatio) * scale);
        }
        // 为防止越界, 使用较小的值初始化
        cropRealWidth = Math.min(cropRealWidth, containerInitRealWidth);
        cropRealHeight = Math.min(cropRealHeight, containerInitRealHeight);
        final UCropView cropView = new UCropView(mContext);
        cropView.getCropImageView().setDoubleScaleEnabled(false);
        cropView.getCropImageView().setTargetAspectRatio(cropRatio);
        cropView.getCropImageView().setOnTouchOverlayEnable(true);
        cropView.getCropImageView().setPadding(0, 0, 0, 0);
        cropView.getOverlayView().setShowCropGrid(false);
        cropView.getOverlayView().setShowCropFrame(true);
        cropView.getOverlayView().setCropFrameColor(Color.parseColor("#D0D0DA"));
        cropView.getOverlayView().setVisibility(View.GONE);
        cropView.getOverlayView().setPadding(0, 0, 0, 0);
        // Final copies so the lambdas below can capture the crop box size.
        final int realWidth = cropRealWidth;
        final int realHeight = cropRealHeight;
        // On each matrix change the crop view reports, the CropData is given the image path and
        // box size and stored under the element id, replacing any earlier entry; nothing is stored
        // while the shared map is null.
        cropView.getCropImageView().setOnMatrixListener(map -> {
            if (AETempRecordActivity.mImageMatrixDataList != null) {
                map.setImageInputPath(element.getImagePath());
                map.setImageSizeX(realWidth);
                map.setImageSizeY(realHeight);
                AETempRecordActivity.mImageMatrixDataList.put(element.getEid(), map);
            }
        });
        containerFl.addView(cropView, new FrameLayout.LayoutParams(cropRealWidth, cropRealHeight, Gravity.CENTER));

        // A null path shows the placeholder layout instead of the crop view.
        if (element.getImagePath() != null) {
            defaultImageLl.setVisibility(View.GONE);
            cropView.setVisibility(View.VISIBLE);
            // The bitmap is loaded at the crop box size.
            Bitmap bitmap = BitmapUtil.zoomImg(element.getImagePath(), cropRealWidth, cropRealHeight);
            cropView.getCropImageView().setImageBitmap(bitmap);

            // A matrix saved earlier for this element id is reapplied on a Handler after a 100 ms
            // delay, restoring the previous pan and zoom.
            if (AETempRecordActivity.mImageMatrixDataList.containsKey(element.getEid())) {
                final CropData cropData = AETempRecordActivity.mImageMatrixDataList.get(element.getEid());
                if (cropData != null && cropData.getCurrentMatrix() != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cropView.getCropImageView().setImageMatrix(cropData.getCurrentMatrix());
                        }
                    }, 100);
                }
            }
        } else { // 显示空
            defaultImageLl.setVisibility(View.VISIBLE);
            cropView.setVisibility(View.GONE);
        }

        addView(rootView);
        // Only editable elements react to clicks; taps on the crop image are forwarded to the
        // placeholder's listener, so both paths pass the placeholder to dispatchClick and
        // updateImage can toggle it later.
        if (element.isCanEdit()) {
            defaultImageLl.setOnClickListener(v -> {
                if (imageClickListener != null) {
                    imageClickListener.dispatchClick(cropView.getCropImageView(), realWidth, realHeight, defaultImageLl, element);
                }
            });
            cropView.getCropImageView().setOnClickListener(v -> {
                defaultImageLl.performClick();
            });
        }
    }

    private void init() {
        // Each constructor calls init, and this guard keeps the setup from running again.
        if (initialized) {
            return;
        }
        initialized = true;
        mContext = getContext();
        elementList = new ArrayList<>();
        borderViews = new ArrayList<>();
        // 默认填充全部
        scale = 1;
        setClipChildren(true);
        // 当 View 初始化完毕,才开始计算长宽相关参数, 开始添加 element
        post(() -> {
            // Set first so that later addElement calls build their views directly.
            laidOut = true;
            // Children are removed before the replay so each recorded element gets exactly one
            // view from here.
            if (getChildCount() > 0) {
                removeAllViews();
            }
            if (elementList == null) {
                return;
            }
            // Same dispatch as addElement: image elements by version, image-text and text by their
            // builders; any other type gets no view.
            for (ElementSize sizedElement : elementList) {
                if (sizedElement.element.getType() == AEConfigData.Element.TYPE_IMAGE) {
                    if (aeVersion != 2) {
                        addImageElement(sizedElement.positionX, sizedElement.positionY, sizedElement.element);
                    } else {
                        addCropElement(sizedElement.positionX, sizedElement.positionY, sizedElement.element);
                    }
                } else if (sizedElement.element.getType() == AEConfigData.Element.TYPE_IMAGE_TEXT) {
                    addTextElement(sizedElement.positionX, sizedElement.positionY, sizedElement.element);
                } else if (sizedElement.element.getType() == AEConfigData.Element.TYPE_TEXT) {
                    addFontElement(sizedElement.positionX, sizedElement.positionY, sizedElement.element);
                }
            }
        });
    }

    /**
     * Builds a text element: a layout covering the whole fitted frame with one line of text;
     * unlike addTextElement it applies no element position, size, color or rotation and adds no
     * border view.
     */
    private void addFontElement(int x, int y, @NonNull AEConfigData.Element element) {
        View rootView = inflate(mContext, R.layout.template_item_ae_temp_font, null);
        int realWidth = Math.round(recordWidth * scale);
        int realHeight = Math.round(recordHeight * scale);
        FrameLayout.LayoutParams containerFlLp = new FrameLayout.LayoutParams(realWidth, realHeight);
        containerFlLp.topMargin = offsetTop;
        containerFlLp.leftMargin = offsetLeft;
        rootView.setLayoutParams(containerFlLp);

        final FontTextView textTv = rootView.findViewById(R.id.text_tv);
        textTv.setText(element.getText());
        textTv.setSingleLine();
        // Align 0, 1 and 2 map to start, center and end; any other value keeps the layout's
        // gravity.
        switch (element.getAlign()) {
            case 0:
                textTv.setGravity(Gravity.START);
                break;
            case 1:
                textTv.setGravity(Gravity.CENTER);
                break;
            case 2:
                textTv.setGravity(Gravity.END);
                break;
        }
        // The font file is looked up by name and aeVersion; when none is found the view keeps its
        // default font.
        if (!StringUtil.isEmpty(element.getFontName())) {
            File fontFile = FontLibrary.getFontFile(element.getFontName(), aeVersion);
            if (fontFile != null) {
                textTv.setFontFilePath(fontFile.toString());
            }
        }

        addView(rootView);
        if (element.isCanEdit()) {
            // The whole container is the click target.
            rootView.setOnClickListener(v -> {
                if (textClickListener != null) {
                    textClickListener.dispatchClick(textTv, element);
                }
            });
        }
    }

    /**
     * The element is always recorded first, so it is included in the replay even when it is also
     * built here.
     */
    public void addElement(int x, int y, @NonNull final AEConfigData.Element element) {
        elementList.add(new ElementSize(x, y, element));
        if (!laidOut) {
            return;
        }
        // Type dispatch; types other than the three handled get no view.
        if (element.getType() == AEConfigData.Element.TYPE_IMAGE) {
            if (aeVersion == 2) {
                addCropElement(x, y, element);
            } else {
                addImageElement(x, y, element);
            }
        } else if (element.getType() == AEConfigData.Element.TYPE_IMAGE_TEXT) {
            addTextElement(x, y, element);
        } else if (element.getType() == AEConfigData.Element.TYPE_TEXT) {
            addFontElement(x, y, element);
        }
    }

    /**
     * Same as addElement for an already built ElementSize.
     */
    public void addElementWrap(ElementSize sizedElement) {
        elementList.add(sizedElement);
        if (!laidOut) {
            return;
        }
        if (sizedElement.element.getType() == AEConfigData.Element.TYPE_IMAGE) {
            if (aeVersion != 2) {
                addImageElement(sizedElement.positionX, sizedElement.positionY, sizedElement.element);
            } else {
                addCropElement(sizedElement.positionX, sizedElement.positionY, sizedElement.element);
            }
        } else if (sizedElement.element.getType() == AEConfigData.Element.TYPE_IMAGE_TEXT) {
            addTextElement(sizedElement.positionX, sizedElement.positionY, sizedElement.element);
        } else if (sizedElement.element.getType() == AEConfigData.Element.TYPE_TEXT) {
            addFontElement(sizedElement.positionX, sizedElement.positionY, sizedElement.element);
        }
    }

    /**
     * Cancelling runs the animator's cancel callback, which hides all borders and resets the
     * repeat guard; before the first start this does nothing.
     */
    public void cancelBorderAnim() {
        if (borderAnimator != null) {
            borderAnimator.cancel();
        }
    }

    /**
     * Fits the record frame into the given size, keeping its aspect ratio, and sets scale and one
     * of the offsets for the builder methods.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (recordWidth > 0 && recordHeight > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            float recordRatio = recordWidth * 1.0f / recordHeight;
            // Example: a 1080x1080 view with a 1280x720 record (ratio 1.78) gives case 1: scale
            // 1080/1280=0.84375 and offsetTop round((1080-607.5)/2)=236; a 720x1280 record (ratio
            // 0.5625) gives case -1 with the same scale and offsetLeft 236.
            switch (Float.compare(recordRatio, width * 1.0f / height)) {
                case 0:
                    // 长宽比例一致, 直接填充
                    offsetTop = 0;
                    offsetLeft = 0;
                    scale = width * 1.0f / recordWidth;
                    break;
                case 1:
                    // 录制长宽比大, 需要上下预留空间
                    offsetLeft = 0;
                    scale = width * 1.0f / recordWidth;
                    offsetTop = Math.round((height - width / recordRatio) / 2);
                    break;
                case -1:
                    // 录制长宽比小, 需要左右预留空间
                    offsetTop = 0;
                    scale = height * 1.0f / recordHeight;
                    offsetLeft = Math.round((width - recordRatio * height) / 2);
                    break;
            }
            // Measures this view exactly at the size taken from the specs, so the letterbox
            // margins lie inside it.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            // Without a record size elements are placed unscaled and this measures as a plain
            // FrameLayout.
            offsetTop = 0;
            offsetLeft = 0;
            scale = 1f;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Builds an image-text element as a FontTextView at the element's scaled position and size,
     * offset into the fitted frame.
     */
    private void addTextElement(int x, int y, @NonNull final AEConfigData.Element element) {
        final FontTextView textView = new FontTextView(mContext);

        int realWidth = Math.round(element.getW() * scale);
        int realHeight = Math.round(element.getH() * scale);
        // The scaled height is compared with the unscaled font size; for example h 20 at scale 0.5
        // gives 10, and a font size of 24 raises it to 29.
        if (realHeight < element.getFontSize()) {
            // 有文字的元素高度始终需要比文字高一点, 否则文字会被遮挡一部分
            realHeight = element.getFontSize() + 5;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(realWidth, realHeight);
        lp.topMargin = Math.round(y * scale + offsetTop);
        lp.leftMargin = Math.round(x * scale + offsetLeft);
        lp.bottomMargin = 0;
        lp.rightMargin = 0;
        textView.setLayoutParams(lp);
        textView.setText(element.getText());
        // A value such as "0xFF0000" becomes "#FF0000" before parsing; an empty or unparsable
        // value gives black.
        if (!StringUtil.isEmpty(element.getTextColor())) {
            try {
                textView.setTextColor(Color.parseColor(element.getTextColor().replace("0x", "#")));
            } catch (Exception e) {
                textView.setTextColor(Color.BLACK);
            }
        } else {
            textView.setTextColor(Color.BLACK);
        }
        // Text size is set in pixels, e.g. font size 40 at scale 0.5 gives 20 px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, element.getFontSize() * scale);
        switch (element.getAlign()) {
            case 0:
                textView.setGravity(Gravity.START);
                break;
            case 1:
                textView.setGravity(Gravity.CENTER);
                break;
            case 2:
                textView.setGravity(Gravity.END);
                break;
        }
        if (!StringUtil.isEmpty(element.getFontName())) {
            File fontFile = FontLibrary.getFontFile(element.getFontName(), aeVersion);
            if (fontFile != null) {
                textView.setFontFilePath(fontFile.toString());
            }
        }
        // Rotation is in degrees about the view's center.
        textView.setRotation(element.getAngle());
        addView(textView);
        if (element.isCanEdit()) {
            textView.setOnClickListener(v -> {
                if (textClickListener != null) {
                    textClickListener.dispatchClick(textView, element);
                }
            });
            // The border reuses this same LayoutParams object, so it covers the text's box but is
            // not rotated with it.
            addBorderView(lp);
        }
    }

    /**
     * Read when elements are built, so it must be set before the elements it should affect are
     * built.
     */
    public void setAEVersion(int aeVersion) {
        this.aeVersion = aeVersion;
    }

    public void setOnImageClickListener(OnImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    public void setOnTextClickListener(OnTextClickListener textClickListener) {
        this.textClickListener = textClickListener;
    }

    /**
     * Read by the next onMeasure; this method does not request a layout.
     */
    public void setRecordSize(int recordWidth, int recordHeight) {
        this.recordWidth = recordWidth;
        this.recordHeight = recordHeight;
    }

    /**
     * Flashes all border views; does nothing without borders or outside v2, and calls made while a
     * flash is running are ignored.
     */
    public void startBorderAnim() {
        if (borderViews.size() == 0) {
            return;
        }
        if (aeVersion != 2) {
            return;
        }
        // 这种边框只在 v2 上有, 连按无效
        long now = System.currentTimeMillis();
        // Because end and cancel reset lastBorderAnimTime to 0, this check only blocks calls made
        // while a flash is still running.
        if (now - lastBorderAnimTime < BORDER_ANIM_DURATION + 200) {
            return;
        }
        lastBorderAnimTime = now;

        // 边框闪烁动画
        if (borderAnimator == null) {
            // Ten keyframes spread linearly over 4000 ms, about 444 ms per step: two blinks, a
            // hold at 0, two more blinks, ending at alpha 0.
            borderAnimator = ValueAnimator.ofFloat(0, 1,
                    0, 1,
                    0, 0,
                    1, 0,
                    1, 0);
            borderAnimator.setDuration(BORDER_ANIM_DURATION);
            borderAnimator.setInterpolator(new LinearInterpolator());
            borderAnimator.addUpdateListener(animation -> {
                if (borderViews == null) {
                    return;
                }
                Object valueObj = animation.getAnimatedValue();
                if (!(valueObj instanceof Float)) {
                    return;
                }
                // The animated value is a Float; its text is parsed back to get the alpha applied
                // to every border.
                float alpha = Float.valueOf(valueObj.toString());
                for (View view : borderViews) {
                    view.setAlpha(alpha);
                }
            });
            borderAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    // Cancelling hides the borders at once and allows an immediate restart.
                    lastBorderAnimTime = 0;
                    if (borderViews != null) {
                        for (View view : borderViews) {
                            view.setAlpha(0);
                        }
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    lastBorderAnimTime = 0;
                }
            });
        }
        borderAnimator.start();
    }

    /**
     * Builds a v2 image element whose box is the element's scaled rectangle clipped to the fitted
     * frame.
     */
    private void addCropElement(int x, int y, @NonNull final AEConfigData.Element element) {
        int elementRealWidth = Math.round(element.getW() * scale);
        int elementRealHeight = Math.round(element.getH() * scale);
        // elementRealX is computed from y and the top offset and elementRealY from x and the left
        // offset, so they hold the top and left edges respectively.
        int elementRealX = Math.round(y * scale + offsetTop);
        int elementRealY = Math.round(x * scale + offsetLeft);

        // 修复可能发生的元素层越界情况
        int cropRealX = Math.max(offsetLeft, elementRealY);
        int cropRealY = Math.max(offsetTop, elementRealX);
        int cropRealWidth = Math.min(Math.round(offsetLeft + recordWidth * scale), elementRealY + elementRealWidth) - cropRealX;
        int cropRealHeight = Math.min(Math.round(offsetTop + recordHeight * scale), elementRealX + elementRealHeight) - cropRealY;

        // 处理位置信息
        FrameLayout.LayoutParams cropImageViewFlp = new FrameLayout.LayoutParams(cropRealWidth, cropRealHeight);
        cropImageViewFlp.topMargin = cropRealY;
        cropImageViewFlp.leftMargin = cropRealX;

        // Editable elements get a UCropView with no frame or grid; others get a plain rotated
        // ImageView.
        if (element.isCanEdit()) {
            final UCropView cropView = new UCropView(mContext);
            cropView.setLayoutParams(cropImageViewFlp);
            cropView.getCropImageView().setDoubleScaleEnabled(false);
            cropView.getCropImageView().setTargetAspectRatio(element.getW() * 1.0f / element.getH());
            cropView.getCropImageView().setPadding(0, 0, 0, 0);
            cropView.getOverlayView().setShowCropFrame(false);
            cropView.getOverlayView().setShowCropGrid(false);
            cropView.getOverlayView().setPadding(0, 0, 0, 0);
            if (element.getImagePath() != null) {
                Bitmap bitmap = BitmapUtil.zoomImg(element.getImagePath(), cropRealWidth, cropRealHeight);
                cropView.getCropImageView().setImageBitmap(bitmap);
            }

            // A matrix saved for this element id is reapplied after 100 ms, as in addImageElement.
            if (AETempRecordActivity.mImageMatrixDataList.containsKey(element.getEid())) {
                final CropData cropData = AETempRecordActivity.mImageMatrixDataList.get(element.getEid());
                if (cropData != null && cropData.getCurrentMatrix() != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cropView.getCropImageView().setImageMatrix(cropData.getCurrentMatrix());
                        }
                    }, 100);
                }
            }

            final int realWidth = cropRealWidth;
            final int realHeight = cropRealHeight;
            // Saves each matrix change under the element id, as in addImageElement.
            cropView.getCropImageView().setOnMatrixListener(map -> {
                if (AETempRecordActivity.mImageMatrixDataList != null) {
                    map.setImageInputPath(element.getImagePath());
                    map.setImageSizeX(realWidth);
                    map.setImageSizeY(realHeight);
                    AETempRecordActivity.mImageMatrixDataList.put(element.getEid(), map);
                }
            });

            addView(cropView);
            // No placeholder is passed, so updateImage only swaps the bitmap here.
            cropView.getCropImageView().setOnClickListener(v -> {
                if (imageClickListener != null) {
                    imageClickListener.dispatchClick(cropView.getCropImageView(), realWidth, realHeight, null, element);
                }
            });
            if (aeVersion == 2) {
                // 特效点击的闪烁边框
                FrameLayout.LayoutParams borderFlp = new FrameLayout.LayoutParams(cropImageViewFlp.width, cropImageViewFlp.height);
                borderFlp.topMargin = cropImageViewFlp.topMargin;
                borderFlp.leftMargin = cropImageViewFlp.leftMargin;
                addBorderView(borderFlp);
            }
        } else {
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(cropImageViewFlp);
            // The bitmap is scaled to fit the box with its aspect ratio kept, aligned to the
            // top-left.
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
            if (element.getImagePath() != null) {
                Bitmap bitmap = BitmapUtil.zoomImg(element.getImagePath(), cropRealWidth, cropRealHeight);
                imageView.setImageBitmap(bitmap);
            }
            // Only non-editable images are rotated.
            imageView.setRotation(element.getAngle());
            addView(imageView);
        }
    }

    /**
     * 给可编辑边框添加一个动画显示框
     */
    private void addBorderView(FrameLayout.LayoutParams lp) {
        View borderView = new View(mContext);
        borderView.setLayoutParams(lp);
        borderView.setFocusable(false);
        borderView.setBackground(createBorderDrawable());
        // Borders start invisible and are added after their element, so they draw on top of it;
        // startBorderAnim fades the whole list together.
        borderView.setAlpha(0);
        borderViews.add(borderView);
        addView(borderView);
    }

    private Drawable createBorderDrawable() {
        // Orange dashed stroke 1 dp wide with 6 dp dashes and 3 dp gaps, over a fill of the same
        // orange at alpha 0x44 (about 27 percent).
        float borderWidth = DensityUtil.dp2px(1);
        int borderColor = Color.rgb(0xfe, 0x5b, 0x00);
        float dashWidth = DensityUtil.dp2px(6);
        float dashGap = DensityUtil.dp2px(3);
        int fillColor = Color.argb(0x44, 0xfe, 0x5b, 0x00);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setStroke((int) borderWidth, borderColor, dashWidth, dashGap);
        return drawable;
    }

    /**
     * dispatchClick records the clicked view and calls onTextClick; a later updateText writes to
     * that view, doing nothing if no click came first or the view has been collected.
     */
    public static abstract class OnTextClickListener {
        /**
         * Weak, so the listener does not keep a removed view alive.
         */
        private WeakReference<TextView> textView;

        public abstract void onTextClick(AEConfigData.Element element);

        void dispatchClick(TextView textView, AEConfigData.Element element) {
            this.textView = new WeakReference<>(textView);
            onTextClick(element);
        }

        void updateText(CharSequence text) {
            if (textView == null || textView.get() == null) {
                return;
            }
            textView.get().setText(text);
        }
    }

    /**
     * dispatchClick records the crop view, its box size and any placeholder before calling
     * onImageClick, so updateImage can load a new image at the same size into that view.
     */
    public static abstract class OnImageClickListener {
        private WeakReference<GestureCropImageView> cropImageView;
        private WeakReference<View> placeholderView;
        // 裁剪时的宽高, 先记录下来
        private int cropWidth, cropHeight;

        public abstract void onImageClick(AEConfigData.Element element);

        void dispatchClick(GestureCropImageView cropImageView, int realWidth, int realHeight, View placeholderView, AEConfigData.Element element) {
            this.cropImageView = new WeakReference<>(cropImageView);
            this.cropWidth = realWidth;
            this.cropHeight = realHeight;
            if (placeholderView != null) {
                this.placeholderView = new WeakReference<>(placeholderView);
            } else {
                // Cleared when none is given, so a placeholder from an earlier click is not
                // toggled.
                this.placeholderView = null;
            }
            onImageClick(element);
        }

        void updateImage(String imagePath, AEConfigData.Element element) {
            if (cropImageView == null || cropImageView.get() == null) {
                return;
            }
            // A new bitmap drops the element's saved matrix, so the old pan and zoom are not
            // reapplied when the element is rebuilt.
            Bitmap bitmap = BitmapUtil.zoomImg(imagePath, cropWidth, cropHeight);
            if (bitmap != null) {
                if (AETempRecordActivity.mImageMatrixDataList != null) {
                    AETempRecordActivity.mImageMatrixDataList.remove(element.getEid());
                }
                // The image is shown and set only when the view sits inside a UCropView.
                if (cropImageView.get().getParent() instanceof UCropView) {
                    ((UCropView) cropImageView.get().getParent()).setVisibility(VISIBLE);
                    cropImageView.get().setVisibility(VISIBLE);
                    cropImageView.get().setImageBitmap(bitmap);
                }
                if (placeholderView != null && placeholderView.get() != null) {
                    placeholderView.get().setVisibility(View.GONE);
                }
            } else {
                // When loading fails and a placeholder exists, the crop view is hidden and the
                // placeholder shown again.
                if (placeholderView != null && placeholderView.get() != null) {
                    if (cropImageView.get().getParent() instanceof UCropView) {
                        ((UCropView) cropImageView.get().getParent()).setVisibility(GONE);
                    }
                    placeholderView.get().setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * An element with its position in record units, as stored in elementList for the replay.
     */
    static class ElementSize {
        int positionX, positionY;
        AEConfigData.Element element;

        ElementSize(int x, int y, AEConfigData.Element element) {
            this.positionX = x;
            this.positionY = y;
            this.element = element;
        }
    }

}
