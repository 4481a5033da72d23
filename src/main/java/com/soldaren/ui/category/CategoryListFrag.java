/*
 * Shows a grid of ringtone categories with an auto-scrolling banner gallery above it, both fed by
 * module managers through MessageManager observers. onCreateView inflates the layout, builds both
 * adapters, attaches the category and banner observers and then pulls the current data, while
 * onDestroyView detaches them and stops the scroll loop. A category tap broadcasts
 * onCategorySelect on OBSERVER_CATEGORY and stops playback, and a banner tap is handled according
 * to the ad's method string. Both adapters read the categoryList and bannerAdList fields directly,
 * so each update replaces a field and then calls notifyDataSetChanged.
 */
package com.soldaren.ui.category;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.App;
import com.soldaren.base.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IBannerAdObserver;
import com.soldaren.core.observers.ICategoryObserver;
import com.soldaren.mod.ad.BannerAdData;
import com.soldaren.mod.category.CategoryData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.AsyncImageLoader;
import com.soldaren.ui.utils.ImageLoaderOption;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DownloadSoftManager;
import com.soldaren.util.PlayerServiceUtil;
import com.soldaren.util.widget.MelnodexAlertDialog;
import com.soldaren.util.widget.MyGallery;
import com.soldaren.util.widget.MyGridView;
import com.soldaren.util.widget.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 铃声分类入口
 * 显示铃声分类入口界面
 *
 */
public class CategoryListFrag extends Fragment{
  private static final String TAG = "CategoryListFrag";
  /**
   * Message codes for CategoryHandler: REFRESH_WHAT only redraws the grid, while SCROLL_WHAT
   * reposts itself every 3000 ms until it is removed.
   */
  private static final int REFRESH_WHAT = 1136;
  private static final int SCROLL_WHAT = 1;

  private MyGallery adGallery;
  private LinearLayout hintPanel;
  private RelativeLayout adPanel;

  private MyGridView categoryGridView;

  /**
   * Replaced as a whole from the category manager; while null, the grid shows no items because
   * getCount returns 0.
   */
  private ArrayList<CategoryData.CategoryItem> categoryList;
  /**
   * Null or empty gives the gallery a count of 0; otherwise gallery positions index into it modulo
   * its size.
   */
  private ArrayList<BannerAdData.BannerAdItem> bannerAdList;
  /**
   * Created in onCreate, which runs before onCreateView, so updateBannerAd can already post
   * SCROLL_WHAT when the view is first built.
   */
  private CategoryHandler handler;

  /**
   * banner广告的数据观察者
   */
  private IBannerAdObserver bannerAdObserver = new IBannerAdObserver() {
    @Override
    public void onDataUpdate() {
      // updateBannerAd only notifies when it finds ads, so this extra call also refreshes the
      // gallery when the data is not ready or the list is empty.
      updateBannerAd();
      bannerAdapter.notifyDataSetChanged();
    }
  };

  /**
   * 数据变化的观察者接口实现
   */
  private ICategoryObserver categoryObserver = new ICategoryObserver() {
    @Override
    public void onCategorySelect(String name, String id) {
    }

    @Override
    public void onCategoryListUpdate() {
      // The field is swapped before notifying so that CategoryAdapter reads the new list when it
      // redraws.
      categoryList = ModMgr.getCategoryMgr().getCategoryListData();
      categoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onJumpToSearch(String key) {
    }
  };

  private AdapterView.OnItemClickListener categoryItemClickListener= new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int pos, long id) {
      // asyncNotify passes the tap to every ICategoryObserver on OBSERVER_CATEGORY, and
      // CategoryScene answers by opening the ring list. The item is read from categoryList by pos
      // when call runs, not at tap time.
      MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_CATEGORY, new MessageManager.Caller<ICategoryObserver>() {
        @Override
        public void call() {
          ob.onCategorySelect(categoryList.get(pos).name, categoryList.get(pos).id);
        }
      });

      // Playback stops whenever a category opens; a null service is skipped.
      PlayerService ps = PlayerServiceUtil.getInstance().getService();
      if (ps != null){
        ps.stop();
      }
    }
  };

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A Handler built without a Looper argument binds to the current thread's looper, here the
    // main thread, so its messages may touch views.
    handler = new CategoryHandler();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.category_entrance, container, false);
    categoryGridView = (MyGridView)view.findViewById(R.id.categoryGridView);

    adPanel = (RelativeLayout)view.findViewById(R.id.recommend_adv_panel);
    adGallery = (MyGallery)view.findViewById(R.id.recommend_adv);
    hintPanel = (LinearLayout)view.findViewById(R.id.recommend_hint_panel);

    // Both adapters must exist before updateBannerAd and refreshCategoryList below, because those
    // call notifyDataSetChanged on them.
    categoryAdapter = new CategoryAdapter();
    categoryGridView.setAdapter(categoryAdapter);

    // banner ad
    adPanel.setVisibility(View.GONE);
    // The panel starts hidden; updateBannerAd shows it only when the ad list is non-empty.
    bannerAdapter = new BannerAdapter();
    adGallery.setAdapter(bannerAdapter);
    adGallery.setOnItemClickListener(new BannerItemClickListener());

    categoryGridView.setOnItemClickListener(categoryItemClickListener);

    //注册更新
    MessageManager.getInstance().attachMessage(MessageID.OBSERVER_CATEGORY, categoryObserver);
    // Attached once per created view and detached in onDestroyView, so each observer stays
    // registered only while the view exists.
    MessageManager.getInstance().attachMessage(MessageID.OBSERVER_BANNER_AD, bannerAdObserver);


    //更新界面
    updateBannerAd();

    // Loads whatever data the manager already holds instead of waiting for the next
    // onCategoryListUpdate.
    refreshCategoryList();

    return view;
  }


  @Override
  public void onDestroyView() {
    super.onDestroyView();
    MessageManager.getInstance().detachMessage(MessageID.OBSERVER_CATEGORY, categoryObserver);
    MessageManager.getInstance().detachMessage(MessageID.OBSERVER_BANNER_AD, bannerAdObserver);
    // Removing SCROLL_WHAT breaks the self-reposting loop; otherwise the handler would keep
    // calling adGallery after its view is gone.
    handler.removeMessages(SCROLL_WHAT);
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }


  private void refreshCategoryList(){
    categoryList = ModMgr.getCategoryMgr().getCategoryListData();
    categoryAdapter.notifyDataSetChanged();
  }

  private class CategoryHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // For SCROLL_WHAT the gallery advances only while shown, but the message is always reposted,
      // so the loop keeps running while hidden until onDestroyView or updateBannerAd removes it.
      switch (msg.what) {
        case REFRESH_WHAT: {
          categoryAdapter.notifyDataSetChanged();
          break;
        }

        case SCROLL_WHAT: {
          if (adGallery.isShown()) {
            adGallery.scrollRight();
          }
          handler.sendEmptyMessageDelayed(SCROLL_WHAT, 3000);
        }
      }
    }
  }

  /**
   * Maps known category ids to bundled icons and returns 0 otherwise, which getView takes as the
   * cue to load picNormalUrl from the network. For example "5" gives cate_5_normal and "1" gives
   * 0. The id must be non-null because equals is called on it.
   */
  private int getCategoryIconRes(String id){
    if (id.equals("2")){
      return R.drawable.cate_2_normal;
    } else if (id.equals("3")){
      return R.drawable.cate_3_normal;
    } else if (id.equals("4")){
      return R.drawable.cate_4_normal;
    } else if (id.equals("5")){
      return R.drawable.cate_5_normal;
    } else if (id.equals("6")){
      return R.drawable.cate_6_normal;
    } else if (id.equals("7")){
      return R.drawable.cate_7_normal;
    } else if (id.equals("8")){
      return R.drawable.cate_8_normal;
    } else if (id.equals("9")){
      return R.drawable.cate_9_normal;
    } else if (id.equals("101")) {
      return R.drawable.cate_101_normal;
    } else if (id.equals("102")) {
      return R.drawable.cate_102_normal;
    } else if (id.equals("103")) {
      return R.drawable.cate_103_normal;
    } else if (id.equals("104")) {
      return R.drawable.cate_104_normal;
    }
    return 0;
  }

  private class CategoryAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;

    public CategoryAdapter() {
      inflater = (LayoutInflater) App.getContext().getSystemService(
          Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
      // Before the first load the list is null and the grid is empty.
      if (categoryList == null) {
        return 0;
      }
      return categoryList.size();
    }

    @Override
    public Object getItem(int position) {
      if (categoryList == null) {
        return null;
      }
      return categoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The row id is only the position, with no tie to the category id.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A recycled row is reused, and both the icon and the name are set again on each call.
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.listitem_category_item, null);
      }
      ImageView pic = (ImageView) convertView.findViewById(R.id.category_item_pic);
      String id = categoryList.get(position).id;
      if (getCategoryIconRes(id) != 0){
        pic.setImageResource(getCategoryIconRes(id));
      } else { // 如果本地无对应分类的图标，就使用网络图标
        //网络加载
        ImageLoader.getInstance().displayImage(categoryList.get(position).picNormalUrl, pic, ImageLoaderOption.getInstance().getCategoryPicOptions());
      }
      //名称
      ((TextView) convertView.findViewById(R.id.category_item_name)).setText(categoryList.get(position).name);
      return convertView;
    }
  }


  //**************start: top Ads***********/
  /**
   * 顶部广告栏的点击事件监听
   */
  private class BannerItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
      // Gallery positions run up to Integer.MAX_VALUE, so the ad is found by position modulo the
      // list size; with 3 ads, position 7 gives ad 1.
      String type = bannerAdList.get(position % bannerAdList.size()).method;
      String desc = bannerAdList.get(position % bannerAdList.size()).title; // 统计的标题以ad的标题为准
      HashMap<String, String> map = new HashMap<String, String>();
      map.put("type", type + " - " + desc);
      // Every click is logged as "method - title" before being handled by type.
      StatisticsHelper.onEvent(App.getContext(), "CLICK_BANNER_AD", map);

      // A "down" ad with an empty url does nothing; otherwise a dialog shows the ad's tips, and
      // only OK starts the download, with the title as the apk name.
      if (type.equals("down")){
        String url = bannerAdList.get(position % bannerAdList.size()).url;
        if (!TextUtils.isEmpty(url)){
          new MelnodexAlertDialog.Builder(getActivity()).setTitle(R.string.hint).setMessage(bannerAdList.get(position % bannerAdList.size()).tips)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                // The url and title are read again from bannerAdList when OK is pressed, so they
                // come from the list as it is at that moment.
                String url = bannerAdList.get(position % bannerAdList.size()).url;
                String apkname = bannerAdList.get(position % bannerAdList.size()).title;
                DownloadSoftManager.getInstance(getActivity()).downloadSoft(url, apkname);
                dialogInterface.dismiss();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "ok");
                StatisticsHelper.onEvent(App.getContext(), "APK_DOWN_DIALOG_CLICK", map);
              }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "cancel");
                StatisticsHelper.onEvent(App.getContext(), "APK_DOWN_DIALOG_CLICK", map);
              }
            }).create().show();
        }
        return;
      }else if (type.equals("web")){
        // A "web" ad opens WebViewActivity with the ad's url and title as extras.
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("url", bannerAdList.get(position % bannerAdList.size()).url);
        intent.putExtra("apkname", bannerAdList.get(position % bannerAdList.size()).title);
        getActivity().startActivity(intent);
        return;
      } else if (type.equals("search")){
        // A "search" ad sends its keyword synchronously to category observers; CategoryScene
        // answers by starting SearchActivity.
        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_CATEGORY, new MessageManager.Caller<ICategoryObserver>() {
          @Override
          public void call() {
            String key = bannerAdList.get(position % bannerAdList.size()).keyword;
            ob.onJumpToSearch(key);
          }
        });
      } else if (type.equals("list")){
        // A "list" ad follows the same path as a grid tap, onCategorySelect with listid and title
        // followed by a playback stop, but delivers it with syncNotify.
        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_CATEGORY, new MessageManager.Caller<ICategoryObserver>() {
          @Override
          public void call() {
            String id = bannerAdList.get(position % bannerAdList.size()).listid;
            String name = bannerAdList.get(position % bannerAdList.size()).title;
            ob.onCategorySelect(name, id);
          }
        });
        PlayerService ps = PlayerServiceUtil.getInstance().getService();
        if (ps != null){
          ps.stop();
        }
      } else {
        // Unknown method strings are only logged, after the click statistic has already been sent.
        DDLog.e(TAG, "not support ad type:" + type);
      }
      return;
    }
  }

  private class BannerAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;

    public BannerAdapter(){
      inflater = (LayoutInflater) App.getContext().getSystemService(
          Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
      if (bannerAdList == null || bannerAdList.size() == 0){
        return 0;
      }

      // The near-endless count lets the gallery scroll forever, and getItem, getView and the click
      // listener all wrap positions with modulo.
      return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int i) {
      if (bannerAdList == null || bannerAdList.size() == 0){
        return null;
      }
      return bannerAdList.get(i % bannerAdList.size());
    }

    @Override
    public long getItemId(int i) {
      return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
      DDLog.d(TAG, "Gallery adapter getview, pos:" + i);
      // A new row is inflated on every call and the recycled view passed in is ignored.
      view = inflater.inflate(R.layout.advertisement_item, null);
      final ImageView img = (ImageView)view.findViewById(R.id.advertisement_image);
      if (bannerAdList != null && bannerAdList.size() > 0){
        if (bannerAdList.get(i % bannerAdList.size()) != null){
          String url = bannerAdList.get(i % bannerAdList.size()).pic;
          // The picture can be set by two paths: a non-null return value is used at once below,
          // and the callback sets it later, skipping the update once the activity is gone or
          // finishing.
          Drawable drawable = AsyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
              Activity activity = getActivity();
              if (activity == null || activity.isFinishing()) {
                return;
              }
              if (imageDrawable != null) {
                DDLog.d(TAG, "set image drawable 1");
                img.setImageDrawable(imageDrawable);
              }
            }
          });
          if (drawable != null) {
            DDLog.d(TAG, "set image drawable 2");
            img.setImageDrawable(drawable);
          }
        }
      }

      return view;
    }
  }

  /**
   * Assigned in onCreateView before either observer is attached, which is what lets the observers
   * and the handler call them.
   */
  private CategoryAdapter categoryAdapter;
  private BannerAdapter bannerAdapter;

  /**
   * 更新广告栏数据
   */
  private void updateBannerAd() {

    // When the data is not ready nothing changes, so the panel keeps whatever visibility it had.
    if (ModMgr.getAdMgr().isTopBannerAdReady()) {
      DDLog.d(TAG, "banner ad data is ready");
      bannerAdList = ModMgr.getAdMgr().getTopBannerAdData();
      if (bannerAdList.size() > 0) {
        // Captured for the selection listener so that dot highlighting uses the ad count of this
        // update.
        final int count = bannerAdList.size();
        adPanel.setVisibility(View.VISIBLE);
        bannerAdapter.notifyDataSetChanged();
        // Auto-scroll only starts when there are at least two ads. Each update that finds more
        // than one ad replaces any pending SCROLL_WHAT with a new one.
        if (bannerAdList.size() > 1) {
          handler.removeMessages(SCROLL_WHAT);
          handler.sendEmptyMessageDelayed(SCROLL_WHAT, 3000);
        }

        // The manager's banner height is taken as dp and converted to pixels for the panel.
        adPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            CommonUtils.dip2px(ModMgr.getAdMgr().getTopBannerAdHeight())));

        // 每次更新都重建指示点，避免重复添加
        hintPanel.removeAllViews();
        // One indicator dot per ad, all starting as normal until the gallery reports a selection.
        for (int i = 0; i < count; ++i) {
          ImageView img = new ImageView(getActivity());
          img.setBackgroundResource(R.drawable.adv_hint_normal);
          hintPanel.addView(img, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Selection returns to the first position on each update, matching the rebuilt dots.
        adGallery.setSelection(0);
        adGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Only dot i % count is marked selected; with 3 ads and gallery position 4, dot 1 is
            // highlighted and dots 0 and 2 are reset.
            for (int index = 0; index < count; index++) {
              ImageView imageView = (ImageView) hintPanel.getChildAt(index % count);
              if (index == (i % count)) {
                imageView.setBackgroundResource(R.drawable.adv_hint_selected);
              } else {
                imageView.setBackgroundResource(R.drawable.adv_hint_normal);
              }
            }
          }

          @Override
          public void onNothingSelected(AdapterView<?> adapterView) {
          }
        });
      }
      else {
        // An empty ad list hides the whole banner panel.
        adPanel.setVisibility(View.GONE);
      }
    } else {
      DDLog.d(TAG, "banner ad data is not ready");
    }
  }

  //**************end: top Ads*****************************/

}
