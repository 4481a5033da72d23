/*
 * A dialog for choosing which ringtone slots to set from one RingData: incoming call, message or
 * alarm. It hands the result as a bit flag to SetRingTone on a worker thread. Three ActionItems
 * back a multi-choice ListView through RingtoneAdapter, and each row's checkbox listener keeps
 * ActionItem.selected up to date. When GioneeUtil reports a dual-SIM device, that listener opens a
 * SIM picker that sets simIndex. OK builds the flag from selected and simIndex, and setRingtone
 * first checks storage and write-settings permissions. onStart and onStop mark PlayerService as
 * setting a ringtone while the dialog is showing.
 */
package com.soldaren.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.DDLog;
import com.soldaren.common.permission.PermissionDeniedDialog;
import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.utils.PermissionUtil;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.GioneeUtil;
import com.soldaren.util.SetRingTone;
import com.soldaren.util.widget.MelnodexAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class SetRingDialog extends Dialog {
	private static final String TAG = "SetRingDialog";

	/**
	 * Used for resources, the SIM and purchase dialogs, and the permission request.
	 */
	private Activity ownerActivity;
	private Button okButton;
	private Button cancelButton;
	
	private ListView actionList;
	private RingtoneAdapter adapter;
	
	/**
	 * Order matters: index 0 is call, 1 is message and 2 is alarm. The OK handler reads bits by
	 * these indexes.
	 */
	private ArrayList<ActionItem> actionItems;
	
	private RingData ringData;
	private String ringName;
	private String ringSource;
	/**
	 * 0 or 1, set by the SIM picker. It chooses which per-SIM bits OK sets for the call and
	 * message rows.
	 */
	private int simIndex = 0;

	public SetRingDialog(Activity activity, int theme,
				  RingData ringData, String ringName, String ringSource) {
		super(activity, theme);
		
		this.ownerActivity = activity;
		
		this.ringData = ringData;
		this.ringName = ringName;
		this.ringSource = ringSource;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_set_ring);
		
		actionList = (ListView) findViewById(R.id.set_ring_action_list);
		actionList.setItemsCanFocus(false);
		actionList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		actionList.setOnItemClickListener(itemClickListener);
		
		cancelButton = (Button) findViewById(R.id.set_ring_cancel);
		adapter = new RingtoneAdapter();
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SetRingDialog.this.dismiss();
			}
		});
		
		okButton = (Button) findViewById(R.id.set_ring__ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int actionFlag = 0;

                // On Gionee phones the call and SMS ringtones are set per SIM card
                if (GioneeUtil.isGionee() &&
                        (actionItems.get(0).selected || actionItems.get(1).selected)) {
                    // For example, call, message and alarm on the second SIM (simIndex 1) give 32
                    // | 128 | 2 | 4 = 166. Bit 1 is set only for the first SIM, while bit 2 is set
                    // for message on either SIM.
                    if (actionItems.get(0).selected) {
                        actionFlag |= simIndex == 0 ? 1 : 32;
                    }
                    if (actionItems.get(1).selected) {
                        actionFlag |= simIndex == 0 ? 64 : 128;
                    }
                    actionFlag |= actionItems.get(1).selected ? 2 : 0;
                    actionFlag |= actionItems.get(2).selected ? 4 : 0;
                } else {
                    // Elsewhere there is one bit per row: call 1, message 2, alarm 4. For example,
                    // call plus alarm gives 5.
                    actionFlag |= actionItems.get(0).selected ? 1 : 0;
                    actionFlag |= actionItems.get(1).selected ? 2 : 0;
                    actionFlag |= actionItems.get(2).selected ? 4 : 0;
                }

				setRingtone(actionFlag, ringData, ringName, ringSource);
				dismiss();
			}
		});
		setCanceledOnTouchOutside(true);
		
		// Built after the click listeners are attached; they read the list only when clicked. Only
		// the call row starts selected.
		actionItems = new ArrayList<ActionItem>();
		actionItems.add(new ActionItem(ownerActivity.getResources().getString(R.string.set_ring_incoming_call),
				true, R.drawable.icon_ring_call));
		actionItems.add(new ActionItem(ownerActivity.getResources().getString(R.string.set_ring_message),
				false, R.drawable.icon_ring_sms));
		actionItems.add(new ActionItem(ownerActivity.getResources().getString(R.string.set_ring_alarm),
				false, R.drawable.icon_ring_alarm));
		
		// The adapter is set last because getCount reads actionItems, which must exist by then.
		actionList.setAdapter(adapter);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Tells PlayerService that ringtone setting is in progress; onStop clears the flag.
		PlayerService.setInSettingRingtone(true);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		PlayerService.setInSettingRingtone(false);
	}
	
	/**
	 * Without storage permission, it requests permission and either calls itself again with the
	 * same arguments from onGranted or shows a denied dialog. Without write-settings permission,
	 * it shows a denied dialog and stops. Only after both checks does the flag go to SetRingTone
	 * on a DDThreadPool thread, and a flag of 0 does nothing.
	 */
	private void setRingtone(final int actionFlag, final RingData ringData, final String ringName, final String ringSource) {
        boolean hasPermission = PermissionUtil.hasStoragePermissions();

        if (!hasPermission){
            PermissionUtil.requestStoragePermission(this.ownerActivity, PermissionDialog.ACTION_MESSAGE_SETTING_RINGTORN,
                    new PermissionUtil.PermissionListener() {
                        @Override
                        public void onDenied(List<String> permissions, boolean neverAsk) {
                            new PermissionDeniedDialog.Builder(ownerActivity)
                                    .setCancelable(false)
                                    .permission(1)
                                    .show();
                        }

                        @Override
                        public void onGranted(List<String> permissions, boolean hasSetting) {
                            setRingtone(actionFlag, ringData, ringName, ringSource);
                        }
                    });
            return;
        }

        if (!PermissionUtil.hasWriteSettingsPermission()){

            new PermissionDeniedDialog.Builder(this.ownerActivity)
                    .setCancelable(false)
                    .permission(3)
                    .show();
            return;
        }

        Runnable runnable = new Runnable() {
            public void run() {
                if(actionFlag != 0) {
                    if (SetRingTone.getInstance() != null) {
                        SetRingTone.getInstance().setDefaultRingTone(actionFlag,ringData,ringName,ringSource);
                    }
                }
            }
        };

        DDThreadPool.runThread(runnable);
    }

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Toggling the row's checkbox fires its OnCheckedChangeListener, which updates
			// ActionItem.selected. The OK handler reads that field, not the ListView's choice
			// state.
			CheckBox checkBox =((CheckBox) view.findViewById(R.id.checkbox));
		
			if (checkBox.isChecked()) {
				DDLog.d(TAG, "onItemClick:" + position + "set to unchecked");
				checkBox.setChecked(false);
			} else {
				DDLog.d(TAG, "onItemClick:" + position + "set to checked");
				checkBox.setChecked(true);
			}
		}
	};
	
	private class RingtoneAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return actionItems.size();
		}

		@Override
		public Object getItem(int position) {
			return actionItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Resolves an img src holding a drawable resource id as decimal text, scaled to 70% of its
		 * intrinsic size. A non-numeric src leaves the id at 0.
		 */
		Html.ImageGetter imageGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String s) {
				int redId=0;
				try{
					redId=Integer.parseInt(s);
				}catch (NumberFormatException e){
					e.printStackTrace();
				}
				Drawable drawable= ownerActivity.getResources().getDrawable(redId);
				drawable.setBounds(0,0,(int)(drawable.getIntrinsicWidth()*0.7),(int)(drawable.getIntrinsicHeight()*0.7));
				return drawable;
			}};

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call instead of reusing convertView.
			View layout = getLayoutInflater().inflate(R.layout.listitem_set_ring, null);

			TextView typeTextView = (TextView) layout.findViewById(R.id.ringtype_desc);
			CheckBox checkBox =((CheckBox) layout.findViewById(R.id.checkbox));
			ImageView ringTypeIconView = (ImageView) layout.findViewById(R.id.ringtype_icon);
			
			// Attached before the initial setChecked below, so that call also fires the listener.
			// The !selected checks keep the prompts from opening when the row only mirrors its
			// stored state.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The purchase row exists only when the list has five items, as the
					// second-to-last. With the three items built in onCreate this branch is never
					// taken, and the call and message rows prompt for a SIM instead.
					if (position == actionItems.size() - 2 && actionItems.size() == 5) {
						if (isChecked && !actionItems.get(position).selected) {
							confirmPurchase();
						}
					} else {
						if((position == 1 || position == 0) && isChecked &&
								!actionItems.get(position).selected) {
							promptSimSelection(position);
						}
					}
					// Stored after any prompt is opened, so that prompt's own handlers can
					// overwrite it later, as confirmPurchase does.
					actionItems.get(position).selected = isChecked;
				}
			});
			
			if (actionItems.get(position).selected) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}

			if (position == actionItems.size() - 2 && actionItems.size() == 5) {
				typeTextView.setText(Html.fromHtml(actionItems.get(position).label+
						" <img src=\"" + R.drawable.icon_cmcc_small + "\" align='center'/>",imageGetter,null));
			} else {
				typeTextView.setText(actionItems.get(position).label);
			}
			ringTypeIconView.setImageResource(actionItems.get(position).iconResId);
			
			return layout;
		}	
	}
	
	/**
	 * Acts only for the call and message rows and only on dual-SIM devices per GioneeUtil. The
	 * chosen SIM sets one simIndex shared by both rows, and SIM 1 is preselected.
	 */
	private void promptSimSelection(int position) {
        if(!(position == 0 || position == 1)){
            return;
        }
		if(GioneeUtil.isGionee() && GioneeUtil.isDualSim()) {
			final String[] items = {"sim卡1", "sim卡2"};
			AlertDialog simSelectDlg = new AlertDialog.Builder(ownerActivity)
				.setTitle("请选择sim卡")
				.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DDLog.d(TAG, "is gionee phone, select sim card:" + which);
						simIndex = which;
						dialog.dismiss();
					}
				}).create();
			simSelectDlg.show();
		}
	}
	
	/**
	 * The positive button marks the second-to-last item selected and the negative button clears
	 * it. notifyDataSetChanged rebuilds the rows so each checkbox matches its stored state.
	 */
	private void confirmPurchase() {
		MelnodexAlertDialog confirmDialog = new MelnodexAlertDialog.Builder(ownerActivity)
			.setTitle(R.string.hint)
			.setMessage(R.string.buy_cailing_confirm)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					actionItems.get(actionItems.size() - 2).selected = true;
					adapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					actionItems.get(actionItems.size() - 2).selected = false;
					adapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			}).create();
		
		confirmDialog.show();
	}
	
	/**
	 * One row of the list: its label, its icon resource and whether the user has ticked it.
	 */
	private class ActionItem {
		private String label;
		private int iconResId;
		private boolean selected;
		
		public ActionItem(String label, boolean isSelected, int iconResId) {
			this.label = label;
			this.selected = isSelected;
			this.iconResId = iconResId;
		}
	}
}
