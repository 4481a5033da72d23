package com.belrolia.mengliao.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belrolia.mengliao.R;
import com.belrolia.mengliao.base.BaseActivity;
import com.belrolia.mengliao.commonUtils.GlobalConfig;
import com.belrolia.mengliao.commonUtils.NetWorkUtils;
import com.belrolia.mengliao.im.popwindow.DefriendAndReportDialog;
import com.belrolia.mengliao.im.popwindow.ReconnectionDialog;
import com.belrolia.mengliao.im.presenters.FriendRoomPresenter;
import com.belrolia.mengliao.im.presenters.TopicPresenter;
import com.belrolia.mengliao.im.ui.fragment.ChatLiveRoomFragment;
import com.belrolia.mengliao.match.constants.MatchConstants;
import com.belrolia.mengliao.match.ui.dialog.LeaveRoomDialog;
import com.belrolia.mengliao.meinfo.ui.ReportActivity;
import com.belrolia.mengliao.mina.push.ClientReceivedMessage;
import com.belrolia.mengliao.mina.service.ChatLiveService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatLiveRoomActivity extends BaseActivity {

	private TextView chat_title, chat_audience_count;
	private ViewStub operatingGuide;
	ChatLiveRoomFragment chatLiveRoomFragment;
	private String sig, rid, ip, cover;
	private int port;
	private String chatTitle;
	private String topic_id;
	private int role;

	private Toolbar toolBar;
	private ImageButton toolbar_set;
	FragmentManager mFragmentManager;

	public String getChatTitle() {
		return chatTitle;
	}

	public String getRid() {
		return rid;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public int getRole() {
		return role;
	}

	public Toolbar getToolBar() {
		return toolBar;
	}

	public TextView getChat_title() {
		return chat_title;
	}

	public TextView getChat_audience_count() {
		return chat_audience_count;
	}

	public String getCover() {
		return cover;
	}

	public ImageButton getToolbar_set() {
		return toolbar_set;
	}

	public String getTopic_id() {
		return topic_id;
	}

	private void showFragment() {

		mFragmentManager = getSupportFragmentManager();

		FragmentTransaction transaction = mFragmentManager.beginTransaction();

		chatLiveRoomFragment = ChatLiveRoomFragment.newInstance();
		if (chatLiveRoomFragment != null)
			transaction.replace(R.id.chat_video_layout, chatLiveRoomFragment);

		transaction.commit();
	}

	/*
	 * 打开直播间
	 */
	public static void actionStart(Activity activity, Bundle bundle) {
		Intent intent = new Intent(activity, ChatLiveRoomActivity.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.activity_chat_live_room;
	}

	@Override
	protected void initExtraData(Bundle bundle) {

		// Extras are read only on a fresh start; when the activity is recreated with saved state,
		// these fields keep their defaults (null strings, zero port and role).
		if (bundle == null) {
			// Assumes the launching intent carried a bundle, as actionStart always does; started
			// another way with no extras, this throws.
			Bundle extras = getIntent().getExtras();
			sig = extras.getString("sig");
			ip = extras.getString("ip");
			port = extras.getInt("port");
			rid = extras.getString("rid");
			topic_id = extras.getString("topic_id");
			role = extras.getInt("role");
			cover = extras.getString("cover");
			chatTitle = extras.getString("title");

		}
	}

	@Override
	protected void initVariables(Bundle savedInstanceState) {
		// These values are static and shared, so entering a live room sets the 360 by 360 output
		// and video profile 32 for every later reader of MatchConstants.
		MatchConstants.OUTPUT_H = 360;
		MatchConstants.OUTPUT_W = 360;
		MatchConstants.VIDEO_PROFILE = 32;

		toolBar = (Toolbar) findViewById(R.id.toolbar);
		chat_title = (TextView) findViewById(R.id.chat_title);
		toolbar_set = (ImageButton) findViewById(R.id.toolbar_set);
		chat_audience_count = (TextView) findViewById(R.id.chat_audience_count);
		operatingGuide = (ViewStub) findViewById(R.id.operating_guide);

		findViewById(R.id.return_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closeRoom();
					}
				});

		findViewById(R.id.toolbar_set).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toolbar_set();
					}
				});

	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setSupportActionBar(toolBar);
		// The fragment is shown before the title is set, and setSupportActionBar runs first so the
		// toolbar is in place for it.
		showFragment();

		chat_title.setText(chatTitle);

		// The guide shows only while the first-video flag holds; onDestroy clears that flag, so it
		// appears at most in the first room a user opens.
		if (GlobalConfig.getFirstVideo(this)) {
			// A ViewStub can be inflated only once; this block runs once per activity creation, so
			// that limit holds.
			operatingGuide.inflate();
			View operatingGuideAfterinflater = findViewById(R.id.operating_guide_after_inflate);
			operatingGuideAfterinflater.findViewById(R.id.guide_match)
					.setVisibility(View.GONE);
			operatingGuideAfterinflater.findViewById(R.id.guide_video)
					.setVisibility(View.VISIBLE);
			operatingGuideAfterinflater.findViewById(R.id.i_known)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// This hides the stub, whose visibility after inflation is passed on
							// to the inflated layout.
							operatingGuide.setVisibility(View.GONE);
						}
					});
		}

	}

	@Override
	protected void doBusiness(Bundle savedInstanceState) {

		// The service logs into the room socket using the ip, port and sig read from the extras.
		Intent intent_login = new Intent(this, ChatLiveService.class);
		intent_login
				.setAction("com.belrolia.mengliaoSocket_live_login_action");
		intent_login.putExtra("HOSTNAME", ip);
		intent_login.putExtra("PORT", port);
		intent_login.putExtra("sig", sig);
		startService(intent_login);

	}

	/*
	 * 心跳id 过期
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void heartbeat_timeout_notify(ClientReceivedMessage msg) {

		String string = msg.getType();
		if (string.equals("heartbeat_timeout_notify")) {
			if (!isFinishing()) {
				Toast toast = Toast.makeText(this, R.string.heartbeat_timeout,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				finish();
			}

		}
	}

	/*
	 * close video live
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void service_push_close_chat_live(String msg) {

		String string = msg;
		if (string.equals("service_push_close_chat_live")) {
			reconnect();
		}
	}

	/*
	 * 断线重连
	 */
	private void reconnect() {
		final ReconnectionDialog reconnectionDialog = new ReconnectionDialog(
				this, R.style.HangUpDialog);
		reconnectionDialog
				.setClicklistener(new ReconnectionDialog.ClickListenerInterface() {

					@Override
					public void doConfirm() {
						if (NetWorkUtils
								.isNetworkAvailable(ChatLiveRoomActivity.this)) {
							startService(new Intent(ChatLiveRoomActivity.this,
									ChatLiveService.class)
									.setAction("com.belrolia.mengliaoSocket_reconnection"));

						} else {
							Toast toast = Toast.makeText(
									ChatLiveRoomActivity.this,
									R.string.net_unavailable,
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							// With no network, the dialog is raised again after 2500 ms by
							// reposting the same event, so it keeps prompting until the user
							// either reconnects or exits.
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// 重新弹出重连对话框
									EventBus.getDefault()
											.post("service_push_close_chat_live");
								}
							}, 2500);

						}
					}

					@Override
					public void doExit() {
						if (!isFinishing()) {
							ChatLiveRoomActivity.this.finish();
						}
					}

				});

		reconnectionDialog.show();
	}

	public void close() {
		if (!isFinishing()) {
			closeRoom();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press triggers the leave dialog; held-key repeats are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			closeRoom();
		}

		// Returning false for every key passes all keys, back included, on to default handling.
		return false;
	}

	private void closeRoom() {
		LeaveRoomDialog dialog = new LeaveRoomDialog(this,
				R.style.HangUpDialog, "topicroom");
		// The dialog is shown before its listener is set; the listener still takes effect because
		// it is needed only when the user confirms.
		dialog.show();

		dialog.setClicklistener(new LeaveRoomDialog.ClickListenerInterface() {

			@Override
			public void doConfirm() {
				ChatLiveRoomActivity.this.finish();
			}
		});

	}

	public void toolbar_set() {
		DefriendAndReportDialog dialog = new DefriendAndReportDialog(this,
				R.style.HangUpDialog, "report", null);
		dialog.setClicklistener(new DefriendAndReportDialog.ClickListenerInterface() {
			@Override
			public void doConfirm() {
				ReportActivity.actionStart(ChatLiveRoomActivity.this, rid);
			}
		});
		dialog.show();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Cleared on every exit, so the first-time operating guide never shows again.
		GlobalConfig.setFirstVideo(this, false);

		// When the room id matches the current user id, the user owns the room, so its topic and
		// friend-room entries are removed from the shared presenters. rid is null if the extras
		// were skipped on recreation.
		if (rid != null && rid.equals(GlobalConfig.getUserID(this))) {
			TopicPresenter.getInstance().removeTopicBean(topic_id);
			FriendRoomPresenter.getInstance().removeFriendsRoom(topic_id);
		}

		// Leaving the room runs through the service regardless of how the activity ended.
		Intent intent_logout = new Intent(this, ChatLiveService.class);
		intent_logout
				.setAction("com.belrolia.mengliaoSocket_live_quit_room_action");
		startService(intent_logout);
	}
}
