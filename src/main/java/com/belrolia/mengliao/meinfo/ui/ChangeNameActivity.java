/*
 * Lets the user edit their nickname and send it to the server. The field starts with the stored
 * nickname and the cursor at its end, and the clear button shows only while the field has text.
 * save validates the input, skips the request when nothing changed, and otherwise shows a
 * non-cancelable LoadingDialog while LoginApi.changeName runs. On success the nickname returned by
 * the server is stored in GlobalConfig, the screen closes and the string event "refresh_info" is
 * posted on the default EventBus.
 */
package com.belrolia.mengliao.meinfo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.base.BaseActivity;
import com.belrolia.mengliao.commonUtils.GlobalConfig;
import com.belrolia.mengliao.commonUtils.NetWorkUtils;
import com.belrolia.mengliao.login.LoginApi;
import com.belrolia.mengliao.login.ui.widgit.LoadingDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNameActivity extends BaseActivity {
    private Toolbar toolBar;
    private EditText changeName;
    private ImageView editClear;

    public static void actionStart(Activity context) {
        Intent intent = new Intent(context, ChangeNameActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_change_name;
    }

    @Override
    protected void initExtraData(Bundle extraData) {

    }

    @Override
    protected void initVariables(Bundle savedInstanceState) {
        toolBar = (Toolbar) findViewById(R.id.toolbar);
        changeName = (EditText) findViewById(R.id.change_name);
        editClear = (ImageView) findViewById(R.id.edit_clear);
        findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        editClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeName.setText("");
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // The watcher is added in initVariables before initViews sets the initial text, so that
        // setText already fires onTextChanged and the clear button matches the starting nickname.
        changeName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length()==0){
                editClear.setVisibility(View.GONE);
            }else{
                editClear.setVisibility(View.VISIBLE);
            }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setSupportActionBar(toolBar);
        changeName.setText(GlobalConfig.getNickName(this));
        Editable edit = changeName.getText();
        // Puts the cursor after the last character so typing continues the existing nickname.
        Selection.setSelection(edit,edit.length());

    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {

    }

    public void close() {
        if (this.isFinishing()) {
            return;
        }
        this.finish();
    }

    /**
     * Checks run in order: non-empty, 2 to 12 characters, different from the stored nickname,
     * network available. For example "A" fails the length check and "Alexander" (9) passes; a name
     * equal to the stored one closes the screen without a request.
     */
    public void save(){

        String name=changeName.getText().toString();
        if (TextUtils.isEmpty(name)){
            Toast.makeText(this,"请输入昵称",Toast.LENGTH_SHORT).show();
            return;
        }
        // String.length counts UTF-16 code units, so a character outside the basic plane counts as
        // two toward the 12.
        if (name.length()>12||name.length()<2){
            Toast.makeText(this,"昵称不合法",Toast.LENGTH_SHORT).show();
            return;
        }
        if (name.equals(GlobalConfig.getNickName(this))){
            finish();
            return;
        }
        String sig=GlobalConfig.getSig(this);
        if (!NetWorkUtils.isNetworkAvailable(this)){
            Toast.makeText(this,R.string.net_unavailable,Toast.LENGTH_SHORT).show();
            return;
        }
        LoginApi.getInstance().changeName(name, sig, new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Non-cancelable, so the dialog stays up until the request ends; onAfter dismisses
                // this same field, which relies on onBefore having run first.
                dialog = new LoadingDialog(ChangeNameActivity.this);
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                dialog.dismiss();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(ChangeNameActivity.this,"error!",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String s, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.has("error")) {
                        Toast.makeText(ChangeNameActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
                        String nickName=jsonObjectResult.getString("nickname");
                        // Stores the nickname the server returns rather than the typed text.
                        GlobalConfig.setNickName(ChangeNameActivity.this,nickName);
                        finish();
                        // Posted after finish so listeners of "refresh_info" can reload profile
                        // data; finish only schedules the close, so this line still runs.
                        EventBus.getDefault().post("refresh_info");
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });

    }
    /**
     * Assigned in onBefore of each request and dismissed in onAfter; null until the first save
     * request starts.
     */
    private LoadingDialog dialog;
}
