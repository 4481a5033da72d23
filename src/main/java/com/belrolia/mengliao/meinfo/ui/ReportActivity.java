/*
 * Lets the user pick a report reason and sends it through ImApi, together with the target id that
 * actionStart passes in the intent. The reason is the 1-based position of the checked radio
 * button. Success requires a reply that parses as JSON and has no error key; only then is the
 * stored report count increased and the screen closed.
 */
package com.belrolia.mengliao.meinfo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.belrolia.mengliao.R;
import com.belrolia.mengliao.base.BaseActivity;
import com.belrolia.mengliao.commonUtils.GlobalConfig;
import com.belrolia.mengliao.commonUtils.NetWorkUtils;
import com.belrolia.mengliao.im.ImApi;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 举报：选择原因后提交，被举报对象为用户id或房间id；提交成功后举报次数加一
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener {

    private String target;
    private RadioGroup reasons;

    public static void actionStart(Activity context, String target) {
        Intent intent = new Intent(context, ReportActivity.class);
        // The extra key must match the one read back in initExtraData.
        intent.putExtra("target", target);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_report;
    }

    @Override
    protected void initExtraData(Bundle savedInstanceState) {
        target = getIntent().getStringExtra("target");
    }

    @Override
    protected void initVariables(Bundle savedInstanceState) {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        reasons = (RadioGroup) findViewById(R.id.report_reasons);
        findViewById(R.id.report_submit).setOnClickListener(this);
        findViewById(R.id.return_btn).setOnClickListener(this);
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.return_btn) {
            finish();
        } else if (id == R.id.report_submit) {
            int checked = reasons.getCheckedRadioButtonId();
            // -1 means no button in the group is checked.
            if (checked == -1) {
                Toast.makeText(this, R.string.report_choose_reason, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!NetWorkUtils.isNetworkAvailable(this)) {
                Toast.makeText(this, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
                return;
            }
            // The reason code is the checked button's position among the group's children plus
            // one, so the third button sends "3". Reordering the layout's children changes the
            // codes.
            String reason = String.valueOf(reasons.indexOfChild(findViewById(checked)) + 1);
            ImApi.getInstance().report(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Toast.makeText(ReportActivity.this, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // An error reply shows errmsg and keeps the screen open, so the user can
                        // retry.
                        if (object.has("error")) {
                            Toast.makeText(ReportActivity.this, object.getString("errmsg"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        // A reply that is not JSON is dropped without a message, and the count is
                        // not increased.
                        return;
                    }
                    // Read-modify-write of the stored count, done only after a successful reply.
                    GlobalConfig.setReportCount(ReportActivity.this, GlobalConfig.getReportCount(ReportActivity.this) + 1);
                    Toast.makeText(ReportActivity.this, R.string.report_done, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }, GlobalConfig.getSig(this), target, reason);
        }
    }
}
