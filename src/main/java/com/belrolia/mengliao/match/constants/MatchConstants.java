/*
 * Holds shared keys and flags for matching and calling: string keys, three distinct integer codes,
 * two process-wide AtomicBoolean state flags, the video output size and engine profile, and the
 * action strings for socket events. isMatching is set on join and cleared on leave by
 * LiveChatCameraFragment, and AtomicBoolean lets threads read and write it without further
 * locking. OUTPUT_W, OUTPUT_H and VIDEO_PROFILE are mutable statics, so any change at runtime
 * applies to every later reader.
 */
package com.belrolia.mengliao.match.constants;

import java.util.concurrent.atomic.AtomicBoolean;

public class MatchConstants {
    public static final String SHOULIAN ="shoulian";
    public static final String BEAUTYS="beautys";
    public static final String DAYAN ="dayan";
    public static final String FILTERS ="filters";
    public static final String ISGUIDE ="isGuide";
    public static final String TYPEUI ="typeUI";
    /**
     * The values 4, 5 and 6 differ, so a comparison against one code matches at most one of them.
     */
    public static final int matchUI =4;
    public static final int callUI =5;
    public static final int isCalledUI =6;
    //正在连接状态
    public static AtomicBoolean isMatching = new AtomicBoolean(false);
    //正在通话状态
    public static AtomicBoolean isCalling = new AtomicBoolean(false);
    //视频配置
    public static int OUTPUT_W=360;
    /**
     * Width and height are both 360, a square output.
     */
    public static int OUTPUT_H=360;
    /**
     * Read when LiveChatCameraFragment configures the engine, which happens once per registration,
     * so a change takes effect only at the next configuration.
     */
    public static int VIDEO_PROFILE=0;


    /**
     * Each action string is the package name joined directly to the suffix with no separator, for
     * example "com.belrolia.mengliaoSocket_login_action". Senders and receivers must use
     * these same constants so the strings match exactly.
     */
    public static final String Socket_login_action="com.belrolia.mengliao"+"Socket_login_action";
    public static final String Socket_cancel_call_action="com.belrolia.mengliao"+"Socket_cancel_call_action";

    /**
     * Many _action constants have a _response with the same stem, such as Socket_stop_match_action
     * and Socket_stop_match_response.
     */
    public static final String Socket_login_response="com.belrolia.mengliao"+"Socket_login_response";
    public static final String Socket_stop_match_action="com.belrolia.mengliao"+"Socket_stop_match_action";
    public static final String Socket_stop_match_response="com.belrolia.mengliao"+"Socket_stop_match_response";
    public static final String Socket_start_call_action="com.belrolia.mengliao"+"Socket_start_call_action";
    public static final String Socket_start_call_response="com.belrolia.mengliao"+"Socket_start_call_response";
    public static final String Socket_accept_call_action="com.belrolia.mengliao"+"Socket_accept_call_action";
    public static final String Socket_accept_call_response="com.belrolia.mengliao"+"Socket_accept_call_response";
    public static final String Socket_reject_call_action="com.belrolia.mengliao"+"Socket_reject_call_action";
    public static final String Socket_reject_call_response="com.belrolia.mengliao"+"Socket_reject_call_response";
    public static final String Socket_quit_talk_action="com.belrolia.mengliao"+"Socket_quit_talk_action";
    public static final String Socket_quit_talk_response="com.belrolia.mengliao"+"Socket_quit_talk_response";
    /**
     * None of the live_ actions has a matching _response constant in this class.
     */
    public static final String Socket_live_login_action="com.belrolia.mengliao"+"Socket_live_login_action";
    public static final String Socket_live_comment_action="com.belrolia.mengliao"+"Socket_live_comment_action";
    public static final String Socket_live_close_video_action="com.belrolia.mengliao"+"Socket_live_close_video_action";
    public static final String Socket_live_quit_room_action="com.belrolia.mengliao"+"Socket_live_quit_room_action";
    public static final String Socket_live_block_user_action="com.belrolia.mengliao"+"Socket_live_block_user_action";
    public static final String Socket_live_video_on_action="com.belrolia.mengliao"+"Socket_live_video_on_action";
    public static final String Socket_live_video_off_action="com.belrolia.mengliao"+"Socket_live_video_off_action";
    /**
     * Socket_client_kicked_response, Socket_heartbeat_timeout_response and
     * Socket_call_build_response have no _action counterpart.
     */
    public static final String Socket_client_kicked_response="com.belrolia.mengliao"+"Socket_client_kicked_response";
    public static final String Socket_heartbeat_timeout_response="com.belrolia.mengliao"+"Socket_heartbeat_timeout_response";
    public static final String Socket_call_build_response="com.belrolia.mengliao"+"Socket_call_build_response";

    public static final String Socket_recv_call_response="com.belrolia.mengliao"+"Socket_recv_call_response";
    public static final String Socket_cancel_call_response="com.belrolia.mengliao"+"Socket_cancel_call_response";
    public static final String Socket_call_rejected_response="com.belrolia.mengliao"+"Socket_call_rejected_response";
    public static final String Socket_call_timeout_response="com.belrolia.mengliao"+"Socket_call_timeout_response";
    public static final String Socket_call_miss_response="com.belrolia.mengliao"+"Socket_call_miss_response";
    public static final String Socket_call_canceled_response="com.belrolia.mengliao"+"Socket_call_canceled_response";
    public static final String Socket_peer_exit_response="com.belrolia.mengliao"+"Socket_peer_exit_response";
    public static final String Socket_match_succ_action="com.belrolia.mengliao"+"Socket_match_succ_action";
    public static final String Socket_match_succ_response="com.belrolia.mengliao"+"Socket_match_succ_response";
    public static final String Socket_apply_match_action="com.belrolia.mengliao"+"Socket_apply_match_action";
    public static final String Socket_apply_match_response="com.belrolia.mengliao"+"Socket_apply_match_response";
    public static final String Socket_apply_call_action="com.belrolia.mengliao"+"Socket_apply_call_action";
    public static final String Socket_apply_call_response="com.belrolia.mengliao"+"Socket_apply_call_response";
    /**
     * The only constant here with neither an _action nor a _response suffix.
     */
    public static final String Socket_reconnection="com.belrolia.mengliao"+"Socket_reconnection";

}
