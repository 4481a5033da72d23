/*
 * Screen that shows a fixed title and hosts an AETempFragment created with a null argument in its
 * content container. The back icon finishes it, and start launches it from any Context.
 */
package com.soldaren.template.ui.aetemp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.template.R;

@StatisticsPage("AE模板页面")
public class AETempActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, AETempActivity.class);
        context.startActivity(intent);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template_activity_ae_temp);
        ((TextView) findViewById(R.id.title_name_tv)).setText("DIY小视频");
        AETempFragment aeTempFragment = AETempFragment.newInstance(null);
        // Allowing state loss lets the commit go through even if state was already saved, at the
        // cost of the transaction not being kept in that saved state.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_fl, aeTempFragment).commitAllowingStateLoss();
        findViewById(R.id.title_back_iv).setOnClickListener(v -> finish());
    }
}
