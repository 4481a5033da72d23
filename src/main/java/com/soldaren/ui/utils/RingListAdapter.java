/*
 * Backs a ring list whose single active row expands into action buttons, and drives a cailing
 * ordering flow from those buttons. getView reads the current list id, index and status from
 * PlayerService and stores the index in curPos, which every row click listener uses to pick its
 * ring. The ordering chain runs through ChinaTelecomUtils requests: checkCailingVip branches on
 * the account state, orderCailingVip orders the ring or hands off to setDiyRing2, and a successful
 * order moves on to setDefaultCailing. A single shared progressDialog is shown before requests and
 * dismissed in their callbacks. The package-private helpers are reached again from
 * CailingVipOpenCallback and VipOpenCallback through their confirm listeners.
 */
package com.soldaren.ui.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.melnodex.componentbase.ringtone.config.DDListFragmentConfig;
import com.soldaren.App;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.base.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.ICailingObserver;
import com.soldaren.core.observers.IRingChangeObserver;
import com.soldaren.core.observers.IVipObserver;
import com.soldaren.mod.list.RingList;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.cailing.CailingMenu;
import com.soldaren.ui.cailing.MelnodexVipDialog;
import com.soldaren.ui.cailing.MemberOpenDialog;
import com.soldaren.ui.settings.SetRingDialog;
import com.soldaren.ui.settings.SharePopupWindow;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.PlayerServiceUtil;
import com.soldaren.util.SharedPref;
import com.soldaren.util.cmcc.CailingConfig;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.widget.MelnodexAlertDialog;
import com.soldaren.util.widget.KwToast;
import com.soldaren.utils.cailing.RequestHandler;
import com.soldaren.utils.cailing.RequstResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RingListAdapter extends BaseListAdapter {
	private static final String TAG = "RingListAdapter";
	private RingList ringList;
	/**
	 * Index of the row whose buttons act. It is -1 until setCurPos runs or getView copies the
	 * service's play index into it. Every click listener reads it, so it must match the expanded
	 * row when they fire.
	 */
	private int curPos = -1;
	/**
	 * Besides a matching list id and index, this must be true for a row to expand; setList clears
	 * it.
	 */
	private boolean inPlay;
	private LayoutInflater inflater;
	//隐藏分享和赞按钮
    private boolean hideButtons;
	/**
	 * When true, the expanded row shows the select button in place of the set-ring button.
	 */
	private boolean altButtonMode;
    /**
     * Receives select-button clicks; while null the button does nothing.
     */
    private DDListFragmentConfig.OnSelectClickListener selectListener;

    /**
     * Package-private so the callback classes can build their dialogs on it; also the context for
     * inflation, dialogs and statistics here.
     */
    Activity activity;

    /**
     * Leaves hideButtons and altButtonMode false, so expanded rows show share, like and set-ring.
     */
    public RingListAdapter(Activity activity) {
    	this.activity = activity;
    }

	@Override
	public int getCount() {
		if (ringList == null) {
			return 0;
		} else {
			return ringList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		if (ringList == null) {
			return null;
		}
		// An out-of-range position gives null instead of throwing, e.g. position 5 on a five-item
		// list.
		if (position < 0 || position >= ringList.size()) {
			return null;
		}
		return ringList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (ringList == null) {
			return null;
		}
		if (inflater == null) {
			inflater = LayoutInflater.from(this.activity);
		}
		View view;
		int size = ringList.size();
		ProgressBar progressBar;
		// Only positions inside the list get a bound row; any other position hands convertView
		// back untouched.
		if (position < size) {
			if (convertView == null) {
				view = inflater.inflate(R.layout.listitem_ring, null, false);
			} else {
				view = convertView;
			}
			// Name, artist, duration and play count are bound for every row, expanded or not.
			bindSongInfo(view, position);

			progressBar = (ProgressBar) ViewHolder.get(view, R.id.ringitem_download_progress);
			TextView num = (TextView) ViewHolder.get(view, R.id.ringitem_serial_number);
			ImageButton play = (ImageButton) ViewHolder.get(view, R.id.ringitem_play);
			ImageButton pause = (ImageButton) ViewHolder.get(view, R.id.ringitem_pause);
			ImageButton failed = (ImageButton) ViewHolder.get(view, R.id.ringitem_failed);
			play.setOnClickListener(playClickListener);
			pause.setOnClickListener(pauseClickListener);
			failed.setOnClickListener(retryClickListener);
			PlayerService service = PlayerServiceUtil.getInstance().getService();

			String curListId = "";
			// With a service, its play index overwrites curPos on every bind, so the listeners act
			// on whatever the player holds. Without one, curListId stays empty and curPos keeps
			// its last value.
			if (service != null) {
				curListId = service.getCurrentListId();
				curPos = service.getCurrentPlayIndex();
			}
			// A row expands only when all three agree: the service plays this list, the position
			// equals curPos, and inPlay is set.
			if (curListId.equals(ringList.getListId()) &&
					position == curPos && inPlay) {
				RingData ring = ringList.get(position);
				Button share = (Button) ViewHolder.get(view, R.id.ring_item_button0);
				Button favor = (Button) ViewHolder.get(view, R.id.ring_item_button1);
				Button setRing = (Button) ViewHolder.get(view, R.id.ring_item_button2);
				Button cailing = (Button) ViewHolder.get(view, R.id.ring_item_button3);
				Button select = (Button) ViewHolder.get(view, R.id.ring_item_button4);

				// A ring with a non-empty cid and hasmedia 0 never shows share, even when
				// hideButtons is false.
				if (!ring.cid.equals("") && ring.hasmedia == 0) {
				    share.setVisibility(View.GONE);
				} else {
				    share.setVisibility(hideButtons ? View.GONE : View.VISIBLE);
				}
                favor.setVisibility(hideButtons ? View.GONE : View.VISIBLE);

                // Shown only when isCailingAvailable holds, which also gates the cailing icon in
                // bindSongInfo.
                if (isCailingAvailable(ring)) {
                    cailing.setVisibility(View.VISIBLE);
                } else {
                    cailing.setVisibility(View.GONE);
                }

                if (altButtonMode) {
                    select.setVisibility(View.VISIBLE);
                    setRing.setVisibility(View.GONE);
                } else {
                    select.setVisibility(View.GONE);
                    setRing.setVisibility(View.VISIBLE);
                }
				share.setOnClickListener(shareClickListener);
				// Icon, text and listeners are set on every bind, so a reused view never keeps
				// state from its previous row.
				favor.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_ringitem_fav, 0, 0, 0);
				favor.setText(R.string.like);
				favor.setOnClickListener(likeClickListener);
				setRing.setOnClickListener(setRingClickListener);
				cailing.setOnClickListener(cailingClickListener);
                select.setOnClickListener(selectButtonListener);
				// All indicators are hidden first so the switch below shows at most one of them.
				num.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				play.setVisibility(View.INVISIBLE);
				pause.setVisibility(View.INVISIBLE);
				failed.setVisibility(View.INVISIBLE);
				// With no service the status defaults to stopped, which shows the play button.
				int status = PlayerService.STATUS_STOPED;
				if (service != null) {
					status = service.getStatus();
				}
				// 0: loading, 1: playing, 2-4: show play button, 5: failed
				switch (status) {
					case PlayerService.STATUS_PAUSED:
					case PlayerService.STATUS_COMPLETE:
					case PlayerService.STATUS_STOPED:
						play.setVisibility(View.VISIBLE);
						break;
					case PlayerService.STATUS_PLAY:
						pause.setVisibility(View.VISIBLE);
						break;
					case PlayerService.STATUS_DOWNLOADING:
						progressBar.setVisibility(View.VISIBLE);
						break;
					case PlayerService.STATUS_FAILED:
						failed.setVisibility(View.VISIBLE);
						break;
				}
			} else {
				// A collapsed row hides all five action buttons and shows its serial number
				// instead.
				Button share = (Button) ViewHolder.get(view, R.id.ring_item_button0);
				Button favor = (Button) ViewHolder.get(view, R.id.ring_item_button1);
				Button setRing = (Button) ViewHolder.get(view, R.id.ring_item_button2);
				Button cailing = (Button) ViewHolder.get(view, R.id.ring_item_button3);
                Button select = (Button) ViewHolder.get(view, R.id.ring_item_button4);
				share.setVisibility(View.GONE);
				favor.setVisibility(View.GONE);
				setRing.setVisibility(View.GONE);
				cailing.setVisibility(View.GONE);
                select.setVisibility(View.GONE);
				// Numbering is 1-based: position 0 shows "1".
				num.setText(Integer.toString(position + 1));
				num.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				play.setVisibility(View.INVISIBLE);
				pause.setVisibility(View.INVISIBLE);
				failed.setVisibility(View.INVISIBLE);
			}

		} else {
			view = convertView;
		}

		return view;
	}

	/**
	 * Resumes when the service is paused and otherwise calls play(); with no service the click is
	 * ignored.
	 */
	private View.OnClickListener playClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PlayerService service = PlayerServiceUtil.getInstance().getService();

			if (service == null) {
				return;
			}
			// 2: paused
			if (service.getStatus() == PlayerService.STATUS_PAUSED) {
				service.resume();
			} else {
				service.play();
			}
		}
	};

	private View.OnClickListener pauseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PlayerService service = PlayerServiceUtil.getInstance().getService();
			if (service != null) {
				service.pause();
			}
		}
	};

	/**
	 * Hands the whole list and curPos back to the service, so a failed item at index 3 is set
	 * again as index 3 of this list.
	 */
	private View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PlayerService service = PlayerServiceUtil.getInstance().getService();
			if (service != null) {
				service.setSong(ringList, curPos);
			}
		}
	};

	/**
	 * Opens or closes CailingMenu anchored at the clicked button, passing this list's id and type
	 * along with the ring.
	 */
	private View.OnClickListener cailingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DDLog.d(TAG, "RingtoneMelnodex: click Cailing button!");
			final RingData ring = ringList.get(curPos);
			View container = v;
			if (CommonUtils.canShowCMCailing()) {
				CailingMenu.newInstance(activity)
						.toggle(container, ring, ringList.getListId(), ringList.getListType());
			}
		}
	};

	/**
	 * Forwards curPos and its ring to selectListener; a null ring or a null listener ends the
	 * click.
	 */
	private View.OnClickListener selectButtonListener = new View.OnClickListener() {
	    @Override
        public void onClick(View v) {
	        DDLog.d(TAG, "RingtoneMelnodex: CategoryScene: click select button!");
	        final RingData ring = ringList.get(curPos);
	        if (ring == null) {
	            return;
            }

            if (selectListener != null) {
	            selectListener.onSelectClick(curPos, ring);
            }
        }
    };

	/**
	 * Shared by every request chain below; null means no dialog is showing.
	 */
	private ProgressDialog progressDialog = null;

    /**
     * Does nothing while a dialog already shows, so a second message is dropped. Callers must
     * dismiss first to show a new one.
     */
    void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    /**
     * Resetting to null lets the next showProgress build a fresh dialog.
     */
    void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

	private View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DDLog.d(TAG, "RingtoneMelnodex: click share button!");

			RingData ringData = ringList.get(curPos);
			// The three URLs on the shared RingData are prefixed in place. The startsWith check
			// keeps repeated clicks from prefixing twice, e.g. base "B" and "a.aac" give "Ba.aac"
			// once.
			String baseURL = ringList.getBaseURL();
			if (baseURL != null && baseURL.length() > 0) {
				if (ringData.lowAACURL != null && ringData.lowAACURL.length() > 0 && !ringData.lowAACURL.startsWith(baseURL)) {
					ringData.lowAACURL = baseURL + ringData.lowAACURL;
				}
				if (ringData.highAACURL != null && ringData.highAACURL.length() > 0 && !ringData.highAACURL.startsWith(baseURL)) {
					ringData.highAACURL = baseURL + ringData.highAACURL;
				}
				if (ringData.mp3URL != null && ringData.mp3URL.length() > 0 && !ringData.mp3URL.startsWith(baseURL)) {
					ringData.mp3URL = baseURL + ringData.mp3URL;
				}
			}
			// Only the high-quality AAC URL is passed to the share dialog.
			SharePopupWindow.showShareRingDialog(activity, ringData.name, ringData.rid, ringData.highAACURL, ringList.getListId());
		}
	};

	private View.OnClickListener setRingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DDLog.d(TAG, "RingtoneMelnodex: CategoryScene: click apply button!");
			RingData ring = ringList.get(curPos);
			if (ring == null) {
				return;
			}
            // Setting a ring also adds it to "favorite_ring_list" before the statistics event and
            // the dialog.
            ModMgr.getUserListMgr().addRing(ring, "favorite_ring_list");
			StatisticsHelper.onEvent(activity, "EVENT_CLICK_LIST_SETTING_RING");
			SetRingDialog dialog = new SetRingDialog(activity, R.style.MelnoDexDialog, ring,
					ringList.getListId(), ringList.getListType().toString());
			dialog.show();
		}
	};

	private View.OnClickListener likeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DDLog.d(TAG, "RingtoneMelnodex: click collect button!");
			RingData ring = ringList.get(curPos);
			if (ring == null) {
				return;
			}
			// Adds the ring to favourites, confirms with a toast, then logs the favourite
			// asynchronously with this list's id and type.
			ModMgr.getUserListMgr().addRing(ring, "favorite_ring_list");
			KwToast.show(R.string.add_favorite_suc, Toast.LENGTH_SHORT);
			HttpRequest.logFavorateAsyc(ring.rid, 0, ringList.getListId(), ringList.getListType().toString());
		}
	};

    /**
     * Resolves the img sources written by bindSongInfo, which are drawable resource ids in
     * decimal. Each drawable is bounded to the cailing icon width and height so it sits inline
     * with the name.
     */
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
    	@Override
        public Drawable getDrawable(String source) {
            Drawable drawable;
            int id = 0;

            try {
            	id = Integer.parseInt(source);
            } catch (NumberFormatException e) {
				e.printStackTrace();
			}

            Resources res = App.getContext().getResources();
            drawable = res.getDrawable(id);

            //需要设置图片显示的尺寸
            drawable.setBounds(0, 0,
					(int) res.getDimension(R.dimen.cailing_icon_width),
					(int) res.getDimension(R.dimen.cailing_icon_height));

            return drawable;
        }
    };

	@Override
	public void setCurPos(int pos) {
		curPos = pos;
	}
	
	@Override
	public void setInPlay(boolean inPlay) {
		this.inPlay = inPlay;
	}
	
	/**
	 * Acts only when a different list object arrives, and the cast means any list passed must be a
	 * RingList. Clearing inPlay keeps every row collapsed until setInPlay(true).
	 */
	@Override
	public void setList(DDList list) {
		if (ringList != list) {
			ringList = null;
			ringList = (RingList) list;
			inPlay = false;
			notifyDataSetChanged();
		}
	}
    
    public void setOnSelectClickListener(DDListFragmentConfig.OnSelectClickListener listener) {
        selectListener = listener;
    }

	/**
	 * Sets hideButtons, which hides share and like on the expanded row; altButtonMode stays false.
	 */
	public RingListAdapter(Activity activity, boolean hideButtons) {
		this.activity = activity;
		this.hideButtons = hideButtons;
	}

 	/**
 	 * altButtonMode true puts the select button where set-ring would be.
 	 */
 	public RingListAdapter(Activity activity, boolean hideButtons, boolean altButtonMode) {
		this.activity = activity;
		this.hideButtons = hideButtons;
		this.altButtonMode = altButtonMode;
	}

	/**
	 * Fills the four text fields of a row from the ring at position; callers must pass a position
	 * inside the list.
	 */
	private void bindSongInfo(View view, int position) {
		RingData song = ringList.get(position);

		TextView nameTv = (TextView) ViewHolder.get(view, R.id.item_song_name);
		TextView artistTv = (TextView) ViewHolder.get(view, R.id.item_artist);
		TextView durationTv = (TextView) ViewHolder.get(view, R.id.item_duration);
		TextView hotTv = (TextView) ViewHolder.get(view, R.id.item_playcnt);

		String songName = song.name;
		boolean haveCailing = isCailingAvailable(song);
		// Icons are appended as img tags whose src is the resource id, which imageGetter turns
		// back into a drawable. With both flags set, the new icon comes before the cailing icon.
		if (haveCailing && song.isNew != 0) {
			nameTv.setText(Html.fromHtml(songName + " <img src=\"" + R.drawable.icon_new +
					"\" align='center'/> <img src=\"" + R.drawable.icon_cailing_tips + "\" align='center'/>", imageGetter, null));
		} else if (haveCailing) {
			nameTv.setText(Html.fromHtml(songName + " <img src=\"" + R.drawable.icon_cailing_tips + "\" align='center'/>", imageGetter, null));
		} else if (song.isNew != 0) {
			nameTv.setText(Html.fromHtml(songName + " <img src=\"" + R.drawable.icon_new + "\" align='center'/>", imageGetter, null));
		} else {
			nameTv.setText(songName);
		}

		artistTv.setText(song.artist);
		// Duration is in seconds: 125 gives "02:05". A zero duration is still formatted but
		// hidden.
		durationTv.setText(String.format("%02d:%02d", song.duration / 60, song.duration % 60));
		if (song.duration == 0) {
			durationTv.setVisibility(View.INVISIBLE);
		} else {
			durationTv.setVisibility(View.VISIBLE);
		}

		String hotStr;
		// Counts over 100000000 show one decimal in 亿 units, e.g. 150000000 gives "播放: 1.5亿".
		// Counts over 10000 show whole 万 by integer division, e.g. 25000 gives "播放: 2万". Exactly
		// 10000 stays "播放: 10000" because both comparisons are strict.
		if (song.playcnt > 100000000) {
			hotStr = "播放: " + String.format("%.1f", song.playcnt / (100000000.0)) + "亿";
		} else if (song.playcnt > 10000) {
			hotStr = "播放: " + (song.playcnt / 10000) + "万";
		} else {
			hotStr = "播放: " + song.playcnt;
		}

		hotTv.setText(hotStr);
		if (song.playcnt == 0) {
			hotTv.setVisibility(View.INVISIBLE);
		} else {
			hotTv.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Reached when basic cailing is open but neither member service is. Opens the member dialog
     * for ctcc with its last flag false, and VipOpenCallback handles the result.
     */
    final void showVipDialog(RingData ring, UserInfo userInfo) {
	    new MelnodexVipDialog(activity,
			    CailingConfig.Operator_Type.ctcc, ring, "ringlist", false, false,
			    new VipOpenCallback(this, ring, userInfo)).show();
    }

    /**
     * On "是" opens MemberOpenDialog for ctcc; "否" just closes.
     */
    final void showMemberOpenDialog() {
    	new MelnodexAlertDialog.Builder(activity)
                .setTitle("订购彩铃")
                .setMessage("对不起，您还未开通彩铃基础功能，是否立即开通？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new MemberOpenDialog(activity, R.style.MelnoDexDialog, CailingConfig.Operator_Type.ctcc, null).show();
                    }
                })
                .setNegativeButton("否", null)
                .create().show();
    }

    /**
     * Same dialog as showVipDialog but with the last flag true and CailingVipOpenCallback as the
     * result handler.
     */
    final void showCailingVipDialog(RingData ring, UserInfo userInfo) {
	    new MelnodexVipDialog(activity,
			    CailingConfig.Operator_Type.ctcc, ring, "ringlist",
			    false, true, new CailingVipOpenCallback(this, ring, userInfo)).show();
    }

    /**
     * The key and id arrays pair by index: cailing_info_des to R.id.cailing_info_des, divider to
     * R.id.devider, and cailing_info_content to R.id.cailing_info_content.
     */
    final View createCailingInfoView(RingData ring) {
	    View v = LayoutInflater.from(activity)
			    .inflate(R.layout.layout_cailing_info, null, false);
	    ListView lv = (ListView) v.findViewById(R.id.cailing_info_list);
	    SimpleAdapter adapter = new SimpleAdapter(activity,
			    buildCailingInfo(ring), R.layout.listitem_cailing_info,
			    new String[] {"cailing_info_des", "divider", "cailing_info_content"},
			    new int[] {R.id.cailing_info_des, R.id.devider, R.id.cailing_info_content});

	    lv.setAdapter(adapter);

	    return v;
    }

	/**
	 * The deprecated Date constructor takes years since 1900, as getYear returns them, so adding 1
	 * gives the same month and day one year ahead as an eight-digit yyyyMMdd string.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getValidUntilDate() {
		// get valid until
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd");
		Date curDate = new Date();
		// 设置有效期为1年
		Date validDate = new Date(curDate.getYear() + 1, curDate.getMonth(), curDate.getDate());
		return formatter.format(validDate);
	}

	/**
	 * Needs both a non-empty cid and CommonUtils.canShowCMCailing.
	 */
	private boolean isCailingAvailable(RingData ring) {
		if (ring.cid.equals("")) {
			return false;
		}

	    return (CommonUtils.canShowCMCailing());
    }

	/**
	 * Builds three rows in a fixed order: name, artist, then validity.
	 */
	private ArrayList<Map<String, Object>> buildCailingInfo(RingData ring) {
		ArrayList<Map<String, Object>> data = new ArrayList<>();
		Map<String, Object> map = new HashMap<>();
		map.put("cailing_info_des", "歌名");
		map.put("divider", ":");
		map.put("cailing_info_content", ring.name);
		data.add(map);

		map = new HashMap<>();
		map.put("cailing_info_des", "歌手");
		map.put("divider", ":");
		map.put("cailing_info_content", ring.artist);
		data.add(map);

		map = new HashMap<>();
		map.put("cailing_info_des", "有效期");
		map.put("divider", ":");
		// For ctVip 2 the validity shown is one year from today; otherwise it is the ring's own
		// ctvalid text.
		if (ring.ctVip == 2) {
			map.put("cailing_info_content", getValidUntilDate());
		} else {
			map.put("cailing_info_content", ring.ctvalid);
		}
		data.add(map);

		return data;
	}

	/**
	 * Entered with override true from both confirm listeners, and with override false from the
	 * free-setting confirm in checkCailingVip. A progress dialog may already be showing; each
	 * outcome here or in setDefaultCailing dismisses it.
	 */
	final void orderCailingVip(RingData ring, UserInfo userInfo, boolean override) {
		// ctVip 2 skips the order and goes through the clip upload in setDiyRing2 instead.
		if (ring.ctVip == 2) {
			setDiyRing2(ring, userInfo, override);
			return;
		}

		final RingData ringData = ring;
		final UserInfo userInfoData = userInfo;
		final boolean overRide = override;

		String cid = ring.ctcid;
		String listId = ringList.getListId();
		String phoneNum = userInfo.getPhoneNum();

		// The order description carries the ctcid, the source list id and the phone number as
		// query-style pairs.
		String desp = "&ctcid=" + cid + "&from=" + listId + "&phone=" + phoneNum;
		ChinaTelecomUtils.getInstance().vipOrder(userInfo.getPhoneNum(), ring.ctcid, desp, new RequestHandler() {
			@Override
			public void onFailure(RequstResult.BaseResult baseResult) {
				dismissProgress();
				DDLog.d(TAG, "vipOrder onFailure:" + baseResult.toString());
				// Failure codes decide the next step: 0536, 0538 and 0531 still go on to set the
				// ring as default, and 0703 checks whether basic cailing is open.
				if (baseResult.getResCode().equals("0536") ||
						baseResult.getResCode().equals("0538") ||
						baseResult.getResCode().equals("0531")) {
					setDefaultCailing(ringData, userInfoData);
				} else if (baseResult.getResCode().equals("0703")) {
					checkOpenCailing(ringData, userInfoData);
				} else if ((baseResult.getResCode().equals("0574") ||
						baseResult.getResCode().equals("0015") ||
						baseResult.getResCode().equals("9001")) && overRide) {
					KwToast.show(
							"正在为您开通会员业务，请稍等一会儿... ", 1);
				} else if (baseResult.getResCode().equals("0556")) {
					new MelnodexAlertDialog.Builder(activity)
							.setTitle("设置彩铃")
							.setMessage("铃音数量已经达到最大限制, 请到我的彩铃里删除部分彩铃后再购买")
							.setPositiveButton("确定", null)
							.create().show();
				} else {
					new MelnodexAlertDialog.Builder(activity)
							.setTitle("设置彩铃")
							.setMessage(baseResult.getResMsg())
							.setPositiveButton("确定", null)
							.create().show();
				}
				// The base handler runs only after the UI response is chosen.
				super.onFailure(baseResult);
			}

			@Override
			public void onSuccess(RequstResult.BaseResult baseResult) {
				// The progress dialog stays up here, because setDefaultCailing's callbacks dismiss
				// it after the second request.
				super.onSuccess(baseResult);
				setDefaultCailing(ringData, userInfoData);
				DDLog.d(TAG, "vipOrder onSuccess:" + baseResult.toString());

                // Flags the cailing library for a refresh, then notifies cailing observers off
                // this call.
                SharedPref.savePrefInt(activity, "NeedUpdateCaiLingLib", 1);
				MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_CAILING, new
						MessageManager.Caller<ICailingObserver>() {
							@Override
							public void call() {
								ob.onOrderCailing();
							}
						});
			}
		});
	}

	/**
	 * Used after failure code 0703. A failed check means basic cailing is not open: a pending
	 * opening gives a toast, anything else offers the member dialog. Success only closes the
	 * progress dialog.
	 */
	private void checkOpenCailing(final RingData ringData, final UserInfo userInfoData) {
		ChinaTelecomUtils.getInstance().openCheck(userInfoData.getPhoneNum(), new RequestHandler() {
			@Override
			public void onFailure(RequstResult.BaseResult baseResult) {
				super.onFailure(baseResult);
				DDLog.d(TAG, "彩铃基础业务尚未开通");
                dismissProgress();
                if (ChinaTelecomUtils.getInstance().getCailingState(userInfoData.getPhoneNum()).equals(ChinaTelecomUtils.cailing_state.wait_open)) {
                    KwToast.show("正在为您开通业务，请耐心等待一会儿.");
                } else {
                    showMemberOpenDialog();
                }
			}

			@Override
			public void onSuccess(RequstResult.BaseResult baseResult) {
				super.onSuccess(baseResult);
				dismissProgress();
				DDLog.d(TAG, "基础业务开通状态");
			}
		});
	}

	/**
	 * Makes ctcid the default ring. Both outcomes dismiss progress and show a dialog, and only
	 * success records the id and notifies ring-change observers.
	 */
	private void setDefaultCailing(final RingData ring, final UserInfo userInfo) {
		DDLog.d(TAG, "setDefaultCtccCailing, id:" + ring.ctcid);
		ChinaTelecomUtils.getInstance().setDefaultRing(userInfo.getPhoneNum(), ring.ctcid, new RequestHandler() {
			@Override
			public void onFailure(RequstResult.BaseResult baseResult) {
				dismissProgress();
				DDLog.d(TAG, "setDefaultCtccCailing, onFailure, " + baseResult.toString());
				new MelnodexAlertDialog.Builder(activity)
						.setTitle("设置彩铃")
						.setMessage("设置未成功, 原因:" + baseResult.getResMsg())
						.setPositiveButton("确定", null)
						.create().show();
				super.onFailure(baseResult);
			}

			@Override
			public void onSuccess(RequstResult.BaseResult baseResult) {
				dismissProgress();
				new MelnodexAlertDialog.Builder(activity)
						.setTitle("设置彩铃")
						.setMessage("已成功设置为您的当前彩铃.赶快试试吧！")
						.setPositiveButton("确定", null)
						.create().show();
				// The saved id lets other screens read which ring is current without a request.
				SharedPref.savePrefString(activity, "DEFAULT_CAILING_ID", ring.ctcid);
				MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_RING_CHANGE, new
					MessageManager.Caller<IRingChangeObserver>() {
						@Override
						public void call() {
							ob.onRingtoneChanged(16,
									ring);
						}
					});
				super.onSuccess(baseResult);
			}
		});
	}

	/**
	 * Shows progress, then asks for the basic cailing and member states of the phone number and
	 * branches on the answer.
	 */
	private void checkCailingVip(RingData ring, UserInfo userInfo) {
		final RingData ringData = ring;
		final UserInfo userInfoData = userInfo;

		showProgress("请稍候...");
		ChinaTelecomUtils.getInstance().checkCailingAndVip(userInfo.getPhoneNum(),
				new RequestHandler() {
					@Override
					public void onFailure(RequstResult.BaseResult baseResult) {
						super.onFailure(baseResult);
						dismissProgress();
						new MelnodexAlertDialog.Builder(activity)
								.setTitle("设置彩铃")
								.setMessage(baseResult.getResMsg())
								.setPositiveButton("确定", null)
								.create().show();
					}

					@Override
					public void onSuccess(RequstResult.BaseResult baseResult) {
						super.onSuccess(baseResult);
						// Only a CheckCaillingAndVipResult is examined; any other or null result
						// falls to the final else.
						if (baseResult != null && baseResult instanceof RequstResult.CheckCaillingAndVipResult) {
							RequstResult.CheckCaillingAndVipResult result = (RequstResult.CheckCaillingAndVipResult)baseResult;
							// The four branches cover every pairing of basic-open with
							// VIP-or-DIY-open, so one always runs. Either member flag counts as
							// open.
							if (result.isCailingOpen() && (result.isVipOpen() || result.isDiyOpen())) {
								// 彩铃业务和会员业务都开通的情况
								dismissProgress();
								updateVipState(true);
								new MelnodexAlertDialog.Builder(activity)
										.setTitle("设置彩铃(免费)")
										.setContentView(createCailingInfoView(ringData))
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Progress is shown again before ordering, since the
												// first dialog was already dismissed and
												// orderCailingVip's callbacks close this one.
												showProgress("请稍候...");
												orderCailingVip(ringData, userInfoData, false);
												dialog.dismiss();
											}
										})
										.setNegativeButton("取消", null)
										.create().show();
							} else if (result.isCailingOpen() &&
									(!result.isVipOpen() && !result.isDiyOpen())){
								// 彩铃业务开通，会员没开通
								// 这种情况，需要订购彩铃VIP
								dismissProgress();
								showVipDialog(ringData, userInfoData);
							} else if (!result.isCailingOpen() &&
									(result.isVipOpen() || result.isDiyOpen())) {
								// 铃音业务未开通，而会员免费铃音开通的情况
								updateVipState(true);
								dismissProgress();
								if (ChinaTelecomUtils.getInstance().getCailingState(userInfoData.getPhoneNum()).equals(ChinaTelecomUtils.cailing_state.wait_open)) {
									KwToast.show("正在为您开通彩铃业务，请耐心等待一会儿...");
								} else {
									showMemberOpenDialog();
								}
							} else if (!result.isCailingOpen() &&
									(!result.isVipOpen() && !result.isDiyOpen())) {
								// 彩铃和VIP都没有开通，只能订购
								dismissProgress();
								if (ChinaTelecomUtils.getInstance().getCailingState(userInfoData.getPhoneNum()).equals(ChinaTelecomUtils.cailing_state.wait_open)) {
									KwToast.show("正在为您开通彩铃业务，请耐心等待一会儿...");
								} else {
									showCailingVipDialog(ringData, userInfoData);
								}
							}
						} else {
							// Falls back to "设置失败" when the result is null.
							dismissProgress();
							new MelnodexAlertDialog.Builder(activity)
									.setTitle("设置彩铃")
									.setMessage(baseResult != null ?
											baseResult.getResMsg() : "设置失败")
									.setPositiveButton("确定", null)
									.create().show();
							DDLog.e(TAG, "checkCailingAndVip failed");
						}
					}
				});
	}

	/**
	 * Writes vip type 2 for true and 0 for false onto the shared user info, stores it, then tells
	 * VIP observers.
	 */
	private void updateVipState(final boolean vipState) {
		UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
		userInfo.setVipType(vipState ? 2 : 0);
		ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
		// Observers run synchronously, so they see the new state before this method returns.
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP, new MessageManager.Caller<IVipObserver>() {
			@Override
			public void call() {
				ob.onStateChange();
			}
		});
	}

	/**
	 * Two chained requests: the clip at ctWavUrl is uploaded under the ring name, then the
	 * returned audioId is set as the DIY ring. The override argument is taken but not consulted.
	 */
	private void setDiyRing2(final RingData ringData, final UserInfo userInfoData, boolean override) {
		ChinaTelecomUtils.getInstance().diyClipUpload(ringData.name, userInfoData.getPhoneNum(),
				ringData.ctWavUrl, new RequestHandler() {
					@Override
					public void onFailure(RequstResult.BaseResult baseResult) {
						super.onFailure(baseResult);

						dismissProgress();
						DDLog.d(TAG, "diy_clip_upload onFailure:" + baseResult.toString());
						new MelnodexAlertDialog.Builder(activity)
								.setTitle("设置彩铃")
								.setMessage(baseResult.getResMsg())
								.setPositiveButton("确定", null)
								.create().show();
					}

					@Override
					public void onSuccess(RequstResult.BaseResult baseResult) {
						super.onSuccess(baseResult);
						// Only a RingClipJTResponse carries the audioId, so only that response
						// goes on to setDiyRing.
						if (baseResult != null && baseResult instanceof RequstResult.RingClipJTResponse) {
							RequstResult.RingClipJTResponse jtResp = (RequstResult.RingClipJTResponse) baseResult;
							ChinaTelecomUtils.getInstance().setDiyRing(jtResp.audioId, userInfoData.getPhoneNum(), new RequestHandler() {
								@Override
								public void onFailure(RequstResult.BaseResult baseResult) {
									super.onFailure(baseResult);
									dismissProgress();

									new MelnodexAlertDialog.Builder(activity)
											.setTitle("设置彩铃")
											.setMessage(baseResult.getResMsg())
											.setPositiveButton("确定", null)
											.create().show();
								}

								@Override
								public void onSuccess(RequstResult.BaseResult baseResult) {
									super.onSuccess(baseResult);
									// The success text says the setting takes effect in about ten
									// minutes and an SMS will follow.
									dismissProgress();
									new MelnodexAlertDialog.Builder(activity)
											.setTitle("设置彩铃")
											.setMessage("已成功设置彩铃，预计十分钟生效，稍候请留意短信提醒")
											.setPositiveButton("确定", null)
											.create().show();
								}
							});
						}
					}
				});
		}
}
