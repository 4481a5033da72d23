/*
 * A dialog-styled activity that asks the user to confirm leaving the current call. It takes a peer
 * id and a matching user id from intent extras or saved state, sizes its window to 70% of the
 * screen width, and picks its title by whether the two ids are equal. Hang-up tells MatchService
 * to quit the talk, posts "close_talk" on EventBus, opens FriendRoomActivity with a Call record,
 * then closes.
 */
package com.belrolia.mengliao.match.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrolia.mengliao.R;
import com.belrolia.mengliao.commonUtils.UiUtils;
import com.belrolia.mengliao.entities.Call;
import com.belrolia.mengliao.match.ui.FriendRoomActivity;
import com.belrolia.mengliao.mina.service.MatchService;

import org.greenrobot.eventbus.EventBus;

/**
 * 对话框类
 */
public class CallDialogActivity extends Activity implements  View.OnClickListener{

    /**
     * Compared with matchingUserId in onCreate to pick the title; also copied into the Call record
     * on hang-up.
     */
    long peerID;
    long matchingUserId;

    /**
     * The extra keys must match the ones onCreate and onSaveInstanceState use.
     */
    public static void actionStart(Activity context,Long peer_id,Long matching_userid) {
        Intent intent = new Intent(context, CallDialogActivity.class);
        intent.putExtra("peer_id",peer_id);
        intent.putExtra("matching_userid",matching_userid);
        context.startActivity(intent);
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_dialog);

        // When the activity is recreated these fields are restored from the saved state.
        if(savedInstanceState == null){
            // Assumes the intent carries extras, as actionStart provides.
            peerID = getIntent().getExtras().getLong("peer_id");
            matchingUserId = getIntent().getExtras().getLong("matching_userid");
        }else{
            peerID = savedInstanceState.getLong("peer_id");
            matchingUserId = savedInstanceState.getLong("matching_userid");
        }
        // 获取Dialog布局文件的参数
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // 设置Dialog的宽度  此处是设为屏幕的70%
        layoutParams.width = (int) (UiUtils.getScreenWidthPixels()*0.7);
        // The width only takes effect once set back on the window; for example, 1080 px × 0.7
        // gives 756 px.
        getWindow().setAttributes(layoutParams);



        TextView title=(TextView)findViewById(R.id.title);
        // Equal ids select the first prompt; any other pair asks whether to give up the call.
        if(peerID==matchingUserId){
            title.setText("双方正在通话");
        }else{
            title.setText("是否放弃当前通话?");

        }
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.hang_up_btn).setOnClickListener(this);
        // Tapping the outer layout dismisses the dialog, the same as cancel.
        findViewById(R.id.layout).setOnClickListener(this);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These are the same keys as the extras, so onCreate reads either source the same way.
        outState.putLong("peer_id",peerID);
        outState.putLong("matching_userid",matchingUserId);
    }

    @Override
    public void onClick(View view) {
         int id=view.getId();
        if(id==R.id.cancel_btn){
            finish();
        }else if(id==R.id.hang_up_btn){
//            退出自己的房间通话
            Intent intent = new Intent(this, MatchService.class);
            // The service receives this action and quits the user's own room call before the
            // friend room opens.
            intent.setAction("com.belrolia.mengliaoSocket_quit_talk_action");
            startService(intent);
            EventBus.getDefault().post("close_talk");
            Bundle bundle=new Bundle();
            Call call = new Call();
            call.setIsCall(true);
            // The Call stores the peer id as a string, e.g. 42 becomes "42".
            call.setPeerID(peerID+"");
            call.setCallTime(System.currentTimeMillis());
            bundle.putSerializable("call",call);
            FriendRoomActivity.actionStart(this,bundle);
            // Closing the dialog keeps it from staying above the friend room.
            finish();

        }else if(id==R.id.layout){
            finish();
        }
    }
}
