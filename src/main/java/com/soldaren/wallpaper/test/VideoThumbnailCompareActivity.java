/*
 * Test screen comparing a source image with a thumbnail that VideoThumbnailUtils builds from
 * newPicPath at a chosen maximum width and save quality. onCreate loads the source image
 * asynchronously, shows it and saves a copy. It then generates a thumbnail with the defaults 640
 * and 90. The generate button repeats this with the typed values. All files go under
 * test/video_thumbnail_compare below the device root path.
 */
package com.soldaren.wallpaper.test;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.activity.WallpaperBaseActivity;
import com.soldaren.wallpaper.utils.DeviceUtils;
import com.soldaren.wallpaper.utils.FileUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;
import com.soldaren.wallpaper.utils.NumberUtils;
import com.soldaren.wallpaper.utils.ToastUtils;
import com.soldaren.wallpaper.utils.VideoThumbnailUtils;

public class VideoThumbnailCompareActivity extends WallpaperBaseActivity {
	private static final String KEY_SRC_PIC = "key_src_pic";
	private static final String KEY_NEW_PIC = "key_new_pic";

	private String srcPicPath;
	private String newPicPath;
	private ImageView newPicView;
	/**
	 * Taken once in onCreate before any loading, and used in every saved file name, so all files
	 * from one opening of the screen share the same suffix.
	 */
	private long startTime = 0;

	public static void start(Context context, String srcPic, String newPic) {
		Intent intent = new Intent(context, VideoThumbnailCompareActivity.class);
		intent.putExtra(KEY_SRC_PIC, srcPic);
		intent.putExtra(KEY_NEW_PIC, newPic);
		context.startActivity(intent);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_video_thumbnail_compare);

		srcPicPath = getIntent().getStringExtra(KEY_SRC_PIC);
		newPicPath = getIntent().getStringExtra(KEY_NEW_PIC);

		final ImageView srcPicView = (ImageView) findViewById(R.id.src_pic_iv);
		newPicView = (ImageView) findViewById(R.id.new_pic_iv);
		final EditText maxWidthEt = (EditText) findViewById(R.id.max_width_et);
		final EditText qualityEt = (EditText) findViewById(R.id.quality_et);
		Button generateButton = (Button) findViewById(R.id.gennerate_btn);

		startTime = System.currentTimeMillis();
		ImageLoaderUtils.loadImage(srcPicPath, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {

			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				if (null != srcPicView) {
					srcPicView.setImageBitmap(bitmap);

					// The source copy is saved at quality 90 as src_<startTime>.jpg, beside the
					// generated thumbnails.
					String savePath = DeviceUtils.getRootPath() + "test/video_thumbnail_compare";
					String srcFileName = "src_" + startTime + ".jpg";
					if (FileUtils.saveBitmap(bitmap, savePath, srcFileName, 90)) {
						ToastUtils.show("源缩略图已保存到：" + savePath + "/" + srcFileName);
					}
				}
			}

			@Override
			public void onLoadingCancelled(String s, View view) {

			}
		});

		generateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// NumberUtils.parseInt gets -1 as its fallback, and -1 in either field is treated
				// as invalid input.
				int maxWidth = NumberUtils.parseInt(maxWidthEt.getText().toString(), -1);
				int quality = NumberUtils.parseInt(qualityEt.getText().toString(), -1);

				if (maxWidth == -1 || quality == -1) {
					ToastUtils.show("参数错误");
					return;
				}

				generateThumbnail(maxWidth, quality);
			}
		});

		int maxWidth = 640;
		int quality = 90;

		maxWidthEt.setText(String.valueOf(maxWidth));
		qualityEt.setText(String.valueOf(quality));

		// Generates once right away with the defaults, so a comparison is visible without tapping
		// the button.
		generateThumbnail(maxWidth, quality);
	}

	private void generateThumbnail(int maxWidth, int quality) {
		String savePath = DeviceUtils.getRootPath() + "test/video_thumbnail_compare";

		// Example: width 640, quality 90 and startTime 1000 give 640_90_1000.jpg. Within one
		// session each width and quality pair is generated at most once, and repeating a pair
		// loads the saved file instead.
		String newFileName = maxWidth + "_" + quality + "_" + startTime + ".jpg";
		String savePathAndfileName = savePath + "/" + newFileName;

		if (!FileUtils.exists(savePathAndfileName)) {
			Bitmap newBitmap = VideoThumbnailUtils.createThumbnail(newPicPath, maxWidth);
			if (null == newBitmap) {
				ToastUtils.show("生成视频缩略图失败！");
			}
			boolean ret = FileUtils.saveBitmap(newBitmap, savePath, newFileName, quality);
			if (ret) {
				ToastUtils.show("新缩略图已保存到：" + savePath + "/" + newFileName);
			}
			newPicView.setImageBitmap(newBitmap);
		} else {
			// An existing file is shown by its path as a URI, with no toast and no regeneration.
			newPicView.setImageURI(Uri.parse(savePathAndfileName));
		}
	}
}
