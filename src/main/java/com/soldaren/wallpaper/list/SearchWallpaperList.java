/*
 * Loads keyword search results a page at a time, and caches each keyword and data type under its
 * own key unless the caller turns caching off. getListContent works out the next page from how
 * many items are already loaded and asks the data manager for it. An empty keyword gets an empty
 * list document without a request. parseContent catches two server replies, sets the flags that
 * isForbidden and isNoAdministrator report, and hands every other reply to the inherited parser.
 * setDataType rebuilds the cache key, so results for different data types never share a cache
 * file.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.utils.IOUtil;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class SearchWallpaperList extends WallpaperList {
	private String keyword;
	private boolean forbidden;		// keyword被过滤
	private boolean noAdministrator;
	private String searchSource = "user_input";

	public enum DataType {
		ALL,
		VIDEO,
		PIC,
	}

	private DataType dataType = DataType.PIC;

	/**
	 * 搜索关键字
	 */
	public SearchWallpaperList (String keyword, boolean noCache) {
		super(WallpaperListManager.LID_SEARCH_LIST);

		this.keyword = keyword;
		if (this.keyword == null) {
			this.keyword = "";
		}
		if (noCache) {
			mCache = null;
		} else {
			// dataType is still PIC at this point, so the key always ends in "_PIC"; setDataType
			// must re-key the cache for the other types.
			mCache = new WallpaperList.WallpaperListCache(this.keyword.hashCode() + "_" + dataType.name() + ".list.tmp");
			mCache.setCacheValidTime(30);
		}
		forbidden = false;
		noAdministrator = false;
	}

	public void setSearchSource(String source) {
		searchSource = source;
	}

	@Override
	protected byte[] getListContent(boolean isRefreshAction) {
		int pageNum = 0;
		// A refresh always asks for page 0. Otherwise the page is items loaded divided by page
		// size: 40 items with a page size of 20 asks for page 2.
		if (mData != null && !isRefreshAction) {
			pageNum = mData.size() / mPageSize;
		}
		// No request is sent for an empty keyword, because an empty list document is returned
		// straight away.
		if (StringUtils.isEmpty(keyword)) {
			try {
				return "<list/>".getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				return "<list/>".getBytes();
			}
		}
		byte[] content = AppDepend.Ins.provideDataManager()
				.searchWallpaper(keyword, pageNum, mPageSize, searchSource, dataType.name())
				.execute().getData();
		return content;
	}
	
	/**
	 * 用于判断该搜索关键词是否被过滤
	 */
	public boolean isForbidden() {
		return forbidden;
	}
	
	public boolean isNoAdministrator() {
		return noAdministrator;
	}
	
	@Override
	protected MyArrayList<BaseData> parseContent(InputStream is) {
		if (is != null) {
			String contentStr = IOUtil.convertStreamToString(is, true);
			// When either flag is set the method returns null, so no items are parsed. The flag
			// stays set for the life of this list.
			if (contentStr.startsWith("forbidden")) {
				// 该搜索关键词被过滤
				this.forbidden = true;
				return null;
			} else if (contentStr.equals("{\"err\":-2,\"prompt\":\"NO administrator!\"}")) {
				this.noAdministrator = true;
				return null;
			}
			is = new ByteArrayInputStream(contentStr.getBytes());
		}
		return super.parseContent(is);
	}

	public String getKeyword() {
		return keyword;
	}

	/**
	 * Only the cache key changes here; data already loaded for the old type stays in mData.
	 */
	public void setDataType(DataType type) {
		this.dataType = type;
		if (mCache != null && keyword != null) {
			mCache.setCacheKey(keyword.hashCode() + "_" + dataType.name() + ".list.tmp");
		}
	}
}
