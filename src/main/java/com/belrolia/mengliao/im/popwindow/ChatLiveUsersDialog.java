/*
 * A full-screen dialog that lists the audience of the live room identified by rid. onCreate
 * inflates the layout, binds the owner header views, sets up a vertical RecyclerView with a
 * divider and adapter, and then requests the audience through ImApi using the stored signature and
 * rid. When the reply arrives, the entry with identity 2 fills the header with its nickname, an
 * owner label and an avatar whose placeholder depends on gender. Every other entry becomes a
 * ChatLiveUser, and the resulting list is handed to the adapter. Finally the window is stretched
 * to the screen's pixel width and height.
 */
package com.belrolia.mengliao.im.popwindow;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StyleRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.squareup.picasso.Picasso;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.commonUtils.CircleImageView;
import com.belrolia.mengliao.commonUtils.GlobalConfig;
import com.belrolia.mengliao.commonUtils.NetWorkUtils;
import com.belrolia.mengliao.commonUtils.UiUtils;
import com.belrolia.mengliao.im.ImApi;
import com.belrolia.mengliao.im.model.ChatLiveUser;
import com.belrolia.mengliao.im.ui.adapter.ChatLiveUsersAdapter;
import com.belrolia.mengliao.meinfo.ui.widget.DividerLine;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatLiveUsersDialog extends Dialog {
    private RecyclerView recyclerView;
    private Context context;
    ChatLiveUsersAdapter chatLiveUsersAdapter;
    DividerLine dividerLine;
    LinearLayoutManager linearLayoutManager;
    /**
     * Holds the room ID, which is passed unchanged as the last argument of the audience request.
     */
    String rid;
    /**
     * A reused buffer for parsed audience entries; it is cleared before each successful parse so
     * that rows from an earlier reply do not remain.
     */
    ArrayList<ChatLiveUser> chatLiveUsers = new ArrayList<>();
    private CircleImageView ownerPhoto;
    private TextView ownerName;
    private TextView ownerState;
    private ImageButton close;

    public ChatLiveUsersDialog(Context context, @StyleRes int themeResId, String rid) {
        super(context, themeResId);
        this.context = context;
        this.rid = rid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.chat_live_users_dialog, null);
        setContentView(view);
        ownerPhoto = (CircleImageView)view.findViewById(R.id.user_photo);
        ownerName = (TextView)view.findViewById(R.id.user_name);
        ownerState = (TextView)view.findViewById(R.id.friends_ID);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        close = (ImageButton)view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatLiveUsersDialog.this.dismiss();
            }
        });
        // Sets up the divider between rows with size 2 and an opaque light grey colour: alpha FF,
        // RGB DDDDDD.
        dividerLine = new DividerLine(1);
        dividerLine.setSize(2);
        dividerLine.setColor(0XFFDDDDDD);
        chatLiveUsersAdapter = new ChatLiveUsersAdapter(context);
        linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(dividerLine);
        recyclerView.setAdapter(chatLiveUsersAdapter);
        // When offline, only a centred toast is shown; the audience request below is still sent
        // either way.
        if (!NetWorkUtils.isNetworkAvailable(context)){
            Toast toast = Toast.makeText(context, R.string.net_unavailable, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        // The callback writes straight into the views bound above, so those lookups must come
        // first. onError does nothing, so on a network error the header and list stay as the
        // layout left them.
        ImApi.getInstance().get_audience(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply containing an error key shows its errmsg text as a toast and skips
                    // parsing, which leaves the current list untouched.
                    if (jsonObject.has("error")){
                        Toast.makeText(context, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT).show();
                    }else{
                        // The reply is expected to hold a result array of objects with uid,
                        // avatar, gender, identity and nickname. A missing key throws
                        // JSONException, which ends the loop before the adapter is updated.
                        chatLiveUsers.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++){
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Identity 2 marks the room owner, who goes into the header rather
                            // than the list; for example, entries with identities 2, 1, 1 produce
                            // a filled header and a two-row list.
                            if (object.getInt("identity") == 2){
                                ownerName.setText(object.getString("nickname"));
                                ownerState.setText("房主");
                                // A gender of "0" selects photo_nan_default as both placeholder
                                // and error image, and any other value selects photo_nv_default;
                                // the request is tagged with the callback object.
                                if ("0".equals(object.getString("gender"))){
                                    Picasso.with(context)
                                            .load(object.getString("avatar"))
                                            .error(R.drawable.photo_nan_default)
                                            .placeholder(R.drawable.photo_nan_default)
                                            .tag(this)
                                            .into(ownerPhoto);
                                }else {
                                    Picasso.with(context)
                                            .load(object.getString("avatar"))
                                            .error(R.drawable.photo_nv_default)
                                            .placeholder(R.drawable.photo_nv_default)
                                            .tag(this)
                                            .into(ownerPhoto);
                                }
                                // Skips the rest of the loop body so the owner is not also added
                                // as a list row.
                                continue;
                            }
                            ChatLiveUser chatLiveUser = new ChatLiveUser();
                            chatLiveUser.setUid(object.getInt("uid"));
                            chatLiveUser.setAvatar(object.getString("avatar"));
                            chatLiveUser.setGender(object.getString("gender"));
                            chatLiveUser.setIdentity(object.getInt("identity"));
                            chatLiveUser.setNickname(object.getString("nickname"));
                            chatLiveUsers.add(chatLiveUser);
                        }
                        // Passes the field's list instance to the adapter only after the whole
                        // array has been parsed.
                        chatLiveUsersAdapter.setUserList(chatLiveUsers);
                    }
                } catch (JSONException e) {
                    // Parse failures are only logged; any header text already set by an earlier
                    // entry keeps its value.
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }, GlobalConfig.getSig(context), rid);
        // Stretches the window to the full screen size in pixels, for example 1080 by 1920, so the
        // dialog covers the display.
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        p.width = UiUtils.getScreenWidthPixels();
        p.height = UiUtils.getScreenHeightPixels();

        this.getWindow().setAttributes(p);
    }

}
