/*
 * Drives the ringtone maker's record, pause, preview and trim screen, switching which controls are
 * visible according to the current Stage. onCreate registers this fragment with the shared
 * AudioRecorder, creates the PlaybackHandler and Timer, and starts a background thread that runs
 * the seek test and creates the MediaPlayer. onCreateView wires every button to
 * ControlClickListener, builds the RangeSeekBar and schedules a 500 ms tick. The trim selection is
 * kept both as fractions of the processed audio (startRate/endRate) and as seek-bar pixels
 * (startPos/endPos); applyStartRate/applyEndRate push a rate to the seek bar, WavDataProcess and
 * waveform together. Recorder, player and timer callbacks only post messages, and the handler
 * applies the view changes.
 */
package com.soldaren.ui.makering;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.base.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.player.AudioRecorder;
import com.soldaren.player.BasePlayer;
import com.soldaren.player.Recorder;
import com.soldaren.player.SeekTest;
import com.soldaren.ringtone.R;
import com.soldaren.util.WavDataProcess;
import com.soldaren.util.widget.Chronometer;
import com.soldaren.util.widget.RangeSeekBar;
import com.soldaren.util.widget.WaveformView;

import java.io.File;
import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

public class MakeRingRecordFragment extends Fragment implements Recorder.OnRecordStateChangedListener,
		Recorder.OnRecordDurationChangedListener,
		BasePlayer.OnCompletionListener,
		BasePlayer.OnStateChangedListener,
		BasePlayer.OnErrorListener,
		WaveformView.WaveformListener {
	private static final String TAG = "MakeRingRecordFragment";

	private View recControls, editControls, bottomControls;
	private Button leftButton, rightButton;
	private Chronometer recordChronometer;
	private WaveformView waveformView;
	private ViewGroup rangeSeekBarContainer;
	/**
	 * Values are pixels from 0 to the container width captured in onCreateView, so a thumb value
	 * divided by seekBarWidth gives a rate.
	 */
	RangeSeekBar<Integer> rangeSeekBar;
	private TextView instructionsText, recBubbleTips, playInstructionText, playEditInstructionText, editInstructionText;

	private Button setStartButton, setEndButton, adjustBackStartButton, adjustForwardStartButton, adjustBackEndButton, adjustForwardEndButton;
	private ImageButton recordButton, pauseButton, playButton, editButton, playEditButton;

	/**
	 * Fires every 500 ms and posts MSG_UPDATE_TIMER to refresh the chronometer; cancelled in
	 * onDestroy.
	 */
	private Timer timer;

	/**
	 * Selection start and end as fractions of the processed audio duration, from 0 to 1; the
	 * adjust and set branches clamp them so startRate never exceeds endRate.
	 */
	private float startRate = 0f;
	private float endRate = 1f;
	/**
	 * startPos/endPos are the selection in waveform/seek-bar pixels; seekMinValue/seekMaxValue are
	 * the last thumb values seen, used to tell which thumb moved; seekBarWidth is the divisor that
	 * turns a thumb value into a rate.
	 */
	private int startPos, endPos, seekMinValue, seekMaxValue, seekBarWidth;
	
	/**
	 * isPreListening becomes true when a preview is stopped and false when one starts, so
	 * set-start can still take the paused position.
	 */
	private boolean isRecording, isPlaying, isPreListening;
	private AudioRecorder audioRecorder;
	private final int minRecordSeconds = 5, sampleRate = 11025;
	/**
	 * Starts as nothing; onCreate turns nothing into record, so a stage given through setStage
	 * before onCreate is kept.
	 */
	private Stage stage = Stage.nothing;
	/**
	 * -1 means no limit; otherwise onRecordDurationChanged compares each reported recording
	 * duration against it.
	 */
	private int timeLimit = -1;//当前铃声可以使用的时长限制
	/**
	 * playStartMs/playEndMs bound the current preview in ms of the whole audio; playOffset is the
	 * ms at which the player's data source begins: 0 when the whole file is loaded, playStartMs
	 * when only a byte range is loaded.
	 */
	private int playStartMs, playEndMs, playOffset;
	private long touchDownTime;
	private float touchDownX;
	private MediaPlayer mediaPlayer;
	boolean hasPendingChange;
	
	private static final int MSG_PLAY_ERROR = 55;
	private static final int MSG_PLAYER_STATE = 56;
	private static final int MSG_UPDATE_TIMER = 57;
	private static final int MSG_RECORD_STATE = 58;
	private static final int MSG_RECORD_TIME_LIMIT = 59;
	
	/**
	 * Created in onCreate, so messages run on that thread's looper; every view change caused by
	 * the recorder, the player or the timer goes through it.
	 */
	private Handler handler;
	/**
	 * Written by the background seek-test thread; while false, playFrom loads the whole file and
	 * seeks instead of loading a byte range.
	 */
	private boolean canSeekAccurately;
	
	/**
	 * The host activity, cast in onAttach; receives title changes and the save request.
	 */
	private OnRingRecordListener ringRecordListener;
	
	public MakeRingRecordFragment(){
		
	}

	/**
	 * Called by the waveform view; refreshing only while recording or playing keeps the playback
	 * cursor moving and the end-of-range check running without invalidating an idle view.
	 */
	@Override
	public void waveformDraw() {
		if(isRecording || isPlaying){
			refreshWaveform();
		}
	}

	/**
	 * Stores where and when the touch began so waveformTouchEnd can tell a tap from a longer
	 * press.
	 */
	@Override
	public void waveformTouchStart(float x) {
		touchDownX = x;
		touchDownTime = System.currentTimeMillis();
	}

	@Override
	public void waveformTouchMove(float dx) {

	}

	/**
	 * A touch shorter than 300 ms counts as a tap. While playing, the tapped x becomes a time and
	 * the player seeks there if it lies inside the current preview window, else playback stops;
	 * when idle, playback starts from the tapped pixel.
	 */
	@Override
	public void waveformTouchEnd() {
		// if user clicks the waveform, start play from this point
		if (System.currentTimeMillis() - touchDownTime < 300) {
			if (isPlaying) {
				// Pixel to ms: width 1000 px, duration 20000 ms, x 250 gives 5000 ms.
				int seekMs = (int)(touchDownX / waveformView.getWidth() * WavDataProcess.getInstance().getProcessAudioDuration());
				if (seekMs >= playStartMs && seekMs < playEndMs) {
					// The player's position 0 corresponds to playOffset when only a byte range is
					// loaded, so the whole-audio time is shifted back by it.
					mediaPlayer.seekTo(seekMs - playOffset);
				} else {
					stopPlayback();
				}
			} else {
				playFrom((int)touchDownX);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DDLog.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// The limit arrives as the "timelimit" argument; without arguments it stays -1.
			timeLimit = args.getInt("timelimit", -1);
		}
		
		audioRecorder = AudioRecorder.getInstance();
		// Listeners are added to the shared recorder here and removed in onDestroy, so this
		// fragment hears only its own lifetime's events.
		audioRecorder.addStateChangedListener(this);
		audioRecorder.addDurationChangedListener(this);
		
		if(stage.equals(Stage.nothing)){
			stage = Stage.record;
		}
				
		handler = new PlaybackHandler();

		timer = new Timer();
		isPlaying = false;
		isRecording = false;
		startPos = 0;
		endRate = 1f;
		startRate = 0f;
		canSeekAccurately = false;
		// The seek test reads the activity's preferences off the main thread; until this thread
		// finishes, mediaPlayer is null and playFrom returns without playing.
		new Thread() {
			@Override
			public void run() {
				canSeekAccurately = SeekTest
						.CanSeekAccurately(getActivity().getPreferences(Context.MODE_PRIVATE));
				System.out
						.println("Seek test done, creating media player.");
				mediaPlayer = new MediaPlayer();
			};
		}.start();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		DDLog.d(TAG, "onCreateView");
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_makering_record,
				container, false);

		instructionsText = (TextView) rootView.findViewById(R.id.txt_instructions);

		recControls = rootView.findViewById(R.id.rec_controls);
		editControls = rootView.findViewById(R.id.edit_controls);
		ControlClickListener controlClickListener = new ControlClickListener();

		recordButton = (ImageButton) recControls.findViewById(R.id.btn_rec_record);
		recordButton.setOnClickListener(controlClickListener);
		pauseButton = (ImageButton) recControls.findViewById(R.id.btn_rec_pause);
		pauseButton.setOnClickListener(controlClickListener);
		playButton = (ImageButton) recControls.findViewById(R.id.btn_play);
		playInstructionText = (TextView) recControls.findViewById(R.id.tv_play_inst);
		playButton.setOnClickListener(controlClickListener);
		editButton = (ImageButton) recControls.findViewById(R.id.btn_edit);
		editInstructionText = (TextView) recControls.findViewById(R.id.tv_edit_inst);
		editButton.setOnClickListener(controlClickListener);
		
		playEditButton = (ImageButton) editControls.findViewById(R.id.btn_play_edit);
		playEditInstructionText = (TextView) editControls.findViewById(R.id.tv_play_edit_inst);
		playEditButton.setOnClickListener(controlClickListener);
		adjustBackStartButton = (Button) editControls.findViewById(R.id.ibtn_adjust_back_start);
		adjustBackStartButton.setOnClickListener(controlClickListener);
		adjustForwardStartButton = (Button) editControls.findViewById(R.id.ibtn_adjust_forward_start);
		adjustForwardStartButton.setOnClickListener(controlClickListener);
		adjustBackEndButton = (Button) editControls.findViewById(R.id.ibtn_adjust_back_end);
		adjustBackEndButton.setOnClickListener(controlClickListener);
		adjustForwardEndButton = (Button) editControls.findViewById(R.id.ibtn_adjust_forward_end);
		adjustForwardEndButton.setOnClickListener(controlClickListener);
		setEndButton = (Button) editControls.findViewById(R.id.ibtn_set_end);
		setEndButton.setOnClickListener(controlClickListener);
		setStartButton = (Button) editControls.findViewById(R.id.ibtn_set_start);
		setStartButton.setOnClickListener(controlClickListener);

		bottomControls = rootView.findViewById(R.id.bottom_control);
		leftButton = (Button) bottomControls.findViewById(R.id.btn_left);
		leftButton.setOnClickListener(controlClickListener);
		rightButton = (Button) bottomControls.findViewById(R.id.btn_right);
		rightButton.setOnClickListener(controlClickListener);
		

		// Record Chronometer
		recordChronometer = (Chronometer) rootView.findViewById(R.id.chronometer);
		recordChronometer.setVisibility(View.INVISIBLE);

		// Waveform
		waveformView = (WaveformView) rootView.findViewById(R.id.gauge_holder);
		waveformView.setVisibility(View.INVISIBLE);

		// 录音支持的提示
		recBubbleTips = (TextView) rootView.findViewById(R.id.tv_rec_bubble_tips);

		// The range spans the container's current width in pixels; endPos is only defaulted to
		// that width while it is 0, as after construction or onDestroy.
		rangeSeekBar = new RangeSeekBar<Integer>(0, container.getWidth(), getActivity());
		seekBarWidth = container.getWidth();
		if(endPos == 0){
			endPos = seekBarWidth;
		}
		seekMinValue = 0;
		seekMaxValue = container.getWidth();
		rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeChangeListener());
		rangeSeekBar.setNotifyWhileDragging(true); 
		rangeSeekBarContainer = (ViewGroup) rootView.findViewById(R.id.range_seek_bar);
		rangeSeekBarContainer.addView(rangeSeekBar);
		// Starts ticking immediately; the tick only posts a message so the chronometer is updated
		// on the handler's thread rather than the timer thread.
		timer.schedule(new TimerTask() {						
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_UPDATE_TIMER);
			}
		}, 0, 500);
		waveformView.setListener(this);
		waveformView.setWavDataProcess(WavDataProcess.getInstance());
		// Shows the controls for whatever stage is current, including one set through setStage.
		updateStageViews(stage);
		return rootView;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host must implement OnRingRecordListener; otherwise a ClassCastException naming the
		// activity is thrown at attach time instead of failing later at the first title change.
		try{
			ringRecordListener = (OnRingRecordListener) activity;
		}catch (ClassCastException e){
			e.printStackTrace();
			throw new ClassCastException(activity.toString() +
					" must implents OnRingRecordListener");
		}
	}


	@Override
	public void onDestroyView() {
		DDLog.d(TAG, "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		DDLog.d(TAG, "onStart");
		super.onStart();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		DDLog.d(TAG, "onStop");
		super.onStop();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		DDLog.d(TAG, "onDestroy");
		// Detaches from the shared recorder before stopping it, so the stop does not call back
		// into a destroyed fragment.
		if (audioRecorder != null) {
			audioRecorder.removeDurationChangedListener(this);
			audioRecorder.removeStateChangedListener(this);
			audioRecorder.stop();
		}
		endRate = 1f;
		startRate = 0f;
		startPos = 0;
		endPos = 0;
		timer.cancel();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		// Releases the shared processed-audio data and drops pending handler messages so no queued
		// tick or recorder message touches views after destruction.
		WavDataProcess.getInstance().release();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Animates the waveform into its paused look by calling refreshWaveform once per frame. If
	 * more data exists than recordDataLen, the amplitude index walks from the starting block back
	 * to 0 in about five steps: with 61025 bytes and a block size of 1000, the index goes 50, 40,
	 * 30, 20, 10, 0. Otherwise the lit width grows from its current share to the full width over
	 * six frames.
	 */
	public void showPauseAnimation(){
		DDLog.v(TAG, "pauseAnimationDraw in");
		waveformView.setDrawState(WaveformView.DrawState.animation);
		long processDataLen = WavDataProcess.getInstance().getTotalDataLen();
		int recordDataLen = 11025;
		if(processDataLen > recordDataLen){//当前录音文件的长度超过点亮的白色部分,则只需要动画精确到5个step
			int startAmpliIndex = ((int)processDataLen - recordDataLen) / WavDataProcess.getInstance().getBlockBufferSize();
			// 步长至少为1
			float step = Math.max(startAmpliIndex / 5f, 1f);
			int currentAmpliIndex = startAmpliIndex;
			while(currentAmpliIndex >= 0){
				waveformView.setAniParameters(waveformView.getWidth(), currentAmpliIndex);
				// A remainder smaller than one step jumps straight to 0: starting at 23 with step
				// 4.6 gives 23, 18, 13, 8, 3, then 0.
				if(currentAmpliIndex < step && currentAmpliIndex > 0){//最后一步直接回到起点
					waveformView.setAniParameters(waveformView.getWidth(), 0);
					refreshWaveform();
					break;
				}
				refreshWaveform();
				currentAmpliIndex = (int)(currentAmpliIndex - step);
			}
		}
		else{//当前录音文件的长度没有超过点亮的白色范围，需要控制白色部分的收缩
			// Lit width is proportional to the data length: 5512 bytes on a 500 px view gives
			// about 250 px, so delta is 50 and the frames are 250, 300, ... 500.
			float backgroundWidth = waveformView.getWidth() * ((float)processDataLen / recordDataLen);
			float delta = (waveformView.getWidth() - backgroundWidth) / 5;
			for (int i = 0; i <= 5; i++) {
				waveformView.setAniParameters(backgroundWidth + i * delta, 0);
				refreshWaveform();
			}
		}
		waveformView.setDrawState(WaveformView.DrawState.rec_pause);
		DDLog.v(TAG, "pauseAnimationDraw out");
	}

	/**
	 * Reverses the pause animation before recording resumes: with little data the lit width
	 * shrinks from full in five frames by (width - backgroundWidth)/5 each; otherwise the
	 * amplitude index climbs from 0 to the starting block in steps of at least 1 (0, 10, ... 50
	 * for a start of 50), then the draw state returns to recording.
	 */
	public void showResemeRecordAnimation(){
		DDLog.v(TAG, "recordAnimationDraw in");
		waveformView.setDrawState(WaveformView.DrawState.animation);
		long processDataLen = WavDataProcess.getInstance().getTotalDataLen();
		int recordDataLen = 11025;
		if(processDataLen < recordDataLen){
			float backgroundWidth = (float)processDataLen / recordDataLen * waveformView.getWidth();
			float delta = (waveformView.getWidth() - backgroundWidth) / 5;
			for(int i = 0; i < 5; i++){
				waveformView.setAniParameters(waveformView.getWidth() - i* delta, 0);
				refreshWaveform();
			}
		}
		else{
			int startAmpliIndex = (int)((processDataLen - recordDataLen) / WavDataProcess.getInstance().getBlockBufferSize());
			// 步长至少为1
			float step = Math.max(startAmpliIndex / 5f, 1f);
			int currentAmpliIndex = 0;
			while(currentAmpliIndex <= startAmpliIndex){
				waveformView.setAniParameters(waveformView.getWidth(), currentAmpliIndex);
				refreshWaveform();
				currentAmpliIndex = (int)(currentAmpliIndex + step);
			}
		}
		waveformView.setDrawState(WaveformView.DrawState.recording);
		DDLog.v(TAG, "recordAnimationDraw out");
	}

	/**
	 * While playing, maps the whole-audio position to a cursor pixel: 7500 ms of 30000 ms on a 600
	 * px view gives 150 px. This check is what ends a preview at playEndMs, because the player
	 * itself runs to the end of its data source.
	 */
	private void refreshWaveform(){
		if (isPlaying) {
			int pos = mediaPlayer.getCurrentPosition() + playOffset;
			int lpos = (int) (((float)pos / (float)WavDataProcess.getInstance()
							.getProcessAudioDuration())
							* waveformView.getWidth());
			waveformView.setPlayback(lpos);
			if (pos >= playEndMs) {
				stopPlayback();
			}
		}
		waveformView.invalidate();
	}

	/**
	 * All possible internal states.
	 */
	public enum Stage {
		record,recording, rec_pause, edit,song_edit,nothing
	}

	/**
	 * onTitleChange receives the localized title for each stage; onRingSave is called from the
	 * right-hand bottom button after any preview is stopped.
	 */
	public interface OnRingRecordListener{
		void onTitleChange(String title);
		void onRingSave();
	}

	/**
	 * Restores the full selection and zeroes the chronometer before a fresh take; endPos comes
	 * from the seek bar's absolute maximum, so the seek bar must already exist.
	 */
	public void reset(){
		endRate = 1f;
		startRate = 0f;
		startPos = 0;
		endPos = rangeSeekBar.getAbsoluteMaxValue();
		recordChronometer.setDuration(0);
	}

	/**
	 * Only stores the stage; views follow at the next updateStageViews, such as the one in
	 * onCreateView.
	 */
	public void setStage(Stage stage){
		this.stage = stage;
	}

	/** Leaves the edit stage for the paused one with the whole take selected again. */
	private void discardEdit() {
		showRecordPauseStage();
		endRate = 1f;
		startRate = 0f;
		startPos  = 0;
		endPos = waveformView.getWidth();
		// Both calls pass true so a running preview stops before the selection jumps back to the
		// full range.
		applyEndRate(true);
		applyStartRate(true);
	}

	/**
	 * Applies the paused layout directly and sets stage to rec_pause; unlike updateStageViews it
	 * leaves the play and edit buttons' visibility as it was.
	 */
	private void showRecordPauseStage(){
		recControls.setVisibility(View.VISIBLE);
		editControls.setVisibility(View.INVISIBLE);
		instructionsText.setVisibility(View.INVISIBLE);
		bottomControls.setVisibility(View.VISIBLE);
		rangeSeekBarContainer.setVisibility(View.INVISIBLE);
		recBubbleTips.setVisibility(View.INVISIBLE);
		waveformView.setVisibility(View.VISIBLE);
		waveformView.setDrawState(WaveformView.DrawState.rec_pause);
		refreshWaveform();

		leftButton.setText(R.string.delete);
		rightButton.setText(R.string.ring_save);
		stage = Stage.rec_pause;
		ringRecordListener.onTitleChange(getResources().getString(R.string.pause));
	}

	class ControlClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();

			// When the recorder is not paused, a fresh take begins: recorder data, processed data
			// and selection are cleared first. When paused, any preview stops, the resume
			// animation runs and recording continues on the same take. Both paths end in the
			// recording stage.
			if (id == R.id.btn_rec_record) {
				if(!AudioRecorder.getInstance().getRecordState().equals(Recorder.MediaState.Pause)){
					AudioRecorder.getInstance().clear();
					WavDataProcess.getInstance().reset();
					reset();
					audioRecorder.start();
					StatisticsHelper.onEvent(getActivity(),"RECORD_RING");
				}
				else{//暂停后继续录音
					if(isPlaying){
						stopPlayback();
					}
					showResemeRecordAnimation();
					audioRecorder.resume();
				}
				updateStageViews(Stage.recording);
				isRecording = true;
				refreshWaveform();

			} else if (id == R.id.btn_rec_pause) {
				audioRecorder.pause();
				updateStageViews(Stage.rec_pause);
				isRecording = false;
				showPauseAnimation();
				
			} else if (id == R.id.btn_edit) {
				updateStageViews(Stage.edit);
				refreshWaveform();
			} else if (id == R.id.btn_play) {
				// playFrom stops a running preview instead of starting one, so isPlaying
				// afterwards tells which draw state applies.
				playFrom(startPos);
				waveformView.setDrawState(isPlaying ?
						WaveformView.DrawState.listen_play : WaveformView.DrawState.listen_pause);
			} else if (id == R.id.btn_left) {
				// The left button means delete in rec_pause, restore in edit and back in
				// song_edit; each asks for confirmation and cancel does nothing.
				if(stage.equals(Stage.rec_pause)){
					new AlertDialog.Builder(getActivity())
							.setMessage(R.string.delete_record_confirm)
							.setTitle(R.string.hint)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setNegativeButton(R.string.cancel, null)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which){
									// Drops the take and its processed data and returns to the
									// record stage before leaving this fragment.
									AudioRecorder.getInstance().release();
									WavDataProcess.getInstance().reset();
									stage = Stage.record;
									getFragmentManager().popBackStack();
								}
							}).show();
				}
				else if(stage.equals(Stage.edit)){
					new AlertDialog.Builder(getActivity())
							.setMessage(getResources().getString(R.string.delete_modify_confirm))
							.setTitle(R.string.hint)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setNegativeButton(R.string.cancel, null)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									discardEdit();
								}

							}).show();
				}
				else if(stage.equals(Stage.song_edit)){
					new AlertDialog.Builder(getActivity())
							.setMessage(R.string.edit_quit_confirm)
							.setTitle(R.string.hint)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setNegativeButton(R.string.cancel, null)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which){
									AudioRecorder.getInstance().release();
									WavDataProcess.getInstance().reset();
									getFragmentManager().popBackStack();
								}
							}).show();
				}

			} else if (id == R.id.btn_right) {
				if (isPlaying) {
					stopPlayback();
				}
				ringRecordListener.onRingSave();
			} else if (id == R.id.btn_play_edit) {
				playFrom(startPos);
				waveformView.setDrawState(isPlaying ?
						WaveformView.DrawState.edit_play : WaveformView.DrawState.edit_pause);
			}
			//adjust forward index
			else if (id == R.id.ibtn_adjust_forward_start || id == R.id.ibtn_adjust_forward_end) {
				if (isPlaying) {
					stopPlayback();
				}

				int dur = WavDataProcess.getInstance().getProcessAudioDuration();
				// Returns early when no duration is known, since the step fraction divides by it.
				if (dur == 0) {
					return;
				}
				if (rangeSeekBar.getFocusThumb().equals(RangeSeekBar.Thumb.MIN)) {
					startRate -= (float)getAdjustStep() / dur;
					if (startRate < 0) {
						startRate = 0;
					}
					applyStartRate(true);
					DDLog.d(TAG, "forward_adjust, new min value:" + startRate);
				} else {
					endRate -= (float)getAdjustStep() / dur;
					if (endRate <= startRate) {
						endRate = startRate;
					}
					applyEndRate(true);
					DDLog.d(TAG, "forward_adjust, new max value:" + endRate);
				}
				refreshWaveform();
			}//adjust backward index
			else if (id == R.id.ibtn_adjust_back_start || id == R.id.ibtn_adjust_back_end) {
				if (isPlaying) {
					stopPlayback();
				}
				int dur = WavDataProcess.getInstance().getProcessAudioDuration();
				if (dur == 0) {
					return;
				}
				if (rangeSeekBar.getFocusThumb().equals(RangeSeekBar.Thumb.MIN)) {
					startRate += (float)getAdjustStep() / dur;
					if (startRate >= endRate) {
						startRate = endRate;
					}
					applyStartRate(true);
					DDLog.i(TAG, "back_adjust, new max value:" + endRate);
				} else {
					endRate += (float)getAdjustStep() / dur;
					if (endRate > 1f) {
						endRate = 1f;
					}
					applyEndRate(true);
					DDLog.i(TAG, "back_adjust, new max value:" + endRate);
				}
				refreshWaveform();
			}
			// set button pressed
			else if (id == R.id.ibtn_set_end) {
				// Acts only during a preview: playback is paused first, then its position plus
				// playOffset becomes the end fraction, clamped to between startRate and 1; false
				// is passed because playback is already stopped.
				if (isPlaying) {
					if (mediaPlayer != null) {
						stopPlayback();
						int dur = WavDataProcess.getInstance().getProcessAudioDuration();
						int curPos = playOffset + mediaPlayer.getCurrentPosition();
						if (dur != 0) {
							endRate = (float) curPos / dur;
							DDLog.d(TAG, "curpos:" + curPos + " duration:" + dur + " set_end:" + endRate);
							if (endRate > 1f) {
								endRate = 1f;
							}
							if (endRate <= startRate) {
								endRate = startRate;
							}
							applyEndRate(false);
						}
					}
				}
				refreshWaveform();
			} else if (id == R.id.ibtn_set_start) {
				// Also works after a preview was stopped (isPreListening), so the paused position
				// can become the start; playback is left running and the fraction is clamped to
				// endRate.
				if (isPlaying || isPreListening) {
					if (mediaPlayer != null) {
						int dur = WavDataProcess.getInstance().getProcessAudioDuration();
						int curPos = playOffset + mediaPlayer.getCurrentPosition();
						if (dur != 0) {
							startRate = (float) curPos / dur;
							if (startRate >= endRate) {
								startRate = endRate;
							}
							DDLog.d(TAG, "curpos:" + curPos + " duration:" + dur + "  nor_start:" + startRate);
							applyStartRate(false);
						}
					}
				}
				refreshWaveform();
			}
		}
	}
	
	/**
	 * Records the stage and sets visibility, waveform draw state, bottom labels and title for it;
	 * needs the views from onCreateView and the attached listener. The nothing stage changes no
	 * views.
	 */
	private void updateStageViews(Stage stage){
		this.stage = stage;
		switch (stage) {
		case edit:
			editControls.setVisibility(View.VISIBLE);
			recControls.setVisibility(View.INVISIBLE);

			bottomControls.setVisibility(View.VISIBLE);
			rangeSeekBarContainer.setVisibility(View.VISIBLE);
			instructionsText.setVisibility(View.INVISIBLE);
			recBubbleTips.setVisibility(View.INVISIBLE);

			waveformView.setVisibility(View.VISIBLE);
			waveformView.setDrawState(WaveformView.DrawState.edit_pause);

			leftButton.setText(R.string.restore);
			rightButton.setText(R.string.ring_save);
			ringRecordListener.onTitleChange(getResources().getString(R.string.edit));
			break;
		case song_edit:
			editControls.setVisibility(View.VISIBLE);
			recControls.setVisibility(View.INVISIBLE);

			bottomControls.setVisibility(View.VISIBLE);
			rangeSeekBarContainer.setVisibility(View.VISIBLE);
			instructionsText.setVisibility(View.INVISIBLE);
			recBubbleTips.setVisibility(View.INVISIBLE);
			recordChronometer.setVisibility(View.VISIBLE);

			waveformView.setVisibility(View.VISIBLE);
			waveformView.setDrawState(WaveformView.DrawState.edit_pause);

			leftButton.setText(R.string.back);
			rightButton.setText(R.string.ring_save);
			ringRecordListener.onTitleChange(getResources().getString(R.string.edit));
			break;
		case record:
			recControls.setVisibility(View.VISIBLE);
			editControls.setVisibility(View.INVISIBLE);

			playButton.setVisibility(View.INVISIBLE);
			playInstructionText.setVisibility(View.INVISIBLE);
			playEditInstructionText.setVisibility(View.INVISIBLE);
			editInstructionText.setVisibility(View.INVISIBLE);
			editButton.setVisibility(View.INVISIBLE);

			rangeSeekBarContainer.setVisibility(View.INVISIBLE);
			instructionsText.setVisibility(View.VISIBLE);
			bottomControls.setVisibility(View.INVISIBLE);
			recBubbleTips.setVisibility(View.VISIBLE);

			waveformView.setVisibility(View.INVISIBLE);
			ringRecordListener.onTitleChange(getResources().getString(R.string.record));
			break;
		case recording:
			recControls.setVisibility(View.VISIBLE);
			editControls.setVisibility(View.INVISIBLE);

			playButton.setVisibility(View.INVISIBLE);
			playInstructionText.setVisibility(View.INVISIBLE);
			playEditInstructionText.setVisibility(View.INVISIBLE);
			editInstructionText.setVisibility(View.INVISIBLE);
			editButton.setVisibility(View.INVISIBLE);

			rangeSeekBarContainer.setVisibility(View.INVISIBLE);
			instructionsText.setVisibility(View.INVISIBLE);
			bottomControls.setVisibility(View.INVISIBLE);
			recBubbleTips.setVisibility(View.INVISIBLE);

			waveformView.setVisibility(View.VISIBLE);
			waveformView.setDrawState(WaveformView.DrawState.recording);
			ringRecordListener.onTitleChange(getResources().getString(R.string.recording));
			break;
		case rec_pause:
			recControls.setVisibility(View.VISIBLE);
			editControls.setVisibility(View.INVISIBLE);
			instructionsText.setVisibility(View.INVISIBLE);
			bottomControls.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.VISIBLE);
			playInstructionText.setVisibility(View.VISIBLE);
			playEditInstructionText.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.VISIBLE);
			editInstructionText.setVisibility(View.VISIBLE);
			rangeSeekBarContainer.setVisibility(View.INVISIBLE);
			recBubbleTips.setVisibility(View.INVISIBLE);
			waveformView.setVisibility(View.VISIBLE);
			waveformView.setDrawState(WaveformView.DrawState.rec_pause);


			leftButton.setText(R.string.delete);
			rightButton.setText(R.string.ring_save);
			ringRecordListener.onTitleChange(getResources().getString(R.string.pause));
			break;
		default:
			break;
		}
	}

	/**
	 * Called while a thumb is dragged as well as on release. Each changed thumb is found by
	 * comparing with the last seen values and converted to a rate: width 720 with the max thumb at
	 * 540 gives endRate 0.75. The chronometer then shows the selected seconds: 60000 ms with 0.25
	 * to 0.75 gives 30.
	 */
	private class RangeChangeListener implements RangeSeekBar.OnRangeSeekBarChangeListener<Integer>
	{
		@Override
		public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
			updateAdjustButtons();

			if(maxValue.intValue() != seekMaxValue || minValue.intValue() != seekMinValue){
				DDLog.d(TAG, "min:" + minValue + " max:" + maxValue);

				if (isPlaying) {
					stopPlayback();
				}

				if(maxValue.intValue() != seekMaxValue){
					seekMaxValue = maxValue;
					endRate = (float)seekMaxValue/(float)seekBarWidth;
					WavDataProcess.getInstance().setEndRate(endRate);
					endPos = maxValue;
					waveformView.setEndPos(seekMaxValue);
					refreshWaveform();
				}
				if(minValue.intValue() != seekMinValue){
					seekMinValue = minValue;
					startRate = (float)seekMinValue/(float)seekBarWidth;
					WavDataProcess.getInstance().setBeginRate(startRate);
					startPos = minValue;
					waveformView.setStartPos(seekMinValue);
					refreshWaveform();
				}
				
				recordChronometer.setDuration((long)(WavDataProcess.getInstance().getProcessAudioDuration() / 1000f * (endRate - startRate)));
			}
		}
	}

	/**
	 * Applies, on the thread that created it, the view changes posted by the timer, recorder and
	 * player callbacks.
	 */
	class PlaybackHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_UPDATE_TIMER: {
					// While recording the chronometer shows total seconds; otherwise it shows the
					// selected length, e.g. rates 0.2 to 0.7 of a 40000 ms take give 0.5 × 40 = 20
					// s. The duration is divided by 1000 in integers before the multiplication.
					if (stage.equals(Stage.recording)) {
						recordChronometer.setDuration(WavDataProcess.getInstance().getProcessAudioDuration() / 1000);
					}
					else {
						int selectedTime = (int) ((endRate - startRate) * (WavDataProcess.getInstance().getProcessAudioDuration() / 1000));
						if (isPlaying && mediaPlayer != null) {
							long curPlayPos = mediaPlayer.getCurrentPosition();
							// With the whole file loaded the player position is absolute, so
							// playStartMs is subtracted to count from the preview start; a loaded
							// byte range already starts at 0 there.
							if(playOffset==0)
								curPlayPos = curPlayPos - playStartMs;

							DDLog.d(TAG, "cur play pos:" + curPlayPos);
							recordChronometer.setCurPosAndDuration((int)(curPlayPos / 1000f), selectedTime);
						} else {
							recordChronometer.setDuration(selectedTime);
						}
					}
				}
				break;

				case MSG_RECORD_STATE:{
					// The displayed state is read from the recorder when the message is handled,
					// not from when it was posted.
					AudioRecorder recorder = (AudioRecorder)msg.obj;
					if(recorder != null) {
						Recorder.MediaState state = recorder.getRecordState();
						switch (state) {
							case Start:
								recordChronometer.setVisibility(View.VISIBLE);
								pauseButton.setVisibility(View.VISIBLE);
								recordButton.setVisibility(View.INVISIBLE);
								break;
							case Stop:
								pauseButton.setVisibility(View.INVISIBLE);
								recordButton.setVisibility(View.VISIBLE);
								break;
							case Error:
								// On a recorder error the take is paused so the user can keep what
								// was recorded, and the buttons return to the record state.
								pauseButton.setVisibility(View.INVISIBLE);
								recordButton.setVisibility(View.VISIBLE);
								if (audioRecorder != null)
									audioRecorder.pause();
								Toast.makeText(getActivity(), R.string.record_right_error, Toast.LENGTH_LONG).show();
								break;
							case Pause:
								pauseButton.setVisibility(View.INVISIBLE);
								recordButton.setVisibility(View.VISIBLE);
								break;
						}
					}
				}break;

				case MSG_PLAY_ERROR:{
					DDLog.d(TAG, "wavplayer play error");
					Toast.makeText(getActivity(), R.string.play_error, Toast.LENGTH_SHORT).show();
					// Re-shows the play controls so another preview can be tried after a player
					// error.
					playEditButton.setVisibility(View.VISIBLE);
					playButton.setVisibility(View.VISIBLE);
					playInstructionText.setVisibility(View.VISIBLE);
					playEditInstructionText.setVisibility(View.VISIBLE);
				}break;

				case MSG_RECORD_TIME_LIMIT:{
					//达到了时间限制,需要将录音停住
					audioRecorder.pause();
					updateStageViews(Stage.rec_pause);
					isRecording = false;
					showPauseAnimation();
				}break;

				default:{
					break;
				}
			}
		}
	}

	/**
	 * Returns the ms moved per adjust press, growing with the take's length so long takes need
	 * fewer presses: over 3 min 500, over 2 min 400, over 1 min 300, over 30 s 200, over 10 s 100,
	 * over 5 s 50, else 25. The bounds are strict, so exactly 60000 ms gives 200.
	 */
	private int getAdjustStep() {
		int dur = WavDataProcess.getInstance().getProcessAudioDuration();
		if (dur > 3 * 60 * 1000) {
			return 500;
		} else if (dur > 2 * 60 * 1000) {
			return 400;
		} else if (dur > 1 * 60 * 1000) {
			return 300;
		} else if (dur > 30 * 1000) {
			return 200;
		} else if (dur > 10 * 1000) {
			return 100;
		} else if (dur > 5 * 1000) {
			return 50;
		} else {
			return 25;
		}
	}

	/**
	 * Toggles playback from a waveform pixel; synchronized on the fragment, as is stopPlayback.
	 * The end depends on where pos falls: width 600, 30000 ms, selection 120 to 480 px; pos 60
	 * plays 3000 to 6000 ms (up to the selection), pos 300 plays 15000 to 24000, pos 540 plays
	 * 27000 to 30000.
	 */
	private synchronized void playFrom(int pos) {
		if (isPlaying) {
			stopPlayback();
			return;
		}
		isPreListening = false;
		if (mediaPlayer == null)
			return;
		try {
			int duration = WavDataProcess.getInstance().getProcessAudioDuration();
			playStartMs = (int) (((float)pos / waveformView.getWidth())* duration);
			if (pos < startPos) {
				playEndMs = (int) ((float) startPos / (float) waveformView.getWidth()* duration);
			} else if (pos > endPos) {
				playEndMs = duration;
			} else {
				playEndMs = (int) ((float) endPos / (float) waveformView.getWidth()* duration);
			}
			// Reset first so every full-file path below leaves the offset at 0.
			playOffset = 0;
			int offset = WavDataProcess.getInstance().getByteOffset(playStartMs);
			int end = WavDataProcess.getInstance().getByteOffset(playEndMs);

			File file = new File(WavDataProcess.getInstance().getProcessAudioPath());
			// Without an accurate seek, or with either byte offset negative, the whole file is
			// loaded and seekTo is used instead.
			if (canSeekAccurately == false
					|| offset < 0 || end < 0) {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(WavDataProcess.getInstance().getProcessAudioPath());
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.prepare();
			} else  {
				try {
					mediaPlayer.reset();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					@SuppressWarnings("resource")
					FileInputStream stream = new FileInputStream(file
							.getAbsolutePath());
					// Only the bytes between the two offsets are handed to the player, so its
					// position 0 is playStartMs.
					mediaPlayer.setDataSource(stream.getFD(), (long) offset,
							(long) (end - offset));
					mediaPlayer.prepare();
					playOffset = playStartMs;
				} catch (Exception e) {
					// Any failure with the byte range falls back to loading the whole file.
					System.out.println("Exception trying to play file subset");
					mediaPlayer.reset();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.setDataSource(file.getAbsolutePath());
					mediaPlayer.prepare();
					playOffset = 0;
				}
			}

			// When the player reaches the end of its data, the preview is stopped the same way as
			// by the user.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public synchronized void onCompletion(MediaPlayer mp) {
					stopPlayback();
				}
			});

			isPlaying = true;
			playInstructionText.setText(R.string.pause);
			playEditInstructionText.setText(R.string.pause);
			// Only the full-file source needs a seek; a byte range already starts at playStartMs.
			if (playOffset == 0) {
				mediaPlayer.seekTo(playStartMs);
			}
			mediaPlayer.start();
			// Draws the cursor at once; after this, cursor movement and the stop at playEndMs come
			// from refreshWaveform calls.
			refreshWaveform();
			updatePlayButtons();
		} catch (Exception e) {
			// Any failure in loading or starting shows an error dialog; both buttons only close
			// it.
			new AlertDialog.Builder(getActivity())
					.setMessage(R.string.play_error)
					.setTitle(R.string.hint)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which){

						}
					}).show();
		}

	}

	/**
	 * Pauses rather than stops, so the set-start and set-end buttons can still read the player
	 * position; -1 hides the playback cursor.
	 */
	private synchronized void stopPlayback() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		waveformView.setPlayback(-1);
		isPlaying = false;
		isPreListening = true;
		playInstructionText.setText(R.string.pre_listen);
		playEditInstructionText.setText(R.string.pre_listen);
		updatePlayButtons();
	}
	
	/**
	 * Enables only the pair of adjust buttons for the thumb that has focus, matching the thumb the
	 * adjust branches move.
	 */
	private void updateAdjustButtons() {
		if (rangeSeekBar.getFocusThumb().equals(RangeSeekBar.Thumb.MIN)) {//adjust start
			adjustBackStartButton.setEnabled(true);
			adjustForwardStartButton.setEnabled(true);
			adjustBackEndButton.setEnabled(false);
			adjustForwardEndButton.setEnabled(false);
		} else {
			adjustBackStartButton.setEnabled(false);
			adjustForwardStartButton.setEnabled(false);
			adjustBackEndButton.setEnabled(true);
			adjustForwardEndButton.setEnabled(true);
		}
	}
	
	private void updatePlayButtons() {
		if (isPlaying) {
			playButton.setImageResource(R.drawable.btn_rec_play_pause_states);
			playEditButton.setImageResource(R.drawable.btn_rec_play_pause_states);
		} else {
			playButton.setImageResource(R.drawable.btn_rec_play_states);
			playEditButton.setImageResource(R.drawable.btn_rec_play_states);
		}
	}

	/**
	 * The rate is pushed to the seek bar and startPos is read back from it, so the pixel position
	 * matches the rate; stopPlayer lets set-start keep a preview running.
	 */
	private void applyStartRate(boolean stopPlayer) {
		if (isPlaying && stopPlayer) {
			stopPlayback();
		}
		rangeSeekBar.setNormalizedMinValue(startRate);
		WavDataProcess.getInstance().setBeginRate(startRate);
		startPos = rangeSeekBar.getSelectedMinValue();
		waveformView.setStartPos(startPos);
		updateAdjustButtons();
	}
	
	/**
	 * Same as applyStartRate for the selection end.
	 */
	private void applyEndRate(boolean stopPlayer) {
		if (isPlaying && stopPlayer) {
			stopPlayback();
		}
		rangeSeekBar.setNormalizedMaxValue(endRate);
		WavDataProcess.getInstance().setEndRate(endRate);
		endPos = rangeSeekBar.getSelectedMaxValue();
		waveformView.setEndPos(endPos);
		updateAdjustButtons();
	}

	/**
	 * Returns true when the back press was consumed: in edit it discards the trim and stays on
	 * this screen. Every other stage returns false so the host handles it; song_edit stops any
	 * preview first.
	 */
	public boolean doBackPressed(){
		DDLog.i(TAG, "doBackPressed in " + stage.toString());
		boolean retVal = false;
		switch (stage){
			case edit:{
				discardEdit();
				retVal = true;
			} break;
			case nothing:
			case record:
			case recording:
			case rec_pause:{
				retVal = false;
			} break;
			case song_edit:{
				stopPlayback();
				retVal = false;
			} break;
		}

		return retVal;
	}

	/**
	 * True in every stage except record, including nothing.
	 */
	public boolean hasRecord(){
		return !(stage == Stage.record);
	}

	@Override
	public boolean onError(BasePlayer player, int error, int errType) {
		// Only posts a message so the toast and button changes happen on the handler's thread.
		handler.sendEmptyMessage(MSG_PLAY_ERROR);
		return false;
	}

	@Override
	public void onCompletion(BasePlayer player) {

	}

	@Override
	public void onStateChanged(BasePlayer player) {
		Message msg = new Message();
		msg.what = MSG_PLAYER_STATE;
		msg.obj = player;
		handler.sendMessage(msg);
	}

	@Override
	public void onRecordDurationChanged(Recorder recorder, long duration) {
		DDLog.d(TAG, "timelimit:" + timeLimit + "record duration:" + duration);
		if(timeLimit != -1){
			// Fires once the duration exceeds timeLimit - 1: with a limit of 30, a reported 30
			// triggers the pause.
			if(duration > (timeLimit - 1)) {
				handler.sendMessage(handler.obtainMessage(MSG_RECORD_TIME_LIMIT));
			}
		}
	}

	@Override
	public void onRecordStateChanged(Recorder recorder, Recorder.MediaState state) {
		DDLog.d(TAG, "record state changed:" + state);
		// Passes the recorder rather than the state; the handler reads the state itself when the
		// message runs.
		Message msg = new Message();
		msg.what = MSG_RECORD_STATE;
		msg.obj = recorder;
		handler.sendMessage(msg);
	}
}
