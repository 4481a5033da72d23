/*
 * Pages through a list of ImageDetailData items, one ImageDetailFragment per page, with an
 * "n/total" indicator above them. The list is not put in the Intent. start and startWithTransition
 * store it in the static imageList, and onCreate copies it into images, so one of them must run
 * before the activity is created. The starting index comes from the Intent extra, or from the
 * saved state when the activity is recreated.
 */
package com.soldaren.wallpaper.local;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.activity.WallpaperBaseActivity;
import com.soldaren.wallpaper.data.ImageDetailData;
import com.soldaren.wallpaper.view.HackyViewPager;

import java.util.ArrayList;

/**
 * Describe: 图片列表详情Activity
 */
public class ImageListDetailActivity extends WallpaperBaseActivity {
    private static final String KEY_STATE_POSITION = "STATE_POSITION";
    private static final String KEY_IMAGE_INDEX = "image_index";

    private HackyViewPager pager;
    private TextView indicator;

    /**
     * A hand-off slot shared by every instance; each call to start or startWithTransition
     * overwrites it.
     */
    private static ArrayList<ImageDetailData> imageList;
    private ArrayList<ImageDetailData> images;

    private int currentPosition;
    private int imageCount;

    public static void start(Context context, ArrayList<ImageDetailData> images, int index) {
        Intent intent = new Intent(context, ImageListDetailActivity.class);
        imageList = images;
        intent.putExtra(KEY_IMAGE_INDEX, index);
        context.startActivity(intent);
    }

    public static void startWithTransition(Activity activity, View view, ArrayList<ImageDetailData> images, int index) {
        // A shared-element transition needs Lollipop or later and a source view; without either it
        // falls back to a plain start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && view != null) {
            Intent intent = new Intent(activity, ImageListDetailActivity.class);
            imageList = images;
            intent.putExtra(KEY_IMAGE_INDEX, index);
            ActivityOptionsCompat options = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(activity, view, activity.getString(R.string.transition_name_image));
            activity.startActivity(intent, options.toBundle());
        } else {
            start(activity, images, index);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_image_pager);

        images = imageList;

        currentPosition = getIntent().getIntExtra(KEY_IMAGE_INDEX, 0);
        // With no list there is nothing to page, so the activity closes before it touches any
        // view.
        if (images == null) {
            finish();
            return;
        }

        imageCount = images.size();
        pager = (HackyViewPager) findViewById(R.id.pager);
        indicator = (TextView) findViewById(R.id.indicator);
        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // The indicator is one-based: index 2 of 10 items shows "3/10".
        indicator.setText((currentPosition + 1) + "/" + imageCount);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                indicator.setText((position + 1) + "/" + imageCount);
            }

        });

        // A saved position takes precedence over the index in the Intent.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt(KEY_STATE_POSITION);
        }
        pager.setCurrentItem(currentPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_STATE_POSITION, pager.getCurrentItem());
    }

    private class ImagePagerAdapter extends FragmentPagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return imageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // A fragment is built from the list item at that position; the adapter calls getItem
            // only for positions that have no fragment yet.
            return ImageDetailFragment.newInstance(images.get(position));
        }

    }
}
