/*
 * Holds external/, the internal cache folder used when no card is mounted.
 */
package com.soldaren.wallpaper.cache;

public enum EInternalCacheDir {
    EXTERNAL {
        @Override
        public String getDirName() {
            return "external/";
        }
    };

    public abstract String getDirName();
}
