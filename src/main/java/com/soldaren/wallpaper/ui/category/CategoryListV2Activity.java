/*
 * Shows one category's list in the V2 layout. start passes the id and name as extras, and onCreate
 * reads them, sets the title, wires the back arrow and puts the fragment returned by
 * CategoryListV2ViewModel.obtainFragment into content_fl.
 */
package com.soldaren.wallpaper.ui.category;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.wallpaper.R;

@StatisticsPage("分类列表_${mListName}")
public class CategoryListV2Activity extends BaseActivity {
    private static final String KEY_LIST_ID = "key_list_id";
    private static final String KEY_LIST_NAME = "key_list_name";

    private int listId;

    private CategoryListV2ViewModel viewModel;

    private String mListName;

    public static void start(Context context, int id, String name) {
        Intent starter = new Intent(context, CategoryListV2Activity.class);
        starter.putExtra(KEY_LIST_ID, id);
        starter.putExtra(KEY_LIST_NAME, name);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained through ViewModelProviders, so the same instance is returned when the activity
        // is re-created after a configuration change.
        viewModel = ViewModelProviders.of(this).get(CategoryListV2ViewModel.class);

        Intent intent = getIntent();
        if (intent != null) {
            // Without extras, listId stays 0 and mListName stays null, and both are passed to
            // obtainFragment as they are.
            listId = intent.getIntExtra(KEY_LIST_ID, 0);
            mListName = intent.getStringExtra(KEY_LIST_NAME);
        }

        setContentView(R.layout.wallpaperdd_category_list_v2);
        ((TextView) findViewById(R.id.title_name_tv)).setText(mListName);
        findViewById(R.id.title_back_iv).setOnClickListener(v -> finish());
        // replace swaps out any fragment the manager restored into content_fl after re-creation
        // for the one obtainFragment returns.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_fl, viewModel.obtainFragment(listId, mListName))
                .commitAllowingStateLoss();
    }

}
