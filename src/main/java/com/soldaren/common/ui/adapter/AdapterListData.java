/*
 * Exposes a List to an adapter by position. The list is kept by reference, so later changes to it
 * show up in lookups and in the size.
 */
package com.soldaren.common.ui.adapter;

import java.util.List;

/**
 * 用List作为CommonAdapter的数据源
 */
public class AdapterListData<T> implements AdapterData<T> {
    private final List<T> list;

    public AdapterListData(List<T> list) {
        this.list = list;
    }

    @Override
    public T getListData(int position) {
        // A null list, or any index outside 0..size-1, yields null instead of throwing.
        if (list == null || position < 0 || position >= list.size()) {
            return null;
        }
        return list.get(position);
    }

    @Override
    public int getListSize() {
        return list == null ? 0 : list.size();
    }
}
