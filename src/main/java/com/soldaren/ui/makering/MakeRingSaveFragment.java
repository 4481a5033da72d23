/*
 * Lets the user name and save the ring being made, then offers follow-up actions on the saved
 * file. A save click checks the name, builds a path in the recordings directory, refuses a name
 * whose file already exists, and hands the save to WavDataProcess together with a SaveHandler. The
 * save reports back through handler messages: 1 shows a progress dialog, 2 updates progress, 3
 * marks success and 4 reports failure. Success swaps the view to the
 * look/upload/remake/set-current buttons and stores a MakeRingData entry in "make_ring_list". The
 * host activity must implement OnRingSaveListener, which onAttach enforces.
 */
package com.soldaren.ui.makering;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.player.AudioRecorder;
import com.soldaren.ringtone.R;
import com.soldaren.ui.mine.RingUploadDialog;
import com.soldaren.ui.settings.SetRingDialog;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DirManager;
import com.soldaren.util.FileUtils;
import com.soldaren.util.WavDataProcess;

import java.io.File;
import java.util.HashMap;

public class MakeRingSaveFragment extends Fragment {
	private static final String TAG = "MakeRingSaveFragment";
	/**
	 * Null until message 3 builds it after a successful save; the upload and set-current actions
	 * pass this record on.
	 */
	private MakeRingData mMakeRingData;
	private String mRingName;
	private String mRingLocalPath;
	private EditText mRingNameInput;
	private TextView mInstructionText;
	private Button mSaveButton;
	private Button mLookButton;
	private Button mUploadButton;
	private Button mRemakeButton;
	private Button mSetCurrentButton;
	/**
	 * False whenever the view is created, true once a save has completed; hasSaved() returns it.
	 */
	public boolean mbSaved;

	/* 关联的activity需要实现的接口 */
	public interface OnRingSaveListener {
		void onLookRing();

		void onRemakeRing();
	}

	/**
	 * Set in onAttach from the host activity; look and remake clicks are forwarded to it.
	 */
	private OnRingSaveListener mListener;
	/**
	 * Created in onCreateView and given to WavDataProcess.saveRing, so save progress and results
	 * arrive as messages on this handler.
	 */
	private SaveHandler mSaveHandler;
	private ProgressDialog mProgressDialog;

	private class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The keyboard is hidden first so the toast and progress dialog are not covered by it.
			if (v.getId() == R.id.btn_save) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				// An empty name stops the save with a prompt and nothing is written.
				mRingName = mRingNameInput.getText().toString();
				if (mRingName == null || mRingName.equals("")) {
					Toast.makeText(getActivity(), R.string.input_ring_name, Toast.LENGTH_LONG).show();
					return;
				}

				// 检查文件是否存在
				if (WavDataProcess.getInstance().getProcessType() == 0) {
					// 录音制作，只存mp3文件
					mRingLocalPath = DirManager.getDir(DirManager.RECORDINGS) + mRingName + ".mp3";
				}
				else {
					// 保留原音频的扩展名
					String ext = FileUtils.getFileExtension(WavDataProcess.getInstance().getProcessAudioPath());
					// For non-recording sources the new file keeps the source audio's extension,
					// appended after a dot to the typed name in the recordings directory.
					mRingLocalPath = DirManager.getDir(DirManager.RECORDINGS) + mRingName + "." + ext;
				}

				// An existing file with the same name is never overwritten; the user is asked for
				// another name and saveRing is not called.
				if (new File(mRingLocalPath).exists()) {
					Toast.makeText(getActivity(), R.string.change_ring_name, Toast.LENGTH_LONG).show();
					return;
				}

				// 保存铃声
				WavDataProcess.getInstance().saveRing(mRingLocalPath, mSaveHandler);
			}
			else if (v.getId() == R.id.btn_look) {
				// Every post-save action first clears the shared processing and recorder state
				// through reset().
				reset();
				mListener.onLookRing();
			}
			else if (v.getId() == R.id.btn_upload) {
				reset();
				StatisticsHelper.onEvent(getActivity(), "USER_CLICK_UPLOAD");
				// Logged-out users are sent to the login screen instead of the upload dialog.
				if (!ModMgr.getUserInfoMgr().isLogin()) {
					Intent intent = new Intent(getActivity(), UserLoginActivity.class);
					getActivity().startActivity(intent);
				}
				else if(mMakeRingData != null) {
					// mMakeRingData is set only by a successful save, so upload does nothing
					// before one.
					new RingUploadDialog(getActivity(), R.style.MelnoDexDialog , mMakeRingData).show();
				}
			}
			else if (v.getId() == R.id.btn_remake) {
				reset();
				mListener.onRemakeRing();
			}
			else if(v.getId() == R.id.btn_set_current) {
				reset();
				// The dialog receives the saved record plus the source tag and the user-made list
				// type.
				SetRingDialog dlg = new SetRingDialog(getActivity(), R.style.MelnoDexDialog , mMakeRingData, "user_make_ring",
						ListType.LIST_TYPE.list_user_make.toString());
				dlg.show();
			}
		}
	}

	/**
	 * Clears the WavDataProcess singleton and releases the AudioRecorder singleton; both are
	 * shared with the other ring-making screens.
	 */
	private void reset() {
		WavDataProcess.getInstance().reset();
		AudioRecorder.getInstance().release();
	}

	public boolean hasSaved() {
		return mbSaved;
	}

	/**
	 * Message codes: 1 save started, 2 progress with an Integer in obj, 3 success, 4 failure with
	 * a String in obj.
	 */
	private class SaveHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// The dialog is created and shown only while mProgressDialog is null, and it
				// cannot be dismissed by Back; only its cancel button closes it.
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(getActivity());
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 旋转进度条
					mProgressDialog.setMessage(getResources().getString(R.string.savering)); // 设置内容
					mProgressDialog.setIndeterminate(false);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
							getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Stops the save in WavDataProcess before closing the dialog.
									WavDataProcess.getInstance().cancelSave();
									dialog.cancel();
								}
							});
					mProgressDialog.show();
				}

			}
				break;

			case 2: {
				if (mProgressDialog != null) {
					mProgressDialog.setProgress((Integer) (msg.obj));
				}
			}
				break;

			case 3: {
				if (mProgressDialog != null) {
					mProgressDialog.cancel();
				}
				// On success the name input and save button are hidden and the four follow-up
				// buttons are shown.
				mRingNameInput.setVisibility(View.GONE);
				mInstructionText.setText(R.string.save_ring_success);
				mSaveButton.setVisibility(View.GONE);
				mRemakeButton.setVisibility(View.VISIBLE);
				mLookButton.setVisibility(View.VISIBLE);
				mUploadButton.setVisibility(View.VISIBLE);
				mSetCurrentButton.setVisibility(View.VISIBLE);
				mbSaved = true;
				mMakeRingData = new MakeRingData();
				mMakeRingData.artist = "";
				mMakeRingData.name = mRingName;
				// Integer division drops the remainder, so for example 15800 becomes 15; the list
				// later shows this value as mm:ss.
				mMakeRingData.duration = WavDataProcess.getInstance().getProcessAudioSelDuration() / 1000;
				mMakeRingData.localPath = mRingLocalPath;
				Time now = new Time();
				now.setToNow();
				// Minute-precision timestamp; the edit-mode list shows it in the artist line of
				// each made ring.
				mMakeRingData.makeDate = now.format("%Y-%m-%d %H:%M");
				// 保存制作类型
				mMakeRingData.makeType = WavDataProcess.getInstance().getProcessType();
				// Appends to "make_ring_list", the list that EditModeAdapter reads by index.
				ModMgr.getUserListMgr().addRing(mMakeRingData, "make_ring_list");
				HashMap<String, String> eventClick = new HashMap<String, String>();
				// The save event name depends on process type 0 (recording) versus any other type,
				// and the duration is passed as the event value.
				if (WavDataProcess.getInstance().getProcessType() == 0) {
					CommonUtils.onUmengEventCT(getActivity(), "RECORD_RING_SAVE", eventClick, mMakeRingData.duration);
				}
				else {
					CommonUtils.onUmengEventCT(getActivity(), "EDIT_RING_SAVE", eventClick, mMakeRingData.duration);
				}

				// Processing state is cleared only after the duration and type have been read from
				// it above.
				reset();
			}
				break;

			case 4: {
				if (mProgressDialog != null) {
					mProgressDialog.cancel();
				}
				reset();
				// The failure text from the save is shown as-is, after the dialog is closed and
				// state is reset.
				String errorInfo = (String) msg.obj;
				Toast.makeText(getActivity(), errorInfo, Toast.LENGTH_LONG).show();
			}
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// A host that does not implement the listener fails here with a message naming the
			// activity.
			mListener = (OnRingSaveListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
			throw new ClassCastException(activity.toString() + " must implement OnRingSaveListener");
		}
	}

	public MakeRingSaveFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_makering_save, null);

		mRingNameInput = (EditText) rootView.findViewById(R.id.et_save_ring_name);
		// For any non-recording source the input is prefilled with the source audio's name.
		if (WavDataProcess.getInstance().getProcessType() != 0) {
			DDLog.i(TAG, "set ring name:" + WavDataProcess.getInstance().getLocalAudioName());
			mRingNameInput.setText(WavDataProcess.getInstance().getLocalAudioName());
		}
		mInstructionText = (TextView) rootView.findViewById(R.id.tv_save_instraction);
		ButtonClickListener buttonListener = new ButtonClickListener();
		mSaveButton = (Button) rootView.findViewById(R.id.btn_save);
		mSaveButton.setOnClickListener(buttonListener);
		mLookButton = (Button) rootView.findViewById(R.id.btn_look);
		mLookButton.setOnClickListener(buttonListener);
		mUploadButton = (Button) rootView.findViewById(R.id.btn_upload);
		mUploadButton.setOnClickListener(buttonListener);
		mRemakeButton = (Button) rootView.findViewById(R.id.btn_remake);
		mRemakeButton.setOnClickListener(buttonListener);
		mSetCurrentButton = (Button) rootView.findViewById(R.id.btn_set_current);
		mSetCurrentButton.setOnClickListener(buttonListener);

		// Created here on the UI thread, so handleMessage runs there and can touch the views.
		mSaveHandler = new SaveHandler();

		mbSaved = false;
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mSaveHandler != null) {
			// Drops queued save messages so none are handled after the fragment is destroyed.
			mSaveHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onStart() {
		// Only type 1 re-fills the name on each start, replacing what the user typed since the
		// view was created.
		if (WavDataProcess.getInstance().getProcessType() == 1) {
			DDLog.i(TAG, "set ring name:" + WavDataProcess.getInstance().getLocalAudioName());
			mRingNameInput.setText(WavDataProcess.getInstance().getLocalAudioName());
		}
		super.onStart();
	}

	/**
	 * Same as the upload button's logged-in path, but with no login check and no reset.
	 */
	public void showUploadringDialog() {
		if(mMakeRingData != null) {
			new RingUploadDialog(getActivity(), R.style.MelnoDexDialog, mMakeRingData).show();
		}
	}
}
