/*
 * Feedback form. On submit, the content is trimmed and checked, then sent with the optional
 * contact field through the data manager's postFeedback call. Success closes the page; failure
 * keeps it open with the typed text.
 */
package com.soldaren.wallpaper.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.utils.StringUtils;

/**
 * 意见反馈：填写反馈内容和联系方式，提交到服务器。
 */
@StatisticsPage("意见反馈页面")
public class FeedbackActivity extends BaseActivity {
    private EditText contentEditText;
    private EditText phoneEditText;

    public static void start(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_feedback);

        findViewById(R.id.title_back_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_name_tv)).setText("意见反馈");
        contentEditText = findViewById(R.id.feedback_content_et);
        phoneEditText = findViewById(R.id.feedback_phone_et);
        findViewById(R.id.feedback_submit_tv).setOnClickListener(v -> submit());
    }

    private void submit() {
        String content = contentEditText.getText().toString().trim();
        // Content that is empty after trimming stops here with a prompt and sends no request.
        if (StringUtils.isEmpty(content)) {
            ToastUtil.showShort("请填写反馈内容");
            return;
        }
        // The contact field may be empty; it is sent as typed, after trimming.
        String phone = phoneEditText.getText().toString().trim();
        AppDepend.Ins.provideDataManager().postFeedback(content, phone).enqueue(new HttpCallback<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                ToastUtil.showShort("感谢您的反馈");
                // The page closes only after the server accepts the feedback.
                finish();
            }

            @Override
            public void onFail(String message, int code) {
                // Staying open keeps the text, so the user can press submit again.
                ToastUtil.showShort("提交失败，请稍后重试");
            }
        });
    }
}
