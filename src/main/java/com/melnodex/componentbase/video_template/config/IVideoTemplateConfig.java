/*
 * Lists what the video-template code asks of its configuration: template and sticker fetches,
 * usage logging, picture and music pickers, storage folders, reward-ad checks and a stored SO
 * version. AppConfig hands out one implementation, with DefaultVideoTemplateConfig as the
 * fallback.
 */
package com.melnodex.componentbase.video_template.config;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.soldaren.common.net.Call;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;

import java.util.List;

public interface IVideoTemplateConfig {
    /**
     * The list fetches return Call<byte[]>, which leaves decoding the body to the caller.
     */
    Call<byte[]> getAETempList(int start, int length, int cid, String sn);

    Call<Void> logAETempSave(int selectTempId, int cid);

    Call<Void> logAETempView(int tempId, int cid, String memo);

    Call<Void> logAETempDown(int selectTempId, int cid);

    Call<Void> logAETempMix(int selectTempId, int cid);

    Call<byte[]> getStickerList(int begin, int length, int cid, int sn);

    void onVideoEditComplete(Activity activity, int tempId, int sourceId, String path, String templateName, int video_width,
                             boolean flag, int video_height, int duration);

    void checkStorageDir();

    void startSlideSelectMusicActivity(Fragment fragment, int reqCode);

    ISelectPicPopupWindow createSelectPicPopupWindow(Fragment fragment);

    /**
     * DefaultVideoTemplateConfig creates the folder first and returns these paths with a trailing
     * separator.
     */
    String getAETemplateDir();

    String getAEFontDir();

    String getAEJsonTempDir();

    String getVideoEditRecordDir();

    String getAddAudioTempDir();

    String getImageCacheDir();

    boolean isSupport64Abi();

    void selectMultiPic(Activity activity, int selCount, int reqCode);

    List<String> getSelectPicList(Intent data);

    boolean isShowRewardAd();

    IAdapterNativeAd getTempAdapterNativeAd(String iFlytekPositionId);

    int getImagePlaceholder();

    /**
     * A read and write pair for one stored integer; DefaultVideoTemplateConfig returns 0 until a
     * value is set.
     */
    int getAETempSOVersion();

    void setAETempSOVersion(int newVersion);

    boolean checkShowRewardAd(Activity activity, OnRewardVerifyListener listener);

    /**
     * There are two overloads: one takes only the event id, the other adds an item id and name.
     */
    Call<Void> logClickListItem(String eveId);

    Call<Void> logClickListItem(String eveid, int id, String name);

    Call<Void> logPraiseAndDiss(IPraiseAndDissClickListener.TYPE type, IPraiseAndDissClickListener.RES res, int id, int c);
}
