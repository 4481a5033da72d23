/*
 * Module contract for checking readiness of, and reading, top banner ads and keyword-matched
 * search ads.
 */
package com.soldaren.mod.ad;

import com.soldaren.core.modulemgr.IModuleBase;

import java.util.ArrayList;

public interface IAdMgr extends IModuleBase {
    boolean isSearchAdReady();
    boolean isTopBannerAdReady();
    int getTopBannerAdHeight();

    ArrayList<BannerAdData.BannerAdItem> getTopBannerAdData();

    SearchAdData.SearchAdItem getMatchAdItem(String keyword);
}
