/*
 * Backs a list of the user's cailing rings, one row per RingData, where the row at curPos can
 * expand into action buttons. setList must run before rows are drawn or buttons are clicked,
 * because it stores the RingList, picks operatorType from the list id, and starts the default-ring
 * query that bindItem and every click listener depend on. The expanded row shows set-default, give
 * and delete buttons, plus one player control chosen from PlayerService's status; other rows show
 * their number. Delete, set-default and query requests go through operator utility singletons.
 * Their RequestHandler callbacks hide the shared progress dialog, store the default ring id under
 * DEFAULT_CAILING_ID and refresh the list.
 */
package com.soldaren.ui.cailing;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import com.soldaren.App;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.IRingChangeObserver;
import com.soldaren.mod.list.RingList;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseListAdapter;
import com.soldaren.ui.utils.ViewHolder;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.PlayerServiceUtil;
import com.soldaren.util.SharedPref;
import com.soldaren.util.cmcc.CailingConfig;
import com.soldaren.util.cmcc.ChinaMobileUtils;
import com.soldaren.util.ctcc.ChinaTelecomUtils;
import com.soldaren.util.widget.KwToast;
import com.soldaren.utils.cailing.RequestHandler;
import com.soldaren.utils.cailing.RequstResult;

public class CailingListAdapter extends BaseListAdapter {
	private static final String TAG = "CailingListAdapter";
	private LayoutInflater inflater;
	private Context context;
    private RingList ringList;
    /**
     * Stays null until setList sees the id "cmcc_cailing" or "ctcc_cailing"; any other id leaves
     * the earlier value in place.
     */
    private CailingConfig.Operator_Type operatorType; // 运营商类型
    /**
     * Holds cid for cmcc or ctcid for ctcc, so that SetDefaultHandler.onSuccess can adopt the id
     * that was actually sent.
     */
    private String pendingDefaultId = ""; // 待设置的默认铃声id
	/**
	 * bindItem reloads this from the DEFAULT_CAILING_ID pref for every row, so the saved pref, not
	 * this field alone, decides which row shows the tip.
	 */
	private String defaultRingId = "";
    private int curPos = -1; // 当前正在播放的位置
    /**
     * Only when this is true is the row at curPos drawn in expanded form.
     */
    boolean inPlay = false;
    /**
     * Null whenever no dialog is showing; showProgress and hideProgress keep at most one open.
     */
    private ProgressDialog progressDialog = null;
	
	public CailingListAdapter(Context context) {
		this.context = context;
	    inflater = LayoutInflater.from(context);
	}

	@Override
	public void setList(DDList list) {
        // Passing the same list again skips the refresh, but operator detection and the
        // default-ring query below still run on every call.
        if (ringList != list) {
        	ringList = (RingList) list;
            notifyDataSetChanged();
        }
        if (list.getListId().equals("cmcc_cailing")) {
        	operatorType = CailingConfig.Operator_Type.cmcc;
        }
        else if(list.getListId().equals("ctcc_cailing")) {
            operatorType = CailingConfig.Operator_Type.ctcc;
        }

        // This sends a network request on every setList call; the answer arrives in
        // QueryDefaultHandler.
        queryDefaultRing();
	}
	

	@Override
	public void setCurPos(int pos) {
		// Only stores the value; rows change on the next getView pass.
		curPos = pos;
	}
	
	@Override
	public void setInPlay(boolean b) {
		inPlay = b;
	}
    
    @Override
    public long getItemId(int position) {
    	// Ids are just positions, so they do not follow a ring when the list changes.
    	return position;
    }

    @Override
    public int getCount() {
        return ringList == null ? 0 : ringList.size();
    }

    @Override
    public Object getItem(int position) {
    	if (ringList == null) {
    		return null;
    	}
    	
        // Out-of-range positions return null instead of throwing; for example, position 5 in a
        // 5-item list gives null.
        if (position >= 0 && position < ringList.size()) {
            return ringList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	if (ringList == null) {
    		return null;
    	}
    	
        // A position at or past size skips binding and returns convertView unchanged.
        if (position < ringList.size()) {
            if (convertView == null) {
                // Recycled rows keep the visibility left by their last use, so both branches below
                // set every control's visibility explicitly.
                convertView = inflater.inflate(R.layout.listitem_cailing_manage, null, false);
            }

            bindItem(convertView, position);

            ProgressBar downProgress = (ProgressBar) ViewHolder.get(convertView, R.id.cailing_item_download_progress);
            TextView position_text = (TextView) ViewHolder.get(convertView, R.id.cailing_item_serial_number);
            ImageButton play_ib = (ImageButton) ViewHolder.get(convertView, R.id.cailing_item_play);
            ImageButton pause_ib = (ImageButton) ViewHolder.get(convertView, R.id.cailing_item_pause);
            ImageButton failed_ib = (ImageButton) ViewHolder.get(convertView, R.id.cailing_item_failed);
            // These listeners are shared instances that act on curPos, not on the row whose button
            // was clicked.
            failed_ib.setOnClickListener(setSongClickListener);
            play_ib.setOnClickListener(playClickListener);
            pause_ib.setOnClickListener(pauseClickListener);
            if (position == curPos && inPlay) {
                Button setDefaultButton = (Button) ViewHolder.get(convertView, R.id.cailing_item_set_default);
                Button giveButton = (Button) ViewHolder.get(convertView, R.id.cailing_item_give);
                Button deleteButton = (Button) ViewHolder.get(convertView, R.id.cailing_item_delete);
                setDefaultButton.setVisibility(View.VISIBLE);
                // The give button appears only when canShowCMCailing is true; set-default and
                // delete always appear in the expanded row.
                if (CommonUtils.canShowCMCailing()){
                    giveButton.setVisibility(View.VISIBLE);
                }
                else{
                    giveButton.setVisibility(View.GONE);
                }
                
                deleteButton.setVisibility(View.VISIBLE);
                
                setDefaultButton.setOnClickListener(setDefaultClickListener);
                giveButton.setOnClickListener(giveClickListener);
                deleteButton.setOnClickListener(deleteClickListener);
                
                // All five controls are hidden first, and the switch then shows at most one; with
                // no player service, none of them shows.
                position_text.setVisibility(View.INVISIBLE);
                downProgress.setVisibility(View.INVISIBLE);
                play_ib.setVisibility(View.INVISIBLE);
                pause_ib.setVisibility(View.INVISIBLE);
                failed_ib.setVisibility(View.INVISIBLE);
        	    
        	    PlayerService ps = PlayerServiceUtil.getInstance().getService();
        	    if (ps != null) {
                    int status = ps.getStatus();
        		    switch (status) {
        		    // Paused, complete and stopped states all offer the play button.
        		    case PlayerService.STATUS_PAUSED:
        		    case PlayerService.STATUS_COMPLETE:
        		    case PlayerService.STATUS_STOPED:
        		        play_ib.setVisibility(View.VISIBLE);
        		    	break;
        		    case PlayerService.STATUS_PLAY:
        		    	pause_ib.setVisibility(View.VISIBLE);
        		    	break;
        		    case PlayerService.STATUS_DOWNLOADING:
        		    	downProgress.setVisibility(View.VISIBLE);
        		    	break;
        		    case PlayerService.STATUS_FAILED:
        		    	failed_ib.setVisibility(View.VISIBLE);
        		    	break;
        		    default:
        			    break;
        		    }
        	    }
            }
            else {
                Button setDefaultButton = (Button) ViewHolder.get(convertView, R.id.cailing_item_set_default);
                Button giveButton = (Button) ViewHolder.get(convertView, R.id.cailing_item_give);
                Button deleteButton = (Button) ViewHolder.get(convertView, R.id.cailing_item_delete);
                setDefaultButton.setVisibility(View.GONE);
                giveButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                
                // Numbers are 1-based, so position 0 shows "1".
                String gl = Integer.toString(position+1);
                position_text.setText(gl);
                position_text.setVisibility(View.VISIBLE);
                downProgress.setVisibility(View.INVISIBLE);
                play_ib.setVisibility(View.INVISIBLE);
                pause_ib.setVisibility(View.INVISIBLE);
                failed_ib.setVisibility(View.INVISIBLE);
            }
            
        }
        return convertView;
    }

    /*---播放和暂停铃声时调用的函数----*/
    private View.OnClickListener playClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            PlayerService ps = PlayerServiceUtil.getInstance().getService();
            if (ps != null) { 
                // A return value of 1 is reported through umengReportError; any other value is
                // ignored.
                if (ps.play() == 1) {
                    CommonUtils.umengReportError("play from cailingmanageactivity.ListAdapter, currentSong is null!");
                }
            }
        }
    };
    private View.OnClickListener pauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerService ps = PlayerServiceUtil.getInstance().getService();
            if (ps != null) {
                ps.pause();
            }
        }
    };
    
    /*---用户点击到播放错误的铃声时，重新设置播放铃声时调用的函数---*/
    private View.OnClickListener setSongClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            PlayerService ps = PlayerServiceUtil.getInstance().getService();
            if (ps != null) { 
                // Passes the whole list and curPos back to the service, so the failed ring is
                // loaded again from the same position.
                ps.setSong(ringList, curPos);
            }
        }
    };
    
    /*----删除铃声----*/
    private View.OnClickListener deleteClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            DDLog.d(TAG, "delete cailing");
            // DeleteHandler hides this dialog on both success and failure.
            showProgress("正在删除...");
            RingData ring=ringList.get(curPos);
			if(operatorType == CailingConfig.Operator_Type.cmcc) {
                // cmcc deletes by cid; ctcc deletes by ctcid plus the number saved under
                // pref_phone_num, which defaults to an empty string.
                ChinaMobileUtils.getInstance(App.getContext()).deleteUserRing(ring.cid, new DeleteHandler());
			}
			else if (operatorType == CailingConfig.Operator_Type.ctcc){
                String phonenum = SharedPref.loadPrefString(App.getContext(), "pref_phone_num", "");
                ChinaTelecomUtils.getInstance().deleteUserRing(phonenum, ring.ctcid,new DeleteHandler());
			}
        }
    };
    
    /*---设置默认铃声---*/
    private View.OnClickListener setDefaultClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            DDLog.d(TAG, "set default cailing");
            // SetDefaultHandler hides this dialog in both of its callbacks.
            showProgress("正在设置...");
            RingData ring=ringList.get(curPos);
            if (ring == null) {
                return;
            }

            if (operatorType.equals(CailingConfig.Operator_Type.cmcc)) {
                // Must be set before the request so that onSuccess stores this id as the new
                // default.
                pendingDefaultId = ring.cid;
                ChinaMobileUtils.getInstance(App.getContext()).setDefaultRing(ring.cid, new SetDefaultHandler());
            }
            else if (operatorType.equals(CailingConfig.Operator_Type.ctcc)) {
                pendingDefaultId = ring.ctcid;
                String phonenum = SharedPref.loadPrefString(App.getContext(), "pref_phone_num");
                ChinaTelecomUtils.getInstance().setDefaultRing(phonenum, ring.ctcid, new SetDefaultHandler());
            }
        }
    };
    
    /*---赠送铃声---*/
    private View.OnClickListener giveClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            DDLog.d(TAG, "give cailing");
            RingData ring=ringList.get(curPos);
            if (ring == null) {
                return;
            }
            
            // The target activity receives the ring as a Parcelable under "ringdata" and the list
            // id "cailingmanage".
            Bundle bundle = new Bundle();
            Intent intent = new Intent(context, GiveCailingActivity.class);
            bundle.putParcelable("ringdata", ring);

            intent.putExtras(bundle);
            intent.putExtra("listid", "cailingmanage");
            // listType is list_ring_cmcc in both branches; canShowCMCailing only decides whether
            // operator_type 0 is added.
            ListType.LIST_TYPE listType= ListType.LIST_TYPE.list_ring_cmcc;
            if (CommonUtils.canShowCMCailing()){
                intent.putExtra("operator_type", 0);
                listType= ListType.LIST_TYPE.list_ring_cmcc;
            }
            intent.putExtra("listtype", listType.toString());

            context.startActivity(intent);
            // Reads the ring again through curPos to log its rid with the list type string that
            // was sent.
            HttpRequest.logFavorateAsyc(ringList.get(curPos).rid, 7, "cailingmanage", listType.toString());
        }
    };
    
    /**
     * Fills the name, artist, validity date and current-ring tip, taking the validity and id
     * fields that match operatorType.
     */
    private void bindItem(View view, int position) {
        RingData ring = ringList.get(position);

        TextView songName = (TextView) ViewHolder.get(view, R.id.cailing_item_song_name);
        TextView artist = (TextView) ViewHolder.get(view, R.id.cailing_item_artist);
        TextView valid = (TextView) ViewHolder.get(view, R.id.cailing_item_valid_date);
        TextView defaultTip = (TextView) ViewHolder.get(view, R.id.cailing_item_default_tip);

        songName.setText(ring.name);
        artist.setText(ring.artist);
        
        String validDate = "";
        String cid = "";
        // cmcc rows read valid and cid, and ctcc rows read ctvalid and ctcid; with any other type,
        // both stay empty.
        if  (operatorType.equals(CailingConfig.Operator_Type.cmcc)) {
            validDate = ring.valid;
            cid = ring.cid;
		}else if (operatorType.equals(CailingConfig.Operator_Type.ctcc)){
            validDate = ring.ctvalid;
            cid = ring.ctcid;
		}

        valid.setText(String.format("有效期:" + validDate));
        // The label text is always set, but it stays hidden when there is no validity date to
        // show.
        if (validDate.equals("")){
            valid.setVisibility(View.INVISIBLE);
        }
        else{
            valid.setVisibility(View.VISIBLE);
        }

        defaultTip.setText("当前彩铃");
        // Because the pref is read for every bound row, a default saved by either handler appears
        // on the next notifyDataSetChanged.
        defaultRingId = SharedPref.loadPrefString(App.getContext(), "DEFAULT_CAILING_ID", "");
        DDLog.d(TAG, "是否显示默认铃声，ctcid:" + ring.ctcid + " 默认铃声id：" + defaultRingId);
        // Compares the operator-specific id against the saved default, so only the matching row
        // shows "当前彩铃".
        if (cid.equals(defaultRingId )) {
            defaultTip.setVisibility(View.VISIBLE);
        }
        else{
            defaultTip.setVisibility(View.GONE);
        }
    }
    
    /**
     * On failure, shows the server's result message when a result exists, and a fixed fallback
     * text otherwise.
     */
    public class SetDefaultHandler extends RequestHandler{
        @Override
        public void onFailure(RequstResult.BaseResult result) {
            hideProgress();
            String msg = "对不起，彩铃设置失败。";
            if (result != null) {
                msg = result.getResMsg();
            }
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
        @Override
        public void onSuccess(RequstResult.BaseResult result) {
            hideProgress();

            // Adopts the id captured at click time, persists it for bindItem, then refreshes so
            // the tip moves to the new row.
            defaultRingId = pendingDefaultId;
            SharedPref.savePrefString(context, "DEFAULT_CAILING_ID", defaultRingId);

            KwToast.show("已设置为默认彩铃");

            notifyDataSetChanged();
            // 发送通知
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_RING_CHANGE, new MessageManager.Caller<IRingChangeObserver>(){
                @Override
                public void call() {
                    // curPos is read when call runs, which can be later than when the request was
                    // sent.
                    RingData curRing = ringList.get(curPos);
                    if (curRing != null) {
                        ob.onRingtoneChanged(16, curRing);
                    }
                }
            });
        }
    }
    
    /**
     * Parses the operator's reply and takes the first returned tone as the user's default ring.
     */
    private class QueryDefaultHandler extends RequestHandler {
        @Override
        public void onFailure(RequstResult.BaseResult result) {
            DDLog.e(TAG, "查询默认彩铃失败，code:" + result.getResCode() + " msg:" + result.getResMsg());
        }
        
        @Override
        public void onSuccess(RequstResult.BaseResult result) {
            if (result == null) {
                return;
            }
            // Only a RingBoxResult carries the tone list; any other result type is ignored.
            if (!(result instanceof RequstResult.RingBoxResult)) {
                return;
            }

            RequstResult.RingBoxResult boxResult = (RequstResult.RingBoxResult) result;
            String resCode = boxResult.getResCode();
            List<RequstResult.ToneInfo> toneInfos = boxResult.getToneInfos();
           
            // Needs a non-null code and at least one ToneInfo; if the list holds three tones, only
            // index 0 is used.
            if (resCode == null || toneInfos == null || toneInfos.size() <= 0) {
                DDLog.e(TAG, "查询默认彩铃失败，code:" + result.getResCode() + " msg:" + result.getResMsg());
                return;
            }
            
            defaultRingId = toneInfos.get(0).getToneID();
            CailingListAdapter.this.notifyDataSetChanged();
	        // Persisting the id means the next bindItem calls, which read the pref, show the tip
	        // on the matching row.
	        SharedPref.savePrefString(context, "DEFAULT_CAILING_ID", defaultRingId);
	        DDLog.d(TAG, "default cailing id:" + defaultRingId);
        }
    }
    
    /**
     * Both callbacks hand their UI work to MessageManager.asyncRun, which hides the progress
     * dialog and shows an alert with the outcome.
     */
    private class DeleteHandler extends RequestHandler{
        @Override
        public void onFailure(RequstResult.BaseResult result) {
            super.onFailure(result);
            MessageManager.getInstance().asyncRun(new MessageManager.Runner(){
                @Override
                public void call() {
                    hideProgress();
                    new AlertDialog.Builder(context)
                            .setTitle("")
                            .setMessage("操作失败，请稍后再试")
                            .setPositiveButton("确认", null)
                            .show();
                }
            });
        }

        @Override
        public void onSuccess(RequstResult.BaseResult result) {
            super.onSuccess(result);
            MessageManager.getInstance().asyncRun(new MessageManager.Runner(){
                @Override
                public void call() {
                    hideProgress();
                    new AlertDialog.Builder(context)
                            .setTitle("")
                            .setMessage("删除成功")
                            .setPositiveButton("确认", null)
                            .show();
                }

            });
            DDLog.d(TAG, "删除铃声成功，设置需要获取铃音库标识true");
            // Written right after queuing the success dialog, without waiting for it to show.
            SharedPref.savePrefInt(App.getContext(), "NeedUpdateCaiLingLib", 1);
        }
    }
    
    /*---查询默认铃声id---*/
    private void queryDefaultRing(){
        // cmcc queries with an empty first argument; ctcc queries with the saved phone number. Any
        // other operator type sends nothing.
        DDLog.d(TAG, "begin queryUserRingBox");
        if (operatorType.equals(CailingConfig.Operator_Type.cmcc)) {
            ChinaMobileUtils.getInstance(App.getContext()).queryUserDefaultRing("", new QueryDefaultHandler());
        }
        else if (operatorType.equals(CailingConfig.Operator_Type.ctcc)) {
            String phonenum = SharedPref.loadPrefString(App.getContext(), "pref_phone_num");
            ChinaTelecomUtils.getInstance().queryUserDefaultRing(phonenum, new QueryDefaultHandler());
        }
    }
    
    void showProgress(String msg){
        // If a dialog is already open, this call does nothing and its message is not shown.
        if (progressDialog == null) {
        	progressDialog = new ProgressDialog(this.context);
        	progressDialog.setMessage(msg);
        	progressDialog.setIndeterminate(false);
        	progressDialog.setCancelable(false);
        	progressDialog.show();
        }
    }
    
    void hideProgress(){
        // Clearing the field lets the next showProgress create a fresh dialog; repeated calls
        // after the first do nothing.
        if (progressDialog!=null) {
        	progressDialog.dismiss();
        	progressDialog=null;
        }
    }
}
