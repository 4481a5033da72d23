/*
 * Holds external/, the internal files folder used when no card is mounted.
 */
package com.soldaren.wallpaper.cache;

public enum EInternalFileDir {
    EXTERNAL {
        @Override
        public String getDirName() {
            return "external/";
        }
    };

    public abstract String getDirName();
}
