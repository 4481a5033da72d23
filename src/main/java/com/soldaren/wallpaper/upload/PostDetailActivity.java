/*
 * Screen for a post, picture, video or comment thread, shown in a PostDetailFragment. start puts
 * the post, list id and comment type name into the intent. onCreate checks them through
 * loadArguments, sets the page title from the comment type, and hosts the fragment with the same
 * three values.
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
import com.soldaren.wallpaper.comment.CommentHelper.CommentType;
import com.soldaren.wallpaper.data.PostData;
import com.soldaren.wallpaper.utils.ToastUtils;

public class PostDetailActivity extends WallpaperBaseActivity {
	private static final String KEY_POST_DATA = "key_post_data";
	private static final String KEY_LIST_ID = "key_list_id";
	private static final String KEY_COMMENT_TYPE = "key_comment_type";

	private PostData postData;
	private int listId;
	private CommentType commentType;

	public static void start(Context context, PostData postData, int listId, CommentType commentType) {
		Intent intent = new Intent(context, PostDetailActivity.class);
		intent.putExtra(KEY_POST_DATA, postData);
		intent.putExtra(KEY_LIST_ID, listId);
		// The enum travels by name, so commentType must not be null here.
		intent.putExtra(KEY_COMMENT_TYPE, commentType.name());
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!loadArguments()) {
			finish();
			return;
		}

		setContentView(R.layout.wallpaperdd_activity_post_detail);

		TextView headView = (TextView) findViewById(R.id.title_name_tv);
		// Any type not listed falls back to the post title, the same text as POST.
		switch (commentType) {
			case POST:
				headView.setText("帖子详情");
				break;
			case PIC:
				headView.setText("图片详情");
				break;
			case VIDEO:
				headView.setText("视频详情");
				break;
			case COMMENT:
				headView.setText("评论详情");
				break;
			default:
				headView.setText("帖子详情");
				break;
		}

		findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.content_fl, PostDetailFragment.newInstance(postData, listId, commentType));
		ft.commitAllowingStateLoss();
	}

	/**
	 * Rejects a missing post, a post without media, or a negative list id, each with the same
	 * toast. A missing list id defaults to 0 and passes. The type is read last and must be a
	 * CommentType constant name.
	 */
	private boolean loadArguments() {
		postData = getIntent().getParcelableExtra(KEY_POST_DATA);
		if (postData == null || postData.getMedia() == null) {
			ToastUtils.show("打开帖子页面失败");
			return false;
		}

		listId = getIntent().getIntExtra(KEY_LIST_ID, 0);
		if (listId < 0) {
			ToastUtils.show("打开帖子页面失败");
			return false;
		}

		commentType = CommentType.valueOf(getIntent().getStringExtra(KEY_COMMENT_TYPE));
		return true;
	}
}
