/*
 * Drives AppBarLayout nested flings with its own offset animation, and stops that animation when a
 * new vertical nested scroll begins under shouldStopFling's conditions. onNestedFling hands off to
 * handleNestedFling, which chooses a target offset. animateFlingTo then turns distance and
 * velocity into a duration, and animateOffsetTo runs the one shared animator toward that target.
 * Two parent fields are written by reflection, and any reflection failure is only printed.
 */
package android.support.design.widget;

import android.content.Context;
import android.support.annotation.VisibleForTesting;
import android.util.AttributeSet;
import android.view.View;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Field;

public class AppBarFlingFixBehavior extends AppBarLayout.Behavior {
  /**
   * Cap in milliseconds: animateOffsetTo clamps with Math.min, so a computed 900 ms becomes 600
   * ms.
   */
  private static final int MAX_FLING_DURATION = 600;
  /**
   * Created lazily on the first animateOffsetTo and reused after that; each new run cancels the
   * previous one, and shouldStopFling cancels it when it returns true.
   */
  private ValueAnimatorCompat animator;

  @Override public boolean onNestedFling(CoordinatorLayout coordinatorLayout, View child,
      View target, float velocityX, float velocityY, boolean consumed) {
    return handleNestedFling(coordinatorLayout, (AppBarLayout) child, target, velocityX, velocityY,
        consumed);
  }

  /**
   * Accepts the nested scroll only when shouldStopFling returns true; super is not consulted.
   */
  @Override public boolean onStartNestedScroll(CoordinatorLayout parent, View child, View directTargetChild, View target,
      int nestedScrollAxes) {
    return shouldStopFling(parent, (AppBarLayout) child, directTargetChild, target, nestedScrollAxes);
  }

  public AppBarFlingFixBehavior() {
    super();
  }

  public AppBarFlingFixBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public boolean shouldStopFling(CoordinatorLayout coordinatorLayout, AppBarLayout layout, View directTargetChild,
      View target, int nestedScrollAxes) {
    boolean shouldStopFling = false;

    // 2 is the vertical scroll axis flag
    if ((nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0 && layout.c()) {
      // Example: a 1000 coordinator and an 800 child differ by 200, which passes for a 250 app bar
      // and fails for a 150 one.
      if (coordinatorLayout.getHeight() - directTargetChild.getHeight() <= layout.getHeight()) {
        shouldStopFling = true;
      }
    }

    if (shouldStopFling && animator != null) {
      animator.cancel();
    }

    // Clears the parent's private field "i" through reflection.
    resetScrollerField(null);

    return shouldStopFling;
  }

  private void resetScrollerField(Object value) {
    try {
      Field fieldAnimator = AppBarLayout.Behavior.class.getDeclaredField("i");
      fieldAnimator.setAccessible(true);
      fieldAnimator.set(this, value);
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }
  }

  public boolean handleNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target,
      float velocityX, float velocityY, boolean consumed) {
    // Returns the inherited a(...) result when the fling was not consumed, otherwise true only
    // when an animation starts; the value also goes to setWasNestedFlung.
    boolean fling = false;
    if (!consumed) {
      // Not consumed by the target: fling over the whole scroll range.
      fling = a(coordinatorLayout, child, -child.getTotalScrollRange(), 0, -velocityY);
    } else {
      if (velocityY < 0) {
        // Example: total range 300 and down pre-scroll range 100 give -200, and the animation
        // starts only while b() is below it.
        final int collapsedDownOffset = -child.getTotalScrollRange() + child.getDownNestedPreScrollRange();
        if (b() < collapsedDownOffset) {
          animateFlingTo(coordinatorLayout, child, collapsedDownOffset, velocityY);
          fling = true;
        }
      } else {
        // A velocity of zero or above lands here, animating only while b() is above the negated up
        // pre-scroll range.
        final int topBound = -child.getUpNestedPreScrollRange();
        final int currentOffset = b();
        if (currentOffset > topBound) {
          animateFlingTo(coordinatorLayout, child, topBound, velocityY);
          fling = true;
        }
      }
    }
    setWasNestedFlung(fling);
    return fling;
  }

  private void setWasNestedFlung(boolean fling) {
    try {
      Field fieldAnimator = AppBarLayout.Behavior.class.getDeclaredField("mWasNestedFlung");
      fieldAnimator.setAccessible(true);
      fieldAnimator.set(this, fling);
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }
  }

  private void animateFlingTo(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, int topBottomOffset,
      float velocityY) {
    final int distance = Math.abs(b() - topBottomOffset);
    final int duration;

    velocityY = Math.abs(velocityY);
    if (velocityY > 0) {
      // Three times distance over speed, in ms: 200 at velocity 2000 gives 1000 * 0.1 = 100, so
      // 300 ms.
      duration = 3 * Math.round(1000 * (distance / velocityY));
    } else {
      final float distanceRatio = (float) distance / appBarLayout.getHeight();
      // Zero velocity: distance 100 on a 200-tall bar gives (0.5 + 1) * 150 = 225 ms.
      duration = (int) ((distanceRatio + 1) * 150);
    }

    animateOffsetTo(coordinatorLayout, appBarLayout, topBottomOffset, duration);
  }

  private void animateOffsetTo(final CoordinatorLayout coordinatorLayout, final AppBarLayout appBarLayout,
      final int offset, final int duration) {
    final int currentOffset = b();
    if (currentOffset == offset) {
      if (animator != null && animator.isRunning()) {
        animator.cancel();
      }
      return;
    }

    if (animator == null) {
      animator = y.createAnimator();
      animator.setInterpolator(a_2.e);
      // Added only once, so the listener keeps the layouts from the first call even if later calls
      // pass others.
      animator.addUpdateListener(new ValueAnimatorCompat.AnimatorUpdateListener() {
        @Override public void a(ValueAnimatorCompat animator) {
          a_(coordinatorLayout, appBarLayout, animator.getAnimatedIntValue());
        }
      });
    } else {
      animator.cancel();
    }

    animator.setDuration(Math.min(duration, MAX_FLING_DURATION));
    animator.setIntValues(currentOffset, offset);
    animator.start();
  }

  // Reports whether this behavior's own offset animation is running.
  @Override
  @VisibleForTesting
  boolean a() {
    return animator != null && animator.isRunning();
  }
}
