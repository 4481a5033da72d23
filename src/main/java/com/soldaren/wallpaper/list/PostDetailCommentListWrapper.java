/*
 * Presents hot comments followed by the comments of a wrapped CommentList as one list: positions
 * below the hot count come from the hot list, later ones are shifted into the CommentList, and
 * loading, paging and listener calls pass straight through to it. The constructor subscribes to
 * praise and diss events, and update bumps the matching hot comment's count only when the event's
 * list id equals the wrapped list's id. onDestory must be called to unsubscribe.
 */
package com.soldaren.wallpaper.list;

import android.os.Bundle;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.IMelnodexListListener;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.wallpaper.model.CommentData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PostDetailCommentListWrapper extends MelnodexList<CommentData> implements Observer{

    private CommentList commentList;
    private List<CommentData> hotCommentList;

    public PostDetailCommentListWrapper(CommentList commentList) {
        // The -1 passed up is not what callers see, because getListID returns the wrapped list's
        // id.
        super(-1);
        this.commentList = commentList;
        EventManager.getInstance().registerEvent("event_comment_addpraisenum", 4, this);
        EventManager.getInstance().registerEvent("event_comment_adddissnum", 4, this);
    }

    public void addCommentHotData(CommentData data){
        if(hotCommentList == null){
            hotCommentList = new ArrayList<>();
        }

        hotCommentList.add(data);
    }

    /**
     * Keeps the caller's list object rather than a copy, so later changes through either reference
     * are seen by both; null removes the hot section.
     */
    public void setCommentHotList(List<CommentData> list){
        this.hotCommentList = list;
    }

    public int getHotCommentSize(){
        if(hotCommentList == null){
            return 0;
        }

        return hotCommentList.size();
    }

    public void onDestory(){
        EventManager.getInstance().unregisterEvent("event_comment_addpraisenum", this);
        EventManager.getInstance().unregisterEvent("event_comment_adddissnum", this);
    }

    @Override
    public void update(Observable obs, EventInfo info) {
        //accept this event, addpraisenum/adddissnum
        Bundle bundle = info.getBundle();
        if(bundle == null){
            return;
        }

        // Events from other comment lists are ignored; a bundle without the key yields -1, which
        // passes only if the wrapped list's id is also -1.
        int list_id = bundle.getInt("key_list_id", -1);
        int praiseanddiss_id = -1;
        if(list_id != commentList.getListID()){
            return;
        }

        if(info.getEventName().equalsIgnoreCase("event_comment_addpraisenum")){
            //addpraisenum event
            praiseanddiss_id = bundle.getInt("key_praiseanddiss_id", -1);
            addPraiseNum(praiseanddiss_id);
        }else if(info.getEventName().equalsIgnoreCase("event_comment_adddissnum")){
            //adddissnum event
            praiseanddiss_id = bundle.getInt("key_praiseanddiss_id", -1);
            addDissNum(praiseanddiss_id);
        }

    }

    private void addPraiseNum(int praiseanddiss_id){
        // Ids of zero or below are ignored, which covers the -1 default when the bundle lacks the
        // key; null entries are skipped and only the first matching comment changes.
        if(hotCommentList == null || praiseanddiss_id <= 0){
            return;
        }

        CommentData commentData = null;

        for(int i=0;i<hotCommentList.size();i++){
            if(hotCommentList.get(i) == null){
                continue;
            }

            if(hotCommentList.get(i).getId() == praiseanddiss_id){
                commentData = hotCommentList.get(i);
                break;
            }
        }

        if(commentData == null){
            return;
        }

        commentData.setPraisenum(commentData.getPraisenum() + 1);

    }

    private void addDissNum(int praiseanddiss_id){
        // Same lookup as addPraiseNum, but raises the diss count instead.
        if(hotCommentList == null || praiseanddiss_id <= 0){
            return;
        }

        CommentData commentData = null;

        for(int i=0;i<hotCommentList.size();i++){
            if(hotCommentList.get(i) == null){
                continue;
            }

            if(hotCommentList.get(i).getId() == praiseanddiss_id){
                commentData = hotCommentList.get(i);
                break;
            }
        }

        if(commentData == null){
            return;
        }

        commentData.setDissnum(commentData.getDissnum() + 1);
    }

    @Override
    protected byte[] getListContent(boolean v) {
        return commentList.getListContent(v);
    }

    @Override
    protected MyArrayList<CommentData> parseContent(InputStream inputStream) {
        return commentList.parseContent(inputStream);
    }

    @Override
    public int getListID() {
        return commentList.getListID();
    }

    @Override
    public void retrieveData() {
        commentList.retrieveData();
    }

    @Override
    public void forceRetrieveData() {
        commentList.forceRetrieveData();
    }

    @Override
    public boolean hasMoreData() {
        return commentList.hasMoreData();
    }

    @Override
    public int getListSize() {
        if(hotCommentList != null){
            // Sum of both parts, e.g. 3 hot comments and 20 loaded comments give 23.
            return hotCommentList.size() + commentList.getListSize();
        }
        return commentList.getListSize();
    }

    @Override
    public CommentData getListData(int index) {
        // 热门评论在前，普通评论在后
        if(hotCommentList == null){
            // Without a hot list, indexes pass through unchanged.
            return commentList.getListData(index);
        }

        CommentData data = null;
        // Example: with 3 hot comments, index 2 reads the hot list and index 5 reads position 2 of
        // the wrapped list.
        if(hotCommentList.size() > index){
            data = hotCommentList.get(index);
        }else{
            data = commentList.getListData(index - hotCommentList.size());
        }

        return data;
    }

    @Override
    public int getPageSize() {
        return commentList.getPageSize();
    }

    @Override
    public void setPageSize(int newSize) {
        commentList.setPageSize(newSize);
    }

    @Override
    public void setListener(IMelnodexListListener listener) {
        commentList.setListener(listener);
    }

    @Override
    public void addListener(IMelnodexListListener listener) {
        commentList.addListener(listener);
    }

    @Override
    public void removeListener(IMelnodexListListener listener) {
        commentList.removeListener(listener);
    }

    @Override
    public void removeAllListener() {
        commentList.removeAllListener();
    }

    @Override
    public boolean isRetrieving() {
        return commentList.isRetrieving();
    }

    @Override
    public boolean isForceRetrieving() {
        return commentList.isForceRetrieving();
    }

    public void readCache() {
        commentList.readCache();
    }

    /**
     * Position is in the wrapped list's own indexing, not offset by the hot comments shown in
     * front.
     */
    public void addData(int position, CommentData data){
        commentList.addData(position, data);
    }
}
