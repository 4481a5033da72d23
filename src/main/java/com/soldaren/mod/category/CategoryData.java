/*
 * Downloads the category list on a new background thread and turns each category element's id,
 * name and pic attributes into a CategoryItem. The parsed list is handed to the main thread, where
 * it is stored and OBSERVER_CATEGORY observers are told. A missing response or a parse error is
 * only logged, and the stored list stays as it was.
 */
package com.soldaren.mod.category;

import com.soldaren.base.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.ICategoryObserver;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.HttpRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 分类列表数据: 从服务器获取(type=getcategory), 格式为
 * &lt;root&gt;&lt;category id="" name="" pic=""/&gt;...&lt;/root&gt;,
 * 获取完成后通过OBSERVER_CATEGORY通知onCategoryListUpdate
 */
public class CategoryData {
	private static final String TAG = "CategoryData";

	public static class CategoryItem {
		public String id = "";
		public String name = "";
		public String picNormalUrl = "";
	}

	private volatile ArrayList<CategoryItem> categoryList = null;
	private volatile boolean released = false;

	public void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] result = HttpRequest.httpGetCategoryList();
				final ArrayList<CategoryItem> list = result == null ? null : parseContent(result);
				if (list == null) {
					DDLog.e(TAG, "get category list failed");
					return;
				}
				MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						// This check runs on the main thread just before the list is published. A
						// result that arrives after release() is dropped, and no observer is told.
						if (released) {
							return;
						}
						categoryList = list;
						// The runner is already on the main thread, so syncNotify calls every
						// observer inline before this runner returns.
						MessageManager.getInstance().syncNotify(MessageID.OBSERVER_CATEGORY,
								new MessageManager.Caller<ICategoryObserver>() {
									@Override
									public void call() {
										ob.onCategoryListUpdate();
									}
								});
					}
				});
			}
		}).start();
	}

	static ArrayList<CategoryItem> parseContent(byte[] content) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(content));
			Element root = doc.getDocumentElement();
			if (root == null) {
				return null;
			}
			// Matches category elements at any depth under the root, in document order. A root
			// with none of them gives an empty list, and isDataReady still reports true for it.
			NodeList nl = root.getElementsByTagName("category");
			ArrayList<CategoryItem> list = new ArrayList<CategoryItem>();
			for (int i = 0; i < nl.getLength(); i++) {
				NamedNodeMap attrs = nl.item(i).getAttributes();
				CategoryItem item = new CategoryItem();
				item.id = CommonUtils.getXmlNodeValue(attrs, "id");
				item.name = CommonUtils.getXmlNodeValue(attrs, "name");
				item.picNormalUrl = CommonUtils.getXmlNodeValue(attrs, "pic");
				list.add(item);
			}
			return list;
		} catch (Exception e) {
			DDLog.e(TAG, "parse category list error: " + e);
			return null;
		}
	}

	public boolean isDataReady() {
		return categoryList != null;
	}

	public ArrayList<CategoryItem> getCategoryListData() {
		return categoryList;
	}

	public void release() {
		released = true;
	}
}
