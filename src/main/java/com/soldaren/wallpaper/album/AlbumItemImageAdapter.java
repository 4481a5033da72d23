/*
 * Shows one thumbnail cell per picture in an album, with the cell count taken from the album's own
 * count. Each cell's image link comes first from the album's twelve fixed thumbnail fields, and
 * otherwise from the wallpaper list that setData looks up from the album id. If that list is
 * empty, binding starts retrieval and leaves the cell blank. A listener on the list compares the
 * cells with the list's new contents and dispatches the differences, or shows a toast for failure
 * reasons. setData must be called before the adapter is bound, because the item count and the list
 * lookups read albumData.
 */
package com.soldaren.wallpaper.album;

import android.app.Activity;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.IMelnodexListListener;
import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.AlbumData;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;
import com.soldaren.wallpaper.utils.StringUtils;

public class AlbumItemImageAdapter extends RecyclerView.Adapter<AlbumItemImageAdapter.ImageViewHolder> {
    private final static String LOG_TAG = "AlbumItemImageAdapter";
    private Activity activity;
    private AlbumData albumData = null;
    /**
     * List for the current album: setData swaps it, and onBindViewHolder also fetches it lazily if
     * it is still null.
     */
    private WallpaperList wallpaperList;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * A single instance is kept so that removeListener in setData detaches exactly the object that
     * was added.
     */
    private final IMelnodexListListener listListener = new IMelnodexListListener() {
        @Override
        public void onListUpdate(MelnodexList list, int reason) {
            handleListUpdate(list, reason);
        }
    };

    public AlbumItemImageAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // The count is taken from the album rather than from the list, so cells exist before the
        // list loads; albumData must already be set.
        return albumData.count;
    }

    public void setData(AlbumData item) {
        albumData = item;
        if (wallpaperList != null) {
            wallpaperList.removeListener(listListener);
        }
        // The lookup key is the album's data id offset by 800000000, so id 42 gives key 800000042;
        // onBindViewHolder uses the same key.
        wallpaperList = (WallpaperList) WallpaperListManager.getInstance().
                getWallpaperList(albumData.getDataid() + 800000000);
        // The single listener is taken off the previous list and added to the current one.
        wallpaperList.addListener(listListener);
        // The whole album has changed, so every cell is rebound rather than diffed.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position) {

        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Integer division sizes each cell from the screen width. On a 1080 px screen: 1080/3 =
        // 360, minus 1080/24 = 45, gives a width of 315 and a height of 315*4/3 = 420.
        final int itemWidth = ScreenUtil.getScreenWidth() / 3 - ScreenUtil.getScreenWidth() / 24;
        lp.width = itemWidth;
        lp.height = itemWidth * 4 / 3;
        holder.itemView.setLayoutParams(lp);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    // The holder's position is read at click time instead of using the bound
                    // position, which can be stale after DiffUtil moves items. The parent is
                    // passed as null and the view id is passed as the row id.
                    itemClickListener.onItemClick(null, view, holder.getLayoutPosition(), view.getId());
                }
            }
        });

        holder.imageView.setVisibility(View.VISIBLE);

        // Only positions 0 to 11 can get a link from the album fields; every later position falls
        // through to the list lookup below.
        String url = getThumbLink(position);

        if (StringUtils.isEmpty(url)) {

            if (wallpaperList == null) {
                wallpaperList = (WallpaperList) WallpaperListManager.getInstance().
                        getWallpaperList(albumData.getDataid() + 800000000);
            }
            // While a fetch is in progress the cell keeps whatever image it had; a later list
            // update diffed in handleListUpdate can rebind it.
            if (wallpaperList.isRetrieving()) {
                return;
            }

            // An empty list means nothing has been fetched yet, so retrieval starts and this bind
            // ends without an image.
            if (0 == wallpaperList.getListSize()) {
                wallpaperList.retrieveData();
                return;
            }

            // The adapter position indexes the list directly. An entry that is not a WallpaperData
            // leaves the cell without a new image.
            BaseData data = wallpaperList.getListData(position);
            if (data instanceof WallpaperData) {
                url = (((WallpaperData) data).thumblink);
            } else {
                return;
            }
        }

        // The link can still be empty here if the list entry had no thumbnail, so no load is
        // started.
        if (!StringUtils.isEmpty(url)) {
            ImageLoaderUtil.displayListImage(url, holder.imageView);
        }

    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.wallpaperdd_item_alubm_item_image, parent, false);
        return new ImageViewHolder(itemView);
    }

    /**
     * Maps positions 0 to 11 onto thumblink1 to thumblink12. Any other position, or an unset
     * album, yields null.
     */
    private String getThumbLink(int position) {

        String url = null;

        if (albumData == null) {
            return null;
        }

        switch (position) {
            case 0: url = albumData.thumblink1; break;
            case 1: url = albumData.thumblink2; break;
            case 2: url = albumData.thumblink3; break;
            case 3: url = albumData.thumblink4; break;
            case 4: url = albumData.thumblink5; break;
            case 5: url = albumData.thumblink6; break;
            case 6: url = albumData.thumblink7; break;
            case 7: url = albumData.thumblink8; break;
            case 8: url = albumData.thumblink9; break;
            case 9: url = albumData.thumblink10; break;
            case 10: url = albumData.thumblink11; break;
            case 11: url = albumData.thumblink12; break;
            default:
                break;
        }

        return url;
    }

    private void handleListUpdate(MelnodexList list, int reason) {
        // Updates that arrive before setData, or with no activity, are dropped.
        if (albumData == null || activity == null){
            return;
        }
        switch (reason) {
            // Reason 31 is deliberately ignored, while 0 and 32 trigger a diff.
            case 31:
                break;

            case 0:
            case 32:
                // Both sizes are the album count, so the diffed range always matches getItemCount.
                DiffUtil.DiffResult res = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                    @Override
                    public int getOldListSize() {
                        return albumData.count;
                    }

                    @Override
                    public int getNewListSize() {
                        return albumData.count;
                    }

                    @Override
                    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                        // Positions beyond 11 have no album field to compare with, so they always
                        // count as different; for example, position 12 is always rebound.
                        if (oldItemPosition > 11 || newItemPosition > 11) {
                            return false;
                        }

                        // The album's fixed link for the old position is compared, ignoring case,
                        // with the list entry's link at the new position. A new position beyond
                        // the list's size counts as a null link.
                        String oldTemStr = getThumbLink(oldItemPosition);
                        String newTempStr = null;
                        if (list.getListSize() > newItemPosition) {
                            Object newData = list.getListData(newItemPosition);
                            if (newData instanceof WallpaperData) {
                                newTempStr = ((WallpaperData) newData).thumblink;
                            }
                        }
                        return StringUtils.equalsIgnoreCase(oldTemStr, newTempStr);
                    }

                    @Override
                    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                        // This uses the same test as areItemsTheSame, so items that match are
                        // never reported as having changed content.
                        if (oldItemPosition > 11 || newItemPosition > 11) {
                            return false;
                        }

                        String oldTemStr = getThumbLink(oldItemPosition);
                        String newTempStr = null;
                        if (list.getListSize() > newItemPosition) {
                            Object newData = list.getListData(newItemPosition);
                            if (newData instanceof WallpaperData) {
                                newTempStr = ((WallpaperData) newData).thumblink;
                            }
                        }
                        return StringUtils.equalsIgnoreCase(oldTemStr, newTempStr);
                    }

                }, false);
                // Sends the computed inserts, removals and changes to this adapter, so only the
                // affected cells rebind.
                res.dispatchUpdatesTo(this);
                break;

            case 1:
            case 2:
                // Reasons 1 and 2 show a long toast saying the album list failed to load and
                // asking the user to check the network connection.
                ToastUtil.showLong("加载套图列表失败，请检查您的网络连接。");
                break;

            default:
                break;
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            // The image view is looked up once per holder and reused on every bind.
            imageView = (ImageView) itemView.findViewById(R.id.image_iv);
        }
    }
}
