/*
 * Shows the device's default ringtone, notification and alarm sounds, plus a China Mobile ringback
 * slot, as a list in which each row can be previewed through the shared PlayerService or handed to
 * the host activity to be changed. Rows are built on a pool thread. A RingHandler message then
 * attaches the adapter on the handler's thread and, if the carrier SDK is already initialised,
 * starts a two-step ringback lookup. In that lookup, RingBoxHandler fetches the default tone's
 * details and CailingUrlHandler fetches its stream URL. Ring-change and play-status observers live
 * from onCreateView to onDestroyView and act only once dataReady is set. The adapter reads the
 * shared items list, cailingState, selectedPosition and the playing flag on every redraw.
 */
package com.soldaren.ui.mine.changering;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.App;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.IPlayStatusObserver;
import com.soldaren.core.observers.IRingChangeObserver;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.cailing.MemberOpenDialog;
import com.soldaren.ui.cailing.SmsAuthDialog;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.PlayerServiceUtil;
import com.soldaren.util.SharedPref;
import com.soldaren.util.SystemRingtoneUtils;
import com.soldaren.util.SystemRingtoneUtils.DDRingtoneSetting;
import com.soldaren.util.cmcc.CailingConfig;
import com.soldaren.util.cmcc.ChinaMobileUtils;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.widget.MelnodexAlertDialog;
import com.soldaren.util.widget.KwToast;
import com.soldaren.util.widget.SwitchButton;
import com.soldaren.utils.cailing.RequestHandler;
import com.soldaren.utils.cailing.RequstResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class RingSettingFragment extends Fragment {
    private static final String TAG = "RingSettingFragment";
    /**
     * Preference key under which the random ringback switch is saved as "1" or "0".
     */
    private static final String PREF_RANDOM_CAILING_SWITCH = "pref_random_cailing_switch";

    /**
     * Host activity, cast in onAttach; it receives a row position (0 to 3) when the user asks to
     * change a ring, and 3 after the carrier SDK is ready.
     */
    private ChangRingListener listener;

    /**
     * Created in onCreate, so it runs messages on the lifecycle thread; the pool thread, the Timer
     * and the SDK callbacks reach the UI through it.
     */
    private RingHandler handler;
    private static final int MSG_INIT_CMSDK = 1;
    /**
     * Public codes handled by RingHandler after phone verification; SmsAuthDialog is given this
     * handler.
     */
    public static final int MSG_INIT_CMSDK_PHONE_SUC = 2;
    public static final int MSG_INIT_CMSDK_PHONE_FAIL = 3;
    private static final int MSG_RING_CHANGED = 10;
    private static final int MSG_NOTIFY = 4;
    private static final int MSG_SET_ADAPTER = 5;
    /**
     * Row last pressed for preview; only this row can show the pause, progress or failure icon,
     * and every other row shows play. It starts at 0.
     */
    private int selectedPosition;
    /**
     * Set and cleared by the play-status observer; while false, even the selected row shows only
     * the play icon.
     */
    private boolean playing;
    /**
     * False until the pool thread has built items, so observer events that arrive earlier do
     * nothing.
     */
    private boolean dataReady;
    /**
     * When true, getView wires the random-ringback switch on the ringback row at position 3.
     */
    private boolean cailingEnabled;
    private boolean randomCailingOn;

    /**
     * Rows in display order; position 3, when present, is the ringback row, and every write to it
     * first checks size() > 3.
     */
    private ArrayList<RingItem> items;
    private RingList ringtoneList;
    private RingList notificationList;
    private RingList alarmList;
    private RingList cailingList;
    private RingAdapter adapter;
    private ListView listView;
    /**
     * Set to querying by queryCailing and to success or fail by the request handlers; the ringback
     * row's play button reads it.
     */
    private CailingState cailingState;
    /**
     * Created by startInitCmSdk and cancelled in onDestroyView, so a pending SDK init does not
     * fire after the view is gone.
     */
    private Timer timer;

    private String toneId;  // 当前默认彩铃的toneid
    /**
     * Filled by RingBoxHandler from the first tone returned and read by CailingUrlHandler, so they
     * are set before the stream URL request is sent.
     */
    private String songName;
    private String singerName;

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);

        try{
            listener = (ChangRingListener)a;
        } catch(ClassCastException e) {
            throw new ClassCastException(a.toString()+" must implents ChangRingListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The handler and the four RingLists are created before any view exists, so
        // loadSystemRings and the fill methods can always clear and add to them.
        handler = new RingHandler();
        ringtoneList = new RingList();
        notificationList = new RingList();
        alarmList = new RingList();
        cailingList = new RingList();

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            final ViewGroup container, Bundle savedInstanceState) {
        DDLog.d(TAG, "onCreateView");
        // Reset on every view creation, so observer events between now and the end of loading are
        // dropped.
        dataReady = false;

        View view = inflater.inflate(R.layout.my_ringtone_setting, container, false);

        listView = (ListView) view.findViewById(R.id.my_ringtone_setting_list);
        // The adapter exists here but reaches the ListView only in MSG_SET_ADAPTER, after items
        // has been built.
        adapter = new RingAdapter();

        // Reading the system defaults runs off the UI thread; the result is handed back through
        // the handler instead of touching the ListView here.
        DDThreadPool.runThread(new Runnable() {
            @Override
            public void run() {
                // The fragment may already be detached when the pool thread starts, and
                // loadSystemRings needs an activity.
                if (getActivity() == null) {
                    return;
                }

                loadSystemRings();

                dataReady = true;
                handler.sendEmptyMessage(MSG_SET_ADAPTER);
            }
        });

        // The observers stay attached until onDestroyView, matching the view's lifetime rather
        // than the fragment's.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_RING_CHANGE, ringChangeObserver);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_PLAY_STATUS, playStatusObserver);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DDLog.d(TAG, "onDestroy");
    }

    @Override
    public void onDestroyView() {
        DDLog.d(TAG, "onDestroyView");
        super.onDestroyView();

        // Dropping queued messages keeps MSG_SET_ADAPTER or a pending ring change from touching
        // the destroyed ListView.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (timer != null) {
            timer.cancel();
        }

        // Stops any preview started from this list, so it does not keep playing after the screen
        // goes.
        PlayerService ps = PlayerServiceUtil.getInstance().getService();
        if (ps != null) {
            ps.stop();
        }

        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_RING_CHANGE, ringChangeObserver);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_PLAY_STATUS, playStatusObserver);
    }

    /**
     * Passes the changed ring type to RingHandler as the message's obj, so the update runs on the
     * handler's thread.
     */
    private IRingChangeObserver ringChangeObserver = new IRingChangeObserver() {
        @Override
        public void onRingtoneChanged(final int item, RingData ring) {
            if (dataReady) {
                handler.sendMessage(handler.obtainMessage(MSG_RING_CHANGED, item));
            }
        }
    };

    /**
     * Each event only redraws, since getView asks the player for its status itself; onSetPlay and
     * onCancelPlay also flip playing, which decides whether the selected row follows that status.
     */
    private IPlayStatusObserver playStatusObserver = new IPlayStatusObserver() {
        @Override
        public void onStatusChange(String pageName, int position, int status) {
            if (dataReady) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onSetPlay(String pageName, int position) {
            if (dataReady) {
                playing = true;
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onCancelPlay(String pageName, int position) {
            if (dataReady) {
                playing = false;
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Shared by showInitProgress and dismissInitProgress; null means no prompt has been created or
     * the last one was cleared by dismissInitProgress.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Rebuilds items from the current defaults, adding a row for each default the device reports,
     * in the order ringtone, notification, alarm. Each row keeps the reported duration, while its
     * one-entry RingList holds that value divided by 1000.
     */
    private void loadSystemRings() {
        SystemRingtoneUtils ru = new SystemRingtoneUtils(getActivity());
        DDRingtoneSetting rs = ru.getDefRingtoneSetting();
        items = new ArrayList<>();
        if (rs.defRingtone != null) {
            fillRingtone(rs);
            items.add(new RingItem(rs.defRingtone.title, rs.defRingtone.duration,
                    ringtoneList, RingType.ringtone));
        }
        if (rs.defNotification != null) {
            fillNotification(rs);
            items.add(new RingItem(rs.defNotification.title, rs.defNotification.duration,
                    notificationList, RingType.notification));
        }

        if (rs.defAlarm != null) {
            fillAlarm(rs);
            items.add(new RingItem(rs.defAlarm.title, rs.defAlarm.duration,
                    alarmList, RingType.alarm));
        }
    }

    // 查询当前用户的默认彩铃
    private void queryCailing() {
        // Marking the state before the request makes a press on the ringback row show the waiting
        // toast instead of playing stale data.
        cailingState = CailingState.querying;
        adapter.notifyDataSetChanged();
        // The query is sent only when China Mobile ringback may be shown; otherwise the state
        // stays querying.
        if (CommonUtils.canShowCMCailing()) {
            // 查询中国移动彩铃
            ChinaMobileUtils.getInstance(App.getContext()).queryUserDefaultRing("",
                    new RingBoxHandler());
        }
    }

    // 显示提示框，3秒后开始初始化移动sdk
    private void startInitCmSdk() {
        DDLog.d(TAG, "准备初始化移动sdk");
        showInitProgress();
        timer = new Timer();
        // The TimerTask runs on the Timer's own thread, so it posts MSG_INIT_CMSDK rather than
        // calling the SDK directly, three seconds after the prompt appears.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(MSG_INIT_CMSDK);
            }
        }, 3000L);
    }

    // 检查电信彩铃开通状态
    private void openCheckCtcc(final String songId) {
        // The telecom open check answers through RequestHandler: failure leads either to a waiting
        // toast or to an offer to open the service, and success re-runs queryCailing so the row
        // reflects the new state.
        ChinaTelecomUtils.getInstance().openCheck(songId, new RequestHandler() {
            @Override
            public void onFailure(RequstResult.BaseResult result) {
                super.onFailure(result);
                cailingState = CailingState.fail;

                if (ChinaTelecomUtils.getInstance().getCailingState(songId)
                        .equals(ChinaTelecomUtils.cailing_state.wait_open)) {
                    // 正在等待开通
                    KwToast.show("正在为您开通业务，请耐心等待一会儿.");
                } else {
                    new MelnodexAlertDialog.Builder(getActivity())
                            .setTitle("订购彩铃")
                            .setMessage("对不起，您还未开通彩铃功能，是否立即开通？")
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Opens the membership dialog for the telecom operator; no
                                    // callback is passed.
                                    new MemberOpenDialog(getActivity(),
                                            R.style.MelnoDexDialog, CailingConfig.Operator_Type.ctcc, null)
                                            .show();
                                }
                            })
                            .setNegativeButton("否", null)
                            .create().show();
                }
            }

            @Override
            public void onSuccess(RequstResult.BaseResult result) {
                super.onSuccess(result);
                cailingState = CailingState.success;
                // 开通彩铃后需要重新查询一下状态
                queryCailing();
            }
        });
    }

    /**
     * Replaces the single ringtone entry with one built from the default's path and title.
     * RingData keeps the duration divided by 1000, so 30500 becomes 30, while the row keeps the
     * raw value.
     */
    private void fillRingtone(DDRingtoneSetting rs) {
        ringtoneList.clear();
        RingData ring = new RingData();
        ring.localPath = rs.defRingtone.path;
        ring.name = rs.defRingtone.title;
        ring.duration = rs.defRingtone.duration/1000;
        ringtoneList.add(ring);
    }

    /**
     * Posted to the handler, so any thread may call it; a dialog is built only when none exists,
     * so repeated calls show one prompt.
     */
    void showInitProgress() {
        // 通过Handler在UI线程显示提示框
        handler.post(new Runnable() {
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage("中国移动提示您：首次使用彩铃功能需要发送一条" +
                                    "免费短信，该过程自动完成，如有警告，请选择允许。");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    // Cancelling only dismisses the dialog and leaves progressDialog set; only
                    // dismissInitProgress resets it to null.
                    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            progressDialog.dismiss();
                                        }
                                    });
                    progressDialog.show();
                }
            }
        });
    }

    void dismissInitProgress() {
        // Also posted, so it runs after any earlier showInitProgress post and clears the reference
        // for the next prompt.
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
     * Same as fillRingtone, for the notification default and notificationList.
     */
    private void fillNotification(DDRingtoneSetting rs) {
        notificationList.clear();
        RingData ring = new RingData();
        ring.localPath = rs.defNotification.path;
        ring.name = rs.defNotification.title;
        ring.duration = rs.defNotification.duration/1000;
        notificationList.add(ring);
    }

    /**
     * Same as fillRingtone, for the alarm default and alarmList.
     */
    private void fillAlarm(DDRingtoneSetting rs) {
        alarmList.clear();
        RingData ring = new RingData();
        ring.localPath = rs.defAlarm.path;
        ring.name = rs.defAlarm.title;
        ring.duration = rs.defAlarm.duration/1000;
        alarmList.add(ring);
    }

    /**
     * Re-reads all defaults but refreshes only the row for the changed type, writing to fixed
     * positions 0, 1 and 2. For example, a TYPE_ALARM change rebuilds alarmList and updates
     * items.get(2). Other type values only redraw.
     */
    private void updateItem(int ringType) {
        SystemRingtoneUtils ru = new SystemRingtoneUtils(getActivity());
        DDRingtoneSetting rs = ru.getDefRingtoneSetting();

        switch (ringType) {
            case RingtoneManager.TYPE_RINGTONE:
                fillRingtone(rs);
                // The row receives the raw duration while ringtoneList's entry gets it divided by
                // 1000, matching loadSystemRings.
                items.get(0).duration = rs.defRingtone.duration;
                items.get(0).title = rs.defRingtone.title;
                items.get(0).list = ringtoneList;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                fillNotification(rs);
                items.get(1).duration = rs.defNotification.duration;
                items.get(1).title = rs.defNotification.title;
                items.get(1).list = notificationList;
                break;
            case RingtoneManager.TYPE_ALARM:
                fillAlarm(rs);
                items.get(2).duration = rs.defAlarm.duration;
                items.get(2).title = rs.defAlarm.title;
                items.get(2).list = alarmList;
                break;
            default:
                break;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Row kinds; the play handler uses them to choose its checks: a local file for system sounds,
     * and the query state for ringback.
     */
    public enum RingType {
        ringtone,
        notification,
        alarm,
        cailing
    }

    /**
     * Progress of the ringback lookup: querying while a request is out, success once a stream URL
     * is stored, fail after any error; uninit produces the "set a ringback first" toast.
     */
    private enum CailingState {
        uninit,
        querying,
        success,
        fail
    }

    /**
     * Playlist of at most one entry, handed to PlayerService.setSong. It never pages or fetches,
     * and every instance reports the same list type and id.
     */
    private class RingList implements DDList {
        private ArrayList<RingData> data;

        public RingList() {
            data = new ArrayList<>();
        }

        public void add(RingData ring) {
            data.add(ring);
        }

        @Override
        public ListType.LIST_TYPE getListType() {
            return ListType.LIST_TYPE.sys_ringtone;
        }

        @Override
        public String getListId() {
            return "systemring";
        }

        @Override
        public int size() {
            if (data != null) {
                return data.size();
            }

            return 0;
        }

        public void clear() {
            data.clear();
        }

        @Override
        public RingData get(int index) {
            // Out-of-range reads return null instead of throwing, so get(0) on an empty list
            // yields null, which the play handler checks.
            if (index >= 0 && index < data.size()) {
                return data.get(index);
            }

            return null;
        }

        @Override
        public void retrieveData() {

        }

        @Override
        public void reloadData() {

        }

        @Override
        public boolean hasMoreData() {
            return false;
        }

        @Override
        public boolean isRetrieving() {
            return false;
        }

        @Override
        public String getBaseURL() {
            return "";
        }
    }

    /**
     * One row: the title and duration shown, the playlist used for preview, and the kind that
     * selects the play checks. duration is in milliseconds, since getView divides it by 1000 to
     * show seconds.
     */
    private class RingItem {
        public String title;
        public int duration;
        public RingList list;
        public RingType type;

        public RingItem(String z, int du, RingList l, RingType t) {
            title = z;
            duration = du;
            list = l;
            type = t;
        }
    }

    private class RingAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.listitem_system_ring_setting,
                        parent, false);
            } else {
                view = convertView;
            }

            TextView tp = (TextView) view.findViewById(R.id.ringtype);
            View changeRing = view.findViewById(R.id.changeRing);
            // A fresh listener carrying this position means a recycled view never reports the row
            // it showed before.
            changeRing.setOnClickListener(new ChangeClickListener(position));
            // Labels come from the position, not from RingItem.type, so they assume rows in the
            // order ringtone, notification, alarm, ringback.
            switch (position) {
                case 0:
                    tp.setText("来电铃声");
                    break;
                case 1:
                    tp.setText("短信铃声");
                    break;
                case 2:
                    tp.setText("闹钟铃声");
                    break;
                case 3:
                    tp.setText("彩铃");
                    if (cailingEnabled) {
                        LinearLayout switchLayout = (LinearLayout)view.findViewById(R.id
                                .cailing_switch_layout);
                        SwitchButton randomCailingSwitch = (SwitchButton)view.findViewById(R.id
                                .cailing_switch);
                        randomCailingSwitch.setSwitchStatus(randomCailingOn);
                        randomCailingSwitch.setOnChangeListener(new SwitchButton.OnChangeListener() {
                            @Override
                            public void onChange(SwitchButton sb, final boolean on) {
                                DDLog.d(TAG, "set random cailing switch:" + on);
                                randomCailingOn = on;
                                SharedPref.savePrefString(App.getContext(), PREF_RANDOM_CAILING_SWITCH,
                                        (randomCailingOn ? "1" : "0"));
                                if (on) {
                                    KwToast.show("随机彩铃模式已打开,该功能免费,自动在已购彩铃中随机更换.更换时手机可能会收到移动下发的通知短信");
                                } else {
                                    KwToast.show("随机彩铃模式已关闭");
                                }

                                HashMap<String, String> map = new HashMap<>();
                                map.put("state", (on ? "1" : "0"));
                                StatisticsHelper.onEvent(App.getContext(), "RANDOM_CAILING", map);

                                // 在后台线程向服务器报告开关状态
                                DDThreadPool.runThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        HttpRequest.httpRandomCailingSwitch(on);
                                    }
                                });
                            }
                        });

                        // After wiring, the switch layout is made INVISIBLE, so it keeps its space
                        // but cannot be seen or tapped.
                        switchLayout.setVisibility(View.INVISIBLE);
                    }
                    break;
            }

            ImageView play = (ImageView) view.findViewById(R.id.ringitem_play);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recording the position first makes this the row whose icons follow the
                    // player, even if a check below returns early.
                    selectedPosition = position;

                    // 检测铃声是否存在
                    switch (items.get(position).type) {
                        case ringtone:
                        case notification:
                        case alarm:
                            // System rows need a local file; an empty path shows a hint toast
                            // instead of playing.
                            RingData r = items.get(position).list.get(0);
                            if (r == null) {
                                return;
                            }

                            if (TextUtils.isEmpty(r.localPath)) {
                                KwToast.show(R.string.no_ring_hint);

                                return;
                            }
                            break;
                        case cailing:
                            // Only success falls through; querying, fail and uninit each show a
                            // toast and stop.
                            switch (cailingState) {
                                case querying:
                                    KwToast.show("正在查询彩铃状态，请稍候...");
                                    return;
                                case fail:
                                    KwToast.show("未查询到您的当前彩铃");
                                    return;
                                case uninit:
                                    KwToast.show("请先设置一首彩铃吧");
                                    return;
                                default:
                                    break;
                            }

                            if (items.get(position).list == null || items.get(position).list.get(0) == null) {
                                DDLog.e(TAG, "cailing data error");
                                return;
                            }

                            break;
                    }


                    // Playback starts at entry 0, the only entry in each RingList; the redraw
                    // swaps this row's icon at once.
                    PlayerService ps = PlayerServiceUtil.getInstance().getService();
                    if (ps != null) {
                        ps.setSong(items.get(position).list, 0);
                        adapter.notifyDataSetChanged();
                    } else {
                        DDLog.e(TAG, "PlayerService is unavailable!");
                        return;
                    }
                }
            });

            ImageView pause = (ImageView) view.findViewById(R.id.ringitem_pause);
            pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayerService ps = PlayerServiceUtil.getInstance().getService();
                    if (ps != null) {
                        ps.pause();
                    }
                }
            });

            ImageView failed = (ImageView) view.findViewById(R.id.ringitem_failed);
            // The failed icon retries the same list from entry 0.
            failed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PlayerService ps = PlayerServiceUtil.getInstance().getService();
                    if (ps != null) {
                        ps.setSong(items.get(position).list, 0);
                        adapter.notifyDataSetChanged();
                    } else {
                        DDLog.e(TAG, "PlayerService is unavailable!");
                        return;
                    }
                }
            });

            ProgressBar download = (ProgressBar) view.findViewById(R.id.ringitem_download_progress);
            download.setVisibility(View.INVISIBLE);
            play.setVisibility(View.INVISIBLE);
            pause.setVisibility(View.INVISIBLE);
            failed.setVisibility(View.INVISIBLE);

            // For the selected row while playing, downloading shows progress, playing shows pause,
            // paused, complete or stopped shows play, and failed shows the retry icon. Any other
            // status leaves all four hidden, and every other row shows play.
            PlayerService ps = PlayerServiceUtil.getInstance().getService();
            if (position == selectedPosition && ps != null) {
                if (playing) {
                    switch (ps.getStatus()) {
                        case PlayerService.STATUS_DOWNLOADING:
                            download.setVisibility(View.VISIBLE);
                            break;
                        case PlayerService.STATUS_PLAY:
                            pause.setVisibility(View.VISIBLE);
                            break;
                        case PlayerService.STATUS_PAUSED:
                        case PlayerService.STATUS_COMPLETE:
                        case PlayerService.STATUS_STOPED:
                            play.setVisibility(View.VISIBLE);
                            break;
                        case PlayerService.STATUS_FAILED:
                            failed.setVisibility(View.VISIBLE);
                            break;
                    }
                } else {
                    play.setVisibility(View.VISIBLE);
                }
            } else {
                play.setVisibility(View.VISIBLE);
            }

            TextView name = (TextView) view.findViewById(R.id.ring_name);
            name.setText(items.get(position).title);

            TextView duration = (TextView) view.findViewById(R.id.ring_duration);
            // A zero duration hides the label; otherwise it shows whole seconds, rounded down but
            // at least 1, so 27800 gives 27 and 600 gives 1.
            if (items.get(position).duration == 0) {
                duration.setVisibility(View.GONE);
            } else {
                int dur = items.get(position).duration / 1000;
                duration.setText("时长:" + ((dur == 0) ? 1 : dur) + "秒");
            }

            return view;
        }
    }

    /**
     * First step of the ringback lookup. On success it keeps the first tone's id, name and singer
     * and, for China Mobile, asks CailingUrlHandler to fetch the stream URL; every failure goes
     * through showQueryFailed.
     */
    private class RingBoxHandler extends RequestHandler {
        private void showQueryFailed() {
            cailingState = CailingState.fail;
            // Row 3 is renamed only if it exists; the state and toast change either way.
            if (items.size() > 3) {
                items.get(3).title = App.getContext().getString(R.string.set_coloring_error);
            }
            adapter.notifyDataSetChanged();
            KwToast.show("当前彩铃查询失败，请稍后再试");
        }
        @Override
        public void onFailure(RequstResult.BaseResult result) {
            super.onFailure(result);
            DDLog.e(TAG, "查询默认彩铃失败，code:" + result.getResCode() +
                            " msg:" + result.getResMsg());
            showQueryFailed();
        }

        @Override
        public void onSuccess(RequstResult.BaseResult result) {
            super.onSuccess(result);

            // A result of any other type is ignored, leaving cailingState as querying.
            if (result != null && result instanceof  RequstResult.RingBoxResult) {
                RequstResult.RingBoxResult rbResult = (RequstResult.RingBoxResult)result;
                // A missing result code or an empty tone list counts as a failed query.
                if (rbResult.getResCode() == null || rbResult.getToneInfos() == null ||
                        rbResult.getToneInfos().size() <= 0) {
                    DDLog.e(TAG, "查询默认彩铃失败，code:" + result.getResCode() +
                            " msg:" + result.getResMsg());
                    showQueryFailed();
                    return;
                }

                // 获取默认彩铃的信息后，继续去拿播放url
                toneId = rbResult.getToneInfos().get(0).getToneID();
                // Same condition as queryCailing; when it is false, no URL is requested and the
                // name fields stay unchanged.
                if (CommonUtils.canShowCMCailing()) {
                    songName = rbResult.getToneInfos().get(0).getToneName();
                    singerName = rbResult.getToneInfos().get(0).getSingerName();

                    ChinaMobileUtils.getInstance(App.getContext()).getStreamUrl(toneId,
                            new CailingUrlHandler());
                }
            }
        }
    }

    /**
     * Second step of the lookup: turns the stream URL into a one-entry cailingList and points row
     * 3 at it.
     */
    private class CailingUrlHandler extends RequestHandler {
        @Override
        public void onFailure(RequstResult.BaseResult result) {
            super.onFailure(result);
            cailingState = CailingState.fail;
            if (items.size() > 3) {
                items.get(3).title = App.getContext().getString(R.string.set_coloring_error);
            }
            KwToast.show("彩铃查询失败，请稍后再试");
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onSuccess(RequstResult.BaseResult result) {
            super.onSuccess(result);

            // An unexpected result type only redraws and leaves cailingState unchanged.
            if (result == null || !(result instanceof RequstResult.GetStreamUrlResult)) {
                adapter.notifyDataSetChanged();
                return;
            }
            RequstResult.GetStreamUrlResult msResult =
                    (RequstResult.GetStreamUrlResult)result;
            String url = msResult.getStreamUrl();

            // An empty URL is handled like a request failure.
            if (TextUtils.isEmpty(url)) {
                cailingState = CailingState.fail;
                if (items.size() > 3) {
                    items.get(3).title = App.getContext().getString(R.string.set_coloring_error);
                }
                KwToast.show("彩铃查询失败，请稍后再试");
                adapter.notifyDataSetChanged();
                return;
            } else {
                cailingState = CailingState.success;
                cailingList.clear();
                RingData rd = new RingData();
                rd.mp3URL = url;

                // 移动彩铃需设置cid为toneId，且hasmedia=0
                if (CommonUtils.canShowCMCailing()) {
                    rd.cid = toneId;
                    rd.hasmedia = 0;
                }

                rd.mp3Bitrate = msResult.getBitRate();
                rd.name = songName + "-" + singerName;
                rd.duration = 48; // 无法得知实际的彩铃时长，按48秒计
                cailingList.add(rd);

                if (items.size() > 3) {
                    // The row stores milliseconds, so 48 becomes 48000 and getView shows 48
                    // seconds.
                    items.get(3).duration = rd.duration * 1000;
                    items.get(3).title = songName + "-" + singerName;
                    items.get(3).list = cailingList;
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Logs CHANGE_RING with the row's kind, then passes the position to the host. Position 3 logs
     * an empty map, since only 0 to 2 set a type.
     */
    private class ChangeClickListener implements View.OnClickListener {
        private int position;

        public ChangeClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            HashMap<String, String> map = new HashMap<>();
            switch (position) {
                case 0:
                    map.put("type", "ringtone");
                    break;
                case 1:
                    map.put("type", "notification");
                    break;
                case 2:
                    map.put("type", "alarm");
                    break;
            }
            StatisticsHelper.onEvent(App.getContext(), "CHANGE_RING", map);
            listener.onChangeRing(position);
        }
    }

    /**
     * Host contract: type is the row position, 0 ringtone, 1 notification, 2 alarm and 3 ringback,
     * the same value sent after the SDK starts.
     */
    public interface ChangRingListener {
        void onChangeRing(int type);
    }

    /**
     * Runs every UI-side step of the screen: SDK init and its outcomes, redraws, attaching the
     * adapter, and ring-change updates.
     */
    private class RingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_INIT_CMSDK:
                    // The SDK callbacks check that the activity is alive before touching dialogs.
                    // Failure swaps the progress prompt for SmsAuthDialog, and success opens the
                    // ringback change flow as row 3.
                    ChinaMobileUtils.getInstance().initChinaMobileSdk(new RequestHandler() {
                        @Override
                        public void onFailure(RequstResult.BaseResult result) {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                dismissInitProgress();
                                SmsAuthDialog dialog = new SmsAuthDialog(getActivity(),
                                        R.style.MelnoDexDialog, handler, CailingConfig.Operator_Type.cmcc);
                                dialog.show();
                            }
                        }

                        @Override
                        public void onSuccess(RequstResult.BaseResult result) {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                dismissInitProgress();
                                listener.onChangeRing(3);
                            }
                        }
                    });
                    break;
                case MSG_INIT_CMSDK_PHONE_SUC:
                    // The dismiss is posted whatever the activity state, but the listener is
                    // called only for a live activity.
                    dismissInitProgress();
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        listener.onChangeRing(3);
                    }
                    break;
                case MSG_INIT_CMSDK_PHONE_FAIL:
                    dismissInitProgress();
                    Toast.makeText(App.getContext(), "彩铃模块初始化失败", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_NOTIFY:
                    adapter.notifyDataSetChanged();
                    break;
                case MSG_SET_ADAPTER:
                    // Runs once items is built; the ringback query starts only if China Mobile is
                    // allowed and its SDK has already initialised.
                    listView.setAdapter(adapter);
                    if (CommonUtils.canShowCMCailing() && ChinaMobileUtils.getInstance() != null
                            && ChinaMobileUtils.getInstance().getInitState()
                            .equals(ChinaMobileUtils.InitState.success)) {
                        queryCailing();
                    }
                    break;

                case MSG_RING_CHANGED:
                    // obj holds the boxed int sent by the ring-change observer; unboxing gives the
                    // ring type.
                    int ringType = (int) msg.obj;
                    switch (ringType) {
                        case RingtoneManager.TYPE_RINGTONE:
                        case RingtoneManager.TYPE_NOTIFICATION:
                        case RingtoneManager.TYPE_ALARM:
                            updateItem(ringType);
                            break;
                        case 16:
                            // 彩铃变化，重新查询
                            queryCailing();
                            break;
                    }
                    // Redraws for every value, including values that match no case.
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }
}
