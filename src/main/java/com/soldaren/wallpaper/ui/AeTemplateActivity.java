/*
 * Full-screen page titled "DIY" that hosts the template list fragment from the video template
 * component. It reuses the category layout with its back button, title and content container.
 */
package com.soldaren.wallpaper.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.melnodex.componentbase.video_template.VideoTemplateComponent;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.wallpaper.R;

/**
 * 标题栏“DIY”入口：全屏展示视频模板组件提供的模板列表页面。
 */
@StatisticsPage("视频模板页面")
public class AeTemplateActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, AeTemplateActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wallpaperdd_activity_category);
        findViewById(R.id.title_back_iv).setOnClickListener(v -> finish());
        TextView titleTextView = findViewById(R.id.title_name_tv);
        titleTextView.setText("DIY");

        // 没有需要预先选中的模板
        Fragment fragment = VideoTemplateComponent.Ins.service().newAETempFragment(null);
        // If the component returns no fragment, the page shows only the title bar.
        if (fragment != null) {
            // commitAllowingStateLoss does not throw if the activity state was already saved.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_fl, fragment)
                    .commitAllowingStateLoss();
        }
    }
}
