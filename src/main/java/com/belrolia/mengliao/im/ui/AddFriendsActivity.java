/*
 * Lets the user search for another user by the typed text, then add or accept that user, or see
 * the friendship state of the single result. Pressing Enter calls ImApi.searchuser with the
 * signature from GlobalConfig. The response either shows its errmsg or is parsed by Gson into the
 * user field, which fills the result row. The user's friend_status decides the friendStatus
 * button's label and whether tapping it runs addRequest or followNew. changeStatusUI sets the
 * button's background, enabled state and colour together, and a successful follow also stores the
 * user locally and refreshes FriendsListPresenter.
 */
package com.belrolia.mengliao.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.base.BaseActivity;
import com.belrolia.mengliao.commonUtils.GlobalConfig;
import com.belrolia.mengliao.commonUtils.NetWorkUtils;
import com.belrolia.mengliao.im.ImApi;
import com.belrolia.mengliao.im.presenters.FriendsListPresenter;
import com.belrolia.mengliao.im.ui.widgit.SearchEditText;
import com.belrolia.mengliao.login.model.User;
import com.belrolia.mengliao.login.model.UserManager;
import com.belrolia.mengliao.login.ui.widgit.LoadingDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendsActivity extends BaseActivity {


    private Toolbar toolBar;
    private SearchEditText searchView;
    private InputMethodManager inputManager;
    private LinearLayout searchItemLayout;
    private TextView searchName;
    private ImageView searchPhoto;
    private View bottomLine;
    private TextView friendStatus;
    /**
     * Result of the last successful search. The friendStatus click handlers read its uid when they
     * run, so a newer search changes which user they act on.
     */
    private User user;
    /**
     * One LoadingDialog field shared by all three requests. Each onBefore assigns a new dialog,
     * and the matching onAfter dismisses whatever the field holds at that moment.
     */
    private LoadingDialog dialog;
    /**
     * Starts the screen with no extras, which is why initExtraData reads nothing.
     */
    public static void actionStart(Activity activity){

        activity.startActivity(new Intent(activity, AddFriendsActivity.class));
    }

    @Override
    protected int getContentViewLayout() {

        return R.layout.activity_add_friends;
    }

    @Override
    protected void initExtraData(Bundle savedInstanceState) {

    }

    /**
     * hideSoftInputFromWindow returns true only when it actually hid the keyboard. So while the
     * keyboard is up, the first return tap just closes the keyboard and a second tap finishes the
     * activity. If inputManager is still null because the delayed task in initViews has not run
     * yet, the activity finishes at once. Nothing happens once it is already finishing.
     */
    public void close() {

        if (isFinishing()) {

        } else {
            if (inputManager == null || !inputManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0))
                finish();
        }
    }

    /**
     * Hides the result row and its divider only. The search text and the user field stay as they
     * are.
     */
    public void cancel() {

        if (searchItemLayout.getVisibility() == View.VISIBLE) {
            searchItemLayout.setVisibility(View.GONE);
        }
        if (bottomLine.getVisibility() == View.VISIBLE) {
            bottomLine.setVisibility(View.GONE);
        }


    }

    @Override
    protected void initVariables(Bundle savedInstanceState) {

        toolBar = (Toolbar) findViewById(R.id.toolbar);
        searchView = (SearchEditText) findViewById(R.id.searchView);
        searchItemLayout = (LinearLayout) findViewById(R.id.search_item_layout);
        searchName = (TextView) findViewById(R.id.search_name);
        searchPhoto = (ImageView) findViewById(R.id.search_photo);
        bottomLine = findViewById(R.id.bottom_line);
        friendStatus = (TextView) findViewById(R.id.friends_status);
        findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                close();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        // Only an Enter key-down starts a search, and only an online search returns true to
        // consume the key. The key-up, other keys and the offline case fall through to return
        // false, so the EditText still handles them.
        searchView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {

                if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

                    if(!NetWorkUtils.isNetworkAvailable(AddFriendsActivity.this)){

                        Toast toast = Toast.makeText(AddFriendsActivity.this, R.string.net_unavailable, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    }else {
                        // The text is trimmed and sent as is, so an empty query is still sent.
                        String text = searchView.getText().toString().trim();
                        ImApi.getInstance().searchuser(new StringCallback() {
                            @Override
                            public void onBefore(Request request, int id) {
                                super.onBefore(request, id);
                                dialog=new LoadingDialog(AddFriendsActivity.this);
                                dialog.setCancelable(false);
                                dialog.show();
                            }

                            @Override
                            public void onAfter(int id) {
                                super.onAfter(id);
                                dialog.dismiss();
                            }

                            // On a transport failure no message is shown, and any earlier result
                            // row stays on screen.
                            @Override
                            public void onError(Call call, Exception e, int i) {
                            }

                            @Override
                            public void onResponse(String s, int i) {


                                try {
                                    JSONObject jsonObject1 = new JSONObject(s);
                                    // Any response that has an error key counts as a failure and
                                    // must also carry errmsg. Without errmsg, getString throws a
                                    // JSONException, which the catch at the end only prints.
                                    if (jsonObject1.has("error")) {
                                        Toast toast = Toast.makeText(AddFriendsActivity.this, jsonObject1.getString("errmsg"), Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();

                                    } else {
                                        searchItemLayout.setVisibility(View.VISIBLE);
                                        bottomLine.setVisibility(View.VISIBLE);
                                        Gson gson=new Gson();
                                        // Gson maps the result object onto User, but the face URL
                                        // is read from the raw JSON rather than from User.
                                        JSONObject jObject=jsonObject1.getJSONObject("result");
                                        user=gson.fromJson(jObject.toString(),User.class);
                                        searchName.setText(user.getNickname());

                                        // Gender "0" uses photo_nan_default as the placeholder and
                                        // error image. Any other value, null included, uses
                                        // photo_nv_default. Both branches crop the face with
                                        // CropCircleTransformation.
                                        if("0".equals(user.getGender())){
                                            Picasso.with(AddFriendsActivity.this)
                                                    .load(jObject.getString("face"))
                                                    .transform(new CropCircleTransformation())
                                                    .error(R.drawable.photo_nan_default)
                                                    .placeholder(R.drawable.photo_nan_default)
                                                    .tag(this)
                                                    .into(searchPhoto);
                                        }else {
                                            Picasso.with(AddFriendsActivity.this)
                                                    .load(jObject.getString("face"))
                                                    .transform(new CropCircleTransformation())
                                                    .error(R.drawable.photo_nv_default)
                                                    .placeholder(R.drawable.photo_nv_default)
                                                    .tag(this)
                                                    .into(searchPhoto);
                                        }

                                        // Only an exact empty string hides the button. A null
                                        // status goes to the else branch, and because it matches
                                        // none of the four strings, the button stays visible with
                                        // whatever text and state it already had.
                                        if("".equals(user.getFriend_status())){
                                            friendStatus.setVisibility(View.GONE);
                                        }else{
                                            friendStatus.setVisibility(View.VISIBLE);
                                            // For "未加好友" the button reads "加好友" and is enabled,
                                            // and a tap sends addRequest for the found user's uid.
                                            if("未加好友".equals(user.getFriend_status())){
                                                friendStatus.setText("加好友");
                                                changeStatusUI(0);
                                                friendStatus.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // An offline tap only shows a toast and leaves the
                                                        // button enabled for another try.
                                                        if(!NetWorkUtils.isNetworkAvailable(AddFriendsActivity.this)){
                                                            Toast toast = Toast.makeText(AddFriendsActivity.this, R.string.net_unavailable, Toast.LENGTH_SHORT);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                        }else{
                                                            // Disabled before the request so repeated taps
                                                            // cannot send it twice. Only changeStatusUI(0)
                                                            // enables it again, and both failure paths call
                                                            // it.
                                                            friendStatus.setEnabled(false);
                                                            ImApi.getInstance().addRequest(new StringCallback() {
                                                                @Override
                                                                public void onError(Call call, Exception e, int i) {
                                                                    Toast toast = Toast.makeText(AddFriendsActivity.this, R.string.net_unavailable, Toast.LENGTH_SHORT);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();
                                                                    changeStatusUI(0);
                                                                }

                                                                @Override
                                                                public void onResponse(String s, int i) {
                                                                    try {
                                                                        JSONObject jsonObject2=new JSONObject(s);
                                                                        if(jsonObject2.has("error")){
                                                                            // For addRequest the server's errmsg is shown, and
                                                                            // changeStatusUI(0) makes the button tappable again.
                                                                            Toast toast = Toast.makeText(AddFriendsActivity.this, jsonObject2.getString("errmsg"), Toast.LENGTH_SHORT);
                                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                                            toast.show();
                                                                            changeStatusUI(0);
                                                                        }else {

                                                                            // On success the button is disabled and relabelled
                                                                            // "等待验证", which matches how a search result that
                                                                            // already has that status looks.
                                                                            changeStatusUI(1);
                                                                            friendStatus.setText("等待验证");
                                                                        }

                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onBefore(Request request, int id) {
                                                                    super.onBefore(request, id);
                                                                    dialog=new LoadingDialog(AddFriendsActivity.this);
                                                                    dialog.setCancelable(false);
                                                                    dialog.show();
                                                                }

                                                                @Override
                                                                public void onAfter(int id) {
                                                                    super.onAfter(id);
                                                                    dialog.dismiss();
                                                                }
                                                            }, GlobalConfig.getSig(AddFriendsActivity.this), String.valueOf(user.getUid()));
                                                        }
                                                    }
                                                });
                                            }else if("等待验证".equals(user.getFriend_status())) {
                                                // The "等待验证" and "已添加" statuses get a disabled
                                                // button with no click handler set here.
                                                friendStatus.setText("等待验证");
                                                changeStatusUI(1);
                                            }
                                            else if("已添加".equals(user.getFriend_status())) {
                                                friendStatus.setText("已添加");
                                                changeStatusUI(1);
                                            }
                                            else if("接受".equals(user.getFriend_status())){
                                                // For "接受" the button is enabled, and a tap sends
                                                // followNew for the found user's uid.
                                                friendStatus.setText("接受");
                                                changeStatusUI(0);
                                                friendStatus.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        if(!NetWorkUtils.isNetworkAvailable(AddFriendsActivity.this)){
                                                            Toast toast = Toast.makeText(AddFriendsActivity.this, R.string.net_unavailable, Toast.LENGTH_SHORT);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                        }else {
                                                            // Disabled before the request so repeated taps
                                                            // cannot send it twice. changeStatusUI(0) on a
                                                            // failure enables it again.
                                                            friendStatus.setEnabled(false);
                                                            ImApi.getInstance().followNew(new StringCallback() {

                                                                @Override
                                                                public void onBefore(Request request, int id) {
                                                                    super.onBefore(request, id);
                                                                    dialog=new LoadingDialog(AddFriendsActivity.this);
                                                                    dialog.setCancelable(false);
                                                                    dialog.show();
                                                                }

                                                                @Override
                                                                public void onAfter(int id) {
                                                                    super.onAfter(id);
                                                                    dialog.dismiss();
                                                                }

                                                                @Override
                                                                public void onError(Call call, Exception e, int i) {
                                                                    Toast toast = Toast.makeText(AddFriendsActivity.this, R.string.net_unavailable, Toast.LENGTH_SHORT);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();
                                                                    changeStatusUI(0);
                                                                }

                                                                @Override
                                                                public void onResponse(String s, int i) {
                                                                    try {
                                                                        JSONObject jsonObject2=new JSONObject(s);
                                                                        if(jsonObject2.has("error")){
                                                                            // Unlike addRequest, a followNew error shows the
                                                                            // generic net_unavailable text instead of errmsg.
                                                                            Toast toast = Toast.makeText(AddFriendsActivity.this, R.string.net_unavailable, Toast.LENGTH_SHORT);
                                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                                            toast.show();
                                                                            changeStatusUI(0);

                                                                        }else{
                                                                            friendStatus.setText("已添加");
                                                                            // The user is written to the local store before
                                                                            // updateUserList reloads every user from
                                                                            // UserManager. That order lets the friends list view
                                                                            // receive the new friend.
                                                                            UserManager.getInstance().insertOrReplaceUser(user);
                                                                            FriendsListPresenter.getInstance().updateUserList();
                                                                            changeStatusUI(1);
                                                                        }
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }, GlobalConfig.getSig(AddFriendsActivity.this), String.valueOf(user.getUid()));
                                                        }




                                                    }
                                                });
                                            }
                                        }


                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, GlobalConfig.getSig(AddFriendsActivity.this), text);

                        return true;

                    }
                }

                return false;
            }
        });

    }



    @Override
    protected void initViews(Bundle savedInstanceState) {

        // toolBar is assigned in initVariables, so this relies on that method having run first.
        setSupportActionBar(toolBar);
        searchView.setHint(R.string.melnodex_code);

        // inputManager is only assigned when this task runs, 300 ms later. Until then it is null,
        // and close() treats that as "keyboard not shown".
        mHandler.postDelayed(new Runnable() {
            public void run() {
                inputManager = (InputMethodManager) searchView.getContext().getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchView, 0);
            }
        }, 300);
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {

    }

    /**
     * Callers pass 0 and 1. Flag 0 makes the button actionable: state background, enabled, white
     * text. Any other value makes it inert: no background, disabled, #998B9E text.
     */
    private void changeStatusUI(int flag){

        if(flag==0){
            friendStatus.setBackgroundResource(R.drawable.im_addfriend_state_bg);
            friendStatus.setEnabled(true);
            friendStatus.setTextColor(Color.parseColor("#FFFFFF"));
        }else{
            friendStatus.setBackground(null);
            friendStatus.setEnabled(false);
            friendStatus.setTextColor(Color.parseColor("#998B9E"));
        }
    }
}
