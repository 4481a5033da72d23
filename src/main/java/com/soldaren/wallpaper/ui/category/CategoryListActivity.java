/*
 * Shows one category's wallpapers with hot and new sort buttons. It keeps one list fragment per
 * sort order and switches between them with hide and show, so each list stays attached with what
 * it has loaded. The chosen sort and both fragments live in CategoryListViewModel across
 * configuration changes. setSortType reconciles them with fragments restored by the fragment
 * manager, then builds one transaction that hides the other list, creates the needed one on first
 * use, adds it under its tag if absent and shows it. The wallpaper app uses CategoryListFragment;
 * otherwise LiveWallpaperListFragment with video resources is used.
 */
package com.soldaren.wallpaper.ui.category;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.video.LiveWallpaperListFragment;

@StatisticsPage("分类详情_${mListName}")
public class CategoryListActivity extends BaseActivity {
    private static final String KEY_LIST_ID = "key_list_id";
    private static final String KEY_LIST_NAME = "key_list_name";
    /**
     * These tags are used both to add the fragments and to look up restored ones in restoredOr, so
     * they must stay distinct and unchanged.
     */
    private static final String TAG_PRIMARY = "category_primary_fragment";
    private static final String TAG_SECONDARY = "category_secondary_fragment";

    private int listId;

    private CategoryListViewModel viewModel;

    private Button sortByHotButton;
    private Button sortByNewButton;

    private String mListName;

    public static void start(Context context, int id, String name) {
        Intent starter = new Intent(context, CategoryListActivity.class);
        starter.putExtra(KEY_LIST_ID, id);
        starter.putExtra(KEY_LIST_NAME, name);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same ViewModel instance is returned after rotation, so sortType and the fragments
        // carry over.
        viewModel = ViewModelProviders.of(this).get(CategoryListViewModel.class);

        Intent intent = getIntent();
        if (intent != null) {
            // Falls back to 0 when the extra is missing.
            listId = intent.getIntExtra(KEY_LIST_ID, 0);
            mListName = intent.getStringExtra(KEY_LIST_NAME);
        }

        setContentView(R.layout.wallpaperdd_category_list);
        sortByHotButton = (Button) findViewById(R.id.sort_by_hot_btn);
        sortByNewButton = (Button) findViewById(R.id.sort_by_new_btn);
        ((TextView) findViewById(R.id.title_tv)).setText(mListName);

        // 部分分类不显示“最热”、“最新”按钮
        if (listId >= 800000000 && listId <= 899999999
                || listId == 7 || listId == 999999998) {
            sortByHotButton.setVisibility(View.GONE);
            sortByNewButton.setVisibility(View.GONE);
        }

        sortByHotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSortType(WallpaperList.ESortType.SORT_BY_HOT);
            }
        });

        sortByNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSortType(WallpaperList.ESortType.SORT_BY_NEW);
            }
        });

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.finish();
            }
        });

        // Reapplies the sort kept in the ViewModel, which attaches the matching fragment on first
        // creation as well as after re-creation.
        setSortType(viewModel.sortType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once the buttons are null, setSortType returns early, so a late click does nothing.
        sortByHotButton = null;
        sortByNewButton = null;
    }

    private void setSortType(WallpaperList.ESortType sortType) {
        if (viewModel == null || sortByHotButton == null || sortByNewButton == null) {
            return;
        }
        viewModel.sortType = sortType;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Fragments restored by the fragment manager after re-creation take the place of kept ones.
        viewModel.primaryFragment = restoredOr(TAG_PRIMARY, viewModel.primaryFragment);
        // After process death the ViewModel is new and its fields are null, while the manager has
        // already restored the tagged fragments. Preferring those avoids adding a second copy into
        // content_fl.
        viewModel.secondaryFragment = restoredOr(TAG_SECONDARY, viewModel.secondaryFragment);

        switch (sortType) {
            case SORT_BY_HOT:
                sortByHotButton.setSelected(true);
                sortByNewButton.setSelected(false);

                // The other list is hidden only if it is added and visible, so it stays attached
                // with its loaded data.
                if (viewModel.secondaryFragment != null
                        && viewModel.secondaryFragment.isAdded()
                        && !viewModel.secondaryFragment.isHidden()) {
                    transaction.hide(viewModel.secondaryFragment);
                }

                // Created only the first time this sort is chosen, so a sort the user never picks
                // never builds its list.
                if (viewModel.primaryFragment == null) {
                    if (BaseApplicatoin.isWallpaperApp()) {
                        viewModel.primaryFragment = CategoryListFragment.newInstance(listId, WallpaperList.ESortType.SORT_BY_HOT);
                    } else {
                        viewModel.primaryFragment = LiveWallpaperListFragment.newInstance(listId, "分类-" + mListName,
                                WallpaperList.ESortType.SORT_BY_HOT, WallpaperList.EResType.RES_VIDEO);
                    }
                }
                // Adding only when not yet added keeps a single instance under TAG_PRIMARY; a
                // freshly added fragment is not hidden, so the show below does not run for it.
                if (!viewModel.primaryFragment.isAdded()) {
                    transaction.add(R.id.content_fl, viewModel.primaryFragment, TAG_PRIMARY);
                }
                if (viewModel.primaryFragment.isHidden()) {
                    transaction.show(viewModel.primaryFragment);
                }
                break;
            case SORT_BY_NEW:
                sortByHotButton.setSelected(false);
                sortByNewButton.setSelected(true);

                if (viewModel.primaryFragment != null
                        && viewModel.primaryFragment.isAdded()
                        && !viewModel.primaryFragment.isHidden()) {
                    transaction.hide(viewModel.primaryFragment);
                }
                if (viewModel.secondaryFragment == null) {
                    if (BaseApplicatoin.isWallpaperApp()) {
                        viewModel.secondaryFragment = CategoryListFragment.newInstance(listId, WallpaperList.ESortType.SORT_BY_NEW);
                    } else {
                        viewModel.secondaryFragment = LiveWallpaperListFragment.newInstance(listId, "分类-" + mListName,
                                WallpaperList.ESortType.SORT_BY_NEW, WallpaperList.EResType.RES_VIDEO);
                    }
                }
                if (!viewModel.secondaryFragment.isAdded()) {
                    transaction.add(R.id.content_fl, viewModel.secondaryFragment, TAG_SECONDARY);
                }
                if (viewModel.secondaryFragment.isHidden()) {
                    transaction.show(viewModel.secondaryFragment);
                }
                break;
        }

        // Lets a click after onSaveInstanceState still switch lists, though that change can be
        // lost if the activity's state is later restored.
        transaction.commitAllowingStateLoss();
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T restoredOr(String tag, T current) {
        Fragment found = getSupportFragmentManager().findFragmentByTag(tag);
        return found != null ? (T) found : current;
    }
}
