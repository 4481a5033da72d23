/*
 * Shows a popup settings menu built from parallel icon and title arrays. It uses a five-entry set
 * or, when the channel name contains the string tested in the constructor, a four-entry set that
 * drops the first entry. The constructor fills the chosen title array, installs MenuAdapter to
 * draw rows from that array pair, and wires itemClickListener. The listener maps a row back to the
 * five-entry numbering, runs the action against the owning RingToneMelnodexActivity, and then
 * dismisses the popup. A release above the menu body also dismisses it.
 */
package com.soldaren.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.util.CommonUtils;

public class SettingMenu extends PopupWindow {
    /**
     * Filled only in the constructor's full-menu branch. Entry i pairs with menuIconIds[i], so
     * both arrays must keep the same length and order.
     */
    private int[] menuTitleIds = new int[5];
    private int[] menuIconIds =
            {R.drawable.icon_menu_praise, R.drawable.icon_menu_feedback, R.drawable.icon_menu_clearcache, R.drawable.icon_menu_aboutinfo, R.drawable.icon_menu_continuous_play};

    /**
     * Paired by index with xiaomiIconIds. The order is the full menu's order without its first
     * entry, which the click offset relies on.
     */
    private int[] xiaomiTitleIds = new int[4];
    private int[] xiaomiIconIds =
            {R.drawable.icon_menu_feedback, R.drawable.icon_menu_clearcache, R.drawable.icon_menu_aboutinfo, R.drawable.icon_menu_continuous_play};
    /**
     * Set once per popup. It picks which array pair MenuAdapter reads and whether
     * itemClickListener adds its offset.
     */
    private boolean isXiaomiChannel;

    private View contentView;
    private RingToneMelnodexActivity activity;
    private DisplayImageOptions displayOptions;
    private ListView menuList;

    public SettingMenu(RingToneMelnodexActivity activity, boolean menuAnim) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater =
                (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.menu, null);

        menuList = (ListView) contentView.findViewById(R.id.menu_list);

        isXiaomiChannel = CommonUtils.getUmengChannel().contains("xiaomi");
        if (isXiaomiChannel) {
            xiaomiTitleIds[0] = R.string.menu_feedback;
            xiaomiTitleIds[1] = R.string.menu_clean_cache;
            xiaomiTitleIds[2] = R.string.menu_about;
            // The continuous-play label is read once here, so it shows the setting as it was when
            // the popup was built.
            xiaomiTitleIds[3] = CommonUtils.isContinuousPlay() ? R.string.menu_close_continus_play : R.string.menu_open_continus_play;
        }
        else {
            menuTitleIds[0] = R.string.menu_praise;
            menuTitleIds[1] = R.string.menu_feedback;
            menuTitleIds[2] = R.string.menu_clean_cache;
            menuTitleIds[3] = R.string.menu_about;
            // Same label choice as the reduced menu. Both branches must keep this entry last, at
            // index 4 of the full numbering.
            menuTitleIds[4] = CommonUtils.isContinuousPlay() ? R.string.menu_close_continus_play : R.string.menu_open_continus_play;
        }

        menuList.setAdapter(new MenuAdapter());
        menuList.setItemsCanFocus(false);
        menuList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        menuList.setOnItemClickListener(itemClickListener);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup takes input focus, so key presses go to it rather than the activity
        // underneath.
        setFocusable(true);
        if (menuAnim) {
            setAnimationStyle(R.style.menuPopupStyle);
        }

        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Coordinates are relative to contentView, and menu_layout's top marks where the
                // menu body starts. With a top of 120, a release at y=40 dismisses the popup,
                // while one at y=300 does not. Returning true consumes every event that reaches
                // this listener.
                int h = contentView.findViewById(R.id.menu_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < h) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * One dispatch table serves both menus, keyed by the full menu's positions 0 to 4. Any index
     * outside that range does nothing before the dismiss.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // the xiaomi menu has no "praise" entry, so shift to the full menu's indices
            int index = position + (isXiaomiChannel ? 1 : 0);
            // In the reduced menu, position 0 becomes index 1 and position 3 becomes index 4.
            // Index 0 can therefore only come from the full menu.
            if (index == 0) {
                // If no installed app handles the view intent, startActivity throws. The catch
                // turns that into the not_found_store toast instead of a crash.
                try {
                    Intent intent =
                            new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                    + "com.soldaren.ringtone"));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, R.string.not_found_store, Toast.LENGTH_SHORT).show();
                }
            } else if (index == 1) {
                Toast.makeText(activity, "反馈功能已关闭", Toast.LENGTH_SHORT).show();
            } else if (index == 2) {
                // The cache is cleared only from the positive button. The dialog belongs to the
                // activity, so it stays up after the popup dismisses below.
                new AlertDialog.Builder(activity)
                        .setTitle(
                                activity.getResources().getString(R.string.hint))
                        .setMessage(R.string.clean_cache_confirm)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.clearCache();
                                    }
                                })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // not clicked the ok button, ignore
                                    }

                                }).show();
            } else if (index == 3) {
                openAboutPage();
            } else if (index == 4) {
                toggleContinuousPlay();
            }

            // Runs after every branch, including the one that has just opened the confirmation
            // dialog.
            dismiss();
        }
    };

    class MenuAdapter extends BaseAdapter {
        public int getPixelSize(int id) {
            return activity.getResources().getDimensionPixelSize(id);
        }

        @Override
        public int getCount() {
            // The row count comes from the icon array, so the matching title array must be at
            // least as long.
            return isXiaomiChannel ? xiaomiIconIds.length : menuIconIds.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the icon resource id, boxed as an Integer.
            return isXiaomiChannel ? xiaomiIconIds[position] : menuIconIds[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and fills its icon and title from the same position of
            // the active array pair.
            View view = activity.getLayoutInflater().inflate(R.layout.menu_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.menu_logos);
            TextView textView = (TextView) view.findViewById(R.id.menu_item_text);
            if (isXiaomiChannel) {
                imageView.setImageResource(xiaomiIconIds[position]);
                textView.setText(xiaomiTitleIds[position]);
            }
            else {
                imageView.setImageResource(menuIconIds[position]);
                textView.setText(menuTitleIds[position]);
            }
            return view;
        }
    }

    /**
     * Started from the hosting activity, so the about screen goes on that activity's task.
     */
    private void openAboutPage() {
        Intent intent = new Intent(activity, AboutActivity.class);
        activity.startActivity(intent);
    }

    private void toggleContinuousPlay() {
        // The old value is read first and its negation stored. The toast and the statistics event
        // are then chosen from the old value: if the flag was true, it becomes false and the close
        // message and CONTINUOUS_PLAY_DISABLE are used.
        boolean isEnable = CommonUtils.isContinuousPlay();
        CommonUtils.setContinuousPlay(!isEnable);
        int stringId = isEnable ? R.string.continus_play_close : R.string.continus_play_open;

        Toast.makeText(activity, stringId , Toast.LENGTH_LONG).show();
        StatisticsHelper.onEvent(activity, isEnable ? "CONTINUOUS_PLAY_DISABLE" : "CONTINUOUS_PLAY_ENABLE");
    }
}
