/*
 * Recycles page views. destroyItem detaches a page and pushes it onto a scrap stack, and
 * instantiateItem pops it back as the convertView passed to the subclass's getView.
 */
package com.belrolia.mengliao.im.ui.widgit.gallery;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;

/**
 * 按getView(position, convertView, container)的方式使用的PagerAdapter，移除的页面留作convertView复用
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
    /**
     * push and poll both work at the head, so the most recently removed view is reused first.
     */
    private final ArrayDeque<View> mScrap = new ArrayDeque<>();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // poll gives null when the stack is empty, so getView must inflate a new view whenever
        // convertView is null.
        View view = getView(position, mScrap.poll(), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        mScrap.push(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object returned by instantiateItem is the page view itself.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, and the rebuilt
        // pages draw from the scrap stack.
        return POSITION_NONE;
    }

    public abstract View getView(int position, View convertView, ViewGroup container);
}
