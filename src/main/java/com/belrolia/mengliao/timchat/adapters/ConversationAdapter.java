/*
 * Binds each Conversation in the list to a row that shows the peer's nickname and avatar, the last
 * message summary and time, and an unread badge. getView reuses a recycled row and its ViewHolder
 * tag when one is given. Otherwise it inflates resourceId and caches the looked-up views in a new
 * holder. Peer details come from UserManager by the conversation's identify value, and Picasso
 * loads the avatar with a gender-specific default image.
 */
package com.belrolia.mengliao.timchat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.login.model.User;
import com.belrolia.mengliao.login.model.UserManager;
import com.belrolia.mengliao.timchat.model.Conversation;
import com.belrolia.mengliao.timchat.ui.widgets.CircleImageView;
import com.belrolia.mengliao.timchat.utils.TimeUtil;

import java.util.List;

public class ConversationAdapter extends ArrayAdapter<Conversation> {
    private int resourceId;
    /**
     * view and viewHolder are overwritten on every getView call, so they only ever hold the row
     * currently being bound.
     */
    private View view;
    private ViewHolder viewHolder;

    public ConversationAdapter(Context context, int resource, List<Conversation> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null){//如果缓存区数据还在，则使用缓存区数据
            view = convertView;
            viewHolder = (ViewHolder)view.getTag();
        }else {
            // The row is inflated without a parent, so layout parameters on the layout's root are
            // not resolved against the list.
            view = LayoutInflater.from(getContext()).inflate(resourceId,null);
            viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView)view.findViewById(R.id.name);
            viewHolder.avatar = (CircleImageView) view.findViewById(R.id.avatar);
            viewHolder.lastMessage = (TextView)view.findViewById(R.id.last_message);
            viewHolder.time = (TextView)view.findViewById(R.id.message_time);
            viewHolder.unread = (TextView)view.findViewById(R.id.unread_num);
            view.setTag(viewHolder);//将holder保存在view里
        }

        Conversation conversation = getItem(position);
        String identify = conversation.getIdentify();
        User user = UserManager.getInstance().getUserInfoById(identify);
        //显示昵称和头像
        viewHolder.tvName.setText(user.getNickname());
        // Gender "0" uses photo_nan_default as both placeholder and error image. Any other value,
        // including null, uses photo_nv_default.
        if("0".equals(user.getGender())){
            Picasso.with(getContext()).load(user.getFace()).error(R.drawable.photo_nan_default).placeholder(R.drawable.photo_nan_default).into(viewHolder.avatar);
        }else{
            Picasso.with(getContext()).load(user.getFace()).error(R.drawable.photo_nv_default).placeholder(R.drawable.photo_nv_default).into(viewHolder.avatar);
        }
        //显示摘要
        viewHolder.lastMessage.setText(conversation.getLastMessageSummary());

        //显示时间
        long time = conversation.getLastMessageTime();
        String timeStr = TimeUtil.getTimeStr(time);

        viewHolder.time.setText(timeStr);
        //显示未接消息的个数,最多显示99+
        long unRead = conversation.getUnreadNum();
        // Zero or negative counts hide the badge with INVISIBLE, so the row keeps the badge's
        // space.
        if (unRead <= 0){
            viewHolder.unread.setVisibility(View.INVISIBLE);
        }else {
            viewHolder.unread.setVisibility(View.VISIBLE);
            String unReadStr = String.valueOf(unRead);
            // Badge cases: 7 shows "7" on point1, 42 shows "42" on point2, and 150 shows the
            // time_more string on point2.
            if (unRead < 10) {
                viewHolder.unread.setBackground(getContext().getResources().getDrawable(R.drawable.point1));
            }else{
                viewHolder.unread.setBackground(getContext().getResources().getDrawable(R.drawable.point2));
                if (unRead > 99){
                    unReadStr = getContext().getResources().getString(R.string.time_more);
                }
            }
            viewHolder.unread.setText(unReadStr);
        }
        return view;
    }

    /**
     * The holder is stored as the row's tag, so a recycled row reads its views from it without
     * calling findViewById again.
     */
    public class ViewHolder {  //新建内部类，优化listview
        public CircleImageView avatar;
        public TextView tvName;
        public TextView lastMessage;
        public TextView time;
        public TextView unread;
    }


}
