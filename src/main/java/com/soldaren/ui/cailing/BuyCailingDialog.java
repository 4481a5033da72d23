/*
 * Shows a purchase dialog for one RingData and places the order through either ChinaMobileUtils or
 * ChinaTelecomUtils, depending on the operator type fixed at construction. onCreate builds a
 * four-row read-only info list and prefills the phone number. It shows the SMS-code inputs only
 * for the ctcc type, and the buy button then branches to buyCmccCailing or buyCtccCailing.
 * setCailingInfo must be called before the dialog is shown, because the adapter and both buy paths
 * read ringData. One shared progressDialog field is only touched in runnables posted to handler.
 * Successful orders save preference flags and notify ring-change and cailing observers before the
 * dialog dismisses itself.
 */
package com.soldaren.ui.cailing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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

import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.ICailingObserver;
import com.soldaren.core.observers.IRingChangeObserver;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.SharedPref;
import com.soldaren.util.cmcc.CailingConfig;
import com.soldaren.util.cmcc.ChinaMobileUtils;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.widget.MelnodexAlertDialog;
import com.soldaren.util.widget.KwToast;
import com.soldaren.utils.cailing.RequestHandler;
import com.soldaren.utils.cailing.RequstResult;

import java.util.HashMap;

/**
 * 购买彩铃提示框
 */
public class BuyCailingDialog extends Dialog {
	private static final String TAG = BuyCailingDialog.class.getSimpleName();
	private Context context;
	private ImageButton closeButton; //关闭按钮
	private ListView cailingInfoList; //列表
	private Button buyButton;//购买彩铃按钮

	/**
	 * Shared by showProgress and dismissProgress; null means no progress dialog is on screen, and
	 * it is only read or written inside runnables posted to handler.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Supplied by the caller; every progress show and dismiss is posted to it, so they run in the
	 * order posted, and it is also handed on to SmsAuthDialog.
	 */
	private Handler handler;
	/**
	 * Fixed for the dialog's life; it picks the buy path, whether the code layout is visible, the
	 * tip and hint texts, and which price and validity fields the info list reads.
	 */
	private CailingConfig.Operator_Type operatorType;

	//电信才需要用到的UI
	private RelativeLayout randomKeyAuthLayout;
	private ImageButton getCodeButton;
	private EditText phoneEdit;
	private EditText codeEdit;
	private TextView tipsText;

	//要订购的彩铃
	private RingData ringData;
	/**
	 * Passed with listType to the favourite log call in the cmcc open-and-buy path; neither is
	 * read anywhere else.
	 */
	private String source;
	private ListType.LIST_TYPE listType;

	/**
	 * Only stores its arguments; views are looked up later in onCreate, so no view field is usable
	 * before the dialog is first shown.
	 */
	public BuyCailingDialog(Context context, int theme, Handler handler, CailingConfig.Operator_Type type) {
		super(context, theme);
		this.context = context;
		this.handler = handler;
		operatorType = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_buy_cailing);

		closeButton = (ImageButton)findViewById(R.id.buy_cailing_close);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setCanceledOnTouchOutside(true);

		cailingInfoList = (ListView)findViewById(R.id.cailing_info_list);
		cailingInfoList.setAdapter(new CailingInfoAdapter());
		// The list only displays the four info rows, so it is disabled to keep rows from reacting
		// to touches.
		cailingInfoList.setEnabled(false);

		buyButton = (Button)findViewById(R.id.buy_cailing);
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For cmcc the progress is shown here, before the request; for ctcc it is shown
				// inside buyCtccCailing only after the phone and code pass validation, so rejected
				// input never leaves a spinner open.
				if( operatorType == CailingConfig.Operator_Type.cmcc ) {
					showProgress("请稍候...");
					buyCmccCailing();
				}
				else if( operatorType == CailingConfig.Operator_Type.ctcc ) {
					buyCtccCailing();
				}
			}
		});

		codeEdit = (EditText)findViewById(R.id.et_phone_code);
		phoneEdit = (EditText)findViewById(R.id.et_phone_no);
		// A saved number wins over the account's number; buyCtccCailing writes this key, so the
		// last telecom number that passed validation is prefilled next time.
		String pnum = SharedPref.loadPrefString(context,"pref_phone_num","");
		if( !TextUtils.isEmpty(pnum)) {
			phoneEdit.setText(pnum);
		} else {
			if( !TextUtils.isEmpty(ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum()) ) {
				phoneEdit.setText(ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum());
			}
		}

		tipsText = (TextView) findViewById(R.id.buy_cailing_tips);

		randomKeyAuthLayout = (RelativeLayout)findViewById(R.id.random_key_auth_layout);
		// Only ctcc orders need a phone number plus SMS code, so the code layout is hidden for any
		// other operator type.
		if (operatorType == CailingConfig.Operator_Type.ctcc ) {
			randomKeyAuthLayout.setVisibility(View.VISIBLE);
			tipsText.setText(R.string.buy_cailing_hint_ctcc);
			phoneEdit.setHint(R.string.ctcc_num);
		} else {
			randomKeyAuthLayout.setVisibility(View.GONE);
			tipsText.setText(R.string.buy_cailing_hint_cmcc);
			phoneEdit.setHint(R.string.cmcc_num);
		}

		getCodeButton = (ImageButton) findViewById(R.id.btn_get_code);
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String no = phoneEdit.getText().toString();
				if (no != null && CommonUtils.isPhoneNum(phoneEdit.getText().toString())) {
					showProgress("请稍候...");
					// A validation code is requested only for ctcc; the code layout holding this
					// button is visible only for ctcc.
					if (operatorType == CailingConfig.Operator_Type.ctcc) {
						requestValidateCode(no);
					}
				}
				else {
					Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The flag is true exactly between onStart and onStop, that is while this dialog is
		// visible.
		PlayerService.setInSettingRingtone(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		PlayerService.setInSettingRingtone(false);
	}

	/**
	 * Must be called before show(): onCreate attaches the adapter, and its getView reads name,
	 * artist, price and validity from ringData.
	 */
	public void setCailingInfo(RingData data, String source, ListType.LIST_TYPE listType) {
		this.ringData = data;
		this.source = source;
		this.listType = listType;
	}

	/**
	 * 订购移动彩铃
	 */
	private void buyCmccCailing() {
		// Success and code 302011 both end in showBuySuccess and dismiss; the 302011 branch passes
		// false, so no library refresh is flagged. Code 301001 offers to open the service and buy
		// in one call. Codes 999003 and 999011 open an SMS auth dialog. Any other code shows the
		// server message.
		ChinaMobileUtils.getInstance(context).buyCailing(ringData.cid, new RequestHandler() {
			/**
			 * 订购彩铃失败后调用，根据错误码给出提示
			 */
			@Override
			public void onFailure(RequstResult.BaseResult result) {
				dismissProgress();
				String resCode = result.getResCode();

				// The progress was already dismissed above, so the confirm dialog and the
				// open-and-buy request that follows run without a spinner.
				if (resCode.equals("301001")) {
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("订购彩铃").setMessage("对不起，您还未开通中移动彩铃功能，是否立即开通(5元每月)并订购该彩铃？").setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The open-and-buy request uses the no-argument getInstance,
								// relying on the instance already created with context by the
								// first buy call.
								ChinaMobileUtils.getInstance().buyCailingWithOpen(ringData.cid, new RequestHandler() {
									@Override
									public void onFailure(RequstResult.BaseResult result) {
										super.onFailure(result);
										try {
											AlertDialog.Builder builder = new AlertDialog.Builder(context);
											builder.setTitle("订购彩铃").setMessage(result.getResMsg()).setPositiveButton("确认", null).show();
										} catch (Exception e) {
											StatisticsHelper.reportError(context, "AlertDialog Failed!");
										}
									}

									@Override
									public void onSuccess(RequstResult.BaseResult result) {
										super.onSuccess(result);
										showBuySuccess(true);
										dismiss();
									}
								});
								// Logged as soon as the user confirms, in parallel with the
								// open-and-buy request and whatever its result.
								HttpRequest.logFavorateAsyc(ringData.rid, 10,
										source, listType.toString());
							}
						}).setNegativeButton("否", null).show();
					} catch (Exception e) {
						StatisticsHelper.reportError(context, "AlertDialog Failed!");
					}
				} else if (resCode.equals("999003") || resCode.equals("999011")) {
					// 弹出短信验证对话框
					new SmsAuthDialog(context, R.style.MelnoDexDialog, handler, CailingConfig.Operator_Type.cmcc).show();
				} else if (resCode.equals("302011")) {
					// This code skips the error dialog and follows the success path, but passes
					// false so NeedUpdateCaiLingLib is not set and observers get no
					// onOrderCailing.
					showBuySuccess(false);
					dismiss();
				} else {
					String msg = result.getResMsg();
					// Code 303023 replaces the server message with a fixed local text; every other
					// code shows result.getResMsg() unchanged.
					if (resCode.equals("303023")) {
						msg = "中国移动提醒您，您的彩铃库已达到上限，建议您去\"彩铃管理\"清理部分不用的彩铃后，再重新购买。";
					}

					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("订购彩铃").setMessage(msg)
								.setPositiveButton("确认", null).show();
					} catch (Exception e) {
						StatisticsHelper.reportError(context, "AlertDialog Failed!");
					}

				}
			}

			/**
			 * 订购彩铃成功后调用
			 */
			@Override
			public void onSuccess(RequstResult.BaseResult result) {
				// dismissProgress is posted to handler, so the success alert built next can appear
				// before the spinner is actually removed.
				dismissProgress();
				showBuySuccess(true);
				dismiss();
			}
		});
	}

	/**
	 * 调用API购买彩铃
	 **/
	private void buyCtccCailing() {
		final String phone = phoneEdit.getText().toString();
		final String code = codeEdit.getText().toString();
		// Validation errors are shown on the fields themselves and return before any progress or
		// network call.
		if (phone == null || !CommonUtils.isPhoneNum(phone)) {
			phoneEdit.setError("请输入正确的手机号");
			return;
		}
		// Only the length is checked: any six-character input passes, digits or not.
		if (code == null || code.length() != 6) {
			codeEdit.setError("请输入正确的验证码");
			return;
		}

		// Saved only after both checks pass, so onCreate next time prefills a number that was well
		// formed.
		SharedPref.savePrefString(getContext(), "pref_phone_num", phone);

		// This one progress dialog stays up through openCheck and, when the service is open,
		// through the buy request in buyCtccCailingWithCode, which dismisses it.
		showProgress("请稍候...");

		// 1. 开通状态检测
		ChinaTelecomUtils.getInstance().openCheck(phone, new RequestHandler() {
			@Override
			public void onFailure(RequstResult.BaseResult result) {
				// 未开通或开通未完成
				super.onFailure(result);

				dismissProgress();
				DDLog.d(TAG, "ctcc, cailing is not open");
				// A wait_open state means opening is already in progress, so only a toast is shown
				// instead of offering to open again.
				if (ChinaTelecomUtils.getInstance().getCailingState(phone).equals(ChinaTelecomUtils.cailing_state.wait_open)) {
					KwToast.show("正在为您开通业务，请耐心等待一会儿.");
				}
				else {
					MelnodexAlertDialog.Builder builder = new MelnodexAlertDialog.Builder(context);
					builder.setTitle("订购彩铃")
							.setMessage("对不起，您还未开通彩铃功能，是否立即开通？")
							.setPositiveButton("是", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Opening from here does not resume the purchase; the user has
									// to tap buy again once the service is open.
									new MemberOpenDialog(context, R.style.MelnoDexDialog, CailingConfig.Operator_Type.ctcc, new MemberOpenDialog.MemberOpenCallback() {
										@Override
										public void onMemberOpen(MemberOpenDialog.MemberOpenCallback.CailingState state) {
											state.equals(MemberOpenDialog.MemberOpenCallback.CailingState.open);
										}
									}).show();
								}
							})
							.setNegativeButton("否", null)
							.create()
							.show();
				}
			}

			@Override
			public void onSuccess(RequstResult.BaseResult result) {
				// 已开通
				super.onSuccess(result);
				DDLog.d(TAG, "ctcc, cailing is open");
				// The code entered earlier is passed along unchanged; the spinner from
				// buyCtccCailing is still showing.
				buyCtccCailingWithCode(phone, code);
			}
		});
	}

	/**
	 * Either outcome shows a toast and removes the progress that the get-code click posted.
	 */
	private void requestValidateCode(String phone) {
		ChinaTelecomUtils.getInstance().getValidateCode(phone, new RequestHandler() {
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
	 * Used only by the cmcc path. The success alert is built on context, so it stays visible after
	 * this dialog dismisses. The cmcc default ring is set with an empty RequestHandler, so its
	 * result is not reported. The cid is also saved as DEFAULT_CAILING_ID and ring-change
	 * observers are notified.
	 */
	private void showBuySuccess(boolean needUpdateLib) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("订购彩铃").setMessage("恭喜，订购成功，已帮您设置为默认彩铃").setPositiveButton("确认", null).show();
		} catch (Exception e) {
			StatisticsHelper.reportError(context, "AlertDialog Failed!");
		}

		ChinaMobileUtils.getInstance(context).setDefaultRing(ringData.cid, new RequestHandler());
		SharedPref.savePrefString(context, "DEFAULT_CAILING_ID", ringData.cid);
		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_RING_CHANGE, new MessageManager.Caller<IRingChangeObserver>(){
			@Override
			public void call() {
				ob.onRingtoneChanged(16, ringData);
			}
		});

		// True after a real purchase, false when the server code 302011 takes the success path;
		// only true sets NeedUpdateCaiLingLib and notifies cailing observers.
		if( needUpdateLib ) {
			// 需要更新彩铃库
			SharedPref.savePrefInt(context, "NeedUpdateCaiLingLib", 1);
			MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_CAILING, new MessageManager.Caller<ICailingObserver>(){
				@Override
				public void call() {
					ob.onOrderCailing();
				}
			});
		}
	}

	private void buyCtccCailingWithCode(final String phone, String vcode) {
		// For ctcid 123 and phone 13800000000 this builds "&ctcid=123&phone=13800000000", which is
		// passed along with the buy request.
		String backinfo = "&ctcid="+ringData.ctcid + "&phone="+phone;
		ChinaTelecomUtils.getInstance().buyCailing(ringData.ctcid, phone, vcode, backinfo, new RequestHandler() {
			@Override
			public void onFailure(RequstResult.BaseResult result) {
				super.onFailure(result);
				// The progress is removed and the failure, with its code and message, is reported
				// as a CT_BUY_CAILING event before the error alert.
				dismissProgress();

				HashMap<String, String> map = new HashMap<>();
				map.put("res", "fail, code:" + result.getResCode() + ", msg:" + result.getResMsg());
				StatisticsHelper.onEvent(context,"CT_BUY_CAILING",map);

				new AlertDialog.Builder(context)
						.setTitle("订购彩铃")
						.setMessage("购买失败," + result.getResMsg())
						.setPositiveButton("确定", null)
						.show();
				}

			@Override
			public void onSuccess(RequstResult.BaseResult result) {
				super.onSuccess(result);

				DDLog.d(TAG, "ctcc, onSuccess");

				dismissProgress();

				// Unlike the cmcc path, the ctcc path always flags the library for refresh and
				// notifies both observer types after a purchase.
				SharedPref.savePrefInt(context, "NeedUpdateCaiLingLib", 1);
				MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_RING_CHANGE, new MessageManager.Caller<IRingChangeObserver>(){
					@Override
					public void call() {
						ob.onRingtoneChanged(16, ringData);
					}
				});

				MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_CAILING, new MessageManager.Caller<ICailingObserver>(){
					@Override
					public void call() {
						ob.onOrderCailing();
					}
				});

				HashMap<String, String> map = new HashMap<>();
				map.put("res", "success");
				StatisticsHelper.onEvent(context,"CT_BUY_CAILING",map);

				// The ctcc default ring result is shown in its own alert built on context, so
				// either message appears after this dialog has already dismissed.
				ChinaTelecomUtils.getInstance().setDefaultRing(phone, ringData.ctcid, new RequestHandler(){
					@Override
					public void onFailure(RequstResult.BaseResult result) {
						//设置默认彩铃失败后调用，显示错误码和错误信息
						new AlertDialog.Builder(context)
								.setTitle("订购彩铃")
								.setMessage("订购失败,code:" + result.getResCode() + " msg:" + result.getResMsg())
								.setPositiveButton("确认", null)
								.show();

						super.onFailure(result);
					}

					@Override
					public void onSuccess(RequstResult.BaseResult result) {
						//设置默认彩铃成功后调用
						super.onSuccess(result);

						new AlertDialog.Builder(context)
								.setTitle("订购彩铃")
								.setMessage("订购成功,已自动设置为您的当前彩铃.")
								.setPositiveButton("确认", null)
								.show();
					}
				});

				// Called right after starting setDefaultRing, without waiting for it, so the
				// dialog closes as soon as the purchase itself succeeds.
				dismiss();

			}
		});
	}

	/**
	 * A call while progressDialog is non-null does nothing, so a second message is ignored until
	 * dismissProgress has run and cleared the field.
	 */
	void showProgress(final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(context);
					progressDialog.setMessage(msg);
					progressDialog.setIndeterminate(false);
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
					// Clearing the field lets the next showProgress create a fresh dialog.
					progressDialog = null;
				}
			}
		});
	}

	/**
	 * A fixed four-row table: song name, artist, price and validity, each read from ringData on
	 * every getView call.
	 */
	private class CailingInfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Always four rows, matching cases 0 to 3 in getView.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// A new row is inflated on every call and convertView is not reused, which is enough
			// for a fixed list of four rows.
			view = getLayoutInflater().inflate(R.layout.listitem_buy_cailing, null);
			TextView desView = (TextView)view.findViewById(R.id.cailing_info_des);
			TextView contentView = (TextView)view.findViewById(R.id.cailing_info_content);
			switch (position) {
				case 0:
					desView.setText("歌曲名");
					contentView.setText(ringData.name);
					break;
				case 1:
					desView.setText("歌   手");
					contentView.setText(ringData.artist);
					break;
				case 2:
					desView.setText("彩铃价格");
					// Prices are whole hundredths: 200 becomes 2.0 and shows "2.0元", ctprice 150
					// gives "1.5元", and 0 shows the free text instead of a number.
					int price = 200; //设置默认价格为2元，
					if( operatorType == CailingConfig.Operator_Type.cmcc ) {
						price = ringData.price;
					}
					else if( operatorType == CailingConfig.Operator_Type.ctcc) {
						price = ringData.ctprice;
					}
					String priceStr;
					if (price == 0) {
						priceStr = "免费";
					} else {
						double dprice = (float) price;
						dprice = dprice / 100;
						priceStr = dprice + "元";
					}
					contentView.setText(priceStr);
					break;
				case 3:
					desView.setText("有效期");
					// Picks the validity text for the operator type; an empty or null value is
					// replaced by a fixed fallback string so the row is never blank.
					String validperId = "";
					if( operatorType == CailingConfig.Operator_Type.cmcc ) {
						validperId = ringData.valid;
					}
					else if( operatorType == CailingConfig.Operator_Type.ctcc) {
						validperId = ringData.ctvalid;
					}
					if( TextUtils.isEmpty(validperId)) {
						validperId = "2017-06-30";
					}
					contentView.setText(validperId);
					break;
			}
			return view;
		}
	}
}
