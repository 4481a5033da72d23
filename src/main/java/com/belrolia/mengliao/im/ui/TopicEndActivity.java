/*
 * Shows the closing summary of a topic: its cover, title and audience count, all taken from the
 * launch intent's extras. initExtraData reads the values, initViews then fills the views with
 * them, and both buttons close the screen.
 */
package com.belrolia.mengliao.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.base.BaseActivity;

public class TopicEndActivity extends BaseActivity {

    /**
     * The bundle should carry cover, audience_count and title; if any are missing, the cover and
     * title views stay as laid out and the count reads as 0.
     */
    public static void actionStart(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, TopicEndActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    private TextView topic_end_name;
    private TextView audience_count_text;
    private TextView text_x;
    private ImageView topic_end_photo;

    private String cover;
    /**
     * 0 is also the value when the extra is missing, and it hides the count views.
     */
    private int audience_count;
    private String title;

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_topic_end;
    }

    @Override
    protected void initExtraData(Bundle savedInstanceState) {
        // Extras are read on first creation and again after a restore, while the intent still
        // carries them.
        if (savedInstanceState == null || getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            cover = bundle.getString("cover");
            audience_count = bundle.getInt("audience_count");
            title = bundle.getString("title");
        }
    }

    @Override
    protected void initVariables(Bundle savedInstanceState) {
        audience_count_text = (TextView) findViewById(R.id.audience_count_text);
        topic_end_photo = (ImageView) findViewById(R.id.topic_end_photo);
        topic_end_name = (TextView) findViewById(R.id.topic_end_name);
        text_x = (TextView) findViewById(R.id.text_x);

        findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {
                close();
            }
        });
        findViewById(R.id.return_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {
                close();
            }
        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // A count of 0 hides the number but keeps its space (INVISIBLE) and removes text_x
        // entirely (GONE); a count of 25 shows "25" with text_x visible.
        if (audience_count == 0) {
            audience_count_text.setVisibility(View.INVISIBLE);
            text_x.setVisibility(View.GONE);
        } else {
            text_x.setVisibility(View.VISIBLE);
            audience_count_text.setText(audience_count + "");
            audience_count_text.setVisibility(View.VISIBLE);
        }

        // Picasso loads the cover URL into the image view asynchronously, and a null or empty
        // cover leaves the view as the layout set it.
        if (!TextUtils.isEmpty(cover)) {
            Picasso
                    .with(this)
                    .load(cover)
                    .into(topic_end_photo);
        }
        if (!TextUtils.isEmpty(title)) {
            topic_end_name.setText(title);
        }
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {

    }

    /**
     * Shared by return_btn and return_home, where the isFinishing check keeps the screen from
     * being finished twice.
     */
    public void close() {
        if (!isFinishing()) {
            finish();
        }
    }
}
