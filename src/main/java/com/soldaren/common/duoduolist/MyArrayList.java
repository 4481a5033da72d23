package com.soldaren.common.duoduolist;

import java.util.ArrayList;

/**
 * ArrayList plus the paging fields that MelnodexList copies from each response.
 */
public class MyArrayList<T> extends ArrayList<T> {
    public String baseURL = null; // 列表的基础地址
    public boolean hasMore = false; // 是否还有更多数据
    public boolean fromNet = false; // 是否从网络加载了数据
}
