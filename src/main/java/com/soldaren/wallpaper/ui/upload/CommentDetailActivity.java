/*
 * Shows the detail screen for one comment. start() packs the list id, comment type, post ids, the
 * comment itself and a look-at-source flag into the intent; onCreate reads them back through
 * loadArguments and passes them to a CommentDetailFragment placed in content_fl. The settings icon
 * in the title bar opens a bottom sheet with share, report and cancel. Share opens a media picker
 * that shares the comment, and report opens a second sheet where one of four reasons is chosen and
 * submitted through ReportIllegalController.
 */
package com.soldaren.wallpaper.ui.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.controller.ReportIllegalController;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;
import com.soldaren.wallpaper.view.BottomPopupWindow;
import com.soldaren.wallpaper.view.ShareBottomPopupWindow;

/**
 * 评论详情页面。
 */
@StatisticsPage("评论详情")
public class CommentDetailActivity extends BaseActivity {
    /**
     * Extra keys shared by start() and loadArguments(); both sides must use the same key for each
     * value.
     */
    private static final String LIST_ID_KEY = "key_list_id";
    private static final String COMMENT_TYPE_KEY = "key_comment_type";
    private static final String POST_ID_KEY = "key_post_id";
    private static final String POST_SUID_KEY = "key_post_suid";
    private static final String COMMENT_DATA_KEY = "key_comment_data";
    private static final String LOOK_AT_SOURCE_KEY = "key_look_at_source";

    private int listId;
    private CommentList.COMMENT_TYPE commentType;
    private CommentData commentData;
    private int postId;
    private int postSuid;
    private boolean lookAtSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are checked before any layout is set, so an invalid launch closes the screen
        // without inflating it.
        boolean parseSucc = loadArguments();
        if (!parseSucc) {
            finish();
            return;
        }

        setContentView(R.layout.wallpaperdd_activity_comment_detail);

        TextView titleNameTv = findViewById(R.id.title_name_tv);
        titleNameTv.setText("评论详情");

        findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.title_comment_setting_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingPopup();
            }
        });

        // add fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The fragment gets every parsed argument; this activity keeps commentData only for the
        // share and report actions.
        CommentDetailFragment commentDetailFragment = CommentDetailFragment.newInstance(
                listId,
                commentType,
                postId,
                postSuid,
                commentData,
                lookAtSource
        );
        ft.replace(R.id.content_fl, commentDetailFragment);
        // commitAllowingStateLoss does not throw if the activity state was already saved, but the
        // fragment change may then be lost on restore.
        ft.commitAllowingStateLoss();
    }

    private void showSettingPopup() {
        if (CommonUtils.isFastClick()) {
            return;
        }
        if (mActivity == null) {
            return;
        }
        View contentView = View.inflate(mActivity, R.layout.wallpaperdd_comment_detail_setting_popup, null);

        final BottomPopupWindow popupWindow = new BottomPopupWindow.Builder(mActivity).setContentView(contentView).build();

        contentView.findViewById(R.id.share_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareBottomPopupWindow.Builder(mActivity).setOnMediaSelectListener(new ShareBottomPopupWindow.OnMediaSelectListener() {
                    @Override
                    public void onMediaSelect(ShareBottomPopupWindow popWindow, ShareMedia shareMedia) {
                        // This callback runs later, when a medium is picked, so the activity and
                        // the comment are checked again at that point.
                        if (mActivity == null || commentData == null) {
                            return;
                        }

                        // A comment without a user is shared with an empty name and suid -1.
                        String userName = commentData.getUser() == null ? "" : commentData.getUser().getName();
                        int userSuid = commentData.getUser() == null ? -1 : commentData.getUser().getSuid();
                        WallpaperShareUtils.shareComment(
                                mActivity,
                                commentData.getId(),
                                commentData.getText(),
                                userName,
                                userSuid,
                                shareMedia
                        );
                    }
                }).show();
                // The settings sheet closes right after the share sheet is shown, so only the
                // share sheet stays up.
                popupWindow.dismiss();
            }
        });

        contentView.findViewById(R.id.report_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the comment this screen was opened with; showReportPopup returns without
                // showing anything if it is null.
                showReportPopup(commentData);
                popupWindow.dismiss();
            }
        });

        contentView.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.show();
    }

    private void showReportPopup(final CommentData data) {
        if (mActivity == null || data == null) {
            return;
        }
        View contentView = View.inflate(mActivity, R.layout.wallpaperdd_report_popup, null);
        final BottomPopupWindow popupWindow = new BottomPopupWindow.Builder(mActivity)
                .setContentView(contentView)
                .build();
        popupWindow.show();

        final TextView eroticismTv = (TextView) contentView.findViewById(R.id.eroticism_tv);
        final TextView politicsTv = (TextView) contentView.findViewById(R.id.politics_tv);
        final TextView vulgarTv = (TextView) contentView.findViewById(R.id.vulgar_tv);
        final TextView rubbishTv = (TextView) contentView.findViewById(R.id.rubbish_tv);

        // The first reason starts selected, matching the initial value 0 in selectedType.
        eroticismTv.setSelected(true);

        // A one-element array lets the anonymous listeners below change the chosen reason, since
        // captured locals must be effectively final.
        final int[] selectedType = new int[]{0};// 选中的举报类型

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the reason that is already selected changes nothing; otherwise all four
                // are cleared and only the tapped one is selected, so exactly one stays
                // highlighted.
                if (v.isSelected()) {
                    return;
                }
                eroticismTv.setSelected(false);
                politicsTv.setSelected(false);
                vulgarTv.setSelected(false);
                rubbishTv.setSelected(false);
                v.setSelected(true);

                // Reason codes sent with the report: 0 to 3, in the order of the four options.
                switch (v.getId()) {
                    case R.id.eroticism_tv:
                        selectedType[0] = 0;
                        break;
                    case R.id.politics_tv:
                        selectedType[0] = 1;
                        break;
                    case R.id.vulgar_tv:
                        selectedType[0] = 2;
                        break;
                    case R.id.rubbish_tv:
                        selectedType[0] = 3;
                        break;
                }
            }
        };

        eroticismTv.setOnClickListener(onClickListener);
        politicsTv.setOnClickListener(onClickListener);
        vulgarTv.setOnClickListener(onClickListener);
        rubbishTv.setOnClickListener(onClickListener);

        contentView.findViewById(R.id.submit_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false result is taken to mean this comment was already reported; the sheet
                // closes either way.
                boolean ret = ReportIllegalController.reportIllegal("illegal_cmt", data.getId(), selectedType[0]);
                if (ret) {
                    ToastUtil.showShort("举报完成");
                } else {
                    ToastUtil.showShort("您已经举报过这条评论");
                }
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Reads every extra and returns false, after a toast, when the comment is missing or postId or
     * listId is negative. postId defaults to -1, so it must be present, while listId defaults to 0
     * and passes; postSuid is not checked.
     */
    private boolean loadArguments() {
        commentData = getIntent().getParcelableExtra(COMMENT_DATA_KEY);
        postId = getIntent().getIntExtra(POST_ID_KEY, -1);
        postSuid = getIntent().getIntExtra(POST_SUID_KEY, -1);
        // valueOf throws NullPointerException if the type extra is absent and
        // IllegalArgumentException if it names no constant, before the validity check below runs.
        commentType = CommentList.COMMENT_TYPE.valueOf(getIntent().getStringExtra(COMMENT_TYPE_KEY));
        listId = getIntent().getIntExtra(LIST_ID_KEY, 0);
        lookAtSource = getIntent().getBooleanExtra(LOOK_AT_SOURCE_KEY, false);
        if (commentData == null || postId < 0 || listId < 0) {
            ToastUtil.showShort("打开评论详情页面失败");
            return false;
        }
        return true;
    }

    /**
     * Builds the launch intent with the extras that loadArguments expects. commentType travels as
     * its name() so that valueOf can restore it, and a null commentType throws here.
     */
    public static void start(Context context,
                             int listId,
                             CommentList.COMMENT_TYPE commentType,
                             int postId,
                             int postSuid,
                             CommentData commentData,
                             boolean lookAtSource) {
        Intent intent = new Intent(context, CommentDetailActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt(LIST_ID_KEY, listId);
        bundle.putString(COMMENT_TYPE_KEY, commentType.name());
        bundle.putInt(POST_ID_KEY, postId);
        bundle.putInt(POST_SUID_KEY, postSuid);
        bundle.putBoolean(LOOK_AT_SOURCE_KEY, lookAtSource);
        bundle.putParcelable(COMMENT_DATA_KEY, commentData);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }
}
