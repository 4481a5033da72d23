/*
 * Carries the options that configure the local data page, either set through chained setters that
 * each return this or rebuilt from a Parcel. writeToParcel and the Parcel constructor must write
 * and read the same fields in the same order. The selected items are written as a count, then for
 * each item a type tag (1 video, 0 wallpaper, -1 other) followed by the item itself. An item of
 * any other type writes only its tag, so reading skips it and it is dropped in the round trip.
 */
package com.soldaren.wallpaper.ui.local;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.yalantis.ucrop.UCrop;

import java.util.ArrayList;

public class LocalDataOption implements Parcelable {

	/**
	 * Values for dataType, defaulting to pictures.
	 */
	public static final int DATA_TYPE_PIC = 253;
	public static final int DATA_TYPE_VIDEO = 254;

	public enum EPageType {
		LIST,
		SELECT,
	}

	EPageType pageType = EPageType.LIST;  // 页面类型
	int dataType = DATA_TYPE_PIC;  // 数据类型 视频/图片
	boolean containWallpaperCache = true;  // 是否显示壁纸缓存
	boolean upload = false; // 是否支持上传模式
	boolean selectExclude = false;  // 固有数据是否不可选择
	boolean showTitleNum = false; // 标题是否显示选中数量
	int selectMaxSize = 9;  // 选择模式下，最多可选多少个
	ArrayList<BaseData> selectDatas = new ArrayList<>(); // 选择模式下，已经选过的数据
	String defaultFolderPath = null;  // 默认进入的文件夹目录
	boolean needCrop = false; // 选择图片后是否需要裁剪
	UCrop.Options cropOptions; // 图片裁剪的选项
	Uri cropUri; // 图片裁剪的路径

	public LocalDataOption setPageType(EPageType pageType) {
		// A null page type is ignored and the current one kept.
		if (pageType != null) {
			this.pageType = pageType;
		}
		return this;
	}

	public LocalDataOption setDataType(int dataType) {
		this.dataType = dataType;
		return this;
	}

	public LocalDataOption setContainWallpaperCache(boolean containWallpaperCache) {
		this.containWallpaperCache = containWallpaperCache;
		return this;
	}

	public LocalDataOption setUpload(boolean upload) {
		this.upload = upload;
		return this;
	}

	public LocalDataOption setSelectExclude(boolean selectExclude) {
		this.selectExclude = selectExclude;
		return this;
	}

	public LocalDataOption setShowTitleNum(boolean showTitleNum) {
		this.showTitleNum = showTitleNum;
		return this;
	}

	public LocalDataOption setSelectMaxSize(int selectMaxSize) {
		this.selectMaxSize = selectMaxSize;
		return this;
	}

	/**
	 * Stored by reference, not copied.
	 */
	public LocalDataOption setSelectDatas(ArrayList<BaseData> selectDatas) {
		this.selectDatas = selectDatas;
		return this;
	}

	public LocalDataOption setDefaultFolderPath(String defaultFolderPath) {
		this.defaultFolderPath = defaultFolderPath;
		return this;
	}

	public LocalDataOption setNeedCrop(boolean needCrop) {
		this.needCrop = needCrop;
		return this;
	}

	public LocalDataOption setCropOptions(UCrop.Options cropOptions, Uri cropUri) {
		this.cropOptions = cropOptions;
		this.cropUri = cropUri;
		return this;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null page type is written as -1. Any other value is written as its ordinal and read
		// back through EPageType.values(), so the enum's constant order must stay fixed.
		dest.writeInt(this.pageType == null ? -1 : this.pageType.ordinal());
		dest.writeInt(this.dataType);
		dest.writeByte(this.containWallpaperCache ? (byte) 1 : (byte) 0);
		dest.writeByte(this.upload ? (byte) 1 : (byte) 0);
		dest.writeByte(this.selectExclude ? (byte) 1 : (byte) 0);
		dest.writeByte(this.showTitleNum ? (byte) 1 : (byte) 0);
		dest.writeInt(this.selectMaxSize);
		dest.writeString(this.defaultFolderPath);
		dest.writeByte(this.needCrop ? (byte) 1 : 0);
		dest.writeParcelable(this.cropOptions, flags);
		dest.writeParcelable(this.cropUri, flags);

		// The count includes items of other types; each of them writes the -1 tag and no body.
		dest.writeInt(selectDatas.size());
		for (BaseData baseData : selectDatas) {
			if (baseData instanceof VideoData) {
				dest.writeInt(1);
			} else if (baseData instanceof WallpaperData) {
				dest.writeInt(0);
			} else {
				dest.writeInt(-1);
				continue;
			}
			dest.writeParcelable(baseData, flags);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public LocalDataOption() {
	}

	protected LocalDataOption(Parcel in) {
		int tmpPageType = in.readInt();
		// Reads mirror the writes above one for one; any change in order or type corrupts every
		// later field.
		this.pageType = tmpPageType == -1 ? null : EPageType.values()[tmpPageType];
		this.dataType = in.readInt();
		this.containWallpaperCache = in.readByte() != 0;
		this.upload = in.readByte() != 0;
		this.selectExclude = in.readByte() != 0;
		this.showTitleNum = in.readByte() != 0;
		this.selectMaxSize = in.readInt();
		this.defaultFolderPath = in.readString();
		this.needCrop = in.readByte() != 0;
		this.cropOptions = in.readParcelable(UCrop.Options.class.getClassLoader());
		this.cropUri = in.readParcelable(Uri.class.getClassLoader());

		// The field initializer has already created an empty list before this body runs, so read
		// items are appended to it.
		if (selectDatas == null) {
			selectDatas = new ArrayList<>();
		}
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			int type = in.readInt();
			if (type == -1) {
				continue;
			} else if (type == 0) {
				// The tag decides which class loader is used, so it must match the tags written in
				// writeToParcel.
				selectDatas.add(in.readParcelable(WallpaperData.class.getClassLoader()));
			} else if (type == 1) {
				selectDatas.add(in.readParcelable(VideoData.class.getClassLoader()));
			}
		}
	}

	public static final Creator<LocalDataOption> CREATOR = new Creator<LocalDataOption>() {
		@Override
		public LocalDataOption createFromParcel(Parcel source) {
			return new LocalDataOption(source);
		}

		@Override
		public LocalDataOption[] newArray(int size) {
			return new LocalDataOption[size];
		}
	};
}
