/*
 * Overscroll bounce decorator for an HVViewPager that follows the pager's current orientation.
 * Each hook casts the view to HVViewPager and uses isHorizontal to choose between X and Y
 * translation, so the decorated view must be that pager. Motion is accepted only while the pager
 * reports dragging. The animation attributes are refreshed on every update call, so an orientation
 * change between gestures is picked up.
 */
package com.soldaren.wallpaper.view.overscroll;

import android.view.MotionEvent;
import android.view.View;

import com.soldaren.wallpaper.view.hvviewpager.HVViewPager;
import com.soldaren.wallpaper.view.overscroll.adapters.IOverScrollDecoratorAdapter;

public class HVOverScrollBounceEffectDecorator extends OverScrollBounceEffectDecoratorBase {
    public HVOverScrollBounceEffectDecorator(IOverScrollDecoratorAdapter adapter) {
        // The defaults are deceleration 3, tension 1 and translationMax -2. The superclass takes
        // them in the order translationMax, deceleration, tension.
        this(adapter, 3.0F, 1.0F, -2.0F);
    }

    public HVOverScrollBounceEffectDecorator(IOverScrollDecoratorAdapter adapter, float deceleration, float tension, float translationMax) {
        super(adapter, translationMax, deceleration, tension);
    }

    @Override
    protected AnimationAttributes createAnimationAttributes() {
        return new HVOverScrollBounceEffectDecorator.AnimationAttributesHV();
    }

    @Override
    protected MotionAttributes createMotionAttributes() {
        return new HVOverScrollBounceEffectDecorator.MotionAttributesHV();
    }

    @Override
    protected void applyOffsetWithEvent(View view, float offset, MotionEvent event) {
        if (((HVViewPager) view).isHorizontal()) {
            view.setTranslationX(offset);
            // offsetLocation adds a delta, so pointer 0 ends up exactly at offset. Example: X 120
            // and offset 30 give a shift of -90, and X becomes 30.
            event.offsetLocation(offset - event.getX(0), 0.0F);
        } else {
            view.setTranslationY(offset);
            event.offsetLocation(0.0F, offset - event.getY(0));
        }

    }

    @Override
    protected void applyOffset(View view, float offset) {
        if (((HVViewPager) view).isHorizontal()) {
            view.setTranslationX(offset);
        } else {
            view.setTranslationY(offset);
        }

    }

    protected static class MotionAttributesHV extends MotionAttributes {
        protected MotionAttributesHV() {
        }

        @Override
        public boolean processMotion(View view, MotionEvent event) {
            // At least one historical sample is needed. The delta is pointer 0's current
            // coordinate minus its oldest sample in this event.
            int pointersCount = event.getHistorySize();
            if (pointersCount == 0) {
                return false;
            } else {
                float dy = event.getY(0) - event.getHistoricalY(0, 0);
                float dx = event.getX(0) - event.getHistoricalX(0, 0);
                HVViewPager hvViewPager = (HVViewPager) view;
                // Both deltas are measured, but only the pager's axis is kept, with no test of
                // which axis dominates. Outside a drag the motion is rejected.
                if (!hvViewPager.isDragging()) {
                    return false;
                }
                if (hvViewPager.isHorizontal()) {
                    this.mAbsOffset = view.getTranslationX();
                    this.mDeltaOffset = dx;
                    this.mDir = this.mDeltaOffset > 0.0F;
                } else {
                    this.mAbsOffset = view.getTranslationY();
                    this.mDeltaOffset = dy;
                    this.mDir = this.mDeltaOffset > 0.0F;
                }
                return true;
            }
        }
    }

    protected static class AnimationAttributesHV extends AnimationAttributes {
        protected AnimationAttributesHV() {
        }

        @Override
        protected void updateAttributes(View view) {
            if (((HVViewPager) view).isHorizontal()) {
                this.mProperty = View.TRANSLATION_X;
                this.mAbsOffset = view.getTranslationX();
                // The maximum offset is the view's size along the active axis.
                this.mMaxOffset = view.getWidth();
            } else {
                this.mProperty = View.TRANSLATION_Y;
                this.mAbsOffset = view.getTranslationY();
                this.mMaxOffset = view.getHeight();
            }
        }
    }
}
