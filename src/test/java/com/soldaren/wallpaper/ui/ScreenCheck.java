/*
 * All geometry is in window pixels from rectOf, so views in different subtrees can be compared
 * directly. faults first lists the visible views in drawing order (parent before children,
 * children by index) and then walks the tree with collect, which uses that order to tell what is
 * drawn over a text and what colour lies under it. Clipping by ancestors is worked out by seenPart
 * and inItem, with lists, pages and scroll views treated as scrollers whose hidden content is not
 * a fault. touchTarget imitates dispatch so a control can be judged reachable without touching it,
 * while touch sends real events through the root.
 */
package com.soldaren.wallpaper.ui;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: looks at a shown window as a user does. Lists each shown view's place and size, finds the controls
 * and texts that are 0 px, off the window, covered, without a word or in their background's colour, touches a
 * view at its middle through the window's own touch dispatch, and draws the window to a PNG.
 */
public final class ScreenCheck {
    /**
     * Only static helpers; never instantiated.
     */
    private ScreenCheck() {
    }

    /** Each shown view, a line each: its class, id, place and size in the window, and its text. */
    public static String dump(View root) {
        StringBuilder out = new StringBuilder();
        dump(root, 0, out);
        return out.toString();
    }

    private static void dump(View view, int depth, StringBuilder out) {
        // A view that is not VISIBLE is left out together with its whole subtree; each level adds
        // two spaces of indent.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        Rect r = rectOf(view);
        out.append("  ".repeat(depth)).append(view.getClass().getSimpleName()).append(' ').append(idOf(view))
                .append(' ').append(r.toShortString()).append(' ').append(r.width()).append('x').append(r.height());
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), depth + 1, out);
            }
        }
    }

    /**
     * The faults of the shown controls and texts under {@code root}: a control is a view that takes clicks, a
     * text a text view that reads a word. Each is to have a size, lie in the window (or in the scrolling view
     * that holds it), be reached by a touch at its middle (a control) or not be drawn over (a text), have a word
     * or a picture (a control), and differ from its background (a text).
     */
    public static List<String> faults(View root) {
        List<String> faults = new ArrayList<>();
        List<View> order = new ArrayList<>();
        drawOrder(root, order);
        // The root's own rect stands for the window, so a view counts as off the screen when it
        // falls outside the root view.
        collect(root, root, rectOf(root), order, faults);
        return faults;
    }

    private static void collect(View root, View view, Rect window, List<View> order, List<String> faults) {
        // isShown is false when the view or any ancestor is hidden, so the whole subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // Scrolling groups are not counted as controls even when clickable, since their faults
        // would be those of their rows.
        boolean control = view.isClickable() && view.isEnabled() && !(view instanceof ViewGroup && isScroller(view));
        // Text of only spaces does not count as reading a word.
        boolean text = view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0;
        if (control || text) {
            String name = view.getClass().getSimpleName() + " " + idOf(view) + (text ? " \"" + ((TextView) view).getText() + "\"" : "");
            Rect r = rectOf(view);
            Rect seen = seenPart(view, window);
            Rect item = inItem(view);
            // The checks are one else-if chain, so a view gets at most one place fault: a 0x0 view
            // reports only "0 px", never also "off the screen".
            if (r.width() <= 0 || r.height() <= 0) {
                faults.add(name + ": 0 px " + r.toShortString());
            } else if (!item.contains(r.centerX(), r.centerY())) {
                faults.add(name + ": falls out of its row or page " + r.toShortString() + ", row " + item.toShortString());
            } else if (seen == null) {
                // scrolled out of its list, page or scroll view: scrolling brings it in
            } else if (!seen.contains(r.centerX(), r.centerY()) && !inScroller(view)) {
                faults.add(name + ": off the screen " + r.toShortString() + ", seen " + seen.toShortString());
            } else if (seen.isEmpty()) {
                faults.add(name + ": cut off " + r.toShortString());
            } else if (control && !reaches(root, view, seen.centerX(), seen.centerY())) {
                View target = touchTarget(root, seen.centerX(), seen.centerY());
                faults.add(name + ": a touch reaches " + (target == null ? "nothing" : target.getClass().getSimpleName()
                        + " " + idOf(target)) + " " + r.toShortString());
            } else if (text && !control && drawnOver(order, window, view, seen.centerX(), seen.centerY())) {
                faults.add(name + ": drawn over " + r.toShortString());
            }
            // Only leaf controls need their own word or picture; a clickable group takes its look
            // from its children.
            if (control && !text && !(view instanceof ViewGroup) && !drawsSomething(view)) {
                faults.add(name + ": no word or picture");
            }
            if (text) {
                int colour = ((TextView) view).getCurrentTextColor();
                Integer back = backgroundColour(order, view);
                // Only the RGB parts are compared, so white text on 0x80ffffff is still a fault;
                // fully transparent text is never reported.
                if (back != null && (colour & 0xffffff) == (back & 0xffffff) && Color.alpha(colour) > 0) {
                    faults.add(name + ": text in its background's colour");
                }
            }
        }
        // Children are walked even under a control or a text, so nested controls are checked too.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(root, ((ViewGroup) view).getChildAt(i), window, order, faults);
            }
        }
    }

    private static boolean isScroller(View view) {
        // Matching class names by substring also catches library lists and pagers, and subclasses
        // whose names hold these words, without linking against them.
        return view instanceof AbsListView || view instanceof ScrollView || view instanceof HorizontalScrollView
                || view.getClass().getName().contains("RecyclerView") || view.getClass().getName().contains("ViewPager")
                || view.getClass().getName().contains("NestedScrollView")
                || view.getClass().getName().contains("AppBarLayout");
    }

    /**
     * The part of the view that its ancestors and the window leave to be seen; null when a scrolling ancestor
     * (a list, page or scroll view) holds it out of sight, so that scrolling brings it in.
     */
    private static Rect seenPart(View view, Rect window) {
        // The rect is narrowed by each ancestor in turn; e.g. a row at y 1800..1900 in a list at
        // 0..1600 has no overlap and gives null.
        Rect seen = rectOf(view);
        for (View v = parentOf(view); v != null; v = parentOf(v)) {
            if (!seen.intersect(rectOf(v))) {
                return inScroller(view) ? null : new Rect();
            }
        }
        return seen.intersect(window) ? seen : inScroller(view) ? null : new Rect();
    }

    /** The part of the view that its ancestors up to its scrolling ancestor (a list's row, a page) leave. */
    private static Rect inItem(View view) {
        Rect seen = rectOf(view);
        // Stopping at the first scroller means a row scrolled out of its list is still whole here
        // and is not taken for cut by its row.
        for (View v = parentOf(view); v != null && !isScroller(v); v = parentOf(v)) {
            if (!seen.intersect(rectOf(v))) {
                return new Rect();
            }
        }
        return seen;
    }

    private static boolean inScroller(View view) {
        for (View v = parentOf(view); v != null; v = parentOf(v)) {
            if (isScroller(v)) {
                return true;
            }
        }
        return false;
    }

    private static View parentOf(View view) {
        // The root of a window has a parent that is not a View, which ends every upward walk.
        return view.getParent() instanceof View ? (View) view.getParent() : null;
    }

    /** The view's rect in its window. */
    public static Rect rectOf(View view) {
        int[] at = new int[2];
        // The location in the window already takes in the ancestors' offsets and scrolling.
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static String idOf(View view) {
        if (view.getId() == View.NO_ID) {
            return "";
        }
        // An id with no resource name makes getResourceEntryName throw, and the number is shown
        // instead.
        try {
            return "#" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "#" + view.getId();
        }
    }

    private static boolean reaches(View root, View view, int x, int y) {
        View target = touchTarget(root, x, y);
        // a touch that lands on a clickable child of the control reaches the control too
        return target != null && isDescendant(target, view);
    }

    /** The view that takes a touch at (x, y) in the window, as ViewGroup's dispatch picks it. */
    public static View touchTarget(View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE || !rectOf(view).contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are tried from last to first because a later child is drawn on top, and the
            // first one that takes the touch wins; a group takes it itself only when no child
            // does.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View target = touchTarget(group.getChildAt(i), x, y);
                if (target != null) {
                    return target;
                }
            }
        }
        // A view that is not clickable lets the touch fall through to earlier siblings or to its
        // parent.
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    /** Whether a view drawn after {@code text}, and not its ancestor, paints over the text's middle. */
    private static boolean drawnOver(List<View> order, Rect window, View text, int x, int y) {
        // Only views after the text in drawing order can paint over it, and its ancestors all come
        // before it; its descendants are left out explicitly.
        for (int i = order.indexOf(text) + 1; i < order.size(); i++) {
            View v = order.get(i);
            Rect seen = seenPart(v, window);
            if (v.isShown() && seen != null && seen.contains(x, y) && !isDescendant(v, text) && drawsSomething(v)
                    && !(v instanceof TextView && ((TextView) v).getText().length() == 0 && v.getBackground() == null)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isDescendant(View v, View of) {
        for (View p = v; p != null; p = parentOf(p)) {
            if (p == of) {
                return true;
            }
        }
        return false;
    }

    private static void drawOrder(View view, List<View> out) {
        // Parent before children and children by index is the order in which they are painted, so
        // a later entry paints over an earlier one.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                drawOrder(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static boolean drawsSomething(View view) {
        // A view scaled to nothing or fully transparent paints nothing whatever it holds.
        if (view.getScaleX() == 0 || view.getScaleY() == 0 || view.getAlpha() == 0) {
            return false;
        }
        Drawable background = view.getBackground();
        if (background != null && !(background instanceof ColorDrawable && ((ColorDrawable) background).getAlpha() == 0)) {
            return true;
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            return true;
        }
        if (view instanceof TextView && (((TextView) view).getText().length() > 0
                || ((TextView) view).getHint() != null && ((TextView) view).getHint().length() > 0)) {
            return true;
        }
        // Index 1 is the top compound drawable, as a button with an icon above its text has.
        return view instanceof Button && ((Button) view).getCompoundDrawables()[1] != null;
    }

    /**
     * The colour the text is drawn on: its own background or its nearest ancestor's, unless a picture or another view is
     * drawn between that and the text (null then, and null for a background that is not one colour).
     */
    private static Integer backgroundColour(List<View> order, View text) {
        Rect r = rectOf(text);
        int at = order.indexOf(text);
        // The text's own background is tried first, then each ancestor's, up to the first that
        // paints something.
        for (View v = text; v != null; v = parentOf(v)) {
            Drawable background = v.getBackground();
            if (background == null || background instanceof ColorDrawable && ((ColorDrawable) background).getAlpha() == 0) {
                continue;
            }
            for (int i = order.indexOf(v) + 1; i < at; i++) {
                View between = order.get(i);
                // Views between that background and the text in drawing order that paint over the
                // text's middle hide the colour; the text's own ancestors in that span are not
                // counted.
                if (!isDescendant(text, between) && rectOf(between).contains(r.centerX(), r.centerY())
                        && drawsSomething(between)) {
                    return null;
                }
            }
            // Only a plain ColorDrawable has one colour to compare; any other background gives
            // null and no colour fault.
            return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : null;
        }
        return null;
    }

    /** Touches the view at its middle through the root's touch dispatch, as a finger does, and runs the looper. */
    public static void touch(View root, View view) {
        Rect r = rectOf(view);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0);
        // Down and up at the same point 50 ms apart make a tap rather than a long press.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        // The click is run from posted work after the up event, so the looper is idled before the
        // caller looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the window as it is laid out to a PNG. */
    public static void draw(View root, String path) throws Exception {
        // A bitmap cannot be made 0 px wide or high, so an unlaid-out window still gives a 1x1
        // image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(path);
        // The folder is made on the first draw, so the path may point anywhere under target.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
