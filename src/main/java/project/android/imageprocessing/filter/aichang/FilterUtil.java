/*
 * Builds the ordered list of preset filters for a picker and keeps it in a static field. Each
 * entry pairs a filter instance with a display name and a drawable icon id. getFilterList rebuilds
 * the list on every call, creating a new instance of each filter, and replaces the shared field.
 * getFilter builds the list only when the field is still null, and otherwise reuses whatever list
 * the last build left. Building the list runs the filter constructors, and the shown ones read and
 * decode their texture bitmaps, so a build costs resource I/O.
 */
package project.android.imageprocessing.filter.aichang;

import android.content.Context;

import com.belrolia.mengliao.R;

import java.util.ArrayList;

import project.android.imageprocessing.filter.BasicFilter;

public class FilterUtil {

    /**
     * Stays null until the first build. After that, each getFilterList call replaces the whole
     * list, so FilterClass objects obtained earlier belong to the old list.
     */
    static ArrayList<FilterClass> filterList;

    public static ArrayList<FilterClass> getFilterList(Context context) {
        intFilterList(context);
        return filterList;
    }

    /**
     * Index 0 is the entry whose filter is null. There are 14 entries, so an index outside 0..13
     * throws IndexOutOfBoundsException from ArrayList.get.
     */
    public static FilterClass getFilter(int index, Context context) {
        if (filterList == null) {
            intFilterList(context);
        }

        return filterList.get(index);
    }

    private static void intFilterList(Context context) {
        filterList = new ArrayList();

        // The order of these adds fixes the indices that getFilter uses, so inserting or
        // reordering an entry shifts every index after it. This first entry has no filter, and
        // callers must handle a null mFilter.
        filterList.add(new FilterClass(null, "原图", R.drawable.f10000_4));
        filterList.add(new FilterClass(new TianMeiFilter(context), "\u751c\u6614", R.drawable.f10021_4));
        filterList.add(new FilterClass(new DianyanFilter(context), "典雅", R.drawable.f10022_2));
        filterList.add(new FilterClass(new XiancaoFilter(context), "仙草", R.drawable.f10020_4));
        filterList.add(new FilterClass(new ZiRan2Filter(context), "自然", R.drawable.f10001_4));
        filterList.add(new FilterClass(new RImuFilter(context), "日暮", R.drawable.f10002_4));
        filterList.add(new FilterClass(new YueGuangFilter(context), "月光", R.drawable.f10004_4));
        filterList.add(new FilterClass(new HeibaiFilter(context), "黑白", R.drawable.f10005_4));
        filterList.add(new FilterClass(new MeihuoFilter(context), "媚惑", R.drawable.f10014_3));
        filterList.add(new FilterClass(new MikuanFilter(context), "迷幻", R.drawable.f10015_4));
        filterList.add(new FilterClass(new HuayanFilter(context), "花颜", R.drawable.f10016_4));
        filterList.add(new FilterClass(new LuoliFilter(context), "萝莉", R.drawable.f10023_5));
        filterList.add(new FilterClass(new FeiDaiFilter(context), "粉黛", R.drawable.f10024_3));
        filterList.add(new FilterClass(new WeiMeiFilter(context), "唯美", R.drawable.f10026_2));
    }

    /**
     * Holds the entry data that the picker reads: mFilter (null for entry 0), mName for display
     * and mIcon as a drawable resource id.
     */
    public static class FilterClass {
        public FilterClass(BasicFilter filter, String name, int icon) {
            this(filter, name, icon, false);

        }

        public FilterClass(BasicFilter filter, String name, int icon, boolean isLock) {
            mFilter = filter;
            mName = name;
            mIcon = icon;
            this.isLock = false;
        }

        public BasicFilter mFilter;
        public String mName;
        public int mIcon;
        public boolean isLock;
    }

}
