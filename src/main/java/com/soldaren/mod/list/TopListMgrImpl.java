/*
 * Loads the list of top-list tabs, keeps it in memory, mirrors it to the file toplist.tmp and
 * notifies OBSERVER_TOP_LIST observers once data is available. init creates the cache and the set
 * of accepted tab types, then calls retriveData. retriveData loads on a pool thread, trying the
 * network or the cache first depending on how stale the cache is, and falls back to the other.
 * Both sources go through parseTopList, so cached entries are filtered by supportedTypes the same
 * way as fresh ones.
 */
package com.soldaren.mod.list;

import android.util.Xml;

import com.soldaren.base.bean.TopListData;
import com.soldaren.base.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.ITopListObserver;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.MelnodexCache;
import com.soldaren.util.FileUtils;
import com.soldaren.util.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 铃声列表管理器。
 */
public class TopListMgrImpl implements ITopListMgr {
	private static final String TAG = TopListMgrImpl.class.getSimpleName();

	private TopListCache cache;
	private boolean dataReady;
	private ArrayList<TopListData> topList;
	/**
	 * Tab types kept by parseTopList; an item whose type is not in this set is logged and dropped.
	 */
	private HashSet<String> supportedTypes;

	public ArrayList<TopListData> getData() {
		return topList;
	}
	public int getListSize() {
		return topList == null ? 0 : topList.size();
	}

	/**
	 * Returns null until a network or cache load has set dataReady, whereas getData returns
	 * topList unconditionally.
	 */
	public ArrayList<TopListData> getTopListData() {
		if (dataReady) {
			return topList;
		} else {
			return null;
		}
	}

	/**
	 * Must run before retriveData and before any read: it creates the cache and supportedTypes,
	 * which the loading thread and parseTopList use.
	 */
	public void init() {
		cache = new TopListCache("toplist.tmp");
		supportedTypes = new HashSet<String>();
		supportedTypes.add("list");
		supportedTypes.add("collect");
		supportedTypes.add("artist");

		retriveData();
	}

	public boolean isDataReady() {
		return dataReady;
	}

	public void release() {

	}

	/**
	 * Starts a load only while topList is null. When cache.isCacheOutOfDate(6) is true, the
	 * network is tried first and the cache is the fallback. Otherwise the cache is read first and
	 * the network is used only when that fails.
	 */
	public void retriveData() {
		if (topList == null)
			DDThreadPool.runThread(new Runnable() {

				@Override
				public void run() {
					if (cache.isCacheOutOfDate(6)) {
						if (!loadFromNetwork()) {
							loadFromCache();
						}
					} else {
						if (!loadFromCache()) {
							loadFromNetwork();
						}
					}
				}
			});
	}

	private boolean loadFromNetwork() {
		// Requests the tabs with the gettabs type and the current service type as the sp
		// parameter; a null response counts as a failed load.
		byte[] httpData = HttpRequest.httpGetByte("&type=gettabs",
				"&sp=" + CommonUtils.getServiceType().toString());
		if (httpData != null) {
			// topList is assigned before the null check, so a failed parse leaves it null and the
			// fallback load in retriveData can still fill it.
			topList = parseTopList(new ByteArrayInputStream(httpData));
			if (topList != null) {
				DDLog.d(TAG, topList.size() + " keywords.");
				// An empty parsed list still counts as success here, but TopListCache.writeCache
				// skips empty lists, so in that case the cache file keeps its earlier contents.
				cache.writeCache(topList);
				dataReady = true;
				MessageManager.getInstance().syncNotify(MessageID.OBSERVER_TOP_LIST,
						new MessageManager.Caller<ITopListObserver>() {
							@Override
							public void call() {
								ob.onDataUpdate();
							}
						});
				return true;
			}
		}

		return false;
	}

	private ArrayList<TopListData> parseTopList(InputStream httpStream) {
		Document document = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			document = db.parse(httpStream);
			if (document == null) {
				return null;
			}

			Element root = document.getDocumentElement();
			if (root == null) {
				DDLog.d(TAG, "cannot find root node");
				return null;
			}

			NodeList nodes = root.getElementsByTagName("item");
			if (nodes == null) {
				DDLog.d(TAG, "cannot find node named \"item\"");
				return null;
			}

			ArrayList<TopListData> topList = new ArrayList<TopListData>();
			NamedNodeMap attr;
			for (int i = 0; i < nodes.getLength(); i++) {
				attr = nodes.item(i).getAttributes();
				TopListData list = new TopListData();
				list.name = CommonUtils.getXmlNodeValue(attr, "name");
				// A missing type becomes the empty string, which is not in supportedTypes, so
				// untyped items are dropped; a missing id becomes 0. For example, items typed
				// list, other and artist yield a two-entry list.
				list.type = CommonUtils.getXmlNodeValue(attr, "type", "");
				list.id = CommonUtils.getXmlNodeIntValue(attr, "id", 0);
				if (supportedTypes.contains(list.type)) {
					topList.add(list);
				} else {
					DDLog.w(TAG, "not support top list type:" + list.type);
				}
			}
			// Returns an empty list rather than null when the document has no item elements;
			// parse, I/O and DOM errors return null instead.
			return topList;
		} catch (IOException e) {
			return null;
		} catch (SAXException e) {
			return null;
		} catch (ParserConfigurationException e) {
			return null;
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		} catch (DOMException e) {
			return null;
		}
	}

	private boolean loadFromCache() {
		topList = cache.readCache();

		if (topList != null) {
			DDLog.d(TAG, topList.size() + " list. read from cache.");
			dataReady = true;
			MessageManager.getInstance().syncNotify(MessageID.OBSERVER_TOP_LIST,
					new MessageManager.Caller<ITopListObserver>() {
						@Override
						public void call() {
							ob.onDataUpdate();
						}
					});
			return true;
		}

		return false;
	}

	class TopListCache extends MelnodexCache<ArrayList<TopListData>> {
		TopListCache() {
			super();
		}

		TopListCache(String cacheFile) {
			super(cacheFile);
		}

		@Override
		public void writeCache(ArrayList<TopListData> data) {
			// Null or empty lists are not written, so an existing cache file is kept.
			if (data == null || data.size() == 0)
				return;
			XmlSerializer xmlserializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			try {
				xmlserializer.setOutput(writer);
				xmlserializer.startDocument("UTF-8", true);
				// Writes root and item elements with name, type and id attributes, the same shape
				// parseTopList reads back from the file.
				xmlserializer.startTag("", "root");
				xmlserializer.attribute("", "num", String.valueOf(data.size()));

				for (int i = 0; i < data.size(); ++i) {
					TopListData td = data.get(i);
					xmlserializer.startTag("", "item");
					xmlserializer.attribute("", "name", td.name);
					xmlserializer.attribute("", "type",  "" + td.type);
					xmlserializer.attribute("", "id", "" + td.id);
					xmlserializer.endTag("", "item");
				}

				xmlserializer.endTag("", "root");
				xmlserializer.endDocument();
				FileUtils.writeString2SDCardFile(MelnodexCache.mCachePath + mCacheFile, writer.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public ArrayList<TopListData> readCache() {
			try {
				return parseTopList(new FileInputStream(MelnodexCache.mCachePath + mCacheFile));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
