/*
 * Hosts the category grid as a standalone screen: start launches it, and onCreate inflates the
 * layout, wires the back arrow to finish, sets the title and places a CategoryFragment without the
 * search title into content_fl.
 */
package com.soldaren.wallpaper.ui.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.wallpaper.R;

@StatisticsPage("分类页面")
public class CategoryActivity extends BaseActivity {
    public CategoryActivity() {
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, CategoryActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wallpaperdd_activity_category);
        findViewById(R.id.title_back_iv).setOnClickListener(v -> finish());
        TextView titleTextView = findViewById(R.id.title_name_tv);
        titleTextView.setText("分类");
        // replace swaps out any fragment already in content_fl, such as one restored after
        // re-creation, and commitAllowingStateLoss lets the commit go through even after state has
        // been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_fl, CategoryFragment.newInstance(false))
                .commitAllowingStateLoss();
    }

}
