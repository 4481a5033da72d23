package com.soldaren.common.advertisement;

/**
 * 广告可能的来源
 */
public enum EAdSource {
    /**
     * Plain TENCENT and BAIDU are listed separately from the MELNODEX_MAGIC entries.
     */
    TENCENT,
    BAIDU,
    MELNODEX_MAGIC_TENCENT, //多多魔法引擎，腾讯
    MELNODEX_MAGIC_BAIDU, //多多魔法引擎，百度
    TOUTIAO,
    MELNODEX, //多多自家广告
}
