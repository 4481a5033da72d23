/*
 * Drives the "more options" screen: an entrance list, an about panel, a feedback form, and a
 * family list of downloadable apps with its own loading and failure panels. Only one panel is
 * visible at a time; `currentPanel` records which one, and every click or data callback checks it
 * before acting. `initScene` must run after the constructor and before anything else, because it
 * binds every view field and wires the listeners. Slow work (clearing the cache, submitting
 * advice, downloading an APK) runs on a plain background thread. Each of those threads reports
 * back through `handler` on the main looper, which closes dialogs, shows toasts or launches the
 * installer.
 */
package com.soldaren.ui.adwall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.MelnodexSoftData;
import com.soldaren.base.log.DDLog;
import com.soldaren.common.utils.FileProviderUtil;
import com.soldaren.core.observers.IDataObserver;
import com.soldaren.mod.ad.MelnodexFamilyData;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ui.utils.AsyncImageLoader;
import com.soldaren.util.DownloadManager;
import com.soldaren.util.MelnodexCache;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.SharedPref;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Acts as the observer of `MelnodexFamilyData` through `onDataUpdate` and as the click listener
 * for both the entrance list and the family list, telling them apart by `currentPanel`.
 */
public class MoreOptionsScene implements IDataObserver, AdapterView.OnItemClickListener {
	private static final String TAG = MoreOptionsScene.class.getSimpleName();
	/**
	 * Every download posts its notification under this one ID, so starting a second download
	 * replaces the first download's notification.
	 */
	public static final int DOWN_SOFT_NOTIFICATION_ID = 1001;

    // "更多"界面的资源
    private LinearLayout entryPanel;
    private LinearLayout feedbackPanel;
    private LinearLayout familyPanel;
    private RelativeLayout familyLoadingPanel;
    private RelativeLayout familyFailPanel;
    private RelativeLayout aboutPanel;
    /**
     * Holds a reference to whichever panel view is showing and is compared by identity (`==`). It
     * must be reassigned next to every `showPanel` call, since `showPanel` itself never updates
     * it.
     */
    private View currentPanel;
	private ImageButton backButton;

	/**
	 * Selects which panel `showPanel` makes visible. Each state hides all other panels, so at most
	 * one of the six is shown.
	 */
	private enum PanelState {
		PANEL_ENTRANCE,                     // 入口条目列表界面
		PANEL_MELNODEX_FAMILY,                // 多多家族界面
		PANEL_USER_FEEDBACK,                // 用户反馈界面
		PANEL_ABOUT_INFO,                   // 关于本项目界面
        PANEL_LOADING_MELNODEX_FAMILY,        // 加载多多家族列表界面
        PANEL_MELNODEX_FAMILY_LOAD_FAILED     // 加载多多家族列表失败界面
	}

	private Button submitButton;
	private ListView entranceList;
	private BaseAdapter entranceAdapter;
	/**
	 * `what` codes for `handler`. Dialog buttons and background threads send these so that
	 * follow-up UI work happens on the main thread.
	 */
	public static final int MESSAGE_OK_CLEAR_CACHE     = 200;
	public static final int MESSAGE_SUBMIT_SUCCESS     = 201;
	public static final int MESSAGE_SUBMIT_FAILURE     = 202;
	public static final int MESSAGE_OK_RESUBMIT        = 203;
    public static final int MESSAGE_DOWNLOAD_SUCCESS   = 204;
    public static final int MESSAGE_DOWNLOAD_FAILURE   = 205;
    public static final int MESSAGE_FINISH_CLEAR_CACHE = 206;
	/**
	 * A single field is reused by both cache clearing and advice submission, so the handler
	 * cancels whichever dialog was created most recently.
	 */
	private ProgressDialog progressDialog;
    private MelnodexFamilyData familyData;
    private ListView familyList;
    private BaseAdapter familyAdapter;
    private NotificationManager nm;

	private Activity activity;

	/**
	 * Static, so all instances share the row count that `initScene` sets.
	 * `MoreOptionsAdapter.getCount` and `onItemClick` both read it.
	 */
	private static int itemCount;

    /**
     * Optional; `showPanel` checks it for null before calling it, and `setNotifier` is the only
     * place it is set.
     */
    NotifyEnterChildPanel notifier;

	/**
	 * Callback pair that `showPanel` fires: child panels pass their header string, and the
	 * entrance panel calls `notifyEnterParentPanel`. Being a non-static inner class, an
	 * implementation needs an enclosing `MoreOptionsScene` instance.
	 */
	public abstract class NotifyEnterChildPanel {
		public abstract void notifyEnterChildPanel(String header);
		public abstract void notifyEnterParentPanel();
	}

	/**
	 * Lists the family apps with name, intro and icon. Icons that the loader returns straight away
	 * are kept in `iconCache`, indexed by list position.
	 */
	class MelnodexFamilyAdapter extends BaseAdapter {
		class SoftItemHolder {
			TextView nameView;
			TextView introView;
			ImageView iconView;
		}

		/**
		 * Lower bound on the icon cache size, so a list of 10 or fewer entries still gets a
		 * 10-slot array.
		 */
		final int itemLimit = 10;// 图标缓存的最小长度
		private MelnodexFamilyData familyData;
		private Activity activity;
		private Drawable[] iconCache;
		private LayoutInflater inflater;

		/**
		 * Sizes the cache to the larger of `itemLimit` and the current list size; for example, 4
		 * items gives 10 slots and 25 items gives 25 slots.
		 */
		public MelnodexFamilyAdapter(MelnodexFamilyData data, Activity act) {
			familyData = data;
			activity = act;
			inflater = LayoutInflater.from(act);
			if (familyData.getListSize() <= itemLimit) {
				iconCache = new Drawable[itemLimit];
			} else {
				iconCache = new Drawable[familyData.getListSize()];
			}
		}

		public int getCount() {
			return familyData.getListSize();
		}

		/**
		 * Reuses a recycled row through the `SoftItemHolder` stored in its tag, then fills the
		 * text and resolves the icon from the cache, the loader, or the default picture.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			SoftItemHolder holder;
			DDLog.d(TAG, "getView Thread ID: " + Thread.currentThread().getName());
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.melnodex_soft, null);
				holder = new SoftItemHolder();
				holder.iconView = (ImageView) convertView.findViewById(R.id.software_pic);

				holder.nameView = (TextView) convertView.findViewById(R.id.software_name);
				holder.introView = (TextView) convertView.findViewById(R.id.software_intro);
				convertView.setTag(holder);
			} else {
				holder = (SoftItemHolder) convertView.getTag();
			}

			MelnodexSoftData softData = familyData.getSoft(position);
			holder.nameView.setText(softData.mSoftName);
			holder.introView.setText(softData.mSoftIntro);

			// Tags the icon view with its image URL. Because rows are recycled, the async callback
			// finds the view by this tag, so a late image lands only on a row that still shows
			// that URL.
			holder.iconView.setTag(softData.mPicURL);
			DDLog.d(TAG, "MelnodexSoftwareAdapter:getView:pos = " + position);
			// On a cache miss the loader is asked for the drawable. The callback only updates the
			// view, not `iconCache`, so later `getView` calls for that row go back to the loader
			// until it returns the drawable directly.
			if (iconCache[position] == null) {
				Drawable iconDrawable = AsyncImageLoader.loadDrawable(softData.mPicURL, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						ImageView imageViewByTag = (ImageView) familyList.findViewWithTag(imageUrl);
						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
				// A non-null return means the drawable is ready now, so it is shown and cached.
				// Otherwise the placeholder stays until the callback sets the real image.
				if (iconDrawable != null) {
					holder.iconView.setImageDrawable(iconDrawable);
					iconCache[position] = iconDrawable;
				} else {
					holder.iconView.setImageResource(R.drawable.default_software_pic);
				}
			} else {
				holder.iconView.setImageDrawable(iconCache[position]);
			}
			return convertView;
		}

		public long getItemId(int position) {
			return position;
		}

		public MelnodexSoftData getItem(int position) {
			return familyData.getSoft(position);
		}

		/**
		 * Called after the family data loads. When the list has grown past `itemLimit`, a new
		 * empty cache matching the list size replaces the old one, so previously cached icons are
		 * fetched again.
		 */
		@Override
		public void notifyDataSetChanged() {
			DDLog.d(TAG, "notifyDataSetChanged Thread ID: " + Thread.currentThread().getName());
			DDLog.d(TAG, "Adapter:notifyDataSetChanged, software list size = " + familyData.getListSize());
			if (familyData.getListSize() > itemLimit) {
				iconCache = new Drawable[familyData.getListSize()];
			}
			super.notifyDataSetChanged();
		}
	}

	/**
	 * Entrance list; the rows are fixed by position, not by data, and each position has its own
	 * background and text resource.
	 */
	class MoreOptionsAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		private MoreOptionsAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		/**
		 * Reads the shared static count, so the list shows exactly as many rows as `initScene` set
		 * (3, giving positions 0–2).
		 */
		public int getCount() {
			return itemCount;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Chooses the background and label per position. A recycled view gets both overwritten, so
		 * no stale row styling carries over.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.more_options_list_item, null);
			}
			TextView itemView = (TextView) convertView.findViewById(R.id.more_options_list_item_text);
			switch (position) {
			case 0:
				convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.listbkg_feedback));
				itemView.setText(R.string.more_options_text1);
				break;
			case 1:
				convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.listbkg_about));
				itemView.setText(R.string.more_options_text2);
				break;
			case 2:
				convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.listbkg_clear_buffer));
				itemView.setText(R.string.more_options_text3);
				break;
			case 3:
				convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.listbkg_clear_search_record));
				itemView.setText(R.string.more_options_text4);
				break;
			}
			return convertView;
		}
	}

	public MoreOptionsScene(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Binds all panels and lists and installs the listeners, starting on the entrance panel. It
	 * also builds the about texts and creates the family data object with this scene as its
	 * listener.
	 */
	public void initScene() {
		entryPanel = (LinearLayout) activity.findViewById(R.id.more_options_entrance_panel);
		feedbackPanel = (LinearLayout) activity.findViewById(R.id.user_feedback_panel);
		aboutPanel = (RelativeLayout) activity.findViewById(R.id.about_info_panel);
		itemCount = 3;
		String apkVersion = "";
		try {
			apkVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
			// Drops the last dotted segment of the version name; for example, "2.3.1" becomes
			// "2.3" and is appended after the app name in the about title.
			apkVersion = apkVersion.substring(0, apkVersion.lastIndexOf('.'));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView aboutAppTitleView = (TextView) activity.findViewById(R.id.about_app_name);
		if (aboutAppTitleView != null) {
			 aboutAppTitleView.setText(activity.getResources().getText(R.string.ringdd_app_name) + " " + apkVersion);
		}
		familyPanel = (LinearLayout) activity.findViewById(R.id.melnodex_family_panel);
        familyLoadingPanel = (RelativeLayout) activity.findViewById(R.id.loading_melnodex_family_panel);
        familyFailPanel = (RelativeLayout) activity.findViewById(R.id.loading_melnodex_family_fail_panel);
		// The scene always starts on the entrance panel; `setBackButton` relies on this to hide
		// the back button initially.
		currentPanel = entryPanel;

		entranceList = (ListView) activity.findViewById(R.id.more_options_list);
		entranceAdapter = new MoreOptionsAdapter(activity);
		entranceList.setAdapter(entranceAdapter);
        entranceList.setOnItemClickListener(this);

		submitButton = (Button) activity.findViewById(R.id.btn_submit_advice);
		submitButton.setOnClickListener(submitClickListener);

		// Registering as listener means `onDataUpdate` receives the result of `retriveData`, but
		// only acts on it while the loading panel is current.
		familyData = new MelnodexFamilyData();
        familyData.setListener(this);       // 设置本界面为数据的observer
		familyList = (ListView) activity.findViewById(R.id.melnodex_family_list);
		familyAdapter = new MelnodexFamilyAdapter(familyData, activity);
		familyList.setAdapter(familyAdapter);
		familyList.setOnItemClickListener(this);

        // Tapping the failure panel retries. If data already exists it shows the list directly; if
        // the list is empty it switches to the loading panel first and then starts a new fetch, so
        // the coming `onDataUpdate` passes its `currentPanel` check.
        familyFailPanel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (familyData.getListSize() > 0) {
                    showPanel(PanelState.PANEL_MELNODEX_FAMILY);
                    currentPanel = familyPanel;
                } else if (familyData.getListSize() == 0){
                    showPanel(PanelState.PANEL_LOADING_MELNODEX_FAMILY);
                    currentPanel = familyLoadingPanel;
                    familyData.retriveData();
                }
                ((RingToneMelnodexActivity)activity).setHeaderText(RingToneMelnodexActivity.HEADER.HEADER_MELNODEX_FAMILY);
            }
        });
        nm = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);

		TextView ja = (TextView) activity.findViewById(R.id.about_app_intro);
		String text = activity.getResources().getString(R.string.ringdd_app_intro1) + "\n";
		text += activity.getResources().getString(R.string.ringdd_app_intro2) + "\n";
		text += activity.getResources().getString(R.string.ringdd_app_intro3) + "\n";
		text += activity.getResources().getString(R.string.ringdd_app_intro4) + "\n";
		text += activity.getResources().getString(R.string.ringdd_app_intro5);
		ja.setText(text);
	}

	/**
	 * Always returns to the entrance panel whatever the current child panel, and resets the
	 * activity header when the host is a `RingToneMelnodexActivity`.
	 */
	public void onClickBackButton() {
		showPanel(PanelState.PANEL_ENTRANCE);
        if(activity instanceof RingToneMelnodexActivity) {
            ((RingToneMelnodexActivity) activity).setHeaderText(RingToneMelnodexActivity.HEADER.HEADER_MORE_OPTIONS);
        }
		currentPanel = entryPanel;
	}

    /**
     * Ignores updates unless the loading panel is showing, so a late result cannot pull the user
     * off another panel. Success refreshes the adapter before showing the list, so the rows and
     * icon cache match the new size.
     */
    public void onDataUpdate(DDList list, int operation) {
        if (currentPanel != familyLoadingPanel) {
            return;
        }
        // 0: 数据加载成功, 1: 数据加载失败
        if (operation == 0) {
            familyAdapter.notifyDataSetChanged();
            showPanel(PanelState.PANEL_MELNODEX_FAMILY);
			currentPanel = familyPanel;
            ((RingToneMelnodexActivity)activity).setHeaderText(RingToneMelnodexActivity.HEADER.HEADER_MELNODEX_FAMILY);

        } else if (operation == 1) {
            showPanel(PanelState.PANEL_MELNODEX_FAMILY_LOAD_FAILED);
            currentPanel = familyFailPanel;
            ((RingToneMelnodexActivity)activity).setHeaderText(RingToneMelnodexActivity.HEADER.HEADER_MELNODEX_FAMILY);
        }
    }

	/**
	 * Dispatches on `currentPanel`: on the entrance panel the position selects an option, and on
	 * the family panel the position selects an app to download and install.
	 */
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		if (currentPanel == entryPanel) {
			// With three rows only cases 0 to 2 can fire. Case 0 shows a toast, case 1 opens the
			// about panel, and case 2 asks for confirmation before clearing.
			if (itemCount == 3) {
				switch (position) {
				case 0:
					DDLog.d(TAG, "enter User-Feedback panel.");
					Toast.makeText(activity, "反馈功能已关闭", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					showPanel(PanelState.PANEL_ABOUT_INFO);
					currentPanel = aboutPanel;
					if(activity instanceof RingToneMelnodexActivity) {
						((RingToneMelnodexActivity) activity).setHeaderText(RingToneMelnodexActivity.HEADER.HEADER_ABOUT_INFO);
					}
					break;
				// The confirm button only posts `MESSAGE_OK_CLEAR_CACHE`; the progress dialog and
				// clearing thread are started by the handler.
				case 2:
					new AlertDialog.Builder(activity)
						.setTitle(R.string.hint)
						.setMessage(R.string.clean_cache_confirm)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								handler.sendEmptyMessage(MESSAGE_OK_CLEAR_CACHE);
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						})
						.show();

					break;
				case 3:
					new AlertDialog.Builder(activity)
						.setTitle(R.string.hint)
						.setMessage(R.string.clean_list_confirm)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						})
						.show();
				}
			}
		} else if (currentPanel == familyPanel) {
            // Before the download starts, posts a notification naming the app. Tapping it reopens
            // this activity class.
            final String tickerText = "正在下载" + familyData.getSoft(position).mSoftName;
            int icon = R.drawable.icon_download;
            String contentTitle = activity.getResources().getString(R.string.ringdd_app_name);
            String contentText =  activity.getResources().getString(R.string.downloading)
                    + familyData.getSoft(position).mSoftName;
            // `FLAG_ACTIVITY_SINGLE_TOP` makes a tap reuse the activity instance already on top
            // instead of stacking a new one.
            Intent rtDDIntent = new Intent(activity, activity.getClass());
            rtDDIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pi = PendingIntent.getActivity(activity, 0, rtDDIntent, 0);
            Notification notify = new Notification.Builder(activity)
                    .setSmallIcon(icon)
                    .setTicker(tickerText)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setContentIntent(pi)
                    .build();
            nm.notify(DOWN_SOFT_NOTIFICATION_ID, notify);
            // Runs the file check and network transfer off the main thread, and reports only
            // through `handler` messages.
            Thread downSoftThread = new Thread() {
                public void run() {
                    MelnodexSoftData softInfo = familyData.getSoft(position);
                    String softPath = softInfo.mSoftURL;
                    // Builds the cache file name from the last URL segment, lowercased, with
                    // ".apk" appended if missing. For example, ".../Player.APK" becomes
                    // "player.apk" and ".../get?id=7" becomes "get?id=7.apk". The result is then
                    // prefixed with the cache directory.
                    int index = softPath.lastIndexOf("/");
                    String cachePath = softPath.substring(index+1).toLowerCase();
                    if (!cachePath.endsWith(".apk")) {
                        cachePath += ".apk";
                    }
                    DDLog.d(TAG, "download soft: cachePath = " + cachePath);
                    cachePath = MelnodexCache.getCachePath() + cachePath;
                    // The full cache path is the key prefix for the stored total and written byte
                    // counts; -1 means nothing has been recorded.
                    int totalLength = SharedPref.loadPrefInt(activity, cachePath + ":total", -1);
                    int currentLength = SharedPref.loadPrefInt(activity, cachePath + ":current", -1);
                    DDLog.d(TAG, "download soft: totalLength = " + totalLength + "; currentLength = " + currentLength);
                    int startPos = 0;
                    boolean needDownload = true;
                    // Resume from the saved offset only when the saved counts are consistent and
                    // the file on disk has exactly `currentLength` bytes. For example, total
                    // 50000, current 30000 and file length 30000 gives `startPos` 30000; current
                    // 50000 skips the download entirely.
                    if ((totalLength > 0) && (currentLength >= 0) && (currentLength <= totalLength)) {
                        File downloadFile = new File(cachePath);
                        if (downloadFile.exists() && downloadFile.canWrite() && downloadFile.isFile()) {
                            // Any mismatch, or a saved total of 20000 or less, leaves `startPos`
                            // at 0, so the whole file is downloaded again.
                            if (downloadFile.length() == currentLength && totalLength > 20000) {
                                startPos = currentLength;
                                if (currentLength == totalLength) {
                                    needDownload = false;
                                }
                            }
                        }
                    }

                    // Both a fresh download and a file that was already complete send
                    // `MESSAGE_DOWNLOAD_SUCCESS`, so the installer is launched either way.
                    if (needDownload) {
                        if (downloadSoft(softInfo.mSoftURL, cachePath, startPos)) {
                            // Packs the name and path into one string split by a backslash. The
                            // handler takes the text after the last backslash as the path.
                            Message message = handler.obtainMessage(MESSAGE_DOWNLOAD_SUCCESS, (softInfo.mSoftName + '\\' + cachePath));
                            handler.sendMessage(message);
                        } else {
                            Message message = handler.obtainMessage(MESSAGE_DOWNLOAD_FAILURE, softInfo.mSoftName);
                            handler.sendMessage(message);
                        }
                    } else {
                        Message message = handler.obtainMessage(MESSAGE_DOWNLOAD_SUCCESS, (softInfo.mSoftName + '\\' + cachePath));
                        handler.sendMessage(message);
                    }
                }
            };
            downSoftThread.start();

        }
	}

	/**
	 * Sets the initial visibility from `currentPanel`, so call this after `initScene`. Before
	 * that, `currentPanel` and `entryPanel` are both null and compare equal, which hides the
	 * button.
	 */
	public void setBackButton(ImageButton btn) {
		backButton = btn;
		backButton.setVisibility(currentPanel == entryPanel ? View.INVISIBLE : View.VISIBLE);
		backButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				onClickBackButton();
			}
		});
	}

	/**
	 * Can be set or replaced at any time; `showPanel` reads it at each call.
	 */
	public void setNotifier(NotifyEnterChildPanel notifier) {
		this.notifier = notifier;
	}

	/**
	 * Maps the current panel to its header. The loading and failure panels share the family
	 * header, and an unknown or unset panel returns null.
	 */
	public RingToneMelnodexActivity.HEADER whichHeader() {
		if (currentPanel == entryPanel) {
			return RingToneMelnodexActivity.HEADER.HEADER_MORE_OPTIONS;
		} else if (currentPanel == familyPanel || currentPanel == familyLoadingPanel || currentPanel == familyFailPanel) {
			return RingToneMelnodexActivity.HEADER.HEADER_MELNODEX_FAMILY;
		} else if (currentPanel == feedbackPanel) {
			return RingToneMelnodexActivity.HEADER.HEADER_USER_FEEDBACK;
		} else if (currentPanel == aboutPanel) {
			return RingToneMelnodexActivity.HEADER.HEADER_ABOUT_INFO;
		} else {
			return null;
		}
	}

	public void destroy() {
	}

	/**
	 * Shows a non-cancelable spinner and clears the download cache info on a background thread.
	 * `MESSAGE_FINISH_CLEAR_CACHE` closes the spinner and confirms with a toast.
	 */
	private void clearCache() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		progressDialog.setTitle("");
		progressDialog.setMessage(activity.getResources().getString(R.string.cleaning_cache));
		progressDialog.setCancelable(false);
		progressDialog.show();

		Thread clearCacheThread = new Thread() {
			public void run() {
				DownloadManager dm = DownloadManager.getInstance(activity.getApplicationContext());
				dm.clearCacheInfo();
				handler.sendEmptyMessage(MESSAGE_FINISH_CLEAR_CACHE);
			}
		};
		clearCacheThread.start();
	}

	/**
	 * Reads both fields each time it is called, so a resubmit after failure sends the current
	 * text. Empty advice is rejected before any dialog or thread starts; the contact field may be
	 * empty.
	 */
	private void submitAdvice() {
		EditText userFeedback = (EditText) activity.findViewById(R.id.user_feedback_edit);
		EditText contactInfo = (EditText) activity.findViewById(R.id.contact_info_edit);
		final String advice = userFeedback.getText().toString();
		final String contact = contactInfo.getText().toString();
		if (advice.length() == 0) {
			Toast.makeText(activity, R.string.user_feedback_hint, Toast.LENGTH_SHORT).show();
			userFeedback.requestFocus();
			return;
		}
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		progressDialog.setTitle("");
		progressDialog.setMessage(activity.getResources().getString(R.string.submitting));
		progressDialog.setCancelable(false);
		progressDialog.show();

		Thread submitThread = new Thread() {
			public void run() {
				if (HttpRequest.httpSubmitAdvice(advice, contact)) {
					DDLog.d(TAG, "submit advice Success");
					handler.sendEmptyMessage(MESSAGE_SUBMIT_SUCCESS);
				} else {
					DDLog.d(TAG, "submit advice failed");
					handler.sendEmptyMessage(MESSAGE_SUBMIT_FAILURE);
				}
			}
		};
		submitThread.start();
	}

	/**
	 * Each case sets every panel's visibility explicitly, so the result does not depend on the
	 * previous state. The back button is hidden only for the entrance, and the notifier receives
	 * the matching header string.
	 */
	private void showPanel(PanelState panel) {
		switch (panel) {
		case PANEL_ENTRANCE:
			feedbackPanel.setVisibility(View.INVISIBLE);
			familyPanel.setVisibility(View.INVISIBLE);
			aboutPanel.setVisibility(View.INVISIBLE);
			if (backButton != null) {
				backButton.setVisibility(View.INVISIBLE);
			}
            familyLoadingPanel.setVisibility(View.INVISIBLE);
            familyFailPanel.setVisibility(View.INVISIBLE);
			entryPanel.setVisibility(View.VISIBLE);
			if (notifier != null) {
				notifier.notifyEnterParentPanel();
			}
			break;
		case PANEL_MELNODEX_FAMILY:
			entryPanel.setVisibility(View.INVISIBLE);
			feedbackPanel.setVisibility(View.INVISIBLE);
			aboutPanel.setVisibility(View.INVISIBLE);
            familyLoadingPanel.setVisibility(View.INVISIBLE);
            familyFailPanel.setVisibility(View.INVISIBLE);
			if (backButton != null) {
				backButton.setVisibility(View.VISIBLE);
			}
			familyPanel.setVisibility(View.VISIBLE);
			if (notifier != null) {
				notifier.notifyEnterChildPanel(activity.getResources().getString(R.string.melnodex_family_header));
			}
			break;
		case PANEL_USER_FEEDBACK:
			entryPanel.setVisibility(View.INVISIBLE);
			familyPanel.setVisibility(View.INVISIBLE);
			aboutPanel.setVisibility(View.INVISIBLE);
            familyLoadingPanel.setVisibility(View.INVISIBLE);
            familyFailPanel.setVisibility(View.INVISIBLE);
			feedbackPanel.setVisibility(View.VISIBLE);
			if (backButton != null) {
				backButton.setVisibility(View.VISIBLE);
			}
			if (notifier != null) {
				notifier.notifyEnterChildPanel(activity.getResources().getString(R.string.user_feedback_header));
			}
			break;
		case PANEL_ABOUT_INFO:
			entryPanel.setVisibility(View.INVISIBLE);
			feedbackPanel.setVisibility(View.INVISIBLE);
			familyPanel.setVisibility(View.INVISIBLE);
            familyLoadingPanel.setVisibility(View.INVISIBLE);
            familyFailPanel.setVisibility(View.INVISIBLE);
			aboutPanel.setVisibility(View.VISIBLE);
			if (backButton != null) {
				backButton.setVisibility(View.VISIBLE);
			}
			if (notifier != null) {
				notifier.notifyEnterChildPanel(activity.getResources().getString(R.string.about_info_header));
			}
			break;
            case PANEL_LOADING_MELNODEX_FAMILY:
                entryPanel.setVisibility(View.INVISIBLE);
                feedbackPanel.setVisibility(View.INVISIBLE);
                familyPanel.setVisibility(View.INVISIBLE);
                familyFailPanel.setVisibility(View.INVISIBLE);
                aboutPanel.setVisibility(View.INVISIBLE);
                familyLoadingPanel.setVisibility(View.VISIBLE);
                if (backButton != null) {
                    backButton.setVisibility(View.VISIBLE);
                }
                if (notifier != null) {
                    notifier.notifyEnterChildPanel(activity.getResources().getString(R.string.melnodex_family_header));
                }
                break;
            case PANEL_MELNODEX_FAMILY_LOAD_FAILED:
                entryPanel.setVisibility(View.INVISIBLE);
                feedbackPanel.setVisibility(View.INVISIBLE);
                familyPanel.setVisibility(View.INVISIBLE);
                aboutPanel.setVisibility(View.INVISIBLE);
                familyLoadingPanel.setVisibility(View.INVISIBLE);
                familyFailPanel.setVisibility(View.VISIBLE);
                if (backButton != null) {
                    backButton.setVisibility(View.VISIBLE);
                }
                if (notifier != null) {
                    notifier.notifyEnterChildPanel(activity.getResources().getString(R.string.melnodex_family_header));
                }
                break;
		}
	}

	/**
	 * Invoked by the submit button that `initScene` binds.
	 */
	private Button.OnClickListener submitClickListener = new Button.OnClickListener() {
		public void onClick(View v) {
			submitAdvice();
		}
	};

	/**
	 * Bound to the main looper, so messages from any thread are handled on the UI thread, where
	 * the dialogs, toasts and `startActivity` calls must run.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case MESSAGE_OK_CLEAR_CACHE:
				DDLog.d(TAG, "MESSAGE_OK_CLEAR_CACHE Received.");
				clearCache();
				break;
			case MESSAGE_SUBMIT_SUCCESS:
				// Assumes `submitAdvice` created `progressDialog` before its thread could send
				// this message.
				progressDialog.cancel();
				Toast.makeText(activity, R.string.submit_suc, Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_SUBMIT_FAILURE:
				progressDialog.cancel();
				new AlertDialog.Builder(activity)
					.setTitle(R.string.hint)
					.setMessage(R.string.submit_error)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Choosing OK posts a resubmit message rather than calling
							// `submitAdvice` directly, which re-reads the form.
							handler.sendEmptyMessage(MESSAGE_OK_RESUBMIT);
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					})
					.show();
				break;
			case MESSAGE_OK_RESUBMIT:
				submitAdvice();
				break;
            case MESSAGE_DOWNLOAD_SUCCESS:
                // 消息内容为 "软件名\路径"
                String pathName = (String) message.obj;
                // A payload without a backslash is dropped silently, and no installer is launched.
                int index = pathName.lastIndexOf('\\');
                if (index < 0) {
                    return;
                }
                String cachePath = pathName.substring(index + 1);
                DDLog.d(TAG, "install soft: path = " + cachePath);
                Intent installIntent = new Intent("android.intent.action.VIEW");
                // Builds a VIEW intent for the downloaded file with the APK MIME type, so the
                // system package installer handles it.
                FileProviderUtil.setIntentDataAndType(installIntent,
                        "application/vnd.android.package-archive",
                        new File(cachePath), true);
                activity.startActivity(installIntent);
                break;
            case MESSAGE_DOWNLOAD_FAILURE:
                String appName = (String) message.obj;
                String downloadErrorText = activity.getResources().getString(R.string.download_error);
                Toast.makeText(activity, appName + downloadErrorText, Toast.LENGTH_SHORT).show();
                break;
            case MESSAGE_FINISH_CLEAR_CACHE:
                DDLog.d(TAG, "MESSAGE_FINISH_CLEAR_CACHE");
                // Guarded because this message may arrive without `clearCache` having created the
                // dialog.
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                Toast.makeText(activity, R.string.clean_cache_suc, Toast.LENGTH_SHORT).show();
                break;
			}
		}
	};

    /**
     * Fetches `url` into `cachePath` starting at `start_pos`, and returns true only when a 200 or
     * 206 response with a positive content length has been written completely. Any other status, a
     * length of 0 or less, or an I/O or URL exception returns false.
     */
    private boolean downloadSoft(String url, String cachePath, int start_pos) {
        DDLog.d(TAG, "download soft: url = " + url);
        DDLog.d(TAG, "download soft: path = " + cachePath);
        DDLog.d(TAG, "start_pos = " + start_pos);
        try {
            URL softURL = new URL(url);
            HttpURLConnection softConn = (HttpURLConnection) softURL.openConnection();
            DDLog.d(TAG, "download soft: conn = " + softConn.toString());
            // Asks for the byte range from `start_pos` to the end of the resource; `start_pos` 0
            // asks for the whole file.
            softConn.setRequestProperty("RANGE", "bytes=" + start_pos + "-" );  //设置获取实体数据的范围
            softConn.connect();
            DDLog.d(TAG, "download soft: connect finished!");
            // Accepts a full (200) or partial (206) response; every other status is treated as
            // failure.
            if (softConn.getResponseCode() == HttpURLConnection.HTTP_OK || softConn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                if (softConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // A 200 carries the whole body, so writing restarts at offset 0 even when a
                    // resume was requested.
                    start_pos = 0;  // 服务器返回完整内容，从文件开头写入
                }
                // Stored under the ":total" key, which the caller's resume check reads on the next
                // attempt.
                int fileSize = softConn.getContentLength();
                if (fileSize > 0) {
                    DDLog.d(TAG, "download soft: filesize = " + fileSize);
                    SharedPref.savePrefInt(activity, cachePath + ":total", fileSize);
                    InputStream istream = softConn.getInputStream();
                    int pos = start_pos;
                    // Truncates the file to `start_pos` and seeks there, so new bytes follow the
                    // kept prefix and nothing stale remains past it.
                    RandomAccessFile softFile = new RandomAccessFile(cachePath, "rw");
                    softFile.setLength(start_pos);
                    softFile.seek(start_pos);
                    int len = 0;
                    byte[] buf = new byte[1024];
                    while ((len = istream.read(buf, 0, 1024)) > 0) {
                        softFile.write(buf, 0, len);
                        pos += len;
                        // Saves the running offset after every 1 KB chunk, so an interrupted
                        // transfer leaves ":current" equal to the bytes on disk, which the resume
                        // check requires.
                        SharedPref.savePrefInt(activity, cachePath + ":current", pos);
                    }
                    softFile.close();
                    softConn.disconnect();
                    // The loop ends when `read` returns 0 or -1, and that is treated as success
                    // without comparing the bytes written to `fileSize`.
                    return true;
                } else {
                    DDLog.d(TAG, "download soft: filesize Error! filesize= " + fileSize);
                    return false;
                }
            } else {
                DDLog.d(TAG, "download soft: filesize Error! response code = " + softConn.getResponseCode());
                return false;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
