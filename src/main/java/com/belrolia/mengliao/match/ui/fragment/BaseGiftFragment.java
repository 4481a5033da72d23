/*
 * Base for video screens with three bottom panels, for gifts, face masks and filters with beauty
 * levels. initViews finds the panel views, puts each adapter in a horizontal RecyclerView and
 * builds the filter and beauty lists, reselecting the indexes saved in GlobalConfig. loadData
 * fetches the gift and face lists on a worker thread and parses each reply with parseList. Picking
 * a filter, beauty level or face marks it as the only selected item, saves filter and beauty
 * positions, and calls changeFilterClass, BeautyChange or FaceChange. A gift tap stores the gift
 * and calls the abstract giftUserSend.
 */
package com.belrolia.mengliao.match.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.commonUtils.GlobalConfig;
import com.belrolia.mengliao.entities.GiftBean;
import com.belrolia.mengliao.im.interfaces.OnItemClickListener;
import com.belrolia.mengliao.login.model.User;
import com.belrolia.mengliao.match.MatchApi;
import com.belrolia.mengliao.match.base.LiveChatCameraFragment;
import com.belrolia.mengliao.match.constants.MatchConstants;
import com.belrolia.mengliao.match.interfaces.OnFaceItemClickListener;
import com.belrolia.mengliao.match.interfaces.OnFilterItemClickListener;
import com.belrolia.mengliao.match.model.FaceZip;
import com.belrolia.mengliao.match.model.FilterZip;
import com.belrolia.mengliao.match.ui.adapter.FaceAdapter;
import com.belrolia.mengliao.match.ui.adapter.FilterAdapter;
import com.belrolia.mengliao.match.ui.adapter.GiftAdapter;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import project.android.imageprocessing.filter.aichang.FilterUtil;

import org.json.JSONObject;

/**
 * 带礼物、面具、滤镜三个底部面板的视频界面基类。
 * 面板在布局 match_bottom_sheets 中，子类的布局用 include 引入；
 * 礼物和面具列表在 loadData 中从服务器取，滤镜和美颜使用本地的列表。
 */
public abstract class BaseGiftFragment extends LiveChatCameraFragment {

    /*送礼动画用：礼物和动画控件一起通过EventBus传递*/
    public static class GaveGiftDetailsAndView {
        /**
         * All three fields are final and are set once in the constructor, so the references can't
         * change afterwards.
         */
        private final com.belrolia.mengliao.match.model.GaveGiftDetails gaveGiftDetails;
        private final View view;
        private final String type;

        public GaveGiftDetailsAndView(com.belrolia.mengliao.match.model.GaveGiftDetails gaveGiftDetails, View view, String type) {
            this.gaveGiftDetails = gaveGiftDetails;
            this.view = view;
            this.type = type;
        }

        public com.belrolia.mengliao.match.model.GaveGiftDetails getGaveGiftDetails() {
            return gaveGiftDetails;
        }

        public View getView() {
            return view;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * These views are null until initViews; the show and hide methods at the end use the three
     * panels directly, so they need initViews to have run and the ids to exist in the layout.
     */
    protected View giftBottomSheets;
    protected View faceBottomSheets;
    protected View filterBottomSheets;
    protected TextView giftDescriptionName;
    protected ImageView giftDescriptionPhoto;
    protected LinearLayout ll_anim_give_big_gift;
    protected TextView gift_big_text_1;
    protected TextView gift_big_text_2;
    protected ImageView gift_big_image;
    protected ImageView gift_big_photo;

    /*当前选中的礼物*/
    protected GiftBean selectGift;
    /*等待播放的大礼物*/
    protected List<Object> mBigGaveGiftDetailsList_All = new ArrayList<>();

    protected GiftAdapter giftAdapter;
    protected FaceAdapter faceAdapter;
    protected FilterAdapter filterAdapter;
    protected FilterAdapter beautyAdapter;

    /*送出选中的礼物*/
    protected abstract void giftUserSend();

    /*公屏送礼动画的条目*/
    protected abstract void addPublicGiftAnimationItemInitView(com.belrolia.mengliao.match.model.GaveGiftDetails gaveGiftDetails, View view);

    /*全屏大礼物动画*/
    protected abstract void sendBigGiftAnimation_ALL(com.belrolia.mengliao.match.model.GaveGiftDetails gaveGiftDetails);

    @Override
    protected void initViews() {
        super.initViews();
        giftBottomSheets = mRootView.findViewById(R.id.gift_bottom_sheets);
        faceBottomSheets = mRootView.findViewById(R.id.face_bottom_sheets);
        filterBottomSheets = mRootView.findViewById(R.id.filter_bottom_sheets);
        giftDescriptionName = (TextView) mRootView.findViewById(R.id.gift_description_name);
        giftDescriptionPhoto = (ImageView) mRootView.findViewById(R.id.gift_description_photo);
        ll_anim_give_big_gift = (LinearLayout) mRootView.findViewById(R.id.ll_anim_give_big_gift);
        gift_big_text_1 = (TextView) mRootView.findViewById(R.id.gift_big_text_1);
        gift_big_text_2 = (TextView) mRootView.findViewById(R.id.gift_big_text_2);
        gift_big_image = (ImageView) mRootView.findViewById(R.id.gift_big_image);
        gift_big_photo = (ImageView) mRootView.findViewById(R.id.gift_big_photo);

        giftAdapter = new GiftAdapter(mParentActivity);
        giftAdapter.setOnItemClickListener(new OnItemClickListener<GiftBean>() {
            @Override
            public void onItemClick(View view, GiftBean data) {
                // Stored before giftUserSend so the subclass reads the tapped gift from
                // selectGift.
                selectGift = data;
                giftUserSend();
            }

            @Override
            public void onHeaderClick(View view) {
            }

            @Override
            public void onOtherButtonClick(View view, GiftBean data) {
            }
        });
        setupList(R.id.gift_recycler_view, giftAdapter);

        faceAdapter = new FaceAdapter(mParentActivity);
        // The adapter shares the fragment's Handler, which BaseFragment clears in onDestroy.
        faceAdapter.setHandler(mHandler);
        faceAdapter.setOnFaceItemClickListener(new OnFaceItemClickListener() {
            @Override
            public void onFaceItemDownloadSuccess(final File file) {
                // 下载并校验过的面具（文件名即id）回到主线程后换上
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Every entry whose id equals the file name is selected and applied; if
                        // two entries shared an id, both would go to FaceChange and the last would
                        // stay selected.
                        for (FaceZip f : faceAdapter.getmListFaceZip()) {
                            if (f.getId().equals(file.getName())) {
                                selectFace(f);
                                FaceChange(file, f.getId(), f.getMd5());
                            }
                        }
                    }
                });
            }

            @Override
            public void onFaceItemCheckSuccess(File folder, FaceZip item) {
                // Unlike the download path, this applies the mask at once without posting to
                // mHandler.
                selectFace(item);
                FaceChange(folder, item.getId(), item.getMd5());
            }

            @Override
            public void onFaceItemDelete() {
            }

            @Override
            public void onFaceItemNull(FaceZip item) {
                selectFace(item);
                // The no-mask entry, added at index 0 in loadData, passes a null file and md5 with
                // the id "face_null".
                FaceChange(null, "face_null", null);
            }
        });
        setupList(R.id.face_recycler_view, faceAdapter);

        // The lists are rebuilt on every initViews, so a recreated view starts from fresh items;
        // dayans and shoulian are only reset to empty here.
        filters = new ArrayList<>();
        beautys = new ArrayList<>();
        dayans = new ArrayList<>();
        shoulian = new ArrayList<>();
        List<FilterUtil.FilterClass> filterClasses = getSuppertFilters();
        for (int i = 0; i < filterClasses.size(); i++) {
            FilterUtil.FilterClass c = filterClasses.get(i);
            // The filter id is its index i in getSuppertFilters, the same number stored as the
            // saved filter position.
            filters.add(new FilterZip(i, c.mName, MatchConstants.FILTERS, c.mIcon));
        }
        for (int i = 0; i < 6; i++) {
            // Six beauty levels, 0 to 5, each named by its index, e.g. level 3 has the name "3",
            // with icon argument 0.
            beautys.add(new FilterZip(i, String.valueOf(i), MatchConstants.BEAUTYS, 0));
        }
        int filterIndex = GlobalConfig.getFilterConfiguration(mParentActivity);
        // The saved index is range-checked, so an out-of-range value, e.g. 9 when there are 7
        // filters, leaves nothing selected instead of throwing.
        if (filterIndex >= 0 && filterIndex < filters.size()) {
            filters.get(filterIndex).setSelect(true);
        }
        int beautyIndex = GlobalConfig.getBeautyConfiguration(mParentActivity);
        if (beautyIndex >= 0 && beautyIndex < beautys.size()) {
            beautys.get(beautyIndex).setSelect(true);
        }
        filterAdapter = new FilterAdapter(mParentActivity);
        filterAdapter.setmListFilterZip(filters);
        filterAdapter.setOnFilterItemClickListener(new OnFilterItemClickListener() {
            @Override
            public void onFilterItemDownloadSuccess(int position, FilterZip item) {
                // position is the tapped row and is saved as the filter setting; for these local
                // filters item.getId() holds the same index.
                select(filters, position);
                filterAdapter.notifyDataSetChanged();
                GlobalConfig.setFilterConfiguration(mParentActivity, position);
                changeFilterClass(item.getId());
            }
        });
        setupList(R.id.filter_recycler_view, filterAdapter);
        beautyAdapter = new FilterAdapter(mParentActivity);
        beautyAdapter.setmListFilterZip(beautys);
        beautyAdapter.setOnFilterItemClickListener(new OnFilterItemClickListener() {
            @Override
            public void onFilterItemDownloadSuccess(int position, FilterZip item) {
                select(beautys, position);
                beautyAdapter.notifyDataSetChanged();
                GlobalConfig.setBeautyConfiguration(mParentActivity, position);
                // The beauty level is the row position itself, 0 to 5, and it is saved the same
                // way.
                BeautyChange(position);
            }
        });
        setupList(R.id.beauty_recycler_view, beautyAdapter);
    }

    private void setupList(int id, RecyclerView.Adapter adapter) {
        RecyclerView recyclerView = (RecyclerView) mRootView.findViewById(id);
        // A list whose id is missing from the layout is skipped, so a subclass layout can leave
        // one out.
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(mParentActivity, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Single selection: the item at position is set and all others cleared; an out-of-range
     * position clears every flag.
     */
    private static void select(List<FilterZip> list, int position) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelect(i == position);
        }
    }

    private void selectFace(FaceZip item) {
        List<FaceZip> faces = faceAdapter.getmListFaceZip();
        if (faces != null) {
            for (FaceZip f : faces) {
                // Compares by identity, so only the exact instance passed in is marked; an
                // equal-looking copy would leave everything unselected.
                f.setSelect(f == item);
            }
        }
        faceAdapter.notifyDataSetChanged();
    }

    /**
     * 从服务器取礼物和面具列表。MatchApi会等待配置接口返回，所以在后台线程调用
     */
    @Override
    protected void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both requests are issued one after the other from the worker thread named
                // loadGiftData; onError does nothing, so a failed request leaves the current list
                // as it was.
                MatchApi.getInstance().giftlist(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        List<GiftBean> gifts = parseList(response, new TypeToken<List<GiftBean>>() {
                        }.getType());
                        if (gifts != null) {
                            // parseList returns null for an error reply or bad JSON, and the gift
                            // list is then left untouched.
                            giftAdapter.setGiftsList(gifts);
                        }
                    }
                });
                MatchApi.getInstance().getFaces(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        List<FaceZip> faces = parseList(response, new TypeToken<List<FaceZip>>() {
                        }.getType());
                        if (faces != null) {
                            // The no-mask entry is put at index 0 so it always heads the list,
                            // e.g. 5 server faces become 6 rows.
                            faces.add(0, new FaceZip("face_null", null, null, null));
                            faceAdapter.setmListFaceZip(faces);
                            faceAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }, "loadGiftData").start();
    }

    /*{"result":[...]}中的列表，出错时返回null*/
    private static <T> List<T> parseList(String response, java.lang.reflect.Type type) {
        try {
            JSONObject object = new JSONObject(response);
            // An "error" key wins even when "result" is present: {"error":1,"result":[]} gives
            // null, while {"result":[]} gives an empty list.
            if (object.has("error") || !object.has("result")) {
                return null;
            }
            // result is turned back into JSON text and read by Gson into the TypeToken's list
            // type; any parse or mapping exception also gives null.
            return new Gson().fromJson(object.get("result").toString(), type);
        } catch (Exception e) {
            return null;
        }
    }

    /*礼物面板上显示送礼对象*/
    protected void showGiftDescription(User user) {
        // Also returns when the name view was not found, as before initViews or in a layout
        // without it.
        if (user == null || giftDescriptionName == null) {
            return;
        }
        giftDescriptionName.setText(user.getNickname());
        // The chosen default serves as the placeholder while loading, the error image and the
        // image used when there is no avatar.
        int def = "0".equals(user.getGender()) ? R.drawable.photo_nan_default : R.drawable.photo_nv_default;
        // A null or empty face skips Picasso and shows the default at once.
        if (user.getFace() != null && user.getFace().length() > 0) {
            Picasso.with(mParentActivity).load(user.getFace()).placeholder(def).error(def).into(giftDescriptionPhoto);
        } else {
            giftDescriptionPhoto.setImageResource(def);
        }
    }

    public void showGiftBottom() {
        // The show and hide methods only switch visibility; GONE also takes the panel out of the
        // layout.
        giftBottomSheets.setVisibility(View.VISIBLE);
    }

    public void hideGiftBottom() {
        giftBottomSheets.setVisibility(View.GONE);
    }

    public void showFaceBottom() {
        faceBottomSheets.setVisibility(View.VISIBLE);
    }

    public void hideFaceBottom() {
        faceBottomSheets.setVisibility(View.GONE);
    }

    public void showFilterBottom() {
        filterBottomSheets.setVisibility(View.VISIBLE);
    }

    public void hideFilterBottom() {
        filterBottomSheets.setVisibility(View.GONE);
    }
}
