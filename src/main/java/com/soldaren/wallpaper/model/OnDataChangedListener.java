/*
 * Single-method callback with no arguments, for reacting to data changes.
 */
package com.soldaren.wallpaper.model;

public interface OnDataChangedListener {
    void onDataChanged();
}
