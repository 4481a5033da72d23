/*
 * Runs the search screen: a text box with a history and suggestion dropdown, plus a hot keyword
 * fragment and a ring list fragment that are swapped by show and hide. Every search goes through
 * searchClickListener, whether typed, picked from the dropdown, chosen from hot words or passed in
 * an intent. That listener reads the input text, saves it to history, builds a RingList tagged
 * with its source and shows the result fragment. Callers set the source flags before clicking, and
 * a completed search resets them. History is stored in SharedPreferences as one comma-joined
 * string ending with a clear-history sentinel.
 */
package com.soldaren.ui.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.App;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.log.DDLog;
import com.soldaren.base.log.Logger;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IVipObserver;
import com.soldaren.mod.ad.SearchAdData;
import com.soldaren.mod.list.RingList;
import com.soldaren.mod.search.SearchSuggestData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ImageLoaderOption;
import com.soldaren.ui.utils.ListClickListener;
import com.soldaren.ui.utils.RingListAdapter;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DownloadSoftManager;
import com.soldaren.util.PlayerServiceUtil;
import com.soldaren.util.StringUtil;
import com.soldaren.util.widget.KwToast;

import java.io.IOException;
import java.util.HashMap;

public class SearchActivity extends BaseFragmentActivity implements
		HotWordFrag.IHotKeyWordListener {
	private static final String TAG = "SearchActivity";

	private static final String SEARCH_HISTORY_PREF = "search_history";
	private static final String KEY_HISTORY = "history";
	/**
	 * Sentinel that appears as the last dropdown item; it is also the stored value when history is
	 * empty, so comparing against it tells whether any history exists.
	 */
	private static final String CLEAR_HISTORY_TEXT = "清空搜索历史";
	/**
	 * The cap counts the sentinel: at most 24 keywords plus the clear entry.
	 */
	private static final int MAX_HISTORY_SIZE = 25;
	/**
	 * SearchHandler never reads msg.what, so any message it receives opens the dropdown.
	 */
	private static int SHOW_DROPDOWN_MSG = 1;

	/**
	 * Suggestion replies whose key differs from this value are dropped as stale.
	 */
	private String currentKeyword; // 当前的关键词，用于autocomplete显示
	/**
	 * Set when a dropdown item is picked; the next suggestion reply that carries data is then not
	 * shown, and the flag is cleared.
	 */
	private boolean fromItemClick;
	/**
	 * Current history array, shown again as the dropdown whenever the input becomes empty.
	 */
	private String[] historyItems;

	private ImageButton backButton;
	private AutoCompleteTextView searchInput;
	private ImageButton clearButton;
	private Button searchButton;

	private HotWordFrag hotWordFrag;
	private DDListFragment ringListFrag;

	/**
	 * Created while the activity is constructed, so its messages run on that thread's looper;
	 * onDestroy removes any that are still pending.
	 */
	private SearchHandler searchHandler = new SearchHandler();
	private boolean fromHotWord = false;
	/**
	 * When true, searchClickListener prefixes the key with "&rid=" and then clears the flag; while
	 * true, the text watcher also skips suggestion lookups.
	 */
	private boolean isRidSearch = false;
	private boolean fromPush = false;
	private boolean fromSuggest = false; // 从suggest的结果点击的搜索

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		searchInput = (AutoCompleteTextView) findViewById(R.id.search_input);
		setupAutoComplete(searchInput);
		
		backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(backClickListener);

		clearButton = (ImageButton) findViewById(R.id.clear_edit_text);
		clearButton.setVisibility(View.INVISIBLE);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchInput.setText("");
				clearButton.setVisibility(View.INVISIBLE);
			}
		});

		searchButton = (Button) findViewById(R.id.search_button);
		if (null != searchButton) {
			searchButton.setOnClickListener(searchClickListener);
		}

		// A recreated screen reuses the fragments restored into its layouts.
		Fragment restored = getSupportFragmentManager().findFragmentById(R.id.hotword_layout);
		// Reusing the restored fragment prevents a second, new fragment from being added into the
		// same container by the show methods.
		hotWordFrag = restored instanceof HotWordFrag ? (HotWordFrag) restored : new HotWordFrag();
		restored = getSupportFragmentManager().findFragmentById(R.id.ringlist_layout);
		ringListFrag = restored instanceof DDListFragment ? (DDListFragment) restored : new DDListFragment();
		// The click listener and adapter are set on every create, including on fragments restored
		// by the framework.
		ringListFrag.setOnItemClickListener(new ListClickListener.RingClickListenter(this));
		ringListFrag.setAdapter(new RingListAdapter(this));

		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_VIP, vipObserver);
		// Runs last because it may click the search button, which needs the input, both fragments
		// and every listener set above.
		handleIntent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (searchHandler != null) {
			// Clearing pending messages stops a queued dropdown message from touching the view
			// after destroy.
			searchHandler.removeCallbacksAndMessages(null);
		}
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_VIP,
				vipObserver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// The back key goes through the same listener as the on-screen button, so both
				// behave identically.
				backButton.performClick();
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent comes first so that handleIntent reads the new intent rather than the one the
		// activity started with.
		setIntent(intent);
		handleIntent();
	}

	@Override
	public void onWordSel(String word) {
		// The search runs through the button's click, so nothing happens without it. fromHotWord
		// is set before setText so the text watcher skips suggestion lookup for this text.
		if (null != searchButton) {
			fromHotWord = true;
			searchInput.setText(word);
			searchButton.performClick();
		}
	}

	public void showHotwordlist() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The fragment is added on first show; later calls only toggle visibility.
		if (!hotWordFrag.isAdded()) {
			ft.add(R.id.hotword_layout, hotWordFrag);
		}
		ft.show(hotWordFrag);

		if (ringListFrag.isAdded() && ringListFrag.isVisible()) {
			ft.hide(ringListFrag);
		}

		// commitAllowingStateLoss lets the switch go through even after state is saved, at the
		// cost that the change may not be restored.
		ft.commitAllowingStateLoss();
	}

	public void showSearchRingList() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (!ringListFrag.isAdded()) {
			ft.add(R.id.ringlist_layout, ringListFrag);
		}
		ft.show(ringListFrag);

		if (hotWordFrag.isAdded() && hotWordFrag.isVisible()) {
			ft.hide(hotWordFrag);
		}

		ft.commitAllowingStateLoss();
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			PlayerService ps = PlayerServiceUtil.getInstance().getService();
			if (ps != null) {
				ps.stop();
			}

			// Back works in two steps: from results it returns to hot words, and from hot words it
			// closes the screen.
			if (hotWordFrag.isVisible()) {
				SearchActivity.this.finish();
			} else {
				showHotwordlist();
			}
		}
	};

	private View.OnClickListener searchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			DDLog.d(TAG, "Search Button Clicked!");
			String searchKey = searchInput.getText().toString();

			if (!TextUtils.isEmpty(searchKey)) {
				PlayerService ps = PlayerServiceUtil.getInstance().getService();
				// With no player service the click does nothing, not even saving history.
				if (null == ps) {
					return;
				}

				ps.stop();
				hideInputMethod();

				// Certain fixed command strings run diagnostics and are neither saved nor
				// searched: show the install source, turn on debug logging, or dump logcat to a
				// file on external storage.
				if (searchKey.equalsIgnoreCase("*#06#getinstallsrc")) {
					String src = CommonUtils.getInstallSrc();
					Toast.makeText(SearchActivity.this, src, Toast.LENGTH_LONG)
							.show();
				} else if (searchKey.equalsIgnoreCase("*#06#debug")) {
					DDLog.DEBUG = true;
					Logger.debug = false;
					KwToast.show("已开启调试模式， 日志文件/sdcard/melnodex.log");
				} else if (searchKey.equalsIgnoreCase("*#06#logcat")) {
					String[] commandLine = { "logcat", "-v", "time", "-d", "-f", "/sdcard/logcat.log" };
					Runtime object = Runtime.getRuntime();
					Process process;
					try {
						process = object.exec(commandLine);
						// Blocks the UI thread until logcat finishes writing the file.
						process.waitFor();
						process.exitValue();
						Toast.makeText(SearchActivity.this, "日志已取出，请拷贝/sdcard/logcat.log", Toast.LENGTH_LONG).show();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				} else {
					// History gets the key before any rid prefix is added.
					saveHistory(searchKey);
					if (isRidSearch) {
						searchKey = "&rid=" + searchKey;
					}
					// Source priority is push, then hot word, then suggestion, with input as the
					// fallback; for example, a push intent with fromSuggest also set still reports
					// "push".
					String from = (fromPush) ? "push"
							: ((fromHotWord) ? "hot" : ((fromSuggest) ? "suggest"
									: "input"));
					ringListFrag.setRingList(new RingList(
							ListType.LIST_TYPE.list_ring_search, searchKey, from));
					showSearchRingList();
					// The flags are reset so the next text change and the next search count as
					// typed input again.
					fromHotWord = false;
					fromPush = false;
					isRidSearch = false;
					fromSuggest = false;
				}
			} else {
				KwToast.show("请输入搜索关键词");
			}
		}
	};

	private IVipObserver vipObserver = new IVipObserver() {
		@Override
		public void onStateChange() {

		}
	};

	private String[] getSearchHistory() {
		// Every history method opens this same private preferences file through the application
		// context.
		SharedPreferences pref = App.getContext().getSharedPreferences(SEARCH_HISTORY_PREF, MODE_PRIVATE);
		String defaultHistory = CLEAR_HISTORY_TEXT;
		String history = pref.getString(KEY_HISTORY, defaultHistory);
		// With no stored history this yields one item, the sentinel alone; "a,b,<sentinel>" splits
		// into three items.
		String[] itemArray = history.split(",");

		// Oversized data is trimmed to 24 entries with the sentinel forced into the last slot.
		if (itemArray.length > MAX_HISTORY_SIZE) {
			String[] tmp = new String[MAX_HISTORY_SIZE];
			System.arraycopy(itemArray, 0, tmp, 0, MAX_HISTORY_SIZE - 1);
			tmp[MAX_HISTORY_SIZE - 1] = CLEAR_HISTORY_TEXT;
			itemArray = tmp;
		}

		return itemArray;
	}

	private void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) App.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves a keyboard that was forced open on screen.
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void handleIntent() {
		Intent intent = getIntent();

		if (intent != null) {
			// Any non-empty "from" extra immediately searches the "key" extra, and only "push"
			// changes the reported source; with no "from", the hot word list shows instead.
			String action = intent.getStringExtra("from");
			String key = intent.getStringExtra("key");

			if (!TextUtils.isEmpty(action)) {
				if (action.equals("push")) {
					fromPush = true;
				}
				searchInput.setText(key);
				searchButton.performClick();
			} else {
				showHotwordlist();
			}
		}
	}

	private void clearHistory() {
		SharedPreferences pref = App.getContext().getSharedPreferences(SEARCH_HISTORY_PREF, MODE_PRIVATE);

		// Writing the sentinel, rather than removing the key, keeps the same emptiness check
		// working in the focus and click listeners.
		pref.edit().putString(KEY_HISTORY, CLEAR_HISTORY_TEXT).commit();

		String[] history = { CLEAR_HISTORY_TEXT };
		historyItems = history;
		showSuggestions(history);
	}

	private void setupAutoComplete(AutoCompleteTextView view) {
		String[] history = getSearchHistory();
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
				R.layout.dropdown_item, history);
		// The array is kept so that emptying the input can restore the history dropdown.
		historyItems = history;

		view.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView,
										  int actionId, KeyEvent evt) {
				// The keyboard's search action and the Enter key, which reports IME_NULL, both run
				// a search and close the dropdown.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_NULL) {
					searchButton.performClick();
					searchInput.dismissDropDown();
					return true;
				} else {
					return false;
				}
			}
		});
		view.setAdapter(adapter);
		view.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A threshold of one lets the dropdown filter after a single typed character.
		view.setThreshold(1);
		view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				AutoCompleteTextView textView = (AutoCompleteTextView) view;
				DDLog.d(TAG,
						"autocompletetextview, onFocusChange:" + hasFocus);
				// History opens on focus only when stored history holds real entries, detected by
				// comparing it to the sentinel.
				if (hasFocus && textView.isShown()) {
					SharedPreferences pref = App.getContext().getSharedPreferences(
							SEARCH_HISTORY_PREF, MODE_PRIVATE);

					String history = pref.getString(KEY_HISTORY, CLEAR_HISTORY_TEXT);
					if (!history.equals(CLEAR_HISTORY_TEXT)) {
						// 只有在历史不为空时才显示历史纪录
						textView.showDropDown();
					}
				}
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping an empty box reopens history even when the box already has focus and
				// onFocusChange will not fire again.
				if (searchInput.getText().toString().length() == 0) {
					SharedPreferences pref = App.getContext().getSharedPreferences(
							SEARCH_HISTORY_PREF, MODE_PRIVATE);

					String history = pref.getString(KEY_HISTORY, CLEAR_HISTORY_TEXT);
					if (!history.equals(CLEAR_HISTORY_TEXT)) {
						// 只有在历史不为空时才显示历史纪录
						searchInput.showDropDown();
					}
				}
			}
		});
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView textView = (TextView) view.findViewById(R.id.auto_complete_item);
				fromItemClick = true;
				// Picking the sentinel wipes history and empties the box. Any other item's text is
				// already in the input, so the click searches it. fromItemClick suppresses the
				// suggestion reply for that text.
				if (textView.getText().equals(CLEAR_HISTORY_TEXT)) {
					clearHistory();
					searchInput.dismissDropDown();
					searchInput.setText("");
				} else {
					if (searchButton != null) {
						fromSuggest = true;
						searchButton.performClick();
					}
				}
			}
		});

		view.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				DDLog.d(TAG, "onTextChanged, :" + s);
				if (null != s && s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.INVISIBLE);
				}

				// Text set for hot word, push or rid searches skips the suggestion lookup
				// entirely.
				if (fromHotWord || fromPush || isRidSearch) {

				} else {
					currentKeyword = s.toString();
					// Emptying the box swaps the dropdown back to history.
					if (TextUtils.isEmpty(currentKeyword)) {
						showSuggestions(historyItems);
						return;
					}
					SearchSuggestData data = new SearchSuggestData();
					data.getSuggestData(currentKeyword, new SearchSuggestData.SuggestDataCallback() {
						@Override
						public void onSuggestData(String key, String[] suggests) {
							if (key != null && key.length() > 0) {
								// A reply for a key other than the latest text is dropped; a null
								// or empty key skips this check.
								if (!key.equals(currentKeyword)) {
									DDLog.d(
											TAG,
											"不是当前检索词的联想结果， curword:"
													+ currentKeyword
													+ ", return word:" + key);
									return;
								}
							}
							if (suggests != null && suggests.length > 0) {
								DDLog.d(
										TAG,
										"onSuggestData, key:" + key
												+ " ,data:"
												+ StringUtil.join(suggests, ","));
								if (!fromItemClick) {
									showSuggestions(suggests);
									DDLog.d(TAG, "show drop down");
									// The dropdown is opened through searchHandler, which requests
									// focus first and does nothing while the activity is
									// finishing.
									searchHandler.sendEmptyMessage(SHOW_DROPDOWN_MSG);
								} else {
									DDLog.d(
											TAG,
											"from item click, not show");
								}
								// Cleared only when a reply carries data, so an empty reply leaves
								// the suppression pending.
								fromItemClick = false;
							} else {
								DDLog.d(
										TAG,
										"onSuggestData, key:" + key + ", data:"
												+ null);
							}
						}
					});
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void showSuggestions(String[] suggests) {
		// A fresh adapter replaces the previous one on every call.
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
				R.layout.dropdown_item, suggests);
		searchInput.setAdapter(adapter);
	}

	private void saveHistory(String key) {
		SharedPreferences pref = App.getContext().getSharedPreferences(SEARCH_HISTORY_PREF, MODE_PRIVATE);
		String history = pref.getString(KEY_HISTORY, CLEAR_HISTORY_TEXT);

		// A key already stored followed by a comma is not saved again and keeps its place.
		if (!history.contains(key + ",")) {
			StringBuilder builder = new StringBuilder(history);

			// The newest key goes to the front.
			builder.insert(0, key + ",");
			String[] itemArray = builder.toString().split(",");

			// For example, 24 keywords plus the sentinel make 25 items, and the insert makes 26.
			// The first 24 are kept, the sentinel goes into slot 25, and the oldest keyword is
			// dropped.
			if (itemArray.length > MAX_HISTORY_SIZE) {
				String[] tmp = new String[MAX_HISTORY_SIZE];
				System.arraycopy(itemArray, 0, tmp, 0, MAX_HISTORY_SIZE - 1);
				tmp[MAX_HISTORY_SIZE - 1] = CLEAR_HISTORY_TEXT;
				String s = StringUtil.join(tmp, ",");

				pref.edit().putString(KEY_HISTORY, s).commit();
				historyItems = tmp;
				showSuggestions(historyItems);
			} else {
				pref.edit().putString(KEY_HISTORY, builder.toString()).commit();
				historyItems = itemArray;
				showSuggestions(historyItems);
			}
		}
	}

	private class SearchHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isFinishing()) {
				searchInput.requestFocus();
				searchInput.showDropDown();
			}
		}
	}

	/**
	 * Builds a search ad header view: it inflates once at construction, shows whatever item bindAd
	 * was last given, and on install click starts a download and logs a statistics event.
	 */
	private class SearchAdHolder {
		private View rootView;
		private RelativeLayout headerLayout;
		private TextView appNameView;
		private TextView desView;
		private ImageView adIconView;
		private Button installButton;

		private SearchAdData.SearchAdItem adItem;

		public SearchAdHolder() {
			initViews();
		}

		private void initViews() {
			rootView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.listitem_header_search_ad, null, false);
			headerLayout = (RelativeLayout) rootView.findViewById(R.id.header_layout);
			appNameView = (TextView) rootView.findViewById(R.id.app_name);
			desView = (TextView) rootView.findViewById(R.id.des);
			adIconView = (ImageView) rootView.findViewById(R.id.ad_icon);
			installButton = (Button) rootView.findViewById(R.id.btn_install);
			installButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the item from the most recent bindAd call.
					KwToast.show("开始下载\"" + adItem.app + "\"");
					DownloadSoftManager.getInstance(App.getContext())
							.downloadSoft(adItem.download, adItem.app,
									DownloadSoftManager.InstallType.immediatelly, true);
					HashMap<String, String> map = new HashMap<>();
					map.put("app", adItem.app);
					StatisticsHelper.onEvent(App.getContext(), "CLICK_SEARCH_AD_DOWN", map);
				}
			});
		}

		public View getRootView() {
			return rootView;
		}

		public void setHeaderVisible(boolean visible) {
			// VIP users never see the header, whatever visible says.
			if (ModMgr.getUserInfoMgr().isVip()) {
				headerLayout.setVisibility(View.GONE);
			} else {
				headerLayout.setVisibility((visible == true) ? View.VISIBLE : View.GONE);
			}
		}

		public void bindAd(SearchAdData.SearchAdItem item) {
			adItem = item;

			appNameView.setText(item.app);
			desView.setText(item.des);
			// Two package names map to bundled drawables, and every other ad loads item.icon
			// through ImageLoader.
			if (item.packagename.equals("com.melnodex.child.story")) {
				adIconView.setImageResource(R.drawable.child_story_logo);
			} else if (item.packagename.equals("com.soldaren.wallpaper")) {
				adIconView.setImageResource(R.drawable.wallpaper_logo);
			} else {
				ImageLoader.getInstance().displayImage(
						item.icon,
						adIconView,
						ImageLoaderOption.getInstance().getSearchAdPicOptions());
			}
		}
	}
}
