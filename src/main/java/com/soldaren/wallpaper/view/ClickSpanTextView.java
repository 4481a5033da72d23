/*
 * Lets a text view with clickable spans report a touch as handled only when the touch lands on a
 * span. onTouchEvent clears spanClicked, runs the normal TextView handling (which calls the
 * movement method), and returns the flag. LocalLinkMovementMethod finds the span under the finger,
 * selects it on press, clicks it on release and sets the flag on the ClickSpanTextView it serves.
 * The flag is set only when that movement method is installed on the view.
 */
package com.soldaren.wallpaper.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickSpanTextView extends AppCompatTextView {
    // 为true时，onTouchEvent只在点中可点击的span时返回true；
    // 为false时，返回TextView自身的处理结果
    boolean consumeSpanClick = true;

    boolean spanClicked;

    public ClickSpanTextView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cleared on each event, so the result reflects only whether this event hit a span.
        spanClicked = false;
        boolean res = super.onTouchEvent(event);
        return consumeSpanClick ? spanClicked : res;
    }

    public static class LocalLinkMovementMethod extends LinkMovementMethod {
        static LocalLinkMovementMethod instance;

        /**
         * One shared instance, created on first use.
         */
        public static LocalLinkMovementMethod getInstance() {
            if (instance == null) {
                instance = new LocalLinkMovementMethod();
            }

            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer,
                                    MotionEvent event) {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN) {
                // Maps the touch point into text layout coordinates. For example, x=120 with a
                // total left padding of 20 and scrollX 0 gives 100. The line at y and then the
                // character offset at x are looked up.
                int x = (int) event.getX();
                int y = (int) event.getY();

                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {
                    // Release clicks the first span found at the offset, while press only selects
                    // that span's range.
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                    }

                    // Marks the hit so ClickSpanTextView.onTouchEvent returns true for this event.
                    if (widget instanceof ClickSpanTextView) {
                        ((ClickSpanTextView) widget).spanClicked = true;
                    }
                    return true;
                } else {
                    // Off a span, the selection is cleared and Touch may still scroll, but false
                    // is returned so the touch stays unclaimed.
                    Selection.removeSelection(buffer);
                    Touch.onTouchEvent(widget, buffer, event);
                    return false;
                }
            }

            // Moves and any other actions go only to Touch.
            return Touch.onTouchEvent(widget, buffer, event);
        }
    }

    @Override
    public boolean hasFocus() {
        return false;
    }

    @Override
    public boolean performLongClick() {
        return false;
    }

    public ClickSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickSpanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Parses the HTML into spans and sets a spannable copy. It installs no movement method, so
     * spans react only once one is set on the view.
     */
    public void setTextViewHTML(String html) {
        Spanned span = Html.fromHtml(html);
        SpannableStringBuilder buildr = new SpannableStringBuilder(span);
        setText(buildr);
    }
}
