/*
 * Switches a host activity between the category grid fragment and a ring list fragment in response
 * to MessageManager callbacks. The constructor requires the activity to implement
 * ICategoryChangeListener. initScene must run before any category is selected, because it finds
 * both fragments and attaches the observers, and setViews must run before it too, because showing
 * the list uses the header views. A selection builds a RingList and shows the list, the back
 * button stops playback and restores the grid, and a non-null ringList marks the list state for
 * getHeader and setViews.
 */
package com.soldaren.ui.category;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.App;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.ICategoryObserver;
import com.soldaren.core.observers.IListChangeBatchObserver;
import com.soldaren.mod.list.RingList;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.search.SearchActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ListClickListener;
import com.soldaren.ui.utils.RingListAdapter;
import com.soldaren.util.PlayerServiceUtil;

/**
 * 处理铃声分类的工具类
 *
 */
public class CategoryScene {

  private static final String TAG = "CategoryScene";

  /**
   * 标识是否正在展示铃声列表
   */
  private boolean showingRingList;

  private Activity activity; //宿主activity的上下文
  private DDListFragment ringListFrag;
  private CategoryListFrag categoryFrag;
  private RingListAdapter ringListAdapter;
  private ImageButton backButton; //返回按钮
  private TextView titleView; //标题
  //当前标题
  private String currentTitle;
  private RelativeLayout listPanel;//用于控制显示的panel

  private ICategoryChangeListener changeListener; //关注Category变化的Activity类应实现这个接口
  /**
   * Null while the grid is shown; getHeader and setViews use this to choose the title and view
   * visibility.
   */
  private RingList ringList = null;

  public interface ICategoryChangeListener {
    void onCatetoryChange(String title);
  }

  /**
   * 监听数据列表发生变化的观察者对象
   */
  private IListChangeBatchObserver changeBatchObserver = new IListChangeBatchObserver() {
    // A batch change builds a fresh RingList for the given listId, passing true where showRingList
    // passes false, and hands it to the list fragment; listType is not used.
    @Override
    public void onChangeBatch(ListType.LIST_TYPE listType, String listId) {
      // 构造新的数据链表
      ringList = new RingList(ListType.LIST_TYPE.list_ring_category, listId, true, "");
      ringListFrag.setRingList(ringList);
    }
  };

  /** 获取分类相关信息的观察者接口实现 */
  private ICategoryObserver categoryObserver = new ICategoryObserver() {

    @Override
    public void onCategoryListUpdate() {
      //Do nothing
    }

    // Reached from both grid taps and "list" banners, and it stores the title so that getHeader
    // and setViews can restore it later.
    @Override
    public void onCategorySelect(String name, String id) {
      currentTitle = name;
      //显示分类下的铃声
      showRingList(name, id);
      changeListener.onCatetoryChange(name);
    }

    @Override
    public void onJumpToSearch(String key) {
      // The key comes from a "search" banner and is passed to SearchActivity, tagged as coming
      // from the banner.
      Intent intent = new Intent(activity, SearchActivity.class);
      intent.putExtra("from", "bannerad");
      intent.putExtra("key", key);
      activity.startActivity(intent);
    }
  };

  /**
   * Fails fast: if the activity does not implement ICategoryChangeListener, the ClassCastException
   * is rethrown with the activity named in it.
   */
  public CategoryScene(Activity context) {
    activity = context;
    //检查activity是否实现ICategoryChangeListener接口
    try {
      changeListener = (ICategoryChangeListener)context;
    }catch (ClassCastException e) {
      e.printStackTrace();
      throw new ClassCastException(context.toString() + "must implements ICategoryChangeListener");
    }
  }

  public void destroy() {
    //取消注册观察者
    MessageManager.getInstance().detachMessage(MessageID.OBSERVER_CATEGORY, categoryObserver);
    MessageManager.getInstance().detachMessage(MessageID.OBSERVER_CHANGE_BATCH, changeBatchObserver);
  }

  /**
   * 根据当前页面展示的内容，获取title header的内容
   */
  public String getHeader() {
    // Shows the default category header while no list is open, and the selected category's name
    // otherwise.
    if(ringList == null)
      return App.getContext().getResources().getString(R.string.category_header);
    else
      return currentTitle;

  }

  /**
   * Uses findFragmentById, so both fragments must already be in the activity's layout when this
   * runs.
   */
  public void initScene() {
    ringListAdapter = new RingListAdapter(activity);
    ringListFrag = (DDListFragment) ((FragmentActivity) activity)
      .getSupportFragmentManager().findFragmentById(R.id.ringlist_frag);
    DDLog.d(TAG, "listfrag:" + ringListFrag.toString());
    categoryFrag =(CategoryListFrag) ((FragmentActivity) activity)
      .getSupportFragmentManager().findFragmentById(R.id.category_frag);

    //该列表支持批量更换
    ringListFrag.setSupportChangeBatch();
    ringListFrag.setOnItemClickListener(new ListClickListener.RingClickListenter(activity));

    //注册观察者接口
    MessageManager.getInstance().attachMessage(MessageID.OBSERVER_CATEGORY, categoryObserver);
    MessageManager.getInstance().attachMessage(MessageID.OBSERVER_CHANGE_BATCH, changeBatchObserver);
  }

  public boolean isShowRingList() {
    return showingRingList;
  }

  /**
   * Order: stop playback, swap the fragments, clear ringList so getHeader falls back to the
   * default, then tell the activity with an empty title.
   */
  public void onClickBackButton() {
    PlayerService ps = PlayerServiceUtil.getInstance().getService();
    if (ps != null){
      ps.stop();
    }
    showCategoryList();

    ringList = null;
    changeListener.onCatetoryChange("");
  }

  /**
   * Besides storing the views, this restores their visibility and title from ringList, so views
   * created again still match the current state.
   */
  public void setViews(ImageButton backButton, TextView titleView, RelativeLayout listPanel) {
    this.backButton = backButton;
    this.titleView = titleView;
    this.listPanel = listPanel;
    this.backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onClickBackButton();
      }
    });
    this.backButton.setVisibility(ringList == null ? View.INVISIBLE : View.VISIBLE);
    this.titleView.setVisibility(ringList == null ? View.INVISIBLE : View.VISIBLE);
    this.titleView.setText(currentTitle);
    //注意，此处必须与上面的titleView的显示逻辑相反
    this.listPanel.setVisibility(ringList == null ? View.VISIBLE : View.INVISIBLE);
  }

  /**
   * 显示分类
   */
  private void showCategoryList() {
    // Each fragment is shown or hidden only when needed. commitAllowingStateLoss lets the switch
    // commit even after the activity has saved its state, at the cost that the change can be lost
    // on restore.
    FragmentTransaction ft = ((FragmentActivity) activity).getSupportFragmentManager()
      .beginTransaction();
    if (categoryFrag.isHidden()) {
      ft.show(categoryFrag);
    }

    if (ringListFrag.isVisible()) {
      ft.hide(ringListFrag);
    }
    ft.commitAllowingStateLoss();
    backButton.setVisibility(View.INVISIBLE);
    titleView.setVisibility(View.INVISIBLE);
    listPanel.setVisibility(View.VISIBLE);

    showingRingList = false;
  }

  private void showRingList(String name, String id) {
    //构造新的数据链表，然后设置到显示界面中
    ringList = new RingList(ListType.LIST_TYPE.list_ring_category, id, false, "");
    // Each selection builds a new list for that category id and sets it on the fragment with the
    // shared adapter.
    ringListFrag.setListAndAdapter(ringList, ringListAdapter);

    //控制页面标题显示
    backButton.setVisibility(View.VISIBLE);
    listPanel.setVisibility(View.INVISIBLE);
    titleView.setVisibility(View.VISIBLE);
    titleView.setText(name);
    FragmentTransaction ft = ((FragmentActivity) activity)
      .getSupportFragmentManager().beginTransaction();
    // The same transaction pattern as showCategoryList, reversed: hide the grid and show the list.
    if (categoryFrag.isVisible()) {
      ft.hide(categoryFrag);
    }

    if (ringListFrag.isHidden()) {
      ft.show(ringListFrag);
    }

    ft.commitAllowingStateLoss();
    showingRingList = true;
  }
}
