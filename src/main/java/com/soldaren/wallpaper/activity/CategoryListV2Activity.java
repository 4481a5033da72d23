/*
 * Opens a screen for one category list: start packs the list id and name into the intent, and
 * onCreate reads them back, shows the name as the title, makes the back button finish, and puts a
 * CategoryListV2Fragment built from the same two values into content_fl.
 */
package com.soldaren.wallpaper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soldaren.wallpaper.R;

public class CategoryListV2Activity extends WallpaperBaseActivity {
    private static final String listIdKey = "key_list_id";
    private static final String listNameKey = "key_list_name";

    private CategoryListV2Fragment fragment;
    private String listName;
    private int listId;

    /**
     * Callers go through this so the extras use the same keys onCreate reads.
     */
    public static void start(Context context, int listId, String listName) {
        Intent intent = new Intent(context, CategoryListV2Activity.class);
        intent.putExtra(CategoryListV2Activity.listIdKey, listId);
        intent.putExtra(CategoryListV2Activity.listNameKey, listName);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // Without extras the id falls back to 0 and the name stays null, and both still go to
            // the fragment.
            listId = intent.getIntExtra(listIdKey, 0);
            listName = intent.getStringExtra(listNameKey);
        }
        setContentView(R.layout.wallpaperdd_category_list_v2);
        TextView titleTV = (TextView) findViewById(R.id.title_name_tv);
        titleTV.setText(listName);
        findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        fragment = CategoryListV2Fragment.newInstance(listId, listName);
        // commitAllowingStateLoss lets the replace run even after state was saved, so the
        // transaction can be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_fl, fragment).commitAllowingStateLoss();
    }

}
