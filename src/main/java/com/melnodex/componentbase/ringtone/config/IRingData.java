/*
 * Read-only view of one ringtone item, as handed to the list selection callback. It carries
 * identity, display text, counts, duration, int flags and prices, plus URLs and bitrates for
 * several audio formats. Implementations decide how each flag is encoded.
 */
package com.melnodex.componentbase.ringtone.config;

/**
 * 铃声通用接口
 */
public interface IRingData {

    /**
     * 铃声id
     *
     * @return
     */
    int getRid();

    /**
     * 铃声名
     *
     * @return
     */
    String getName();

    /**
     * 歌手名
     *
     * @return
     */
    String getArtist();

    /**
     * 播放量
     *
     * @return
     */
    int getPlaycnt();

    /**
     * 时长
     *
     * @return
     */
    int getDuration();

    /**
     * 是否是新品
     *
     * @return
     */
    int getIsNew();

    /**
     * 是否有高品质铃声
     *
     * @return
     */
    int getHasmedia();

    /**
     * 是否是彩铃
     *
     * @return
     */
    int getCthasmedia();

    /**
     * 分类，所属专辑
     *
     * @return
     */
    String getCid();

    /**
     * 彩铃检测状态
     *
     * @return
     */
    String getCtvalid();

    /**
     * 是否是沃铃
     *
     * @return
     */
    int getCtVip();

    /**
     * 本地路径
     *
     * @return
     */
    String getLocalPath();

    String getBaiduURL();

    String getCtWavUrl();

    String getCtcid();

    int getCtprice();

    /**
     * The high AAC, low AAC and MP3 entries each pair an int bitrate with a String URL.
     */
    int getHighAACBitrate();

    String getHighAACURL();

    int getLowAACBitrate();

    String getLowAACURL();

    int getMp3Bitrate();

    String getMp3URL();

    int getPrice();

    int getScore();

    String getSingerId();

    String getValid();

    /**
     * These two return boolean, unlike the int-valued flag getters above.
     */
    boolean hasAACUrl();

    boolean hasMP3Url();

}
