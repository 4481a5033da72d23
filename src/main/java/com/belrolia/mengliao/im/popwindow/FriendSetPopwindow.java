/*
 * Shows a full-screen popup of actions on another user, built either from a User or from the
 * sender of a live-chat ChatLiveMessage. initViews inflates the layout and finds the header views,
 * and initEvents then fills those views and wires the buttons, so initViews has to run first. In
 * User mode the popup offers a video call and a remark name, plus report and block under "more".
 * In live-message mode it hides those call actions and asks the server for the sender's User,
 * which then drives a friend-status button. The fetched User is stored in the user field, and the
 * gift, report and block handlers read it later.
 */
package com.belrolia.mengliao.im.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.tencent.TIMFriendResult;
import com.tencent.TIMValueCallBack;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.commonUtils.GlobalConfig;
import com.belrolia.mengliao.commonUtils.NetWorkUtils;
import com.belrolia.mengliao.im.ImApi;
import com.belrolia.mengliao.im.model.ChatLiveMessage;
import com.belrolia.mengliao.im.presenters.FriendsListPresenter;
import com.belrolia.mengliao.login.base.BasePopupWindow;
import com.belrolia.mengliao.login.model.User;
import com.belrolia.mengliao.login.model.UserManager;
import com.belrolia.mengliao.login.ui.RemarkNameActivity;
import com.belrolia.mengliao.match.ui.FriendRoomActivity;
import com.belrolia.mengliao.meinfo.ui.ReportActivity;
import com.belrolia.mengliao.mina.push.ClientReceivedMessage;
import com.belrolia.mengliao.timchat.presentation.presenter.FriendshipManagerPresenter;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Collections;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every button click comes back to onClick on this object; initEvents decides which buttons get
 * the listener and which are hidden in each mode.
 */
public class FriendSetPopwindow extends BasePopupWindow implements View.OnClickListener {

    private static final String TAG = "FriendSetPopwindow";

    private View mRootView;

    /**
     * Header views looked up in initViews and filled with nickname, uid, gender and face in
     * initEvents.
     */
    private ImageView photo;
    private TextView name;
    private TextView info;

    /**
     * Optional; when it is null, a gift click with a known user just dismisses the popup.
     */
    private OnSendUserGiftListener onSendUserGiftListener;

    public FriendSetPopwindow(Context mContext,User user) {
        super(mContext,user);
    }

    public FriendSetPopwindow(Context mContext, ChatLiveMessage chatLiveMessage) {
        super(mContext, chatLiveMessage);
    }

    public void setOnSendUserGiftListener(OnSendUserGiftListener onSendUserGiftListener) {
        this.onSendUserGiftListener = onSendUserGiftListener;
    }

    @Override
    public void initViews() {
        // Inflated without a parent; the popup's size comes from the MATCH_PARENT width and height
        // set just below.
        mRootView =((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popwindow_friend_set,null);
        setContentView(mRootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        // PopupWindow needs a non-null background for outside touches and the back key to dismiss
        // it.
        this.setBackgroundDrawable(new BitmapDrawable(mContext.getResources()));
        this.update();
        this.getContentView().setFocusableInTouchMode(true);
        this.getContentView().setFocusable(true);

        photo = (ImageView) mRootView.findViewById(R.id.photo);
        name = (TextView) mRootView.findViewById(R.id.name);
        info = (TextView) mRootView.findViewById(R.id.info);

        // Hides every action but cancel when the live message was sent by the logged-in user. For
        // example, getUserID returning "123" and a message uid of 123 give ""+123 = "123", which
        // matches.
        if(chatLiveMessage!=null&&GlobalConfig.getUserID(mContext).equals(""+chatLiveMessage.getUid())){
            mRootView.findViewById(R.id.friends_status).setVisibility(View.GONE);
            mRootView.findViewById(R.id.more).setVisibility(View.GONE);
            mRootView.findViewById(R.id.send_gift).setVisibility(View.GONE);
            mRootView.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.report).setVisibility(View.GONE);
            mRootView.findViewById(R.id.defriend).setVisibility(View.GONE);
        }

    }

    @Override
    public void initEvents() {
        // User mode: the call, remark, more, cancel, report and block buttons get listeners, while
        // the friend-status and gift controls are hidden.
        if(user!=null){
            mRootView.findViewById(R.id.camera).setOnClickListener(this);
            mRootView.findViewById(R.id.more).setOnClickListener(this);
            mRootView.findViewById(R.id.remakename).setOnClickListener(this);
            mRootView.findViewById(R.id.cancel).setOnClickListener(this);
            mRootView.findViewById(R.id.layout).setOnClickListener(this);
            mRootView.findViewById(R.id.report).setOnClickListener(this);
            mRootView.findViewById(R.id.defriend).setOnClickListener(this);

            mRootView.findViewById(R.id.friends_status).setVisibility(View.GONE);
            mRootView.findViewById(R.id.send_gift).setVisibility(View.GONE);


            name.setText(user.getNickname());
            String gender = "";//0是男
            // Any gender string ending in "0", such as "0" or "10", maps to 男; every other value,
            // including an empty string, maps to 女.
            if(user.getGender().endsWith("0")){
                gender = "男";
            }else {
                gender = "女";
            }
            // Example: uid 123 and gender "0" give "<melnodex_code text>:123  男".
            info.setText(mContext.getString(R.string.melnodex_code)+":"+user.getUid()+"  "+gender);

            // The placeholder and error image follow the gender, so a missing or failed face URL
            // still shows a matching default photo.
            if("男".equals(gender)){
                Picasso.with(mContext).load(user.getFace())
                        .placeholder(R.drawable.photo_nan_default)
                        .error(R.drawable.photo_nan_default)
                        .tag(this).into(photo);
            }else {
                Picasso.with(mContext).load(user.getFace())
                        .placeholder(R.drawable.photo_nv_default)
                        .error(R.drawable.photo_nv_default)
                        .tag(this).into(photo);
            }
        }else {
            // Live-message mode runs only when no User was given; if both are null, nothing is
            // filled or wired.
            if(chatLiveMessage!=null){
                mRootView.findViewById(R.id.friends_status).setOnClickListener(this);
                mRootView.findViewById(R.id.more).setOnClickListener(this);
                mRootView.findViewById(R.id.send_gift).setOnClickListener(this);
                mRootView.findViewById(R.id.cancel).setOnClickListener(this);
                mRootView.findViewById(R.id.layout).setOnClickListener(this);
                mRootView.findViewById(R.id.report).setOnClickListener(this);
                mRootView.findViewById(R.id.defriend).setOnClickListener(this);

                // Camera, remark name and gift are hidden in this mode even though some of them
                // received listeners above.
                mRootView.findViewById(R.id.camera).setVisibility(View.GONE);
                mRootView.findViewById(R.id.remakename).setVisibility(View.GONE);
                mRootView.findViewById(R.id.send_gift).setVisibility(View.GONE);


                name.setText(chatLiveMessage.getNickname());
                String gender = "";//0是男
                // Here gender is an int: 0 gives 男 and any other value, for example 1, gives 女.
                if(chatLiveMessage.getGender()==0){
                    gender = "男";
                }else {
                    gender = "女";
                }
                info.setText(mContext.getString(R.string.melnodex_code)+":"+chatLiveMessage.getUid()+"  "+gender);

                if("男".equals(gender)){
                    Picasso.with(mContext).load(chatLiveMessage.getAvatar())
                            .placeholder(R.drawable.photo_nan_default)
                            .error(R.drawable.photo_nan_default)
                            .tag(this).into(photo);
                }else {
                    Picasso.with(mContext).load(chatLiveMessage.getAvatar())
                            .placeholder(R.drawable.photo_nv_default)
                            .error(R.drawable.photo_nv_default)
                            .tag(this).into(photo);
                }

                //去搜索该用户详情
                ImApi.getInstance().searchuser(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    // An "error" key means failure and its "errmsg" is toasted. Otherwise the
                    // "result" object is parsed into a User and its friend_status picks the button
                    // text, icon and click action. A malformed body is caught and only logged.
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("error")) {
                                Toast toast = Toast.makeText(mContext, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            } else {
                                JSONObject innerjsonObject = jsonObject.getJSONObject("result");
                                Gson gson = new Gson();
                                // Replaces the user field, so from now on onClick takes the
                                // User-based path for gifts, block and report. Before this
                                // response arrives, those handlers see user as null.
                                user = gson.fromJson(innerjsonObject.toString(), User.class);

                                final   TextView textView = (TextView) mRootView.findViewById(R.id.friends_status_text);
                                final   ImageView iamge  = (ImageView) mRootView.findViewById(R.id.friends_status_image);
                                // Four statuses are handled. Any other value leaves the button as
                                // the layout defines it, with no click handler set here.
                                if ("未加好友".equals(user.getFriend_status())) {
                                    textView.setText("加好友");
                                    textView.setEnabled(true);
                                    iamge.setImageResource(R.drawable.icon_message_addfriend);
                                    textView.setEnabled(true);
                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!NetWorkUtils.isNetworkAvailable(mContext)) {
                                                Toast toast = Toast.makeText(mContext, R.string.net_unavailable, Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                            } else {
                                                // The button is disabled before the request so
                                                // repeated taps don't send duplicate requests.
                                                // A failed request enables it again.
                                                textView.setEnabled(false);
                                                // Sends the friend request with the session
                                                // signature and the target uid; the target is the
                                                // user fetched above.
                                                ImApi.getInstance().addRequest(new StringCallback() {
                                                    @Override
                                                    public void onError(Call call, Exception e, int id) {
                                                        Toast toast = Toast.makeText(mContext, R.string.net_unavailable, Toast.LENGTH_SHORT);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        textView.setEnabled(true);
                                                    }

                                                    @Override
                                                    public void onResponse(String response, int id) {
                                                        try {
                                                            JSONObject jsonObject = new JSONObject(response);
                                                            if (jsonObject.has("error")) {
                                                                Toast toast = Toast.makeText(mContext, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                textView.setEnabled(true);
                                                            } else {
                                                                // On success the button turns into the disabled
                                                                // waiting state, the same look as a status already
                                                                // waiting for verification.
                                                                textView.setText("等待验证");
                                                                textView.setEnabled(false);
                                                                iamge.setImageResource(R.drawable.icon_message_waiting);
                                                            }
                                                        } catch (JSONException e) {
                                                            ThrowableExtension.printStackTrace(e);
                                                        }
                                                    }
                                                }, GlobalConfig.getSig(mContext), String.valueOf(user.getUid()));
                                            }
                                        }
                                    });
                                } else if ("等待验证".equals(user.getFriend_status())) {
                                    // A request is already pending, so the button is shown
                                    // disabled with no click action.
                                    textView.setText("等待验证");
                                    textView.setEnabled(false);
                                    iamge.setImageResource(R.drawable.icon_message_waiting);

                                } else if ("已添加".equals(user.getFriend_status())) {
                                    // Already friends: shown disabled with no click action.
                                    textView.setText("已添加");
                                    textView.setEnabled(false);
                                    iamge.setImageResource(R.drawable.icon_message_addedfriends);
                                } else if ("接受".equals(user.getFriend_status())) {
                                    // The other side's request can be accepted; a tap sends
                                    // followNew for this uid.
                                    textView.setText("接受");
                                    textView.setEnabled(true);
                                    iamge.setImageResource(R.drawable.icon_message_acceptfriends);

                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!NetWorkUtils.isNetworkAvailable(mContext)) {
                                                Toast toast = Toast.makeText(mContext, R.string.net_unavailable, Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                            } else {
                                                // Disabled before the request to block repeat
                                                // accepts. It is enabled again if the request fails
                                                // with an error response or a network error.
                                                textView.setEnabled(false);
                                                ImApi.getInstance().followNew(new StringCallback() {
                                                    @Override
                                                    public void onError(Call call, Exception e, int id) {
                                                        Toast toast = Toast.makeText(mContext, R.string.net_unavailable, Toast.LENGTH_SHORT);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                        textView.setEnabled(true);
                                                    }

                                                    @Override
                                                    public void onResponse(String response, int id) {
                                                        try {
                                                            JSONObject jsonObject = new JSONObject(response);
                                                            if (jsonObject.has("error")) {
                                                                Toast toast = Toast.makeText(mContext, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                textView.setEnabled(true);
                                                            } else {
                                                                textView.setText("已添加");
                                                                textView.setEnabled(false);
                                                                iamge.setImageResource(R.drawable.icon_message_addedfriends);
                                                                // After accepting, the user is saved in the local
                                                                // store and the friend list is refreshed so the new
                                                                // friend appears there.
                                                                UserManager.getInstance().insertOrReplaceUser(user);
                                                                FriendsListPresenter.getInstance().updateUserList();
                                                            }
                                                        } catch (JSONException e) {
                                                            ThrowableExtension.printStackTrace(e);
                                                        }
                                                    }
                                                }, GlobalConfig.getSig(mContext), String.valueOf(user.getUid()));
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }, GlobalConfig.getSig(mContext),chatLiveMessage.getUid()+"");

            }

        }
    }



    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; the ids are the buttons wired in initEvents, plus
        // the layout background, which acts like cancel.
        int viewId = v.getId();
        if(viewId==R.id.camera){
            //视频通话
            Bundle bundle = new Bundle();
            // Written fully qualified because the name Call already refers to the imported
            // okhttp3.Call.
            com.belrolia.mengliao.entities.Call mCall = new com.belrolia.mengliao.entities.Call();
            mCall.setIsCall(true);//是主叫
            // The peer is this popup's user. The call time is the current epoch time in
            // milliseconds, taken when the button is tapped.
            mCall.setPeerID(""+user.getUid());
            mCall.setCallTime(System.currentTimeMillis());
            bundle.putSerializable("call",mCall);
            // mContext must be an Activity here, and in the other handlers that start screens; any
            // other Context fails the cast.
            FriendRoomActivity.actionStart((Activity) mContext,bundle);

            dismiss();
        }else if(viewId==R.id.remakename){

            Bundle bundle = new Bundle();
            bundle.putString("uid",""+user.getUid());
            // The result comes back to the host Activity under request code 800.
            RemarkNameActivity.actionStart((Activity) mContext,bundle,800);
            dismiss();

        }else if(viewId==R.id.more){
            // "More" swaps the main actions for report and block. The set hidden depends on the
            // mode: camera and remark name for a User, friend status and gift for a live message.
            if(chatLiveMessage==null){
                //更多
                mRootView.findViewById(R.id.camera).setVisibility(View.GONE);
                mRootView.findViewById(R.id.more).setVisibility(View.GONE);
                mRootView.findViewById(R.id.remakename).setVisibility(View.GONE);
                mRootView.findViewById(R.id.report).setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.defriend).setVisibility(View.VISIBLE);
            }else {
                //更多
                mRootView.findViewById(R.id.friends_status).setVisibility(View.GONE);
                mRootView.findViewById(R.id.more).setVisibility(View.GONE);
                mRootView.findViewById(R.id.send_gift).setVisibility(View.GONE);
                mRootView.findViewById(R.id.report).setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.defriend).setVisibility(View.VISIBLE);
            }


        }else if(viewId==R.id.friends_status){
            //加好友 或者 接受


        }else if(viewId==R.id.send_gift){
            //一瞬送礼物
            if(user==null){
                // In live-message mode user stays null until the search response arrives, so a tap
                // before then only shows this toast.
                Toast.makeText(mContext,R.string.now_git_user_info,Toast.LENGTH_SHORT).show();
            }else {
                if(onSendUserGiftListener!=null){
                    onSendUserGiftListener.onSendUserGift(user);
                }
                dismiss();
            }

        }else if(viewId==R.id.cancel){
            dismiss();
        }else if(viewId==R.id.layout){
            dismiss();
        }else if(viewId==R.id.report){
            //举报
            String reportUid = user!=null ? ""+user.getUid() : ""+chatLiveMessage.getUid();
            // Prefers the User's uid and falls back to the chat sender's uid. For example, user
            // null and a sender uid of 55 give "55".
            ReportActivity.actionStart((Activity) mContext,reportUid);
            dismiss();

        }else if(viewId==R.id.defriend){
            //拉黑名单或者删除好友
            if(user==null){
                // Blocking needs the full User for its nickname and uid, so a tap before the
                // search returns only shows this toast.
                Toast.makeText(mContext,R.string.now_git_user_info,Toast.LENGTH_SHORT).show();
                return;
            }

            // The dialog is opened in "defriend" mode with the nickname to show; the blacklist
            // work starts only on doConfirm.
            DefriendAndReportDialog defriendAndReportDialog = new DefriendAndReportDialog(mContext,R.style.HangUpDialog,"defriend",user.getNickname());
            defriendAndReportDialog.setClicklistener(new DefriendAndReportDialog.ClickListenerInterface() {
                @Override
                public void doConfirm() {
                    //加入黑名单
                    if (!NetWorkUtils.isNetworkAvailable(mContext)) {
                        Toast toast = Toast.makeText(mContext, R.string.net_unavailable, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }else {
                        // The server-side blacklist call comes first, and the IM-side blacklist is
                        // only added after the server answers "OK".
                        ImApi.getInstance().addblacklist(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {

                            }

                            @Override
                            public void onResponse(String response, int id) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // Any other "result" value does nothing. A body without
                                    // "result" throws JSONException, which is caught below, so no
                                    // local state changes in either case.
                                    if("OK".equals(jsonObject.getString("result"))){
                                        // Adds the single uid to the IM blacklist; a failure there
                                        // is only logged.
                                        FriendshipManagerPresenter.addBlackList(Collections.singletonList(user.getUid() + ""), new TIMValueCallBack<List<TIMFriendResult>>() {
                                                    @Override
                                                    public void onError(int code, String desc)
                                                    {
                                                        Log.e(TAG, "add black list error "+desc);
                                                    }
                                                    @Override
                                                    public void onSuccess(List<TIMFriendResult> result) {
                                                        // Once both blacklists succeed, the user is removed
                                                        // from the local store and the friend list is
                                                        // refreshed, so the blocked user drops out of it.
                                                        UserManager.getInstance().deleteUserById(user.getUid().toString());
                                                        FriendsListPresenter.getInstance().updateUserList();

                                                        // 加入黑名单的同时删除最近会话
                                                        JSONObject data=new JSONObject();
                                                        try {
                                                            // Event payload: the type "delConversation" and the
                                                            // peer's uid as a string.
                                                            data.put("type","delConversation");
                                                            data.put("peer_id",user.getUid().toString());
                                                        } catch (JSONException e) {
                                                            ThrowableExtension.printStackTrace(e);
                                                        }

                                                        // Posted through EventBus as a
                                                        // ClientReceivedMessage, so this code depends on no
                                                        // particular subscriber.
                                                        EventBus.getDefault().post(new ClientReceivedMessage(data.toString()));

                                                    }
                        });

                                    }
                                } catch (JSONException e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                        },GlobalConfig.getSig(mContext),String.valueOf(user.getUid()));

                    }
                }
            });
            defriendAndReportDialog.show();

            // The popup closes right after the dialog opens; the dialog's callbacks still use this
            // object's user and mContext.
            dismiss();
        }

    }

    /**
     * Receives the User to send a gift to; it is called only when user is non-null, and the popup
     * is then dismissed.
     */
    public interface OnSendUserGiftListener{
        void onSendUserGift(User user);
    }
}
