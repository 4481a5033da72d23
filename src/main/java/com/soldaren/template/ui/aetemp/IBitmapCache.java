/*
 * A bitmap store indexed by position, with add, size and clear.
 */
package com.soldaren.template.ui.aetemp;

import android.graphics.Bitmap;

public interface IBitmapCache {
    void add(Bitmap newBitmap);
    Bitmap get(int position);
    int size();
    void clear();
}
