/*
 * Handles praise and diss clicks with a five-minute cooldown for each item, keeping the time of
 * the last accepted click in shared preferences under a key built from resource type, action and
 * item id. A click is refused with a toast if the opposite action on the same item was accepted
 * within the window, or if the same action was. Otherwise it stores the current time, sends a log
 * request, posts a per-resource event carrying the item and list ids, and then calls the
 * onPraiseAndDissSuccess hook. The static hasPraiseAndDiss reads the same keys, so other code can
 * check the same state.
 */
package com.soldaren.template.ui.base.callback;

import android.os.Bundle;

import com.melnodex.componentbase.video_template.config.IPraiseAndDissClickListener;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.template.App;

public class CommonPraiseAndDissClickListener implements IPraiseAndDissClickListener {

    /**
     * Bundle keys for the posted event: the item id and the caller's listId.
     */
    public static final String KEY_PRAISEANDDISS_ID = "key_praiseanddiss_id";
    public static final String KEY_LIST_ID = "key_list_id";
    /**
     * Prefixes for the preference keys; the item id is appended after an underscore, for example
     * pref_post_praise_time_42 for a praise on post 42.
     */
    private static final String PREF_POST_PRAISE_TIME = "pref_post_praise_time";
    private static final String PREF_POST_DISS_TIME = "pref_post_diss_time";
    private static final String PREF_VIDEO_PRAISE_TIME = "pref_video_praise_time";
    private static final String PREF_VIDEO_DISS_TIME = "pref_video_diss_time";
    private static final String PREF_PIC_PRAISE_TIME = "pref_pic_praise_time";
    private static final String PREF_PIC_DISS_TIME = "pref_pic_diss_time";
    private static final String PREF_COMMENT_PRAISE_TIME = "pref_comment_praise_time";
    private static final String PREF_COMMENT_DISS_TIME = "pref_comment_diss_time";
    private static final String PREF_AETEMP_PRAISE_TIME = "pref_aetemp_praise_time";
    private static final String PREF_AETEMP_DISS_TIME = "pref_aetemp_diss_time";
    private static final String PREF_ALBUM_PRAISE_TIME = "pref_album_praise_time";
    private static final String PREF_ALBUM_DISS_TIME = "pref_album_diss_time";


    /**
     * Returns true when this action on this item was accepted within the last five minutes. A key
     * that was never saved reads as 0, which is far in the past, so the result is false. Any RES
     * value not listed falls to the default branch and reports false.
     */
    public static boolean hasPraiseAndDiss(TYPE praiseOrDiss, RES res, int id) {
        String key = "";
        boolean isSuccess = false;
        switch (res) {
            case POST:
                key = ((praiseOrDiss == TYPE.PRAISE) ? PREF_POST_PRAISE_TIME : PREF_POST_DISS_TIME) + "_" + id;
                break;
            case VIDEO:
                key = ((praiseOrDiss == TYPE.PRAISE) ? PREF_VIDEO_PRAISE_TIME : PREF_VIDEO_DISS_TIME) + "_" + id;
                break;
            case PIC:
                key = ((praiseOrDiss == TYPE.PRAISE) ? PREF_PIC_PRAISE_TIME : PREF_PIC_DISS_TIME) + "_" + id;
                break;
            case COMMENT:
                key = ((praiseOrDiss == TYPE.PRAISE) ? PREF_COMMENT_PRAISE_TIME : PREF_COMMENT_DISS_TIME) + "_" + id;
                break;
            case AE_TEMP:
                key = ((praiseOrDiss == TYPE.PRAISE) ? PREF_AETEMP_PRAISE_TIME : PREF_AETEMP_DISS_TIME) + "_" + id;
                break;
            case ALBUM:
                key = ((praiseOrDiss == TYPE.PRAISE) ? PREF_ALBUM_PRAISE_TIME : PREF_ALBUM_DISS_TIME) + "_" + id;
                break;
            default:
                return isSuccess;
        }

        long timestamp = SPUtil.loadPrefLong(BaseApplicatoin.getContext(), key, 0);
        // The window is 300000 ms: a time saved at t counts until t+299999, and from t+300000 the
        // check is false again.
        if (System.currentTimeMillis() - timestamp < 5 * 60 * 1000) {
            isSuccess = true;
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    @Override
    public void onPraiseAndDissClick(TYPE praiseOrDiss, RES res, int id, int listId, int position) {
        // Returns quietly on null input, before the switch on res.
        if (praiseOrDiss == null || res == null)
            return;
        String key = "";
        String toast = "";
        String event = "";
        // One switch picks all three values for a resource: the preference key, the toast shown on
        // a repeat click, and the event name posted on success.
        switch (res) {
            case POST:
                key = ((praiseOrDiss == TYPE.PRAISE) ? PREF_POST_PRAISE_TIME : PREF_POST_DISS_TIME) + "_" + id;
                toast = (praiseOrDiss == TYPE.PRAISE) ? "您已经顶过该帖子了" : "您已经踩过该帖子了";
                event = (praiseOrDiss == TYPE.PRAISE) ? "event_post_addpraisenum" : "event_post_adddissnum";
                break;
            case VIDEO:
                key = ((praiseOrDiss == TYPE.PRAISE) ? PREF_VIDEO_PRAISE_TIME : PREF_VIDEO_DISS_TIME) + "_" + id;
                toast = (praiseOrDiss == TYPE.PRAISE) ? "您已经顶过该视频了" : "您已经踩过该视频了";
                event = (praiseOrDiss == TYPE.PRAISE) ? "event_video_addpraisenum" : "event_video_adddissnum";
                break;
            case PIC:
                key = ((praiseOrDiss == TYPE.PRAISE) ? PREF_PIC_PRAISE_TIME : PREF_PIC_DISS_TIME) + "_" + id;
                toast = (praiseOrDiss == TYPE.PRAISE) ? "您已经顶过该图片了" : "您已经踩过该图片了";
                event = (praiseOrDiss == TYPE.PRAISE) ? "event_pic_addpraisenum" : "event_pic_adddissnum";
                break;
            case COMMENT:
                key = ((praiseOrDiss == TYPE.PRAISE) ? PREF_COMMENT_PRAISE_TIME : PREF_COMMENT_DISS_TIME) + "_" + id;
                toast =  (praiseOrDiss == TYPE.PRAISE) ? "您已经顶过该评论了" : "您已经踩过该评论了";
                event = (praiseOrDiss == TYPE.PRAISE) ? "event_comment_addpraisenum" : "event_comment_adddissnum";
                break;
            case AE_TEMP:
                key = ((praiseOrDiss == TYPE.PRAISE) ? PREF_AETEMP_PRAISE_TIME : PREF_AETEMP_DISS_TIME) + "_" + id;
                toast =  (praiseOrDiss == TYPE.PRAISE) ? "您已经顶过该模板了" : "您已经踩过该模板了";
                event = (praiseOrDiss == TYPE.PRAISE) ? "event_aetemp_addpraisenum" : "event_aetemp_adddissnum";
                break;
            case ALBUM:
                key = ((praiseOrDiss == TYPE.PRAISE) ? PREF_ALBUM_PRAISE_TIME : PREF_ALBUM_DISS_TIME) + "_" + id;
                toast =  (praiseOrDiss == TYPE.PRAISE) ? "您已经顶过该套图了" : "您已经踩过该套图了";
                event = (praiseOrDiss == TYPE.PRAISE) ? "event_album_addpraisenum" : "event_album_adddissnum";
                break;
        }

        // Praise and diss exclude each other inside the window. This check runs before the
        // same-action check, so the "can't do the opposite" toast takes priority.
        if (praiseOrDiss == TYPE.PRAISE && hasPraiseAndDiss(TYPE.DISS, res, id)) {
            ToastUtil.showShort("您已经踩过了，不能顶哦~");
            return;
        } else if (praiseOrDiss == TYPE.DISS && hasPraiseAndDiss(TYPE.PRAISE, res, id)) {
            ToastUtil.showShort("您已经顶过了，不能踩哦~");
            return;
        }

        // Same-action cooldown. The time is only written when a click is accepted, so repeated
        // clicks inside the window do not extend it.
        long timestamp = SPUtil.loadPrefLong(BaseApplicatoin.getContext(), key, 0);
        long now = System.currentTimeMillis();
        if (now - timestamp < 5 * 60 * 1000) {
            ToastUtil.showShort(toast);
        } else {
            // Saved before the log request and the event are sent, so a second quick click already
            // sees the new time.
            SPUtil.savePrefLong(BaseApplicatoin.getContext(), key, now);
            logPraiseAndDiss(praiseOrDiss, res, id, position);

            Bundle bundle = new Bundle();
            bundle.putInt(KEY_PRAISEANDDISS_ID, id);
            bundle.putInt(KEY_LIST_ID, listId);
            // Subscribers tell items apart by the event name and by the id and listId in the
            // bundle.
            EventManager.getInstance().sendEvent(event, bundle);

            // Runs only after an accepted click, once the time is saved and the event is posted.
            onPraiseAndDissSuccess(praiseOrDiss, res, id);
        }
    }

    private void logPraiseAndDiss(TYPE praiseOrDiss, RES res, int id, int position) {
        // Queues the log request with no callback, so its result is not handled here.
        App.getConfig().config().logPraiseAndDiss(praiseOrDiss, res, id, position).enqueue(null);
    }

    /**
     * Hook for subclasses; the default does nothing.
     */
    protected void onPraiseAndDissSuccess(TYPE praiseOrDiss, RES res, int id) {
        //不处理
    }
}
