package com.soldaren.common.duoduolist;

/**
 * MelnodexList的更新监听接口
 */
public interface IMelnodexListListener {
    /**
     * MelnodexList更新
     *
     * @param l       MelnodexList
     * @param message 更新状态
     */
    void onListUpdate(MelnodexList l, int message);
}
