/*
 * Lets the user set a remark name for another user, who is identified by the "uid" extra. A caller
 * opens this screen for a result through actionStart. The return and complete buttons wired in
 * initVariables lead to close or complete. complete sends the trimmed name, the uid and the stored
 * sig through LoginApi. On an "ok" reply it hands the name back to the caller under "remark_name",
 * asks FriendsListPresenter to refresh its list and finishes.
 */
package com.belrolia.mengliao.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.base.BaseActivity;
import com.belrolia.mengliao.commonUtils.GlobalConfig;
import com.belrolia.mengliao.im.presenters.FriendsListPresenter;
import com.belrolia.mengliao.im.ui.widgit.SearchEditText;
import com.belrolia.mengliao.login.LoginApi;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RemarkNameActivity extends BaseActivity {

    private String uid;

    /**
     * The bundle must carry a "uid" string, which initExtraData reads back; request is the code
     * the caller later receives in onActivityResult.
     */
    public static void actionStart(Activity activity, Bundle bundle, int request) {
        Intent intent = new Intent(activity, RemarkNameActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, request);
    }

    private SearchEditText remarkNameView;

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_remark_name;
    }

    @Override
    protected void initExtraData(Bundle savedInstanceState) {
        // Both branches read the launching intent's extras, and a recreated activity keeps that
        // intent, so uid has the same value after recreation as on first start.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            uid = bundle.getString("uid");
        } else {
            uid = getIntent().getStringExtra("uid");
        }
    }

    @Override
    protected void initVariables(Bundle savedInstanceState) {
        remarkNameView = (SearchEditText) findViewById(R.id.remark_name_view);

        findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        findViewById(R.id.complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                complete();
            }
        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
    }

    public void close() {
        // This guard stops a second tap during finishing from calling finish again.
        if (!isFinishing()) {
            finish();
        }
    }

    public void complete() {
        // Input made only of whitespace trims to empty, and the method then does nothing, so no
        // request is sent.
        final String remarkName = remarkNameView.getText().toString().trim();
        if (!TextUtils.isEmpty(remarkName)) {
            // No request is sent when there is no target uid, or when the target is the signed-in
            // user's own ID.
            if (uid == null || uid.equals(GlobalConfig.getUserID(RemarkNameActivity.this))) {
                return;
            }
            LoginApi.getInstance().setremarkname(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int i) {

                }

                @Override
                public void onResponse(String response, int i) {
                    // A reply with an "error" key shows its "errmsg" centered on screen. Otherwise
                    // only a "result" of "ok" closes the screen, and any other value leaves it
                    // open with no message.
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("error")) {
                            Toast toast = Toast.makeText(RemarkNameActivity.this,
                                    jsonObject.getString("errmsg"), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            String result = jsonObject.getString("result");
                            if ("ok".equals(result)) {
                                // The result is set before finish so that the caller receives the
                                // new name in the "remark_name" extra.
                                setResult(RESULT_OK, new Intent().putExtra("remark_name", remarkName));
                                FriendsListPresenter.getInstance().updateUserList();
                                finish();
                            }
                        }
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }, remarkName, uid, GlobalConfig.getSig(this));
        }
    }

}
