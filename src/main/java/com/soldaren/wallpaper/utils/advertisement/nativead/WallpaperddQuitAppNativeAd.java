/*
 * Supplies the single native ad shown when the user quits the app. isShowAd needs the server flag
 * "quit_streamad_enable" to equal 1 as well as the inherited check. getNativeAd handles Tencent
 * sources itself: it initializes the unified-ad util lazily and rejects video creatives; every
 * other source goes to the base class. bindView inflates the quit layout into an empty container
 * once and then rebinds that same child. Tencent ads get an AQuery image load and
 * NativeAdContainer registration, while other sources get a bolded description, an image and
 * click/show stat logging. Start position, interval and valid times are all 0, and the size is
 * null.
 */
package com.soldaren.wallpaper.utils.advertisement.nativead;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.AbstractAQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.soldaren.common.advertisement.AdSize;
import com.soldaren.common.advertisement.EAdDataType;
import com.soldaren.common.advertisement.EAdSource;
import com.soldaren.common.advertisement.adutil.AdProvider;
import com.soldaren.common.advertisement.adutil.IADUtils;
import com.soldaren.common.advertisement.nativead.NativeAdData;
import com.soldaren.common.utils.StringUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.utils.advertisement.AdStrategy;
import com.soldaren.wallpaper.utils.advertisement.utils.Utils;

/**
 * 退出应用广告
 */
public class WallpaperddQuitAppNativeAd extends WallpaperddNativeAd {
    private static final String logTag = "WallpaperddQuitAppNativeAd";

    public WallpaperddQuitAppNativeAd(String page){
        super(page);
    }

    @Override
    protected void bindView(final Activity activity, @NonNull final ViewGroup adViewContainer, final NativeAdData adData){
        // Returns without touching the container when ads are disabled or no data arrived, so any
        // earlier content stays.
        if (!isShowAd() || adData == null) {
            return;
        }

        // Inflates only on the first bind; later binds reuse the existing child, so the container
        // must hold nothing but this layout.
        if (adViewContainer.getChildCount() == 0) {
            View adItemView = LayoutInflater.from(activity).inflate(R.layout.wallpaperdd_native_ad_quit_app, adViewContainer, false);
            adViewContainer.removeAllViews();
            adViewContainer.addView(adItemView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // The findViewById lookups below rely on child 0 being the quit-ad layout inflated above.
        final View itemView = adViewContainer.getChildAt(0);

        TextView adsTipsTextView = (TextView) itemView.findViewById(R.id.quit_ad_tips);
        ImageView adsviewImage = (ImageView) itemView.findViewById(R.id.quit_ad_image);
        NativeAdContainer mContainer = (NativeAdContainer) itemView.findViewById(R.id.mContainer);

        // Both Tencent sources share the unified-ad path, which returns before the description and
        // stat-logging code.
        if((adData.getAdSource() == EAdSource.TENCENT) || (adData.getAdSource() == EAdSource.MELNODEX_MAGIC_TENCENT)){
            AbstractAQuery aq = new AQuery(itemView);
            // Takes image 0 without a size check, so this branch needs a non-empty image list. The
            // AQuery arguments skip the memory cache, use the file cache, request no target width
            // and show the stub drawable while loading.
            aq.id(R.id.quit_ad_image).image(adData.getImageUrlList().get(0), false, true, 0,
                    R.drawable.wallpaperdd_ic_stub, new BitmapAjaxCallback(){
                        @Override
                        protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                            // The bitmap is applied only if the view is still visible when the
                            // asynchronous load finishes.
                            if(iv.getVisibility() == View.VISIBLE)
                                iv.setImageBitmap(bm);
                        }
                    });
            aq.id(R.id.quit_ad_tips).text(adData.getTitle());

            // Registers the NativeAdContainer with the image as the interactive view and no
            // listener, so this branch logs no click or show stats.
            adData.registerViewForInteraction(activity, mContainer, adsviewImage, null);
            return;
        }

        // 设置广告描述信息(包括广告)
        if (!StringUtil.isEmpty(adData.getDesc())) {
            // For example, the description "Foo" becomes "Foo (广告)". indexOf finds "Foo" at 0, so
            // characters 0 to 3 turn bold and the suffix keeps normal weight.
            String text = adData.getDesc() + " (广告)";
            String textStr = adData.getDesc();
            SpannableString ss = new SpannableString(text);
            // Any failure while setting the span is swallowed, and the unstyled text is still
            // shown.
            try {
                ss.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf(textStr), text.indexOf(textStr) + textStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }catch (Exception e){
            }
            // When the description is empty this is skipped, so a reused view keeps the text from
            // an earlier bind.
            adsTipsTextView.setText(ss);
        }
        // 加载大图
        if (adData.getImageUrlList() != null && adData.getImageUrlList().size() >= 1) {
            // Only the first image is shown, and only when the list is non-null and non-empty.
            ImageLoaderUtil.displayImage(adData.getImageUrlList().get(0), adsviewImage);
        }
        // Registers the whole item view inside the container. Both click callbacks log "click" and
        // the show callback logs "show", all tagged "stream" with the current page.
        adData.registerViewForInteraction(activity, adViewContainer, itemView, new NativeAdData.AdInteractionListener() {
            @Override
            public void onAdClicked(View view) {
                Utils.logAdStat(adData.getAdSource(), "click", itemView, adData.getAdPosId(), mPage, "stream");
            }

            @Override
            public void onAdCreativeClick(View view) {
                Utils.logAdStat(adData.getAdSource(), "click", itemView, adData.getAdPosId(), mPage, "stream");
            }

            @Override
            public void onAdShow() {
                Utils.logAdStat(adData.getAdSource(), "show", itemView, adData.getAdPosId(), mPage, "stream");
            }
        });

    }

    @Override
    public AdSize getAdSize() {
        // The quit ad requests no fixed dimensions.
        return null;
    }

    @Override
    public String getAdSourceStr() {
        return ConvertUtil.convertToString(ServerConfig.getInstance().getConfig("quit_streamad_src"), null);
    }

    @Override
    public String getVideoAdPlayVideo() {
        return null;
    }

    @Override
    protected String getAdStyleStr() {
        return "fullline";
    }

    @Override
    public int getAdStartPos(){
        // Start position, valid times and interval are 0 because this ad is not placed in a
        // scrolling list.
        return 0;
    }

    @Override
    protected int getAdValidTimes(){
        return 0;
    }

    @Override
    public IADUtils getADUtil(EAdSource source) {
        return AdProvider.getQuitNativeAdUtil(source);
    }

    @Override
    protected NativeAdData getNativeAd(EAdSource src, int index) {
        if((src == EAdSource.TENCENT) || (src == EAdSource.MELNODEX_MAGIC_TENCENT)){
            // Returns no ad when AdStrategy says to hide ads, or when ads are prohibited and
            // DuoMob has not been initialized.
            if(AdStrategy.shouldHideAd() || (AdStrategy.isAdProhibit() && !AdStrategy.hasInitDuoMobAd()))
                return null;

            IADUtils util = getADUtil(src);
            // Initializes the unified-ad util on first use, so later requests reuse it.
            if(!util.hasInitNativeUnifiedAd()){
                util.initNativeUnifiedAd();
            }
            NativeAdData ad = util.getNativeUnifiedAD();
            // Video creatives are dropped, so bindView's Tencent branch only ever receives image
            // ads; a null ad passes through as null.
            if((ad != null) && (ad.getAdDataType() == EAdDataType.VIDEO))
                return null;

            return ad;
        }
        // Non-Tencent sources use the inherited fetch logic.
        return super.getNativeAd(src, index);
    }

    @Override
    public int getAdInterval(){
        return 0;
    }

    @Override
    public boolean isShowAd() {
        // A missing or unconvertible flag becomes 0, which disables the quit ad whatever the base
        // class says.
        boolean quitEnable =  (ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("quit_streamad_enable"), 0) == 1);
        return quitEnable && super.isShowAd();
    }
}
