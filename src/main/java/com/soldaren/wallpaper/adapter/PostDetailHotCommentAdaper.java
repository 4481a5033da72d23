/*
 * Fills a ListLinearLayout with short previews of one comment's replies. Each reply row reads
 * "name：" plus an optional "[图片]" marker and the reply text, and the name is a link to that user's
 * page. getCount adds one trailing footer row, "查看N条评论", which uses the comment's commentnum.
 * onItemChanged tells the footer apart from reply rows by position >= mData.size(). setCommentData
 * swaps both the comment and the reply list so a recycled parent row can reuse this adapter.
 */
package com.soldaren.wallpaper.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.CommentPreviewData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.user.UserDetailActivity;
import com.soldaren.wallpaper.view.ClickSpanTextView;
import com.soldaren.wallpaper.view.ListLinearLayout;

public class PostDetailHotCommentAdaper extends ListLinearLayout.ListLinearLayoutAdapter<CommentPreviewData> {

    /**
     * Supplies the footer count. Its reply list is this adapter's mData.
     */
    private CommentData commentData;
    public PostDetailHotCommentAdaper(Context context, @NonNull CommentData commentData) {
        super(context, commentData.getReply());
        this.commentData = commentData;
    }

    @Override
    public int getCount() {
        // One extra row for the footer. Example: 3 replies give a count of 4, and position 3 is
        // the footer.
        return super.getCount() + 1;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, which is why the
        // ViewHolder lint is suppressed.
        View view = View.inflate(mContext, R.layout.wallpaperdd_item_post_detail_hot_comment, null);
        this.onItemChanged(position, view);
        return view;
    }

    @Override
    public void onItemChanged(int position, View view) {
        super.onItemChanged(position, view);
        // Footer row. Its padding is zeroed and its text uses commentnum, not the number of
        // previews.
        if (position >= mData.size()) {
            // 最后一个显示查看全部评论的入口
            TextView contentTV = (TextView)view.findViewById(R.id.content_tv);
            contentTV.setText(buildCommentCountText(commentData.getCommentnum()));
            contentTV.setMovementMethod(ClickSpanTextView.LocalLinkMovementMethod.getInstance());

            view.setPadding(0, 0, 0, 0);
        } else {
            CommentPreviewData preview = mData.get(position);
            // A reply with no user is left with its inflated text untouched.
            if (preview == null || preview.getUser() == null ) {
                return ;
            }
            TextView contentTV = (TextView)view.findViewById(R.id.content_tv);
            contentTV.setText(buildPreviewText(preview));
            contentTV.setMovementMethod(ClickSpanTextView.LocalLinkMovementMethod.getInstance());
        }
    }

    public void setCommentData(CommentData data) {
        commentData = data;
        // The caller must trigger a redraw afterwards, as PostDetailCommentAdapter does.
        mData = data.getReply();
    }

    private CharSequence buildCommentCountText(int count) {
        // Example: a count of 12 gives "查看12条评论", all of it blue and with no clickable span.
        SpannableString spanString = new SpannableString("查看" + count + "条评论");
        spanString.setSpan(new ForegroundColorSpan(Color.rgb(81, 171, 233)), 0, spanString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    private CharSequence buildPreviewText(CommentPreviewData preview) {
        if (preview == null) {
            return "";
        }
        UserData user = preview.getUser();
        String userName = "";
        if (user != null && user.getName() != null) {
            userName = user.getName();
        }
        StringBuilder builder = new StringBuilder();
        builder.append(userName).append("：");
        // Only the first media entry is checked. Example: user "Ann" with an image and the text
        // "hi" gives "Ann：[图片]hi", and the name span covers 0 to 3.
        if (preview.getMedia() != null && preview.getMedia().size() > 0 && preview.getMedia().get(0) != null) {
            builder.append("[图片]");
        }
        if (preview.getText() != null) {
            builder.append(preview.getText());
        }
        SpannableString spanString = new SpannableString(builder.toString());
        // A missing name leaves userName empty, so the span has zero length.
        spanString.setSpan(new UserNameSpan(user), 0, userName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * Opens the full UserData of a preview's author. Taps with no context or no user do nothing,
     * and the link is drawn blue with no underline.
     */
    private class UserNameSpan extends ClickableSpan {
        private UserData user;

        public UserNameSpan(UserData u) {
            this.user = u;
        }

        @Override
        public void onClick(View widget) {
            if (mContext == null || user == null) {
                return ;
            }
            // 跳转到用户详情页面
            UserDetailActivity.start(mContext, user);
        }

        @Override
        public void updateDrawState(TextPaint ds) {

            super.updateDrawState(ds);
            ds.setColor(Color.rgb(81, 171, 233));
            ds.setUnderlineText(false);
        }
    }
}
