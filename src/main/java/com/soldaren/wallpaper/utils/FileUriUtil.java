/*
 * Resolves a path through the media store for image, video and audio types, matching rows whose
 * DATA column equals the path. It falls back to FileProviderUtil when no row matches, the query
 * throws, the context is null or the type is anything else.
 */
package com.soldaren.wallpaper.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.soldaren.common.share.EFileContentType;
import com.soldaren.common.utils.FileProviderUtil;

import java.io.File;

/**
 * 把本地文件路径转成可以交给其他应用的 Uri：图片、视频、音频优先用媒体库中的 content Uri，
 * 媒体库中没有时（以及其他类型）通过 FileProvider 生成。
 */
public class FileUriUtil {

	public static Uri getFileUri(Context context, EFileContentType contentType, String path) {
		// A null path returns null before any lookup.
		if (path == null) {
			return null;
		}
		Uri mediaUri = null;
		if (contentType == EFileContentType.IMAGE) {
			mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		} else if (contentType == EFileContentType.VIDEO) {
			mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		} else if (contentType == EFileContentType.AUDIO) {
			mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		}
		if (mediaUri != null && context != null) {
			Cursor cursor = null;
			try {
				// Matches the exact path string and builds the Uri from the first row's _ID.
				cursor = context.getContentResolver().query(mediaUri, new String[]{MediaStore.MediaColumns._ID},
						MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
				if (cursor != null && cursor.moveToFirst()) {
					return ContentUris.withAppendedId(mediaUri, cursor.getLong(0));
				}
			} catch (Exception e) {
				// 查询失败时退回 FileProvider
			} finally {
				// The cursor is closed on every path, including the early return of a found Uri.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return FileProviderUtil.getUriForFile(new File(path));
	}
}
