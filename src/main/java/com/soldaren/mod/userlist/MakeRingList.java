/*
 * Keeps an in-memory list of made ringtones, stores it as an XML file at DirManager's MAKE_RING
 * path, and merges it with a list fetched over HTTP while a user is logged in. initData must run
 * first. It loads the file on a DDThreadPool thread, swaps the list in through
 * MessageManager.syncRun, marks the list ready and then fetches the online list. attachMessage
 * hooks the login and logout callbacks that refetch or drop the online entries. Appends, deletes,
 * online merges and logout pruning are each followed by a list observer notification and an
 * asynchronous rewrite of the file.
 */
package com.soldaren.mod.userlist;

import android.util.Xml;

import com.soldaren.App;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IDataObserver;
import com.soldaren.core.observers.IRingUploadObserver;
import com.soldaren.core.observers.IUserCenterObserver;
import com.soldaren.core.observers.IUserRingListObserver;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.DataParse;
import com.soldaren.util.DirManager;
import com.soldaren.util.FileUtils;
import com.soldaren.util.FormatUtils;
import com.soldaren.util.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 用户制作好却未必上传到服务器的铃声数据。
 */
public class MakeRingList implements DDList{
	private static final String logTag = "MakeRingList";
	/**
	 * Codes handed to observers; the file load, the online merge and local changes all report
	 * MESSAGE_SUCCESS_RETRIVE_DATA.
	 */
	public static final int MESSAGE_SUCCESS_RETRIVE_DATA = 0;
	public static final int MESSAGE_FAIL_RETRIEVE_DATA = 1;
	public static final int MESSAGE_SUCCESS_RETRIVE_DATA_ONLINE = 2;

	public static final String LIST_ID = "user_make";
	/**
	 * Becomes true once initData has swapped in the file contents, and nothing here sets it back
	 * to false.
	 */
	private boolean ready = false;
	/**
	 * Positions in rings of the entries chosen as phone, alarm and notification ringtones, or -1
	 * for none. They are saved as phone_sel, alarm_sel and notification_sel and reset to -1 when
	 * the file cannot be read.
	 */
	private int phoneRing = -1;
	private int alarmRing = -1;
	private int notificationRing = -1;
	/**
	 * Resolved once when the class loads, so every instance reads and writes the same file.
	 */
	private static final String listFilePath = DirManager.getFile(DirManager.MAKE_RING);
	/**
	 * Save and delete code cast each entry to MakeRingData, so entries are expected to be of that
	 * type. The field is replaced wholesale by initData, the online merge and logout.
	 */
	private ArrayList<RingData> rings;

	private IUserCenterObserver userCenterObserver = new IUserCenterObserver() {
		@Override
		public void onLogin(int result, boolean success, String UserId, String UserName) {
			// A refetch happens only when the callback reports success and the user manager also
			// says the user is logged in.
			if(success){
				DDLog.d(logTag, "登录成功，准备更新录制铃声数据");
				if(ModMgr.getUserInfoMgr().isLogin()){	// 登录
					fetchOnlineList();
				}
			}
		}

		@Override
		public void onLogout(int result) {
			// 删除线上的， 保留下本地的
			DDLog.d(logTag, "退出登录，移除线上数据");
			// Entries with an empty localPath are dropped and the rest are replaced by copies
			// before the file is rewritten and list observers are told. The 0 passed on matches
			// MESSAGE_SUCCESS_RETRIVE_DATA.
			keepLocalRings();
			saveAsync();
			MessageManager.getInstance().syncNotify(MessageID.OBSERVER_LIST_DATA, new MessageManager.Caller<IDataObserver>() {
				@Override
				public void call() {
					ob.onDataUpdate(MakeRingList.this, 0);
				}
			});
		}

		@Override
		public void onUserInfoUpdate(int result) {

		}
	};

	private IRingUploadObserver ringUploadObserver = new IRingUploadObserver() {
		@Override
		public void onUploadStart(RingData ring) {

		}

		@Override
		public void onUploadProcess(RingData ring, int process) {

		}

		@Override
		public void onUploadComplete(RingData ring) {

		}

		@Override
		public void onUploadFail(RingData ring) {

		}
	};

	/**
	 * Writes on a pool thread, and saveToFile locks the instance, so a save waits for any
	 * synchronized append, delete or merge in progress.
	 */
	private void saveAsync(){
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				saveToFile();
			}
		});
	}

	public MakeRingList(){
		DDLog.d(logTag, "UserRingMake initializer.");
		rings = new ArrayList<RingData>();
	}

	/**
	 * Returns what ArrayList.add returns, which is always true; observers are told before the file
	 * is rewritten.
	 */
	public synchronized boolean append(MakeRingData ring){
		boolean ret = rings.add(ring);

		notifyDataChanged();
		saveAsync();
		return ret;
	}

	/**
	 * Must be called for the login, logout and upload callbacks to reach this list; detachMessage
	 * removes the same observer objects.
	 */
	public void attachMessage(){
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USER_CENTER, userCenterObserver);
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_RING_UPLOAD, ringUploadObserver);
	}

	public boolean containRing(RingData ring){
		return containRing(ring.rid);
	}

	public synchronized boolean delete(RingData ring){
		// todo: 要返回删除逻辑。
		DDLog.e(logTag, "请用index删除");
		return false;
	}

	public void detachMessage(){
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USER_CENTER, userCenterObserver);
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_RING_UPLOAD, ringUploadObserver);
	}

	public int getAlarmRing() {
		return alarmRing;
	}

	public int getNotificationRing() {
		return notificationRing;
	}

	@Override
	public ListType.LIST_TYPE getListType() {
		return ListType.LIST_TYPE.list_user_make;
	}

	public int getUserRingCount() {
		return rings.size();
	}

	public void initData() {
		DDLog.i(logTag, "begin init makering data");
		// The login state is captured before the worker starts and decides whether the online
		// fetch follows the file load.
		final boolean isLogin = ModMgr.getUserInfoMgr().isLogin();
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				// read in back thread
				final ArrayList<RingData> newRings = loadFromFile();

				// notify in UI thread
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						// A null result means the file did not exist, so the current list is kept.
						// A read error instead yields an empty or partial list, which does replace
						// it.
						if(newRings != null) {
							rings = newRings;
						}
						// ready and onLoadComplete are set even when nothing was read.
						ready = true;
						MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_RING, new MessageManager.Caller<IUserRingListObserver>() {
							@Override
							public void call() {
								ob.onLoadComplete(MESSAGE_SUCCESS_RETRIVE_DATA, null, "make_ring_list");
							}
						});
					}
				});
				// Runs after the swap has been handed to syncRun, and the fetch itself starts
				// another pool thread.
				if(isLogin) {
					fetchOnlineList();
				}
			}
		});
		DDLog.i(logTag, "end init makering data");
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * Compares rids ignoring case, so "ABC" matches "abc"; rid must not be null because
	 * equalsIgnoreCase is called on it.
	 */
	public boolean containRing(String rid){
		synchronized (logTag) {
			for (int i = 0; i < rings.size(); i++) {
				if(rid.equalsIgnoreCase(rings.get(i).rid)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean containRing(int rid){
		// Turns the number into its decimal text, so 42 is looked up as "42".
		return containRing(rid + "");
	}

	@Override
	public RingData get(int index) {
		// Out-of-range indexes give null instead of an exception.
		if(index < 0 || index >= rings.size()){
			return null;
		}
		return rings.get(index);
	}

	/**
	 *
	 * @param rid 铃声的rid，int类型
	 * @return 该铃声是否被设为来电、闹钟或通知铃声
	 */
	public boolean isRingInUse(int rid) {
		// Each stored selection index is looked up and that ring's rid is parsed as an int; a rid
		// that is not a number counts as no match. For example, with phoneRing 2 and
		// rings.get(2).rid "1234", isRingInUse(1234) returns true.
		if (phoneRing >= 0) {
			try {
				if(rid == Integer.valueOf(rings.get(phoneRing).rid)) {
					// in use
					return true;
				}
			} catch (NumberFormatException nfe) {
				// do noting
			}
		}

		if (alarmRing >= 0) {
			try {
				if(rid == Integer.valueOf(rings.get(alarmRing).rid)) {
					// in use
					return true;
				}
			} catch (NumberFormatException nfe) {
				// do noting
			}
		}

		if (notificationRing >= 0) {
			try {
				if(rid == Integer.valueOf(rings.get(notificationRing).rid)) {
					// in use
					return true;
				}
			} catch (NumberFormatException nfe) {
				// do noting
			}
		}

		return false;
	}

	/**
	 * This list has no paging or remote URL of its own; loading goes through initData and
	 * fetchOnlineList instead.
	 */
	@Override
	public void retrieveData(){

	}

	@Override
	public void reloadData() {

	}

	@Override
	public int size(){
		return rings.size();
	}

	@Override
	public String getListId() {
		return MakeRingList.LIST_ID;
	}

	@Override
	public String getBaseURL() {
		return "";
	}

	@Override
	public boolean isRetrieving() {
		return false;
	}

	@Override
	public boolean hasMoreData() {
		return false;
	}

	public int getPhoneRing() {
		return phoneRing;
	}

	private void fetchOnlineList(){
		// 从网络获取后台的数据后，需要整合后台和本地的数据
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				// A null body is only logged, and the current list stays as it is.
				byte[] content = HttpRequest.httpGetUserMakeRingList();
				if(content == null){
					// 获取后台数据失败，
					DDLog.e(logTag, "get user makering failed");
				}else{
					DDLog.d(logTag, "获取线上数据成功");

					ListContent listData = null;
					// Only ArrayIndexOutOfBoundsException is caught here; it leaves listData null,
					// so the merge is skipped.
					try{
						listData = DataParse.parseMakeRingContent(new ByteArrayInputStream(content));
					}catch (ArrayIndexOutOfBoundsException e){
						DDLog.e(logTag, "parse user makering exception");
						e.printStackTrace();
					}
					if(listData != null){
						DDLog.d(logTag, "解析线上数据成功，线上数据个数：" + listData.data.size());
						DDLog.d(logTag, "准备merge数据");
						// The merge runs on this worker thread; only the swap, the notification
						// and the save go through syncRun.
						final ArrayList<RingData> lst = mergeRings(listData.data);
						// 重排顺序的 notify在同步里
						MessageManager.getInstance().syncRun(new MessageManager.Runner() {
							@Override
							public void call() {
								// mergeRings always returns a new list, so this swap always
								// happens.
								if(lst != null){
									rings = lst;
								}
								MessageManager.getInstance().syncNotify(MessageID.OBSERVER_LIST_DATA, new MessageManager.Caller<IDataObserver>() {
									@Override
									public void call() {
										ob.onDataUpdate(MakeRingList.this, MESSAGE_SUCCESS_RETRIVE_DATA);
									}
								});
								saveAsync();
							}
						});

						DDLog.d(logTag, "merge 完毕， 总共个数：" + rings.size());
					}else{
						DDLog.d(logTag, "解析线上数据失败");
					}
				}
			}
		});
	}

	/**
	 * 从网络和本地合并数据
	 * @param onlineData 线上数据
	 */
	private synchronized ArrayList<RingData> mergeRings(ArrayList<MakeRingData> onlineData){
		// Builds a new list: first every ring with a local file, kept as the same objects, then
		// one entry per online ring. Example: current A (rid "1", localPath "/a") and B (rid "2",
		// localPath ""), online rids "2" and "3". The result is A, a copy of B and a copy of
		// online ring 3. Online-only rings missing from the new online data are dropped.
		ArrayList<RingData> lst = new ArrayList<RingData>();
		// 保留未上传的数据
		// The local rings stay the same objects: a ring being saved or uploaded (the save screen and
		// the upload hold it) still updates the listed one.
		for (RingData ring: rings) {
			if(!ring.localPath.equals("")){
				lst.add(ring);
			}
		}

		// 保持线上数据
		// merge online
		for (RingData onlineRing:onlineData) {
			// 检查onlineRing是否存在于olds
			boolean bfound = false;
			// A known online-only ring is copied from the existing entry, not from the server
			// data, so its stored fields win. A known local ring was already added above and is
			// skipped so it is not listed twice. Rids are compared case-sensitively here, unlike
			// containRing.
			for (RingData l: rings) {
				if(onlineRing.rid.equals(l.rid)){
					bfound = true;
					// 加入到list中
					if(l.localPath.equals("")){
						MakeRingData mkr = new MakeRingData();
						mkr.copy(l);
						lst.add(mkr);
					}
					break;
				}
			}
			if(!bfound){
				MakeRingData m = new MakeRingData();
				m.copy(onlineRing);
				lst.add(m);
			}
		}
		return lst;
	}

	/**
	 * 刷新数据
	 */
	private synchronized void notifyDataChanged(){
		// 提示数据变化
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_LIST_DATA, new MessageManager.Caller<IDataObserver>() {
			@Override
			public void call() {
				ob.onDataUpdate(MakeRingList.this, MESSAGE_SUCCESS_RETRIVE_DATA);
			}
		});
	}

	synchronized public boolean delete(Collection<Integer> indexs) {
		// Rings are collected first and removed after the loop, so the indexes stay valid while
		// the loop reads them. Non-empty rids are joined with "|": rids "5", "" and "7" give
		// "5|7|".
		ArrayList<MakeRingData> removedRings = new ArrayList<MakeRingData>();
		StringBuilder sbRids = new StringBuilder();
		for (Integer index: indexs) {
			removedRings.add((MakeRingData) rings.get(index));
			if(!rings.get(index).rid.equals("")){
				sbRids.append(rings.get(index).rid);
				sbRids.append("|");
			}
			try{
				File f = new File(rings.get(index).localPath);
				if(f.exists()){
					// Local files are deleted where present, and any failure is ignored.
					f.delete();
				}
			}catch(Exception e){

			}
		}
		// Drops the trailing separator, turning "5|7|" into "5|7".
		if(sbRids.toString().endsWith("|")){
			sbRids.deleteCharAt(sbRids.length() - 1);
		}
		// Called directly on the calling thread, before the list changes; an empty string goes out
		// when none of the rings has an rid.
		HttpRequest.httpDelUserRing(sbRids.toString());


		// removeAll matches by equals, so removal does not depend on positions shifting after
		// earlier removals.
		rings.removeAll(removedRings);
		notifyDataChanged();
		saveAsync();
		return true;
	}

	public synchronized boolean delete(int index){
		// Returns false only for an out-of-range index; otherwise the file, the server copy and
		// the entry are removed in that order.
		if(index >= rings.size() || index < 0){
			return false;
		}
		// 移除本地数据
		try{
			File f = new File(rings.get(index).localPath);
			if(f.exists()){
				f.delete();
			}
		}catch(Exception e){
			e.printStackTrace();

		}

		// 通知后台删除
		HttpRequest.httpDelUserRing(rings.get(index).rid);

		// 提示数据变化
		rings.remove(index);
		notifyDataChanged();
		saveAsync();
		return true;
	}

	/**
	 * Used on logout: rings without a local file are dropped and the kept ones are replaced by
	 * fresh copies, so the new list shares no objects with the old one.
	 */
	private synchronized void keepLocalRings(){
		ArrayList<RingData> newRings = new ArrayList<RingData>();
		for (RingData ring:rings) {
			// 只保留本地有文件的
			if(!((MakeRingData)ring).localPath.equals("")){
				MakeRingData mkring = new MakeRingData();
				mkring.copy(ring);
				newRings.add(mkring);
			}
		}
		rings = newRings;
	}

	private synchronized boolean saveToFile(){
		// The XML is built in a StringWriter and written to the file in one call, so a failure
		// while serializing leaves the file as it was; any exception returns false.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8",true);
			serializer.startTag("", "list");
			// num is written but loadFromFile does not read it; the count comes from the ring
			// elements.
			serializer.attribute("", "num", String.valueOf(rings.size()));
			serializer.attribute("", "phone_sel", String.valueOf(phoneRing));
			serializer.attribute("", "alarm_sel", String.valueOf(alarmRing));
			serializer.attribute("", "notification_sel", String.valueOf(notificationRing));

			for (int i = 0; i < rings.size(); i++) {
				RingData rd = rings.get(i);
				MakeRingData curRing = (MakeRingData)rd;

				serializer.startTag("", "ring");
				serializer.attribute("", "name", curRing.name);
				serializer.attribute("", "artist", curRing.artist);
				serializer.attribute("", "duration", String.valueOf(curRing.duration));
				serializer.attribute("", "score", String.valueOf(curRing.score));
				serializer.attribute("", "playcnt", String.valueOf(curRing.playcnt));
				serializer.attribute("", "rid", curRing.rid);
				serializer.attribute("", "bdurl", curRing.baiduURL);
				serializer.attribute("", "localPath" , curRing.localPath);

				serializer.attribute("", "makeType" , String.valueOf(curRing.makeType));
				serializer.attribute("", "makeDate" , curRing.makeDate);
				serializer.attribute("", "upload" , String.valueOf(curRing.upload));

				serializer.endTag("", "ring");
			}

			serializer.endTag("", "list");
			serializer.endDocument();
			FileUtils.writeString2SDCardFile(MakeRingList.listFilePath, writer.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	// 这个数据保存在sdcard上
	// 读取出错时，来电、闹钟、通知的选中项都重置为-1
	private synchronized ArrayList<RingData> loadFromFile(){
		ArrayList<RingData> fileRings = null;
		File f = new File(listFilePath);
		// A missing file is created empty and null is returned, so initData keeps its list. A
		// later read of that empty file fails to parse, giving an empty list and -1 selections.
		if(!f.exists()){
			// 文件不存在，act as用户从来没有制作过铃声，或者用户的sdcard存在问题
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return fileRings;
		}
		DDLog.d(logTag, "UserRingMake: read begin");
		fileRings = new ArrayList<RingData>();
		NodeList list;
		int i = 0;
		// Stays true unless the whole parse completes, so any caught failure resets the three
		// selections to -1.
		boolean bSelError = true;
		try {
			String valueTmp;
			Element root = null;
			root = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().parse(new FileInputStream(listFilePath))
					.getDocumentElement();
			// DOM getAttribute returns an empty string for a missing attribute, so parseInt then
			// throws, and the read ends with an empty list.
			String phoneSel = root.getAttribute("phone_sel");
			phoneRing = Integer.parseInt(phoneSel);
			String alarmSel = root.getAttribute("alarm_sel");
			alarmRing = Integer.parseInt(alarmSel);
			String notificationSel = root.getAttribute("notification_sel");
			notificationRing = Integer.parseInt(notificationSel);

			list = root.getElementsByTagName("ring");
			for (i = 0; i < list.getLength(); i++) {
				NamedNodeMap nodeMap = list.item(i).getAttributes();
				MakeRingData ring = new MakeRingData();

				ring.name =  CommonUtils.getXmlNodeValue(nodeMap, "name");
				ring.artist =  CommonUtils.getXmlNodeValue(nodeMap, "artist");

				// Bad numeric text falls back to 0 for that field without stopping the read.
				try {
					ring.duration = Integer.parseInt(CommonUtils.getXmlNodeValue(nodeMap, "duration"));
				}catch(NumberFormatException e){
					ring.duration = 0;
				}

				try {
					ring.score = Integer.parseInt(CommonUtils.getXmlNodeValue(nodeMap, "score"));
				}catch(NumberFormatException e){
					ring.score = 0;
				}

				try {
					ring.playcnt = Integer.parseInt(CommonUtils.getXmlNodeValue(nodeMap, "playcnt"));
				}catch(NumberFormatException e){
					ring.playcnt = 0;
				}

				// These fields are read from the file, but saveToFile does not write them.
				ring.cid = CommonUtils.getXmlNodeValue(nodeMap, "cid");
				ring.valid = CommonUtils.getXmlNodeValue(nodeMap, "valid");
				ring.singerId = CommonUtils.getXmlNodeValue(nodeMap, "singerId");
				ring.price = FormatUtils.String2Int(CommonUtils.getXmlNodeValue(nodeMap, "price"), 200);
				ring.hasmedia = FormatUtils.String2Int(CommonUtils.getXmlNodeValue(nodeMap, "hasmedia"), 0);
				ring.ctcid = CommonUtils.getXmlNodeValue(nodeMap, "ctcid");
				ring.ctvalid = CommonUtils.getXmlNodeValue(nodeMap, "ctvalid");
				ring.ctprice = FormatUtils.String2Int(CommonUtils.getXmlNodeValue(nodeMap, "ctprice"), 200);
				ring.cthasmedia = FormatUtils.String2Int(CommonUtils.getXmlNodeValue(nodeMap, "cthasmedia"), 0);

				ring.localPath = CommonUtils.getXmlNodeValue(nodeMap, "localPath");
				ring.makeDate = CommonUtils.getXmlNodeValue(nodeMap, "makeDate");
				try {
					valueTmp = CommonUtils.getXmlNodeValue(nodeMap, "makeType");
					String upload = CommonUtils.getXmlNodeValue(nodeMap, "upload");
					// Empty text counts as 0; if either value is not a number, both makeType and
					// upload become 0.
					ring.makeType = Integer.parseInt(valueTmp.equals("") ? "0" : valueTmp);
					ring.upload = Integer.parseInt(upload.equals("") ? "0" : upload);
				} catch (NumberFormatException e) {
					ring.makeType = 0;
					ring.upload = 0;
					e.printStackTrace();
				}


				ring.rid = CommonUtils.getXmlNodeValue(nodeMap, "rid");
				ring.baiduURL = CommonUtils.getXmlNodeValue(nodeMap, "bdurl");
				fileRings.add(ring);
			}
			HashMap<String, String> map = new HashMap<String, String>();
			CommonUtils.onUmengEventCT(App.getContext(), "MAKE_RING_NUM", map, fileRings.size());
			DDLog.d(logTag, "read " + getUserRingCount() + " rings." );
			// Reached only after every ring element was parsed.
			bSelError = false;
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  catch (NumberFormatException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		if(bSelError){
			phoneRing = -1;
			alarmRing = -1;
			notificationRing = -1;
		}

		// After a failure this holds the rings read before it, possibly none; past the
		// missing-file case it is never null.
		return fileRings;
	}
}
