/*
 * Holds a mask effect's folder path and its parsed config, reusing ACEffectManager for parsing;
 * clear drops both.
 */
package com.bralefen.effsurpport;

import android.content.Context;

import com.bralefen.ACEffectManager;

/**
 * 面具类特效（类型2）的资源：配置与贴纸特效同为资源目录下的config，由ACEffectManager解析。
 */
public class MaskManager {

    private final ACEffectManager mEffect = new ACEffectManager();
    private String mPath;

    /**
     * @return 0 成功，其他为解析失败
     */
    public int ParseConfig(Context ctx, String path) {
        // The path is stored even when parsing fails, so getPath reports the last folder tried,
        // not the last one that parsed.
        mPath = path;
        return mEffect.parseFaceConfig(ctx, path);
    }

    public String getPath() {
        return mPath;
    }

    public ACEffectManager getEffect() {
        return mEffect;
    }

    public void clear() {
        mPath = null;
        mEffect.clear();
    }
}
