/*
 * A tab bar that turns each direct TextView child of the inflated layout into a tab, titled from a
 * string array. The array comes from the tabTitles attribute, or from the home default when the
 * attribute is absent. A click colors that tab as selected, resets every other tab to normal, and
 * reports the tab's index to the listener. Calling selectTab changes the colors only and does not
 * notify the listener.
 */
package com.belrolia.mengliao.im.ui.widgit;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrolia.mengliao.R;

import java.util.ArrayList;
import java.util.List;

public class HomeNavigationBar extends LinearLayout implements View.OnClickListener {

    private LinearLayout mRootView;
    private List<TextView> mTabs;
    private String[] mTabTitles;
    private NavigationBarListener mNavigationBarListener;

    private int mColorNormal;
    private int mColorSelected;

    /**
     * Inflates nothing, so mTabs and mRootView stay null with this constructor.
     */
    public HomeNavigationBar(Context context) {
        super(context);

    }

    public HomeNavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources res = context.getResources();

        // ta.getResourceId falls back to the default array when the layout sets no tabTitles.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NavigationBar);
        mTabTitles = res.getStringArray(ta.getResourceId(R.styleable.NavigationBar_tabTitles, R.array.home_navigation_bar_titles));

        // The TypedArray is recycled once its single value has been read.
        ta.recycle();

        mColorNormal = res.getColor(R.color.navigation_bar_normal);
        mColorSelected = res.getColor(R.color.navigation_bar_select);

        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.home_navigation_bar, this);

        mRootView = (LinearLayout) view.findViewById(R.id.navigation_root);

        mTabs = new ArrayList<>();
        int count = mRootView.getChildCount();
        // i walks every child, while j counts only the TextViews, so other children are skipped.
        // For children [TextView, View, TextView] the tabs get tags 0 and 1. The title array needs
        // at least as many entries as there are TextView children.
        for (int i = 0, j = 0; i < count; i++) {
            if (mRootView.getChildAt(i) instanceof TextView) {
                TextView tv = (TextView) mRootView.getChildAt(i);
                mTabs.add(tv);

                if (tv != null) {
                    tv.setText(mTabTitles[j++]);
                    tv.setTextColor(mColorNormal);
                }

                // After the post-increment, j - 1 is this tab's position in mTabs and its title's
                // position in mTabTitles.
                tv.setTag(j - 1);
                tv.setOnClickListener(this);
            }
        }

    }

    @Override
    public void onClick(View view) {
        // The tag is the Integer index stored in initViews.
        Integer pos = (Integer) view.getTag();

        selectTab(pos);

        if (mNavigationBarListener != null) {
            mNavigationBarListener.onTabSelect(pos);
        }
    }

    private void resetTabs() {
        for (TextView tv : mTabs) {
            if (tv != null) {
                tv.setTextColor(mColorNormal);
            }
        }
    }


    /**
     * Out-of-range positions are ignored. Otherwise every tab is reset before one is colored, so
     * at most one tab shows the selected color.
     */
    public void selectTab(int pos) {
        if (pos < 0 || pos >= mTabs.size())
            return;

        resetTabs();

        TextView tv = mTabs.get(pos);
        tv.setTextColor(mColorSelected);
    }

    public void setNavigationBarListener(NavigationBarListener listener) {
        mNavigationBarListener = listener;
    }

    public interface NavigationBarListener {
        void onTabSelect(int pos);
    }
}
