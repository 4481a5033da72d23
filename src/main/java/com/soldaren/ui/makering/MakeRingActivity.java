/*
 * Runs a step-by-step ringtone-making flow by swapping fragments into the R.id.details container.
 * The hosted fragments report back through the listener interfaces, and each callback maps to a
 * switchStep call. The step field holds the current step and is read by handleBackPress. That
 * method serves both the back key and the header button: it moves back a step, finishes, or asks
 * before discarding audio held by the WavDataProcess and AudioRecorder singletons. Fragments are
 * created on first use and reused afterwards, and the record fragment's stage is set before it is
 * shown.
 */
package com.soldaren.ui.makering;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.IMakeRingObserver;
import com.soldaren.player.AudioRecorder;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.util.WavDataProcess;

public class MakeRingActivity extends BaseFragmentActivity implements MakeRingTypeFragment.OnTypeSelectListener, MakeRingChooseMusicFragment.OnDecodeAudioListener,
		MakeRingSaveFragment.OnRingSaveListener, MakeRingRecordFragment.OnRingRecordListener{
	public static final int RESULT_JUMP_TO_MYRING = 100;

	private ImageButton backButton;
	private TextView headerText;

	/**
	 * Set by switchStep, or directly on the song_edit confirm path; handleBackPress decides what
	 * back does from it.
	 */
	private MakeRingStep step;

	/**
	 * Each fragment is created once in switchStep and kept, so its state survives moving between
	 * steps.
	 */
	private MakeRingTypeFragment typeFragment;
	private MakeRingChooseMusicFragment chooseMusicFragment;
	private MakeRingRecordFragment recordFragment; // 录音和编辑共用该fragment
	private MakeRingSaveFragment saveFragment;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make_ring);

		step = MakeRingStep.choose_type;

		backButton = (ImageButton) findViewById(R.id.backButton);
		headerText = (TextView) findViewById(R.id.header_text);
		headerText.setText(R.string.ringtone_diy);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// handle back press
				handleBackPress();
			}
		});

		// The type chooser is the first screen, and it also goes onto the back stack under the
		// header text.
		switchStep(MakeRingStep.choose_type);
	}

	@Override
	public void onDecodeAudio(boolean bOK) {
		// Only success comes through here; on failure the fragment shows its own toast, so the
		// song list stays in place.
		if (bOK) {
			switchStep(MakeRingStep.song_edit);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// handleBackPress always returns true, so the key is consumed and the default back action
		// never finishes the activity on its own.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return handleBackPress();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLookRing() {
		exitToMyRing();
	}

	@Override
	public void onRemakeRing() {
		switchStep(MakeRingStep.choose_type);
	}

	@Override
	public void onRingSave() {
		switchStep(MakeRingStep.save_ring);
	}

	@Override
	public void onTitleChange(String title) {
		headerText.setText(title);
	}

	@Override
	public void onTypeSelect(String type) {
		// Recording goes straight to the editor, while editing first picks a song; any other
		// string leaves the step unchanged.
		if (type.equals("record")) {
			switchStep(MakeRingStep.record_edit);
		} else if (type.equals("edit")) {
			switchStep(MakeRingStep.choose_song);
		}
	}

	/**
	 * Closes this screen, then posts an asynchronous OBSERVER_MAKE_RING notification whose caller
	 * invokes lookUserRing on the observer.
	 */
	private void exitToMyRing() {
		finish();

		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_MAKE_RING, new MessageManager.Caller<IMakeRingObserver>() {

			@Override
			public void call() {
				ob.lookUserRing();
			}
		});
	}

	private boolean handleBackPress() {
		switch (step) {
		case choose_song:
			switchStep(MakeRingStep.choose_type);
			break;
		case choose_type:
			finish();
			break;
		case record_edit:
		case song_edit:
			if (recordFragment != null) {
				// True means the fragment handled back within itself, so the activity does nothing
				// more.
				boolean within = recordFragment.doBackPressed();

				if (!within) {
					// A confirmation is shown only when audio exists; otherwise even song_edit
					// returns straight to the type chooser, not the song list.
					if (recordFragment.hasRecord()) {
						new AlertDialog.Builder(this).setMessage(

						step == MakeRingStep.record_edit ? R.string.record_quit_confirm : R.string.edit_quit_confirm)
								.setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.hint)
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Clears the shared audio data and recorder so the next
										// ring starts from empty.
										WavDataProcess.getInstance().reset();
										AudioRecorder.getInstance().release();

										recordFragment.reset();
										// From song editing, popping the last back-stack entry
										// reveals the song list again without a new transaction;
										// record editing goes to the type chooser instead.
										if (step.equals(MakeRingStep.song_edit)){
											step = MakeRingStep.choose_song;
											getSupportFragmentManager().popBackStack();
										} else {
											switchStep(MakeRingStep.choose_type);
										}

									}
								}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

									}

								}).show();
					} else {
						switchStep(MakeRingStep.choose_type);
					}
				} else {
					return true;
				}
			}
			break;
		case save_ring:
			// saveFragment is non-null here because only switchStep sets save_ring, and it creates
			// the fragment; a saved ring leaves at once, while an unsaved one asks first.
			if (!saveFragment.hasSaved()) {
				new AlertDialog.Builder(this).setMessage(R.string.record_quit_confirm).setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.hint).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								WavDataProcess.getInstance().reset();
								AudioRecorder.getInstance().release();
								switchStep(MakeRingStep.choose_type);
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}

						}).show();
			} else {
				finish();
			}

		default:
			break;
		}

		return true;
	}

	// 切换步骤
	@SuppressWarnings("incomplete-switch")
	private void switchStep(MakeRingStep toStep) {
		// The step is assigned before the switch, so even upload_ring, which places no fragment,
		// changes it.
		step = toStep;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		switch (toStep) {

		case choose_type:
			headerText.setText(R.string.ringtone_diy);
			if (typeFragment == null) {
				typeFragment = new MakeRingTypeFragment();
			}

			// Resets the shared fragment to the record stage so a later "record" choice does not
			// open in song-edit mode.
			if (recordFragment != null) {
				recordFragment.setStage(MakeRingRecordFragment.Stage.record);
			}

			transaction.replace(R.id.details, typeFragment);
			break;
		case record_edit:
			headerText.setText(R.string.record);
			if (recordFragment == null) {
				recordFragment = new MakeRingRecordFragment();
			}
			transaction.replace(R.id.details, recordFragment);
			break;
		case song_edit:
			headerText.setText(R.string.edit);
			if (recordFragment == null) {
				recordFragment = new MakeRingRecordFragment();
			}

			// Set on every entry because the same instance may last have been in the record stage.
			recordFragment.setStage(MakeRingRecordFragment.Stage.song_edit);
			transaction.replace(R.id.details, recordFragment);
			break;
		case save_ring:
			headerText.setText(R.string.ring_save);
			if (saveFragment == null) {
				saveFragment = new MakeRingSaveFragment();
			}
			transaction.replace(R.id.details, saveFragment);
			break;
		case choose_song:
			headerText.setText(R.string.choose_song);
			if (chooseMusicFragment == null) {
				chooseMusicFragment = new MakeRingChooseMusicFragment();
			}
			transaction.replace(R.id.details, chooseMusicFragment);
			break;
		// Only the header changes; the empty transaction is still pushed to the back stack.
		case upload_ring:
			headerText.setText(R.string.ring_upload);

			break;
		}

		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// Each entry is named by the header text just set, and forward steps always push, so the
		// stack grows as the user goes back and forth.
		transaction.addToBackStack(headerText.getText().toString());
		// Lets the switch run even after the activity state has been saved, for example from a
		// dialog or an async callback, at the cost of the transaction possibly not being restored.
		transaction.commitAllowingStateLoss();
	}

	public enum MakeRingStep {
		choose_type, choose_song, record_edit, song_edit, save_ring, upload_ring
	};

}
