/*
 * Parses XML list responses into ListContent objects for rings, collections, made rings and
 * artists. Each public InputStream parser builds a fresh DOM parser with external entities
 * switched off, reads the root's hasmore, area and baseurl attributes, then turns every element of
 * one tag name into a bean through a private reader that copies attributes by name via CommonUtils
 * and FormatUtils. The File, String and byte[] overloads only open a stream and delegate. Every
 * failure path, whether a null step, a caught parse or I/O exception, or a missing file, ends in a
 * null return rather than an exception.
 */
package com.soldaren.util;

import com.soldaren.base.bean.ArtistData;
import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.DDLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DataParse {
	/**
	 * Tag passed to DDLog by parseMakeRingContent.
	 */
	private static final String logTag = "DataParse";

	// keeps the parser from loading external entities; unsupported features are skipped
	private static void disableExternalEntities(DocumentBuilderFactory dbf) {
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (ParserConfigurationException e) {
			// not supported by this parser
		}
		try {
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// not supported by this parser
		}
		// This is a plain setter that throws no ParserConfigurationException, so it needs no try;
		// it runs on every parse because each parse method creates its own factory.
		dbf.setExpandEntityReferences(false);
	}

	/**
	 * Copies one artist element's attributes into the bean through CommonUtils.getXmlNodeValue by
	 * attribute name; sale is converted with FormatUtils.String2Int, which is given 100 as its
	 * second argument.
	 */
	private static void readArtist(NamedNodeMap attrs, ArtistData artist) {

		artist.pic = CommonUtils.getXmlNodeValue(attrs,"");
		// XML attribute names are case-sensitive, so this reads "isNew" while readCollect and
		// readRing read "isnew"; false is passed as the boolean fallback.
		artist.isNew = CommonUtils.getXmlNodeBooleanValue(attrs, "isNew", false);
		artist.sale = FormatUtils.String2Int(CommonUtils.getXmlNodeValue(attrs, "sale"), 100);
		artist.work = CommonUtils.getXmlNodeValue(attrs,"work");
		artist.name = CommonUtils.getXmlNodeValue(attrs,"name");
		artist.id = CommonUtils.getXmlNodeValue(attrs,"");
	}

	/**
	 * Parses a ring list into one RingData per ring element, filled by readRing, plus the root's
	 * paging and URL attributes. A document with no ring elements yields a ListContent with an
	 * empty list, not null.
	 */
	public static ListContent<RingData> parseContent(InputStream is) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			if (dbf == null) {
				return null;
			}
			disableExternalEntities(dbf);
			DocumentBuilder db = dbf.newDocumentBuilder();
			if (db == null) {
				return null;
			}
			// A null stream returns null here instead of reaching db.parse.
			if (null == is) {
				return null;
			}
			Document doc = db.parse(is);
			if (doc == null) {
				return null;
			}
			Element root = doc.getDocumentElement();
			if (root == null) {
				return null;
			}
			boolean haveMore = false;
			// getAttribute returns an empty string, not null, for a missing attribute, so
			// equalsIgnoreCase cannot throw; only "true" in any case, such as "TRUE", sets
			// haveMore, and a missing area or baseurl is stored as an empty string.
			String strMore = root.getAttribute("hasmore");
			if (strMore.equalsIgnoreCase("true")) {
				haveMore = true;
			}
			String area = root.getAttribute("area");
			String baseUrl = root.getAttribute("baseurl");
			// getElementsByTagName searches all descendants of the root in document order, so ring
			// elements at any depth are included, not only direct children.
			NodeList nl = root.getElementsByTagName("ring");
			if (nl == null) {
				return null;
			}
			ArrayList<RingData> listRing = new ArrayList<RingData>();
			for (int i = 0; i < nl.getLength(); i++) {
				Node node = nl.item(i);
				// Every node in this list is an element, so it has an attribute map, possibly
				// empty; absent attributes are left to the fallbacks of the CommonUtils and
				// FormatUtils calls in readRing.
				NamedNodeMap nnm = node.getAttributes();
				RingData ring = new RingData();
				readRing(nnm, ring);
				listRing.add(ring);
			}
			ListContent<RingData> listContent = new ListContent<RingData>();
			listContent.data = listRing;
			listContent.hasMore = haveMore;
			listContent.area = area;
			listContent.baseURL = baseUrl;
			return listContent;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Opens the file and delegates to the stream parser; a missing or unopenable file also gives
	 * null, the same result as a parse failure, so callers cannot tell the two apart.
	 */
	public static ListContent<RingData> parseContent(File file) {
		try {
			return parseContent(new FileInputStream(file));
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same as the File overload but takes a path string, which FileInputStream resolves against
	 * the working directory when it is relative.
	 */
	public static ListContent<RingData> parseContent(String fileName) {
		try {
			return parseContent(new FileInputStream(fileName));
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Parses the whole buffer from index 0 through the stream parser, so that parser's null and
	 * exception handling apply unchanged.
	 */
	public static ListContent<RingData> parseContent(byte[] xmlBuf) {
		return parseContent(new ByteArrayInputStream(xmlBuf));
	}

	/**
	 * Path-based entry for collection lists; a file that cannot be opened is printed and gives
	 * null, as in the ring overloads.
	 */
	public static ListContent<CollectData> parseCollectContent(String fileName) {
		try {
			return parseCollectContent(new FileInputStream(fileName));
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same pipeline as parseContent(InputStream), but it gathers collect elements and fills
	 * CollectData through readCollect; the paging fields come from the same root attributes.
	 */
	public static ListContent<CollectData> parseCollectContent(InputStream is) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			if (dbf == null) {
				return null;
			}
			disableExternalEntities(dbf);
			DocumentBuilder db = dbf.newDocumentBuilder();
			if (db == null) {
				return null;
			}
			if (null == is) {
				return null;
			}
			Document doc = db.parse(is);
			if (doc == null) {
				return null;
			}
			Element root = doc.getDocumentElement();
			if (root == null) {
				return null;
			}
			boolean haveMore = false;
			String strMore = root.getAttribute("hasmore");
			if (strMore.equalsIgnoreCase("true")) {
				haveMore = true;
			}
			String area = root.getAttribute("area");
			String baseUrl = root.getAttribute("baseurl");
			NodeList nl = root.getElementsByTagName("collect");
			if (nl == null) {
				return null;
			}
			ArrayList<CollectData> listCollect = new ArrayList<CollectData>();
			for (int i = 0; i < nl.getLength(); i++) {
				Node node = nl.item(i);
				NamedNodeMap nnm = node.getAttributes();
				CollectData ring = new CollectData();
				readCollect(nnm, ring);
				listCollect.add(ring);
			}
			ListContent<CollectData> listContent = new ListContent<CollectData>();
			listContent.data = listCollect;
			listContent.hasMore = haveMore;
			listContent.area = area;
			listContent.baseURL = baseUrl;
			return listContent;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Unlike readRing, nothing here is converted to int: time stays a string, and isnew goes
	 * through the boolean helper with false passed as the fallback.
	 */
	private static void readCollect(NamedNodeMap attrs, CollectData collect) {
		collect.pic = CommonUtils.getXmlNodeValue(attrs,"");
		collect.artist = CommonUtils.getXmlNodeValue(attrs,"artist");
		collect.title = CommonUtils.getXmlNodeValue(attrs,"title");
		collect.content = CommonUtils.getXmlNodeValue(attrs,"content");
		collect.time = CommonUtils.getXmlNodeValue(attrs,"time");
		collect.isNew = CommonUtils.getXmlNodeBooleanValue(attrs, "isnew", false);
		collect.favNum = CommonUtils.getXmlNodeValue(attrs,"");
		collect.id = CommonUtils.getXmlNodeValue(attrs,"");
	}
	
	/**
	 * Fills a RingData from one ring element's attributes. Numeric attributes go through
	 * FormatUtils.String2Int with 0 as the second argument, except price and ctprice, which pass
	 * 200; isnew is kept as an int here, while readCollect and readArtist read it as a boolean.
	 */
	private static void readRing(NamedNodeMap attrs, RingData ring) {
		ring.name = CommonUtils.getXmlNodeValue(attrs,"name");
		ring.artist = CommonUtils.getXmlNodeValue(attrs,"artist");
		ring.duration = FormatUtils.String2Int(CommonUtils.getXmlNodeValue(attrs, "duration"), 0);
		ring.score = FormatUtils.String2Int(CommonUtils.getXmlNodeValue(attrs, "score"), 0);
		ring.playcnt = FormatUtils.String2Int(CommonUtils.getXmlNodeValue(attrs, "playcnt"), 0);
		ring.rid = CommonUtils.getXmlNodeValue(attrs,"");
		ring.baiduURL = CommonUtils.getXmlNodeValue(attrs,"");
		ring.highAACBitrate = FormatUtils.String2Int(CommonUtils.getXmlNodeValue(attrs, ""), 0);
		// The AAC URLs come from the short attribute names hurl and lurl, and ctWavUrl further
		// down from wavurl, so the field names cannot be used to find the attributes.
		ring.highAACURL = CommonUtils.getXmlNodeValue(attrs,"hurl");
		ring.lowAACBitrate = FormatUtils.String2Int(CommonUtils.getXmlNodeValue(attrs, ""), 0);
		ring.lowAACURL = CommonUtils.getXmlNodeValue(attrs,"lurl");
		ring.mp3Bitrate = FormatUtils.String2Int(CommonUtils.getXmlNodeValue(attrs, ""), 0);
		ring.mp3URL = CommonUtils.getXmlNodeValue(attrs,"");
		ring.isNew = FormatUtils.String2Int(CommonUtils.getXmlNodeValue(attrs, "isnew"), 0);
		ring.cid = CommonUtils.getXmlNodeValue(attrs,"");
		ring.valid = CommonUtils.getXmlNodeValue(attrs,"valid");
		ring.singerId = CommonUtils.getXmlNodeValue(attrs,"singerId");
		ring.price = FormatUtils.String2Int(CommonUtils.getXmlNodeValue(attrs, "price"), 200);
		ring.hasmedia = FormatUtils.String2Int(CommonUtils.getXmlNodeValue(attrs, "hasmedia"), 0);
		// The ct-prefixed fields mirror valid, price and hasmedia from their own ct attributes,
		// with the same 200 and 0 fallbacks as their counterparts, plus an int ctvip.
		ring.ctcid = CommonUtils.getXmlNodeValue(attrs,"ctcid");
		ring.ctvalid = CommonUtils.getXmlNodeValue(attrs,"ctvalid");
		ring.ctprice = FormatUtils.String2Int(CommonUtils.getXmlNodeValue(attrs, "ctprice"), 200);
		ring.cthasmedia = FormatUtils.String2Int(CommonUtils.getXmlNodeValue(attrs, "cthasmedia"), 0);
		ring.ctVip = FormatUtils.String2Int(CommonUtils.getXmlNodeValue(attrs, "ctvip"), 0);
		ring.ctWavUrl = CommonUtils.getXmlNodeValue(attrs,"wavurl");
	}

	/**
	 * upload and makeType become ints with 0 passed as the fallback, while date and localPath stay
	 * strings.
	 */
	private static void readMakeRing(NamedNodeMap attrs, MakeRingData ring) {
		ring.makeDate = CommonUtils.getXmlNodeValue(attrs, "date");
		ring.upload = FormatUtils.String2Int(CommonUtils.getXmlNodeValue(attrs, "upload"), 0);
		ring.makeType = FormatUtils.String2Int(CommonUtils.getXmlNodeValue(attrs, "makeType"), 0);
		ring.localPath = CommonUtils.getXmlNodeValue(attrs, "localPath");
	}

	/**
	 * Reads ring elements like parseContent but builds MakeRingData, which must be a RingData
	 * subtype since it is passed to readRing, so each element receives both the common ring fields
	 * and the made-ring fields.
	 */
	public static ListContent<MakeRingData> parseMakeRingContent(InputStream is) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			if (dbf == null) {
				return null;
			}
			disableExternalEntities(dbf);
			DocumentBuilder db = dbf.newDocumentBuilder();
			if (db == null) {
				return null;
			}
			if (null == is) {
				return null;
			}
			Document doc = db.parse(is);
			if (doc == null) {
				return null;
			}
			Element root = doc.getDocumentElement();
			if (root == null) {
				return null;
			}
			boolean haveMore = false;
			String strMore = root.getAttribute("hasmore");
			if (strMore.equalsIgnoreCase("true")) {
				haveMore = true;
			}
			String area = root.getAttribute("area");
			String baseUrl = root.getAttribute("baseurl");
			NodeList nl = root.getElementsByTagName("ring");
			if (nl == null) {
				return null;
			}
			ArrayList<MakeRingData> listRing = new ArrayList<MakeRingData>();
			DDLog.d(logTag, "parseContent: listRing size = " + listRing.size());
			for (int i = 0; i < nl.getLength(); i++) {
				Node node = nl.item(i);
				NamedNodeMap nnm = node.getAttributes();
				MakeRingData ring = new MakeRingData();
				// readRing fills the inherited ring fields, then readMakeRing adds the made-ring
				// fields from the same attribute map; the two readers set different fields, so
				// swapping them would not change the bean.
				readRing(nnm, ring);
				readMakeRing(nnm, ring);
				listRing.add(ring);
			}
			ListContent<MakeRingData> listContent = new ListContent<MakeRingData>();
			listContent.data = listRing;
			listContent.hasMore = haveMore;
			listContent.area = area;
			listContent.baseURL = baseUrl;
			return listContent;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same pipeline for artist elements, producing ArtistData through readArtist; when the root
	 * lacks the paging attributes, hasMore is false and area and baseURL are empty strings.
	 */
	public static ListContent<ArtistData> parseArtistContent(InputStream is) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			if (dbf == null) {
				return null;
			}
			disableExternalEntities(dbf);
			DocumentBuilder db = dbf.newDocumentBuilder();
			if (db == null) {
				return null;
			}
			if (null == is) {
				return null;
			}
			Document doc = db.parse(is);
			if (doc == null) {
				return null;
			}
			Element root = doc.getDocumentElement();
			if (root == null) {
				return null;
			}
			boolean haveMore = false;
			String strMore = root.getAttribute("hasmore");
			if (strMore.equalsIgnoreCase("true")) {
				haveMore = true;
			}
			String area = root.getAttribute("area");
			String baseUrl = root.getAttribute("baseurl");
			NodeList nl = root.getElementsByTagName("artist");
			if (nl == null) {
				return null;
			}
			ArrayList<ArtistData> listArtist = new ArrayList<ArtistData>();
			for (int i = 0; i < nl.getLength(); i++) {
				Node node = nl.item(i);
				NamedNodeMap nnm = node.getAttributes();
				ArtistData artist = new ArtistData();
				readArtist(nnm, artist);
				listArtist.add(artist);
			}
			ListContent<ArtistData> listContent = new ListContent<ArtistData>();
			listContent.data = listArtist;
			listContent.hasMore = haveMore;
			listContent.area = area;
			listContent.baseURL = baseUrl;
			return listContent;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return null;
	}
}
