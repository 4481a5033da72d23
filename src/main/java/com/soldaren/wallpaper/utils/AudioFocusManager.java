/*
 * Requests and releases transient audio focus on the music stream, and turns focus changes into
 * start and pause calls on a caller-supplied listener. The system AudioManager and the focus
 * listener are both created on the first request and then reused. Later requests therefore keep
 * the listener from the first call. Release abandons focus only after a request has built both
 * objects.
 */
package com.soldaren.wallpaper.utils;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusManager {
	private Context context;
	private AudioManager audioManager;
	private AudioManager.OnAudioFocusChangeListener focusChangeListener;

	public AudioFocusManager(Context context) {
		this.context = context;
	}

	public void releaseTheAudioFocus() {
		if (audioManager != null && focusChangeListener != null) {
			audioManager.abandonAudioFocus(focusChangeListener);
		}
	}

	/**
	 * With no context it returns AUDIOFOCUS_REQUEST_FAILED and never contacts the system;
	 * otherwise it returns the AudioManager's result code.
	 */
	public int requestTheAudioFocus(final AudioListener audioListener) {
		if (context == null) {
			return AudioManager.AUDIOFOCUS_REQUEST_FAILED;
		}
		if (audioManager == null) {
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}
		// Built only once, so it goes on calling the audioListener from the first request; every
		// loss kind pauses and every gain kind starts.
		if (focusChangeListener == null) {
			focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
				@Override
				public void onAudioFocusChange(int focuschange) {
					switch (focuschange) {
						case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
						case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
						case AudioManager.AUDIOFOCUS_LOSS:
							if (audioListener != null) {
								audioListener.pause();
							}
							break;
						case AudioManager.AUDIOFOCUS_GAIN:
						case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
						case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
							if (audioListener != null) {
								audioListener.start();
							}
							break;
						default:
							break;
					}
				}
			};
		}

		return audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	}

	public interface AudioListener {
		void start();

		void pause();
	}
}
