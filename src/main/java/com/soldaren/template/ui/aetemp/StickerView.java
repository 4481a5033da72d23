/*
 * Keeps a list of stickers on top of a video preview, draws the ones visible at the current
 * progress, and lets the user select, drag, rotate, scale, mirror, delete and tap them. Each touch
 * event goes through the delete, mirror, rotate and body handlers in that order, and the first one
 * that returns true claims it. Every handler works on the single selected sticker. Listeners are
 * told when stickers are added, deleted or selected, and when a selected sticker is tapped.
 * addSticker with a sticker already selected replaces it, and the new sticker keeps the old one's
 * position, scale and rotation.
 */
package com.soldaren.template.ui.aetemp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.soldaren.template.model.StickerDetailInfo;

import java.util.LinkedList;
import java.util.List;

public class StickerView extends View {
    private static final String TAG = "StickerView";

    /**
     * Order of drawing: later items are painted over earlier ones. The body hit test walks the
     * list from the end, so the topmost sticker wins.
     */
    private List<StickerItem> stickerItems;

    private Context context;
    /**
     * Distance in pixels that a press may travel and still count as a tap. handleBodyTouch uses it
     * to decide between a text click and a drag.
     */
    private float touchSlop;

    /**
     * The selected sticker, drawn with its help tool, or null when nothing is selected. The
     * delete, mirror and rotate handlers act only on this sticker.
     */
    private StickerItem currentSticker;
    private int stickerIdCounter;
    /**
     * These flags remember whether the ACTION_DOWN landed on a control, so the later MOVE, UP and
     * CANCEL events of the same gesture go to the same handler.
     */
    private boolean deleteTouched;
    private boolean mirrorTouched;
    private boolean rotateTouched;
    /**
     * Set when a press starts on the sticker that is already selected. It is cleared once the
     * finger moves past touchSlop, so UP reports a text click only for a real tap.
     */
    private boolean clickPending;
    /**
     * Pointer position at the previous event. MOVE handlers turn it into per-event deltas and then
     * advance it.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Pointer position at ACTION_DOWN, used only for the touch-slop test.
     */
    private float downX;
    private float downY;
    /**
     * Transform copied from a sticker that is being replaced. addSticker applies it to the new
     * sticker when useRecord is true.
     */
    private float recordTranslateX;
    private float recordTranslateY;
    private float recordScale;
    private float recordRotate;

    private OnStickerDeleteListener deleteListener;
    private OnStickerAddListener addListener;
    private OnStickerToolChangedListener toolChangedListener;
    private OnStickerTextClickListener textClickListener;

    /**
     * Time position passed to isShow and draw. setProgress changes it without redrawing, so
     * callers must invalidate themselves.
     */
    private float progress;

    public StickerView(Context context) {
        super(context);

        init(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Shared by all constructors. The list must exist before onSizeChanged or onDraw can iterate
     * it.
     */
    private void init(Context context) {
        this.context = context;
        stickerItems = new LinkedList<>();
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
    }

    /**
     * Draws the visible stickers onto a canvas the caller supplies, at a progress the caller
     * chooses, through drawForRecord. It leaves the view's own progress field untouched.
     */
    public void drawItemForRecord(Canvas canvas, float progress) {
        for (StickerItem item : stickerItems) {
            if (item.isShow(progress)) {
                item.drawForRecord(canvas, progress);
            }
        }
    }

    public void setOnStickerAddListener(OnStickerAddListener l) {
        addListener = l;
    }

    public void setOnStickerDeleteListener(OnStickerDeleteListener l) {
        deleteListener = l;
    }

    public void setOnStickerToolVisibleListener(OnStickerToolChangedListener l) {
        toolChangedListener = l;
    }

    public void setOnStickerTextClickListener(OnStickerTextClickListener l) {
        textClickListener = l;
    }

    /**
     * Clears the selection. The tool listener gets null only if something was selected, but the
     * view is redrawn in every case.
     */
    public void disappearIconBorder() {
        if (currentSticker != null) {
            currentSticker.setDrawHelpTool(false);
            if (toolChangedListener != null) {
                toolChangedListener.onToolChanged(null);
            }
        }

        currentSticker = null;

        invalidate();
    }

    public StickerItem getCurrentSticker() {
        return currentSticker;
    }

    /**
     * Passes the new view size to every existing sticker. A sticker added later gets its size in
     * addSticker instead.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        for (StickerItem item : stickerItems) {
            item.initSize(w, h);
        }
    }

    /**
     * Empties the list first, then drops the selection, which also redraws the now empty view.
     */
    public void clear() {
        stickerItems.clear();
        disappearIconBorder();
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public int getStickerCount() {
        return (stickerItems != null) ? stickerItems.size() : 0;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (StickerItem item : stickerItems) {
            if (item.isShow(progress)) {
                item.draw(canvas, progress);
            }
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Both the last and the down positions are reset before any handler runs, because every
        // handler computes its deltas and slop from them.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            lastTouchX = event.getX();
            lastTouchY = event.getY();
            downX = event.getX();
            downY = event.getY();
        }

        // The short-circuit order sets priority: a gesture that starts on the delete control never
        // reaches mirror, rotate or body handling. If nothing claims the event, the View default
        // handles it.
        return handleDeleteTouch(event) || handleMirrorTouch(event) || handleRotateTouch(event) ||
                handleBodyTouch(event) || super.onTouchEvent(event);
    }

    /**
     * Claims the gesture when ACTION_DOWN hits the delete control of a visible selected sticker.
     * The sticker is deleted only if UP is still inside that control, so sliding off cancels the
     * delete.
     */
    private boolean handleDeleteTouch(MotionEvent event) {
        if (currentSticker != null && currentSticker.isShow(progress)) {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                deleteTouched = currentSticker.isHelpBoxDeleteRect(event.getX(), event.getY());
            }
            if (!deleteTouched) {
                return false;
            }
            if (action == MotionEvent.ACTION_CANCEL) {
                deleteTouched = false;
            } else if (action == MotionEvent.ACTION_UP) {
                deleteTouched = false;
                if (currentSticker.isHelpBoxDeleteRect(event.getX(), event.getY())) {
                    // The sticker leaves the list before the listener hears about it. Then the
                    // selection is cleared and the tool listener is told with null.
                    stickerItems.remove(currentSticker);
                    if (deleteListener != null) {
                        deleteListener.onDelete(currentSticker);
                    }
                    currentSticker.setDrawHelpTool(false);
                    currentSticker = null;
                    if (toolChangedListener != null) {
                        toolChangedListener.onToolChanged(null);
                    }
                    invalidate();
                }
            }
            return true;
        }
        // No visible selection, so the flag is reset and cannot carry over into a later gesture.
        deleteTouched = false;
        return false;
    }

    /**
     * Same claim-on-down pattern as delete. The mirror flag toggles on UP, and only if UP stays
     * inside the mirror control.
     */
    private boolean handleMirrorTouch(MotionEvent event) {
        if (currentSticker != null && currentSticker.isShow(progress)) {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                mirrorTouched = currentSticker.isHelpBoxMirrorRect(event.getX(), event.getY());
            }
            if (mirrorTouched) {
                if (action == MotionEvent.ACTION_CANCEL) {
                    mirrorTouched = false;
                } else if (action == MotionEvent.ACTION_UP) {
                    mirrorTouched = false;
                    if (currentSticker.isHelpBoxMirrorRect(event.getX(), event.getY())) {
                        currentSticker.setMirror(!currentSticker.isMirror());
                    }
                }
                return true;
            }
            return false;
        }
        mirrorTouched = false;
        return false;
    }

    /**
     * While the gesture that started on the rotate control lasts, each MOVE delta goes to
     * updateRotateAndScale, so this one control drives both rotation and scale.
     */
    private boolean handleRotateTouch(MotionEvent event) {
        if (currentSticker != null && currentSticker.isShow(progress)) {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                rotateTouched = currentSticker.isHelpBoxRotateRect(event.getX(), event.getY());
            }

            if (rotateTouched) {
                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    rotateTouched = false;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    // Example: last (100,100), event (110,95) gives dx=10, dy=-5, and last becomes
                    // (110,95).
                    float dx = event.getX() - lastTouchX;
                    float dy = event.getY() - lastTouchY;
                    lastTouchX += dx;
                    lastTouchY += dy;
                    currentSticker.updateRotateAndScale(dx, dy);
                }
                return true;
            }

            return false;
        } else {
            rotateTouched = false;
            return false;
        }
    }

    /**
     * On ACTION_DOWN this either selects the topmost visible sticker under the finger, marks a
     * possible tap on the selected sticker, or drops the selection. A press outside the selection
     * is not consumed. After that, every event is consumed while a sticker is selected: MOVE drags
     * it, and UP may report a tap.
     */
    private boolean handleBodyTouch(MotionEvent event) {
        boolean consume = false;
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            if (currentSticker == null) {
                clickPending = false;
                // The search runs from the end so the sticker drawn on top is picked. A sticker
                // chosen here has clickPending false, so dragging starts right away.
                for (int i = stickerItems.size() - 1; i >= 0; i--) {
                    StickerItem item = stickerItems.get(i);
                    if (item.isShow(progress) && item.isHelpBoxRect(event.getX(), event.getY())) {
                        currentSticker = item;
                        currentSticker.setDrawHelpTool(true);
                        if (toolChangedListener != null) {
                            toolChangedListener.onToolChanged(currentSticker);
                        }
                        invalidate();
                        consume = true;
                        break;
                    }
                }
            } else if (currentSticker.isShow(progress) && currentSticker.isHelpBoxRect(event.getX(), event.getY())) {
                consume = true;
                clickPending = true;
            } else {
                clickPending = false;
                currentSticker.setDrawHelpTool(false);
                currentSticker = null;
                if (toolChangedListener != null) {
                    toolChangedListener.onToolChanged(null);
                }
            }
        } else if (currentSticker != null) {
            consume = true;
            if (action == MotionEvent.ACTION_CANCEL) {
                clickPending = false;
            } else if (action == MotionEvent.ACTION_UP) {
                if (clickPending) {
                    if (textClickListener != null) {
                        textClickListener.onTextClick(currentSticker);
                    }
                    clickPending = false;
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                float dx = event.getX() - lastTouchX;
                float dy = event.getY() - lastTouchY;
                lastTouchX += dx;
                lastTouchY += dy;
                // Example: touchSlop 8, down at (50,50), move to (50,58). |dy| is 8, which is at
                // least 8, so the tap is cancelled and dragging begins. lastTouch kept moving
                // during the pending period, so the sticker does not jump by the distance already
                // travelled.
                if (clickPending && (Math.abs(downX - event.getX()) >= touchSlop
                        || Math.abs(downY - event.getY()) >= touchSlop)) {
                    clickPending = false;
                }
                if (!clickPending) {
                    currentSticker.updatePos(dx, dy);
                }
            }
        }
        return consume;
    }

    /**
     * With nothing selected, this just adds the sticker. Otherwise it saves the selected sticker's
     * transform, removes it, reports the removal, and adds the new sticker in its place with the
     * same transform.
     */
    public void addSticker(int resId, StickerDetailInfo info) {
        if (currentSticker == null) {
            addSticker(resId, info, false);
        } else { // 记录位置，大小，角度等信息，应用到新的贴图上
            recordTranslateX = currentSticker.getTranslateX();
            recordTranslateY = currentSticker.getTranslateY();
            recordScale = currentSticker.getScale();
            recordRotate = currentSticker.getRotate();

            // 删掉当前贴图
            stickerItems.remove(currentSticker);
            if (deleteListener != null) {
                deleteListener.onDelete(currentSticker);
            }

            currentSticker.setDrawHelpTool(false);
            currentSticker = null;

            addSticker(resId, info, true);
        }
    }

    /**
     * The id counter is incremented first, so the first sticker gets id 1. initSize uses the
     * current view size; if that is still 0 before layout, onSizeChanged sizes the sticker again
     * later.
     */
    public void addSticker(int resId, StickerDetailInfo info, boolean useRecord) {
        ++stickerIdCounter;
        StickerItem sticker = new StickerItem(stickerIdCounter, resId, info);
        if (useRecord) {
            sticker.setTranslate(recordTranslateX, recordTranslateY);
            sticker.setScale(recordScale);
            sticker.setRotate(recordRotate);
        }

        sticker.initSize(getWidth(), getHeight());

        if (currentSticker != null) {
            currentSticker.setDrawHelpTool(false);
        }
        sticker.setDrawHelpTool(true);
        currentSticker = sticker;
        // Appending puts the new sticker on top for both drawing and hit testing. It also becomes
        // the selected sticker.
        stickerItems.add(currentSticker);

        if (addListener != null) {
            addListener.onAdd(currentSticker);
        }

        if (toolChangedListener != null) {
            toolChangedListener.onToolChanged(currentSticker);
        }
    }

    /**
     * Passes the recording and preview dimensions on to every sticker unchanged.
     */
    public void resetRecord(int videoWidth, int videoHeight, int previewWidth, int previewHeight, int swapVideoRect) {
        for (StickerItem item : stickerItems) {
            item.resetRecord(videoWidth, videoHeight, previewWidth, previewHeight, swapVideoRect);
        }
    }

    public interface OnStickerAddListener {
        void onAdd(StickerItem sticker);
    }

    public interface OnStickerDeleteListener {
        void onDelete(StickerItem sticker);
    }

    /**
     * Receives the newly selected sticker, or null when the selection is cleared.
     */
    public interface OnStickerToolChangedListener {
        void onToolChanged(StickerItem sticker);
    }

    public interface OnStickerTextClickListener {
        void onTextClick(StickerItem sticker);
    }
}
