/*
 * Click handler for a post's comment button that keeps the row position and post, and passes both
 * to the comment listener held by the adapter.
 */
package com.soldaren.wallpaper.adapter;

import android.view.View;

import com.soldaren.wallpaper.model.PostData;

class CommentClickListener implements View.OnClickListener {
	final int position;
	final PostData postData;
	final UserPostListAdapter adapter;

	CommentClickListener( UserPostListAdapter userPostListAdapter, int position, PostData postData) {
		this.adapter = userPostListAdapter;
		this.position = position;
		this.postData = postData;
	}

	@Override
	public void onClick(View v) {
		// The listener is read from the adapter when the tap happens, so one set after binding is
		// still used; with none set the tap is ignored.
		if (adapter.commentClickListener != null) {
			adapter.commentClickListener.onCommentClick(v, position, postData);
		}
	}
}
