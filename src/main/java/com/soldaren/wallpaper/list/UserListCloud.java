/*
 * Keeps the signed-in user's local lists and their server-side copies in step, and pushes single
 * edits to the server. mergeLocalCloud resolves each requested type to its DBList and calls
 * mergeCloudList for each, one after another, on one background thread. mergeCloudList hands
 * cloud-only entries to the local list and uploads local-only ids. add, remove and clear send one
 * incremental request each, without waiting for a result. Listener callbacks are posted to the UI
 * thread through CommonUtils.runOnUiThread.
 */
package com.soldaren.wallpaper.list;

import android.content.Context;

import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * 云列表模块，用于本地列表和云端列表之间的同步
 */
public class UserListCloud {
    /**
     * Progress hooks for mergeLocalCloud: onMergeStart once, then onMergeOnceStart and
     * onMergeOnceFinish around each list, then onMergeFinish.
     */
    public interface MergeLocalCloudListener {
        void onMergeStart();

        void onMergeFinish();

        void onMergeOnceStart();

        void onMergeOnceFinish();

        void onMergeOnceProgress(LIST_TYPE listType, int total, int cur);
    }

    /**
     * Passed to the data manager to select the server-side list; NO_NEED_CLOUD makes add, remove
     * and clear return at once.
     */
    public enum LIST_TYPE {
        PIC_LIST,
        ALBUM_LIST,
        UPLOAD_LIST,
        FAVORATE_POST_LIST,
        LIVEWALLPAPER_LIST,
        NO_NEED_CLOUD, // 对于某些列表，不需要进行云同步
    }

    /**
     * 合并本地列表和云端列表，支持个人壁纸、专辑、视频壁纸和收藏帖子列表
     */
    public static void mergeLocalCloud(MergeLocalCloudListener mergeLocalCloudListener, LIST_TYPE... types) {
        // When logged out, onMergeFinish is called on the caller's thread, with no onMergeStart
        // before it.
        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            if (mergeLocalCloudListener != null) {
                mergeLocalCloudListener.onMergeFinish();
            }
            return;
        }
        // Each list is fetched with a blocking execute() call, so the whole merge runs off the
        // calling thread.
        new Thread(() -> {
            if (mergeLocalCloudListener != null) {
                CommonUtils.runOnUiThread(mergeLocalCloudListener::onMergeStart);
            }

            // Lists are merged in argument order; types with no mapping here, such as UPLOAD_LIST
            // and NO_NEED_CLOUD, leave dbList null and are skipped.
            for (LIST_TYPE type : types) {
                DBList dbList = null;
                if (type == LIST_TYPE.PIC_LIST) {
                    dbList = (UserWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
                } else if (type == LIST_TYPE.ALBUM_LIST) {
                    dbList = (UserAlbumList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_ALBUM_LIST);
                } else if (type == LIST_TYPE.LIVEWALLPAPER_LIST) {
                    dbList = (UserLiveWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST);
                } else if (type == LIST_TYPE.FAVORATE_POST_LIST) {
                    dbList = WallpaperListManager.getInstance().getUserFavoratePostIdList();
                }

                if (dbList != null) {
                    mergeCloudList(type, dbList, mergeLocalCloudListener);
                }
            }

            if (mergeLocalCloudListener != null) {
                CommonUtils.runOnUiThread(mergeLocalCloudListener::onMergeFinish);
            }
        }).start();
    }

    private static void mergeCloudList(LIST_TYPE type, DBList dbList, MergeLocalCloudListener mergeLocalCloudListener) {
        if (mergeLocalCloudListener != null) {
            CommonUtils.runOnUiThread(mergeLocalCloudListener::onMergeOnceStart);
        }
        // A null body ends this list's merge with no local or cloud change.
        byte[] data = AppDepend.Ins.provideDataManager().getCloudUserList(type).execute().getData();
        if (data == null) {
            return;
        }
        ArrayList<BaseData> list = null;
        // A parse exception is swallowed, leaving list null, so the method returns without
        // touching either side.
        try {
            list = dbList.parseCloudData(new ByteArrayInputStream(data));
        } catch (Exception e) {
        }

        if (list == null) {
            return;
        }

        // ids holds the local data ids and cloudIds the server ones, so the two difference passes
        // below run as set lookups.
        HashSet<Integer> ids = new HashSet<>();
        HashSet<Integer> cloudIds = new HashSet<>();
        for (int i = 0; i < dbList.getListSize(); i++) {
            BaseData baseData = dbList.getListData(i);
            if (baseData != null) {
                ids.add(baseData.getDataid());
            }
        }

        for (int i = 0; i < list.size(); i++) {
            BaseData baseData = list.get(i);
            if (baseData != null) {
                cloudIds.add(baseData.getDataid());
            }
        }

        // Cloud entries whose id is missing locally, e.g. local {1,2} and cloud {2,3} give [3].
        ArrayList<BaseData> needDealList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            BaseData baseData = list.get(i);
            if (!ids.contains(baseData.getDataid())) {
                needDealList.add(list.get(i));
            }
        }

        DBList dbList1 = null;
        if (type == LIST_TYPE.PIC_LIST) {
            dbList1 = (UserWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
        } else if (type == LIST_TYPE.ALBUM_LIST) {
            dbList1 = (UserAlbumList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_ALBUM_LIST);
        } else if (type == LIST_TYPE.LIVEWALLPAPER_LIST) {
            dbList1 = (UserLiveWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST);
        } else if (type == LIST_TYPE.FAVORATE_POST_LIST) {
            dbList1 = WallpaperListManager.getInstance().getUserFavoratePostIdList();
        }

        // The receiving list decides how to store the cloud-only entries.
        if (dbList1 != null) {
            dbList1.onMergeResult(needDealList);
        }

        // Local ids that are absent from the cloud and positive are joined with a trailing '|',
        // e.g. local {1,2,-5} and cloud {2,3} give "1|". Entries just merged in came from the
        // cloud, so they are in cloudIds and are not sent back.
        StringBuilder ids2Cloud = new StringBuilder();
        for (int i = 0; i < dbList.getListSize(); i++) {
            BaseData baseData = dbList.getListData(i);
            if (baseData == null) {
                continue;
            }
            int dataid = baseData.getDataid();
            if (!cloudIds.contains(dataid) && dataid > 0) {
                ids2Cloud.append(String.valueOf(dataid));
                ids2Cloud.append('|');
            }
        }

        if (ids2Cloud.length() > 0) {
            // enqueue(null) sends the request without a result callback.
            AppDepend.Ins.provideDataManager().add2CloudUserList(ids2Cloud.toString(), type).enqueue(null);
        }

        if (mergeLocalCloudListener != null) {
            CommonUtils.runOnUiThread(mergeLocalCloudListener::onMergeOnceFinish);
        }
    }

    /**
     * Needs a non-empty user token and ids; positive ids are joined without a trailing separator,
     * e.g. [5,0,7] gives "5|7".
     */
    public static void add(Context context, int[] ids, LIST_TYPE type) {
        if (type == LIST_TYPE.NO_NEED_CLOUD) {
            return;
        }
        String userId = AppDepend.Ins.provideDataManager().getUserToken();
        if (userId != null && userId.length() > 0 && ids != null && ids.length > 0) {
            StringBuilder buffer = new StringBuilder();
            for (int id : ids) {
                if (id > 0) {
                    if (buffer.length() > 0) {
                        buffer.append('|');
                    }
                    buffer.append(String.valueOf(id));
                }
            }
            AppDepend.Ins.provideDataManager().add2CloudUserList(buffer.toString(), type).enqueue(null);
        }
    }

    /**
     * Builds the same '|' joined id string as add, but sends it to the server's removal call.
     */
    public static void remove(Context context, int[] ids, LIST_TYPE type) {
        if (type == LIST_TYPE.NO_NEED_CLOUD) {
            return;
        }
        String userId = AppDepend.Ins.provideDataManager().getUserToken();
        if (userId != null && userId.length() > 0 && ids != null && ids.length > 0) {
            StringBuilder buffer = new StringBuilder();
            for (int id : ids) {
                if (id > 0) {
                    if (buffer.length() > 0) {
                        buffer.append('|');
                    }
                    buffer.append(String.valueOf(id));
                }
            }
            AppDepend.Ins.provideDataManager().removeFromCloudUserList(buffer.toString(), type).enqueue(null);
        }
    }

    /**
     * Only a non-empty user token is required; the server list for this type is emptied in one
     * request.
     */
    public static void clear(Context context, LIST_TYPE type) {
        if (type == LIST_TYPE.NO_NEED_CLOUD) {
            return;
        }

        String userId = AppDepend.Ins.provideDataManager().getUserToken();
        if (userId != null && userId.length() > 0) {
            AppDepend.Ins.provideDataManager().clearCloudUserList(type).enqueue(null);
        }
    }
}
