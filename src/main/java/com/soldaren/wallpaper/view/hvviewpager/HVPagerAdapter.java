/*
 * Base pager adapter with the PagerAdapter contract plus page-switch callbacks. The ViewGroup
 * overloads forward to the deprecated View overloads. A subclass must therefore override one form
 * of instantiateItem and one of destroyItem, or the View forms throw. A data change goes first to
 * the single pager observer set through setViewPagerObserver, then to every registered observer.
 * Page-switch events come in through package-private notify methods and go out to a listener list
 * that is created on first add; while no list exists, each notify call does nothing.
 */
package com.soldaren.wallpaper.view.hvviewpager;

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

public abstract class HVPagerAdapter extends PagerAdapter {
    /**
     * These have the same values as PagerAdapter's constants and are redeclared here so callers
     * can reference them through this class.
     */
    public static final int POSITION_NONE = -2;
    public static final int POSITION_UNCHANGED = -1;
    /**
     * This is the adapter's own observable, so registerDataSetObserver does not touch
     * PagerAdapter's internal one. The pager observer is kept apart in the next field.
     */
    private final DataSetObservable mObservable = new DataSetObservable();
    private DataSetObserver mViewPagerObserver;
    private List<OnPageSwitchListener> pageSwitchListeners;

    @Override
    public abstract int getCount();

    @Override
    public abstract boolean isViewFromObject(@NonNull View view, @NonNull Object object);

    @Override
    public float getPageWidth(int position) {
        return 1.0F;
    }

    @Override
    @Nullable
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every item reports as unchanged by default; subclasses override this to report moved or
        // removed items.
        return POSITION_UNCHANGED;
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        // This forwards to the View overload, so a subclass written against either signature
        // receives the call; the same holds for the four overloads below.
        startUpdate((View) container);
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return instantiateItem((View) container, position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        destroyItem((View) container, position, object);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        setPrimaryItem((View) container, position, object);
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        finishUpdate((View) container);
    }

    @Override
    @Deprecated
    public void startUpdate(@NonNull View container) {
    }

    @Override
    @Deprecated
    @NonNull
    public Object instantiateItem(@NonNull View container, int position) {
        // This is reached only when neither instantiateItem overload is overridden.
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    @Override
    @Deprecated
    public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
        // This is reached only when neither destroyItem overload is overridden.
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    @Override
    @Deprecated
    public void setPrimaryItem(@NonNull View container, int position, @NonNull Object object) {
    }

    @Override
    @Deprecated
    public void finishUpdate(@NonNull View container) {
    }

    @Override
    public void registerDataSetObserver(@NonNull DataSetObserver observer) {
        this.mObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(@NonNull DataSetObserver observer) {
        this.mObservable.unregisterObserver(observer);
    }

    @Override
    public void notifyDataSetChanged() {
        // The pager observer is read under the same lock that setViewPagerObserver writes under.
        // It is notified before the observers held by mObservable.
        synchronized (this) {
            if (this.mViewPagerObserver != null) {
                this.mViewPagerObserver.onChanged();
            }
        }

        this.mObservable.notifyChanged();
    }

    void setViewPagerObserver(DataSetObserver observer) {
        synchronized (this) {
            this.mViewPagerObserver = observer;
        }
    }

    /**
     * Selection order is previous neighbour, then current (only when selectCurrent is true), then
     * next neighbour, then onPageSwitched to each listener. Example: curPos 0 with getCount 3 and
     * selectCurrent true selects 0 and 1 only, since -1 fails the lower bound.
     */
    void notifyPageSwitched(int prePos, int curPos, boolean selectCurrent) {
        if (pageSwitchListeners != null) {
            // 通知当前页及相邻页被选中
            if (curPos - 1 >= 0) {
                notifyPageSelected(curPos - 1);
            }
            if (selectCurrent) {
                notifyPageSelected(curPos);
            }
            if (curPos + 1 < getCount()) {
                notifyPageSelected(curPos + 1);
            }

            for (OnPageSwitchListener listener : pageSwitchListeners) {
                listener.onPageSwitched(prePos, curPos);
            }
        }
    }

    void notifyPageStateChanged(int state) {
        if (pageSwitchListeners != null) {
            for (OnPageSwitchListener listener : pageSwitchListeners) {
                listener.onPageStateChanged(state);
            }
        }
    }

    void notifyPageSelected(int position) {
        if (pageSwitchListeners != null) {
            for (OnPageSwitchListener listener : pageSwitchListeners) {
                listener.onPageSelected(position);
            }
        }
    }

    /**
     * The list is created on first add. Duplicates are kept, so a listener added twice is called
     * twice per event.
     */
    public void addOnPageSwitchListener(@NonNull HVPagerAdapter.OnPageSwitchListener listener) {
        if (pageSwitchListeners == null) {
            pageSwitchListeners = new ArrayList<>();
        }
        pageSwitchListeners.add(listener);
    }

    public void removeOnPageSwitchListener(@NonNull HVPagerAdapter.OnPageSwitchListener listener) {
        if (pageSwitchListeners != null) {
            // This removes only the first matching occurrence.
            pageSwitchListeners.remove(listener);
        }
    }

    public void clearOnPageSwitchListeners() {
        if (pageSwitchListeners != null) {
            pageSwitchListeners.clear();
        }
    }

    @Override
    @Nullable
    public Parcelable saveState() {
        // No state is saved, and restoreState ignores whatever it is given.
        return null;
    }

    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
    }

    /**
     * It is abstract only so it must be subclassed; every callback does nothing by default.
     */
    public static abstract class OnPageSwitchListener {
        public OnPageSwitchListener() {
        }

        public void onPageSwitched(int prePos, int curPos) {
        }

        public void onPageStateChanged(int state) {
        }

        public void onPageSelected(int position) {
        }
    }
}
