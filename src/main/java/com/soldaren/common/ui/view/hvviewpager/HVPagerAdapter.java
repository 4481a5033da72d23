package com.soldaren.common.ui.view.hvviewpager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter base that adds page lifecycle callbacks on top of PagerAdapter. Its ViewGroup
 * overloads forward to the View overloads, so a subclass must override one form of instantiateItem
 * and one of destroyItem or get UnsupportedOperationException. A data change reaches the single
 * observer set through setViewPagerObserver first, then every registered DataSetObserver.
 * Package-private dispatch methods fan page switches, preloads and destroys out to
 * OnPageSwitchListener instances in the order they were added.
 */
public abstract class HVPagerAdapter extends PagerAdapter{
    public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;

    private final DataSetObservable dataSetObservable = new DataSetObservable();
    private List<OnPageSwitchListener> pageSwitchListeners;

    private DataSetObserver viewPagerObserver;

    @Override
    public abstract int getCount();

    @Override
    public abstract boolean isViewFromObject(@NonNull View view, @NonNull Object o);

    @Override
    public float getPageWidth(int position) { return 1.f; }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * POSITION_UNCHANGED tells the pager that existing pages keep their positions, so by default
     * notifyDataSetChanged neither destroys nor moves pages.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_UNCHANGED;
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        startUpdate((View) container);
    }

    @Deprecated
    @Override
    public void startUpdate(@NonNull View container) {

    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Casting to View selects the deprecated overload, so a subclass that overrides only that
        // older form still works.
        return instantiateItem((View) container, position);
    }

    @NonNull
    @Override
    @Deprecated
    public Object instantiateItem(@NonNull View container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        finishUpdate((View) container);
    }

    @Deprecated
    @Override
    public void setPrimaryItem(@NonNull View container, int position, @NonNull Object object) {

    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        setPrimaryItem((View) container, position, object);
    }

    @Deprecated
    @Override
    public void finishUpdate(@NonNull View container) {

    }

    @Deprecated
    @Override
    public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        destroyItem((View) container, position, object);
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {

    }

    void setViewPagerObserver(DataSetObserver observer) {
        // The observer is swapped under the adapter's lock, the same lock notifyDataSetChanged
        // takes before reading it.
        synchronized(this) {
            viewPagerObserver = observer;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        synchronized (this) {
            if (viewPagerObserver != null) {
                viewPagerObserver.onChanged();
            }
        }
        // The observable is notified outside the lock and after the pager observer, so registered
        // observers hear of the change second.
        dataSetObservable.notifyChanged();
    }

    @Override
    public void registerDataSetObserver(@NonNull DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(@NonNull DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }

    public void addOnPageSwitchListener(@NonNull OnPageSwitchListener listener) {
        if(pageSwitchListeners == null) {
            pageSwitchListeners = new ArrayList<>();
        }
        // Duplicates are not filtered, so a listener added twice gets each callback twice;
        // removeOnPageSwitchListener drops one occurrence.
        pageSwitchListeners.add(listener);
    }

    public void removeOnPageSwitchListener(@NonNull OnPageSwitchListener listener) {
        if(pageSwitchListeners != null) {
            pageSwitchListeners.remove(listener);
        }
    }

    public void clearOnPageSwitchListeners() {
        if(pageSwitchListeners != null) {
            pageSwitchListeners.clear();
        }
    }

    /**
     * Preloads the neighbours of toPosition before any listener hears onPageSelected; toPosition
     * itself is preloaded only when isLazyInstantiate is true. With toPosition 0 and getCount 3,
     * position -1 is skipped and only 1 is preloaded; with toPosition 2, only 1 is. Nothing runs,
     * not even getCount, until a listener has been added.
     */
    void dispatchPageSwitched(int fromPosition, int toPosition, boolean isLazyInstantiate) {
        if(pageSwitchListeners != null) {
            int prevPosition = toPosition - 1;
            if(prevPosition >= 0) {
                dispatchPagePreload(prevPosition);
            }
            if(isLazyInstantiate) {
                dispatchPagePreload(toPosition);
            }
            int nextPosition = toPosition + 1;
            if(nextPosition < getCount()) {
                dispatchPagePreload(nextPosition);
            }
            for(OnPageSwitchListener listener : pageSwitchListeners) {
                listener.onPageSelected(fromPosition, toPosition);
            }
        }
    }

    void dispatchPagePreload(int position) {
        if(pageSwitchListeners != null) {
            for(OnPageSwitchListener listener :pageSwitchListeners) {
                listener.onPagePreload(position);
            }
        }
    }

    void dispatchPageDestroy(int position) {
        if(pageSwitchListeners != null) {
            for(OnPageSwitchListener listener :pageSwitchListeners) {
                listener.onPageDestory(position);
            }
        }
    }


    /**
     * Every callback defaults to a no-op, so a subclass overrides only the events it needs.
     */
    public static abstract class OnPageSwitchListener {
        public void onPagePreload(int position) {}
        public void onPageSelected(int fromPosition, int toPosition) {}
        public void onPageDestory(int position) {}
    }
}
