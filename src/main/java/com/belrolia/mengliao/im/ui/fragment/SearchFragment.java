/*
 * Searches the users held by UserManager as the query is typed, and shows matches in a list that
 * opens a one-to-one chat on tap. Each text change clears the shared searchAfterList, refills it
 * from UserManager.queryUsers and hands it to the inner SearchAdapter, while changeSearchUI
 * switches between the list and the empty label. initViews focuses the search box and shows the
 * soft keyboard after a short delay. The cancel button first tries to hide the keyboard; when that
 * call returns false, it clears the search and notifies the SearchCancleCallBack.
 */
package com.belrolia.mengliao.im.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.tencent.TIMConversationType;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.im.ui.widgit.SearchEditText;
import com.belrolia.mengliao.login.base.BaseFragment;
import com.belrolia.mengliao.login.model.User;
import com.belrolia.mengliao.login.model.UserManager;
import com.belrolia.mengliao.meinfo.ui.widget.DividerLine;
import com.belrolia.mengliao.timchat.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment {
    private SearchEditText searchView;
    private RecyclerView recyclerView;
    private TextView empty;
    private SearchAdapter searchAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * One result list reused across queries; the adapter keeps a reference to it, so clearing it
     * also empties what the adapter shows until the next notify.
     */
    private List<User> searchAfterList = new ArrayList<>();
    private InputMethodManager inputManager;//软键盘管理类
    /**
     * Must be set before cancel runs, since cancel calls it without a null check.
     */
    private SearchCancleCallBack searchCancleCallBack;

    public void setSearchCancleCallBack(SearchCancleCallBack searchCancleCallBack) {
        this.searchCancleCallBack = searchCancleCallBack;
    }

    /**
     * A value of 0 means no matches and shows the empty label; any other value shows the list.
     */
    public void changeSearchUI(int searchResult) {
        if (searchResult == 0) {
            empty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        return fragment;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.fragment_search;
    }

    @Override
    protected void initExtraData() {

    }

    @Override
    protected void initVariables() {
        searchAdapter = new SearchAdapter(getActivity());
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
    }

    @Override
    protected void initViews() {
        mRootView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel runs only when close() gets false back from hideSoftInputFromWindow.
                if (!close()) {
                    cancel();
                }
            }
        });
        searchView = (SearchEditText) mRootView.findViewById(R.id.searchView);
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        empty = (TextView) mRootView.findViewById(R.id.empty);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        DividerLine dividerItemDecoration = new DividerLine(1);
        dividerItemDecoration.setSize(2);
        dividerItemDecoration.setColor(0xffdddddd);
        recyclerView.addItemDecoration(dividerItemDecoration);
        searchAdapter.setmListSearch(searchAfterList);
        recyclerView.setAdapter(searchAdapter);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchAfterList.clear();
                // For empty text the list stays cleared and changeSearchUI is not called, so the
                // previous visibility stays.
                if (s.length() != 0) {
                    List<User> list2 = UserManager.getInstance().queryUsers(s.toString());
                    if (0 == list2.size()) {
                        changeSearchUI(0);
                    } else {
                        searchAfterList.addAll(list2);
                        changeSearchUI(1);
                    }
                }
                // Set again after every change so that notifyDataSetChanged redraws the list in
                // both the empty and the non-empty case.
                searchAdapter.setmListSearch(searchAfterList);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchView.setFocusableInTouchMode(true);
        searchView.requestFocus();
        // Shows the keyboard 300 ms later through mHandler and stores inputManager for close().
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputManager = (InputMethodManager) searchView.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchView, 0);
            }
        }, 300);
    }

    public boolean close() {
        // inputManager is set in the delayed runnable; if this runs before that, it is fetched here.
        if (inputManager == null) {
            inputManager = (InputMethodManager) searchView.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return inputManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    @Override
    protected void loadData() {

    }

    public void cancel() {
        // setText also triggers onTextChanged, which empties the list; the explicit clear and
        // reset below keep it empty either way.
        searchView.setText("");
        searchAfterList.clear();
        // Shows the now empty list instead of the empty label, so the label is hidden after
        // cancelling.
        changeSearchUI(1);
        searchAdapter.setmListSearch(searchAfterList);
        searchCancleCallBack.cancle();
    }

    /**
     * An inner rather than static class, so it can use the fragment's mParentActivity and
     * startActivity.
     */
    class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<User> mListSearch;
        private LayoutInflater mLayoutInflater;

        public void setmListSearch(List<User> mListSearch) {
            this.mListSearch = mListSearch;
            notifyDataSetChanged();
        }

        public SearchAdapter(Context context) {
            this.mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SearchListHolder(mLayoutInflater.inflate(R.layout.item_friend, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final User user = mListSearch.get(position);
            SearchListHolder searchListHolder = (SearchListHolder) holder;
            searchListHolder.friendsName.setText(user.getNickname());
            // Gender "0" gets one default avatar and any other value, null included, gets the
            // other; it serves both as the placeholder and as the error image.
            if ("0".equals(user.getGender())) {
                // Both NO_CACHE policies make Picasso skip reading its memory and disk caches, so
                // the face is fetched again on each bind.
                Picasso.with(mParentActivity).load(user.getFace())
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .error(R.drawable.photo_nan_default)
                        .placeholder(R.drawable.photo_nan_default)
                        .into(searchListHolder.friendsPhoto);
            } else {
                Picasso.with(mParentActivity).load(user.getFace())
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .error(R.drawable.photo_nv_default)
                        .placeholder(R.drawable.photo_nv_default)
                        .into(searchListHolder.friendsPhoto);
            }
            searchListHolder.friendsItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mParentActivity, ChatActivity.class);
                    // The uid is passed as a string under "identify", along with the C2C
                    // conversation type.
                    intent.putExtra("identify", user.getUid().toString());
                    intent.putExtra("type", TIMConversationType.C2C);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns zero until a list has been set.
            return mListSearch == null ? 0 : mListSearch.size();
        }

        public class SearchListHolder extends RecyclerView.ViewHolder {
            ImageView friendsPhoto;
            TextView friendsName;
            LinearLayout friendsItem;

            public SearchListHolder(View itemView) {
                super(itemView);
                friendsItem = (LinearLayout) itemView.findViewById(R.id.friends_item_layout);
                friendsPhoto = (ImageView) itemView.findViewById(R.id.friends_photo);
                friendsName = (TextView) itemView.findViewById(R.id.friends_name);
            }
        }
    }

    /**
     * Implemented by the host to react when the search is cancelled.
     */
    public interface SearchCancleCallBack {
        void cancle();
    }
}
