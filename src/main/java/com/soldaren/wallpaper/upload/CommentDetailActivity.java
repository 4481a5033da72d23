/*
 * Shows one comment's details. start packs the list id, comment type, post id and suid, the
 * comment and the look-at-source flag into the intent. onCreate checks them in loadArguments, then
 * hosts a CommentDetailFragment built from the same values. The title bar's settings button opens
 * a dialog with share, report and cancel. Share goes through a SharePopup to
 * ShareUtils.shareComment. Report opens a second dialog where one of four reasons is picked and
 * sent with ReportApi.report.
 */
package com.soldaren.wallpaper.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.activity.WallpaperBaseActivity;
import com.soldaren.wallpaper.api.ReportApi;
import com.soldaren.wallpaper.comment.CommentHelper.CommentType;
import com.soldaren.wallpaper.data.CommentData;
import com.soldaren.wallpaper.utils.DeviceUtils;
import com.soldaren.wallpaper.utils.ShareUtils;
import com.soldaren.wallpaper.utils.ToastUtils;
import com.soldaren.wallpaper.utils.share.ShareTarget;
import com.soldaren.wallpaper.view.CommonDialog;
import com.soldaren.wallpaper.view.SharePopup;

public class CommentDetailActivity extends WallpaperBaseActivity {
	private static final String KEY_COMMENT_DATA = "key_comment_data";
	private static final String KEY_POST_ID = "key_post_id";
	private static final String KEY_POST_SUID = "key_post_suid";
	private static final String KEY_COMMENT_TYPE = "key_comment_type";
	private static final String KEY_LIST_ID = "key_list_id";
	private static final String KEY_LOOK_AT_SOURCE = "key_look_at_source";

	private CommentData commentData;
	private int postId;
	private int postSuid;
	private CommentType commentType;
	private int listId;
	private boolean lookAtSource; // 是否可以“查看原评论”

	/**
	 * The comment type is sent by its enum name, so it must not be null here. loadArguments turns
	 * it back into a constant with valueOf.
	 */
	public static void start(Context context, int listId, CommentType commentType, int postId, int postSuid,
							 CommentData commentData, boolean lookAtSource) {
		Intent intent = new Intent(context, CommentDetailActivity.class);
		Bundle args = new Bundle();
		args.putInt(KEY_LIST_ID, listId);
		args.putString(KEY_COMMENT_TYPE, commentType.name());
		args.putInt(KEY_POST_ID, postId);
		args.putInt(KEY_POST_SUID, postSuid);
		args.putBoolean(KEY_LOOK_AT_SOURCE, lookAtSource);
		args.putParcelable(KEY_COMMENT_DATA, commentData);
		intent.putExtras(args);
		context.startActivity(intent);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the arguments do not pass, the activity finishes before any layout is set or
		// fragment added.
		if (!loadArguments()) {
			finish();
			return;
		}

		setContentView(R.layout.wallpaperdd_activity_comment_detail);

		((TextView) (findViewById(R.id.title_name_tv))).setText("评论详情");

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

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.content_fl, CommentDetailFragment.newInstance(listId,
				commentType, postId, postSuid, commentData, lookAtSource));
		// commitAllowingStateLoss lets the transaction proceed even after the activity state has
		// been saved. The fragment change may then be lost if the activity is restored.
		ft.commitAllowingStateLoss();
	}

	private void showSettingPopup() {
		// Rapid repeat taps are ignored, and nothing is shown without a host activity.
		if (DeviceUtils.isFastClick() || mActivity == null) {
			return;
		}

		View view = View.inflate(mActivity, R.layout.wallpaperdd_comment_detail_setting_popup, null);

		final CommonDialog dialog = new CommonDialog.DialogBuilder(mActivity)
				.setContentView(view)
				.build();

		view.findViewById(R.id.share_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SharePopup.SharePopupBuilder(mActivity)
						.setOnShareListener(new SharePopup.OnShareListener() {
							@Override
							public void onShare(SharePopup popup, ShareTarget shareTarget) {
								// Checked again when the user picks a target. A comment without a
								// user is shared with an empty name and uid -1.
								if (mActivity != null && commentData != null) {
									String user = commentData.getUser() == null ? "" : commentData.getUser().getName();
									int uid = commentData.getUser() == null ? -1 : commentData.getUser().getSuid();
									ShareUtils.shareComment(mActivity, commentData.getId(), commentData.getText(),
											user, uid, shareTarget);
								}
							}
						})
						.show();
				// The settings dialog closes as soon as the share popup is shown, not after
				// sharing finishes.
				dialog.dismiss();
			}
		});

		view.findViewById(R.id.report_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showReportPopup(commentData);
				dialog.dismiss();
			}
		});

		view.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void showReportPopup(final CommentData cmtData) {
		if (mActivity == null || cmtData == null) {
			return;
		}

		View contentView = View.inflate(mActivity, R.layout.wallpaperdd_report_popup, null);
		final CommonDialog reportPopup = new CommonDialog.DialogBuilder(mActivity)
				.setContentView(contentView)
				.build();
		reportPopup.show();

		final TextView eroticismTv = (TextView) contentView.findViewById(R.id.eroticism_tv);
		final TextView politicsTv = (TextView) contentView.findViewById(R.id.politics_tv);
		final TextView vulgarTv = (TextView) contentView.findViewById(R.id.vulgar_tv);
		final TextView rubbishTv = (TextView) contentView.findViewById(R.id.rubbish_tv);

		// The first reason is the default: its view starts selected and selectedType holds 0.
		eroticismTv.setSelected(true);
		// One-element array so the anonymous listeners can change the chosen code while the
		// variable itself stays final.
		final int[] selectedType = {0}; //默认是色情
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the reason that is already selected does nothing. Otherwise all four are
				// cleared and only the tapped one is selected, so exactly one stays chosen. Codes
				// are eroticism 0, politics 1, vulgar 2 and rubbish 3; for example, tapping
				// vulgar_tv sets 2.
				if (!v.isSelected()) {
					eroticismTv.setSelected(false);
					politicsTv.setSelected(false);
					vulgarTv.setSelected(false);
					rubbishTv.setSelected(false);
					v.setSelected(true);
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
			}
		};
		eroticismTv.setOnClickListener(listener);
		politicsTv.setOnClickListener(listener);
		vulgarTv.setOnClickListener(listener);
		rubbishTv.setOnClickListener(listener);

		contentView.findViewById(R.id.submit_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A false result from ReportApi.report is shown as the comment having been
				// reported before. The dialog closes in both cases.
				if (ReportApi.report("illegal_cmt", cmtData.getId(), selectedType[0])) {
					ToastUtils.show("举报完成");
				} else {
					ToastUtils.show("您已经举报过这条评论");
				}
				reportPopup.dismiss();
			}
		});
	}

	/**
	 * Reads every extra, then rejects a missing comment, a negative post id or a negative list id.
	 * postSuid is not checked, and a missing list id defaults to 0, which passes. The comment type
	 * extra must hold a CommentType constant name.
	 */
	private boolean loadArguments() {
		commentData = getIntent().getParcelableExtra(KEY_COMMENT_DATA);
		postId = getIntent().getIntExtra(KEY_POST_ID, -1);
		postSuid = getIntent().getIntExtra(KEY_POST_SUID, -1);
		commentType = CommentType.valueOf(getIntent().getStringExtra(KEY_COMMENT_TYPE));
		listId = getIntent().getIntExtra(KEY_LIST_ID, 0);
		lookAtSource = getIntent().getBooleanExtra(KEY_LOOK_AT_SOURCE, false);
		if (commentData == null || postId < 0 || listId < 0) {
			ToastUtils.show("打开评论详情页面失败");
			return false;
		}

		return true;
	}
}
