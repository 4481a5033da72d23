/*
 * Renders each comment of a post as a row: the commenter's name becomes a clickable, colored
 * prefix of the text, and the comment's media fill up to nine thumbnail slots laid out in three
 * rows. getView builds a fresh row on every call. It hides every media row and slot, then uses a
 * fall-through switch on the media count to bind and reveal slots from the highest used one down
 * to the first. bindMediaItem loads each thumbnail and wires taps to the shared media viewer.
 * UserNameSpan opens the user's detail screen when the name is tapped.
 */
package com.soldaren.wallpaper.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.listeners.CommonMediaClickListener;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.user.UserDetailActivity;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;
import com.soldaren.wallpaper.view.ClickSpanTextView;
import com.soldaren.wallpaper.view.ListLinearLayout;

/**
 * Feeds comment rows to ListLinearLayout; the list handed to the base class is the post's comment
 * list, read once at construction.
 */
public class PostCommentAdaper extends ListLinearLayout.ListLinearLayoutAdapter<CommentData> {
    /**
     * Read by bindMediaItem, which returns without binding anything when this is null and copies
     * the post author's details from it when a thumbnail is tapped.
     */
    private PostData postData;

    public PostCommentAdaper(Activity context, @NonNull PostData postData) {
        // postData must be non-null here, since getComment() is called on it before any check.
        super(context, postData.getComment());
        this.postData = postData;
    }

    @SuppressLint("ViewHolder") @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // convertView is ignored and a new row is inflated each time, hence the SuppressLint;
        // every row therefore starts from the layout's defaults.
        convertView= View.inflate(mContext, R.layout.wallpaperdd_item_post_comment,null);
        CommentData commentData = mData.get(position);
        // A null comment or one without a user returns the freshly inflated row untouched, so its
        // text and media come straight from the layout.
        if (commentData!=null&&commentData.getUser()!=null){
            TextView contentTv = (TextView) convertView.findViewById(R.id.content_tv);
            contentTv.setText(buildContentText(commentData.getUser(),commentData.getText()));
            // This movement method passes touches to the ClickableSpan; without it the name span
            // would not receive clicks.
            contentTv.setMovementMethod(ClickSpanTextView.LocalLinkMovementMethod.getInstance());

            //所有媒体文件显示布局
            View media_row1_ll = convertView.findViewById(R.id.media_row1_ll);
            View media_row2_ll = convertView.findViewById(R.id.media_row2_ll);
            View media_row3_ll = convertView.findViewById(R.id.media_row3_ll);
            // Rows and slots are all hidden first so the switch below only has to reveal the ones
            // in use.
            media_row1_ll.setVisibility(View.GONE);
            media_row2_ll.setVisibility(View.GONE);
            media_row3_ll.setVisibility(View.GONE);


            View img1_fl = convertView.findViewById(R.id.img1_fl);
            img1_fl.setVisibility(View.GONE);
            View img2_fl = convertView.findViewById(R.id.img2_fl);
            img2_fl.setVisibility(View.GONE);
            View img3_fl = convertView.findViewById(R.id.img3_fl);
            img3_fl.setVisibility(View.GONE);
            View img4_fl = convertView.findViewById(R.id.img4_fl);
            img4_fl.setVisibility(View.GONE);
            View img5_fl = convertView.findViewById(R.id.img5_fl);
            img5_fl.setVisibility(View.GONE);
            View img6_fl = convertView.findViewById(R.id.img6_fl);
            img6_fl.setVisibility(View.GONE);
            View img7_fl = convertView.findViewById(R.id.img7_fl);
            img7_fl.setVisibility(View.GONE);
            View img8_fl = convertView.findViewById(R.id.img8_fl);
            img8_fl.setVisibility(View.GONE);
            View img9_fl = convertView.findViewById(R.id.img9_fl);
            img9_fl.setVisibility(View.GONE);

            // Comments with no media keep only their text line.
            if (commentData.getMedia()==null||commentData.getMedia().size()==0){
                return convertView;
            }
            // Cases fall through with no break, so a count of N enters at case N and runs every
            // lower case down to 1, binding indices N-1 to 0. For example, 5 items bind slots 5 to
            // 1; case 4 shows row 2 and case 1 shows row 1, while row 3 stays hidden. Rows start
            // at slots 1, 4 and 7, three slots per row. A count above nine matches no case, so no
            // slot is shown.
            switch (commentData.getMedia().size()){
                case 9:{
                    bindMediaItem(commentData,8,(ImageView) convertView.findViewById(R.id.media9_iv),(ImageView) convertView.findViewById(R.id.img9_video_iv));
                    img9_fl.setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.media9_iv).setVisibility(View.VISIBLE);
                }
                case 8:{
                    bindMediaItem(commentData,7,(ImageView) convertView.findViewById(R.id.media8_iv),(ImageView) convertView.findViewById(R.id.img8_video_iv));
                    img8_fl.setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.media8_iv).setVisibility(View.VISIBLE);
                }
                case 7:{
                    bindMediaItem(commentData,6,(ImageView) convertView.findViewById(R.id.media7_iv),(ImageView) convertView.findViewById(R.id.img7_video_iv));
                    img7_fl.setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.media7_iv).setVisibility(View.VISIBLE);
                    media_row3_ll.setVisibility(View.VISIBLE);
                }
                case 6:{
                    bindMediaItem(commentData,5,(ImageView) convertView.findViewById(R.id.media6_iv),(ImageView) convertView.findViewById(R.id.img6_video_iv));
                    img6_fl.setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.media6_iv).setVisibility(View.VISIBLE);
                }
                case 5:{
                    bindMediaItem(commentData,4,(ImageView) convertView.findViewById(R.id.media5_iv),(ImageView) convertView.findViewById(R.id.img5_video_iv));
                    img5_fl.setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.media5_iv).setVisibility(View.VISIBLE);
                }
                case 4:{
                    bindMediaItem(commentData,3,(ImageView) convertView.findViewById(R.id.media4_iv),(ImageView) convertView.findViewById(R.id.img4_video_iv));
                    img4_fl.setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.media4_iv).setVisibility(View.VISIBLE);
                    media_row2_ll.setVisibility(View.VISIBLE);
                }
                case 3:{
                    bindMediaItem(commentData,2,(ImageView) convertView.findViewById(R.id.media3_iv),(ImageView) convertView.findViewById(R.id.img3_video_iv));
                    img3_fl.setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.media3_iv).setVisibility(View.VISIBLE);
                }
                case 2:{
                    bindMediaItem(commentData,1,(ImageView) convertView.findViewById(R.id.media2_iv),(ImageView) convertView.findViewById(R.id.img2_video_iv));
                    img2_fl.setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.media2_iv).setVisibility(View.VISIBLE);
                }
                case 1:{
                    bindMediaItem(commentData,0,(ImageView) convertView.findViewById(R.id.media1_iv),(ImageView) convertView.findViewById(R.id.img1_video_iv));
                    img1_fl.setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.media1_iv).setVisibility(View.VISIBLE);
                    media_row1_ll.setVisibility(View.VISIBLE);
                }
                // The only break, reached after case 1 has bound the first slot.
                break;
            }
        }
        return convertView;
    }

    /**
     * Joins the name and text with a full-width colon, using an empty string for a null name or
     * null text. For name "Ann" and text "hi" the result is "Ann：hi", and the span covers
     * characters 0 to 3, the name only. An empty name gives a zero-length span.
     */
    private CharSequence buildContentText(UserData userData, String text) {
        String name = "";
        if (userData != null && userData.getName() != null) {
            name = userData.getName();
        }
        if (text == null) {
            text = "";
        }
        text = name + "：" + text;

        SpannableString spannableString = new SpannableString(text);
        // 用户名
        spannableString.setSpan(new UserNameSpan(userData), 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Returns without binding when postData, the media list or the item at this index is null, or
     * when the index is past the end. The caller still makes the slot visible afterwards, so a
     * null item leaves a visible slot with no image loaded.
     */
    private void bindMediaItem(final CommentData commentData, final int position, ImageView mediaImgIv, ImageView videoIconIv) {
        if (postData == null || commentData == null ||
                commentData.getMedia() == null || commentData.getMedia().size() <= position ||
                commentData.getMedia().get(position) == null) {
            return;
        }
        MediaData mediaData = commentData.getMedia().get(position);

        // A video flag of exactly 1 shows the play icon over the thumbnail; any other value hides
        // it.
        videoIconIv.setVisibility(mediaData.getVideo() == 1 ? View.VISIBLE : View.GONE);
        ImageLoaderUtil.displayListImage(mediaData.getUrl(), mediaImgIv);
        mediaImgIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The comment's media list is checked again at tap time, because the viewer below
                // is opened on that list.
                if (commentData.getMedia() == null) {
                    return;
                }
                // Writes the post author's id, name and picture onto each item of the post's own
                // media list. This is skipped when the post has no user or no media.
                if (postData.getUser()!=null && postData.getMedia()!=null){
                    for (MediaData m:
                            postData.getMedia()) {
                        m.setSuid(postData.getUser().getSuid());
                        m.setUname(postData.getUser().getName());
                        m.setUser_pic_url(postData.getUser().getPicurl());
                    }
                }
                // Opens the viewer at the tapped index within the comment's media, tagged with
                // this log label.
                new CommonMediaClickListener()
                        .setLogName("帖子评论图片/视频")
                        .onMediaClick((Activity) mContext, position, commentData.getMedia());
            }
        });
    }


    /**
     * Makes the name prefix clickable and draws it in a fixed blue with no underline.
     */
    private class UserNameSpan extends ClickableSpan {
        private UserData user;

        public UserNameSpan(UserData user) {
            this.user = user;
        }

        @Override
        public void onClick(View view) {
            // A null user, which buildContentText can pass along, turns the tap into a no-op.
            if (mContext == null || user == null) {
                return;
            }
            // Opens the profile first, then records the click event.
            UserDetailActivity.start(mContext, user);
            BaseUmengEvent.logClickListItem("帖子评论用户名");
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Overrides the link color that super.updateDrawState applies, so the name always
            // shows this blue regardless of the theme.
            ds.setColor(Color.rgb(81, 171, 233));
            ds.setUnderlineText(false);     //去掉下划线
        }
    }
}
