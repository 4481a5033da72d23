/*
 * Lists local MP3 songs from MediaStore so the user can pick one to edit. A background ScanThread
 * queries external audio, filters each row with isValidSongFile, stores the pinyin of each title's
 * first character and sorts by title. It then signals ScanHandler on the main thread, which binds
 * the list to SongListAdapter; the adapter's SectionIndexer maps A–Z and # to row positions for
 * fast scroll. Tapping a song passes its path and the same handler to WavDataProcess. Its messages
 * show a progress dialog, show an error toast, or tell the host activity through
 * OnDecodeAudioListener. The scan runs once per fragment instance, and later view creation reuses
 * songs.
 */
package com.soldaren.ui.makering;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.App;
import com.soldaren.base.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.ringtone.R;
import com.soldaren.util.DirManager;
import com.soldaren.util.FileUtils;
import com.soldaren.util.PinyinUtils;
import com.soldaren.util.StringUtil;
import com.soldaren.util.WavDataProcess;
import com.soldaren.util.widget.IndexListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class MakeRingChooseMusicFragment extends Fragment {
	private static final String TAG = "MakeRingChooseMusicFragment";
	private final static int MSG_SCAN_FINISHED = 1;
	private final static int MSG_SCAN_ERROR = 2;
	/**
	 * Files of this many bytes or fewer are rejected by isValidSongFile.
	 */
	private final static int MIN_FILE_SIZE = 128;

	private IndexListView listView;
	/**
	 * Filled on the scan thread and read on the main thread only after MSG_SCAN_FINISHED.
	 */
	private ArrayList<SongInfo> songs;
	private SongListAdapter adapter;
	private LayoutInflater inflater;
	private View loadingView;
	private Thread scanThread;
	/**
	 * Once true, onCreateView (for example after returning from the back stack) rebinds the
	 * existing list instead of scanning again.
	 */
	private boolean scanned = false;
	private OnDecodeAudioListener listener;
	private ScanHandler scanHandler;
	/**
	 * Set in onDestroy and checked by the scan loop before each row.
	 */
	private boolean scanCancelled;

	private ProgressDialog progressDialog=null;

	private class SongInfo {
		String title = "";
		String artist = "";
		int duration = 0;
		String path = "";
		/**
		 * Pinyin of the title's first character; its first letter picks the song's section.
		 */
		String pinyin = "";
	}

	public interface OnDecodeAudioListener {
		public void onDecodeAudio(boolean bOK);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement the listener; a failed cast is rethrown with a clearer
			// message.
			listener = (OnDecodeAudioListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
			throw new ClassCastException(activity.toString() + " must implement OnDecodeAudioListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created here rather than in onCreateView so they outlive view recreation and exist
		// before the scan starts.
		songs = new ArrayList<SongInfo>();
		scanHandler = new ScanHandler();
		adapter = new SongListAdapter();
		super.onCreate(savedInstanceState);
	}

	private class ViewHolder2 {
		TextView alphaView;
		TextView indexView;
		TextView titleView;
		TextView pathView;
	}

	private class SongListAdapter extends BaseAdapter implements SectionIndexer{
		/**
		 * 27 sections: 26 letters, then '#' as the catch-all for titles whose first pinyin
		 * character is not a letter.
		 */
		final String SECTIONS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

		private ArrayList<SongInfo> songs;
		private HashMap<String, Integer> letterPositions;

		/**
		 * The first pass records the first row of each letter present. The second fills absent
		 * letters with the row of the nearest earlier present letter, or 0. Example: A at 0 and C
		 * at 3 gives B→0 and D…#→3.
		 */
		public void setSongs(ArrayList<SongInfo> songs) {
			this.songs = songs;

			letterPositions = new HashMap<String, Integer>();
			for (int i = 0; i < songs.size(); i++) {
				String sLetter = getSectionLetter(i);
				if (!letterPositions.containsKey(sLetter)) {
					letterPositions.put(sLetter, i);
				}
			}
			// Adding the unobtainable position
			int idx = 0;
			for (int i = 0; i < SECTIONS.length(); i++) {
				if (letterPositions.containsKey(String.valueOf(SECTIONS.charAt(i)))) {
					idx = letterPositions.get(String.valueOf(SECTIONS.charAt(i)));
				} else {
					letterPositions.put(String.valueOf(String.valueOf(SECTIONS.charAt(i))), idx);
				}
			}
		}

		@Override
		public int getCount() {
			return songs.size();
		}

		@Override
		public Object getItem(int position) {
			return songs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getPositionForSection(int section) {
			try {
				// An out-of-range section index, or a call before setSongs, ends in the catch and
				// yields 0.
				return letterPositions.get(getSections()[section]);
			}catch (Exception e){
				e.printStackTrace();
				return 0;
			}
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns 0 for every position.
			return 0;
		}

		@Override
		public Object[] getSections() {
			String[] sections = new String[SECTIONS.length()];
			for (int i = 0; i < SECTIONS.length(); i++) {
				sections[i] = String.valueOf(SECTIONS.charAt(i));
			}
			return sections;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_local_song, null);
				holder = new ViewHolder2();
				holder.alphaView = (TextView) convertView.findViewById(R.id.tv_local_song_item_alpha);
				holder.titleView = (TextView) convertView.findViewById(R.id.tv_local_song_title);
				holder.pathView = (TextView) convertView.findViewById(R.id.tv_local_song_path);
				holder.indexView = (TextView) convertView.findViewById(R.id.tv_local_song_index);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}
			SongInfo songInfo = songs.get(position);

			holder.alphaView.setText(getSectionLetter(position));
			holder.titleView.setText(songInfo.title);
			String path = "";
			// Only the part after the DirManager.getDir(DirManager.SDCARD) path is shown; paths outside it show
			// empty.
			String sdcard = DirManager.getDir(DirManager.SDCARD);
			if (sdcard != null && songInfo.path.contains(sdcard)) {
				path = songInfo.path.replace(sdcard, "");
			}
			holder.pathView.setText(path);
			holder.indexView.setText(String.valueOf(position + 1));

			// 区分数据是否有重复
			String currentStr = getSectionLetter(position);
			String previewSecStr;
			if ((position - 1) >= 0){
				previewSecStr = getSectionLetter(position - 1);
			} else {
				previewSecStr = " ";
			}
			if (!previewSecStr.equals(currentStr)) {
				holder.alphaView.setVisibility(View.VISIBLE);
				holder.alphaView.setText(currentStr);
			} else {
				holder.alphaView.setVisibility(View.GONE);
			}

			return convertView;
		}

		private String getSectionLetter(int position){
			String temp = "";
			if (songs.get(position).pinyin.length() > 0){
				temp += songs.get(position).pinyin.charAt(0);
			}
			// Empty pinyin or a non-letter first character falls into "#"; upper-casing puts "a"
			// and "A" in the same section.
			if (temp.equals("") || !StringUtil.isLetter(temp.charAt(0))){
				temp = SECTIONS.substring(SECTIONS.length()-1);
			}

			return temp.toUpperCase();
		}
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
			SongInfo song = songs.get(position);
			DDLog.i(TAG, "choose music click item, path:" + song.path);
			// Decoding reports back through scanHandler with the messages handled below.
			WavDataProcess.getInstance().initWavDataFromLocalAudio2(song.path, scanHandler);

			StatisticsHelper.onEvent(getActivity(), "EDIT_RING");
		}
	}

	private class ScanHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Messages can arrive after the fragment is detached; they are dropped then.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
				case MSG_SCAN_FINISHED:
					scanned = true;
					adapter.setSongs(songs);
					listView.setAdapter(adapter);
					loadingView.setVisibility(View.INVISIBLE);
					listView.setVisibility(View.VISIBLE);
					break;
				case MSG_SCAN_ERROR:
					Toast.makeText(getActivity(), R.string.search_local_music_error, Toast.LENGTH_LONG).show();
					break;
				// decoding finished (sent by WavDataProcess)
				case 12:
					listener.onDecodeAudio(true);

					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					break;
				// decoding failed (sent by WavDataProcess)
				case 11:
				{
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(getActivity(), R.string.decode_error_hint, Toast.LENGTH_LONG).show();
				}
					break;
				// show decoding progress (sent by WavDataProcess)
				case 13:
					// The dialog is built once and reused for later decodes.
					if (progressDialog == null) {
						progressDialog = new ProgressDialog(getActivity());
						progressDialog.setMessage(getResources().getString(R.string.decode_music_hint));
						progressDialog.setIndeterminate(false);
						progressDialog.setCancelable(true);
					}
					progressDialog.show();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.fragment_makering_choose_music, container, false);
		listView = (IndexListView) view.findViewById(R.id.lv_choose_music_list);
		// Fast scroll uses the adapter's SectionIndexer to jump between letters.
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(new ItemClickListener());
		// The list stays hidden behind the loading view until the scan finishes.
		listView.setVisibility(View.INVISIBLE);
		loadingView = view.findViewById(R.id.layout_scan_loading);
		if (!scanned) {
			scanThread = new ScanThread();
			scanThread.start();
		} else {
			adapter.setSongs(songs);
			listView.setAdapter(adapter);
			loadingView.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
		}
		return view;
	}

	/**
	 * Accepts only non-hidden files with an mp3 extension (any case), larger than MIN_FILE_SIZE,
	 * whose parent is neither the recordings nor the cache directory; a null extension is rejected
	 * first.
	 */
	private boolean isValidSongFile(String path) {
		File f = new File(path);
		String extension = FileUtils.getFileExtension(path);
		if (extension == null) {
			return false;
		}
		if (f.length() <= MIN_FILE_SIZE) {
			return false;
		}

		if (f.isHidden()) {
			return false;
		}

		if (!extension.equalsIgnoreCase("mp3")) {
			return false;
		}
		// Only the exact parent directory is matched, so files in its subfolders pass.
		if (f.getParent().equals(DirManager.getDir(DirManager.RECORDINGS))) {
			DDLog.d(TAG, "铃声多多自录铃声，过滤。path：" + path);
			return false;
		}
		if (f.getParent().equals(DirManager.getDir(DirManager.CACHE))) {
			DDLog.d(TAG, "铃声多多自录铃声，过滤。path：" + path);
			return false;
		}
		return true;
	}

	private class ScanThread extends Thread {
		public void run() {
			DDLog.d(TAG, "begin scan");
			// Clears any earlier results before refilling on this background thread.
			songs.clear();
			long b = System.currentTimeMillis();
			ContentResolver resolver = App.getContext().getContentResolver();
			Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			String[] mediaColumns = new String[]{MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.DATA};

			Cursor cursor = resolver.query(uri, mediaColumns, null, null, MediaStore.Audio.Media.TITLE);

			// A null cursor shows an error toast, and the loading view stays up.
			if (cursor == null) {

				scanHandler.sendEmptyMessage(MSG_SCAN_ERROR);

				return;

			} else if (cursor.getCount() <= 0) {
				scanHandler.sendEmptyMessage(MSG_SCAN_FINISHED);
				cursor.close();
				return;
			}

			// Cancellation ends the loop early, but the rows collected so far are still sorted and
			// reported.
			while (cursor.moveToNext() && !scanCancelled) {
				String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
				String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
				int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
				String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
				String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
				if (!isValidSongFile(path)) {
					continue;
				}

				SongInfo song = new SongInfo();
				song.title = title;
				song.duration = duration;
				song.artist = artist;
				song.path = path;

				// A null or empty title leaves pinyin empty, which places the song under "#".
				if (title != null && title.length() > 0){
					song.pinyin = PinyinUtils.getPinyin(title.charAt(0));
				}

				songs.add(song);
			}
			cursor.close();

			// The final order comes from StringUtil.compareTo on titles, replacing the query's
			// TITLE order.
			Collections.sort(songs, new Comparator<SongInfo>() {
				@Override
				public int compare(SongInfo song1, SongInfo song2) {
					return StringUtil.compareTo(song1.title, song2.title);
				}
			});
			scanHandler.sendEmptyMessage(MSG_SCAN_FINISHED);
			long e = System.currentTimeMillis();
			DDLog.i(TAG, "first scan thread time:" + (e - b));
			super.run();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (scanThread != null && scanThread.isAlive()) {
			// Only raises the flag; the thread is not interrupted and stops at the next row check.
			scanCancelled = true;
		}
		if (scanHandler != null) {
			// Drops pending scan and decode messages so none reach this fragment after
			// destruction.
			scanHandler.removeCallbacksAndMessages(null);
		}
	}
}
