/*
 * Builds the local-files screen's folder list: onCreate decides which owner directories to show
 * from the option's dataType bits, and onCreateView wires a LocalFolderListAdapter to the same
 * path list and path-to-items map. addData then groups incoming items by parent directory,
 * appending new folders and refreshing counts in place. Tapping a row or a requested default
 * folder hands that folder's items to the hosting LocalDataActivity through openFolder. A default
 * folder whose items have not arrived yet is remembered and opened by the first addData call that
 * creates it.
 */
package com.soldaren.wallpaper.ui.local;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.cache.EExternalFileDir;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

@StatisticsPage("本地文件文件夹列表")
public class LocalFolderFragment extends BaseFragment {
	/**
	 * Resolved once when the class loads, through the DirManager singleton; onCreate uses them to
	 * seed the list before any scanned data arrives.
	 */
	public static final String OWNER_SLIDE_DIR = DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_SLIDE);
	public static final String OWNER_IMAGE_DIR = DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_IMAGE);
	public static final String OWNER_VIDEO_DIR = DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_VIDEO);

	private RecyclerView listView;

	private View emptyPrompt;
	private TextView emptyPromptText;

	private LocalDataOption option;
	/**
	 * Filled only in onCreate; the adapter reads it to give these folders the owner icon.
	 */
	private ArrayList<String> ownerDirs = new ArrayList<>();

	private LocalFolderListAdapter adapter;
	/**
	 * Shared by reference with the adapter, so each change must be followed by a notify call;
	 * every path in folderPaths has exactly one key here, and keys created by addData end with
	 * "/".
	 */
	private HashMap<String, ArrayList<BaseData>> folderData;
	private ArrayList<String> folderPaths;

	private boolean initialized = false;
	/**
	 * Set when the default folder has no entry yet; addData opens it once that key exists, then
	 * clears it.
	 */
	private String pendingFolderPath;



	/**
	 * Puts the option in the arguments bundle; onCreate falls back to a default LocalDataOption
	 * when it is absent.
	 */
	public static LocalFolderFragment newInstance(LocalDataOption option) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("key_local_data_option", option);
		LocalFolderFragment fragment = new LocalFolderFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * True from the end of onCreateView until onDestroyView, while the list views exist.
	 */
	public boolean isHasInit() {
		return initialized;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		option = bundle.getParcelable("key_local_data_option");
		if (option == null) {
			option = new LocalDataOption();
		}
		if (option.containWallpaperCache) {
			// OR-ing with 0xfe yields 0xfe only when bit 0 of dataType is clear, so 0xfe and 0xfc add the
			// slide and video dirs; 0xfd does not.
			if ((option.dataType | 0xfe) == 0xfe) {
				ownerDirs.add(OWNER_SLIDE_DIR);
				ownerDirs.add(OWNER_VIDEO_DIR);
			}
			// Likewise 0xfd and 0xfc clear bit 1 and add the image dir, while 0xfe does not.
			if ((option.dataType | 0xfd) == 0xfd) {
				ownerDirs.add(OWNER_IMAGE_DIR);
			}
		}

		folderData = new HashMap<>();
		folderPaths = new ArrayList<>();
		// Owner dirs go first, in the order added, each with an empty list, so they appear before
		// any scan results.
		for (String r : ownerDirs) {
			folderPaths.add(r);
			folderData.put(r, new ArrayList<BaseData>());
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View rootView;
		rootView = inflater.inflate(R.layout.wallpaperdd_fragment_local_folder, container, false);

		listView = rootView.findViewById(R.id.list_rv);

		emptyPrompt = rootView.findViewById(R.id.empty_prompt_rl);
		emptyPromptText = rootView.findViewById(R.id.empty_prompt_tv);
		// Any other value of dataType leaves the layout's default prompt text.
		switch (option.dataType) {
			case 0xfe:
				emptyPromptText.setText("没有找到本地视频");
				break;
			case 0xfd:
				emptyPromptText.setText("没有找到本地图片");
				break;
			case 0xfc:
				emptyPromptText.setText("没有找到本地图片和视频");
				break;
		}

		// At this point the map holds only owner dirs, so the prompt shows only when none were
		// added, for example when containWallpaperCache is false.
		emptyPrompt.setVisibility(folderData.size()==0?View.VISIBLE:View.GONE);

		// The adapter gets the same collections, not copies, so addData's changes reach it
		// directly.
		adapter = new LocalFolderListAdapter(mActivity, ownerDirs, folderPaths, folderData);
		adapter.setOnItemClickListener((parent, view, position, id) -> {
			if (folderPaths == null || folderData == null) {
				return;
			}
			// The position comes from the row's layout position and indexes folderPaths directly.
			openFolder(folderPaths.get(position));
		});

		listView.setLayoutManager(new LinearLayoutManager(mActivity));
		listView.setAdapter(adapter);

		// openFolder enters the folder at once if it is already a key; otherwise it does nothing
		// here, so the path is kept for addData.
		if (!StringUtils.isEmpty(option.defaultFolderPath)) {
			openFolder(option.defaultFolderPath);
			if (!folderData.containsKey(option.defaultFolderPath)) {
				pendingFolderPath = option.defaultFolderPath;
			}
		}

		initialized = true;
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		initialized = false;
	}

	void hideEmptyPrompt(int count) {
		if (emptyPrompt != null) {
			emptyPrompt.setVisibility(View.GONE);
		}
	}

	/**
	 * Groups each item under its parent directory, adding unseen folders to the end; start and
	 * count are not read.
	 */
	void addData(ArrayList<BaseData> data, int start, int count) {
		if (folderData == null || folderPaths == null || adapter == null || data == null) {
			return;
		}
		String path = null;
		int addFolder = 0;
		boolean addItem = false;
		for (BaseData r : data) {
			if (r instanceof VideoData) {
				path = ((VideoData) r).path;
			} else if (r instanceof WallpaperData) {
				path = ((WallpaperData) r).localPath;
			}
			if (StringUtils.isEmpty(path)) {
				continue;
			}
			int index = path.lastIndexOf("/");
			// Paths without any "/" have no directory part and are skipped.
			if (index < 0) {
				continue;
			}

			// Keeps the trailing slash: "/sdcard/DCIM/a.jpg" becomes the key "/sdcard/DCIM/".
			path = path.substring(0, index + 1);

			ArrayList<BaseData> item = folderData.get(path);
			if (item == null) {
				ArrayList<BaseData> newitem = new ArrayList<>();
				newitem.add(r);
				folderData.put(path, newitem);
				folderPaths.add(path);
				addFolder++;
			} else {
				item.add(r);
				addItem = true;
			}
		}

		if (addFolder > 0) {
			// Called after the paths were appended, so getItemCount() already includes the new
			// folders; subtracting addFolder gives the old end.
			adapter.notifyItemRangeInserted(adapter.getItemCount() - addFolder, addFolder);
		}
		// The NOTIFY_COUNT payload makes the adapter rewrite only each row's count; the whole
		// range is used because which folders grew is not tracked.
		if (addItem) {
			adapter.notifyItemRangeChanged(0, adapter.getItemCount(), LocalFolderListAdapter.NOTIFY_COUNT);
		}
		// The field is cleared before openFolder so the pending folder is opened once.
		if (pendingFolderPath != null && folderData.containsKey(pendingFolderPath)) {
			String pending = pendingFolderPath;
			pendingFolderPath = null;
			openFolder(pending);
		}
	}

	/**
	 * Only ever shows the prompt; hiding it is done by hideEmptyPrompt.
	 */
	void updateEmptyPrompt() {
		if (folderData != null && emptyPrompt != null && folderData.size() == 0) {
			emptyPrompt.setVisibility(View.VISIBLE);
		}
	}

	void onFolderChanged(String folderPath, int position) {
	}

	/**
	 * Passes the folder's own list to the host, which must be a LocalDataActivity; a path with no
	 * key is ignored.
	 */
	private void openFolder(String folderPath) {
		// 有可能本地分类还未初始化，加载列表的时候可能还没初始化好，100ms之后重试
		if (folderData != null) {
			ArrayList<BaseData> list = folderData.get(folderPath);
			if (list != null) {
				((LocalDataActivity) mActivity).intoFolder(folderPath, list);
			}
		} else {
			CommonUtils.postDelayed(() -> {
				if (folderData != null) {
					ArrayList<BaseData> list = folderData.get(folderPath);
					if (list != null) {
						((LocalDataActivity) mActivity).intoFolder(folderPath, list);
					}
				} else {
					// While the map is still null the retry calls openFolder again, so it keeps
					// rescheduling every 100 ms until onCreate has run.
					openFolder(folderPath);
				}
			}, 100L);
		}
	}
}
