/*
 * Runs a search screen with three parts: a keyword edit box with a search button, a two-column
 * grid of hot keywords held in SearchViewModel, and a content area that shows a result pager.
 * Every way of starting a search ends in SearchClickListener: a button tap, the keyboard search or
 * enter key, a hot-word tap, or a replay after the activity is recreated. That listener cleans up
 * the keyword and handles "*#06#" debug commands. For a normal keyword it stores the keyword and
 * its origin in the view model, builds a new result view and hides the grid. Back, from the
 * hardware key or the title button, undoes this, or finishes the screen when the grid is already
 * showing. The activity registers itself as the hot-word listener in onCreate and removes itself
 * in onDestroy.
 */
package com.soldaren.wallpaper.ui.search;

import android.app.ProgressDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.DDAlertDialog;
import com.soldaren.common.ui.view.PagerSlidingTabStrip;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.SearchHotwordAdapter;
import com.soldaren.wallpaper.adapter.TabStateAdapter;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.list.IHotKeywordListener;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.test.AdTestActivity;
import com.soldaren.wallpaper.test.AdminUtil;
import com.soldaren.wallpaper.test.AppTransparentWallpaperTest;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.ui.upload.CommentDetailActivity;
import com.soldaren.wallpaper.user.UserDetailActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.FixViewPager;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.video.VideoLiveWallpaperService;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@StatisticsPage("搜索")
public class SearchActivity extends BaseActivity implements IHotKeywordListener {
    /**
     * Origin tags stored in viewModel.lastKeyword and handed to the result fragment. This class
     * only ever assigns the hot-keyword and user-input tags.
     */
    public static final String SEARCH_FROM_SIMILAR_PIC = "similar_pic";
    public static final String SEARCH_FROM_HOT_KEYWORD = "hot_keyword";
    public static final String SEARCH_FROM_USER_INPUT = "user_input";
    private static final String TAG = "SearchActivity";

    private ImageView backButton;
    private FrameLayout contentLayout;
    private LinearLayout keywordContainer;

    private TextView searchTitleView;   // 搜索按钮
    private EditText searchEditText;    // 关键字编辑框
    private RecyclerView hotwordList;   // 热门搜索词列表

    private SearchViewModel viewModel;
    /**
     * Null whenever the keyword grid is showing. A new one is inflated for every search instead of
     * being reused.
     */
    private View resultView;            // 搜索结果布局
    /**
     * Created lazily and reset to null on dismiss, so a non-null value means a comment-detail
     * request is in flight.
     */
    private ProgressDialog loadingDialog;
    private SearchHotwordAdapter hotwordAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProviders returns the same instance across configuration changes, so keyword,
        // origin and hot-word list outlive this activity instance.
        viewModel = ViewModelProviders.of(this).get(SearchViewModel.class);
        // Registered before any view exists, which is why onDataUpdate checks the adapter for
        // null.
        viewModel.hotwordList.setListener(this);
        setContentView(R.layout.wallpaperdd_search_activity_layout);
        searchTitleView = (TextView) findViewById(R.id.title_search_tv);
        backButton = (ImageView) findViewById(R.id.title_back_iv);
        searchEditText = (EditText) findViewById(R.id.title_search_et);
        contentLayout = (FrameLayout) findViewById(R.id.content_fl);
        keywordContainer = (LinearLayout) findViewById(R.id.keyword_content_ll);
        hotwordList = (RecyclerView) findViewById(R.id.hotword_rv);

        // Hint comes from the server config "default_search_keyword" with a local fallback.
        // SearchClickListener substitutes the same config value when the input is blank or
        // punctuation only.
        searchEditText.setHint(ConvertUtil.convertToString(ServerConfig.getInstance().getConfig("default_search_keyword"), "搜图"));
        hotwordAdapter = new SearchHotwordAdapter(mActivity, viewModel.hotwordList);
        // Goes through searchKeyword rather than clicking directly, so the search is tagged as
        // coming from a hot keyword.
        hotwordAdapter.setOnHotwordClickListener((position, searchKeyword) -> searchKeyword(searchKeyword));
        hotwordList.setLayoutManager(new GridLayoutManager(mActivity, 2));
        hotwordList.addItemDecoration(new SearchHotwordItemDecoration());
        hotwordList.setAdapter(hotwordAdapter);

        backButton.setOnClickListener(new BackClickListener());
        searchTitleView.setOnClickListener(new SearchClickListener());
        searchEditText.setOnEditorActionListener(new EditorActionListener());

        hotwordList.addOnScrollListener(new ScrollHideKeyboardListener());
        // keyword is non-null only after a search has run, so on recreation this replays the last
        // search by clicking, which rebuilds the result view.
        if (viewModel.keyword != null) {
            // 在重建时需要重现上次搜索活动
            searchEditText.setText(viewModel.keyword);
            searchTitleView.performClick();
        }
    }

    @Override
    public void onDataUpdate(ArrayList<String> keywordList, int hotListType) {
        // Type 1 signals a failed fetch. Any other type means the shared list behind the adapter
        // changed and only needs a redraw.
        if (hotListType == 1){
            ToastUtil.showShort("获取关键词失败");
        } else {
            if (hotwordAdapter == null) {
                return;
            }
            hotwordAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (viewModel != null) {
            if (viewModel.hotwordList != null) {
                // Detaching stops later hot-word updates from calling into this destroyed
                // activity.
                viewModel.hotwordList.setListener(null);
            }
        }
        if (contentLayout != null) {
            contentLayout.removeAllViews();
        }
        dismissLoadingDialog();
        System.gc();
    }

    public static void start(Context context) {
        Intent search = new Intent(context, SearchActivity.class);
        context.startActivity(search);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the hardware back key through the title back button so both share one
        // result-or-grid logic. Returning true stops the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && backButton != null) {
            backButton.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 处理调试命令，用以查询内部调试参数和信息
     * @param cmd 调试命令
     * @return true: 命令已处理；false：命令不需要处理。
     */
    private boolean handleDebugCommand(String cmd) {
        // Exact commands are compared ignoring case. Parameterised ones use case-sensitive
        // startsWith and cut off a fixed-length prefix.
        if (cmd.equalsIgnoreCase("*#06#getinstallsrc")) {
            ToastUtil.showLong(CommonUtils.getInstallSrc());
            return true;

        } else if (cmd.equalsIgnoreCase("*#06#15s")) {
            // Saves interval value 1 and broadcasts it so a running auto-change component picks it
            // up without a restart.
            SPUtil.savePrefInt(this, "pref_auto_change_interval", 1);
            Intent intent = new Intent("com.soldaren.wallpaper.autochangeconfig");
            intent.putExtra("new_time_interval", 1);
            sendBroadcast(intent);
            ToastUtil.showLong("自动更换壁纸极速模式开启成功！每隔15秒换一张壁纸！");
            return true;

        } else if (cmd.equalsIgnoreCase("*#06#logcat")) {
            // Dumps the current log buffer to a file. waitFor blocks the UI thread until logcat
            // exits.
            String command = "logcat -v time -d -f /sdcard/logcat.log";
            Runtime runtime = Runtime.getRuntime();
            try {
                Process process = runtime.exec(command.split(" "));
                process.waitFor();
                Log.d("test", "exitcode = " + process.exitValue());
                ToastUtil.showLong("日志已取出，请拷贝/sdcard/logcat.log");

            } catch (Exception e) {
                DDLog.e(TAG, "onClick: " + e.getMessage());
            }
            return true;

        } else if (cmd.equalsIgnoreCase("*#06#usertoken")) {
            ToastUtil.showShort("当前用户的token为：" + AppDepend.Ins.provideDataManager().getUserToken());
            return true;

        } else if (cmd.equalsIgnoreCase("*#06#suid")) {
            ToastUtil.showShort("当前用户的suid为：" + AppDepend.Ins.provideDataManager().getUserServerId());
            return true;

        } else if (cmd.equalsIgnoreCase("*#06#opendebug")) {
            DDLog.setDebug(true);
            ToastUtil.showShort("已开启调试模式！");
            return true;

        } else if (cmd.equalsIgnoreCase("*#06#closedebug")) {
            DDLog.setDebug(false);
            ToastUtil.showShort("调试模式已关闭");
            return true;

        } else if (cmd.startsWith("*#06#cid:")) {
            //cid = comment id
            String commentId = cmd.substring(9);
            // substring(9) strips "*#06#cid:". For example "*#06#cid:123" gives 123, while
            // non-numeric text becomes -1 and is rejected, as is 0.
            int id = ConvertUtil.convertToInt(commentId, -1);
            if(id > 0){
                // The dialog is shown before the request, and CommentDetailCallback dismisses it
                // on both success and failure.
                showLoadingDialog();
                AppDepend.Ins.provideDataManager().getCommentResDetail(String.valueOf(id)).enqueue(new CommentDetailCallback());
            }else{
                ToastUtil.showShort("id不合法，无法打开页面");
            }
            return true;

        } else if (cmd.equalsIgnoreCase("*#06#adtest")) {
            AdTestActivity.start(mActivity);
            return true;

        } else if (cmd.equalsIgnoreCase("*#06#opentest")) {
            // 打开测试环境
            AppDepend.TEST = true;
            // Sets both the static flag and the persisted data-manager flag, then refreshes the
            // main screen's indicator only if that screen instance exists.
            AppDepend.Ins.provideDataManager().setOpenTest(true);
            MainActivity instance = MainActivity.getInstance();
            if (instance != null) {
                instance.updateTestView();
            }
            ToastUtil.showShort("测试环境已开启");
            return true;

        } else if (cmd.equalsIgnoreCase("*#06#closetest")) {
            // 关闭测试环境
            AppDepend.TEST = false;
            AppDepend.Ins.provideDataManager().setOpenTest(false);
            MainActivity instance = MainActivity.getInstance();
            if (instance != null) {
                instance.updateTestView();
            }
            ToastUtil.showShort("测试环境已关闭");
            return true;

        } else if (cmd.equalsIgnoreCase("*#06#openapptranswallpaper")) {
            // Closing first means switching between the two open modes never stacks two
            // transparent wallpapers.
            AppTransparentWallpaperTest.closeTransparentWallpaper();
            AppTransparentWallpaperTest.openTransparentWallpaper(false);
            ToastUtil.showShort("应用透明壁纸已开启");
            return true;

        } else if (cmd.equalsIgnoreCase("*#06#openapptranswallpaper2")) {
            AppTransparentWallpaperTest.closeTransparentWallpaper();
            AppTransparentWallpaperTest.openTransparentWallpaper(true);
            ToastUtil.showShort("应用透明壁纸已开启");
            return true;

        } else if (cmd.equalsIgnoreCase("*#06#closeapptranswallpaper")) {
            AppTransparentWallpaperTest.closeTransparentWallpaper();
            ToastUtil.showShort("应用透明壁纸已关闭");
            return true;

        } else if (cmd.equalsIgnoreCase("*#06#pluginversion")) {
            // 查看当前插件下的版本号
            ToastUtil.showShort("小助手的版本为：" +  VideoLiveWallpaperService.getPluginVersionCode());
            return true;

        } else if (cmd.startsWith("*#06#userdetail")) {
            // substring(15) strips "*#06#userdetail", so "*#06#userdetail42" opens suid 42. -1
            // doubles as the parse-failure value, so suid -1 itself cannot be opened.
            String suidStr = cmd.substring(15);
            int suid = ConvertUtil.convertToInt(suidStr, -1);
            if (suid == -1) {
                ToastUtil.showShort("suid格式错误!");
                return true;
            }
            UserData userData = new UserData();
            userData.setSuid(suid);
            UserDetailActivity.start(this, userData);
            return true;

        } else if (cmd.startsWith("*#06#removeforbid")) {
            // 17 is the length of "*#06#removeforbid". The remainder, possibly empty, is passed on
            // as is.
            String serverId = cmd.substring(17);  // command = *#06#removeforbid+serverId
            AdminUtil.removeForbid(serverId);
            return true;
        }

        // False lets the caller run a normal search, so an unrecognised "*#06#" string is searched
        // as a plain keyword.
        return false;
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        if (mActivity == null || searchEditText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Uses the edit box's window token, so it works whichever view currently holds focus in
        // that window.
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 初始化搜索结果布局
     */
    private void initResultView() {
        // The parent is passed only for layout params and the view is not attached.
        // SearchClickListener adds it afterwards.
        resultView = LayoutInflater.from(this).inflate(R.layout.wallpaperdd_search_result,
                contentLayout, false);
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) resultView.findViewById(R.id.tab_view);
        FixViewPager viewPager = (FixViewPager) resultView.findViewById(R.id.pager_view);
        List<TabFragmentData> tabFragmentData = new ArrayList<>();

        // The supplier builds the fragment lazily and reads keyword and origin when the pager
        // asks, so both must be set before initResultView runs.
        tabFragmentData.add(new TabFragmentData(0, "壁纸", () ->
                SearchResultImageFragment.newInstance(viewModel.keyword, viewModel.lastKeyword)));
        viewPager.setAdapter(new TabStateAdapter(getSupportFragmentManager(), tabFragmentData));
        tabStrip.setShouldExpand(true);
        tabStrip.setIndicatorHeight(4);
        tabStrip.setIndicatorWidthPadding(120);
        tabStrip.setViewPager(viewPager);
        // With a single tab the strip would show just one label, so it is hidden.
        if (tabFragmentData.size() == 1) {
            tabStrip.setVisibility(View.GONE);
        }
    }

    private void showLoadingDialog() {
        if (mActivity == null) {
            return;
        }
        // A second call while a dialog exists does nothing, so repeated cid commands never stack
        // dialogs.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(mActivity);
            loadingDialog.setCancelable(false);
            loadingDialog.setIndeterminate(false);
            loadingDialog.setTitle("");
            loadingDialog.setMessage("正在获取资源，请稍候...");
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // Cleared even when not showing, so the next showLoadingDialog builds and shows a new
        // dialog.
        loadingDialog = null;
    }

    private void searchKeyword(String keyword) {
        if (viewModel == null || searchEditText == null || searchTitleView == null) {
            return;
        }
        if (StringUtils.isEmpty(keyword)) {
            return;
        }
        searchEditText.setText(keyword);
        // One-shot flag: the next SearchClickListener run reads it to tag the origin as hot
        // keyword, then clears it.
        viewModel.hotwordLoaded = true; // 从热词中搜索时，还属于热词搜索
        searchTitleView.performClick();
    }

    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (viewModel == null || contentLayout == null || keywordContainer == null) {
                return;
            }
            // A visible grid means no result is on screen, so back leaves the activity.
            if (keywordContainer.getVisibility() == View.VISIBLE) {
                SearchActivity.this.finish();
            } else {
                // Only this exact keyword asks for confirmation before the result view is cleared.
                // Any other keyword clears it at once.
                if (viewModel.keyword != null && viewModel.keyword.equals("*#06#审核")) {
                    new DDAlertDialog.Builder(mActivity)
                            .setTitle("确定返回么？")
                            .setLeftButton("确定", dialog -> {
                                if (viewModel != null) {
                                    viewModel.stopRingtoneService();
                                }
                                if (viewModel != null && resultView != null) {
                                    contentLayout.removeView(resultView);
                                    resultView = null;
                                }
                                keywordContainer.setVisibility(View.VISIBLE);
                                dialog.dismiss();
                            })
                            .setRightButton("取消", null)
                            .show();
                } else {
                    // Playback started from results is stopped whenever the user leaves them.
                    viewModel.stopRingtoneService();
                    if (resultView != null) {
                        contentLayout.removeView(resultView);
                        resultView = null;
                    }
                    keywordContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private class ScrollHideKeyboardListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            hideKeyboard();
        }
    }

    private class CommentDetailCallback implements HttpCallback<CommentData> {

        @Override
        public void onSuccess(ApiResponse<CommentData> response) {
            dismissLoadingDialog();
            if (mActivity == null) {
                return;
            }
            CommentData data = response.getData();
            int parentId = -1;
            int parentSuid = -1;
            CommentList.COMMENT_TYPE parentType = null;
            // Parents are checked in a fixed order: post, video, pic, comment, and the first
            // non-null one wins. An unparsable id becomes 0, a missing user leaves suid -1, and no
            // parent at all leaves type null and id -1.
            if (data.getTo_post() != null) {
                parentId = ConvertUtil.convertToInt(data.getTo_post().getTo_post_id(), 0);
                if (data.getTo_post().getUser() != null) {
                    parentSuid = data.getTo_post().getUser().getSuid();
                }
                parentType = CommentList.COMMENT_TYPE.POST;
            } else if (data.getTo_video() != null) {
                parentId = ConvertUtil.convertToInt(data.getTo_video().getTo_video_id(), 0);
                if (data.getTo_video().getUser() != null) {
                    parentSuid = data.getTo_video().getUser().getSuid();
                }
                parentType = CommentList.COMMENT_TYPE.VIDEO;
            } else if (data.getTo_pic() != null) {
                parentId = ConvertUtil.convertToInt(data.getTo_pic().getTo_pic_id(), 0);
                if (data.getTo_pic().getUser() != null) {
                    parentSuid = data.getTo_pic().getUser().getSuid();
                }
                parentType = CommentList.COMMENT_TYPE.PIC;
            } else if (data.getTo_comment() != null) {
                parentId = ConvertUtil.convertToInt(data.getTo_comment().getTo_comment_id(), 0);
                if (data.getTo_comment().getUser() != null) {
                    parentSuid = data.getTo_comment().getUser().getSuid();
                }
                parentType = CommentList.COMMENT_TYPE.COMMENT;
            }

            CommentDetailActivity.start(mActivity,
                    999999986,
                    parentType,
                    parentId,
                    parentSuid,
                    data,
                    true);
        }

        @Override
        public void onFail(String errorMsg, int errorCode) {
            dismissLoadingDialog();
            // The server text is shown only when it contains the checked literal. Any other
            // failure gets a generic message.
            if (errorMsg != null && errorMsg.contains("删除")) {
                ToastUtil.showShort(errorMsg);
            } else {
                ToastUtil.showShort("打开页面失败");
            }
        }
    }

    private class SearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (viewModel == null || searchEditText == null || contentLayout == null) {
                return;
            }
            String keyword = searchEditText.getText().toString();
            // The trailing * makes the empty string match too. Inside the brackets "|" is a
            // literal character, so "", "  " or ",.|" all count as blank input.
            Pattern p = Pattern.compile("[\\p{Blank}|\\p{Punct}]*");  // 判断搜索关键字是否为空白或者标点符号
            Matcher m = p.matcher(keyword);
            if (m.matches()) {
                // An empty fallback means that, without a configured default, blank input is
                // rejected with a toast.
                keyword = ConvertUtil.convertToString(ServerConfig.getInstance().getConfig("default_search_keyword"), "");
                if (StringUtils.isEmpty(keyword)) {
                    ToastUtil.showShort("请输入合法的字符");
                    return;
                }
                searchEditText.setText(keyword);
            }

            hideKeyboard();

            // Runs after cleanup but before any view-model change, so a debug command leaves the
            // previous keyword and result view untouched.
            if (handleDebugCommand(keyword)) {
                return;
            }

            viewModel.stopRingtoneService();
            // Must be set before initResultView, whose fragment supplier reads it.
            viewModel.keyword = keyword;

            if (viewModel.hotwordLoaded) {
                viewModel.lastKeyword = SEARCH_FROM_HOT_KEYWORD;
                viewModel.hotwordLoaded = false;
            } else {
                viewModel.lastKeyword = SEARCH_FROM_USER_INPUT;
            }

            // Drops the previous result view first, so only one ever sits in contentLayout.
            if (resultView != null) {
                contentLayout.removeView(resultView);
                resultView = null;
            }

            // 初始化搜索结果布局
            initResultView();
            contentLayout.addView(resultView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));

            // 隐藏热词列表
            if (keywordContainer != null) {
                // INVISIBLE keeps the grid's space in the layout. BackClickListener checks for
                // VISIBLE to decide between clearing results and finishing.
                keywordContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    private class EditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            if (searchTitleView == null) {
                return false;
            }
            // IME_NULL covers the enter key of a hardware keyboard, which reports no editor
            // action.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {// 点击软键盘的搜索键或回车键
                searchTitleView.performClick();
                return true;
            }
            return false;
        }
    }
}
