/*
 * Handles praise (顶) and diss (踩) clicks on posts, videos, pictures, comments, templates and
 * albums. Each accepted action stores its time in SharedPreferences under a key built from
 * resource kind, action and id. A repeat of the same action within five minutes is rejected with a
 * toast, and so is the opposite action. hasPraiseAndDiss reads that stored time.
 * onPraiseAndDissClick uses it for both checks, then saves the new time, enqueues a
 * logPraiseAndDiss request through the data manager, posts an event-bus event, and finally calls
 * the overridable success hook.
 */
package com.soldaren.wallpaper.listeners;

import android.os.Bundle;

import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.utils.CommonUtils;

public class CommonPraiseAndDissClickListener implements IPraiseAndDissClickListener {
	/**
	 * These are only key prefixes: the real key appends "_" and the id, e.g.
	 * pref_post_praise_time_42.
	 */
	private static final String postPraiseTimePref = "pref_post_praise_time";
	private static final String postDissTimePref = "pref_post_diss_time";
	private static final String videoPraiseTimePref = "pref_video_praise_time";
	private static final String videoDissTimePref = "pref_video_diss_time";
	private static final String picPraiseTimePref = "pref_pic_praise_time";
	private static final String picDissTimePref = "pref_pic_diss_time";
	private static final String commentPraiseTimePref = "pref_comment_praise_time";
	private static final String commentDissTimePref = "pref_comment_diss_time";
	private static final String aetempPraiseTimePref = "pref_aetemp_praise_time";
	private static final String aetempDissTimePref = "pref_aetemp_diss_time";
	private static final String albumPraiseTimePref = "pref_album_praise_time";
	private static final String albumDissTimePref = "pref_album_diss_time";

	/**
	 * 检查指定的对象是否有点赞或者踩
	 *
	 * @param type 点赞还是踩
	 * @param res  类型
	 * @param id   id号
	 * @return 是否
	 */
	public static boolean hasPraiseAndDiss(TYPE type, RES res, int id) {
		// The key is built exactly as in onPraiseAndDissClick; both switches must stay in step or
		// the checks will read a different key.
		String spId;
		switch (res) {
			case POST:
				spId = (type == TYPE.PRAISE ? postPraiseTimePref : postDissTimePref) + "_" + id;
				break;
			case VIDEO:
				spId = (type == TYPE.PRAISE ? videoPraiseTimePref : videoDissTimePref) + "_" + id;
				break;
			case PIC:
				spId = (type == TYPE.PRAISE ? picPraiseTimePref : picDissTimePref) + "_" + id;
				break;
			case COMMENT:
				spId = (type == TYPE.PRAISE ? commentPraiseTimePref : commentDissTimePref) + "_" + id;
				break;
			case AE_TEMP:
				spId = (type == TYPE.PRAISE ? aetempPraiseTimePref : aetempDissTimePref) + "_" + id;
				break;
			case ALBUM:
				spId = (type == TYPE.PRAISE ? albumPraiseTimePref : albumDissTimePref) + "_" + id;
				break;
			default:
				return false;
		}

		// A missing key loads 0, so the elapsed time is huge and the result is false.
		long loadTime = SPUtil.loadPrefLong(CommonUtils.getAppContext(), spId, 0);
		// The window is 5*60*1000 = 300000 ms: stored 1,000,000 and now 1,200,000 gives 200,000 <
		// 300,000, so true. A stored time later than now also gives true.
		return System.currentTimeMillis() - loadTime < 5 * 60 * 1000;
	}

	@Override
	public void onPraiseAndDissClick(TYPE type, RES res, int id, int pos, int position) {
		// Switching on a null enum would throw NullPointerException, hence the early return.
		if (type == null || res == null) {
			return;
		}

		String spId;  // 在SharePreference中存储某项的PraiseAndDiss时间
		String praiseAndDissTip;  // 已经顶踩过的提示信息
		String event;  // 顶踩时用于发送事件的event
		switch (res) {
			case POST:
				spId = (type == TYPE.PRAISE ? postPraiseTimePref : postDissTimePref) + "_" + id;
				praiseAndDissTip = type == TYPE.PRAISE ? "您已经顶过该帖子了" : "您已经踩过该帖子了";
				event = type == TYPE.PRAISE ? "event_post_addpraisenum" : "event_post_adddissnum";
				break;
			case VIDEO:
				spId = (type == TYPE.PRAISE ? videoPraiseTimePref : videoDissTimePref) + "_" + id;
				praiseAndDissTip = type == TYPE.PRAISE ? "您已经顶过该视频了" : "您已经踩过该视频了";
				event = type == TYPE.PRAISE ? "event_video_addpraisenum" : "event_video_adddissnum";
				break;
			case PIC:
				spId = (type == TYPE.PRAISE ? picPraiseTimePref : picDissTimePref) + "_" + id;
				praiseAndDissTip = type == TYPE.PRAISE ? "您已经顶过该图片了" : "您已经踩过该图片了";
				event = type == TYPE.PRAISE ? "event_pic_addpraisenum" : "event_pic_adddissnum";
				break;
			case COMMENT:
				spId = (type == TYPE.PRAISE ? commentPraiseTimePref : commentDissTimePref) + "_" + id;
				praiseAndDissTip = type == TYPE.PRAISE ? "您已经顶过该评论了" : "您已经踩过该评论了";
				event = type == TYPE.PRAISE ? "event_comment_addpraisenum" : "event_comment_adddissnum";
				break;
			case AE_TEMP:
				spId = (type == TYPE.PRAISE ? aetempPraiseTimePref : aetempDissTimePref) + "_" + id;
				praiseAndDissTip = type == TYPE.PRAISE ? "您已经顶过该模板了" : "您已经踩过该模板了";
				event = type == TYPE.PRAISE ? "event_aetemp_addpraisenum" : "event_aetemp_adddissnum";
				break;
			case ALBUM:
				spId = (type == TYPE.PRAISE ? albumPraiseTimePref : albumDissTimePref) + "_" + id;
				praiseAndDissTip = type == TYPE.PRAISE ? "您已经顶过该套图了" : "您已经踩过该套图了";
				event = type == TYPE.PRAISE ? "event_album_addpraisenum" : "event_album_adddissnum";
				break;
			default:
				praiseAndDissTip = "";
				spId = "";
				event = "";
				break;
		}

		// The opposite action within its five-minute window blocks this one, so an item cannot be
		// both praised and dissed inside that time.
		if (type == TYPE.PRAISE && hasPraiseAndDiss(TYPE.DISS, res, id)) {
			ToastUtil.showShort("您已经踩过了，不能顶哦~");
			return;
		}

		if (type == TYPE.DISS && hasPraiseAndDiss(TYPE.PRAISE, res, id)) {
			ToastUtil.showShort("您已经顶过了，不能踩哦~");
			return;
		}

		// Same five-minute rule as hasPraiseAndDiss, applied to this action's own key computed
		// above.
		long loadTime = SPUtil.loadPrefLong(CommonUtils.getAppContext(), spId, 0);
		long currentTime = System.currentTimeMillis();
		if (currentTime - loadTime < 5 * 60 * 1000) {
			ToastUtil.showShort(praiseAndDissTip);
			return;
		}

		// The time is saved before the request is enqueued, so a second tap is blocked however the
		// request turns out.
		SPUtil.savePrefLong(CommonUtils.getAppContext(), spId, currentTime);
		// The last parameter (extraId in the interface) goes only to this request; pos goes only
		// to the event bundle.
		AppDepend.Ins.provideDataManager().logPraiseAndDiss(type, res, id, position).enqueue(null);
		Bundle bd = new Bundle();
		bd.putInt("key_praiseanddiss_id",id);
		bd.putInt("key_list_id",pos);
		// The event name depends on kind and action, e.g. praising a VIDEO sends
		// event_video_addpraisenum with the item id and list id.
		EventManager.getInstance().sendEvent(event,bd);
		onPraiseAndDissSuccess(type, res, id);
	}

	/**
	 * Subclass hook, reached only when a click passed every check; the default does nothing.
	 */
	protected void onPraiseAndDissSuccess(TYPE type, RES res, int id) {
	}
}
