/*
 * Maps each message category to the observer interface that receives its messages, so each
 * category names one interface extending IObserverBase. Each constant carries its own body
 * overriding the abstract getObserverClass, which returns a fixed class literal. The reserved
 * first constant is the only one with no interface. A caller holding a MessageID can therefore
 * find which observer type a message belongs to without a separate lookup table.
 */
package com.soldaren.core.messagemgr;

import com.soldaren.core.observers.IAppObserver;
import com.soldaren.core.observers.IBannerAdObserver;
import com.soldaren.core.observers.ICailingObserver;
import com.soldaren.core.observers.ICategoryObserver;
import com.soldaren.core.observers.IConfigObserver;
import com.soldaren.core.observers.IDataObserver;
import com.soldaren.core.observers.IListAreaObserver;
import com.soldaren.core.observers.IListChangeBatchObserver;
import com.soldaren.core.observers.IMakeRingObserver;
import com.soldaren.core.observers.IPlayStatusObserver;
import com.soldaren.core.observers.IRingChangeObserver;
import com.soldaren.core.observers.IRingUploadObserver;
import com.soldaren.core.observers.ISceneObserver;
import com.soldaren.core.observers.ISearchAdObserver;
import com.soldaren.core.observers.ISearchHotWordObserver;
import com.soldaren.core.observers.ITopListObserver;
import com.soldaren.core.observers.IUserCenterObserver;
import com.soldaren.core.observers.IUserRingListObserver;
import com.soldaren.core.observers.IVipObserver;

/**
 * 消息大类, 每个消息大类对应一个消息接口.<br>
 * 如:<br>
 * 播放状态改变对应 OBSERVER_PLAY_STATUS<br>
 * 
 */
public enum MessageID {

	/**
	 * Reserved placeholder. Its lookup returns null instead of a class, so any code that resolves
	 * an observer type from a MessageID must handle null for this value.
	 */
	OBSERVER_ID_RESERVE {
		@Override
		public Class<? extends IObserverBase> getObserverClass() {
			return null;
		}
	},
	OBSERVER_APP {
		// Unlike the other overrides, this one omits public. Java allows an override to widen
		// access, so both forms compile and dispatch the same way.
		@Override
		Class<? extends IObserverBase> getObserverClass() {
			return IAppObserver.class;
		}
	},
	// 播放状态的改变.
	OBSERVER_PLAY_STATUS {
		@Override
		public Class<? extends IObserverBase> getObserverClass() {
			return IPlayStatusObserver.class;
		}
	},

	// 铃声改变的消息.
	OBSERVER_RING_CHANGE {
		@Override
		public Class<? extends IObserverBase> getObserverClass() {
			return IRingChangeObserver.class;
		}
	},

	// 上传铃声的通知
	OBSERVER_RING_UPLOAD {
		@Override
		public Class<? extends IObserverBase> getObserverClass() {
			return IRingUploadObserver.class;
		}
	},

	// 列表数据通知.
	OBSERVER_LIST_DATA {
		@Override
		public Class<? extends IObserverBase> getObserverClass() {
			return IDataObserver.class;
		}
	},

	// 列表区域改变的通知.
	OBSERVER_LIST_AREA {
		@Override
		public Class<? extends IObserverBase> getObserverClass() {
			return IListAreaObserver.class;
		}
	},

	// 彩铃改变
	OBSERVER_CAILING {
		@Override
		public Class<? extends IObserverBase> getObserverClass() {
			return ICailingObserver.class;
		}
	},

	// 用户铃声列表
	OBSERVER_USER_RING {
		@Override
		public Class<? extends IObserverBase> getObserverClass() {
			return IUserRingListObserver.class;
		}
	},

	// 用户中心消息
	OBSERVER_USER_CENTER {
		@Override
		public Class<? extends IObserverBase> getObserverClass() {
			return IUserCenterObserver.class;
		}
	},

	// category列表显示改变.
	OBSERVER_CATEGORY {
		@Override
		public Class<? extends IObserverBase> getObserverClass() {
			return ICategoryObserver.class;
		}
	},

	// 搜索广告
	OBSERVER_SEARCH_AD {
		@Override
		public Class<? extends IObserverBase> getObserverClass() {
			return ISearchAdObserver.class;
		}
	},

	// banner广告
	OBSERVER_BANNER_AD {
		@Override
		public Class<? extends IObserverBase> getObserverClass() {
			return IBannerAdObserver.class;
		}
	},

	// 搜索热词
	OBSERVER_SEARCH_HOT_WORD {
		@Override
		public Class<? extends IObserverBase> getObserverClass() {
			return ISearchHotWordObserver.class;
		}
	},

	// 制作铃声状态变化
	OBSERVER_MAKE_RING {
		@Override
		public Class<? extends IObserverBase> getObserverClass() {
			return IMakeRingObserver.class;
		}
	},

	// 排行榜列表
	OBSERVER_TOP_LIST {
		@Override
		public Class<? extends IObserverBase> getObserverClass() {
			return ITopListObserver.class;
		}
	},

	// 场景铃声状态变化
	OBSERVER_SCENE {
		@Override
		public Class<? extends IObserverBase> getObserverClass() {
			return ISceneObserver.class;
		}
	},
	// 列表数据批量改变
	OBSERVER_CHANGE_BATCH {
		@Override
		public Class<? extends IObserverBase> getObserverClass() {
			return IListChangeBatchObserver.class;
		}
	},
	/**
	 * Bound to IVipObserver, and like every constant, resolved through its own override rather
	 * than a shared field.
	 */
	OBSERVER_VIP {
		@Override
		public Class<? extends IObserverBase> getObserverClass() {
			return IVipObserver.class;
		}
	},
	/**
	 * Last constant, so its body ends the constant list with a semicolon before the member
	 * declarations.
	 */
	OBSERVER_CONFIG {
		@Override
		public Class<? extends IObserverBase> getObserverClass() {
			return IConfigObserver.class;
		}
	};


	/**
	 * Abstract, so every constant must supply a body, and a new category added without one fails
	 * to compile. The method is package-private, so only code in com.soldaren.core.messagemgr can
	 * call it through a MessageID reference, even where a constant's override is marked public.
	 */
	abstract Class<? extends IObserverBase> getObserverClass();
}
