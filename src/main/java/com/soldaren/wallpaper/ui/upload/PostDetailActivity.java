/*
 * Shows the detail screen for a post. start() puts the post, list id, comment type and a sexy flag
 * into the intent; onCreate validates them with loadArguments, sets the title from the comment
 * type, and places a PostDetailFragment built from the same values in content_fl. Invalid input
 * shows a toast and closes the screen before any layout is set.
 */
package com.soldaren.wallpaper.ui.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.model.PostData;

@StatisticsPage("${mPageName}")
public class PostDetailActivity extends BaseActivity {
    private static final String POST_DATA_KEY = "key_post_data";
    private static final String LIST_ID_KEY = "key_list_id";
    private static final String COMMENT_TYPE_KEY = "key_comment_type";
    private static final String SEXY_KEY = "key_sexy";

    private PostData postData;
    private int listId;
    private CommentList.COMMENT_TYPE commentType;
    private String mPageName;
    private boolean sexy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean parseSucc = loadArguments();
        if (!parseSucc) {
            finish();
            return;
        }

        setContentView(R.layout.wallpaperdd_activity_post_detail);

        TextView titleNameTv = findViewById(R.id.title_name_tv);
        // The title follows the comment type: COMMENT, VIDEO and PIC each get their own title,
        // while POST and any other value share the post title. The chosen title is also kept in
        // mPageName.
        switch (commentType) {
            case COMMENT:
                mPageName = "评论详情";
                break;
            case VIDEO:
                mPageName = "视频详情";
                break;
            case PIC:
                mPageName = "图片详情";
                break;
            case POST:
                mPageName =  "帖子详情";
                break;
            default:
                mPageName =  "帖子详情";
                break;
        }
        titleNameTv.setText(mPageName);

        findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // add fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        PostDetailFragment postDetailFragment = PostDetailFragment.newInstance(postData, listId, commentType, sexy);
        ft.replace(R.id.content_fl, postDetailFragment);
        // Committing with allowed state loss avoids an exception if the state was already saved,
        // though the fragment change may then be lost.
        ft.commitAllowingStateLoss();
    }

    /**
     * Rejects a missing post, a post without media, or a negative listId. A missing listId
     * defaults to 0 and is accepted, and sexy defaults to false.
     */
    private boolean loadArguments() {
        postData = getIntent().getParcelableExtra(POST_DATA_KEY);
        if (postData == null || postData.getMedia() == null) {
            ToastUtil.showShort("打开帖子页面失败");
            return false;
        }

        listId = getIntent().getIntExtra(LIST_ID_KEY, 0);
        if (listId < 0) {
            ToastUtil.showShort("打开帖子页面失败");
            return false;
        }

        // Parsed after the checks above, so a missing type extra makes valueOf throw
        // NullPointerException, and an unknown name throws IllegalArgumentException, instead of
        // the method returning false.
        commentType = CommentList.COMMENT_TYPE.valueOf(getIntent().getStringExtra(COMMENT_TYPE_KEY));
        sexy = getIntent().getBooleanExtra(SEXY_KEY, false);

        return true;
    }

    /**
     * Convenience overload that opens the post with sexy set to false.
     */
    public static void start(Context context,
                             PostData postData,
                             int listId,
                             CommentList.COMMENT_TYPE commentType) {
        start(context, postData, listId, commentType, false);
    }

    public static void start(Context context,
                             PostData postData,
                             int listId,
                             CommentList.COMMENT_TYPE commentType,
                             boolean sexy) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra(POST_DATA_KEY, postData);
        intent.putExtra(LIST_ID_KEY, listId);
        // The type is sent as its name() so loadArguments can rebuild it with valueOf; a null
        // commentType throws here.
        intent.putExtra(COMMENT_TYPE_KEY, commentType.name());
        intent.putExtra(SEXY_KEY, sexy);
        context.startActivity(intent);
    }
}
