/*
 * Screen that shows the signed-in user's head picture, display name and bound phone number, and
 * lets the user bind or unbind a phone through HTTP requests. Binding first asks the server, on a
 * DDThreadPool thread, whether the number is already tied to the current login type. A match sends
 * MSG_CONFLICT to the activity's handler, which asks the user to confirm, then clears the old link
 * and binds. Otherwise the code binds at once. The handler also carries every progress-dialog
 * change, and the user-center observer redraws the view whenever user info changes.
 */
package com.soldaren.ui.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.base.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IUserCenterObserver;
import com.soldaren.core.observers.IVipObserver;
import com.soldaren.ringtone.R;
import com.soldaren.ui.cailing.InputPhoneNumDialog;
import com.soldaren.ui.utils.BaseActivity;
import com.soldaren.ui.utils.ImageLoaderOption;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.widget.MelnodexAlertDialog;
import com.soldaren.util.widget.KwToast;
import com.soldaren.utils.cailing.RequestHandler;
import com.soldaren.utils.cailing.RequstResult;

/**
 * 编辑用户信息的页面
 */

public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "UserInfoEditActivity";
	/**
	 * The only message code ConflictHandler acts on; its obj carries the phone number entered by
	 * the user.
	 */
	private static final int MSG_CONFLICT = 1;

	TextView phoneText;
	Button bindButton;
	private TextView nicknameText;
	private ImageView headImage;

	/**
	 * At most one dialog exists at a time: it is created and set to null only inside Runnables
	 * posted to handler.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Created in onCreate, so its posts and messages run on the thread that created the activity,
	 * even when sent from pool threads.
	 */
	private Handler handler;

	/**
	 * Registered in onCreate and detached in onDestroy; only onUserInfoUpdate does anything, which
	 * redraws the header, name and phone rows.
	 */
	private IUserCenterObserver mUserCenterOb = new IUserCenterObserver() {
		@Override
		public void onLogin(int loginType, boolean success, String loginInfo, String token) {

		}

		@Override
		public void onUserInfoUpdate(int result) {
			refreshUserInfoView();
		}

		@Override
		public void onLogout(int result) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_userinfo);

		nicknameText = findViewById(R.id.user_nickname);
		phoneText = findViewById(R.id.phone);
		bindButton = findViewById(R.id.btn_bind);
		headImage = findViewById(R.id.user_head);

		findViewById(R.id.back).setOnClickListener(this);
		bindButton.setOnClickListener(this);
		// Must exist before any showProgressDialog, dismissProgressDialog or MSG_CONFLICT call,
		// since those all go through it.
		handler = new ConflictHandler();

		refreshUserInfoView();

		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USER_CENTER, mUserCenterOb);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(handler != null){
			// Drops queued dialog Runnables and pending conflict messages so none of them touch
			// the activity after it is destroyed.
			handler.removeCallbacksAndMessages(null);
		}

		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USER_CENTER, mUserCenterOb);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.back){ // 返回
			finish();
			return;
		}

		// The button's role follows the stored phone number: a non-empty number asks to unbind,
		// and an empty one opens the number input dialog.
		if(v.getId() == R.id.btn_bind){
			UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
			if(!TextUtils.isEmpty(userInfo.getPhoneNum())){
				new MelnodexAlertDialog.Builder(this).setMessage("确定要解除与当前手机号的绑定吗？").
						setPositiveButton("确定", new UnbindPhoneListener(this, userInfo)).
						setNegativeButton("取消", null).create().show();
			}else{
				showPhoneInputDialog(userInfo);
			}
		}
	}

	/**
	 * Reads the current UserInfo each time; the nickname falls back to the user name when the
	 * nickname is empty.
	 */
	private void refreshUserInfoView() {
		UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
		// 设置头像
		ImageLoader.getInstance().displayImage(userInfo.getHeadPic(), headImage,
				ImageLoaderOption.getInstance().getUserHeadPicOptions());
		// 设置昵称
		nicknameText.setText(!TextUtils.isEmpty(userInfo.getNickName()) ? userInfo.getNickName() : userInfo.getUserName());

		// The button label mirrors the branch taken in onClick, so both must agree on the
		// empty-phone test.
		if(!TextUtils.isEmpty(userInfo.getPhoneNum())){
			phoneText.setText(userInfo.getPhoneNum());
			bindButton.setText("解除绑定");
		}else{
			phoneText.setText("无");
			bindButton.setText("绑定手机");
		}
	}

	private void showPhoneInputDialog(UserInfo userInfo){
		// The callback runs after the user enters a number; it shows a progress dialog, then
		// queries the server on a pool thread.
		final InputPhoneNumDialog dialog = new InputPhoneNumDialog(this, R.style.MelnoDexDialog, "", new InputPhoneNumDialog.PhoneNumCallback() {
			@Override
			public void phoneNumInputted(final String phoneNum) {
				showProgressDialog("请稍候...");

				// Re-reads UserInfo inside the callback, shadowing the parameter, so the login
				// type matches the state at input time.
				final UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
				final String curLoginType = userInfo.getLoginTypeStr();

				//检查号码是否与当前平台已经绑定
				DDThreadPool.runThread(new Runnable() {
					@Override
					public void run() {
						String urlParam = "&type=query3rd";
						String content = "&newimsi=" + CommonUtils.getIMSI() + "&phone=" + phoneNum;
						byte[] resp = HttpRequest.httpGetByte(urlParam, content);
						// A null response is treated like "not bound" and falls through to
						// bindPhone.
						if(resp != null){
							String bindType =  new String(resp);
							DDLog.d(TAG, "curLoginType:" + curLoginType + ", bindedType:" + bindType);
							// Plain substring test: the conflict path is taken whenever the
							// response text contains the current login type string anywhere.
							if(bindType.contains(curLoginType)){ // 已经与当前平台绑定
								// 提示用户是否解除当前绑定，与目标平台绑定
								DDLog.d(TAG, "已经与当前平台绑定");

								// Closed here because ConflictConfirmListener opens its own
								// progress dialog if the user confirms.
								dismissProgressDialog();

								handler.sendMessage(handler.obtainMessage(MSG_CONFLICT, phoneNum));
								return;
							}else{
								DDLog.d(TAG, "没有与当前平台绑定");
							}
						}

						// 未查到与当前平台的绑定
						bindPhone(phoneNum, curLoginType, userInfo);
					}
				});

			}
		});
		dialog.show();
	}

	/**
	 * Called from pool-thread Runnables: sends connect3rd, stores the number through
	 * MessageManager.syncRun, starts the VIP check for that number, then closes the progress
	 * dialog and toasts success when the response is non-null.
	 */
	final void bindPhone(String phoneNum, String loginType, UserInfo userInfo){
		String urlParam = "&type=connect3rd";
		String content = "&newimsi=" + CommonUtils.getIMSI() + "&phone=" + phoneNum + "&3rd=" + loginType +
				"&uid=" + userInfo.getUid();
		byte[] resp = HttpRequest.httpGetByte(urlParam, content);
		MessageManager.getInstance().syncRun(new MessageManager.Runner() {
			@Override
			public void call() {
				UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
				userInfo.setPhoneNum(phoneNum);
				ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
			}
		});

		final String sendTitle = "&from=user_info_edit&phone=" + userInfo.getPhoneNum();
		ChinaTelecomUtils.getInstance().checkCailingAndVip(userInfo.getPhoneNum(), new RequestHandler() {

			@Override
			public void onFailure(RequstResult.BaseResult result) {
				super.onFailure(result);
			}

			@Override
			public void onSuccess(RequstResult.BaseResult result) {
				super.onSuccess(result);

				if(result != null && result instanceof RequstResult.CheckCaillingAndVipResult){
					RequstResult.CheckCaillingAndVipResult cailingResult = (RequstResult.CheckCaillingAndVipResult) result;
					// Example: oldVipType 0 and vip or diy open gives vipType 2 and stateChanged
					// true; oldVipType 2 with the same result leaves stateChanged false.
					int oldVipType = userInfo.getVipType();
					boolean stateChanged = false;
					if(cailingResult.isVipOpen()|| cailingResult.isDiyOpen()){
						userInfo.setVipType(2);
						if(oldVipType != 2){
							stateChanged = true;
						}
					}else{
						userInfo.setVipType(0);
						if(oldVipType != 0){
							stateChanged = true;
						}
					}

					// Saving and notifying VIP observers happen only when the type actually
					// changed, which avoids redundant update callbacks.
					if(stateChanged){
						MessageManager.getInstance().syncRun(new MessageManager.Runner() {
							@Override
							public void call() {
								ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
							}
						});

						MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP, new MessageManager.Caller<IVipObserver>() {

							@Override
							public void call() {
								ob.onStateChange();
							}
						});
					}
				}
			}
		});
		
		dismissProgressDialog();
		// The message depends only on whether the connect3rd request returned bytes, not on the
		// VIP check.
		KwToast.show(resp != null ? "手机号已经成功绑定" : "手机号绑定失败，请重试");
	}

	/**
	 * Runs from UnbindPhoneTask; no progress dialog is shown, since the listener already updated
	 * the labels.
	 */
	final void unbindPhone(String phoneNum, String loginType, UserInfo userInfo){
		String urlParam = "&type=clear3rd";
		String content = "&phone=" + phoneNum + "&newimsi=" + CommonUtils.getIMSI() +
				"&3rd=" + loginType + "&uid=" + userInfo.getUid();

		byte[] resp = HttpRequest.httpGetByte(urlParam, content);
		// Inside one syncRun it clears the phone, resets vipType to 0, saves, and notifies VIP
		// observers, so observers see the saved state.
		MessageManager.getInstance().syncRun(new MessageManager.Runner() {
			@Override
			public void call() {
				userInfo.setPhoneNum("");
				userInfo.setVipType(0);
				ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
				MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP, new MessageManager.Caller<IVipObserver>() {
					@Override
					public void call() {
						ob.onStateChange();
					}
				});
			}
		});
		KwToast.show(resp != null ? "已为您解除与当前手机号的绑定" : "解除绑定失败，请重试");
	}

	/**
	 * Safe to call from any thread because the work is posted to handler; a second call while a
	 * dialog exists is ignored, and the message is not updated.
	 */
	void showProgressDialog(final String message){
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(UserInfoEditActivity.this);
					progressDialog.setMessage(message);
					progressDialog.setIndeterminate(false);
					progressDialog.setCancelable(true);
					// No dialog is shown once the activity is finishing, but the field is still
					// set, so a later dismiss still clears it.
					if (!UserInfoEditActivity.this.isFinishing())
						progressDialog.show();
				}
			}
		});
	}

	/**
	 * Posted like showProgressDialog, so a show and a dismiss run in call order on the handler's
	 * thread.
	 */
	void dismissProgressDialog(){
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}

	/**
	 * Turns MSG_CONFLICT into a confirmation dialog on the handler's thread, where the pool thread
	 * that detected the conflict cannot show UI.
	 */
	class ConflictHandler extends Handler {
		private ConflictHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages that arrive while the activity is finishing are dropped without showing
			// anything.
			if (msg.what == MSG_CONFLICT && !UserInfoEditActivity.this.isFinishing()) {
				UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();

				// 提示用户是否解除当前绑定，与目标平台绑定
				final String phoneNum = (String) msg.obj;
				String typeString;
				// Each known login-type code picks its account-kind label for the prompt; any
				// other code gets the generic label.
				switch (userInfo.getLoginType()){
					case 1:
						typeString = "手机账号";
						break;
					case 5:
						typeString = "微信账号";
						break;
					case 2:
						typeString = "QQ号码";
						break;
					case 3:
						typeString = "微博账号";
						break;
					default:
						typeString = "账号";
						break;
				}
				new MelnodexAlertDialog.Builder(UserInfoEditActivity.this).
						setMessage("当前输入的手机号已经与另一个" + typeString + "绑定, 是否要取消之前的绑定状态并与当前账号绑定？").
						setPositiveButton("确定", new ConflictConfirmListener(this, phoneNum, userInfo)).
						setNegativeButton("取消", null).
						create().show();
			}
		}

		/**
		 * Holds the entered number and a snapshot of UserInfo taken when the conflict message was
		 * handled.
		 */
		class ConflictConfirmListener implements DialogInterface.OnClickListener {
			private final String phoneNum;
			private final ConflictHandler conflictHandler;
			private final UserInfo userInfo;

			ConflictConfirmListener(ConflictHandler handler, String phoneNum, UserInfo userInfo) {
				this.conflictHandler = handler;
				this.phoneNum = phoneNum;
				this.userInfo = userInfo;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showProgressDialog("请稍候...");
				// The progress dialog goes up before the confirmation closes, so the screen is not
				// left idle before the pool task starts.
				dialog.dismiss();

				// 先解除与当前平台的绑定， 再与指定的手机号绑定
				DDThreadPool.runThread(new ClearThirdPartyTask(this));
			}

			/**
			 * Runs clear3rd and bindPhone one after the other on the same pool thread, so the old
			 * link is always cleared before the new bind request goes out.
			 */
			class ClearThirdPartyTask implements  Runnable {
				final ConflictConfirmListener confirmListener;

				ClearThirdPartyTask(ConflictConfirmListener confirmListener) {
					this.confirmListener = confirmListener;
				}

				@Override
				public void run() {
					String urlParam = "&type=clear3rd";
					String content = "&phone=" + phoneNum + "&newimsi=" + CommonUtils.getIMSI()
							+ "&3rd=" + confirmListener.userInfo.getLoginTypeStr() +
							"&uid=" + confirmListener.userInfo.getUid();
					// The clear3rd response is ignored; bindPhone proceeds whether or not the
					// clear succeeded.
					HttpRequest.httpGetByte(urlParam, content);

					bindPhone(confirmListener.phoneNum, confirmListener.userInfo.getLoginTypeStr(),
							confirmListener.userInfo);
				}
			}
		}
	}

	/**
	 * Confirms unbinding and hands the network work to a pool thread through UnbindPhoneTask.
	 */
	class UnbindPhoneListener implements DialogInterface.OnClickListener {
		final UserInfo userInfo;
		final UserInfoEditActivity activity;

		UnbindPhoneListener(UserInfoEditActivity activity, UserInfo userInfo) {
			this.activity = activity;
			this.userInfo = userInfo;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Labels are switched right away on the click thread, before the server replies.
			bindButton.setText( "绑定手机");
			phoneText.setText("(无)");
			dialog.dismiss();
			DDThreadPool.runThread(new UnbindPhoneTask(this));
		}

		class UnbindPhoneTask implements Runnable {
			final UnbindPhoneListener unbindListener;

			UnbindPhoneTask(UnbindPhoneListener unbindListener) {
				this.unbindListener = unbindListener;
			}

			@Override
			public void run() {
				// The number, login type and UserInfo all come from the instance captured when the
				// confirm dialog was built.
				unbindListener.activity.unbindPhone(unbindListener.userInfo.getPhoneNum(),
						unbindListener.userInfo.getLoginTypeStr(), unbindListener.userInfo);
			}
		}
	}
}
