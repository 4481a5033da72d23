/*
 * Adapts one Android MediaPlayer to BasePlayer. The constructor creates it and registers this
 * object for completion, error, prepared and buffering callbacks, which are passed on to
 * BasePlayer's listeners with this as the source. Both play overloads reset, prepare synchronously
 * and start at once if auto-play is on. playAsync starts asynchronous preparation, and onPrepared
 * completes it, guarded by asyncPending. After release the MediaPlayer field is null.
 */
package com.soldaren.player;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.soldaren.base.log.DDLog;

public class SystemPlayer extends BasePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener {

	private static final String	TAG = SystemPlayer.class.getSimpleName();
	private MediaPlayer 		mediaPlayer = null;
	/**
	 * True only from playAsync until the next play call; it lets onPrepared tell an async
	 * preparation from a synchronous one.
	 */
	private boolean 					asyncPending = false;

	public	SystemPlayer(){
		DDLog.d(TAG, "constractor");
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
	}


	public	int	getCurrentPosition(){
		return mediaPlayer.getCurrentPosition();
	}

	@Override
	public	int	getDuration(){
		// Returns 0 unless the player is playing or paused.
		if(isPlaying() || isPaused())
			return mediaPlayer.getDuration();
		return 0;
	}
	
	@Override
	public int getVideoHeight(){
		return mediaPlayer.getVideoHeight();
	}
	@Override
	public int getVideoWidth(){
		return mediaPlayer.getVideoWidth();
	}
	
	@Override
	public	boolean	isPlaying(){
		// Asks the MediaPlayer directly rather than the stored play state.
		return mediaPlayer.isPlaying();
	}
	
	@Override
	public	void	onBufferingUpdate(MediaPlayer mp, int percent) {
		DDLog.v(TAG, "func:onBufferingUpdate  percent: " + percent + "  isPlaying:" + isPlaying());
		if(mOnBufferingUpdateListener != null){
			mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
		}
	}
	
	@Override
	public	void	onCompletion(MediaPlayer mp) {
		setPlayState(5);
		if(mOnCompletionListener != null){
			mOnCompletionListener.onCompletion(this);
		}
	}
	
	/**
	 * Returns true on every path, which tells MediaPlayer the error was handled, so it does not go
	 * on to call onCompletion. Several what/extra pairs are dropped silently: -38, server died,
	 * what equal to Integer.MIN_VALUE, unknown with an IO or MIN_VALUE extra, and -1 with extra 0.
	 * Only other pairs reach the error listener.
	 */
	@Override
	public	boolean	onError(MediaPlayer mp, int what, int extra) {
		DDLog.v(TAG, "onError");
		DDLog.v(TAG, "what:" + what + " extra:" + extra);
		// 以下几种错误直接忽略，不通知上层
		if( what == -38 ){
			return true;
		}
		if( what == MediaPlayer.MEDIA_ERROR_SERVER_DIED )//100
		{
			return true;
		}
		if( what == Integer.MIN_VALUE||
				(what==MediaPlayer.MEDIA_ERROR_UNKNOWN&&(extra==MediaPlayer.MEDIA_ERROR_IO||extra==Integer.MIN_VALUE))//-1004,-2147483648
				)
		{
			return true; //ignore
		}
		if(what == -1&&extra==0){
			return true;
		}
		DDLog.v(TAG,"tell another");
		if(mOnErrorListener != null){
			mOnErrorListener.onError(this, what, extra);
		}
		return true;
	}
	
	@Override
	public	void	onPrepared(MediaPlayer mp) {
		DDLog.v(TAG, "onPrepared");
		if(!asyncPending)	//只处理playAsync发起的准备
			return;
		// State 2 and the prepared callback come before the start attempt, so a failing start
		// reports error (1, 0) after the listener has already seen prepared.
		setPlayState(2);
		if(mOnPreparedListener != null) mOnPreparedListener.onPrepared(this);
		try{
			if(mAutoPlay){
				mediaPlayer.start();
				setPlayState(4);
				if(mOnInfoListener != null) mOnInfoListener.onInfo(this, 0, 1);	}
			else{
				setPlayState(3);
			}
			if(mOnStateChangedListener != null) mOnStateChangedListener.onStateChanged(this);
		}catch(Exception e){
			DDLog.i(TAG, "play failed!");
			DDLog.printStackTrace(e);
			if(mOnErrorListener != null)	mOnErrorListener.onError(this, 1, 0);
		}
	}
	
	@Override
	public synchronized void	pause(){
		DDLog.v(TAG, "pause");
		if(!isPlaying())	return;
		try {
			mediaPlayer.pause();
			setPlayState(3);
		} catch (IllegalStateException e) {
			DDLog.printStackTrace(e);
		}
	}
	
	/**
	 * Returns 0 on success and 1 on any exception from setting the source, preparing or starting.
	 * In that case the state stays as reset left it, or at 2 if preparation succeeded. Clearing
	 * asyncPending keeps onPrepared from repeating this setup.
	 */
	@Override
	public synchronized int play(String playUri) {
		DDLog.v(TAG,"play "+playUri);
		reset();
		asyncPending = false;
		try{
			mediaPlayer.setDataSource(playUri);
			mediaPlayer.prepare();
			setPlayState(2);
			if(mOnPreparedListener != null) mOnPreparedListener.onPrepared(this);
			if(mAutoPlay){
				mediaPlayer.start();
				setPlayState(4);
				if(mOnInfoListener != null) mOnInfoListener.onInfo(this, 0, 1);	}
			else{
				setPlayState(3);
			}
			return 0;
		}catch(Exception e){
			DDLog.printStackTrace(e);
			return 1;
		}
	}


	@Override
	public synchronized void	playAsync(String playUri) {
		DDLog.d(TAG, "playAsync");
		// Resets only the MediaPlayer; unlike reset(), it leaves the play state and auto-play
		// setting alone.
		mediaPlayer.reset();
		asyncPending = true;
		try{
			mediaPlayer.setDataSource(playUri);
			mediaPlayer.prepareAsync();
		}catch(Exception e){
			//如果失败，再试一次
			mediaPlayer.reset();
			// A second failure reports error (1, 0). Nothing is returned to the caller, so success
			// is known only when onPrepared runs.
			try{
				mediaPlayer.setDataSource(playUri);
				mediaPlayer.prepareAsync();
			}catch(Exception sec_e){
				DDLog.i(TAG, "play failed: " + playUri);
				DDLog.printStackTrace(sec_e);
				if(mOnErrorListener != null)	mOnErrorListener.onError(this, 1, 0);
			}
		}
	}
	
	@Override
	public void	release(){
		DDLog.d(TAG, "release");
		// The null check makes a repeated release do nothing.
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
			setPlayState(0);
		}
	}
	
	@Override
	public void	reset(){
		DDLog.d(TAG, "reset");
		if(mediaPlayer != null){
			mediaPlayer.reset();
			setPlayState(0);
			// Auto-play goes back to true on each reset, and both play overloads call reset first.
			setAutoPlay(true);
		}
	}
	
	@Override
	public synchronized void	resume(){
		DDLog.v(TAG, "resume");
		if(!isPaused())	return;
		try {
			mediaPlayer.start();
			setPlayState(4);
		} catch (IllegalStateException e) {
			DDLog.printStackTrace(e);
		}
	}
	
	@Override
	public	void	seekTo(int milliSecond){
		if(mediaPlayer != null){
			try {
				// An IllegalStateException from seeking in an unsuitable state is logged and
				// ignored.
				mediaPlayer.seekTo(milliSecond);
			} catch (IllegalStateException e) {
				DDLog.printStackTrace(e);
			}
		}
	}
	
	@Override
	public	void	setDisplay(SurfaceHolder holder){
		mediaPlayer.setDisplay(holder);
	}

	@Override
	public	void	setLooping(boolean isLoop){
		mediaPlayer.setLooping(isLoop);
	}
	
	@Override
	public	void	setScreenOnWhilePlaying(boolean isLoop){
		mediaPlayer.setScreenOnWhilePlaying(isLoop);
	}
	
	@Override
	public	void	setVolume(float leftVolume, float rightVolume){
		mediaPlayer.setVolume(leftVolume, rightVolume);
	}

    @Override
    public int getVolume() {
        return 0;
    }

    @Override
    public void setMute(boolean enable) {
    }
    
    /**
     * Same steps as play(String), but it reads the region of the asset's file given by its start
     * offset and length.
     */
    public synchronized int		play(AssetFileDescriptor assetFileDescriptor){
        DDLog.d(TAG,"play");
        reset();
        asyncPending = false;
        try{
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            mediaPlayer.prepare();
            setPlayState(2);
            if(mOnPreparedListener != null) mOnPreparedListener.onPrepared(this);
            if(mAutoPlay){
                mediaPlayer.start();
                setPlayState(4);
                if(mOnInfoListener != null) mOnInfoListener.onInfo(this, 0, 1);	}
            else{
                setPlayState(3);
            }
            DDLog.d(TAG, "play ASSET aac success!");
            return 0;
        }catch(Exception e){
            DDLog.d(TAG, "play ASSET aac failed!");
            DDLog.printStackTrace(e);
            return 1;
        }
    }
    
    @Override
    public int getBitrate() {
        return 0;
    }

	/**
	 * Always 0; the MediaPlayer position is available through getCurrentPosition.
	 */
	@Override
	public int getCurPos() {
		return 0;
	}

}
