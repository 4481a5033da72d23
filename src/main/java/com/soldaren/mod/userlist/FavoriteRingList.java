/*
 * Keeps the user's favorite ringtones as two lists: localRings, persisted to an XML file and a
 * SQLite table, and userRings, the list shown through the DDList interface, which is localRings
 * merged with the server's favorites when a user is logged in. initData loads the file (and the
 * cached server copy) on a pool thread, publishes both lists on the MessageManager thread, sets
 * ready, and then fetches the server list to merge again. Every add or delete updates userRings,
 * localRings, the database, the file (through scheduleSave) and, when logged in, the server, then
 * notifies IDataObserver listeners. The shared lock is the TAG string, and userRings and
 * localRings can point to the same ArrayList, which the mutators check before removing or adding.
 */
package com.soldaren.mod.userlist;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Xml;

import com.soldaren.App;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IDataObserver;
import com.soldaren.core.observers.IUserCenterObserver;
import com.soldaren.core.observers.IUserRingListObserver;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.DataParse;
import com.soldaren.util.DirManager;
import com.soldaren.util.FileUtils;
import com.soldaren.util.FormatUtils;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.SharedPref;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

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
import org.xmlpull.v1.XmlSerializer;

/**
 * 用户收藏的铃声列表
 */
public class FavoriteRingList implements DDList {
	private static final String TAG = "FavoriteRingList";
	public final static String LIST_ID = "user_favorite";
	/**
	 * Path of the XML file that saveToXml writes and loadRingsFromFile reads; it holds localRings
	 * only, together with the three selected ring ids as root attributes.
	 */
	private static final String ringFilePath = DirManager.getFile(DirManager.USER_RING); // 本地收藏保存的文件路径

	/**
	 * 本地收藏的铃声列表
	 */
	private ArrayList<RingData> localRings;
	/**
	 * 用户收藏的铃声列表
	 */
	private ArrayList<RingData> userRings;
	/**
	 * 来电提醒
	 */
	private String phoneRingId;
	/**
	 * Like phoneRingId, these come from SharedPref in initData and are then replaced by the file's
	 * root attributes when the file is parsed.
	 */
	private String alarmRingId;
	private String notifRingId;

	/**
	 * 本地数据库
	 */
	private RingDbHelper dbHelper ;

	/**
	 * Written only on the MessageManager thread inside initData, after localRings and userRings
	 * have been published.
	 */
	private boolean ready; // ringList是否已经加载完毕

	/**
	 * Both lists start empty so size(), get() and containRing work before initData's background
	 * load finishes; later either list may be swapped for another instance, or both may end up as
	 * the same instance (when no online list is merged, or after logout).
	 */
	public FavoriteRingList(){
		localRings = new ArrayList<RingData>();
		userRings = new ArrayList<RingData>();

		// Opens the helper with database version 3; onCreate and onUpgrade do nothing, so the
		// table exists only if createTable has been run.
		dbHelper= new RingDbHelper(App.getContext(), "melnodex.ringtone.database", null, 3);
	}

	/**
	 * The three ring ids must be loaded here before isRingInUse or saveToXml are used, since until
	 * then they are null and isRingInUse would throw.
	 */
	public void initData() {
		DDLog.i(TAG,"begin init favorite ring data");
		// 加载各种状态：phoneRing，alarmRing，notifRing等
		phoneRingId = SharedPref.loadPrefString(App.getContext(),   // 获取收藏的来电铃声对应的铃声id
				"user_ring_phone_select", "ringtoneduoduo_not_set");
		alarmRingId = SharedPref.loadPrefString(App.getContext(),   // 获取收藏的闹钟铃声对应的铃声id
				"user_ring_alarm_select", "ringtoneduoduo_not_set");
		notifRingId = SharedPref.loadPrefString(App.getContext(),   // 获取收藏的通知铃声对应的铃声id
				"user_ring_notification_select", "ringtoneduoduo_not_set");

		// Login state and uid are captured once on the caller's thread, so the background runnable
		// works with the values as they were at call time.
		final boolean loggedIn = ModMgr.getUserInfoMgr().isLogin(); // 当前用户是否已经登录
		final String uid = ModMgr.getUserInfoMgr().getUid();

		// 1. 读取本地保存的收藏数据
		// 2. 如果用户已经登录状态
		// 2.1 读取在线收藏数据缓存
		// 2.2 合并本地收藏数据与在线收藏数据得到一个完整的收藏列表
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				// Returns null when the file did not exist (it is created empty), otherwise
				// whatever rings were parsed before any error.
				final ArrayList<RingData> ringList = loadRingsFromFile();
				ArrayList<RingData> onlineList = null;
				final ArrayList<RingData> mergeRingList; // 合并后的ring list
				// 读用户在线收藏缓存
				if (loggedIn == true) {
					DDLog.d(TAG, "user is in login state, get online ring from cache");
					// Reads the copy of the server list that fetchOnlineRings saved earlier;
					// passing true to mergeRingLists below means this stale copy never triggers an
					// upload.
					onlineList = loadOnlineRingsFromCache(uid); // 得到用户在线收藏铃声缓存
				}

				// merge网络缓存和本地数据
				mergeRingList = mergeRingLists(onlineList, ringList, true); // 合并缓存有的ringdata和本地的ringdata列表

				// The list fields are replaced on the MessageManager thread, so observers
				// receiving onLoadComplete see the new lists; with no online data, mergeRingLists
				// returns ringList itself and userRings and localRings become the same instance.
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						if (ringList != null) {
							localRings = ringList;// 将读出的本地铃声存入localRings中
						}
						if (mergeRingList != null) {
							userRings = mergeRingList;
						}
						ready = true;// 设置ready状态为true
						MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_RING, new MessageManager.Caller<IUserRingListObserver>() {
							@Override
							public void call() {
								ob.onLoadComplete(0, null, "favorite_ring_list");
							}
						});
					}
				});
				// 用户已经登录状态，得到在线收藏铃声列表
				if (loggedIn) {
					fetchOnlineRings(uid);
				}
			}
		});
		DDLog.i(TAG, "end init favorite ring data");
	}

	/**
	 * 从本地和网络获取用户数据
	 */
	@Override
	public void retrieveData() {
		// 本类在initData中已经完成retrieveData的工作，所以这里什么都不做
	}

	/**
	 * 数据在initData中加载，本列表不处于获取数据状态
	 * @return 总是false
	 */
	@Override
	public boolean isRetrieving() {
		// Loading happens entirely in initData, so there is no retrieving state to report.
		return false;
	}

	/**
	 * 是否还有更多的数据
	 * @return
	 */
	@Override
	public boolean hasMoreData() {
		// 这个列表的一次性读完的，所以没有其他数据
		return false;
	}

	/**
	 * 从网络加载数据
	 */
	@Override
	public void reloadData() {
		// 什么都不做
	}

	@Override
	public String getBaseURL() {
		// 不需要baseURL
		return null;
	}

	@Override
	public String getListId() {
		return LIST_ID;
	}

	@Override
	public ListType.LIST_TYPE getListType() {
		return ListType.LIST_TYPE.list_user_favorite;
	}

	/**
	 * 获取用户收藏的铃声总数
	 * @return 用户收藏的铃声总数
	 */
	@Override
	public int size() {
		// Read without the TAG lock, unlike getUserRingCount.
		return userRings.size();
	}

	/**
	 * 通过指定编号获取RingData对象
	 * @param index
	 * @return 用户RingData对象
	 */
	@Override
	public RingData get(int index) {
		// Out-of-range indexes give null instead of throwing, for example index 5 on a 5-item
		// list.
		if (index < 0 || index >= userRings.size()) {
			return null;
		}

		return userRings.get(index);
	}

	/**
	 * 铃声是否被设置为来电、闹钟或通知铃声
	 */
	public boolean isRingInUse(int ringId) {
		// Compares the decimal form of ringId against the three stored ids ignoring case; for
		// example ring 123 is in use if any of the ids is "123".
		String ringIdStr = String.valueOf(ringId);
		return phoneRingId.equalsIgnoreCase(ringIdStr) ||
				alarmRingId.equalsIgnoreCase(ringIdStr) ||
				notifRingId.equalsIgnoreCase(ringIdStr);
	}

	/**
	 * 判断RingData对象是否存在在用户收藏的铃声列表中
	 * @param ringData 铃声data
	 * @return true表示存在
	 */
	public boolean containRing(RingData ringData) {
		return containRing(ringData.rid);
	}

	/**
	 * 通过铃声id判断RingData对象是否存在在用户收藏的铃声列表中
	 * @param ringId 铃声id
	 * @return true表示存在
	 */
	public boolean containRing(int ringId) {
		return containRing("" + ringId);
	}

	/**
	 * 通过铃声id判断RingData对象是否存在在用户收藏的铃声列表中
	 * @param rid 铃声id
	 * @return true表示存在
	 */
	public boolean containRing(String rid) {
		// Matches rid ignoring case; a null rid throws because equalsIgnoreCase is called on it.
		synchronized (TAG) {	// 网络请求列表信息的时候可能修改userRings，这里需要同步
			for (int i = 0; i < userRings.size(); ++i) {
				if (rid.equalsIgnoreCase(userRings.get(i).rid)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 通过铃声id查找铃声RingData数据
	 * @param rid
	 * @return 如果找到，则返回该ringData，否则返回null
	 */
	public RingData findRing(String rid) {
		// Returns the first entry whose rid matches ignoring case, so with duplicate rids only the
		// earliest is found.
		synchronized (TAG) {
			for (int i = 0; i < userRings.size(); ++i) {
				if (rid.equalsIgnoreCase(userRings.get(i).rid)) {
					return userRings.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * 向在线收藏列表增加RingData对象
	 * @param ringData 增加的RingData
	 * @return
	 */
	public boolean append(RingData ringData) {
		// A rid already present (exact, case-sensitive match) returns true with no change;
		// otherwise the ring goes into userRings, localRings, the database, the file and, when
		// logged in, the server, in that order under the lock.
		synchronized (TAG){
			for (RingData rd : userRings){
				if (rd.rid.equals(ringData.rid)){
					return true;
				}
			}
			boolean ret = userRings.add(ringData);
			addLocalRing(ringData);// 同时加入本地数据
			addOnlineRing(ringData);// 同时加入在线数据
			notifyDataChanged();// 通知RingList数据变更
			return ret;
		}
	}

	/**
	 * 从收藏列表中删除指定位置的RingData对象
	 * @param index
	 * @return
	 */
	public boolean delete(int index) {
		// An out-of-range index returns false with nothing touched.
		synchronized (TAG) {
			if (index >= userRings.size() || index < 0) {
				return false;
			}
			String rid = userRings.get(index).rid;
			// When both fields point to the same list, the removal is left to removeLocalRing so
			// the entry is not removed twice.
			if (userRings != localRings) {
				userRings.remove(index);
			}
			removeLocalRing(rid);// 删除本地数据
			deleteOnlineRing(rid);// 删除在线数据
			notifyDataChanged();
			return true;
		}
	}

	/**
	 * 将给定的铃声RingData列表从收藏列表中删除
	 * @param ringDataList 给定的铃声RingData列表
	 * @return
	 */
	public boolean delete(List<RingData> ringDataList) {
		// Builds a single "|"-separated rid string for one server request; for rids 12 and 34 the
		// loop yields "12|34|", trimmed below to "12|34".
		synchronized (TAG) {
			if(ringDataList == null || ringDataList.size() == 0){
				return false;
			}
			StringBuilder sb = new StringBuilder();
			for (RingData ringData : ringDataList) {
				sb.append(ringData.rid);
				sb.append("|");
			}

			// removeAll matches with RingData.equals, not by rid, so the entries passed in should
			// be the objects taken from the list.
			if (userRings == localRings) {
				// 两个列表指向同一个对象，只删除一次
				userRings.removeAll(ringDataList);
			} else {
				userRings.removeAll(ringDataList);
				localRings.removeAll(ringDataList);
			}
			String rids = sb.toString();
			if (rids.endsWith("|")) {
				// 去掉最后一个分隔符"|"
				rids = sb.deleteCharAt(sb.length() - 1).toString();
			}

			deleteOnlineRing(rids);

			// The file is rewritten from localRings after the removal; the database is not touched
			// on this path.
			scheduleSave();
			notifyDataChanged();
		}
		return true;
	}

	/**
	 * 删除收藏列表中指定编号的铃声列表
	 * @param indexs 指定编号的列表
	 * @return true表示删除成功
	 */
	public boolean delete(Collection<Integer> indexs) {
		// Any out-of-range index returns false before anything is removed; otherwise the indexes
		// are turned into objects first, because removing by index one at a time would shift later
		// positions. The nested lock in delete(List) is reentrant.
		synchronized (TAG) {
			// 首先将删除列表转为RingData列表，调用上面的List<RingData>ringlist的删除函数
			List<RingData> deleterings = new ArrayList<>();
			for (Integer index : indexs) {
				if (index < 0 || index >= userRings.size()) {
					return false;
				}
				deleterings.add(userRings.get(index));
			}
			return delete(deleterings);
		}
	}

	/**
	 * 删除收藏列表中指定rid铃声
	 * @param rid
	 * @return true，如果删除成功，否则false
	 */
	public boolean delete(String rid) {
		// Compares rid with the string form of getRid() exactly and removes only the first match
		// from userRings.
		synchronized (TAG) {
			if (userRings != localRings) {		// 如果两个列表指向同一个对象，不做list删除
				for (int i = 0; i < userRings.size(); ++i) {
					if (rid.equals("" + userRings.get(i).getRid())) {
						userRings.remove(i);
						break;
					}
				}
			}
			removeLocalRing(rid);	// 删除本地数据
			deleteOnlineRing(rid);		// 删除在线数据
			notifyDataChanged();

		}
		return true;
	}

	/**
	 * 删除全部收藏的铃声
	 * @return
	 */
	public boolean clear() {
		synchronized (TAG) {
			// Logged in: both lists are emptied, the online copies deleted, the file rewritten and
			// observers notified. Logged out: the lists and database rows are emptied, the file
			// rewritten and observers notified.
			if (ModMgr.getUserInfoMgr().isLogin()) {

				// The rid string is built before the lists are cleared, because afterwards there
				// would be nothing left to read.
				StringBuilder sb = new StringBuilder();
				for (RingData ringData : userRings) {
					sb.append(ringData.rid);
					sb.append("|");
				}

				// 删除网络数据
				String rids = sb.toString();
				if (rids.endsWith("|")) {
					// 去掉最后一个分隔符"|"
					rids = sb.deleteCharAt(sb.length() - 1).toString();
				}

				userRings.clear();
				localRings.clear();

				deleteOnlineRing(rids);
				scheduleSave();

				notifyDataChanged();
			} else {
				// The database rows are deleted while localRings still holds the entries, since
				// the clear below empties it.
				for (RingData ringData : localRings) {
					dbHelper.deleteRing(ringData.rid);
				}
				userRings.clear();
				localRings.clear();
				scheduleSave();
				notifyDataChanged();
			}

		}
		return false;
	}

	/**
	 * 通知数据变化，所有的观察本列表的Object都会收到onDataUpdate回调
	 */
	private void notifyDataChanged() {
		// 通知观察list数据改变的observers
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_LIST_DATA, new MessageManager.Caller<IDataObserver>() {
			// Each observer registered for OBSERVER_LIST_DATA receives this list with a zero
			// argument, the same call fetchOnlineRings and onLogout make.
			@Override
			public void call() {
				ob.onDataUpdate(FavoriteRingList.this, 0);
			}
		});
	}

	// 从文件中读取本地收藏数据，文件为xml格式
	// name是铃声名字
	// artist是铃声作者
	// duration是铃音的时长（秒）
	// playcnt是收听次数
	// score是评分
	// rid是铃声id
	// bdurl是百度地址
	// cid是移动彩铃id
	// valid是有效日期
	// hasmedia是是否有文件
	// singerId是歌手id
	private ArrayList<RingData> loadRingsFromFile() {
		// 在子线程中读取文件，不加锁

		File ringCollectFile = new File(ringFilePath);
		// A missing file is created empty and null is returned, which mergeRingLists treats the
		// same as an empty local list.
		if (ringCollectFile.exists() == false) {
			try {
				ringCollectFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		DDLog.d(TAG, "UserRingCollect: read begin");
		ArrayList<RingData> ringList = new ArrayList<RingData>();
		RingData ringData;

		// Any parse or read failure returns the rings collected so far; for example, if the third
		// ring element throws, the first two are kept.
		try {
			// 读取文件，并用DocumentBuilderFactory解析xml文件
			InputStream in = new FileInputStream(ringFilePath);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(in);
			Element root = dom.getDocumentElement();
			// These attributes override the SharedPref values loaded in initData whenever the file
			// exists and parses.
			phoneRingId = root.getAttribute("phone_ring_id");	// 根据tag名字获取attribute变量
			alarmRingId = root.getAttribute("alarm_ring_id");
			notifRingId = root.getAttribute("notif_ring_id");

			NodeList items = root.getElementsByTagName("ring");		// 获取Root元素中的所有ring元素

			for (int i = 0; i < items.getLength(); i++) {
				// 读取所有Ring元素
				Node item = items.item(i);
				NamedNodeMap noteAttr = item.getAttributes();

				ringData = new RingData();
				ringData.name = CommonUtils.getXmlNodeValue(noteAttr, "name");
				ringData.artist = CommonUtils.getXmlNodeValue(noteAttr, "artist");

				// Each numeric field that fails to parse becomes 0 on its own, so one bad value
				// does not drop the whole ring.
				try {
					ringData.duration = Integer.parseInt(CommonUtils.getXmlNodeValue(noteAttr, "duration"));
				} catch (NumberFormatException e) {
					ringData.duration = 0;
				}

				try {
					ringData.score = Integer.parseInt(CommonUtils.getXmlNodeValue(noteAttr, "score"));
				} catch (NumberFormatException e) {
					ringData.score = 0;
				}

				try {
					ringData.playcnt = Integer.parseInt(CommonUtils.getXmlNodeValue(noteAttr, "playcnt"));
				} catch (NumberFormatException e) {
					ringData.playcnt = 0;
				}

				ringData.cid = CommonUtils.getXmlNodeValue(noteAttr, "cid");
				ringData.valid = CommonUtils.getXmlNodeValue(noteAttr, "valid");

				ringData.singerId = CommonUtils.getXmlNodeValue(noteAttr, "singerId");
				// The second argument given to String2Int is 200 for the two prices and 0 for the
				// two media flags.
				ringData.price = FormatUtils.String2Int(CommonUtils.getXmlNodeValue(noteAttr, "price"), 200);
				ringData.hasmedia = FormatUtils.String2Int(CommonUtils.getXmlNodeValue(noteAttr, "hasmedia"), 0);

				ringData.ctcid = CommonUtils.getXmlNodeValue(noteAttr, "ctcid");
				ringData.ctvalid = CommonUtils.getXmlNodeValue(noteAttr, "ctvalid");
				ringData.ctprice = FormatUtils.String2Int(CommonUtils.getXmlNodeValue(noteAttr, "ctprice"), 200);
				ringData.cthasmedia = FormatUtils.String2Int(CommonUtils.getXmlNodeValue(noteAttr, "cthasmedia"), 0);

				ringData.rid = CommonUtils.getXmlNodeValue(noteAttr, "rid");
				ringData.baiduURL = CommonUtils.getXmlNodeValue(noteAttr, "bdurl");

				ringList.add(ringData);
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return ringList;
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
			return ringList;
		} catch (SAXException e1) {
			e1.printStackTrace();
			return ringList;
		} catch (IOException e1) {
			e1.printStackTrace();
			return ringList;
		}catch (NumberFormatException e) {
			e.printStackTrace();
			return ringList;
		} catch (NullPointerException e) { // getXmlNodeValue中可能返回空
			e.printStackTrace();
			return ringList;
		} catch (DOMException e) { // getAttribute中可能返回空
			e.printStackTrace();
			return ringList;
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			return ringList;
		}

		// 统计收藏铃声数量
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// Runs only when parsing finished without an exception; it reads userRings, which at this
		// point is still the list held before initData publishes the new one.
		CommonUtils.onUmengEventCT(App.getContext(), "COLLECT_RING_NUM", hashMap, userRings.size());

		DDLog.d(TAG, "read " + getUserRingCount() + " rings.");
		return ringList;
	}

	/**
	 * 向本地添加收藏铃声data
	 * @param ringData 增加的RingData
	 */
	private void addLocalRing(RingData ringData) {
		// Called from append under the TAG lock.
		DDLog.d(TAG, "append to local data, name:" + ringData.name);

		ArrayList<RingData> mdata = userRings;
		ArrayList<RingData> sdata = localRings;
		// When userRings and localRings are the same list, append has already added the ring, so
		// it is not added again.
		if (mdata != sdata) {
			sdata.add(ringData);
		}
		dbHelper.insertRing(ringData);
		// 将收藏数据写入本地文件
		scheduleSave();
	}

	/**
	 * 删除指定rid的本地收藏铃声data，同时更新db和本地文件
	 * @param rid 要删除的铃声id
	 */
	private void removeLocalRing(String rid) {
		DDLog.d(TAG, "delete from local data, rid:" + rid);
		// The loop breaks right after remove, because continuing an enhanced for loop over an
		// ArrayList after changing it would throw ConcurrentModificationException. Only the first
		// ring with that rid is removed from the list, while the database delete below removes
		// every row with it.
		for (RingData r : localRings) {
			if (r.rid.equals(rid)) {
				DDLog.d(TAG, "found in local, delete success");
				localRings.remove(r);
				scheduleSave();
				break;
			}
		}

		dbHelper.deleteRing(rid);	// 删除db中的信息
	}

	/**
	 * 启用线程保存数据
	 */
	private void scheduleSave() {
		// Each call starts its own pool task; saveToXml takes the TAG lock, so every task writes a
		// full snapshot of localRings as it is when the lock is held.
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				saveToXml();
			}
		});
	}

	/**
	 * 保存数据到文件中
	 * @return
	 */
	private boolean saveToXml() {
		// Holding TAG keeps the mutators from changing localRings in the middle of serialization.
		// Any exception returns false, and the file is written only after the whole document has
		// been built in memory.
		synchronized (TAG) {
			XmlSerializer xmlSerializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();

			try {
				xmlSerializer.setOutput(writer);
				xmlSerializer.startDocument("UTF-8", true);

				xmlSerializer.startTag("", "list");
				// num records the ring count; loadRingsFromFile ignores it and counts the ring
				// elements instead.
				xmlSerializer.attribute("", "num", String.valueOf(localRings.size()));
				xmlSerializer.attribute("", "phone_ring_id", phoneRingId);
				xmlSerializer.attribute("", "alarm_ring_id", alarmRingId);
				xmlSerializer.attribute("", "notif_ring_id", notifRingId);
				// 保存用户收藏的每个铃声，以ring格式保存
				for (int i = 0; i < localRings.size(); ++i) {
					RingData ringData = localRings.get(i);

					xmlSerializer.startTag("", "ring");
					xmlSerializer.attribute("", "name", ringData.name);
					xmlSerializer.attribute("", "artist", ringData.artist);
					xmlSerializer.attribute("", "duration", String.valueOf(ringData.duration));
					xmlSerializer.attribute("", "score", String.valueOf(ringData.score));
					xmlSerializer.attribute("", "playcnt", String.valueOf(ringData.playcnt));
					xmlSerializer.attribute("", "rid", ringData.rid);
					xmlSerializer.attribute("", "bdurl", ringData.baiduURL);

					xmlSerializer.attribute("", "cid", ringData.cid);
					xmlSerializer.attribute("", "valid", ringData.valid);
					xmlSerializer.attribute("", "hasmedia", String.valueOf(ringData.hasmedia));

					xmlSerializer.attribute("", "singerId", ringData.singerId);
					xmlSerializer.attribute("", "price", String.valueOf(ringData.price));

					xmlSerializer.attribute("", "ctcid", ringData.ctcid);
					xmlSerializer.attribute("", "ctvalid", ringData.ctvalid);
					xmlSerializer.attribute("", "cthasmedia", String.valueOf(ringData.cthasmedia));
					xmlSerializer.attribute("", "ctprice", String.valueOf(ringData.ctprice));

					xmlSerializer.endTag("", "ring");
				}
				xmlSerializer.endTag("", "list");
				xmlSerializer.endDocument();
				FileUtils.writeString2SDCardFile(ringFilePath, writer.toString());

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		return true;
	}

	/**
	 * 调用用户中心接口，保存收藏信息
	 * @param ringData
	 */
	private void addOnlineRing(final RingData ringData) {
		// Logged-out users only change local data; the request runs on a pool thread and its
		// response is ignored.
		if (ModMgr.getUserInfoMgr().isLogin() == false) return;	// 如果没有登录，不做以下网络请求

		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				DDLog.d(TAG, "append to online data, name:" + ringData.name);
				HttpRequest.httpAddUserFavorite(ringData.rid);
			}
		});
	}

	/**
	 * 调用用户中心接口，删除收藏信息
	 * @param rid
	 */
	private void deleteOnlineRing(final String rid) {
		// rid may be one id or several joined with "|", as built by delete(List) and clear.
		if (ModMgr.getUserInfoMgr().isLogin() == false) return;
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				HttpRequest.httpDelUserFavorite(rid);
			}
		});
	}

	/**
	 * 得到用户收藏的有效铃声总数
	 * @return
	 */
	public int getUserRingCount() {
		// Same count as size() but read under the lock.
		synchronized (TAG) {
			return userRings.size();
		}
	}

	public String getPhoneRingID() {
		return phoneRingId;
	}

	public String getAlarmRingID() {
		return alarmRingId;
	}

	public String getNotifRingID() {
		return notifRingId;
	}

	/**
	 * 得到收藏的本地列表是否已经完成
	 * @return true标示
	 */
	public boolean isReady() {
		// False until initData's background load has published its lists.
		return ready;
	}

	/**
	 * 获取用户收藏的铃声的缓存
	 * @param uid 用户id
	 * @return 在线铃声缓存的列表
	 */
	private ArrayList<RingData> loadOnlineRingsFromCache(String uid) {

		// The cache path is the cache directory plus uid plus ".xml", the same file
		// fetchOnlineRings writes. Returns null when the file is missing or cannot be parsed.
		ArrayList<RingData> mergeRingList = null;
		DDLog.d(TAG, "getUserFavoriteRingFromCache begin" );
		String cacheFilePath = DirManager.getDir(DirManager.CACHE) + uid + ".xml";
		File cacheFile = new File(cacheFilePath);
		if (cacheFile.exists()) {
			DDLog.d(TAG, "user online ring cache exists");
			ListContent content;
			try {
				content = DataParse.parseContent(new FileInputStream(cacheFile));
				if (content != null) {
					mergeRingList = content.data;
				}
				else {
					DDLog.e(TAG, "parse user online ring cache failed!!");
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		else {
			DDLog.d(TAG, "user online ring cache not exists");
		}
		return mergeRingList;
	}

	/**
	 * 获取用户收藏的铃声
	 * @param uid 用户id
	 */
	private void fetchOnlineRings(final String uid) {
		// Runs on a pool thread. The raw response is saved to the uid cache before parsing, so the
		// next initData can use it even if this merge does not happen.
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
                DDLog.d(TAG, "get user online ring  begin");
				byte[] response = HttpRequest.httpGetUserFavorite(); // http请求服务器获取用户收藏
				if (response != null) {
                    DDLog.d(TAG,"save online ring to cache");
					String cacheFilePath = DirManager.getDir(DirManager.CACHE) + uid + ".xml"; // 将用户id和用户收藏信息一对一保存
					FileUtils.writeBytes2File(cacheFilePath, response);
					try {
						ListContent content;
						content = DataParse.parseContent(new ByteArrayInputStream(response));
						if (content != null) {
							// The merge reads localRings under the lock. Passing false means
							// local-only rings are uploaded to the server on another pool thread.
							synchronized (TAG){
								DDLog.d(TAG, "merge user local ring with online data");
								// An empty server list leaves userRings as it is, so local
								// favorites stay visible.
								if (content.data.size() > 0){
									DDLog.d(TAG, "online ring num: " + content.data.size());
									final ArrayList<RingData> mergeRingList = mergeRingLists(content.data, localRings, false); // 合并缓存有的ringdata和本地的ringdata列表
									// The merged list is assigned on the MessageManager thread, as
									// initData does, before observers are notified.
									MessageManager.getInstance().syncRun(new MessageManager.Runner() {
										@Override
										public void call() {
											userRings = mergeRingList;
											MessageManager.getInstance().syncNotify(MessageID.OBSERVER_LIST_DATA, new MessageManager.Caller<IDataObserver>() {
												@Override
												public void call() {
													ob.onDataUpdate(FavoriteRingList.this, 0);
												}
											});

										}
									});
								}else{
									DDLog.d(TAG, "online ring num: 0");
								}
							}
						}else {
							DDLog.e(TAG,"Get user favorite rings failed!!");
						}
					} catch (ArrayIndexOutOfBoundsException e) {
						DDLog.e(TAG,"Get user favorite rings failed!!, crash");
						e.printStackTrace();
					}
				}
				else {
					DDLog.d(TAG, "get user online ring error, return null");
				}
			}
		});
	}

	/**
	 * 合并onlineRingList和当前的收藏列表
	 *
	 * @return 合并后的ringList
	 */
	private ArrayList<RingData> mergeOnlineWithLocal(final ArrayList<RingData> onlineRingList,
	                           final boolean bFromilineCache) {

		// Merges onlineRingList with the current fields rather than with a parameter. It returns
		// userRings when there is no online data, and the online list when userRings or localRings
		// is empty. Any upload runs synchronously on the calling thread.
		DDLog.d(TAG, "mergeRingdata begin, bFromCache:" + bFromilineCache);
		final long startTime = System.currentTimeMillis();
		if (onlineRingList == null || onlineRingList.size() == 0) {
			DDLog.d(TAG, "online list is null, return mdata, size:" + userRings.size());
			return userRings;
		}
		if (userRings == null || userRings.size() == 0) {
			DDLog.d(TAG, "mdata is null, return online list, size:" + onlineRingList.size());
			return onlineRingList;
		}

		if (localRings == null || localRings.size() == 0) {
			// 本地没有数据
			DDLog.d(TAG, "no local ring, return online list, size:" + onlineRingList.size());
			return onlineRingList;
		}

		// 做本地数据和网络数据的合并
		final HashMap <String, RingData> ringHashmap = new HashMap<String, RingData>();
		final ArrayList<RingData> mergedRingList = new ArrayList<RingData>();
		final ArrayList<RingData> addOnlineRingList = new ArrayList<RingData>(); // 本地数据而在线数据没有的铃声，需要增加到在线数据

		DDLog.d(TAG, "local ring size:" + localRings.size());
		DDLog.d(TAG, "online ring size:" + onlineRingList.size());

		// Online entries come first, in server order; each local ring whose rid is not among them
		// is appended and queued for upload.
		for (RingData ringData : onlineRingList) {
			ringHashmap.put("" + ringData.getRid(), ringData); // 将网络数据的里rid和对应的ringdata存入hashmap中
		}
		mergedRingList.addAll(onlineRingList);

		for (RingData localRing : localRings) { // 遍历localringlist
			if (ringHashmap.containsKey("" + localRing.getRid())) {
				continue;
			}
			mergedRingList.add(localRing); // 将本地数列表存入合并列表
			addOnlineRingList.add(localRing); // 增加本地有而网络没有的铃声
		}

		// 登录用户且本地数据有网络没有的铃声，需要把本地数据增加到网络
		if (addOnlineRingList.size() > 0 && bFromilineCache == false) {
			final StringBuilder sb = new StringBuilder();
			for (RingData ringData : addOnlineRingList) { // 遍历本地铃声列表，需要增加到网络列表的ringdata
				sb.append(ringData.rid + "|"); // 铃声id用|划开
			}
			// Drops the trailing "|"; this runs only when at least one rid was added, so the
			// string is never empty here.
			final String ridList = sb.substring(0, sb.length() - 1);

			DDLog.d(TAG, "add user favorite, rid:" + ridList);
			// 在当前线程同步请求
			byte[] response = HttpRequest.httpAddUserFavorite(ridList);
			if (response == null) {
				DDLog.d(TAG, "add user favorite, return null");
			}
			else {
				DDLog.d(TAG, "add user favorite, return:" + new String(response));
			}

		}

		DDLog.d(TAG, "merge ring size:" + mergedRingList.size());
		DDLog.d(TAG, "mergeRingdata end, cost time:" + (System.currentTimeMillis() - startTime));
		return mergedRingList;
	}

	/**
	 * 合并onlineRingList和localRingList
	 * @param onlineRingList 在线铃声列表
	 * @param localRingList 本地铃声列表
	 * @param bFromilineCache 是否从在线铃声缓存
	 * @return 合并后的ringList，如果网络和本地都没有铃声返回null
	 */
	private ArrayList<RingData> mergeRingLists(ArrayList<RingData> onlineRingList,
	                           ArrayList<RingData> localRingList,
	                           final boolean bFromilineCache) {

		// Null or empty inputs return the other list itself, not a copy, which is how userRings
		// and localRings come to share one instance. Both null gives null.
		DDLog.d(TAG, "mergeRingdata begin, bFromCache:" + bFromilineCache);
		if (onlineRingList == null || onlineRingList.size() == 0) {
			DDLog.d(TAG, "online list is null or size is 0, return localRinglist");
			return localRingList;
		}
		if (localRingList == null || localRingList.size() == 0) {
			// 本地没有数据
			DDLog.d(TAG, "localRinglist is null or size is 0, return online list");
			return onlineRingList;
		}

		// 做本地数据和网络数据的合并
		final HashMap <String, RingData> ringHashmap = new HashMap<String, RingData>();
		final ArrayList<RingData> mergedRingList = new ArrayList<RingData>();
		final ArrayList<RingData> addOnlineRingList = new ArrayList<RingData>(); // 本地数据而在线数据没有的铃声，需要增加到在线数据
		DDLog.d(TAG, "local ring size:" + localRingList.size());
		DDLog.d(TAG, "online ring size:" + onlineRingList.size());

		// Rids are keyed by their string form. For example, online [A, B] and local [B, C] give
		// [A, B, C], and C is queued for upload.
		for (RingData ringData : onlineRingList) {
			ringHashmap.put("" + ringData.getRid(), ringData); // 将网络数据的里rid和对应的ringdata存入hashmap中
		}
		mergedRingList.addAll(onlineRingList);
		for (RingData localRing : localRingList) { // 遍历localringlist
			if (ringHashmap.containsKey("" + localRing.getRid())) {
				continue;
			}
			mergedRingList.add(localRing); // 将本地数列表存入合并列表
			addOnlineRingList.add(localRing); // 增加本地有而网络没有的铃声
		}

		// 登录用户且本地数据有网络没有的铃声，需要把本地数据增加到网络
		if (addOnlineRingList.size() > 0 && bFromilineCache == false) {
			// The upload happens only when bFromilineCache is false, so the cached copy read in
			// initData never triggers a request.
			final StringBuilder sb = new StringBuilder();
			for (RingData ringData : addOnlineRingList) { // 遍历本地铃声列表，需要增加到网络列表的ringdata
				sb.append(ringData.rid + "|"); // 铃声id用|划开
			}
			// For queued rids 7 and 9 the builder holds "7|9|", and this yields "7|9".
			final String ridList = sb.substring(0, sb.length() - 1);

			DDLog.d(TAG, "add user favorite, rid:" + ridList);
			// 开启线程增加本地数据到在线数据
			DDThreadPool.runThread(new Runnable() {
				@Override
				public void run() {

					byte[] response = HttpRequest.httpAddUserFavorite(ridList);
					if (response == null) {
						DDLog.d(TAG, "add user favorite, return null");
					}
					else {
						DDLog.d(TAG, "add user favorite, return:" + new String(response));
					}
				}
			});
		}

		DDLog.d(TAG, "merge ring size:" + mergedRingList.size());
		return mergedRingList;
	}

	/**
	 * 监听用户登录登出消息
	 */
	private IUserCenterObserver userCenterObserver = new IUserCenterObserver() {

		/**
		 * 登录结果的观察回调
		 * @param success
		 */
		@Override
		public void onLogin(int loginType, boolean success, String loginInfo, String token) {
			// A failed login, or an empty uid, leaves the lists as they are.
			DDLog.d(TAG, "user is login, success:" + success);
			if (success) {
				final String uid = ModMgr.getUserInfoMgr().getUid(); // 获取用户id
				if(!TextUtils.isEmpty(uid)){
					fetchOnlineRings(uid); // 获取用户在线铃声列表
				}
			}
		}

		@Override
		public void onLogout(int errorCode) {
			DDLog.d(TAG, "user is logout");
			// Drops the merged online entries by pointing userRings at localRings, so from then on
			// both fields share one list until a later merge replaces userRings.
			userRings = localRings;
			MessageManager.getInstance().syncNotify(MessageID.OBSERVER_LIST_DATA, new MessageManager.Caller<IDataObserver>() {
				@Override
				public void call() {
					ob.onDataUpdate(FavoriteRingList.this, 0);
				}
			});
		}

		@Override
		public void onUserInfoUpdate(int errorCode){
		}
	};

	/**
	 * 注册Observer消息
	 */
	public void attachMessage(){
		// Login and logout are only tracked after this call; detachMessage undoes it with the same
		// observer instance.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USER_CENTER, userCenterObserver);
	}

	/**
	 * 删除Observer消息
	 */
	public void detachMessage(){
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USER_CENTER, userCenterObserver);
	}

	// 用户收藏的铃声的数据库管理
	private class RingDbHelper extends SQLiteOpenHelper{
		private final String TAG = RingDbHelper.class.getSimpleName();

		/**
		 * The column order in createTable is what loadAll's numeric cursor indexes depend on: id
		 * 0, rid 1, name 2, and so on up to price 11.
		 */
		private static final String TABLE_NAME = "user_ring_table";
	
		public RingDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * Left empty; the table is created through createTable.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	
		/**
		 * IF NOT EXISTS makes repeated calls harmless; an SQL error is logged and the database is
		 * still closed.
		 */
		public void createTable(){
			SQLiteDatabase db = this.getWritableDatabase();
			try{
				db.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"(id INTEGER PRIMARY KEY AUTOINCREMENT, rid VARCHAR, name VARCHAR, artist VARCHAR, duration INTEGER, score INTEGER, play_count INTEGER, cailing_id VARCHAR, cailing_valid_date VARCHAR, has_media INTEGER, singer_id VARCHAR, price INTEGER);");
				DDLog.d(TAG,"Create cailing_id_table");
			}catch(SQLException e){
				e.printStackTrace();
				DDLog.e(TAG,"Create cailing_id_table failed!");
			}
			db.close();
		}
	
		public void dropTable(){
			SQLiteDatabase db = null;
			try{
				db = this.getWritableDatabase();
				db.execSQL("DROP TABLE "+TABLE_NAME+";");
			}catch(SQLException e){
				e.printStackTrace();
			}finally{
				if(db != null){
					db.close();
				}
			}
		}
	
		/**
		 * Counts rows in sqlite_master for this table name. Any exception, such as a database that
		 * cannot be opened, yields false.
		 */
		public boolean tableExists(){
			SQLiteDatabase db = null;
			boolean tableExists = false;
			try{
				db = this.getReadableDatabase();
				Cursor c = db.rawQuery("select count(*) as c from sqlite_master where type ='table' and name ='"+TABLE_NAME+"' ",null);
				if(c.moveToNext()){
					if(c.getInt(0) > 0){
						tableExists = true;
					}
				}
			}catch(Exception e){
			}
			if(db != null){
				db.close();
			}
			return tableExists;
		}

		/**
		 * Appends rows to the caller's list in insertion (id) order; a null list or null database
		 * returns without reading anything.
		 */
		public void loadAll(ArrayList<RingData> rings){
			if(rings == null){
				return;
			}
			
			SQLiteDatabase db = this.getReadableDatabase();
			if(db == null){
				return;
			}

			Cursor c = db.rawQuery("SELECT * FROM "+ TABLE_NAME + " ORDER BY id ASC", null);
			if(c != null){
				while(c.moveToNext()){
					RingData ring = new RingData();
					ring.name = c.getString(2);
					ring.artist = c.getString(3);
					// The table has no column for this URL, so rings loaded from the database
					// carry an empty one.
					ring.baiduURL = "";
					ring.cid = c.getString(7);
					ring.duration = c.getInt(4);
					ring.hasmedia = c.getInt(9);
					ring.playcnt = c.getInt(6);
					ring.price = c.getInt(11);
					ring.rid = c.getString(1);
					ring.score = c.getInt(5);
					ring.singerId = c.getString(10);
					ring.valid = c.getString(8);
					rings.add(ring);
				}
				c.close();
			}
			db.close();
		}
		
		/**
		 * Strings are quoted with sqlEscapeString and numbers written as decimal text. Any failure
		 * is swallowed and the database is closed in finally.
		 */
		public void insertRing(RingData ringData){
			SQLiteDatabase db = null;
			try{
				db = getWritableDatabase();
				db.execSQL("insert into "+TABLE_NAME+" (rid, name, artist, duration, score, play_count, cailing_id, cailing_valid_date, has_media, singer_id, price)"
						+"VALUES ("
						+DatabaseUtils.sqlEscapeString(ringData.rid)+","
						+DatabaseUtils.sqlEscapeString(ringData.name)+","
						+DatabaseUtils.sqlEscapeString(ringData.artist)+","
						+Integer.toString(ringData.duration)+","
						+Integer.toString(ringData.score)+","
						+Integer.toString(ringData.playcnt)+","
						+DatabaseUtils.sqlEscapeString(ringData.cid)+","
						+DatabaseUtils.sqlEscapeString(ringData.valid)+","
						+Integer.toString(ringData.hasmedia)+","
						+DatabaseUtils.sqlEscapeString(ringData.singerId)+","
						+Integer.toString(ringData.price)+""
						+");");
	        }catch(Exception e){
	             return;
	        }finally{
	        	if(db != null){
	        		db.close();
	        	}
	        }
		}

		/**
		 * A null list returns false and an empty list returns true without opening the database.
		 */
		public boolean insertRings(ArrayList<RingData> rings){
			if(rings == null){
				return false;
			}
			if(rings.size() == 0){
				return true;
			}
			
			SQLiteDatabase db = getWritableDatabase();
			// All inserts share one transaction. If any insert throws, setTransactionSuccessful is
			// skipped and endTransaction rolls every insert back before false is returned.
			db.beginTransaction();
			try{
				for(RingData ringData : rings){
					db.execSQL("insert into "+TABLE_NAME+" (rid, name, artist, duration, score, play_count, cailing_id, cailing_valid_date, has_media, singer_id, price)"
							+"VALUES ("
							+DatabaseUtils.sqlEscapeString(ringData.rid)+","
							+DatabaseUtils.sqlEscapeString(ringData.name)+","
							+DatabaseUtils.sqlEscapeString(ringData.artist)+","
							+Integer.toString(ringData.duration)+","
							+Integer.toString(ringData.score)+","
							+Integer.toString(ringData.playcnt)+","
							+DatabaseUtils.sqlEscapeString(ringData.cid)+","
							+DatabaseUtils.sqlEscapeString(ringData.valid)+","
							+Integer.toString(ringData.hasmedia)+","
							+DatabaseUtils.sqlEscapeString(ringData.singerId)+","
							+Integer.toString(ringData.price)+""
							+");");
				}
				db.setTransactionSuccessful();
			}catch(Exception e){
				return false;
			}finally{
				db.endTransaction();
				db.close();
			}
			return true;
		}
		
		/**
		 * Removes every row whose rid matches, with rid passed as a bound argument; errors are
		 * logged and ignored.
		 */
		public void deleteRing(String rid){
			SQLiteDatabase db = null;
			try{
				db = getWritableDatabase();
				db.execSQL("delete from "+TABLE_NAME+" where rid=?", new Object[]{rid});
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(db != null){
					db.close();
				}
			}
		}
	}
	
	private void reserved(){
		
	}
}
