/*
 * Holds the user's collected rings as an in-memory list of CollectData, guarded by a private lock
 * and backed by an XML file. initData loads the file on a pool thread and merges it with any
 * entries added before loading finished. It then marks the list ready and notifies user-ring
 * observers that loading is done. Each mutation changes the list under the lock, notifies
 * list-data observers, and queues saveAsync, which rewrites the whole file. The paging calls are
 * empty, because all data is local.
 */
package com.soldaren.mod.userlist;

import android.util.Xml;

import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.IDataObserver;
import com.soldaren.core.observers.IUserCenterObserver;
import com.soldaren.core.observers.IUserRingListObserver;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.DataParse;
import com.soldaren.util.DirManager;
import com.soldaren.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class CollectRingList implements DDList {
	public static final String LIST_ID = "user_collect";
	private static final String TAG = "CollectRingList";
	private String filePath = null;
	
	/**
	 * A zero-length array used only as a monitor; it guards the list during mutations, the load
	 * merge, and file writes.
	 */
	private final byte[] lock = new byte[0];
	/**
	 * Set to true once initData's background work ends, whether the file was created, parsed or
	 * failed to parse.
	 */
	private boolean ready;
	/**
	 * Every callback is empty; attachMessage and detachMessage only register or unregister this
	 * instance.
	 */
	private IUserCenterObserver userCenterObserver = new IUserCenterObserver() {
		@Override
		public void onLogin(int loginType, boolean operationStatus, String loginTips, String extraInfo) {

		}

		@Override
		public void onLogout(int type) {

		}

		@Override
		public void onUserInfoUpdate(int loginType) {

		}
	};
	private ArrayList<CollectData> collects;
	
	public CollectRingList() {
		// The path is resolved once here, so initData and every save use the same file.
		filePath = DirManager.getFile(DirManager.COLLECT_RING);
		this.collects = new ArrayList<CollectData>();
	}

	/**
	 * Entries are unique by id: a duplicate id returns true without adding, notifying or saving.
	 * The method returns true in every case.
	 */
	public boolean append(CollectData insert) {
    	synchronized(lock) {
    		for (CollectData collectData : collects) {
    			if (collectData.id.equals(insert.id)) {
    				return true;
    			}
    		}
    		collects.add(insert);
	    	notifyDataUpdate();
	    	saveAsync();
		}
		
		return true;
	}

	public void attachMessage() {
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USER_CENTER, userCenterObserver);
	}

	/**
	 * Removes only the first entry with a matching id. The break stops the for-each loop right
	 * after removal, so the modified list is not iterated further. It returns true even when no id
	 * matched.
	 */
	public boolean delete(CollectData data) {
		synchronized(lock) {
			for (CollectData collectData : collects) {
				if (collectData.id.equals(data.id)) {
					collects.remove(collectData);
					notifyDataUpdate();
					saveAsync();
					break;
				}
			}
			
			return true;
		}
	}

	public void detachMessage() {
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USER_CENTER, userCenterObserver);
	}

	@Override
	public String getBaseURL() {
		return "";
	}

	@Override
	public String getListId() {
		return LIST_ID;
	}

	@Override
	public ListType.LIST_TYPE getListType() {
		return ListType.LIST_TYPE.list_user_collect;
	}

	public void initData() {
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
		    	// A missing file is created empty and the in-memory list is left as it is; a
		    	// failed creation is only printed.
		    	File file = new File(filePath);
		    	if (!file.exists()) {
		    		try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
		    	} else {
		    		ListContent content = DataParse.parseCollectContent(filePath);
		    		if (content != null) {
		    			// The whole list is replaced by the parsed one under the lock; entries
		    			// added before loading finished are kept.
		    			synchronized(lock) {
		    				ArrayList<CollectData> loaded = content.data;
		    				boolean merged = false;
		    				// For example, the file holds A and B and C was appended before
		    				// loading: C is not found in the loaded list, so the result is A, B,
		    				// C, followed by a notify and a save. If nothing is merged, the file
		    				// already matches and no save is queued.
		    				for (CollectData added : collects) {
		    					boolean found = false;
		    					for (CollectData collectData : loaded) {
		    						if (collectData.id.equals(added.id)) {
		    							found = true;
		    							break;
		    						}
		    					}
		    					if (!found) {
		    						loaded.add(added);
		    						merged = true;
		    					}
		    				}
		    				collects = loaded;
		    				if (merged) {
		    					notifyDataUpdate();
		    					saveAsync();
		    				}
		    			}
						DDLog.d(TAG, "user collect size:"+ collects.size());
		    		} else {
						// A null parse leaves the current in-memory list in place, including any
						// entries appended before loading.
						DDLog.e(TAG, "read user collect file, return null");
		    		}
		    	}
		    	// Reached on every path, so observers always get a load-complete event, even after
		    	// a failed create or a null parse.
		    	ready = true;
		    	MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_RING, new
						MessageManager.Caller<IUserRingListObserver>() {
				@Override
				public void call() {
					// "collect_ring_list" equals IUserListMgr.collect, so observers can identify
					// the list by that constant.
					ob.onLoadComplete(0, null, "collect_ring_list");
				}
			});
		    }
		});
    }
	
	public boolean isReady() {
		return ready;
	}

	@Override
	public boolean isRetrieving() {
		return false;
	}

	@Override
	public boolean hasMoreData() {
		return false;
	}

	@Override
	public void reloadData() {
		
	}

	@Override
	public void retrieveData() {
		
	}

	@Override
	public int size() {
		return collects.size();
	}
	
	/**
	 * Serializes under the lock so the list cannot change mid-write. It writes a list element with
	 * a num count, then one collect element per entry in list order, and returns false on any
	 * exception; saveAsync ignores the result.
	 */
	private boolean saveToFile() {
		synchronized(lock) {
			XmlSerializer xmlSerializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			try {
				xmlSerializer.setOutput(writer);
				xmlSerializer.startDocument("UTF-8", true);
				xmlSerializer.startTag("", "list");
				xmlSerializer.attribute("", "num", String.valueOf(collects.size()));
				
				CollectData data;
				for (int i = 0; i < collects.size(); i++) {
					data = collects.get(i);
					xmlSerializer.startTag("", "collect");
					xmlSerializer.attribute("", "title", data.title);
					xmlSerializer.attribute("", "content", data.content);
					xmlSerializer.attribute("", "artist", data.artist);
					xmlSerializer.attribute("", "time", data.time);
					xmlSerializer.attribute("", "pic", data.pic);
					xmlSerializer.attribute("", "id", data.id);
					// isNew is stored as "1" or "0".
					xmlSerializer.attribute("", "isnew", data.isNew ? "1":"0");
					xmlSerializer.attribute("", "fav", data.favNum);
					xmlSerializer.endTag("", "collect");
				}
				xmlSerializer.endTag("", "list");
				xmlSerializer.endDocument();
				FileUtils.writeString2SDCardFile(filePath, writer.toString());

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Runs the write on a pool thread. Because saveToFile takes the same lock, the write waits
	 * until the mutating call that queued it has released the lock.
	 */
	private void saveAsync() {
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				saveToFile();
			}
		});
	}

	@Override
	public CollectData get(int pos) {
		// Out-of-range positions give null instead of throwing.
		if (pos < 0 || pos >= collects.size()) {
			return null;
		}
		
		return collects.get(pos);
	}
	
	private void notifyDataUpdate() {
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_LIST_DATA, new MessageManager.Caller<IDataObserver>() {
			@Override
			public void call() {
				ob.onDataUpdate(CollectRingList.this, 0);
			}
		});
	}

	/**
	 * Returns false for an out-of-range position, without notifying or saving.
	 */
	public boolean delete(int pos) {
		synchronized(lock) {
			if (pos < 0 || pos >= collects.size()) {
				return false;
			}
			
			collects.remove(pos);
			notifyDataUpdate();
			saveAsync();
			return true;
		}
	}

	public boolean delete(List<CollectData> datas) {
    	synchronized(lock) {
    		try {
    			// removeAll matches by CollectData.equals, while delete(CollectData) matches by
    			// id. Notify and save happen only when something was removed, and any Throwable
    			// gives false.
    			if (collects.removeAll(datas)) {
    				notifyDataUpdate();
    				saveAsync();
    			}
    		} catch (Throwable e) {
    			e.printStackTrace();
    			return false;
    		}
    	}
		
		return true;
	}

	public boolean delete(Collection<Integer> deleteIndex) {
		if (deleteIndex == null || deleteIndex.size() == 0) {
			return false;
		}
		
    	synchronized(lock) {
    		// Indices are turned into objects first and then removed by object, so earlier
    		// removals do not shift later indices. For example, [A, B, C] with {0, 2} removes A
    		// and C and leaves B. An out-of-range index throws from get before anything is
    		// removed.
    		ArrayList<CollectData> deleteCollect = new ArrayList<CollectData>();
    		for (int i : deleteIndex) {
    			deleteCollect.add(collects.get(i));
    		}
    		
    		for (CollectData collectData : deleteCollect) {
				collects.remove(collectData);
			}
			
	    	notifyDataUpdate();
	    	saveAsync();
    		
    		return true;
		}
	}
}
