/*
 * Shows the web page named in the "url" extra through HtmlFragment, under the shared title-bar
 * layout, with the "keyword" extra as the title.
 */
package com.soldaren.wallpaper.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.StringUtils;

/**
 * 网页页面：打开 Intent 中 "url" 指定的网页（百度图片搜索、教程、轮播图链接等）。
 * 带有 "keyword" 时用它作标题。
 */
@StatisticsPage("网页页面")
public class BdImgActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wallpaperdd_activity_category);
        findViewById(R.id.title_back_iv).setOnClickListener(v -> finish());

        String url = getIntent().getStringExtra("url");
        String keyword = getIntent().getStringExtra("keyword");
        TextView titleTextView = findViewById(R.id.title_name_tv);
        // A missing or empty keyword leaves the title blank.
        titleTextView.setText(StringUtils.isEmpty(keyword) ? "" : keyword);

        // The url extra is passed on as-is, including null when it is absent.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_fl, HtmlFragment.newInstance(url))
                .commitAllowingStateLoss();
    }
}
