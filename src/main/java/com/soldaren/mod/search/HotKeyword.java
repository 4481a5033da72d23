/*
 * Loads the hot search keywords, keeps them in memory, mirrors them to the file hotkey.tmp and
 * notifies OBSERVER_SEARCH_HOT_WORD observers when data is available. The constructor creates the
 * cache, so retriveData can be called straight away. retriveData loads on a pool thread from the
 * network or the cache, whichever the cache's staleness favors, and falls back to the other.
 * Network and cache data both pass through parseKeywords, and dataReady turns true only after one
 * source yields a list.
 */
package com.soldaren.mod.search;

import android.util.Xml;

import com.soldaren.base.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.ISearchHotWordObserver;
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
 * 热搜关键词管理类
 */
public class HotKeyword {
	private static final String TAG = HotKeyword.class.getSimpleName();

	private HotKeywordCache cache;
	private boolean dataReady;
	private ArrayList<HotKeywordData> keywords;

	public HotKeyword() {
		cache = new HotKeywordCache("hotkey.tmp");
	}

	public ArrayList<HotKeywordData> getData() {
		return keywords;
	}
	public int getListSize() {
		return keywords == null ? 0 : keywords.size();
	}
	public boolean isDataReady() {
		return dataReady;
	}

	/**
	 * Does nothing once keywords is set. When isCacheOutOfDate(24) is true, the network is tried
	 * first and the cache is the fallback. Otherwise the cache is tried first, and the network
	 * only if reading it fails.
	 */
	public void retriveData() {
		if (keywords == null)
			DDThreadPool.runThread(new Runnable() {

				@Override
				public void run() {
					if (cache.isCacheOutOfDate(24)) {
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
		byte[] httpData = HttpRequest.httpGetHotKeyword();
		if (httpData != null) {
			// Assigned before the check, so a failed parse leaves keywords null for the fallback
			// load.
			keywords = parseKeywords(new ByteArrayInputStream(httpData));
			if (keywords != null) {
				DDLog.d(TAG, keywords.size() + " keywords.");
				// writeCache is called before dataReady is set and observers are notified.
				cache.writeCache(keywords);
				dataReady = true;
				MessageManager.getInstance().syncNotify(MessageID.OBSERVER_SEARCH_HOT_WORD,
						new MessageManager.Caller<ISearchHotWordObserver>() {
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

	private ArrayList<HotKeywordData> parseKeywords(InputStream httpStream) {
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

			// Every key element anywhere under the root is taken, with no filtering. A document
			// without any gives an empty list, which loadFromNetwork still treats as success.
			NodeList nodes = root.getElementsByTagName("key");
			if (nodes == null) {
				DDLog.d(TAG, "cannot find node named \"key\"");
				return null;
			}

			ArrayList<HotKeywordData> hotKeywordList = new ArrayList<HotKeywordData>();
			NamedNodeMap attr;
			for (int i = 0; i < nodes.getLength(); i++) {
				attr = nodes.item(i).getAttributes();
				HotKeywordData hkd = new HotKeywordData();
				hkd.mKeyword = CommonUtils.getXmlNodeValue(attr, "txt");
				// Missing new or trend attributes default to 0; txt is read without a default.
				hkd.mNew = CommonUtils.getXmlNodeIntValue(attr, "new", 0);
				hkd.mTrend = CommonUtils.getXmlNodeIntValue(attr, "trend", 0);
				hotKeywordList.add(hkd);
			}
			return hotKeywordList;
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
		keywords = cache.readCache();

		if (keywords != null) {
			DDLog.d(TAG, keywords.size() + " keywords. read from cache.");
			dataReady = true;
			MessageManager.getInstance().syncNotify(MessageID.OBSERVER_SEARCH_HOT_WORD,
					new MessageManager.Caller<ISearchHotWordObserver>() {
						@Override
						public void call() {
							ob.onDataUpdate();
						}
					});
			return true;
		}

		return false;
	}

	class HotKeywordCache extends MelnodexCache<ArrayList<HotKeywordData>> {
		HotKeywordCache() {
			super();
		}

		HotKeywordCache(String cacheFile) {
			super(cacheFile);
		}

		@Override
		public void writeCache(ArrayList<HotKeywordData> data) {
			// Only null is skipped, so an empty list is still written as a root element with num 0
			// and no keys.
			if (data == null)
				return;
			XmlSerializer xmlserializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			try {
				xmlserializer.setOutput(writer);
				xmlserializer.startDocument("UTF-8", true);
				// Uses the root and key element names and the txt, new and trend attributes that
				// parseKeywords reads, so the file round-trips through the same parser.
				xmlserializer.startTag("", "root");
				xmlserializer.attribute("", "num", String.valueOf(data.size()));

				for (int i = 0; i < data.size(); ++i) {
					HotKeywordData hkd = data.get(i);
					xmlserializer.startTag("", "key");
					xmlserializer.attribute("", "txt", hkd.mKeyword);
					xmlserializer.attribute("", "new", "" + hkd.mNew);
					xmlserializer.attribute("", "trend", "" + hkd.mTrend);
					xmlserializer.endTag("", "key");
				}

				xmlserializer.endTag("", "root");
				xmlserializer.endDocument();
				// Written only after the document is complete, so a serializer exception leaves
				// the old file in place; exceptions are printed and not reported to the caller.
				FileUtils.writeString2SDCardFile(MelnodexCache.mCachePath + mCacheFile, writer.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public ArrayList<HotKeywordData> readCache() {
			// A missing file returns null. That makes loadFromCache report failure, which for a
			// fresh cache triggers the network load.
			try {
				return parseKeywords(new FileInputStream(MelnodexCache.mCachePath + mCacheFile));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
