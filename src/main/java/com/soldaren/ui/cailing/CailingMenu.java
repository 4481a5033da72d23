/*
 * Shows a popup menu for one ringtone with actions to order it, give it, manage ringtones and,
 * when the server config enables it, get one free. The order, give and manage actions first check
 * the mobile operator SDK state, and open a membership flow the same way. If the SDK is ready they
 * run at once; if it is still initializing they show a toast. Otherwise they store the action in
 * pendingAction and start SDK init. Init runs on MenuHandler after a 3-second delay. On success it
 * replays the stored action; on failure it opens an SMS auth dialog that receives the same
 * handler, and the public PHONE_SUC/PHONE_FAIL messages replay the action or report failure.
 */
package com.soldaren.ui.cailing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.soldaren.App;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.DDLog;
import com.soldaren.ringtone.R;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.SharedPref;
import com.soldaren.util.cmcc.CailingConfig;
import com.soldaren.util.cmcc.ChinaMobileUtils;
import com.soldaren.utils.cailing.RequestHandler;
import com.soldaren.utils.cailing.RequstResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 彩铃按钮菜单
 *
 */
public class CailingMenu extends PopupWindow {
    private static final String TAG = CailingMenu.class.getSimpleName();
    /**
     * Set by newInstance, so isActive only reports on the most recently created menu; it is never
     * cleared here.
     */
    private static CailingMenu instance = null;
	/**
	 * Flipped by toggle and forced back to false by the dismiss listener, so a menu closed by an
	 * item click or dismiss() opens again on the next toggle instead of closing.
	 */
	boolean menuOpen = false;
	private ListView listView = null;
	private Context context = null;
	private View menuView = null;
	/**
	 * These labels are both the displayed text and the keys the click listener compares against,
	 * so renaming one changes which action a row runs.
	 */
	private final String buyText = "订购彩铃";
	private final String giveText = "赠送彩铃";
	private final String manageText = "管理彩铃";
	private final String freeText = "免费获取彩铃";
	/**
	 * MSG_INIT_CMSDK is only sent internally by the startSdkInit timer; the two public codes can
	 * be sent by dialogs that are given this handler.
	 */
	private static final int MSG_INIT_CMSDK = 1;
	public static final int MSG_INIT_CMSDK_PHONE_SUC = 2;
	public static final int MSG_INIT_CMSDK_PHONE_FAIL = 3;

	// 要操作的铃声数据项
	private RingData ringData = null;
	/**
	 * Refreshed on every toggle call, even when closing, and forwarded to the buy dialog, the give
	 * activity and the favorite log calls.
	 */
	private String listId;
    private ListType.LIST_TYPE listType;
    // 等待的操作，当弹出验证码dialog后，可以等待用户操作成功后立即进行该操作
    private enum PendingAction {none, buy, give, manage, openMem, checkState, toggleMenu};

	/**
	 * Created during field initialization, so the no-argument Handler binds to the looper of the
	 * thread constructing the menu; all posted dialog work and SDK callbacks run there.
	 */
	private MenuHandler handler = new MenuHandler();

    private void placeholder() {}

    /**
     * 判断CailingMenu是否显示
     * @return
     */
    public static boolean isActive() {
        if (instance == null) {
            return false;
        }
        return instance.isShowing();
    }

    /**
     * Same three-way state check as the other actions: show the membership dialog when the SDK is
     * ready, toast while it initializes, otherwise remember openMem and start init so the success
     * path calls this again. The context must be an Activity or the cast throws.
     */
    private void openMembership() {
        if (ChinaMobileUtils.getInstance(context).getInitState() == ChinaMobileUtils.InitState.success) {
            if (!((Activity)context).isFinishing()) {
                MemberOpenDialog memberOpenDialog = new MemberOpenDialog(context, R.style.MelnoDexDialog, CailingConfig.Operator_Type.cmcc, null);
                memberOpenDialog.show();
            } else {
                DDLog.e(TAG, "fuck, main activity is finishing");
            }
        } else if (ChinaMobileUtils.getInstance(context).getInitState() == ChinaMobileUtils.InitState.initializing) {
            DDLog.i(TAG, "开通彩铃，移动sdk正在初始化，提示稍后再试");
            Toast toast = Toast.makeText(context, "中国移动彩铃业务正在初始化，请稍后再试", Toast.LENGTH_SHORT);
            toast.show();
        } else {
            DDLog.i(TAG, "开通彩铃，准备初始化移动sdk");
            pendingAction = PendingAction.openMem;
            startSdkInit();
        }
    }

	/**
	 * Read by both success paths in MenuHandler to decide which action to resume after init; each
	 * action sets it just before calling startSdkInit.
	 */
	private PendingAction pendingAction = PendingAction.none;

	/**
	 * Replaces the static instance each time, so an older menu stops being tracked by isActive.
	 */
	public static CailingMenu newInstance(Context context) {
		CailingMenu ret = new CailingMenu(context);
		instance = ret;
		return ret;
	}

	public Context getContext() {
		return context;
	}

    /**
     * 显示操作按钮菜单
     * @param parent 按钮的父view
     * @param ring 菜单对应的ring
     * @param listid ring所在的list
     * @param listtype ring所在的list的type
     */
	public void toggle(View parent, RingData ring, final String listid, final ListType.LIST_TYPE listtype) {
        // With no parent to anchor to or no ring, the call does nothing and the open state is left
        // unchanged.
        if (parent == null || ring == null) {
            return;
        }

        if (ChinaMobileUtils.getInstance(context).getInitState() == ChinaMobileUtils.InitState.success) {
            placeholder();
        }

		menuOpen = !menuOpen;

        listId = listid;
        listType = listtype;

		// Opening stores the ring before update() and showAsDropDown, so item clicks act on this
		// ring; closing just dismisses, which also resets menuOpen via the listener.
		if (menuOpen) {
			this.ringData = ring;
			update();
			this.showAsDropDown(parent);
		} else {
			dismiss();
		}
	}

	/**
	 * 开始移动彩铃SDK初始化
	 */
	private void startSdkInit() {
        DDLog.d(TAG, "准备初始化移动sdk");

        if (context == null) {
            return;
        }

        // The SMS notice is shown first; the delayed message below then starts init, giving the
        // user 3000 ms to read it.
        showSmsProgressDialog();

		// 显示等待窗口，稍后发送初始化消息
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
                // The TimerTask runs on the Timer's own background thread, so init is handed back
                // to the handler's thread through a message instead of being called directly.
                if (context == null) {
                    return;
                }

				// 尝试初始化SDK
				handler.sendEmptyMessage(MSG_INIT_CMSDK);
			}
		}, 3000);// 3秒后执行
	}

	/**
	 * 订购彩铃
	 */
	private void buyCailing() {
        DDLog.i(TAG, "订购彩铃");

        // Nothing happens when CommonUtils.canShowCMCailing() is false, and no toast is shown in
        // that case.
        if (CommonUtils.canShowCMCailing()) {
            if (ChinaMobileUtils.getInstance(context).getInitState() == ChinaMobileUtils.InitState.success) { // 直接开始业务
                DDLog.d(TAG, "buy cailing3");
                // 有可能主activity被系统杀掉，使得弹不出对话框
                if (!((Activity) context).isFinishing()) {
                    // The dialog gets the handler so it can report back, and the favorite log is
                    // sent only when the dialog was actually shown.
                    BuyCailingDialog buyDialog = new BuyCailingDialog(context, R.style.MelnoDexDialog, handler,
                            CailingConfig.Operator_Type.cmcc);

                    buyDialog.setCailingInfo(ringData, listId, listType);
                    buyDialog.show();
                    HttpRequest.logFavorateAsyc(ringData.rid, 6, listId, listType.toString());
                } else {
                    DDLog.e(TAG, "fuck, main activity isfinishing, is " + context.toString());
                }
            } else if (ChinaMobileUtils.getInstance(context).getInitState() == ChinaMobileUtils.InitState.initializing) {
                DDLog.i(TAG, "订购彩铃，移动sdk正在初始化，提示稍后再试");
                Toast toast = Toast.makeText(context, "中国移动彩铃业务正在初始化，请稍后再试", Toast.LENGTH_SHORT);
                toast.show();
            } else { // 移动sdk初始化没成功
                // Set before startSdkInit so that a later init success calls buyCailing again,
                // which then finds the SDK ready.
                pendingAction = PendingAction.buy;
                startSdkInit();
            }
        }
	}

	/**
	 * 赠送彩铃
	 */
	private void giveCailing() {
        DDLog.i(TAG, "赠送彩铃");
        if (CommonUtils.canShowCMCailing()) {
            // 判断SDK状态
            if (ChinaMobileUtils.getInstance(context).getInitState() == ChinaMobileUtils.InitState.success) // 直接弹出赠送彩铃页面
            {
                if (!((Activity) context).isFinishing()) {
                    // The ring travels as a Parcelable under "ringdata", and the list type is sent
                    // as its toString() form, so the receiving activity must parse a string.
                    Intent intent = new Intent(context, GiveCailingActivity.class);
                    Bundle bd = new Bundle();
                    bd.putParcelable("ringdata", ringData);
                    intent.putExtras(bd);
                    intent.putExtra("listid", listId);
                    intent.putExtra("listtype", listType.toString());
                    intent.putExtra("operator_type", 0);
                    context.startActivity(intent);
                    HttpRequest.logFavorateAsyc(ringData.rid, 7, listId, listType.toString());
                } else {
                    DDLog.e(TAG, "fuck, main activity isfinishing, is " + context.toString());
                }
            } else if (ChinaMobileUtils.getInstance(context).getInitState() == ChinaMobileUtils.InitState.initializing) {
                DDLog.i(TAG, "赠送彩铃，移动sdk正在初始化，提示稍后再试");
                Toast toast = Toast.makeText(context, "中国移动彩铃业务正在初始化，请稍后再试", Toast.LENGTH_SHORT);
                toast.show();
            } else { // 移动sdk没初始化成功，初始化成功后再继续赠送
                pendingAction = PendingAction.give;
                startSdkInit();
            }
        }

	}

	private CailingMenu() {
	}

	/**
	 * By the time initView runs, all field initializers, including menuItems, handler and
	 * itemClickListener, have already run, even though some are declared further down the class.
	 */
	private CailingMenu(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent because the view becomes the popup's content view instead of
		// being attached to a layout.
		menuView = inflater.inflate(R.layout.cailing_menu, null);

		listView = (ListView) menuView.findViewById(R.id.cailing_menu_list);
		// The "TEXT" key of each item map is bound to the cailing_menu_dest view of each row.
		SimpleAdapter adapter = new CailingMenuAdapter(context, buildMenuItems(), R.layout.cailing_menu_item,
				new String[] { "TEXT" }, new int[] { R.id.cailing_menu_dest });

		// 自定义适配器
		listView.setAdapter(adapter);

		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// 为列表绑定监听器
		listView.setOnItemClickListener(itemClickListener);
		// 设置弹出窗体的View
		this.setContentView(menuView);
		// 设置弹出窗体的宽高
		this.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent_bkg));
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		// 设置弹出窗体外部不可点击
		this.setOutsideTouchable(false);

		// Keeps menuOpen in step with any dismissal, not only the ones that go through toggle.
		this.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				menuOpen = false;
			}
		});
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows are matched by label text, so a row whose text matches no branch, such as the
			// free item, only closes the menu.
			Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);

			String itemText = (String) item.get("TEXT");
			if (itemText.equals(buyText)) {
				buyCailing();
			} else if (itemText.equals(giveText)) {
				giveCailing();
			} else if (itemText.equals(manageText)) {
				manageCailing();
			}

			// The menu closes after every click, including when the chosen action is only waiting
			// for SDK init.
			dismiss();
        }
    };

	/**
	 * 管理彩铃
	 */
	private void manageCailing() {
        if (CommonUtils.canShowCMCailing()) {
            DDLog.d(TAG, "彩铃管理， cmcc");

            if (ChinaMobileUtils.getInstance(context).getInitState() == ChinaMobileUtils.InitState.success) {
                // Like buy and give, this needs the context to be an Activity because of the cast.
                Intent intent = new Intent(context, CailingManageActivity.class);
                ((Activity) context).startActivity(intent);
            } else if (ChinaMobileUtils.getInstance(context).getInitState() == ChinaMobileUtils.InitState.initializing) {
                DDLog.i(TAG, "管理彩铃，移动sdk正在初始化，提示稍后再试");
                Toast toast = Toast.makeText(context, "中国移动彩铃业务正在初始化，请稍后再试", Toast.LENGTH_SHORT);
                toast.show();
            } else { // 移动sdk没初始化成功，重新初始化后再打开管理彩铃
                DDLog.i(TAG, "管理彩铃，准备初始化移动sdk");
                pendingAction = PendingAction.manage;
                startSdkInit();
            }
        }
	}

	private ArrayList<Map<String, Object>> menuItems = new ArrayList<>();

	private ArrayList<Map<String, Object>> buildMenuItems() {
        // 这个顺序先按订购、赠送、管理，然后根据配置按免费
        String strBuy = buyText;
        String strGive = giveText;
        String strManage = manageText;

        // Items are appended to the menuItems field, which the adapter and its last-row check
        // share; this runs once per instance from initView.
        Map<String, Object> item = new HashMap<>();
        item.put("TEXT", strBuy);
        menuItems.add(item);

        item = new HashMap<String, Object>();
        item.put("TEXT", strGive);
        menuItems.add(item);

        item = new HashMap<String, Object>();
        item.put("TEXT", strManage);
        menuItems.add(item);

        // The free item is appended last only when the config value is "true", in any letter case,
        // which changes menuItems.size() and so which row gets the bottom background.
        if (ServerConfig.getInstance().getConfig("freering_enable").equalsIgnoreCase("true")) {
            item = new HashMap<String, Object>();
            item.put("TEXT", freeText);
            menuItems.add(item);
        }

        return menuItems;
	}

	class CailingMenuAdapter extends SimpleAdapter {
		public CailingMenuAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			// Position 0 is checked first, so with three items the rows are top, middle, bottom;
			// with a single item it gets only the top background.
			if (position == 0) {
				v.setBackgroundDrawable(context.getResources().getDrawable(com.soldaren.ringtone.R.drawable.share_menu_top_bkg));
			} else if (position == menuItems.size() - 1) {
				v.setBackgroundDrawable(context.getResources().getDrawable(com.soldaren.ringtone.R.drawable.share_menu_bottom_bkg));
			} else {
				v.setBackgroundDrawable(context.getResources().getDrawable(com.soldaren.ringtone.R.drawable.share_menu_middle_bkg));
			}
			return v;
		}
	}

	private ProgressDialog progressDialog = null;

	void showProgressDialog(final String message) {

		// Posted to the handler so that callers on other threads still touch the dialog on the
		// handler's thread; the null check stops a second dialog from being created while one is
		// showing.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(context);
					progressDialog.setMessage(message);
					progressDialog.setIndeterminate(false);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}
			}
		});
	}

	void dismissProgressDialog() {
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

	private ProgressDialog smsProgressDialog = null;

	void showSmsProgressDialog() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Created only when no SMS dialog is tracked, so repeated startSdkInit calls reuse
				// the visible one.
				if (smsProgressDialog == null) {
					smsProgressDialog = new ProgressDialog(context);
					smsProgressDialog.setMessage("中国移动提示您：首次使用彩铃功能需要发送一条免费短信，该过程自动完成，如有警告，请选择允许。");
					smsProgressDialog.setIndeterminate(false);
					// Back and the Cancel button close the notice but do not stop the pending init
					// message.
					smsProgressDialog.setCancelable(true);
					smsProgressDialog.setCanceledOnTouchOutside(false);
					smsProgressDialog.setButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							smsProgressDialog.dismiss();
						}
					});

					smsProgressDialog.show();
				}
			}
		});
	}

	void dismissSmsProgressDialog() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The field is cleared after dismiss so the next showSmsProgressDialog builds a
				// fresh dialog.
				if (smsProgressDialog != null) {
					smsProgressDialog.dismiss();
					smsProgressDialog = null;
				}
			}
		});
	}

	private class MenuHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

            // Messages that arrive after the context is cleared are ignored.
            if (context == null) {
                return;
            }

			switch (msg.what) {
				case MSG_INIT_CMSDK: {// 初始化彩铃模块
					// Init callbacks run the same replay as PHONE_SUC. They save the
					// NeedUpdateCaiLingLib flag and dispatch pendingAction, and a stored none does
					// nothing.
					ChinaMobileUtils.getInstance().initChinaMobileSdk(new RequestHandler() {
						@Override
						public void onSuccess(RequstResult.BaseResult result) {
							dismissSmsProgressDialog();
							SharedPref.savePrefInt(context, "NeedUpdateCaiLingLib", 1);// 新彩铃sdk已经更新，保存标记
							switch (pendingAction) {
								case buy:
									buyCailing();
									break;
								case give:
									giveCailing();
									break;
								case manage:
									manageCailing();
									break;
                                case openMem:
                                    openMembership();
                                    break;
								case none:
								default:
									break;
							}
						}

						@Override
						public void onFailure(RequstResult.BaseResult result) {
							dismissSmsProgressDialog();

							// 初始化失败，弹出短信验证对话框
							if (context != null && !((Activity) context).isFinishing()) {
								// The dialog is only shown when the Activity is not finishing; it
								// gets the handler so it can later send PHONE_SUC or PHONE_FAIL.
								SmsAuthDialog dlg = new SmsAuthDialog(context, R.style.MelnoDexDialog, handler, CailingConfig.Operator_Type.cmcc);
								dlg.show();
							}
						}
					});
					break;
				}
				case MSG_INIT_CMSDK_PHONE_SUC: {
					// Unlike the init callback, this path does not dismiss the SMS progress dialog
					// before resuming the stored action.
					SharedPref.savePrefInt(context, "NeedUpdateCaiLingLib", 1);// 新彩铃sdk已经更新，保存标记
					switch (pendingAction) {
						case buy:
							buyCailing();
							break;
						case give:
							giveCailing();
							break;
						case manage:
							manageCailing();
							break;
                        case openMem:
                            openMembership();
                            break;
						case none:
						default:
							break;
					}
					break;
				}
				case MSG_INIT_CMSDK_PHONE_FAIL: {
					// The toast uses the application context, so it still shows while the menu's
					// Activity is finishing.
					dismissSmsProgressDialog();
					Toast toast = Toast.makeText(App.getContext(), "彩铃模块初始化失败", Toast.LENGTH_SHORT);
					toast.show();
					break;
				}
			}

		}
	}
}
