/*
 * A tab bar like HomeNavigationBar, but tabs may be TextViews directly under the root or TextViews
 * nested one level inside RelativeLayout children. It also exposes a missed-call dot image that
 * selecting tab 1 hides. Titles come from the tabTitles attribute, or from a default array, in the
 * order the tabs are found. A click recolors the tabs and reports the tab index to the listener.
 */
package com.belrolia.mengliao.im.ui.widgit;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrolia.mengliao.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationBar extends LinearLayout implements View.OnClickListener {

    private LinearLayout mRootView;
    private List<TextView> mTabs;
    private String[] mTabTitles;
    private NavigationBarListener mNavigationBarListener;
    /**
     * Public so callers can show the dot; selectTab(1) hides it.
     */
    public ImageView missCallDot;
    private int mColorNormal;
    private int mColorSelected;

    public NavigationBar(Context context) {
        super(context);

    }

    public NavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources res = context.getResources();

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NavigationBar);
        mTabTitles = res.getStringArray(ta.getResourceId(R.styleable.NavigationBar_tabTitles, R.array.navigation_bar_titles));

        ta.recycle();

        mColorNormal = res.getColor(R.color.navigation_bar_normal);
        mColorSelected = res.getColor(R.color.navigation_bar_select);

        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.im_navigation_bar, this);

        mRootView = (LinearLayout) view.findViewById(R.id.navigation_root);
        missCallDot = (ImageView) mRootView.findViewById(R.id.missed_title_dot);

        mTabs = new ArrayList<>();
        int count = mRootView.getChildCount();
        // j is shared by the nested and direct branches, so numbering follows child order across
        // both. For root [TextView, RelativeLayout{ImageView, TextView}] the tags are 0 and 1.
        // Every TextView inside a RelativeLayout becomes its own tab.
        for (int i = 0, j = 0; i < count; i++) {
            if (mRootView.getChildAt(i) instanceof RelativeLayout) {
                RelativeLayout tvRelativeLayout = (RelativeLayout) mRootView.getChildAt(i);

                for (int a = 0, b = tvRelativeLayout.getChildCount(); a < b; a++) {
                    if (tvRelativeLayout.getChildAt(a) instanceof TextView) {
                        TextView tvTitle = (TextView) tvRelativeLayout.getChildAt(a);
                        mTabs.add(tvTitle);
                        if (tvTitle != null) {
                            tvTitle.setText(mTabTitles[j++]);
                            tvTitle.setTextColor(mColorNormal);
                        }
                        tvTitle.setTag(j - 1);
                        tvTitle.setOnClickListener(this);
                    }
                }


            }

            // A child cannot be both a RelativeLayout and a TextView, so at most one of the two
            // branches handles it.
            if (mRootView.getChildAt(i) instanceof TextView) {
                TextView tv = (TextView) mRootView.getChildAt(i);
                mTabs.add(tv);

                if (tv != null) {
                    tv.setText(mTabTitles[j++]);
                    tv.setTextColor(mColorNormal);
                }

                tv.setTag(j - 1);
                tv.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The tag is the Integer index set in initViews.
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
     * The range check guards only the recoloring. The pos == 1 test runs independently and hides
     * the missed-call dot whenever tab 1 is selected, whether by a click or a direct call.
     */
    public void selectTab(int pos) {
        if (pos >= 0 && pos < mTabs.size()) {
            resetTabs();

            TextView tv = mTabs.get(pos);
            tv.setTextColor(mColorSelected);
        }
        if (pos == 1) {
            if (missCallDot.getVisibility() != View.GONE){
                missCallDot.setVisibility(View.GONE);
            }
        }
   }

    public void setNavigationBarListener(NavigationBarListener listener) {
        mNavigationBarListener = listener;
    }

    public interface NavigationBarListener {
        void onTabSelect(int pos);
    }
}
