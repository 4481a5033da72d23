/*
 * Fetches the banner list as XML bytes from the app's data manager, parses it into GalleryListData
 * entries, and keeps a copy on disk through a nested cache. parseContent reads the root element's
 * direct children named item and maps their attributes to fields. GalleryListCache writes the list
 * back in that same list/item attribute layout, so onReadCache can pass the saved file straight
 * back through parseContent. The cache file is gallery.list.tmp under the cache's mCachePath, and
 * its valid time is 120 in whatever unit MelnodexCache uses.
 */
package com.soldaren.wallpaper.utils.BannerGallery;

import android.util.Xml;

import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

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

public class GalleryList extends MelnodexList<GalleryListData> {

	private static final String logTag = "GalleryList";

	public GalleryList() {
		super(-1);
		mCache = new GalleryListCache("gallery.list.tmp");
		mCache.setCacheValidTime(120);
	}

	@Override
	protected byte[] getListContent(boolean reset) {
		// The reset flag is not used; each call fetches the whole list through the data manager
		// and returns its raw bytes.
		return AppDepend.Ins.provideDataManager().getGalleryList().execute().getData();
	}

	@Override
	public MyArrayList<GalleryListData> parseContent(InputStream inputStream) {
		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			if (builderFactory == null) {
				return null;
			}

			DocumentBuilder db = builderFactory.newDocumentBuilder();
			if (db == null) {
				return null;
			}

			Document document = db.parse(inputStream);
			if (document == null) {
				return null;
			}

			Element root = document.getDocumentElement();
			if (root == null) {
				return null;
			}

			NodeList nodeList = root.getChildNodes();
			if (nodeList == null) {
				return null;
			}

			MyArrayList<GalleryListData> listwp = new MyArrayList<GalleryListData>();
			// hasMore is cleared because the entire list is built from this one document.
			listwp.hasMore = false;
			DDLog.d(logTag, "parseContent: listwp size = " + listwp.size());
			for (int i = 0; i < nodeList.getLength(); ++i) {
				String nodeName = nodeList.item(i).getNodeName();
				NamedNodeMap attrs = nodeList.item(i).getAttributes();
				nodeList.item(i).getTextContent();
				// Only children named item, in any letter case, become entries; text nodes,
				// comments and other tags between them are skipped.
				if ("item".equalsIgnoreCase(nodeName)) {
					GalleryListData data = new GalleryListData();
					data.title = CommonUtils.getXmlNodeValue(attrs, "title");
					data.type = CommonUtils.getXmlNodeValue(attrs, "type");
					data.banner_pic_url = CommonUtils.getXmlNodeValue(attrs, "banner_pic_url");
					data.click_url = CommonUtils.getXmlNodeValue(attrs, "click_url");
					// The album_info attribute fills the album_intro field, and onWriteCache
					// writes it back under the same attribute name, so the two stay in step.
					data.album_intro = CommonUtils.getXmlNodeValue(attrs, "album_info");

					String _album_id = CommonUtils.getXmlNodeValue(attrs, "album_id");
					try {
						data.album_id = Integer.parseInt(_album_id);
					} catch (NumberFormatException e) {
						// 转换错误时取0
						data.album_id = 0;
					}

					listwp.add(data);
				}
			}
			return listwp;
		} catch (IOException | DOMException | SAXException | ParserConfigurationException e) {
			return null;
		} catch (ArrayIndexOutOfBoundsException e) {
			throw e;
		}
	}

	class GalleryListCache extends MelnodexCache<MyArrayList<GalleryListData>> {

		GalleryListCache(String fileName) {
			super(fileName);
		}

		// 自己来定义怎么将内存中的数据写到文件
		@SuppressWarnings("unchecked")
		@Override
		public boolean onWriteCache(MyArrayList<GalleryListData> o) {
			// 将list中的数据写到xml文件
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			try {
				serializer.setOutput(writer);
				serializer.startDocument("UTF-8", true);
				serializer.startTag("", "list");
				// The num attribute records the entry count in the file, but parseContent never
				// reads it back.
				serializer.attribute("", "num", String.valueOf(o.size()));
				for (int i = 0; i < o.size(); ++i) {
					GalleryListData data = o.get(i);
					serializer.startTag("", "item");
					serializer.attribute("", "title", data.title);
					serializer.attribute("", "type", data.type);
					serializer.attribute("", "banner_pic_url", data.banner_pic_url);
					serializer.attribute("", "click_url", data.click_url);
					serializer.attribute("", "album_info", data.album_intro);
					serializer.attribute("", "album_id", String.valueOf(data.album_id));
					serializer.endTag("", "item");
				}
				serializer.endTag("", "list");
				serializer.endDocument();
				String xmlstring = writer.toString();

				// Returns whatever the file write reports; any exception while building the XML
				// returns false instead.
				return FileUtil.writeString2SDCardFile(mCachePath + mCacheKey, xmlstring);
			} catch (Exception e) {
				DDLog.e(logTag, "onWriteCache: " + e.getMessage());
				return false;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public MyArrayList<GalleryListData> onReadCache() {
			try {
				// A missing cache file is logged and yields null, and so does an
				// ArrayIndexOutOfBoundsException from parseContent; parse errors already come back
				// as null.
				return parseContent(new FileInputStream(mCachePath + mCacheKey));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
