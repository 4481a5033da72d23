/*
 * Overscroll bounce decorator fixed to the horizontal axis: it translates the view along X and
 * rewrites pointer 0's X to match. A move counts as overscroll only when its horizontal change is
 * at least its vertical change. The animation always drives TRANSLATION_X, with the view's width
 * as the maximum offset.
 */
package com.soldaren.wallpaper.view.overscroll;

import android.view.MotionEvent;
import android.view.View;

import com.soldaren.wallpaper.view.overscroll.adapters.IOverScrollDecoratorAdapter;

public class HorizontalOverScrollBounceEffectDecorator extends OverScrollBounceEffectDecoratorBase {
    public HorizontalOverScrollBounceEffectDecorator(IOverScrollDecoratorAdapter viewAdapter) {
        // These are the same defaults and the same argument reordering into the superclass:
        // translationMax -2, deceleration 3, tension 1.
        this(viewAdapter, 3.0F, 1.0F, -2.0F);
    }

    public HorizontalOverScrollBounceEffectDecorator(IOverScrollDecoratorAdapter viewAdapter, float deceleration, float tension, float translationMax) {
        super(viewAdapter, translationMax, deceleration, tension);
    }

    @Override
    protected AnimationAttributes createAnimationAttributes() {
        return new AnimationAttributesHorizontal();
    }

    @Override
    protected MotionAttributes createMotionAttributes() {
        return new MotionAttributesHorizontal();
    }

    @Override
    protected void applyOffsetWithEvent(View view, float offset, MotionEvent event) {
        view.setTranslationX(offset);
        // This sets pointer 0's X to offset, because offsetLocation adds offset minus the current
        // X.
        event.offsetLocation(offset - event.getX(0), 0.0F);
    }

    @Override
    protected void applyOffset(View view, float offset) {
        view.setTranslationX(offset);
    }

    protected static class MotionAttributesHorizontal extends MotionAttributes {
        protected MotionAttributesHorizontal() {
        }

        @Override
        public boolean processMotion(View view, MotionEvent event) {
            int pointersCount = event.getHistorySize();
            if (pointersCount == 0) {
                return false;
            } else {
                float dy = event.getY(0) - event.getHistoricalY(0, 0);
                float dx = event.getX(0) - event.getHistoricalX(0, 0);
                // Ties count as horizontal. Example: dx 5 with dy -8 is rejected because 5 is less
                // than 8.
                if (Math.abs(dx) < Math.abs(dy)) {
                    return false;
                } else {
                    this.mAbsOffset = view.getTranslationX();
                    this.mDeltaOffset = dx;
                    this.mDir = this.mDeltaOffset > 0.0F;
                    return true;
                }
            }
        }
    }

    protected static class AnimationAttributesHorizontal extends AnimationAttributes {
        public AnimationAttributesHorizontal() {
            // The property is set once; only the offset and width are refreshed per update.
            this.mProperty = View.TRANSLATION_X;
        }

        @Override
        protected void updateAttributes(View view) {
            this.mAbsOffset = view.getTranslationX();
            this.mMaxOffset = view.getWidth();
        }
    }
}
