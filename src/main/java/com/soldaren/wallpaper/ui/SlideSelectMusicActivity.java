/*
 * Picks a piece of music for the caller. The search box is filled from the "default_search_music"
 * server config and a search runs at once; each search swaps in a new ringtone-component list
 * fragment set up for selection. Choosing an item starts a download behind a blocking progress
 * dialog. A per-download listener, filtered by the item's URL, fills the url, path, name and id
 * fields and calls finish. finish turns those fields into the activity result and tears down
 * playback, the listener and the dialog, so both the title back button and a finished download go
 * through it.
 */
package com.soldaren.wallpaper.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.ringtone.config.DDListFragmentConfig;
import com.melnodex.componentbase.ringtone.config.IRingData;
import com.soldaren.common.download.DownloadData;
import com.soldaren.common.download.DownloadManager;
import com.soldaren.common.download.IDownloadListener;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.cache.EExternalCacheDir;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.utils.StringUtils;

import java.util.regex.Pattern;

/**
 * 选择音乐：用铃声组件的列表搜索音乐，选中后下载到本地，把音乐路径、名字、地址和 id 返回给调用者。
 */
@StatisticsPage("选择音乐")
public class SlideSelectMusicActivity extends BaseActivity {
    private static final String KEY_REQUEST_CODE = "key_request_code";

    /**
     * Result extra keys; all four are set together, and only with RESULT_OK.
     */
    public static final String KEY_MUSIC_PATH = "key_music_path";
    public static final String KEY_MUSIC_NAME = "key_music_name";
    public static final String KEY_MUSIC_URL = "key_music_url";
    public static final String KEY_MUSIC_ID = "key_music_id";

    private EditText searchEditText;

    /**
     * Created lazily by showProgressDialog and set back to null on dismiss.
     */
    ProgressDialog progressDialog;
    /**
     * Listener for the current download; at most one is registered at a time.
     */
    IDownloadListener downloadListener;
    // finish() 只有在 musicPath 不为空时才返回 RESULT_OK
    String musicUrl = null;
    String musicPath = null;
    String musicName = null;
    String musicId = null;

    /**
     * The request code is both put in the extras and passed to startActivityForResult.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SlideSelectMusicActivity.class);
        intent.putExtra(KEY_REQUEST_CODE, requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * When started from a fragment, the result goes back to that fragment's onActivityResult.
     */
    public static void startForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), SlideSelectMusicActivity.class);
        intent.putExtra(KEY_REQUEST_CODE, requestCode);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_slide_select_music);

        searchEditText = findViewById(R.id.title_search_et);
        View searchView = findViewById(R.id.title_search_tv);

        // The built-in keyword is the fallback for a missing config value; the check below also
        // covers an empty one.
        searchEditText.setText(ConvertUtil.convertToString(
                ServerConfig.getInstance().getConfig("default_search_music"), "抖音"));
        if (StringUtils.isEmpty(searchEditText.getText().toString())) {
            searchEditText.setText("抖音");
        }
        // Puts the cursor after the prefilled text.
        searchEditText.setSelection(searchEditText.length());
        searchView.setOnClickListener(new SearchClickListener());
        findViewById(R.id.title_back_iv).setOnClickListener(v -> finish());
        // 进入页面时直接搜索一次
        searchView.performClick();
    }

    @Override
    public void finish() {
        // These fields are filled only by a finished download, so leaving while a download runs,
        // or before choosing, gives RESULT_CANCELED.
        if (musicPath != null) {
            Intent intent = new Intent();
            intent.putExtra(KEY_MUSIC_PATH, musicPath);
            intent.putExtra(KEY_MUSIC_NAME, musicName);
            intent.putExtra(KEY_MUSIC_URL, musicUrl);
            intent.putExtra(KEY_MUSIC_ID, musicId);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        // Stops the ringtone component's service before leaving.
        RingtoneComponent.Ins.service().serviceStop();
        // Unregistering keeps later download callbacks from reaching this finished activity.
        if (downloadListener != null) {
            DownloadManager.getInstance().removeListener(downloadListener);
            downloadListener = null;
        }
        dismissProgressDialog();
        super.finish();
    }

    final void showProgressDialog() {
        // Showing a dialog on a finishing activity can fail, so that case is skipped.
        if (mActivity.isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle("音乐下载中");
            // The dialog is not cancelable, so the user cannot pick another item while a download
            // runs.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            // Progress is a percentage, from 0 to 100.
            progressDialog.setMax(100);
        }
        if (!progressDialog.isShowing()) {
            // Progress is reset only when the dialog is not showing, so a dialog already up keeps
            // its progress.
            progressDialog.setProgress(0);
            progressDialog.show();
        }
    }

    final void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Set to null so the next show builds a fresh dialog.
            progressDialog = null;
        }
    }

    private class SearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String key = searchEditText.getText().toString();
            // 只包含空白和标点的关键词视为无效
            Pattern p = Pattern.compile("[\\p{Blank}|\\p{Punct}]*");
            if (p.matcher(key).matches()) {
                ToastUtil.showShort("请输入合法的字符");
                return;
            }
            UmengEvent.logSelectMusicSearchClick(key);

            DDListFragmentConfig config = new DDListFragmentConfig.Builder()
                    .setFrom("wallpaper")
                    .setKeyword(key)
                    .setListType("select")
                    .setOnSelectClickListener(new MusicSelectListener())
                    .build();
            Fragment f = RingtoneComponent.Ins.service().newDDListFragment(mActivity, config);
            // If the component returns no fragment, the current list stays.
            if (f != null) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.content_fl, f);
                ft.commitAllowingStateLoss();
            }
            CommonUtils.closeSoftKeyboard(mActivity);
        }
    }

    private class MusicSelectListener implements DDListFragmentConfig.OnSelectClickListener {
        @Override
        public void onSelectClick(int index, IRingData item) {
            // MP3 is preferred and high-quality AAC is the fallback; a null item gives a null url
            // and the toast below.
            String url = item == null ? null : (item.hasMP3Url() ? item.getMp3URL() : item.getHighAACURL());
            if (StringUtils.isEmpty(url)) {
                ToastUtil.showShort("该歌曲暂时不支持下载");
                return;
            }
            // 保存的文件命名：歌曲名_歌曲ID
            String id = String.valueOf(item.getRid());
            // The directory string and the file name are joined directly; for name "Song" and rid
            // 123 the file is "<dir>Song_123.mp3".
            String path = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.RECORD)
                    + item.getName() + "_" + id + ".mp3";
            // Removing the old listener means only the latest selection can finish the page.
            if (downloadListener != null) {
                DownloadManager.getInstance().removeListener(downloadListener);
            }
            downloadListener = new MusicDownloadListener(url, path, item.getName(), id);
            DownloadManager.getInstance().addListener(downloadListener);
            showProgressDialog();
            // The url is also passed as the third argument, the value isMine compares with
            // data.key.
            DownloadManager.getInstance().startDownload(url, path, url);
        }
    }

    private class MusicDownloadListener implements IDownloadListener {
        private final String url;
        private final String path;
        private final String name;
        private final String id;

        MusicDownloadListener(String url, String path, String name, String id) {
            this.url = url;
            this.path = path;
            this.name = name;
            this.id = id;
        }

        private boolean isMine(DownloadData data) {
            // Callbacks for other downloads are ignored by comparing data.key with this listener's
            // url.
            return data != null && url.equals(data.key);
        }

        @Override
        public void onDownloadStart(DownloadData data) {
        }

        @Override
        public void onDownloadProgress(DownloadData data) {
            if (isMine(data) && progressDialog != null && data.total_size > 0) {
                // Example: 512 of 2048 bytes gives 25; requiring total_size above 0 guards the
                // division.
                progressDialog.setProgress((int) (data.down_size * 100 / data.total_size));
            }
        }

        @Override
        public void onDownloadFinish(DownloadData data) {
            if (!isMine(data)) {
                return;
            }
            // Sets the result fields before finish, which reads them.
            musicUrl = url;
            musicPath = path;
            musicName = name;
            musicId = id;
            finish();
        }

        @Override
        public void onDownloadFailed(DownloadData data, int errorCode) {
            if (isMine(data)) {
                // A failure hides the dialog but keeps the page open for another pick.
                dismissProgressDialog();
                ToastUtil.showShort("音乐下载失败，请重试");
            }
        }

        @Override
        public void onDownloadCancel(DownloadData data) {
            if (isMine(data)) {
                // A cancel only hides the dialog, with no message.
                dismissProgressDialog();
            }
        }
    }
}
