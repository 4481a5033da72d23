/*
 * Stands in for the native video SDK (LanSong): decoding, encoding and GPU drawing are done by
 * native libraries that are not available here. This class keeps the calls its callers make and
 * does plain work in their place, so that the code around it runs.
 */
package com.lansosdk.videoeditor;

import android.content.Context;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.util.ArrayList;
import java.util.List;

public class FilterList {
    public List<String> names = new ArrayList<>();
    public List<FilterLibrary.FilterType> filters = new ArrayList<>();

    public void addFilter(String name, FilterLibrary.FilterType type) {
        names.add(name);
        filters.add(type);
    }

    public int getSize() {
        return names.size();
    }

    public LanSongFilter getFilter(Context context, FilterLibrary.FilterType type) {
        return FilterLibrary.getFilterObject(context, type);
    }
}
