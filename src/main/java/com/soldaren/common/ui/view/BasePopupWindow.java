/*
 * Base for popup windows that can dim the screen behind them. Every show variant first shows the
 * popup through PopupWindow. Then, when the subclass's isDimAmount() returns true, it sets a 0.6
 * dim on the popup's window view through the WindowManager.
 */
package com.soldaren.common.ui.view;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public abstract class BasePopupWindow extends PopupWindow {
    protected WindowManager mWindowManager;
    public BasePopupWindow(Context context) {
        super(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Picks the view to update by walking up from the content view. A background adds one more
     * parent level, and API 23 or later adds another. Any exception, for example from a missing
     * content view or parent, yields null.
     */
    public View getDecorView(){
        View decorView = null;
        try {
            if (getBackground() == null) {
                if (Build.VERSION.SDK_INT >= 23) decorView = (View) getContentView().getParent();
                else decorView = getContentView();
            } else {
                if (Build.VERSION.SDK_INT >= 23) decorView = (View) getContentView().getParent().getParent();
                else decorView = (View) getContentView().getParent();
            }
        } catch (Exception e) {}
        return decorView;
    }

    /**
     * Subclasses return true to have every show call dim what lies behind the popup.
     */
    protected abstract boolean isDimAmount();

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        if(isDimAmount()) updateDimAmount(0.6f);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        if(isDimAmount()) updateDimAmount(0.6f);
    }

    /**
     * The value runs from 0 for no dim to 1 for full black. With a null decor view nothing
     * happens, which is why callers run this only after the popup has been shown.
     */
    public void updateDimAmount(float dimAmount) {
        View decorView = getDecorView();
        if (decorView != null) {
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) decorView.getLayoutParams();
            // FLAG_DIM_BEHIND must be set for dimAmount to take effect, and updateViewLayout
            // pushes the changed params to the live window.
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            layoutParams.dimAmount = dimAmount;
            mWindowManager.updateViewLayout(decorView, layoutParams);
        }
    }
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        if(isDimAmount()) updateDimAmount(0.6f);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        if(isDimAmount()) updateDimAmount(0.6f);
    }
}
