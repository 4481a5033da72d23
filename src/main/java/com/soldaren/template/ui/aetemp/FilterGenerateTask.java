/*
 * Renders a preview thumbnail for each filter on a worker thread. It decodes one default drawable
 * and builds one filter object per filter type, then hands both to BitmapGetFilters, which emits
 * output frames. Each frame is paired with its filter type by arrival order and posted to the main
 * thread through the listener, followed by one completion callback. Size, filters and listener are
 * meant to be set before start(). run() blocks until the renderer finishes, and cancel() releases
 * the renderer from another thread.
 */
package com.soldaren.template.ui.aetemp;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lansosdk.box.BitmapGetFilters;
import com.lansosdk.videoeditor.FilterLibrary;
import com.lansosdk.videoeditor.FilterList;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.template.R;

import java.util.ArrayList;

public class FilterGenerateTask extends Thread {
    private static final String TAG = "FilterGenerateTask";
    private BitmapGetFilters bitmapFilters;
    private FilterList filterList;
    private OnFilterGenerateListener filterListener;
    private int scaleWidth;
    private int scaleHeight;

    /**
     * Checks and assigns under the class-wide lock that setFilters also takes, so a list already
     * supplied there is returned instead of being replaced by the WPFilterLibrary default.
     */
    private FilterList getFilterList() {
        synchronized (FilterGenerateTask.class) {
            if (filterList != null) {
                return filterList;
            }
            filterList = WPFilterLibrary.getFilterList();
        }
        return filterList;
    }

    /**
     * Acts only after run() has created the renderer; before that bitmapFilters is null and the
     * call does nothing.
     */
    public void cancel() {
        if (bitmapFilters != null) {
            bitmapFilters.release();
        }
    }

    @Override
    public void run() {
        super.run();
        BitmapFactory.Options opt = new BitmapFactory.Options();
        Resources r = BaseApplicatoin.getContext().getResources();
        Bitmap bmp = BitmapFactory.decodeResource(r, R.drawable.template_ae_temp_edit_filter_default, opt);

        if (filterList == null || filterList.getSize() == 0) {
            // When no list was set, getFilterList loads the default library list here.
            filterList = getFilterList();
        }

        // Holds one filter per type in the same order as filterList.filters; the frame listener
        // depends on that order to name each frame's type.
        ArrayList list = new ArrayList<>();

        for (FilterLibrary.FilterType type : filterList.filters) {
            list.add(filterList.getFilter(BaseApplicatoin.getContext(), type));
        }

        bitmapFilters = new BitmapGetFilters(BaseApplicatoin.getContext(), bmp, list);

        // An explicit size from setBmpSize wins when both sides are positive. Otherwise sources
        // above 480*480 = 230400 pixels are halved on each side, so 1080x1080 renders at 540x540,
        // while 400x400 leaves the renderer's size unset.
        if (scaleWidth > 0 && scaleHeight > 0) {
            bitmapFilters.setScaleWH(scaleWidth, scaleHeight);
        } else if (bmp.getWidth() * bmp.getHeight() > 480 * 480) {
            bitmapFilters.setScaleWH(bmp.getWidth() / 2, bmp.getHeight() / 2);
        }

        // A one-element array lets the lambda advance the counter; the nth frame received is
        // labelled with filters.get(n).
        final int[] index = {0};
        bitmapFilters.setDrawpadOutFrameListener((filter, frame) -> {
            FilterLibrary.FilterType filterType = filterList.filters.get(index[0]);
            index[0]++;
            // Frames that are not Bitmaps still advance the index but are not delivered.
            if (frame instanceof Bitmap) {
                if (filterListener != null) {
                    AppExecutors.getInstance().mainThread().execute(() -> {
                        // Re-checked inside the posted task because setOnFilterGenerateListener
                        // may set it to null before the task runs.
                        if (filterListener != null) {
                            filterListener.onOutFrame(filterType, (Bitmap) frame);
                        }
                    });
                }
            }
        });
        bitmapFilters.setGetFiltersCompletedListener((drawPad) -> {
            if (filterListener != null) {
                AppExecutors.getInstance().mainThread().execute(() -> {
                    if (filterListener != null) {
                        filterListener.onCompleted();
                    }
                });
            }
        });
        bitmapFilters.start();
        // Keeps run() from returning until the renderer reports it has finished.
        bitmapFilters.waitForFinish();
    }

    /**
     * A zero or negative value on either side selects the automatic sizing in run(); only values
     * set before run() reaches that check take effect.
     */
    public void setBmpSize(int w, int h) {
        this.scaleWidth = w;
        this.scaleHeight = h;
    }

    public void setFilters(FilterList filterList) {
        synchronized (FilterGenerateTask.class) {
            this.filterList = filterList;
        }
    }

    public void setOnFilterGenerateListener(OnFilterGenerateListener listener) {
        this.filterListener = listener;
    }

    public interface OnFilterGenerateListener {
        void onOutFrame(FilterLibrary.FilterType filterType, Bitmap bitmap);

        void onCompleted();
    }
}
