/*
 * Posts the user's sig to the URL from the intent and lists the nickname of each entry in the
 * reply's result array. initVariables builds the adapter over the names list, and initViews
 * attaches it to the ListView. The response handler refills that same list and notifies the
 * adapter. The layout's empty view shows while the list has no rows.
 */
package com.belrolia.mengliao.meinfo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrolia.mengliao.R;
import com.belrolia.mengliao.base.BaseActivity;
import com.belrolia.mengliao.commonUtils.GlobalConfig;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主场用户列表(轮播广告的UserList类型)：从广告地址取{"result":[用户...]}，显示昵称
 */
public class ZhuChangActivity extends BaseActivity {

    private String url;
    /**
     * Backs the adapter directly. Every change must be followed by notifyDataSetChanged for the
     * ListView to show it.
     */
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static void actionStart(Activity context, String url) {
        Intent intent = new Intent(context, ZhuChangActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_zhu_chang;
    }

    @Override
    protected void initExtraData(Bundle savedInstanceState) {
        url = getIntent().getStringExtra("url");
    }

    @Override
    protected void initVariables(Bundle savedInstanceState) {
        // initViews sets this adapter on the ListView, so it has to exist by then.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setEmptyView(findViewById(R.id.empty));
        listView.setAdapter(adapter);
        findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        if (url == null) {
            return;
        }
        OkHttpUtils.post().url(url).addParams("sig", GlobalConfig.getSig(this)).build().execute(new StringCallback() {
            // A network error leaves the list as it is and shows no message.
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONArray array = new JSONObject(response).getJSONArray("result");
                    // Cleared first, so a repeated load replaces the names instead of appending to
                    // them.
                    names.clear();
                    for (int i = 0; i < array.length(); i++) {
                        // optString returns an empty string when nickname is missing, so that
                        // entry still gets a blank row.
                        names.add(array.getJSONObject(i).optString("nickname"));
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // 格式不对时列表保持为空
                }
            }
        });
    }
}
