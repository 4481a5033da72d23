/*
 * Plays an audio source in step with a timeline position. The constructor builds a paused,
 * prepared AudioPlayer; setRange sets the active window. updatePosition, given the current
 * position, seeks and unpauses once on entering the window, and pauses when outside it or when
 * disabled. playerRunning records whether that entry seek has been done, and pausePlayer,
 * resetValue and setDisabledState clear it so the next entry seeks again. With a null input, the
 * player stays null and every player call is skipped.
 */
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

public class AudioPreviewLayer extends BaseContainer {

    private AudioPlayer player;
    private long currentPosition;
    private long startPosition = 0;
    private long endPosition = 0;
    private boolean looping = false;
    private long timeOffset;
    private float volume = 1f;
    private Object volumeLock = new Object();
    private AtomicBoolean disabled = new AtomicBoolean(false);
    private boolean playerRunning = false;


    public AudioPreviewLayer(AudioExtractor input, long startTimeUs, long durationUs) {
        if (input != null) {
            // timeOffset shifts where in the source playback starts.
            this.timeOffset = startTimeUs;
            player = new AudioPlayer(input);
            player.setPaused(true);
            player.prepare();
        } else {
            LSOLog.w("AudioPreviewLayer input source is null.");
        }
    }
    protected final void pausePlayer() {
        playerRunning = false;
        if (player != null) {
            player.setPaused(true);
        }
    }
    protected final void setDisabledState(boolean disable) {
        disabled.set(disable);
        // While disabled, updatePosition always takes the pause branch, so the player stays
        // paused.
        if (disable) {
            pausePlayer();
        }
    }
    protected final void seekPlayer(long sec) {
        if (player != null) {
            player.seekTo(sec);
        }
    }
    protected final void setRange(long startTimeUs, long endTimeUs) {
        this.startPosition = startTimeUs;
        this.endPosition = endTimeUs;
    }

    protected final void updatePosition(long sec) {
        this.currentPosition = sec;
        // With looping, the end bound is ignored. Example: start 2,000,000, end 5,000,000, offset
        // 500,000 and current 3,000,000 give a seek target of 1,000,000 + 500,000 = 1,500,000.
        boolean display = this.currentPosition >= this.startPosition && (this.currentPosition <= this.endPosition || this.looping);
        if (display && !this.disabled.get()) {
            long startUs = this.currentPosition - this.startPosition;
            startUs = startUs + this.timeOffset;
            // Seeks and unpauses only when entering the range, not on every call while in it.
            if (!this.playerRunning && this.player != null && this.player.isReady()) {
                this.player.seekTo(startUs);
                this.player.setPaused(false);
                this.playerRunning = true;
            }
        } else {
            // Pausing also clears playerRunning, so the next in-range position seeks again before
            // playing.
            pausePlayer();
        }
    }
    @Override
    public void release() {
        super.release();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Has the same effect as pausePlayer, forcing a fresh seek on the next in-range update.
     */
    public void resetValue() {
        playerRunning = false;
        if (player != null) {
            player.setPaused(true);
        }
    }

    /**
     * Only mutes the player; unlike setDisabledState, it does not stop updatePosition from
     * playing.
     */
    public void setDisable(boolean disable) {
        if (player != null) {
            player.setMuted(disable);
        }
    }

    public void setLooping(boolean enable) {
        // Stored both for the range check in updatePosition and on the player itself.
        this.looping = enable;
        if (this.player != null) {
            this.player.looping = this.looping;
        }
    }

    public void setMute(boolean mute) {
        if (player != null) {
            player.setMuted(mute);
        }
    }

    @Override
    public void setTag(String tag) {
        super.setTag(tag);
        if (player != null) {
            player.setTag(tag);
        }
    }

    public void setVolume(float vol) {
        // Unchanged and negative values are ignored; a new value is stored even when there is no
        // player.
        if (vol != this.volume && vol >= 0.0f) {
            synchronized (this.volumeLock) {
                this.volume = vol;
                if (this.player != null) {
                    this.player.setVolume(this.volume);
                }
            }
        }
    }
}
