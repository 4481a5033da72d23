/*
 * Groups local media items into folders by the directory part of each item's path and lists one
 * row per folder, showing a name, an item count and the first item's thumbnail. Items arrive one
 * at a time through addData. The fragment and its FolderAdapter share the same folderPaths list
 * and folderDatas map, so the adapter sees every change and only needs notify calls. folderPaths
 * keeps folders in first-seen order and gives each row its position, while folderDatas maps each
 * folder to its items. Tapping a row hands the folder path and its items to the hosting
 * LocalDataActivity.
 */
package com.soldaren.wallpaper.local;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.activity.WallpaperBaseFragment;
import com.soldaren.wallpaper.data.BaseData;
import com.soldaren.wallpaper.data.VideoData;
import com.soldaren.wallpaper.data.WallpaperData;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalFolderFragment extends WallpaperBaseFragment {
    /**
     * Payload passed to notifyItemRangeChanged when only counts change; bindPayloads compares the
     * first payload with it and then refreshes just the count text.
     */
    public static final String PAYLOAD_COUNT = "count";

    private TextView emptyPromptText;
    private View emptyView;
    private FolderAdapter adapter;
    private int pageType;
    private int dataType;
    /**
     * Maps a folder path to the items found in it; its keys match the entries of folderPaths one
     * to one, because addData puts a new folder into both at once.
     */
    private Map<String, ArrayList<BaseData>> folderDatas;
    /**
     * Row order for the list: index i is the folder shown at adapter position i.
     */
    private ArrayList<String> folderPaths;

    /**
     * Page and data type travel in the arguments Bundle so they are restored with the fragment;
     * onCreate reads them back under the same keys.
     */
    public static LocalFolderFragment newInstance(int pageType, int dataType) {
        Bundle args = new Bundle();
        args.putInt("key_page_type", pageType);
        args.putInt("key_data_type", dataType);
        LocalFolderFragment fragment = new LocalFolderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageType = getArguments().getInt("key_page_type");
        dataType = getArguments().getInt("key_data_type");

        // Created here, before onCreateView, so the adapter built there receives these same
        // instances.
        folderDatas = new HashMap<>();
        folderPaths = new ArrayList<>();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wallpaperdd_fragment_local_folder, container, false);
        RecyclerView listView = (RecyclerView) view.findViewById(R.id.list_rv);
        emptyView = view.findViewById(R.id.empty_prompt_rl);
        emptyPromptText = (TextView) view.findViewById(R.id.empty_prompt_tv);

        // Only data types 252, 253 and 254 set a prompt text; any other value leaves the layout's
        // own text.
        switch (dataType) {
            case 252:
                emptyPromptText.setText("没有找到图片和视频");
                break;
            case 253:
                emptyPromptText.setText("没有找到本地图片");
                break;
            case 254:
                emptyPromptText.setText("没有找到本地视频");
                break;
        }

        // Passes the fragment's list and map references, so the changes addData makes to them are
        // what the adapter binds.
        adapter = new FolderAdapter(activity, folderPaths, folderDatas);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (folderPaths == null || folderDatas == null) {
                        return;
                    }

                    // position comes from holder.getLayoutPosition() in bindHolder, so it indexes
                    // folderPaths directly; the cast assumes the host is a LocalDataActivity and
                    // throws otherwise.
                    String folderPath = folderPaths.get(position);
                    ArrayList<BaseData> datas = folderDatas.get(folderPath);
                    if (datas != null && datas.size() > 0) {
                        ((LocalDataActivity)activity).openFolder(folderPath, datas);
                    }
                }
            });
        listView.setLayoutManager(new LinearLayoutManager(activity));
        listView.setAdapter(adapter);
        return view;
    }

    /**
     * Shows the prompt only when no folder has been collected; before the view exists emptyView is
     * null and nothing happens.
     */
    void showEmptyPrompt() {
        if (folderDatas != null && emptyView != null && folderDatas.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the prompt whenever the view exists.
     */
    void hideEmptyPrompt(int nextPageIndex) {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Files an item under its folder: videos use path, wallpapers use localPath, and other types
     * or empty paths are ignored. Example: "/sdcard/DCIM/a.jpg" has its last slash at index 12,
     * giving the folder "/sdcard/DCIM".
     */
    void addData(BaseData baseData, int dataType, int pageIndex) {
        if (folderDatas == null || folderPaths == null || adapter == null || baseData == null) {
            return;
        }

        String path = null;

        if (baseData instanceof VideoData) {
            path = ((VideoData)baseData).path;
        } else if (baseData instanceof WallpaperData) {
            path = ((WallpaperData)baseData).localPath;
        }

        if (StringUtils.isEmpty(path)) {
            return;
        }

        int index = path.lastIndexOf("/");
        // A path with no slash gives -1 and is dropped; "/a.jpg" gives index 0 and the folder key
        // "".
        if (index>=0) {
            String folderPath = path.substring(0, index);
            ArrayList<BaseData> datas = folderDatas.get(folderPath);
            if (datas == null) {
                datas = new ArrayList<>();
                folderDatas.put(folderPath, datas);
                // The new path is appended before notifying, so getItemCount() already counts it
                // and the inserted position passed is the new last index.
                folderPaths.add(folderPath);
                datas.add(baseData);
                adapter.notifyItemInserted(adapter.getItemCount() - 1);
            } else {
                datas.add(baseData);
                // A known folder only changes its count, so all rows are notified with
                // PAYLOAD_COUNT and bindPayloads updates the count text without rebinding the icon
                // or name.
                adapter.notifyItemRangeChanged(0, adapter.getItemCount(), PAYLOAD_COUNT);
            }
        }
    }

    void onPathChanged(String s, int dataType) {
        // do nothing
    }

    /**
     * Binds rows from the fragment's shared folder collections; full binds go through bindHolder
     * and count-only updates through bindPayloads.
     */
    public class FolderAdapter extends RecyclerView.Adapter {
        private ArrayList<String> folderPaths;
        private Map<String, ArrayList<BaseData>> folderDatas;
        private Context context;
        private AdapterView.OnItemClickListener itemClickListener;

        public FolderAdapter(Context context, ArrayList<String> folderPaths, Map<String, ArrayList<BaseData>> datas) {
            this.context = context;
            this.folderPaths = folderPaths;
            this.folderDatas = datas;
        }

        public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((FolderViewHolder)holder, position);
        }

        /**
         * RecyclerView calls this overload for every bind; when payloads are empty, bindPayloads
         * passes the call to the base class, which runs the full two-argument bind.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, List payloads) {
            bindPayloads((FolderViewHolder)holder, position, payloads);
        }

        public FolderViewHolder createHolder(ViewGroup parent, final int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.wallpaperdd_item_local_folder, parent, false);
            return new FolderViewHolder(view);
        }

        public void bindHolder(final FolderViewHolder holder, final int position) {
            if (folderPaths == null || folderDatas == null) {
                return;
            }

            // The listener reads getLayoutPosition() at click time instead of capturing position,
            // so it stays correct after insertions shift rows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(null, v, holder.getLayoutPosition(), v.getId());
                        }
                    }
                });

            String folderPath = folderPaths.get(position);
            List<BaseData> datas = folderDatas.get(folderPath);

            // Certain cache directories get fixed display names instead of their last path
            // segment.
            if (folderPath.contains("Android/data/com.smile.gifmaker/cache/.video_cache")) {
                holder.nameText.setText("快手");
            } else if (folderPath.contains("Android/data/com.ss.android.ugc.live/cache/video")) {
                holder.nameText.setText("火山小视频");
            } else if (folderPath.contains("Android/data/com.ss.android.ugc.aweme/cache/video/cache")) {
                holder.nameText.setText("抖音");
            } else {
                // Example: "/sdcard/DCIM" splits into "", "sdcard" and "DCIM", and "DCIM" is
                // shown. A path without slashes gives one element, which is shown as is, and the
                // method returns before the count and icon are set.
                String name[] = folderPath.split("/");
                if (name.length == 1) {
                    holder.nameText.setText(name[0]);
                    return;
                } else {
                    holder.nameText.setText(name[name.length - 1]);
                }
            }
            holder.countText.setText(String.valueOf(datas.size()));
            // The first item in the folder supplies the thumbnail; the list is not empty because
            // addData creates each list together with its first item.
            BaseData baseData = datas.get(0);

            if (baseData instanceof VideoData) {
                // The tag holds the thumbnail path last requested for this recycled ImageView, so
                // the image reloads only when the path differs; the tag is updated even when the
                // new path is null.
                if (holder.icon.getTag() == null || !StringUtils.isEqual((String)holder.icon.getTag(), ((VideoData)baseData).thumb_url)) {
                    holder.icon.setTag(((VideoData) baseData).thumb_url);
                    if (((VideoData) baseData).thumb_url != null) {
                        ImageLoader.displayImage("file://" + ((VideoData) baseData).thumb_url, holder.icon);
                    }
                }
            } else if (baseData instanceof WallpaperData) {
                if (holder.icon.getTag() == null || !StringUtils.isEqual((String)holder.icon.getTag(), ((WallpaperData)baseData).thumblink)) {
                    holder.icon.setTag(((WallpaperData)baseData).thumblink);
                    if (((WallpaperData) baseData).thumblink != null) {
                        ImageLoader.displayImage("file://" + ((WallpaperData) baseData).thumblink, holder.icon);
                    }
                }
            }
        }

        public void bindPayloads(FolderViewHolder holder, final int position, List<Object> payloads) {
            if (folderPaths == null || folderDatas == null) {
                return;
            }

            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                // The first payload is cast to String; for PAYLOAD_COUNT the count is read fresh
                // from folderDatas at this position.
                String folderPath = (String) payloads.get(0);
                if (StringUtils.isEqual(folderPath, PAYLOAD_COUNT)) {
                    folderPath = folderPaths.get(position);
                    List<BaseData> datas = folderDatas.get(folderPath);
                    holder.countText.setText(String.valueOf(datas.size()));
                }
            }
        }

        @Override
        public int getItemCount() {
            return (folderPaths == null) ? 0 : folderPaths.size();
        }

        class FolderViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView nameText;
            TextView countText;

            /**
             * Looks up the icon, name and count views once for each inflated row.
             */
            public FolderViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.folder_icon_iv);
                nameText = (TextView) itemView.findViewById(R.id.folder_tv);
                countText = (TextView) itemView.findViewById(R.id.base_folder_tv);
            }
        }
    }
}
