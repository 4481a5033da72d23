/*
 * Shows one wallpaper list, chosen by the "list_id" argument, as a two-column grid, or with the
 * album adapter and loading view for ids 5 and 6. List 0 also gets a banner gallery header, built
 * only once its BannerList retrieves items. loadWallpaperList sets listId from the arguments, and
 * setupViews, createAdapter, createLoadingProvider and onResume all branch on it. onResume starts
 * retrieval, and for list 5 opens a pushed album through AlbumLoader. After the third counted list
 * update, it may offer an app download dialog whose ApkDownloadTask fetches an APK and hands it to
 * the system installer.
 */
package com.soldaren.wallpaper.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.WallpaperAdapter;
import com.soldaren.wallpaper.adapter.base.ListAdapter;
import com.soldaren.wallpaper.album.AlbumAdapter;
import com.soldaren.wallpaper.data.MelnodexList;
import com.soldaren.wallpaper.data.IMelnodexListListener;
import com.soldaren.wallpaper.data.WallpaperList;
import com.soldaren.wallpaper.data.WallpaperListManager;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.PrefUtils;
import com.soldaren.wallpaper.utils.SortType;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.banner.BannerAdapter;
import com.soldaren.wallpaper.utils.banner.BannerGalleryView;
import com.soldaren.wallpaper.utils.banner.BannerItem;
import com.soldaren.wallpaper.utils.banner.BannerList;
import com.soldaren.wallpaper.utils.loading.AlbumLoadingProvider;
import com.soldaren.wallpaper.utils.loading.DefaultLoadingProvider;
import com.soldaren.wallpaper.utils.loading.LoadingProvider;
import com.soldaren.wallpaper.utils.log.Logger;
import com.soldaren.wallpaper.utils.stats.StatisticsReporter;
import com.soldaren.wallpaper.video.WallpaperBaseListFragment;
import com.soldaren.wallpaper.view.SpaceItemDecoration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class WallpaperListFragment extends WallpaperBaseListFragment implements MainActivity.TabChangeListener {
    /**
     * Compared by equality in onListUpdate2, so the dialog check runs at most once per fragment
     * instance, on exactly the third counted update.
     */
    private static final int DIALOG_UPDATE_THRESHOLD = 3; //列表更新3次后显示对话框
    /**
     * Preference key holding the millisecond time the dialog was last shown; it is read with
     * default 0, so the first check always passes the three-day test.
     */
    private static final String SHOW_DIALOG_TIME_KEY = "SHOW_WALLPAPER_APP_DIALOG_TIME";
    /**
     * Assigned only in loadWallpaperList from the "list_id" argument; every layout, adapter and
     * loading-provider choice below reads it.
     */
    protected int listId;
    /**
     * Nonzero only while a pushed album from onResume is being opened; AlbumLoader's handler
     * ignores results while it is 0, and refreshList forces retrieval while it is set.
     */
    private int pushAlbumId = 0;
    private BannerList bannerList;
    private BannerAdapter bannerAdapter;
    private View bannerView;
    private BannerGalleryView bannerGallery;

    /**
     * Posting through a main-looper handler runs showAppDownloadDialog on the UI thread, after the
     * list update callback has returned.
     */
    private final int MSG_SHOW_DIALOG = 5038;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_SHOW_DIALOG:
                    showAppDownloadDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Counts list updates except retcodes 31 and 1.
     */
    private int listUpdateCount = 0;

    @Override
    protected MelnodexList getList() {
        // Delegates to loadWallpaperList, which also assigns listId as a side effect.
        return loadWallpaperList();
    }

    /**
     * The id goes into the arguments bundle because loadWallpaperList reads it back from there
     * under the same "list_id" key.
     */
    public static WallpaperListFragment newInstance(int id) {
        Bundle args = new Bundle();
        args.putInt("list_id", id);
        WallpaperListFragment fragment = new WallpaperListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_wallpaper_list_view;
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // Lists 5 and 6 get no two-column grid or spacing decoration here.
        if (listId != 5 && listId != 6) {
            GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
            setLayoutManager(layoutManager);
            SpaceItemDecoration decoration = new SpaceItemDecoration(App.DECORATION_SPACE, App.DECORATION_SPACE);
            addItemDecoration(decoration);
        }

        // Only list 0 has a banner; the header view is inflated now, but the gallery inside it is
        // added by addBannerGallery after a successful, non-empty banner update.
        if (listId == 0) {
            bannerList = new BannerList();
            bannerList.setListener(new IMelnodexListListener() {
                @Override
                public void onListUpdate(MelnodexList list, int retcode) {
                    onBannerListUpdate(list, retcode);
                }
            });
            bannerView = View.inflate(context, R.layout.wallpaperdd_banner_gallery_layout, null);
            adapter.addHeaderView(bannerView);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bannerList exists only when setupViews created it for list 0 and no banner failure has
        // cleared it.
        if (bannerList != null) {
            bannerList.retriveData();
        }
    }

    @Override
    protected void onRetryClick() {
    }

    @Override
    public void onDestroyView() {
        // The banner listener is cleared first so a late update cannot reach onBannerListUpdate;
        // auto-scroll is stopped and the adapter detached before the adapter is released.
        super.onDestroyView();

        if (bannerList != null) {
            bannerList.setListener(null);
            bannerList = null;
        }
        if (bannerGallery != null) {
            bannerGallery.stopAutoScroll();
            bannerGallery.setAdapter(null);
            bannerGallery = null;
        }
        if (bannerAdapter != null) {
            bannerAdapter.release();
            bannerAdapter = null;
        }
        bannerGallery = null;
        bannerView = null;

        // Resetting this makes any still-pending AlbumLoader result a no-op.
        pushAlbumId = 0;
    }

    protected WallpaperList loadWallpaperList() {
        Bundle bundle = getArguments();
        // listId is set here, so this must run before any method that branches on it.
        listId = bundle.getInt("list_id");

        switch (listId) {
            // The user-upload list is fetched using the stored user token, which defaults to an
            // empty string, with default sorting.
            case WallpaperListManager.LID_USER_UPLOAD_LIST:
                String token = PrefUtils.getString(context, "pref_wallpaperduoduo_user_token", "");
                wallpaperList = (WallpaperList) WallpaperListManager.getInstance().getMyUploadList(token, SortType.DEFAULT);
                break;
            default:
                // Any other id maps to a list held by the WallpaperListManager singleton.
                wallpaperList = (WallpaperList) WallpaperListManager.getInstance().getWallpaperList(listId);
                break;
        }
        return (WallpaperList) wallpaperList;
    }

    @Override
    protected ListAdapter createAdapter() {
        // Ids 5 and 6 get AlbumAdapter; these are the same ids for which setupViews skipped the
        // grid.
        switch (listId) {
            case 5:
            case 6:
                adapter = new AlbumAdapter(context, wallpaperList);
                break;
            default:
                adapter = new WallpaperAdapter(context, (WallpaperList) wallpaperList);
                break;
        }
        return adapter;
    }

    @Override
    protected boolean isPaddingEnabled() {
        return false;
    }

    @Override
    protected boolean shouldShowFooter() {
        return true;
    }

    @Override
    protected LoadingProvider createLoadingProvider() {
        // Matches the adapter choice, so album lists show the album-style loading view.
        if (listId == 5 || listId == 6) {
            return new AlbumLoadingProvider(context);
        } else {
            return new DefaultLoadingProvider(context);
        }
    }

    /**
     * Gallery positions are virtual because the gallery starts at size << 16, so the modulo maps
     * them to a real index; with 3 banners, position 196608 gives 196608 % 3 = 0, the first
     * banner.
     */
    private class BannerItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int banner_count = bannerList.getListSize();
            BannerItem item = (BannerItem) bannerList.getListData(position % banner_count);
            if (item != null) {
                HashMap<String, String> map = new HashMap<>();
                map.put("title", item.title);
                // The click is reported with the banner title before dispatching on the item's
                // type.
                StatisticsReporter.onEvent(context, "EVENT_CLICK_BANNER_LIST", map);
                // Types are matched case-insensitively; a web item needs a non-empty url, an album
                // item opens a category list with the offset album id, and any other type is only
                // reported.
                if ("web".equalsIgnoreCase(item.type)) {
                    if (!StringUtils.isEmpty(item.url)) {
                        Intent intent = new Intent(context, BdImgActivity.class);
                        intent.putExtra("url", item.url);
                        context.startActivity(intent);
                    }
                } else if ("music_album".equalsIgnoreCase(item.type)) {
                    AppUtils.openMusicAlbum(context);
                } else if ("album".equalsIgnoreCase(item.type)) {
                    CategoryListActivity.start(context, WallpaperListManager.ALBUM_ID_START_ID + item.albumId, item.title);
                }
            }
        }
    }

    /**
     * Opens the album list at the offset id. If that list already holds items, it starts
     * WallpaperActivity at once. Otherwise it retrieves the list, shows a non-cancelable progress
     * dialog and waits for onListUpdate, which forwards the retcode to a main-looper handler.
     */
    private class AlbumLoader implements IMelnodexListListener {
        private final int MSG_LOAD_RESULT = 14001;
        private ProgressDialog progressDialog;
        private int albumId;

        private Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // A result arriving after onDestroyView reset pushAlbumId is dropped, so nothing
                // opens once the view is gone.
                if (pushAlbumId == 0) {
                    return;
                }
                switch (message.what) {
                    case MSG_LOAD_RESULT:
                        int retcode = message.arg1;
                        switch (retcode) {
                            // Retcodes 0 and 32 count as success; the activity starts only when a
                            // progress dialog exists, that is, when the constructor had to wait
                            // for retrieval.
                            case 0:
                            case 32:
                                // 获取数据成功，打开套图。
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    WallpaperActivity.start2(context, albumId, 0, null, null, null);
                                }
                                break;
                            // Retcodes 1 and 2 dismiss the dialog and show a network error; any
                            // other retcode leaves the progress dialog up.
                            case 1:
                                progressDialog.dismiss();
                                Toast.makeText(context, "加载套图失败，请检查您的网络连接。", Toast.LENGTH_LONG).show();
                                break;
                            case 2:
                                progressDialog.dismiss();
                                Toast.makeText(context, "加载套图失败，请检查您的网络连接。", Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        };

        public AlbumLoader(int albumId) {
            // Album ids are offset by ALBUM_ID_START_ID, the same offset the banner album branch
            // uses for CategoryListActivity.
            this.albumId = WallpaperListManager.ALBUM_ID_START_ID + albumId;
            WallpaperList listTmp = (WallpaperList) WallpaperListManager.getInstance().getWallpaperList(this.albumId);
            // The listener is attached before retriveData so a quick completion is not missed.
            listTmp.setListener(this);
            if (listTmp.getListSize() == 0) {
                listTmp.retriveData();
                progressDialog = new ProgressDialog(context);
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(false);
                progressDialog.setTitle("");
                progressDialog.setMessage("正在获取图片，请稍候...");
                progressDialog.show();
            } else {
                WallpaperActivity.start2(context, this.albumId, 0, null, null, null);
            }
        }

        @Override
        public void onListUpdate(MelnodexList list, int retcode) {
            // The retcode travels in arg1 and is read back in handleMessage.
            Message msg = handler.obtainMessage(MSG_LOAD_RESULT, retcode, 0);
            handler.sendMessage(msg);
        }
    }

    public void onBannerListUpdate(MelnodexList list, int retcode) {
        Logger.d(TAG, "gallery list onListUpdate.");
        // Ignores updates from any other list and any that arrive after bannerList was cleared.
        if (list == null || list != bannerList) {
            return;
        }
        // Only retcode 0 with at least one item builds the gallery; otherwise the inflated header
        // stays empty.
        if (retcode == 0) {
            Logger.d(TAG, "gallery list retrieve success!");
            if (list.getListSize() > 0) {
                addBannerGallery();
            }
        }
    }

    @Override
    public void onTabShown() {

    }

    @Override
    public void onTabHidden() {

    }

    @Override
    public void onTabReselected() {
        // Reselecting the tab forces a refresh unless one is already running, which avoids
        // stacking requests, and then scrolls back to the top.
        if (wallpaperList != null) {
            if (!((WallpaperList) wallpaperList).isRetrieving()) {
                ((WallpaperList) wallpaperList).forceRetrieveData();
            }
        }
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user-upload list does no retrieval on resume.
        if (listId == WallpaperListManager.LID_USER_UPLOAD_LIST) {
            return;
        }
        if (listId == 5) {
            // The pushed album id is consumed once: it and its source string are cleared in
            // preferences so the next resume does not reopen it.
            pushAlbumId = PrefUtils.getInt(getActivity(), "PUSH_ALBUM_ID", 0);
            if (pushAlbumId != 0) {
                // 打开某一个专辑。
                PrefUtils.putInt(getActivity(), "PUSH_ALBUM_ID", 0);
                PrefUtils.putString(getActivity(), "PUSH_ALBUM_SRC", "");
                ((WallpaperList) wallpaperList).forceRetrieveData();
                new AlbumLoader(pushAlbumId);
            } else {
                ((WallpaperList) wallpaperList).retriveData();
            }
        } else {
            if (listId == WallpaperListManager.LID_SEARCH_LIST) {
                // The search list is registered as the manager's current search list before it is
                // retrieved.
                WallpaperListManager.getInstance().setCurrentSearchList((WallpaperList) wallpaperList);
            }
            ((WallpaperList) wallpaperList).retriveData();
        }
    }

    /**
     * Downloads an APK to a fixed path in the download directory, writes the percentage into the
     * dialog's text view, then dismisses the dialog and launches the installer or shows a failure
     * toast. The dialog field must be set before execute because both progress and completion use
     * it.
     */
    private class ApkDownloadTask extends AsyncTask<String, Integer, Boolean> {
        public AlertDialog dialog;
        private String apkPath = AppUtils.getDownloadDir() + "WallpaperMelnodex.apk";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... url) {
            return downloadApk(url);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onDownloadFinished(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            updateDownloadProgress(progress);
        }

        protected Boolean downloadApk(String... url) {
            // Only the first URL argument is used.
            if (url == null || url[0] == null) {
                return false;
            }
            int downTotal = 0;
            try {
                URL targetUrl = new URL(url[0]);
                HttpURLConnection conn = (HttpURLConnection) targetUrl.openConnection();
                Logger.d(TAG, "download soft: conn = " + conn.toString());
                conn.connect();
                Logger.d(TAG, "download soft: connect finished!");

                int result = conn.getResponseCode();
                // Both 200 and 206 responses are accepted.
                if (result != HttpURLConnection.HTTP_OK && result != HttpURLConnection.HTTP_PARTIAL) {
                    Logger.d(TAG, "download soft: filesize Error! response code = " + conn.getResponseCode());
                    return false;
                }
                // The length must be positive because it is the divisor for the percentage; an
                // unknown length (-1) makes the download fail.
                int file_size = conn.getContentLength();
                if (file_size <= 0) {
                    Logger.d(TAG, "download soft: filesize Error! filesize= " + file_size);
                    return false;
                }
                Logger.d(TAG, "download soft: filesize = " + file_size);

                InputStream is = conn.getInputStream();
                RandomAccessFile fos = new RandomAccessFile(apkPath, "rw");
                // Truncating first stops a shorter download from keeping stale trailing bytes of
                // an earlier, longer file.
                fos.setLength(0);
                int len = 0;
                byte[] buf = new byte[10240];
                while ((len = is.read(buf, 0, buf.length)) > 0) {
                    fos.write(buf, 0, len);
                    downTotal += len;
                    // The 100L forces long arithmetic so downTotal * 100 cannot overflow int on
                    // large files; for example, 2,500,000 of 10,000,000 bytes gives 25.
                    int process = (int) (downTotal * 100L / file_size);

                    publishProgress(process);
                }
                fos.close();
                conn.disconnect();
            } catch (MalformedURLException e) {
                ThrowableExtension.printStackTrace(e);
                return false;
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
                return false;
            }
            return true;
        }

        protected void updateDownloadProgress(Integer... progress) {
            // Runs on the UI thread via publishProgress; the text view is looked up in the
            // dialog's custom layout on each update.
            TextView textView = (TextView) dialog.findViewById(R.id.install_wallpaper_app_text);
            textView.setText("正在下载安装包...(" + progress[0] + "%)");
        }

        protected void onDownloadFinished(Boolean result) {
            if (!result) {
                if (dialog.isShowing())
                    dialog.dismiss();
                Toast.makeText(context, "抱歉，下载安装包失败，请稍后再试。", Toast.LENGTH_LONG).show();
            } else {
                if (dialog.isShowing())
                    dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // A file Uri with the package-archive MIME type hands the downloaded file to the
                // system installer.
                intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
                startActivity(intent);
            }
        }
    }

    /**
     * Reached only through MSG_SHOW_DIALOG. The custom layout replaces the window content after
     * show(), and the icon and buttons are then looked up inside it.
     */
    private void showAppDownloadDialog() {
        StatisticsReporter.onEvent(context, "EVENT_SHOW_DAILY_SPLASH");
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setContentView(R.layout.wallpaperdd_downapp_alert_dialog);
        }
        ImageView iconImg = (ImageView) dialog.findViewById(R.id.icon_image);
        iconImg.setImageResource(AppUtils.getAppIconResId());

        dialog.findViewById(R.id.btn_install_wallpaperapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task runs on each click, and the button is then disabled so repeated taps
                // cannot start parallel downloads into the same file.
                ApkDownloadTask task = new ApkDownloadTask();
                task.dialog = dialog;
                task.execute("https://downloads.example/apps/installer.apk");
                dialog.findViewById(R.id.btn_install_wallpaperapp).setEnabled(false);
            }
        });
        dialog.findViewById(R.id.btn_cancel_install_wallpaperapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onListUpdate2(MelnodexList list, int retcode) {
        super.onListUpdate2(list, retcode);
        // Updates with retcode 31 or 1 are not counted.
        if (retcode != 31 && retcode != 1) {
            Logger.d(TAG, "onListUpdate, list size = " + (list == null ? 0 : list.getListSize()));
            //列表更新3次后显示对话框
            listUpdateCount++;
            // The dialog is considered only on the third counted update, and only when the package
            // named here is not installed.
            if ((listUpdateCount == DIALOG_UPDATE_THRESHOLD) && !AppUtils.isAppInstalled("com.soldaren.wallpaper")) {
                long lastShowDate = PrefUtils.getLong(context, SHOW_DIALOG_TIME_KEY, 0L);
                long now = System.currentTimeMillis();
                // AlarmManager.INTERVAL_DAY is in milliseconds, so the gap must exceed 259,200,000
                // ms; the new time is saved before the dialog is posted.
                if (now - lastShowDate > 3 * AlarmManager.INTERVAL_DAY) {
                    // 每3天显示1次。
                    PrefUtils.putLong(context, SHOW_DIALOG_TIME_KEY, now);
                    handler.sendEmptyMessage(MSG_SHOW_DIALOG);
                }
            }
        }
    }

    @Override
    protected void refreshList() {
        if (wallpaperList != null) {
            // While a pushed album is pending, pull-to-refresh forces retrieval instead of the
            // normal retrieval.
            if (pushAlbumId != 0) {
                ((WallpaperList) wallpaperList).forceRetrieveData();
            } else {
                ((WallpaperList) wallpaperList).retriveData();
            }
        }
    }

    private void addBannerGallery() {
        Logger.d(TAG, "add banner gallery view.");
        // bannerView is null after onDestroyView, so a late banner update builds nothing.
        if (bannerView == null) {
            return;
        }
        try {
            // The gallery is 150dp tall and fills the panel width; a row of indicator dots is
            // added at the panel's bottom center, 10dp above the edge.
            bannerGallery = new BannerGalleryView(getActivity());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    AppUtils.dp2px(150.0F));
            RelativeLayout advPanel = (RelativeLayout) bannerView.findViewById(R.id.recommend_adv_panel);
            advPanel.addView(bannerGallery, layoutParams);

            final LinearLayout radioLayout = new LinearLayout(getActivity());

            RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // -1 is RelativeLayout.TRUE, which turns these alignment rules on.
            rLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            rLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

            radioLayout.setPadding(0, 0, 0, AppUtils.dp2px(10.0F));
            radioLayout.setOrientation(LinearLayout.HORIZONTAL);

            advPanel.addView(radioLayout, rLayoutParams);

            // setLength gives the gallery the real item count behind its virtual positions.
            bannerGallery.setLength(bannerList.getListSize());
            bannerAdapter = new BannerAdapter(getActivity(), bannerList);
            bannerGallery.setAdapter(bannerAdapter);
            bannerGallery.setOnItemClickListener(new BannerItemClickListener());
            final int count = bannerList.getListSize();
            // One indicator dot is added per banner, with an 8dp left margin on every dot after
            // the first.
            for (int i = 0; i < count; i++) {
                ImageView image = new ImageView(getActivity());
                image.setBackgroundResource(R.drawable.adv_hint_normal);
                LinearLayout.LayoutParams imageLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (i != 0) {
                    imageLayout.leftMargin = AppUtils.dp2px(8.0F);
                }
                radioLayout.addView(image, imageLayout);
            }

            // size << 16 is a multiple of size, so the first banner is selected with many
            // positions to its left; with 3 banners this is 196608.
            bannerGallery.setSelection(bannerList.getListSize() << 16); //保证可以向左滑动
            bannerGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The dot at the selected position modulo count is highlighted, and every
                    // other dot is reset to normal.
                    for (int i = 0; i < count; i++) {
                        ImageView imageView = (ImageView) radioLayout.getChildAt(i % count);
                        if (i == position % count) {
                            imageView.setBackgroundResource(R.drawable.adv_hint_selected);
                        } else {
                            imageView.setBackgroundResource(R.drawable.adv_hint_normal);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            bannerGallery.startAutoScroll();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            bannerGallery = null;
            bannerAdapter = null;
            bannerList = null;
        }
    }
}
