/*
 * Loads a sticker from a local directory. parseConfig reads config.json into a StickerConifgInfo,
 * and getBitmap maps a playback time to one of the listed frame images, decoding each frame file
 * on first use and caching it. config stays null until a parse succeeds, which isAvailable
 * reports.
 */
package com.soldaren.template.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.JsonParserUtil;

import java.io.File;

public class StickerDetailInfo {
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_GIF = 2;

	private StickerConifgInfo config;
	private String path;
	private Bitmap[] bitmaps = null;	// 图片缓存

	public StickerDetailInfo(String path, boolean parse) {
		this.path = path;
		if (parse) {
			parseConfig();
		}
	}

	/**
	 * Requires a parsed config whose frames list is not null. The index is (int)(time / 1000 *
	 * fps) % frameCount; for example, time 2500 with fps 10 and 4 frames gives 25 % 4 = 1, so
	 * frames.get(1) is loaded. time must be non-negative, because a negative product gives a
	 * negative index.
	 */
	public Bitmap getBitmap(float time) {
		if (config.getFrames().size() == 0) {
			return null;
		}

		if (bitmaps == null) {
			bitmaps = new Bitmap[config.getFrames().size()];
		}

		int frameIndex = ((int) ((time / 1000f) * config.getFps())) % (config.getFrames().size());
		if (bitmaps[frameIndex] != null) {
			return bitmaps[frameIndex];
		} else {
			Integer id = config.getFrames().get(frameIndex);
			String imgPath = path + "/img" + id + ".png";
			// A failed decode returns null and leaves the slot empty, so the next call for that
			// frame tries the file again.
			Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
			bitmaps[frameIndex] = bitmap;
			return bitmap;
		}
	}

	public StickerConifgInfo getConfig() {
		return config;
	}

	public String getPath() {
		return path;
	}

	public boolean hasImage() {
		return config != null && config.getFrames() != null && config.getFrames().size() > 0;
	}

	public boolean hasText() {
		return config != null && config.getType() == TYPE_TEXT && config.getContent() != null;
	}

	public boolean isAvailable() {
		return config != null;
	}

	/**
	 * Does nothing, leaving config as it was, when path is null or does not name an existing
	 * directory.
	 */
	public void parseConfig() {
		if (path == null) {
			return;
		}
		File dir = new File(path);
		if (!dir.exists() || !dir.isDirectory()) {
			return;
		}
		File configFile = new File(dir, "config.json");
		String config_json = FileUtil.readString(configFile);
		this.config = JsonParserUtil.jsonToBean(config_json, StickerConifgInfo.class);
	}
}
