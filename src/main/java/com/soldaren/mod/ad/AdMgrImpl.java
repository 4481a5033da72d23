/*
 * Wraps one banner ad source and one search ad source behind IAdMgr. Each query is forwarded only
 * after its source reports its data ready, and otherwise returns 0 or null. init and release are
 * passed to both sources, banner first.
 */
package com.soldaren.mod.ad;

import java.util.ArrayList;

public class AdMgrImpl implements IAdMgr{
    private BannerAdData bannerAd = new BannerAdData();
    private SearchAdData searchAd = new SearchAdData();
    @Override
    public boolean isSearchAdReady() {
        return searchAd.isDataReady();
    }

    @Override
    public boolean isTopBannerAdReady() {
        return bannerAd.isDataReady();
    }

    @Override
    public int getTopBannerAdHeight() {
        // While banner data is not ready, callers get a height of 0 rather than whatever the
        // source holds.
        if (bannerAd.isDataReady()) {
            return bannerAd.getBannerHeight();
        }
        return 0;
    }

    @Override
    public ArrayList<BannerAdData.BannerAdItem> getTopBannerAdData() {
        if (bannerAd.isDataReady()) {
            return bannerAd.getBannerAdData();
        }
        return null;
    }

    @Override
    public SearchAdData.SearchAdItem getMatchAdItem(String keyword) {
        if (searchAd.isDataReady()) {
            return searchAd.getMatchedAD(keyword);
        }
        return null;
    }

    @Override
    public void init() {
        bannerAd.initData();
        searchAd.initData();
    }

    @Override
    public void release() {
        bannerAd.release();
        searchAd.release();
    }
}
