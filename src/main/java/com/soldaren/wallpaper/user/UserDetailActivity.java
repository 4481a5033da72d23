/*
 * Shows one user's profile page. It reads a UserData from the launching intent and rejects it if
 * there is none or it has neither a positive suid nor a token. It builds a one-tab pager of that
 * user's posts, paints the header from the passed data, then repaints from a server fetch in
 * loadUserInfo. The logged-in user gets an edit button and tappable fan and followee counts. Other
 * users get two follow buttons, one in the collapsing header and one in the title bar, which are
 * always updated together; their requests also update the cached followee list and the fan count
 * text. checkParams must run before initView, which sets user and tabList, and initView must run
 * before initListener, which binds listeners to the views initView finds.
 */
package com.soldaren.wallpaper.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.DDAlertDialog;
import com.soldaren.common.utils.ColorUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.TabStateAdapter;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.UserAttentionList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.wallpaper.model.UserAttentionData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.test.AdminUtil;
import com.soldaren.wallpaper.ui.UserLoginActivity;
import com.soldaren.wallpaper.ui.upload.UserPostListFragment;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：查看用户详情
 */
@StatisticsPage("用户详情页面")
public class UserDetailActivity extends BaseActivity {
    /**
     * Intent extra key under which start stores the UserData that checkParams reads back with
     * getParcelableExtra.
     */
    private final static String KEY_USER = "key_user";
    private TextView titleNameTv;
    private TextView topTitleNameTv;
    private ImageView topBgIv;
    private ImageView userHeadIv;
    private TextView fansNumTv;
    private TextView fansPromptTv;
    private LinearLayout attentionLl;
    private TextView attentionNumTv;
    private TextView attentionPromptTv;

    /**
     * Follow button in the collapsing header, with its label and progress bar. The attentionTitle
     * trio below is its twin in the title bar, and every change of follow state is applied to
     * both. The selected state of the frame means the shown user is already followed.
     */
    private FrameLayout attentionTopFl;
    private TextView attentionTopTv;
    private ProgressBar attentionTopPb;

    private FrameLayout attentionTitleFl;
    private TextView attentionTitleTv;
    private ProgressBar attentionTitlePb;

    private TextView editTopTv;
    private TextView descTv;
    private TabLayout tabView;
    private ViewPager pagerView;
    private ImageView titleBackIv;
    /**
     * The profile on screen. It starts as the intent's copy and is replaced by the server copy
     * each time loadUserInfo succeeds.
     */
    private UserData user;

    /**
     * 给viewpage用的适配器
     */
    private TabStateAdapter tabAdapter;
    /**
     * viewpage 的标签和fragment
     */
    private List<TabFragmentData> tabList;
    /**
     * Flipped by tapping the description: true allows up to 1000 lines, false clamps it to 3.
     */
    private boolean descExpanded = false;

    /**
     * Opens the page for the given user. A null data makes checkParams show a toast and close the
     * page at once.
     */
    public static void start(Context context, UserData data) {
        Intent intent = new Intent(context, UserDetailActivity.class);
        intent.putExtra(KEY_USER, data);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1002 with RESULT_OK refetches the profile, so the header shows the server's
        // current data; other results are ignored.
        if (requestCode == 1002
                && resultCode == RESULT_OK) {
            // 更新用户信息
            loadUserInfo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On failure checkParams has already called finish, so returning here skips setContentView
        // and the view lookups that would need the layout and a valid user.
        if (!checkParams()) {
            return;
        }

        // SDK_INT > 19 means API 20 and up; the translucent flags let the header image draw behind
        // the status and navigation bars.
        if (Build.VERSION.SDK_INT > 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // From Lollipop on, the status bar colour is also cleared so the background image shows
        // through it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // LAYOUT_FULLSCREEN lays content out under the status bar, and LAYOUT_STABLE keeps the
        // insets fixed when the bars change.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setContentView(R.layout.wallpaperdd_activity_user_detail);
        initView();
        initListener();
    }

    /**
     * 检查传入的页面参数是否合理
     */
    private boolean checkParams() {
        // A user is accepted when it has a positive suid or a non-empty utoken. For example, suid
        // 0 with a token passes, while suid 0 with an empty token shows a toast and finishes.
        user = getIntent().getParcelableExtra(KEY_USER);
        if (user == null) {
            ToastUtil.showShort("无法打开页面！");
            finish();
            return false;
        }
        if (user.getSuid() <= 0 && StringUtils.isEmpty(user.getUtoken())) {
            ToastUtil.showShort("获取用户信息失败！");
            finish();
            return false;
        }

        // 初始化标签和fragment
        tabList = new ArrayList<>();
        // 帖子标签和fragment
        tabList.add(new TabFragmentData(999999990, "帖子",
                () -> UserPostListFragment.newInstance(user.getSuid(), user.getUtoken())));
        // A true result means user and tabList are both set, which initView depends on.
        return true;
    }

    /**
     * Finds the views, paints the header from the intent data, attaches the tab adapter, shows
     * owner or visitor controls, and ends by starting the server fetch.
     */
    private void initView() {
        titleNameTv = findViewById(R.id.title_name_tv);
        topTitleNameTv = findViewById(R.id.top_title_name_tv);
        topBgIv = findViewById(R.id.top_bg_iv);
        userHeadIv = findViewById(R.id.user_head_iv);
        fansNumTv = findViewById(R.id.fans_num_tv);
        fansPromptTv = findViewById(R.id.fans_prompt_tv);
        attentionLl = findViewById(R.id.attention_ll);
        attentionNumTv = findViewById(R.id.attention_num_tv);
        attentionPromptTv = findViewById(R.id.attention_prompt_tv);

        attentionTopFl = findViewById(R.id.attention_top_fl);
        attentionTopTv = findViewById(R.id.attention_top_tv);
        attentionTopPb = findViewById(R.id.attention_top_pb);

        attentionTitleFl = findViewById(R.id.attention_title_fl);
        attentionTitleTv = findViewById(R.id.attention_title_tv);
        attentionTitlePb = findViewById(R.id.attention_title_pb);

        editTopTv = findViewById(R.id.edit_top_tv);
        descTv = findViewById(R.id.desc_tv);
        tabView = findViewById(R.id.tab_view);
        pagerView = findViewById(R.id.pager_view);
        titleBackIv = findViewById(R.id.title_back_iv);


        // The first paint uses the data passed in, which may be partial; loadUserInfo repaints
        // once the server answers.
        refreshUserInfoView();

        tabAdapter = new TabStateAdapter(getSupportFragmentManager(), tabList);
        pagerView.setAdapter(tabAdapter);

        tabView.setupWithViewPager(pagerView);
        // With only the posts tab the strip is hidden. A second TabFragmentData added in
        // checkParams would make it show.
        if(tabList.size()<=1){
            tabView.setVisibility(View.GONE);
        }

        // 展示正确的界面
        if (WallpaperLoginUtils.getInstance().isCurrentUser(user)) {
            // 是本人的信息
            editTopTv.setVisibility(View.VISIBLE);

            attentionTitleFl.setVisibility(View.GONE);
            attentionTitleTv.setVisibility(View.GONE);
            attentionTopFl.setVisibility(View.GONE);
            attentionTopTv.setVisibility(View.GONE);

            fansNumTv.setOnClickListener(view -> {
                if (mActivity != null) {
                    UserFansActivity.start(mActivity);
                }
            });

            // Tapping a label forwards to its count's click, so the label and the number open the
            // same page.
            fansPromptTv.setOnClickListener(view -> {
                if (fansNumTv != null) {
                    fansNumTv.performClick();
                }
            });

            attentionNumTv.setOnClickListener(view -> {
                if (mActivity != null) {
                    UserAttentionActivity.start(mActivity);
                }
            });

            attentionPromptTv.setOnClickListener(view -> {
                if (attentionNumTv != null) {
                    attentionNumTv.performClick();
                }
            });
        } else {
            // 是别人的信息
            editTopTv.setVisibility(View.GONE);

            attentionTitleFl.setVisibility(View.VISIBLE);
            attentionTitleTv.setVisibility(View.VISIBLE);
            attentionTopFl.setVisibility(View.VISIBLE);
            attentionTopTv.setVisibility(View.VISIBLE);

            // Both branches start the buttons as not followed. The real state is applied only when
            // loadUserInfo succeeds and calls updateAttentionState.
            if (!WallpaperLoginUtils.getInstance().isLogin()) {
                attentionTopFl.setSelected(false);
                attentionTitleFl.setSelected(false);
                attentionTopTv.setText("+ 关注");
                attentionTitleTv.setText("+ 关注");
            } else {
                // 是否已关注，还需要调用接口查询
                attentionTopFl.setSelected(false);
                attentionTitleFl.setSelected(false);
                attentionTopTv.setText("+ 关注");
                attentionTitleTv.setText("+ 关注");
            }
        }

        // 编辑用户信息
        editTopTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity != null && user != null) {
                    EditUserInfoActivity.startForResult(mActivity, user);
                }
            }
        });

        // 长按头像，管理员可封禁该用户
        userHeadIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mActivity != null
                        && user != null
                        && WallpaperLoginUtils.getInstance().isAdmin()) {
                    AdminUtil.forbiddenUser(mActivity, user);
                    return true;
                } else {
                    return false;
                }
            }
        });

        // 初始化获取用户信息
        loadUserInfo();
    }

    /**
     * Does nothing until mActivity and user are both set. The avatar uses picurl when it is
     * non-empty and otherwise pic. An empty description is replaced by placeholder text.
     */
    private void refreshUserInfoView() {
        if (mActivity != null && user != null) {
            ImageLoaderUtil.displayImage(user.getBg(), topBgIv);
            if (!StringUtils.isEmpty(user.getPicurl())) {
                ImageLoaderUtil.displayImage(user.getPicurl(), userHeadIv);
            } else {
                ImageLoaderUtil.displayImage(user.getPic(), userHeadIv);
            }
            titleNameTv.setText(user.getName());
            topTitleNameTv.setText(user.getName());
            // The counts are shown through convertToWCount. The follow handlers later parse this
            // text back with convertToInt, default -1, so text that does not parse leaves the
            // count unchanged.
            fansNumTv.setText(ConvertUtil.convertToWCount(user.getFollower_count()));
            attentionNumTv.setText(ConvertUtil.convertToWCount(user.getFollowee_count()));
            if (!StringUtils.isEmpty(user.getDesp())) {
                descTv.setText(user.getDesp());
            } else {
                descTv.setText("本宝宝暂时没有想到个性签名~~~");
            }
        }
    }

    /**
     * Fetches the profile by suid and utoken. On success it replaces user, applies the follow
     * state, and repaints the header. onFail is empty, so after a failed fetch the page keeps what
     * it last showed.
     */
    private void loadUserInfo() {
        AppDepend.Ins.provideDataManager().getUserInfo(user.getSuid(), user.getUtoken())
                .enqueue(new HttpCallback<UserData>() {
                    @Override
                    public void onSuccess(ApiResponse<UserData> response) {
                        // user must be replaced before updateAttentionState, because that method
                        // checks isCurrentUser on the new value.
                        user = response.getData();
                        updateAttentionState(user.isIs_followee());
                        refreshUserInfoView();
                    }

                    @Override
                    public void onFail(String errMsg, int code) {
                    }
                });
    }

    /**
     * Binds the back button, the shared follow click path, the header collapse effects and the
     * description toggle. The fields must already be set by initView.
     */
    private void initListener() {
        findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        attentionTopTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps within the isFastClick window are dropped, so one burst of taps
                // does not send several requests.
                if (CommonUtils.isFastClick()) {
                    return;
                }

                if (attentionTopTv == null || attentionTitleTv == null) {
                    return;
                }

                // A visitor who is not logged in is sent to the login page, and no request is
                // made.
                if (!WallpaperLoginUtils.getInstance().isLogin()) {
                    UserLoginActivity.start(mActivity);
                    return;
                }
                // If the header button is selected (followed), a confirm dialog runs the unfollow.
                // Otherwise the follow request is sent at once.
                if (attentionTopFl.isSelected()) {
                    new DDAlertDialog.Builder(mActivity)
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(true)
                            .setMessage("您确定要取消关注吗？")
                            .setLeftButton("确定", new DDAlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DDAlertDialog dialog) {
                                    // While a request is in flight both frames are disabled and
                                    // their labels are swapped for spinners. Each callback path
                                    // below undoes this.
                                    attentionTitleFl.setEnabled(false);
                                    attentionTopFl.setEnabled(false);
                                    attentionTitlePb.setVisibility(View.VISIBLE);
                                    attentionTopPb.setVisibility(View.VISIBLE);
                                    attentionTitleTv.setVisibility(View.GONE);
                                    attentionTopTv.setVisibility(View.GONE);
                                    // The id is read before the async call, so the cache removal
                                    // in onSuccess targets the user who was unfollowed.
                                    final int userId = user.getSuid();
                                    AppDepend.Ins.provideDataManager()
                                            .deleteUserAttention(userId)
                                            .enqueue(new HttpCallback<Void>() {
                                                @Override
                                                public void onSuccess(ApiResponse<Void> response) {
                                                    // Updates the logged-in user's cached followee list.
                                                    // If it is empty, the cache is read first so
                                                    // deleteData works on the stored entries rather than
                                                    // on an empty list.
                                                    UserData userData = WallpaperLoginUtils.getInstance().getUserData();

                                                    UserAttentionList userAttentionList = WallpaperListManager.getInstance().getUserAttentionList(
                                                            UserAttentionList.TYPE_USER_ATTENTION, userData.getSuid(), userData.getUtoken());
                                                    if (userAttentionList.getListSize() == 0) {
                                                        userAttentionList.readCache();
                                                    }
                                                    userAttentionList.deleteData(userId);

                                                    updateAttentionState(false);

                                                    attentionTitlePb.setVisibility(View.GONE);
                                                    attentionTopPb.setVisibility(View.GONE);
                                                    attentionTitleTv.setVisibility(View.VISIBLE);
                                                    attentionTopTv.setVisibility(View.VISIBLE);
                                                    if (attentionTitleTv != null && attentionTopTv != null) {
                                                        attentionTopFl.setSelected(false);
                                                        attentionTitleFl.setSelected(false);
                                                        attentionTopTv.setText("+ 关注");
                                                        attentionTitleTv.setText("+ 关注");
                                                        attentionTitleFl.setEnabled(true);
                                                        attentionTopFl.setEnabled(true);
                                                    }
                                                    // The fan count is lowered only when the parsed
                                                    // value is above 0: "5" becomes 4, while "0" or
                                                    // unparsable text (-1) stays as it is.
                                                    if (fansNumTv != null) {
                                                        int num = ConvertUtil.convertToInt(fansNumTv.getText().toString(), -1);
                                                        if (num > 0) {
                                                            fansNumTv.setText(ConvertUtil.convertToWCount(num - 1));
                                                        }
                                                    }
                                                    ToastUtil.showShort("已取消关注");
                                                }

                                                @Override
                                                public void onFail(String errMsg, int code) {
                                                    // Shows the server message if there is one,
                                                    // otherwise generic text. The buttons are re-enabled
                                                    // and keep their selected, followed state.
                                                    if (!StringUtils.isEmpty(errMsg)) {
                                                        ToastUtil.showShort(errMsg);
                                                    } else {
                                                        ToastUtil.showShort("取消关注失败");
                                                    }
                                                    if (attentionTitleFl != null && attentionTopFl != null) {
                                                        attentionTitleFl.setEnabled(true);
                                                        attentionTopFl.setEnabled(true);
                                                        attentionTitlePb.setVisibility(View.GONE);
                                                        attentionTopPb.setVisibility(View.GONE);
                                                        attentionTitleTv.setVisibility(View.VISIBLE);
                                                        attentionTopTv.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            });
                                    // The dialog closes as soon as the request is queued, not when
                                    // it finishes.
                                    dialog.dismiss();
                                }
                            })
                            .setRightButton("取消", null)
                            .show();
                } else {

                    // Follow path: the same disabled state and spinners as the unfollow path until
                    // a callback restores them.
                    attentionTitleFl.setEnabled(false);
                    attentionTopFl.setEnabled(false);
                    attentionTitlePb.setVisibility(View.VISIBLE);
                    attentionTopPb.setVisibility(View.VISIBLE);
                    attentionTitleTv.setVisibility(View.GONE);
                    attentionTopTv.setVisibility(View.GONE);
                    AppDepend.Ins.provideDataManager()
                            .addUserAttention(user.getSuid())
                            .enqueue(new HttpCallback<UserAttentionData>() {
                                @Override
                                public void onSuccess(ApiResponse<UserAttentionData> response) {
                                    UserData userData = WallpaperLoginUtils.getInstance().getUserData();

                                    UserAttentionList userAttentionList = WallpaperListManager.getInstance().getUserAttentionList(
                                            UserAttentionList.TYPE_USER_ATTENTION, userData.getSuid(), userData.getUtoken());
                                    if (userAttentionList.getListSize() == 0) {
                                        userAttentionList.readCache();
                                    }
                                    // The returned UserAttentionData is added to the cached
                                    // followee list, which is loaded from cache first if it is
                                    // empty.
                                    userAttentionList.addData(response.getData());
                                    ToastUtil.showShort("已关注");
                                    updateAttentionState(true);
                                    // 已关注
                                    attentionTitlePb.setVisibility(View.GONE);
                                    attentionTopPb.setVisibility(View.GONE);
                                    attentionTitleTv.setVisibility(View.VISIBLE);
                                    attentionTopTv.setVisibility(View.VISIBLE);
                                    if (attentionTitleTv != null && attentionTopTv != null) {
                                        attentionTopFl.setSelected(true);
                                        attentionTitleFl.setSelected(true);
                                        attentionTopTv.setText("已关注");
                                        attentionTitleTv.setText("已关注");
                                        attentionTitleFl.setEnabled(true);
                                        attentionTopFl.setEnabled(true);
                                    }
                                    // The count rises when the parsed value is 0 or more, so "0"
                                    // becomes 1; a failed parse (-1) leaves the text unchanged.
                                    if (fansNumTv != null) {
                                        int num = ConvertUtil.convertToInt(fansNumTv.getText().toString(), -1);
                                        if (num >= 0) {
                                            fansNumTv.setText(ConvertUtil.convertToWCount(num + 1));
                                        }
                                    }
                                }

                                @Override
                                public void onFail(String errMsg, int code) {
                                    // On code -4 both buttons end selected with the followed
                                    // label, the server message is shown, and the fan count is not
                                    // changed.
                                    if (code == -4) {
                                        updateAttentionState(false);
                                        attentionTitlePb.setVisibility(View.GONE);
                                        attentionTopPb.setVisibility(View.GONE);
                                        attentionTitleTv.setVisibility(View.VISIBLE);
                                        attentionTopTv.setVisibility(View.VISIBLE);
                                        if (attentionTitleTv != null && attentionTopTv != null) {
                                            attentionTopFl.setSelected(true);
                                            attentionTitleFl.setSelected(true);
                                            attentionTopTv.setText("已关注");
                                            attentionTitleTv.setText("已关注");
                                            attentionTitleFl.setEnabled(true);
                                            attentionTopFl.setEnabled(true);
                                        }
                                        ToastUtil.showShort(errMsg);
                                        return;
                                    }
                                    // Only the follow-limit message is shown as is; any other
                                    // failure gets generic text. The buttons are restored in their
                                    // unselected state.
                                    if ("超过最大关注限额".equalsIgnoreCase(errMsg)) {
                                        ToastUtil.showShort(errMsg);
                                    } else {
                                        ToastUtil.showShort("关注失败");
                                    }
                                    if (attentionTitleFl != null && attentionTopFl != null) {
                                        attentionTitleFl.setEnabled(true);
                                        attentionTopFl.setEnabled(true);
                                        attentionTitlePb.setVisibility(View.GONE);
                                        attentionTopPb.setVisibility(View.GONE);
                                        attentionTitleTv.setVisibility(View.VISIBLE);
                                        attentionTopTv.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                }
            }
        });

        // The title-bar button forwards to the header button, so both go through one click path,
        // including the fast-click and login checks.
        attentionTitleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attentionTopTv != null) {
                    attentionTopTv.performClick();
                }
            }
        });

        AppBarLayout view = findViewById(R.id.appbar_view);
        view.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (attentionTitleFl == null || titleNameTv == null) {
                    return;
                }
                // The title-bar name and follow button fade in over the last third of the
                // collapse. With total 300, middle is 100. An offset of -250 gives appear 50 and
                // alpha 0.5, and -300 gives 1.0. They become enabled only once |offset| reaches
                // 200.
                int total = appBarLayout.getTotalScrollRange();
                int middle = total / 3;
                int appear = Math.abs(verticalOffset) - middle - middle;
                attentionTitleFl.setAlpha(appear * 1.0f / middle);
                titleNameTv.setAlpha(appear * 1.0f / middle);
                if (Math.abs(verticalOffset) >= middle * 2) {
                    attentionTitleFl.setEnabled(true);
                    attentionTitleTv.setEnabled(true);
                    titleNameTv.setEnabled(true);
                } else {
                    attentionTitleFl.setEnabled(false);
                    attentionTitleTv.setEnabled(false);
                    titleNameTv.setEnabled(false);
                }
                // The tint fraction is |offset| / total, passed to computeColor between white and
                // gray (153, 157, 167). For example, 150 / 300 passes 0.5.
                Drawable drawable = titleBackIv.getDrawable();
                if (drawable != null) {
                    DrawableCompat.setTint(drawable,
                            ColorUtil.computeColor(Color.rgb(255, 255, 255), Color.rgb(153, 157, 167), Math.abs(verticalOffset) * 1.0f / total));
                }
            }
        });

        // Each tap flips descExpanded and sets max lines to 1000 or 3 to match.
        descTv.setOnClickListener(view1 -> {
            descExpanded = !descExpanded;
            descTv.setMaxLines(descExpanded ? 1000 : 3);
        });
    }

    /**
     * Changes nothing on the owner's own profile. A visitor who is not logged in always sees the
     * unfollowed state; otherwise isFollowee picks selected or not. Enabled state and spinners are
     * left as they are.
     */
    private void updateAttentionState(boolean isFollowee) {
        if (!WallpaperLoginUtils.getInstance().isCurrentUser(user)) {
            attentionTitleFl.setVisibility(View.VISIBLE);
            attentionTitleTv.setVisibility(View.VISIBLE);
            attentionTopFl.setVisibility(View.VISIBLE);
            attentionTopTv.setVisibility(View.VISIBLE);
            if (!WallpaperLoginUtils.getInstance().isLogin()) {
                attentionTopFl.setSelected(false);
                attentionTitleFl.setSelected(false);
                attentionTopTv.setText("+ 关注");
                attentionTitleTv.setText("+ 关注");
            } else {
                if (isFollowee) {
                    attentionTopFl.setSelected(true);
                    attentionTitleFl.setSelected(true);
                    attentionTopTv.setText("已关注");
                    attentionTitleTv.setText("已关注");
                } else {
                    attentionTopFl.setSelected(false);
                    attentionTitleFl.setSelected(false);
                    attentionTopTv.setText("+ 关注");
                    attentionTitleTv.setText("+ 关注");
                }
            }
        }
    }

    /**
     * Overridden with an empty body; the window flags set in onCreate are the status bar setup for
     * this page.
     */
    @Override
    protected void initStatusBar() {
        // do nothing
    }

}
