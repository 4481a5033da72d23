/*
 * Wraps feed operations behind FeedPluginBridge and CMPluginBridge. getProduct turns the opaque
 * feed object from the bridge into an MMFeed, and each MMFeed method forwards its call to a bridge
 * handle along with that object. getProduct logs failures and returns null, while MMFeed methods
 * rethrow invocation failures as RuntimeException. clickOnPromoter and reportImpression share one
 * data service object, which each MMFeed fetches lazily from the app context. Location updates go
 * to ExchangeConstants rather than through the bridge.
 */
package com.telnenor.mobile.sdk.config;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.View;

import com.telnenor.mobile.sdk.config.system.bridge.CMPluginBridge;
import com.telnenor.mobile.sdk.config.system.bridge.FeedPluginBridge;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class FeedController {

	public static enum FEED_STYLE {
		SINGLE_BIGIMG, SINGLE_APP, SINGLE_TUAN, GROUP_ICON_APP, GROUP_ICON_TB, TEXT_ICON, TEXT_BANNER, CUSTOM_STYLE_APP, CUSTOM_STYLE_TB
	}

	public View getFeedView(Activity activity, MMFeed mmFeed) {
		return FeedPluginBridge.getInstance().invoke_getFeedView(activity, mmFeed);
	}

	/**
	 * Returns null when the bridge yields no feed or when any exception is thrown; the exception
	 * is only logged, so callers must check for null.
	 */
	public MMFeed getProduct(String key) {
		MMFeed mmFeed = null;
		try {
			Object obj_feed = FeedPluginBridge.getInstance().invoke_getProduct(key);

			if (obj_feed != null) {
				mmFeed = new MMFeed(obj_feed);
			}
		} catch (Exception e) {
			Log.e(ExchangeConstants.LOG_TAG, "", e);
		}
		return mmFeed;
	}
	
	/**
	 * Registration failures are logged and swallowed, so the caller gets no signal that the
	 * listener was not set.
	 */
	public void setIncubatedListener(IncubatedListener l){
		try{
			FeedPluginBridge.getInstance().invoke_setIncubatedListener(l);
		}catch(Exception e){
			Log.e(ExchangeConstants.LOG_TAG, "", e);
		}
		
	}
	
	/**
	 * Stores the location through a static call on ExchangeConstants instead of passing it to the
	 * feed bridge.
	 */
	public void updateLocation(Location location){
		ExchangeConstants.setManuallocation(location);
	}
	
	public static class MMFeed {
		/**
		 * Created from the application context on the first clickOnPromoter or reportImpression
		 * call, then reused for later calls on this feed.
		 */
		private Object mService;
		protected Object feed;

		/**
		 * Protected, so only this package or subclasses wrap raw feed objects; getProduct is where
		 * that happens here.
		 */
		protected MMFeed(Object feed) {
			this.feed = feed;
		}

		public void cleanReportFlag() {
			try {
				FeedPluginBridge.getInstance().Feed_cleanReportFlag.invoke(feed);
			} catch (InvocationTargetException e) {
				throw new RuntimeException("Hack调用失败", e);
			}
		}

		public void clickOnPromoter(Activity activity, MMPromoter promoter) {
			try {

				if (mService == null) {
					Context mContext = CMPluginBridge.getAppContext();
					mService = FeedPluginBridge.getInstance().Feed_getDataService.invoke(feed, mContext);
				}

				// Passes the raw promoter object held inside MMPromoter, not the wrapper itself.
				CMPluginBridge.ExchangeDataService_clickOnPromoter.invoke(mService, activity, promoter.promoter);

			} catch (InvocationTargetException e) {
				throw new RuntimeException("Hack调用失败", e);
			}
		}

		public boolean existCacheFeed() {
			try {
				return (Boolean) FeedPluginBridge.getInstance().Feed_existCacheFeed.invoke(feed);
			} catch (InvocationTargetException e) {
				throw new RuntimeException("Hack调用失败", e);
			}
		}

		public boolean existOnlineFeed() {
			try {
				return (Boolean) FeedPluginBridge.getInstance().Feed_existOnlineFeed.invoke(feed);
			} catch (InvocationTargetException e) {
				throw new RuntimeException("Hack调用失败", e);
			}
		}

		public List<MMPromoter> getExtraPromoters() {
			try {
				List<Object> promoters = (List<Object>) FeedPluginBridge.getInstance().Feed_getExtraPromoters.invoke(feed);
				// Each raw element is wrapped in a new MMPromoter; a null list from the bridge
				// stays null rather than becoming empty.
				List<MMPromoter> tmp = null;

				if (promoters != null) {
					tmp = new ArrayList<MMPromoter>();
					for (Object promoter : promoters) {
						tmp.add(new MMPromoter(promoter));
					}
				}

				return tmp;
			} catch (InvocationTargetException e) {
				throw new RuntimeException("Hack调用失败", e);
			}
		}

		public List<MMPromoter> getPromoters() {
			try {
				List<Object> promoters = (List<Object>) FeedPluginBridge.getInstance().Feed_getPromoters.invoke(feed);
				List<MMPromoter> tmp = null;

				if (promoters != null) {
					tmp = new ArrayList<MMPromoter>();
					for (Object promoter : promoters) {
						tmp.add(new MMPromoter(promoter));
					}
				}

				return tmp;
			} catch (InvocationTargetException e) {
				throw new RuntimeException("Hack调用失败", e);
			}
		}

		public FEED_STYLE getStyle() {
			try {
				// Maps the style from the bridge onto FEED_STYLE by its string form; a name
				// outside the enum makes valueOf throw IllegalArgumentException, which this catch
				// does not handle.
				return FEED_STYLE.valueOf(FeedPluginBridge.getInstance().Feed_getStyle.invoke(feed).toString());
			} catch (InvocationTargetException e) {
				throw new RuntimeException("Hack调用失败", e);
			}
		}

		public boolean isReady() {
			try {
				return (Boolean) FeedPluginBridge.getInstance().Feed_isReady.invoke(feed);
			} catch (InvocationTargetException e) {
				throw new RuntimeException("Hack调用失败", e);
			}
		}

		public void reportImpression(Activity activity, MMPromoter... promoters) {
			try {

				if (mService == null) {
					Context mContext = CMPluginBridge.getAppContext();
					mService = FeedPluginBridge.getInstance().Feed_getDataService.invoke(feed, mContext);
				}

				// A call with no promoters sends an empty list, but an explicit null array sends
				// null: reportImpression(a) gives [], while reportImpression(a, (MMPromoter[])
				// null) gives null.
				List<Object> list = null;
				if (promoters != null) {
					list = new ArrayList<Object>();
					for (int i = 0; i < promoters.length; i++) {
						list.add(promoters[i].promoter);
					}
				}

				CMPluginBridge.ExchangeDataService_reportImpression.invoke(mService, list);

			} catch (InvocationTargetException e) {
				throw new RuntimeException("Hack调用失败", e);
			}
		}

		@Override
		public String toString() {
			// Calls each bridge-backed getter to build the summary, so a single toString makes
			// several bridge calls and can throw as they do; null promoter lists are shown as 0.
			return String
					.format("MMFeed:\r"
							+ "{\r"
							+ "     Style[%s]\r"
							+ "     existOnlineFeed[%s]\r"
							+ "     existCacheFeed[%s]\r"
							+ "     Promoter[%s]\r"
							+ "     ExtraPromoter[%s]\r"
							+ "     isReady[%s]\r" + "}",
							getStyle().toString(),
							existOnlineFeed() ? "True" : "False",
							existCacheFeed() ? "True" : "False",
							getPromoters() == null ? "0" : getPromoters().size(),
							getExtraPromoters() == null ? "0" : getExtraPromoters().size(),
							isReady() ? "True" : "Fasle");
		}
	}
	
	public static interface IncubatedListener{
	    public static int STATUS_SUCCESS = 1;
	    public static int STATUS_FAIL = 0;
	    public static int STATUS_SUCCESS_CACHE = 2;
	    public void onComplete(int status, String msg);
	    public void onClick();
	}
}
