/*
 * Shows a list of recommended apps taken from a server, each row with an icon, a name, a
 * description and an install or open button. loadAppList fetches JSON on the network executor,
 * parses its "list" array into AppData with Gson, and posts either MSG_LOAD_SUCCESS carrying the
 * list or MSG_LOAD_FAILED to a main-looper Handler. That handler replaces appList and switches
 * between the loading and failure layouts, and tapping the failure layout starts another load. An
 * optional header, shown when the video-template service allows it, links to two template
 * features, and a title controller is created with the view and destroyed with it.
 */
package com.soldaren.wallpaper.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.componentbase.video_template.VideoTemplateComponent;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCall;
import com.soldaren.common.net.Request;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.controller.main.MainTitleViewController;
import com.soldaren.wallpaper.data.api.service.converter.ByteConverter;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.AppData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.MarketInstallUtil;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.utils.SlideLsboxUtils;
import com.soldaren.wallpaper.utils.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RecommendFragment extends BaseFragment implements
        View.OnClickListener {
    private static final String TAG = "RecommendFragment";
    /**
     * Only one of these two layouts is visible at a time: onClick shows loading again for a retry,
     * and the handler hides it once a result arrives.
     */
    LinearLayout loadingLayout;
    LinearLayout failLayout;
    private ListView appListView;
    private Handler handler;
    private AppListAdapter appAdapter;
    /**
     * Replaced as a whole, and only on the main thread by the handler, because the adapter reads
     * it; it is null until the first load succeeds.
     */
    private List<AppData> appList;
    /**
     * True only while the fragment is both resumed and visible to the user; onResume, onPause and
     * setUserVisibleHint keep it up to date.
     */
    private boolean userVisible;

    private final int MSG_LOAD_SUCCESS = 1;
    private final int MSG_LOAD_FAILED = 2;
    private MainTitleViewController titleViewController;

    public RecommendFragment() {
        // Bound to the main looper so messages posted from the network thread touch views on the
        // UI thread; it expects that onCreateView has already set the layouts and the adapter.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case MSG_LOAD_FAILED:
                    loadingLayout.setVisibility(View.GONE);
                    failLayout.setVisibility(View.VISIBLE);
                    break;
                case MSG_LOAD_SUCCESS:
                    // The list is replaced before notifyDataSetChanged so that the adapter reads
                    // the new size.
                    appList = (List<AppData>) msg.obj;
                    appAdapter.notifyDataSetChanged();
                    loadingLayout.setVisibility(View.GONE);
                    failLayout.setVisibility(View.GONE);
                    break;
                }
            }
        };
    }

    public static RecommendFragment newInstance() {
        Bundle args = new Bundle();
        RecommendFragment fragment = new RecommendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // A retry starts a new load and shows the loading layout; the result comes back through
        // the handler.
        if (v.getId() == R.id.fail_layout) {
            loadAppList();
            loadingLayout.setVisibility(View.VISIBLE);
            failLayout.setVisibility(View.GONE);
        }
    }

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = LayoutInflater.from(getContext())
				.inflate(R.layout.wallpaperdd_fragment_recommend, container, false);

		View titleView = view.findViewById(R.id.title_view);
        appListView = (ListView) view.findViewById(R.id.app_list);
        // onDestroyView sets the controller to null, so a view created again gets a new
        // controller.
        if (titleViewController == null) {
            titleViewController = new MainTitleViewController();
        }

		titleViewController.initView(mActivity, titleView);
        // The header is added before setAdapter, which older ListView versions require.
        if (VideoTemplateComponent.Ins.service().showAETemp()) {
            appListView.addHeaderView(createHeaderView());
        }

        appAdapter = new AppListAdapter();
        appListView.setAdapter(appAdapter);

        loadingLayout = (LinearLayout) view
                .findViewById(R.id.loading_layout);
        failLayout = (LinearLayout) view
                .findViewById(R.id.fail_layout);
        failLayout.setOnClickListener(this);

        loadingLayout.setVisibility(View.VISIBLE);

        // The load starts only after the adapter and layouts exist, because the handler touches
        // them.
        loadAppList();

        return view;
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (titleViewController != null) {
            titleViewController.destory();
            titleViewController = null;
        }
    }

    private class AppListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list, as before the first successful load, shows zero rows.
            return appList == null ? 0 : appList.size();
        }

        @Override
        public Object getItem(int position) {
            return appList == null ? null : appList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are reused through convertView, but the child views are looked up again on
            // every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.wallpaperdd_listitem_app,
                        parent, false);
            }

            ImageView ad_icon = (ImageView) convertView
                    .findViewById(R.id.ad_icon);
            TextView appName = (TextView) convertView
                    .findViewById(R.id.app_name);
            TextView des = (TextView) convertView.findViewById(R.id.des);
            TextView btnInstall = (TextView) convertView
                    .findViewById(R.id.btn_install);

            // The button label and selected state show whether the package is installed when the
            // row is bound.
            final AppData app = appList.get(position);

            // 已安装的显示打开，未安装的显示安装
            if (CommonUtils.isAppInstalled(app.pkg)) {
                btnInstall.setText("打开");
                btnInstall.setSelected(true);
            } else {
                btnInstall.setText("安装");
                btnInstall.setSelected(false);
            }

            // 按钮点击事件
            btnInstall.setOnClickListener(v -> {
                // The install state is checked again when the button is tapped, so an app
                // installed after binding is opened rather than installed again.
                if (CommonUtils.isAppInstalled(app.pkg)) {
                    UmengEvent.logRecommendAppClick(app.name, "open");
                    CommonUtils.openApp(mActivity, app.pkg);
                } else {
                    // 打开umeng上报程序
                    UmengEvent.logRecommendAppClick(app.name, "install");
                    MarketInstallUtil.setInstallSrc(app.pkg, MarketInstallUtil.Install_SRC.child_learn);
                    // The install source is recorded first; a false return shows a failure toast.
                    if (!MarketInstallUtil.marketAndDownloadInstall(app.pkg, app.url, app.name)) {
                        ToastUtil.showShort("下载失败");
                    }
                }
            });

            // 显示服务器返回的icon
            ImageLoader.getInstance().displayImage(app.pic, ad_icon,
                    new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.wallpaperdd_ic_stub)
                    .showImageForEmptyUri(R.drawable.wallpaperdd_ic_stub)
                    .showImageOnFail(R.drawable.wallpaperdd_ic_stub).cacheInMemory(true).cacheOnDisc(true)
                            .build());

            // The icon request above shows the stub drawable while loading, for an empty URL and
            // after a failure, and caches in memory and on disk.
            appName.setText(app.name);
            des.setText(app.des);

            return convertView;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Logs only when the state actually changes from visible to hidden.
        if (userVisible) {
            userVisible = false;
            DDLog.d("visible","ChildLearnFrag invisible");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            userVisible = true;
            DDLog.d("visible","ChildLearnFrag visible");
        }
    }


    /**
     * A visible and resumed fragment goes through the onResume path; any other change goes through
     * onPause, which clears userVisible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        } else {
            onPause();
        }
    }

    /**
     * Inflated without a parent for use as a list header; the first image logs the click and opens
     * the template activity, and the second checks readiness with a listener bound to this
     * fragment.
     */
    private View createHeaderView() {
        View view = View.inflate(mActivity, R.layout.wallpaperdd_fragment_recommend_header,null);

        view.findViewById(R.id.aetemp_iv).setOnClickListener(v -> {
            UmengEvent.logAETempRecommendClick();
            VideoTemplateComponent.Ins.service().startAETempActivity(mActivity);
        });

        view.findViewById(R.id.pictovideo_iv).setOnClickListener(v -> SlideLsboxUtils.Ins.checkAETempReady(mActivity, new SlideRecordReadyListener(this)));

        return view;
    }

    /**
     * Runs entirely on the network IO executor and never touches views; every outcome goes back
     * through the handler. The URL comes from the server config key "dd_app_wall_url", with the
     * literal given to ConvertUtil as its default, and connect and read timeouts are both 20
     * seconds.
     */
    private void loadAppList() {
        AppExecutors.getInstance().networkIO().execute(()->{
            DDLog.d(TAG, "getappListData");
            String strUrl = ConvertUtil.convertToString(ServerConfig.getInstance().getConfig("dd_app_wall_url"), "http://appwall.example/baby/cartoon.php?act=recapp&appid=1003");
            ApiResponse response = HttpCall.create(new Request.Builder().get().gzip().url(strUrl)
                    .connectTimeout(20*1000).readTimeout(20*1000).converter(ByteConverter.Raw_Ins).build()).execute();

            if (response.isSucceed()) {
                try {
                    JSONObject dataJson = null;
                    String listStr = null;
                    // The raw bytes are decoded with the platform's default charset.
                    JSONTokener jsonParser = new JSONTokener(new String((byte[]) response.getData()));
                    // 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
                    try {
                        // If the top-level value is not an object, the cast throws
                        // ClassCastException, which the outer catch handles, and the load ends as
                        // a failure.
                        dataJson = (JSONObject) jsonParser.nextValue();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (dataJson != null) {
                        // optJSONArray returns null when "list" is missing, so toString throws and
                        // the outer catch turns this into a failure.
                        JSONArray list = dataJson.optJSONArray("list");
                        listStr = list.toString();
                    }
                    if (!StringUtils.isEmpty(listStr)) {
                        Gson gson = new Gson();
                        List<AppData> result = gson.fromJson(listStr, new AppDataListTypeToken(this).getType());
                        if (result != null) {
                            DDLog.d(TAG, "app list size:" + result.size());
                            // Success returns early so the failure message is not sent; every
                            // other path falls through to MSG_LOAD_FAILED.
                            handler.obtainMessage(MSG_LOAD_SUCCESS, result).sendToTarget();
                            return;
                        } else {
                            DDLog.w(TAG, "app list is null");
                        }
                    }

                } catch (Exception e) {
                    DDLog.printStackTrace(e);
                }
            }
            DDLog.d(TAG,"get app list fail");
            handler.sendEmptyMessage(MSG_LOAD_FAILED);
        });
    }

}
