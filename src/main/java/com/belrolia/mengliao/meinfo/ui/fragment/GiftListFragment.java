/*
 * Shared list screen for gift records. A subclass supplies request, and loadData runs it on a new
 * background thread with a callback that passes the reply to showGifts. showGifts maps each
 * element of the result array to a Gift with Gson, replaces the contents of the gifts list, then
 * refreshes the RecyclerView and the empty view. The adapter reads that same list for both item
 * count and binding.
 */
package com.belrolia.mengliao.meinfo.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.login.base.BaseFragment;
import com.belrolia.mengliao.meinfo.model.Gift;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 礼物记录列表，收到的和送出的共用；子类在后台线程中发出请求
 */
public abstract class GiftListFragment extends BaseFragment {

    /**
     * Protected so subclasses can read it. The adapter indexes it directly, so changes must be
     * followed by a notify call.
     */
    protected final List<Gift> gifts = new ArrayList<>();
    private GiftRecordAdapter adapter;
    private View empty;

    /*后台线程中调用MeinfoApi，MeinfoApi会等待配置接口*/
    protected abstract void request(StringCallback callback);

    @Override
    protected int getContentViewLayout() {
        return R.layout.fragment_gift_list;
    }

    @Override
    protected void initExtraData() {
    }

    @Override
    protected void initVariables() {
        adapter = new GiftRecordAdapter();
    }

    @Override
    protected void initViews() {
        RecyclerView recyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        empty = mRootView.findViewById(R.id.empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(mParentActivity));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // Errors are ignored, so a failed request leaves the list and the empty view unchanged.
        final StringCallback callback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                showGifts(response);
            }
        };
        // A fresh thread for each loadData call. The callback is built here, so a subclass only
        // passes it on to its API call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                request(callback);
            }
        }, "giftList").start();
    }

    /*{"result":[礼物...]}，出错时列表不变*/
    void showGifts(String response) {
        try {
            JSONObject object = new JSONObject(response);
            // A reply with an error key leaves the current records and views untouched.
            if (object.has("error")) {
                return;
            }
            JSONArray array = object.getJSONArray("result");
            Gson gson = new Gson();
            // Cleared only once the result array has been found, so a reply without it keeps the
            // old records.
            gifts.clear();
            for (int i = 0; i < array.length(); i++) {
                // Each element is turned back into a string for Gson, which maps its keys onto
                // Gift's fields.
                gifts.add(gson.fromJson(array.getJSONObject(i).toString(), Gift.class));
            }
        } catch (Exception e) {
            return;
        }
        adapter.notifyDataSetChanged();
        // The empty view shows only when the parsed result had no elements.
        if (empty != null) {
            empty.setVisibility(gifts.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private class GiftRecordAdapter extends RecyclerView.Adapter<GiftHolder> {
        @Override
        public GiftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GiftHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_record, parent, false));
        }

        @Override
        public void onBindViewHolder(GiftHolder holder, int position) {
            Gift gift = gifts.get(position);
            holder.name.setText(gift.getNickname());
            // Gift name followed by " x" and the count, for example a count of 3 shows as "...
            // x3".
            holder.gift.setText(gift.getGiftname() + " x" + gift.getGiftcount());
            holder.time.setText(gift.getRecvtime());
            // Gender "0" picks the male default photo and any other value picks the female one.
            // The same default serves as Picasso's placeholder and error image.
            int def = "0".equals(gift.getGender()) ? R.drawable.photo_nan_default : R.drawable.photo_nv_default;
            // A null or empty face URL skips Picasso and sets the default photo directly.
            if (gift.getFace() != null && gift.getFace().length() > 0) {
                Picasso.with(mParentActivity).load(gift.getFace()).placeholder(def).error(def).into(holder.photo);
            } else {
                holder.photo.setImageResource(def);
            }
        }

        @Override
        public int getItemCount() {
            return gifts.size();
        }
    }

    static class GiftHolder extends RecyclerView.ViewHolder {
        ImageView photo;
        TextView name;
        TextView gift;
        TextView time;

        GiftHolder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.gift_user_photo);
            name = (TextView) itemView.findViewById(R.id.gift_user_name);
            gift = (TextView) itemView.findViewById(R.id.gift_name);
            time = (TextView) itemView.findViewById(R.id.gift_time);
        }
    }
}
