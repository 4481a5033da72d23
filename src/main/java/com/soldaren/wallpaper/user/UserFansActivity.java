/*
 * Shows the logged-in user's fans. It sets the title, closes with a toast when nobody is logged
 * in, and needs a positive suid. With those checks passed, it places a UserFansFragment for that
 * user's suid and token into content_fl and binds the back button to finish.
 */
package com.soldaren.wallpaper.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

/**
 * 功能：粉丝页面
 */
@StatisticsPage("用户粉丝页面")
public class UserFansActivity extends BaseActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, UserFansActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wallpaperdd_activity_user_fans);
        ((TextView) findViewById(R.id.title_name_tv)).setText("我的粉丝");
        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            ToastUtil.showShort("还没有登录！");
            finish();
            return;
        }
        UserData userData = WallpaperLoginUtils.getInstance().getUserData();
        // A missing suid shows a toast and returns without finishing, so the page stays open with
        // no fragment and with the back listener below never attached.
        if (userData.getSuid() <= 0) {
            ToastUtil.showShort("未获取到粉丝信息，请重新登录");
            return;
        }
        UserFansFragment fragment = UserFansFragment.newInstance(userData.getSuid(), userData.getUtoken());
        // commitAllowingStateLoss lets the replace go ahead even if instance state has already
        // been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_fl, fragment, UserAttentionFragment.class.getName())
                .commitAllowingStateLoss();

        findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
