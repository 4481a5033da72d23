/*
 * Shows an account settings screen with three fixed rows in a ListView, driven by the inner
 * SettingAdapter. Tapping a row opens profile editing for a result, opens phone binding (or shows
 * a toast if a phone is already bound), or opens a countdown confirmation dialog that leads to
 * AccountDestroyActivity. The activity observes two event-bus events between onCreate and
 * onDestroy. It finishes on a logout status change, and it redraws the rows after a successful
 * phone binding so the masked number appears. A RESULT_OK result for request code 1002 triggers a
 * fresh user info request.
 */
package com.soldaren.wallpaper.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.StringUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.CountDownDialog;

import java.util.ArrayList;

@StatisticsPage("账号设置")
public class AccountSettingActivity extends BaseActivity implements Observer {

    private ListView listView;
    private SettingAdapter adapter;

    public static void start(Context mContext) {
        mContext.startActivity(new Intent(mContext, AccountSettingActivity.class));
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1002 is handled. Every other request code, and
        // any cancelled result, is ignored.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            //更新用户信息
            AppDepend.Ins.provideDataManager().getUserInfo(AppDepend.Ins.provideDataManager().getUserServerId(), AppDepend.Ins.provideDataManager().getUserToken()).enqueue(new HttpCallback<UserData>() {
                @Override
                public void onSuccess(ApiResponse<UserData> response) {

                }

                @Override
                public void onFail(String errMsg, int retCode) {

                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_fragment_account_setting_layout);
        ((TextView) findViewById(R.id.title_name_tv)).setText("账号设置");
        findViewById(R.id.title_back_iv).setOnClickListener(v -> {
            finish();
        });
        listView = findViewById(R.id.listView);
        adapter = new SettingAdapter();
        listView.setAdapter(adapter);
        EventManager.getInstance().registerEvent("event_user_status_changed", this);
        EventManager.getInstance().registerEvent("event_bind_phone_success", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unregisterEvent("event_user_status_changed", this);
        EventManager.getInstance().unregisterEvent("event_bind_phone_success", this);
    }

    @Override
    public void update(Observable obj, EventInfo info) {
        // As in AccountDestroyActivity, a bundle whose "key_user_status_changed" value is
        // "oper_logout" (any case) closes this screen.
        if (StringUtils.equalsIgnoreCase(info.getEventName(), "event_user_status_changed")) {
            Bundle b = info.getBundle();
            if (null != b) {
                String ev_name = b.getString("key_user_status_changed", "");
                if (ev_name.equalsIgnoreCase("oper_logout")) {
                    finish();
                }
            }
        } else if (StringUtils.equalsIgnoreCase(info.getEventName(), "event_bind_phone_success")) {
            // Redrawing re-runs getView, so the bind-phone row checks isBindPhone again and shows
            // the masked number once it is bound.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps the first three and last digits and hides four in the middle. For example,
     * "13812345678" becomes "138" + "****" + "5678". Empty or shorter-than-11 input yields "".
     * Longer input keeps everything from index 7 onward.
     */
    private String maskPhone(String phone) {
        if (StringUtil.isEmpty(phone) || phone.length() < 11) {
            return "";
        }
        return phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
    }

    class SettingAdapter extends BaseAdapter {
        private final String editLabel = "编辑资料";
        private final String bindPhoneLabel = "绑定手机";
        private final String logoutLabel = "注销账号";
        /**
         * The insertion order in the constructor fixes the row positions: edit at 0, bind phone at
         * 1, destroy at 2.
         */
        private ArrayList<String> items = new ArrayList<>();

        public SettingAdapter() {
            items.add(editLabel);
            items.add(bindPhoneLabel);
            items.add(logoutLabel);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. Only a null convertView is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.wallpaperdd_account_setting_list_item, parent, false);
            }
            TextView textView = convertView.findViewById(R.id.setting_item_name);
            // The label is final so the click listener below can capture it. A recycled view
            // therefore acts on the label it was most recently bound to.
            final String label = items.get(position);
            textView.setText(label);
            // The right-hand text is set only for the bind-phone row, and only when a phone is
            // bound.
            if (bindPhoneLabel.equals(label) && WallpaperLoginUtils.getInstance().isBindPhone()) {
                TextView rightTv = convertView.findViewById(R.id.setting_right_name);
                rightTv.setText(maskPhone(AppDepend.Ins.provideDataManager().getUserPhone()));
            }
            // A new listener is attached on every bind, replacing the one left on a recycled view.
            // The branch taken is chosen by comparing the captured label with the three constants.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editLabel.equals(label)) {
                        EditUserInfoActivity.startForResult(AccountSettingActivity.this, WallpaperLoginUtils.getInstance().getUserData());
                    } else if (bindPhoneLabel.equals(label)) {
                        if (WallpaperLoginUtils.getInstance().isBindPhone()) {
                            ToastUtil.showLong("已绑定");
                        } else {
                            BindPhoneActivity.start(mActivity);
                        }
                    }
                    // The destroy row opens a CountDownDialog that cannot be dismissed by touching
                    // outside it. Pressing confirm only opens AccountDestroyActivity, which asks
                    // again before any request is sent.
                    if (logoutLabel.equals(label)) {
                        new CountDownDialog.Builder(mActivity)
                                .setTitle("温馨提示")
                                .setCanceledOnTouchOutside(false)
                                .setMessage("注销账号会把账号以及账号所有内容删除，不可撤销，请谨慎操作！")
                                .setLeftButton("取消", new CountDownDialog.OnClickListener() {
                                    @Override
                                    public void onClick(CountDownDialog dialog) {
                                        dialog.dismiss();
                                    }
                                })
                                .setRightButton("确定", new CountDownDialog.OnClickListener() {
                                    @Override
                                    public void onClick(CountDownDialog dialog) {
                                        dialog.dismiss();
                                        AccountDestroyActivity.start(AccountSettingActivity.this);
                                    }
                                }).setRightButtonTextColor(ContextCompat.getColor(
                                AccountSettingActivity.this, R.color.wallpaperdd_account_destroy_dialog_confirm_color))
                                .show();
                    }
                }
            });
            return convertView;
        }
    }
}
