/*
 * Hosts one center-cropped ImageView in an AbsoluteLayout and lets callers slide it sideways.
 * scrollPicView stores an offset and size and lays the image out at once; onLayout reapplies them
 * after each parent layout pass, which would otherwise return the image to its default fill
 * position.
 */
package com.soldaren.wallpaper.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

public class LocalPicView extends AbsoluteLayout {
		private static final String TAG = LocalPicView.class.getSimpleName();
		private Context context;
	    private ImageView picImageView;
		
		private int offsetX = 0;//图片的水平偏移位置
		private int picWidth = 0;
		private int picHeight = 0;
		
		public LocalPicView(Context context) {
			super(context);
			this.context = context;
			initPicImageView();
		}
		
		public LocalPicView(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.context = context;
			initPicImageView();
		}
		
		public LocalPicView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			this.context = context;
			initPicImageView();
		}
		
		private void initPicImageView(){
			picImageView = new ImageView(context);				 
			LayoutParams imageParams = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT ,LayoutParams.MATCH_PARENT,0,0);
			picImageView.setLayoutParams(imageParams);
			picImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			picImageView.setBackgroundColor(0xffeeeeee);
			this.addView(picImageView);
		}
		
		public ImageView getImageView(){
			return this.picImageView;
		}
		
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
			// Until scrollPicView supplies a positive width and height, the child keeps its
			// MATCH_PARENT layout at 0,0.
			if(picWidth > 0 && picHeight >0){
				picImageView.layout(offsetX, 0, offsetX + picWidth, picHeight);
			}
		}

		/**
		 * Example: offsetX -200, width 1440 and height 1280 place the image from x -200 to 1240,
		 * so its left 200 pixels lie outside the view.
		 */
		public void scrollPicView(int offsetX,int picWidth,int picHeight){
			this.offsetX = offsetX;
			this.picWidth  = picWidth;
			this.picHeight = picHeight;
			picImageView.layout(this.offsetX, 0, this.offsetX + this.picWidth, this.picHeight);
		}
		
		
}
