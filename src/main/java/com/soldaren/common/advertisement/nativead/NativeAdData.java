/*
 * Holds the display fields of one native ad, set and read through plain accessors: source,
 * position id, title, description, icon, button text, image list and size, and the download flag.
 * Rendering is left to subclasses, which supply the logo bitmap, a resume hook, view registration
 * with an interaction listener, and binding of a video into a media view from the imported ad SDK.
 * The data type defaults to image, and getAdVideoView returns null unless overridden.
 */
package com.soldaren.common.advertisement.nativead;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.soldaren.common.advertisement.EAdDataType;
import com.soldaren.common.advertisement.EAdSource;

import java.util.List;

/**
 * ad有关的数据的父类
 */
public abstract class NativeAdData {
    private String adPosId;
    private EAdSource     adSource;
    private String        buttonText;
    private String        desc;
    private boolean       downloadApp;
    private String        icon;
    private int           imageHeight;
    private List<String>  imageUrlList;
    private int           imageWidth;
    private String        source;
    private String        title;

    /**
     * Starts as IMAGE, so an ad whose type is never set is treated as an image ad; the setter is
     * marked non-null so the field keeps a value.
     */
    private EAdDataType adDataType = EAdDataType.IMAGE;

    public EAdDataType getAdDataType() {
        return adDataType;
    }

    public String getAdPosId() {
        return adPosId;
    }

    public EAdSource getAdSource() {
        return adSource;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up here; null until
     * set.
     */
    public List<String> getImageUrlList() {
        return imageUrlList;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDownloadApp() {
        return downloadApp;
    }

    public void setAdDataType(@NonNull EAdDataType adDataType) {
        this.adDataType = adDataType;
    }

    public void setAdPosId(String adPosId) {
        this.adPosId = adPosId;
    }

    public void setAdSource(EAdSource adSource) {
        this.adSource = adSource;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDownloadApp(boolean downloadApp) {
        this.downloadApp = downloadApp;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageUrlList(List<String> imageUrlList) {
        this.imageUrlList = imageUrlList;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * native广告渲染视图返回给调用者
     * @return native广告视图，默认为null
     */
    public View getAdVideoView() {
        // Callers must check for null before adding the returned view to a layout.
        return null;
    }

    abstract public Bitmap getAdLogo();
    abstract public void onResume();
    /**
     * Ties the single clickable view inside adContainer to the ad and reports impressions and
     * clicks through the listener; DrawAdData adds an overload that takes lists of views.
     */
    abstract public void registerViewForInteraction(Activity activity, @NonNull ViewGroup adContainer, @NonNull View clickableView,
                                                    AdInteractionListener adInteractionListener);
    /**
     * Attaches the ad's video to the given media view, using the playback options and the media
     * event listener from the imported SDK.
     */
    abstract public void bindMediaView(MediaView adVideoContainer, VideoOption videoOption, NativeADMediaListener nativeADMediaListener);


    /**
     * Impression and click callbacks; both click methods pass the view that was touched.
     */
    public interface AdInteractionListener{
        /**
         * 广告创意被点击
         */
        void onAdCreativeClick(View view);

        /**
         * 广告展示
         */
        void onAdShow();

        /**
         * 广告被点击
         */
        void onAdClicked(View view);

    }
}
