/*
 * Binds template items into a two-column grid. Each cell's image view is sized from the screen
 * width, the horizontal gap and the ratio handed in by the fragment. The cell is then filled with
 * the title, a "new" badge, a view count and a preview image. Image loading is tied to the owning
 * fragment, and the decode size asked of the loader is never wider than 600 pixels.
 */
package com.soldaren.template.ui.aetemp;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.imageloader.GlideOptions;
import com.soldaren.common.imageloader.ImageLoader;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.template.R;
import com.soldaren.template.model.AETempData;
import com.soldaren.template.ui.base.Util;

public class AETempAdapter extends CommonAdapter<AETempData> {
	private static final String TAG = "AETempAdapter_new";

	/**
	 * Width divided by height for each preview; the cell height is computed as width / imageRatio.
	 */
	private float imageRatio;

	/**
	 * Total horizontal gap taken off the screen width before it is split between the two columns.
	 */
	private float imageSpacing;
	private AETempFragment fragment;

	AETempAdapter(AETempFragment fragment, Activity activity, @NonNull AdapterData<AETempData> list,
			float imageRatio, float imageSpacing) {
		super(activity, list, R.layout.template_item_ae_temp);
		this.fragment = fragment;
		this.imageRatio = imageRatio;
		this.imageSpacing = imageSpacing;
	}

	@Override
	protected void convert(ViewHolder holder, AETempData itemData, int position) {
		ImageView imageIv = holder.getView(R.id.image_iv);
		ImageView newIv = holder.getView(R.id.new_iv);
		TextView titleTv = holder.getView(R.id.title_tv);
		TextView downloadCountTv = holder.getView(R.id.download_count_tv);
		View fillView = holder.getView(R.id.fill_view);

		// Sizing runs before the null check on itemData, so a cell with no data still takes its
		// full grid size.
		ViewGroup.LayoutParams layoutParams = imageIv.getLayoutParams();
		if (layoutParams == null)
		{
			layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// Half of what is left after the gap, e.g. screen 1080 and spacing 6 give (1080 - 6) / 2 =
		// 537, and with ratio 0.75 the height is 537 / 0.75 = 716.
		layoutParams.width = Math.round((ScreenUtil.getScreenWidth() - imageSpacing) / 2);
		layoutParams.height = Math.round(layoutParams.width / imageRatio);
		imageIv.setLayoutParams(layoutParams);

		if (itemData == null)
			return;

		// The badge shows only when the flag equals exactly 1.
		newIv.setVisibility(itemData.getIsnew() == 1 ? View.VISIBLE : View.GONE);
		titleTv.setText(itemData.getTitle());

		// 设置图片
		int imageWidth = layoutParams.width;
		int imageHeight = layoutParams.height;
		// Only the decode size is scaled, not the view. Width 800 and height 1000 give a ratio of
		// 0.75, so the image loads at 600 x 750. Compound assignment truncates to int.
		if (imageWidth > 600) {
			float ratio = 600 / (float) imageWidth;
			imageWidth *= ratio;
			imageHeight *= ratio;
		}
		ImageLoader.bindImage(fragment, itemData.getPreview_pic(), imageIv, new GlideOptions().override(imageWidth, imageHeight));

		// 播放数量
		int viewNum = itemData.getViewnum();
		if (viewNum == 0) {
			viewNum = (position * 117 + 119) % 10000;
		}
		downloadCountTv.setText(Util.convertToWCount(viewNum));

		// The filler view is hidden for every bound item.
		fillView.setVisibility(View.GONE);
	}
}
