/*
 * Lets the user give the cailing described by the RingData extra to another phone number, or
 * exchange points for a free one, with the path chosen by the operator type passed in the intent.
 * onCreate reads the intent extras, builds the views and routes the buy button: cmcc goes to
 * exchangeFreeCailing or giveCailingCmcc, and ctcc goes to confirmCtccGive, which starts the
 * OpenCheckHandler chain that ends in giveCailingViaTelecom. The contact picker fills the
 * recipient field through onActivityResult. showProgress, dismissProgress and showToast post to
 * one Handler, so the shared progressDialog field is only touched on that Handler's thread, and
 * the request callbacks rely on them to clear the spinner.
 */
package com.soldaren.ui.cailing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseActivity;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.SharedPref;
import com.soldaren.util.cmcc.CailingConfig;
import com.soldaren.util.cmcc.ChinaMobileUtils;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.widget.KwToast;
import com.soldaren.utils.cailing.RequestHandler;
import com.soldaren.utils.cailing.RequstResult;

import java.util.ArrayList;

public class GiveCailingActivity extends BaseActivity {

	/**
	 * Package-visible so that OpenCheckHandler and GiveAfterCheckHandler log under the same tag.
	 */
	static final String TAG = GiveCailingActivity.class.getSimpleName();
	/**
	 * Result code set by exchangeFreeCailing after a successful free exchange, so the starting
	 * activity can tell a completed exchange from a plain close.
	 */
	public static final int FREE_RING_SUC = 100;
	private String listId;
	private String listType;
	private RingData ringData;
	/**
	 * True when the intent asks for a points exchange; it retitles the screen and button, switches
	 * the price row to the points text, and on cmcc sends the buy button to exchangeFreeCailing.
	 */
	private boolean freeRing;
	/**
	 * Points cost shown in the price row when freeRing is set; it defaults to 500 if the extra is
	 * missing.
	 */
	private int appPoints;
	/**
	 * Lets onActivityResult pick out results from the contact picker started by contactButton.
	 */
	private static final int CONTACT_REQUEST_CODE = 780621;
	/**
	 * Numbers collected from the last picked contact; the list is rebuilt on every
	 * onActivityResult.
	 */
	private ArrayList<String> contacts = new ArrayList<>();
	private TextView titleView;
	private ImageButton closeButton;
	private ImageButton contactButton;
	private EditText recipientPhoneEdit; // 要赠送的手机号
	private ListView infoList;
	private Button buyButton;
	private RelativeLayout randomKeyAuthLayout;
	private EditText phoneCodeEdit; // 验证码
	private EditText myPhoneEdit;   // 我的（本机）手机号
	private ImageButton getCodeButton; // 获取验证码button
	/**
	 * Set once in onCreate from the integer extra, then read by the layout setup, the get-code
	 * button and the buy button.
	 */
	private CailingConfig.Operator_Type operatorType;    // 运营商类型

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		// Cleared before the request check, so any result, even one from another request, empties
		// the list.
		contacts.clear();


		if (reqCode == CONTACT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			// The picked contact URI yields one row holding the contact id, the has-number flag
			// and the display name.
			Cursor cursor = managedQuery(data.getData(), null, null, null, null);
			String myName = "";
			if (cursor.moveToFirst()) {
				String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
				String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				// Only the string "1" leads to the phone query; any other value leaves contacts
				// empty, so no field is filled and no chooser opens.
				if (hasPhone.equalsIgnoreCase("1")) {
					// Selects every phone row whose CONTACT_ID equals the picked id, with the id
					// appended straight into the selection text.
					Cursor phones = getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
					if (phones != null) {
						if (phones.moveToFirst()) {
							String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							DDLog.d(TAG, "number is:" + number);
							// Null or empty numbers are skipped, so they never reach the field or
							// the chooser.
							if (number != null && number.length() > 0) {
								contacts.add(number);
							}

							while (phones.moveToNext()) {
								number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								DDLog.d(TAG, "number is:" + number);
								if (number != null && number.length() > 0) {
									contacts.add(number);
								}
							}
						}
						phones.close();
					}
				}

				// Read whether or not a number was found; it becomes the chooser title.
				myName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				DDLog.d(TAG, "name is:" + myName);
			}
			// One number fills the field at once, several open a chooser, and none leaves the
			// field unchanged.
			if (contacts.size() == 1) {
				String phoneNum = contacts.get(0);
				if (phoneNum != null) {
					// Spaces and dashes are removed, so "138 1234-5678" becomes "13812345678".
					phoneNum = phoneNum.trim().replace(" ", "");
					phoneNum = phoneNum.trim().replace("-", "");
				}
				this.recipientPhoneEdit.setText(phoneNum);
			} else if (contacts.size() > 1) {

				// Copied into a final array so the click listener can index the chosen number by
				// which.
				final String[] numbers = new String[contacts.size()];
				for (int i = 0; i < contacts.size(); ++i) {
					numbers[i] = contacts.get(i);
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// The first number is preselected, but the field only changes when an item is
				// tapped.
				builder.setTitle(myName).setSingleChoiceItems(numbers, 0,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								String phoneNum = numbers[which];
								if (phoneNum != null) {
									phoneNum = phoneNum.trim().replace(" ", "");
									phoneNum = phoneNum.trim().replace("-", "");
								}
								recipientPhoneEdit.setText(phoneNum);
							}
						}).show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate and cleared in onDestroy, so the flag stays on for the
		// activity's whole life.
		PlayerService.setInSettingRingtone(true);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		DDLog.d(TAG, "intent = " + intent);
		if(intent != null) {
			listId = intent.getStringExtra("listid");
			listType = intent.getStringExtra("listtype");
			DDLog.d(TAG, "mListId = " + listId);

			// The intent must carry extras holding a "ringdata" parcelable, because the log lines
			// below and the info list read its fields.
			ringData = (RingData)intent.getExtras().getParcelable("ringdata");
			freeRing = intent.getBooleanExtra("freering", false);
			appPoints = intent.getIntExtra("apppoints", 500);
			// Mapping: 0 or a missing extra gives cmcc, 1 gives ctcc, and any other value, such as
			// 2 or -1, gives cucc.
			int operatorInt = intent.getIntExtra("operator_type", 0);
			if (operatorInt == 0) {
				this.operatorType = CailingConfig.Operator_Type.cmcc;
			} else if (operatorInt == 1) {
				this.operatorType = CailingConfig.Operator_Type.ctcc;
			} else {
				this.operatorType = CailingConfig.Operator_Type.cucc;
			}

			DDLog.d(TAG, "operator type:" + this.operatorType);
			DDLog.d(TAG, "name = " + ringData.name);
			DDLog.d(TAG, "artist = " + ringData.artist);
			DDLog.d(TAG, "rid = " + ringData.rid);
			DDLog.d(TAG, "low aac bitrate = " + ringData.lowAACBitrate);
			DDLog.d(TAG, "price = " + ringData.price);
			DDLog.d(TAG, "high aac url = " + ringData.highAACURL);
		}
		setContentView(R.layout.dialog_give_cailing);

		titleView = (TextView) this.findViewById(R.id.give_cailing_title);
		if (this.freeRing) {
			titleView.setText("积分兑换彩铃");
		}

		closeButton = (ImageButton)this.findViewById(R.id.buy_cailing_close);
		closeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		infoList = (ListView) findViewById(R.id.cailing_info_list);
		infoList.setAdapter(new CailingInfoAdapter());
		// Disabled so the four info rows only display and don't react to taps.
		infoList.setEnabled(false);

		recipientPhoneEdit = (EditText) findViewById(R.id.give_cailing_phone_num);
		randomKeyAuthLayout = (RelativeLayout) findViewById(R.id.random_key_auth_layout);
		if (this.operatorType == CailingConfig.Operator_Type.ctcc) {    // 电信赠送需要随机密钥
			randomKeyAuthLayout.setVisibility(View.VISIBLE);
		} else {
			randomKeyAuthLayout.setVisibility(View.GONE);
		}
		phoneCodeEdit = (EditText) findViewById(R.id.et_phone_code);
		myPhoneEdit = (EditText) findViewById(R.id.et_phone_no);
		// The number saved by confirmCtccGive is loaded here, so the own-number field is prefilled
		// on later visits.
		String phoneNum = SharedPref.loadPrefString(getApplicationContext(), "pref_phone_num", "");
		if (!TextUtils.isEmpty(phoneNum)) {
			myPhoneEdit.setText(phoneNum);
		}
		getCodeButton = (ImageButton) findViewById(R.id.btn_get_code);
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNum = myPhoneEdit.getText().toString();
				// An invalid own number shows this toast for every operator, because the check
				// runs before the operator test.
				if (phoneNum == null || !CommonUtils.isPhoneNum(myPhoneEdit.getText().toString())) {
					Toast.makeText(GiveCailingActivity.this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
				} else {
					// The progress dialog is shown only for ctcc, the one operator that sends a
					// request here, whose callbacks dismiss it.
					if (operatorType == CailingConfig.Operator_Type.ctcc) {
						showProgress("请稍候...");
						requestValidateCode(phoneNum);
					}
				}
			}
		});

		contactButton = (ImageButton)findViewById(R.id.give_cailing_open_contact);
		contactButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Opens the system contact picker; its result comes back to onActivityResult under
				// CONTACT_REQUEST_CODE.
				Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(contactIntent, CONTACT_REQUEST_CODE);
			}
		});
		buyButton = (Button) findViewById(R.id.buy_cailing);
		if (this.freeRing) {
			buyButton.setText("免费兑换彩铃");
		}
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cucc matches no branch, so the button does nothing for that operator; freeRing
				// only changes the path on cmcc.
				if (operatorType == CailingConfig.Operator_Type.cmcc) {
					if (freeRing) {
						exchangeFreeCailing();
					} else {
						giveCailingCmcc();
					}
				} else if (operatorType == CailingConfig.Operator_Type.ctcc) {
					confirmCtccGive();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Clears the flag set at the start of onCreate.
		PlayerService.setInSettingRingtone(false);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and returns true so the event goes no further; other keys get
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void requestValidateCode(String phoneNumber) {
		// Both callbacks dismiss the progress dialog that the get-code click showed before calling
		// this method.
		ChinaTelecomUtils.getInstance().getValidateCode(phoneNumber, new RequestHandler() {

			@Override
			public void onFailure(RequstResult.BaseResult result) {
				super.onFailure(result);
				KwToast.show("获取短信验证码失败，请重试");
				dismissProgress();
			}

			@Override
			public void onSuccess(RequstResult.BaseResult result) {
				super.onSuccess(result);
				KwToast.show("验证码短信已发出，请注意查收");
				dismissProgress();
			}
		});
	}

	/**
	 * 确认电信赠送逻辑
	 */
	private void confirmCtccGive() {
		String myNumberString = myPhoneEdit.getText().toString();
		String toNumberString = recipientPhoneEdit.getText().toString();
		String validateCode = phoneCodeEdit.getText().toString();
		// Checks run in the order own number, recipient, code; the first failure marks its field
		// with an error and stops, so only one error shows at a time.
		if (myNumberString == null || !CommonUtils.isPhoneNum(myNumberString)) {
			myPhoneEdit.setError("正确输入您的手机号");
			return;
		}

		if (toNumberString == null || !CommonUtils.isPhoneNum(toNumberString)) {
			recipientPhoneEdit.setError("正确输入被赠送者的手机号");
			return;
		}

		// The code must be exactly six characters long; its content is not checked here.
		if (validateCode == null || validateCode.length() != 6) {
			phoneCodeEdit.setError("请输入正确的验证码");
			return;
		}

		// 保存手机号，下次自动填空
		SharedPref.savePrefString(this, "pref_phone_num", myNumberString);
		// This spinner stays up through both openCheck calls and is dismissed only by a failure in
		// either check or by the giveCailingViaTelecom callbacks.
		showProgress("请稍候...");
		// The first check is on the sender's own number; OpenCheckHandler carries the recipient
		// and code on to the recipient check and the gift call.
		ChinaTelecomUtils.getInstance().openCheck(myNumberString, new OpenCheckHandler(this, toNumberString, myNumberString, validateCode));
	}

	private void exchangeFreeCailing() {
		String phoneNum = this.recipientPhoneEdit.getText().toString();
		// With an empty recipient field the exchange targets the number CommonUtils.getPhoneNum
		// returns, and that number must still pass isPhoneNum.
		if (TextUtils.isEmpty(phoneNum)) {
			phoneNum = CommonUtils.getPhoneNum();
		}
		if (CommonUtils.isPhoneNum(phoneNum)) {
			showProgress("请稍候...");
			ChinaMobileUtils ctclUtils = ChinaMobileUtils.getInstance(this);
			ctclUtils.getFreeCailing(phoneNum, ringData.cid, new RequestHandler() {
				@Override
				public void onFailure(RequstResult.BaseResult result) {
					dismissProgress();
					String errMsg = result.getResMsg();
					String retCode = result.getResCode();
					// Code "301001" leads to an offer to open the cmcc service through
					// MemberOpenDialog; any other code shows the server message as it is.
					if (retCode.equals("301001")) {
						// Any exception thrown while building or showing the dialog is reported
						// through StatisticsHelper instead of propagating.
						try {
							new AlertDialog.Builder(GiveCailingActivity.this).setTitle("赠送彩铃").setMessage("对不起，您还未开通中移动彩铃功能，是否立即开通？")
									.setPositiveButton("是", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											MemberOpenDialog dlg = new MemberOpenDialog(GiveCailingActivity.this, R.style.MelnoDexDialog, CailingConfig.Operator_Type.cmcc, null);
											dlg.show();
// 用户点击“是”执行此句
											HttpRequest.logFavorateAsyc(ringData.rid, 10, listId, listType);
										}
									}).setNegativeButton("否", null).show();
						} catch (Exception e) {
							StatisticsHelper.reportError(GiveCailingActivity.this, "AlertDialog Failed!");
						}
					} else {
						try {
							new AlertDialog.Builder(GiveCailingActivity.this).setTitle("免费兑换彩铃").setMessage(errMsg).setPositiveButton("确认", null)
									.show();
						} catch (Exception e) {
							StatisticsHelper.reportError(GiveCailingActivity.this, "AlertDialog Failed!");
						}
					}
				}

				@Override
				public void onSuccess(RequstResult.BaseResult result) {
					dismissProgress();
					// The success dialog is shown before setDefaultRing is requested, and
					// setResult runs without waiting for that request.
					try {
						new AlertDialog.Builder(GiveCailingActivity.this).setTitle("兑换彩铃").setMessage("兑换彩铃成功，谢谢使用")
								.setPositiveButton("确认", null).show();
					} catch (Exception e) {
						StatisticsHelper.reportError(GiveCailingActivity.this, "AlertDialog Failed!");
					}
					ChinaMobileUtils ctclUtils = ChinaMobileUtils.getInstance();
					// Sets the exchanged ring as the default; only success gives feedback, and a
					// failure passes silently here.
					ctclUtils.setDefaultRing(ringData.cid, new RequestHandler() {
						@Override
						public void onFailure(RequstResult.BaseResult result) {
							super.onFailure(result);
						}

						@Override
						public void onSuccess(RequstResult.BaseResult result) {
							super.onSuccess(result);
							Toast.makeText(GiveCailingActivity.this, "彩铃 " + ringData.name + " 已经设置您的当前彩铃！", Toast.LENGTH_LONG).show();
						}
					});
					// The activity stays open; the caller receives FREE_RING_SUC only when this
					// activity later finishes.
					setResult(FREE_RING_SUC);
				}
			});
		} else {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
		}
	}

	private void giveCailingCmcc() {
		// Unlike exchangeFreeCailing, this path has no fallback number; the field text goes to
		// isPhoneNum as typed.
		String phoneNum = this.recipientPhoneEdit.getText().toString();
		if (CommonUtils.isPhoneNum(phoneNum)) {
			showProgress("请稍候...");
			ChinaMobileUtils ctclUtils = ChinaMobileUtils.getInstance(this);
			ctclUtils.giveCailing(phoneNum, ringData.cid, new RequestHandler() {
				@Override
				public void onFailure(RequstResult.BaseResult result) {
					dismissProgress();
					String errMsg = result.getResMsg();
					String retCode = result.getResCode();
					if (retCode.equals("301001")) {
						try {
							new AlertDialog.Builder(GiveCailingActivity.this).setTitle("赠送彩铃").setMessage("对不起，您还未开通中移动彩铃功能，是否立即开通？")
									.setPositiveButton("是", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											MemberOpenDialog dlg = new MemberOpenDialog(GiveCailingActivity.this, R.style.MelnoDexDialog, CailingConfig.Operator_Type.cmcc, null);
											dlg.show();
// 用户点击“是”执行此句
											HttpRequest.logFavorateAsyc(ringData.rid, 10, listId, listType);
										}
									}).setNegativeButton("否", null).show();
						} catch (Exception e) {
							StatisticsHelper.reportError(GiveCailingActivity.this, "AlertDialog Failed!");
						}
					} else {
						// For "999002" the ring id is also reported through logMediaOffline before
						// the usual error dialog.
						if(retCode.equals("999002")) {
							int rid = 0;
							try {
								// A non-numeric rid leaves rid at 0, so logMediaOffline then gets
								// 0.
								rid = Integer.valueOf(ringData.rid);
							}catch (NumberFormatException e) {
								e.printStackTrace();
							}
							HttpRequest.logMediaOffline(rid);
						}

						try {
							new AlertDialog.Builder(GiveCailingActivity.this).setTitle("赠送彩铃").setMessage(errMsg).setPositiveButton("确认", null)
									.show();
						} catch (Exception e) {
							StatisticsHelper.reportError(GiveCailingActivity.this, "AlertDialog Failed!");
						}
					}
				}

				@Override
				public void onSuccess(RequstResult.BaseResult result) {
					dismissProgress();
					try {
						// Confirming this dialog finishes the activity through
						// CloseOnClickListener, while the free-exchange success dialog leaves it
						// open.
						new AlertDialog.Builder(GiveCailingActivity.this).setTitle("赠送彩铃").setMessage("赠送彩铃成功，谢谢使用")
								.setPositiveButton("确认", new CloseOnClickListener()).show();
					} catch (Exception e) {
						StatisticsHelper.reportError(GiveCailingActivity.this, "AlertDialog Failed!");
					}
				}
			});
		} else {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Used by both gift success dialogs to close the activity once the user confirms.
	 */
	private class CloseOnClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	}

	/**
	 * Feeds a fixed four-row table of name, artist, price and validity built from ringData, with
	 * the row chosen by position.
	 */
	private class CailingInfoAdapter extends BaseAdapter {
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			convertView = getLayoutInflater().inflate(R.layout.listitem_buy_cailing, null);
			TextView titleView = (TextView) convertView.findViewById(R.id.cailing_info_des);
			TextView contentView = (TextView) convertView.findViewById(R.id.cailing_info_content);
			switch(pos) {
				case 0:
					titleView.setText("歌曲名");
					contentView.setText(ringData.name);
					break;
				case 1:
					titleView.setText("歌   手");
					contentView.setText(ringData.artist);
					break;
				case 2:
					titleView.setText("彩铃价格");
					int price = ringData.price;
					String priceString = null;
					if( price == 0){
						priceString = "免费";
					} else {
						// The price is divided by 100 before 元 is appended, so 150 gives "1.5元"; 0
						// took the 免费 branch above.
						priceString = (float) price/100.0 + "元";
					}
					// In points mode the row ignores ringData.price and shows the fixed text with
					// appPoints, for example 500 points.
					if (freeRing) {
						contentView.setText(Html.fromHtml("2元 <font color=\"#68ad2e\">(" + appPoints + "个积分兑换)</font>"));
					} else {
						contentView.setText(priceString);
					}
					break;
				case 3:
					titleView.setText("有效期");
					// An empty valid string shows a fixed fallback text instead of a blank.
					contentView.setText(ringData.valid.equals("") ? "2016-06-30" : ringData.valid);
					break;
			}
			return convertView;
		}

		@Override
		public int getCount() {
			// Matches the four cases in getView; any position beyond them would get an inflated
			// row with nothing set.
			return 4;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Created while the activity is being built, so it is bound to that thread's looper and the
	 * posts below run there.
	 */
	private Handler handler = new Handler();
	/**
	 * Shared by showProgress and dismissProgress; a non-null value means a spinner is showing.
	 */
	private ProgressDialog progressDialog = null;


	void showToast(final String msg) {
		// Posting lets request callbacks call this from any thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(GiveCailingActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Last step of the telecom chain, called by GiveAfterCheckHandler once both numbers pass; its
	 * callbacks close the spinner left up since confirmCtccGive.
	 */
	final void giveCailingViaTelecom(String number, String toNumber, String validateCode) {
		// For example, ctcid "42" and number "18900000000" give "&ctcid=42&phone=18900000000".
		String extra = "&ctcid=" + this.ringData.ctcid + "&phone=" + number;
		ChinaTelecomUtils.getInstance().giveCailing(number, toNumber, this.ringData.ctcid, validateCode, extra, new RequestHandler() {
			@Override
			public void onFailure(RequstResult.BaseResult result) {
				super.onFailure(result);
				dismissProgress();
				DDLog.d(TAG, "赠送失败， code:" + result.getResCode() + " , msg:" + result.getResMsg());
				AlertDialog.Builder builder = new AlertDialog.Builder(GiveCailingActivity.this);
				builder.setTitle("赠送彩铃")
						.setMessage("赠送彩铃失败！ 原因:" + result.getResMsg() + ", code:" + result.getResCode()).setPositiveButton("确认", null).show();
			}

			@Override
			public void onSuccess(RequstResult.BaseResult result) {
				super.onSuccess(result);
				dismissProgress();
				DDLog.d(TAG, "赠送成功");
				AlertDialog.Builder builder = new AlertDialog.Builder(GiveCailingActivity.this);
				builder.setTitle("赠送彩铃")
						.setMessage("赠送彩铃成功，谢谢使用").setPositiveButton("确认", new CloseOnClickListener()).show();
			}
		});
	}


	void showProgress(final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A second call while a spinner is showing keeps the first dialog and its message.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(GiveCailingActivity.this);
					progressDialog.setMessage(msg);
					progressDialog.setIndeterminate(false);
					// Not cancelable, so only dismissProgress removes it; each path that shows it
					// must end in a dismiss.
					progressDialog.setCancelable(false);
					progressDialog.show();
				}
			}
		});
	}

	void dismissProgress() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					// Cleared so the next showProgress creates a fresh dialog.
					progressDialog = null;
				}
			}
		});
	}
}
