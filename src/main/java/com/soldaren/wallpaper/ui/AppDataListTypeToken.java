/*
 * Captures the generic type List<AppData> as a Gson TypeToken subclass, so the element type is
 * still known at runtime despite erasure.
 */
package com.soldaren.wallpaper.ui;

import com.google.gson.reflect.TypeToken;
import com.soldaren.wallpaper.model.AppData;

import java.util.List;

class AppDataListTypeToken extends TypeToken<List<AppData>> {
    final RecommendFragment fragment;

    AppDataListTypeToken(RecommendFragment fragment) {
        this.fragment = fragment;
    }
}
