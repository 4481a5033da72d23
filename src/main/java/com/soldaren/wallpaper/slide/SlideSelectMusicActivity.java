/*
 * Lets the user search for music, downloads the chosen track into the record cache directory and
 * returns it to the caller as the activity result. onCreate() fills the search box with a keyword
 * from the server config and runs the search at once. Each search puts in a list fragment built by
 * the ringtone component, and that fragment's selection callback starts a download.
 * MusicDownloadListener, registered with DownloadManager, ignores other downloads and drives the
 * progress dialog; on success it stores the track's path, name, URL and id and calls finish(),
 * which turns them into RESULT_OK extras, or RESULT_CANCELED when no download finished.
 */
package com.soldaren.wallpaper.slide;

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
 * 选择音乐
 */

@StatisticsPage("选择音乐")
public class SlideSelectMusicActivity extends BaseActivity {
    /**
     * Extra that also puts the request code into the launching intent; the result itself is routed
     * by startActivityForResult().
     */
    private static final String KEY_REQUEST_CODE = "key_request_code";

    /**
     * Result extras set by finish() after a completed download; KEY_MUSIC_ID holds the ring id as
     * a String.
     */
    public static final String KEY_MUSIC_PATH = "key_music_path";
    public static final String KEY_MUSIC_NAME = "key_music_name";
    public static final String KEY_MUSIC_URL = "key_music_url";
    public static final String KEY_MUSIC_ID = "key_music_id";
    private MusicSelectListener musicSelectListener;

    private EditText searchEditText;

    /**
     * Created lazily by showProgressDialog() and set to null by dismissProgressDialog().
     */
    ProgressDialog progressDialog;
    /**
     * The most recently registered download listener; each selection replaces it with a new one.
     */
    IDownloadListener downloadListener;
    String musicUrl = null;
    /**
     * Stays null until a download finishes; finish() uses it to choose between RESULT_OK and
     * RESULT_CANCELED.
     */
    String musicPath = null;
    String musicName = null;
    String musicId = null;
    /**
     * Time of the last dialog progress update, shared by all download listeners of this activity.
     */
    long lastUpdateTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_slide_select_music);

        searchEditText = (EditText) findViewById(R.id.title_search_et);
        View searchView = findViewById(R.id.title_search_tv);

        // The config value is converted with the fixed keyword as fallback, and the emptiness
        // check below also covers a configured empty string.
        Object searchKey = ServerConfig.getInstance().getConfig("default_search_music");
        searchEditText.setText(ConvertUtil.convertToString(searchKey, "抖音"));
        if (StringUtils.isEmpty(searchEditText.getText().toString())) {
            searchEditText.setText("抖音");
        }

        // The cursor goes after the prefilled text, so typing appends to it.
        searchEditText.setSelection(searchEditText.length());
        searchView.setOnClickListener(new SearchClickListener());
        findViewById(R.id.title_back_iv).setOnClickListener(new BackClickListener());
        // Runs the first search with the prefilled keyword right away.
        searchView.performClick();
    }

    public static void startFromFragment(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), SlideSelectMusicActivity.class);
        intent.putExtra(KEY_REQUEST_CODE, requestCode);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SlideSelectMusicActivity.class);
        intent.putExtra(KEY_REQUEST_CODE, requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Overrides finish() so every exit (back button, the back icon, a finished download) sets the
     * result, stops the ringtone service and closes the dialog.
     */
    @Override
    public void finish() {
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
        RingtoneComponent.Ins.service().serviceStop();
        dismissProgressDialog();
        super.finish();
    }

    /***
     * 显示下载音乐的进度条
     */
    final void showProgressDialog() {
        if (mActivity.isFinishing())
            return;
        // The dialog is built once, with no way to cancel it and a 0 to 100 scale; each time it is
        // shown again, the bar is reset to 0.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mActivity);

            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置进度条风格，风格为长形，有精确的进度条
            progressDialog.setTitle("音乐下载中");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMax(100);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.setProgress(0);
            progressDialog.show();
        }
    }

    /***
     * 关闭下载音乐的进度条
     */
    final void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Setting it to null makes the next showProgressDialog() build a new dialog, and the
            // progress callback checks for null before updating.
            progressDialog = null;
        }
    }

    private class SearchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (searchEditText == null) {
                return;
            }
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
                    .setKeyword(key)  // 设置搜索关键词
                    .setListType("select")
                    .setOnSelectClickListener(musicSelectListener == null ? new MusicSelectListener() : musicSelectListener)
                    .build();
            Fragment f = RingtoneComponent.Ins.service().newDDListFragment(mActivity, config);
            // When newDDListFragment() returns null, the current list stays on screen.
            if (f != null) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.content_fl, f);
                // commitAllowingStateLoss() lets the replacement go through even after the
                // activity state has been saved.
                ft.commitAllowingStateLoss();
            }
            CommonUtils.closeSoftKeyboard(mActivity);
        }
    }

    private class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * Receives the chosen list item and starts downloading it.
     */
    class MusicSelectListener implements DDListFragmentConfig.OnSelectClickListener {

        private MusicSelectListener() {
        }

        @Override
        public void onSelectClick(int position, IRingData item) {
            // Items without an MP3 URL can't be downloaded, so they only get a toast.
            if (item == null || StringUtils.isEmpty(item.getMp3URL())) {
                ToastUtil.showShort( "该歌曲暂时不支持下载");
                return;
            }

            // 保存的文件命名：歌曲名_歌曲ID
            String path = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.RECORD) + item.getName() + "_" + item.getRid() + ".mp3";
            // Each selection registers its own listener, which removes itself on finish, failure
            // or cancel.
            downloadListener = new MusicDownloadListener(this, item);
            DownloadManager.getInstance().addListener(downloadListener);
            DownloadManager.getInstance().startDownload(item.getMp3URL(), path, item.getMp3URL());
        }
    }

    /**
     * 下载选中的音乐: 显示进度, 下载完成后带着音乐路径关闭页面.
     */
    class MusicDownloadListener implements IDownloadListener {
        private final MusicSelectListener selectListener;
        private final IRingData item;

        MusicDownloadListener(MusicSelectListener selectListener, IRingData item) {
            this.selectListener = selectListener;
            this.item = item;
        }

        /**
         * Downloads are matched by key: only a DownloadData whose key equals this item's MP3 URL
         * is handled.
         */
        private boolean isMine(DownloadData data) {
            return data != null && item.getMp3URL().equals(data.key);
        }

        @Override
        public void onDownloadStart(DownloadData data) {
            if (!isMine(data)) {
                return;
            }
            // Dialog work is posted to the UI thread.
            runOnUiThread(() -> showProgressDialog());
        }

        @Override
        public void onDownloadProgress(DownloadData data) {
            // A positive total is needed before dividing; e.g. 512 of 2048 bytes gives progress
            // 25.
            if (!isMine(data) || data.total_size <= 0) {
                return;
            }
            // 进度条最多每 200ms 刷新一次
            long now = System.currentTimeMillis();
            if (now - lastUpdateTime < 200) {
                return;
            }
            lastUpdateTime = now;
            final int progress = (int) (data.down_size * 100 / data.total_size);
            runOnUiThread(() -> {
                if (progressDialog != null) {
                    progressDialog.setProgress(progress);
                }
            });
        }

        @Override
        public void onDownloadFinish(DownloadData data) {
            if (!isMine(data)) {
                return;
            }
            DownloadManager.getInstance().removeListener(this);
            runOnUiThread(() -> {
                // The fields are set on the UI thread right before finish(), which reads them to
                // build the result.
                musicPath = data.destPath;
                musicName = item.getName();
                musicUrl = item.getMp3URL();
                musicId = String.valueOf(item.getRid());
                finish();
            });
        }

        @Override
        public void onDownloadFailed(DownloadData data, int errorCode) {
            if (!isMine(data)) {
                return;
            }
            // On failure the page stays open, so the track can be picked again.
            DownloadManager.getInstance().removeListener(this);
            runOnUiThread(() -> {
                dismissProgressDialog();
                ToastUtil.showShort("音乐下载失败，请重试");
            });
        }

        @Override
        public void onDownloadCancel(DownloadData data) {
            if (!isMine(data)) {
                return;
            }
            // A cancelled download only closes the dialog, with no toast.
            DownloadManager.getInstance().removeListener(this);
            runOnUiThread(() -> dismissProgressDialog());
        }
    }
}
