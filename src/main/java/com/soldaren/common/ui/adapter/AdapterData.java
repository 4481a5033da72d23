/*
 * Read-only list source for CommonAdapter: the item at an index and the number of items.
 */
package com.soldaren.common.ui.adapter;

public interface AdapterData<T> {
    T getListData(int position);
    int getListSize();
}
