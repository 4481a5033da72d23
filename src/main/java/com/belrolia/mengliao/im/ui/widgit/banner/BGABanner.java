/*
 * Carousel built from a ViewPager with a tip TextView overlaid at the bottom. setData creates one
 * ImageView per model and installs a fresh pager adapter. As each page is instantiated, the
 * Adapter fills it and a click listener that forwards to the Delegate is attached, while page
 * selection updates the tip text. Adapter and Delegate may be set before or after setData, since
 * both are read only when a page is built or clicked.
 */
package com.belrolia.mengliao.im.ui.widgit.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：每个数据一页(ImageView)，页面内容由Adapter填充，点击由Delegate处理，
 * 底部显示当前页的提示文字
 */
public class BGABanner extends FrameLayout {

    /**
     * Called every time a page is instantiated, not once per model, so it may run again for the
     * same view after the pager drops and recreates that page.
     */
    public interface Adapter<V extends View, M> {
        void fillBannerItem(BGABanner banner, V itemView, M model, int position);
    }

    public interface Delegate<V extends View, M> {
        void onBannerItemClick(BGABanner banner, V itemView, M model, int position);
    }

    private final ViewPager mViewPager;
    private final TextView mTipTv;
    /**
     * One view per model, built in setData and reused across instantiate and destroy cycles; each
     * index matches the model index.
     */
    private final List<View> mViews = new ArrayList<>();
    private List<?> mModels = new ArrayList<>();
    private List<String> mTips = new ArrayList<>();
    private Adapter mAdapter;
    private Delegate mDelegate;

    public BGABanner(Context context) {
        this(context, null);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BGABanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new ViewPager(context);
        mViewPager.setPageTransformer(true, new DefaultPageTransformer());
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTipTv = new TextView(context);
        // White text on a translucent black backing.
        mTipTv.setTextColor(0xffffffff);
        mTipTv.setBackgroundColor(0x66000000);
        addView(mTipTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTip(position);
            }
        });
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public int getItemCount() {
        return mModels.size();
    }

    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }

    /**
     * 设置数据和提示文字，tips可为null
     */
    public void setData(List<?> models, List<String> tips) {
        // A null list becomes empty, so the pager shows no pages and getItemCount returns 0.
        mModels = models == null ? new ArrayList<>() : models;
        mTips = tips == null ? new ArrayList<String>() : tips;
        mViews.clear();
        for (int i = 0; i < mModels.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mViews.add(imageView);
        }
        // A new PagerAdapter each time makes the pager rebuild every page from the new views.
        mViewPager.setAdapter(new BannerPagerAdapter());
        // The tip for page 0 is set explicitly rather than waiting for a page-selected callback.
        showTip(0);
    }

    private void showTip(int position) {
        // Tips are matched to pages by index; with 3 models and 2 tips, page 2 hides the tip bar.
        if (position >= 0 && position < mTips.size()) {
            mTipTv.setText(mTips.get(position));
            mTipTv.setVisibility(VISIBLE);
        } else {
            mTipTv.setVisibility(GONE);
        }
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final View view = mViews.get(position);
            if (mAdapter != null) {
                mAdapter.fillBannerItem(BGABanner.this, view, mModels.get(position), position);
            }
            view.setOnClickListener(new BGAOnNoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if (mDelegate != null) {
                        // The model is looked up at click time by the captured position, from
                        // whatever list mModels holds at that moment.
                        mDelegate.onBannerItemClick(BGABanner.this, view, mModels.get(position), position);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view stays in mViews, so the same instance is added again if the page is
            // instantiated again.
            container.removeView((View) object);
        }
    }
}
