package com.melnodex.componentbase.local.config;

/**
 * 本地数据最基本的操作，需要给予实现
 */
public interface ILocalData {
    /**
     * 获取本地数据id
     *
     * @return id 可以根据这个id，查询相应的数据
     */
    long getId();

    /**
     * 获取本地数据的唯一标示，视频模块是视频的源文件路径
     *
     * @return 视频的源文件路径
     */
    String getPath();

    /**
     * 获取本地数据文件大小
     *
     * @return 视频数据文件大小
     */
    long getSize();

    /**
     * 获取本地数据的时长，只有视频文件才会有
     *
     * @return 获取本地数据的时长
     */
    long getDuration();

    /**
     * 获取本地数据的名字
     *
     * @return 获取本地数据的名字
     */
    String getName();

    /**
     * 获取本地视频缩略图路径，视频模块是视频的缩略图路径
     *
     * @return 视频的缩略图路径
     */
    String getThumb();

    /**
     * 获取本地数据的类型，视频、音频还是图片
     *
     * @return 数据类型
     */
    int getType();

    /**
     * 获取本地数据来源目录，比如sd,dy,ks,hs等
     */
    String getFrom();

    /**
     * 获取本地数据宽，视频、照片
     */
    int getWidth();

    /**
     * 获取本地数据高，视频、照片
     */
    int getHeight();
}
