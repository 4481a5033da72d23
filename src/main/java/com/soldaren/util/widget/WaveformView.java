/*
 * Renders audio data as a waveform: a polyline of the newest values while recording, or one
 * vertical bar per column for playback and editing. It adds shaded backgrounds for an edit
 * selection and a playback cursor line. Callers set the draw state, selection bounds, playback
 * position and a WavDataProcess source. onDraw picks a drawing routine from the processor's type
 * and the state and caches the fetched array between frames; each routine paints the background
 * first and the cursor last. Touches outside recording go to a WaveformListener, which is also
 * told after every draw.
 */
package com.soldaren.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.soldaren.base.log.DDLog;
import com.soldaren.ringtone.R;
import com.soldaren.util.WavDataProcess;

/**
 * 自定义的绘制波形的view
 */
public class WaveformView extends View {
	private static final String logTag = "WavformView";
	/**
	 * Pixel column of the playback cursor. A value of -1 hides it, and the default 0 draws it at
	 * the left edge until set.
	 */
	private int playbackPos;
	/**
	 * startPos and endPos bound the edit selection. The background and the line drawing treat them
	 * as pixels; the bar drawings treat them as element indices, since element i sits at column i.
	 */
	private int startPos;
	private int endPos;
	private int dataBegin;			// 绘制数据的起点
	private float drawWidth;
	
	public static class Logarithm {
		/**
		 * 求任意对数
		 */
		public static double log(double value, double log) {
			// Change of base: log(8, 2) is ln 8 / ln 2 = 3. A non-positive value gives NaN, and
			// base 1 divides by ln 1, which is 0.
			return Math.log(value)/Math.log(log);
		}
	}
	
	private static final double defaultScale = 10.0;
	/**
	 * Number of newest values shown while recording; drawRecordedData also uses it to scale the
	 * trace's width.
	 */
	private static final int sampleRate = 11025;
	private DrawState drawState;
	private Paint backgroundPaint;
	private Paint editSelPaint;
	private Paint editPaint;
	private Paint linePaint;
	private Paint unselectPaint;
	private Paint whitePaint;
	private Paint playedPaint;
	private Paint cursorPaint;
	private WavDataProcess wavDataProcess;
	private WaveformListener waveformListener;

	float lastDrawX = 0;
    float lastDrawY = 0;

	/**
	 * Result of the last getDrawData call. It is reused while lastDataLen and lastDataBegin still
	 * match the processor's total length and dataBegin.
	 */
	private short[] drawData = null;
	private int lastDataLen = 0;
	private int lastDataBegin = 0;

    public enum DrawState{
		recording,		// 录音中
		rec_pause,		// 录音暂停
		listen_play,	// 试听播放
		listen_pause,	// 试听暂停
		edit_pause,		// 编辑暂停
		edit_play,		// 编辑播放
		animation; 		// 动画显示
    }
	
	public interface WaveformListener {
		void waveformTouchStart(float x);
		void waveformTouchMove(float x);
		void waveformTouchEnd();
		void waveformDraw();
	}

	public WaveformView(Context context, AttributeSet attrs) {
		super(context, attrs);
        drawState = DrawState.recording;
		backgroundPaint = new Paint();     
		backgroundPaint.setColor(getResources().getColor(R.color.waveform_bkg));
		editSelPaint = new Paint();
		editSelPaint.setColor(getResources().getColor(R.color.waveform_bkg_edit_sel));
		editPaint = new Paint();
		editPaint.setColor(getResources().getColor(R.color.waveform_bkg_edit));
		linePaint = new Paint();
		linePaint.setColor(getResources().getColor(R.color.waveform_line));
		unselectPaint = new Paint();
		unselectPaint.setColor(getResources().getColor(R.color.waveform_line_unselect));
		unselectPaint.setAntiAlias(true);
		cursorPaint = new Paint();
		cursorPaint.setColor(getResources().getColor(R.color.waveform_cur_pos));
		cursorPaint.setStrokeWidth(2f);
		playedPaint = new Paint();
		playedPaint.setColor(getResources().getColor(R.color.waveform_played));
		whitePaint = new Paint();
		whitePaint.setColor(0xffffffff);
	
	}
	
	public WaveformView(Context context) {
		this(context, null);
	}
	
	/**
	 * 画没有edit时，正常的波形, 绘制正向的波形图
	 * @param canvas
	 * @param drawWidth view绘制的宽度
	 * @param drawData 绘制的数据
	 */
	private void drawWaveformLines(Canvas canvas, float drawWidth, short[] drawData) {
		try {
	        drawBackground(canvas);
	
	        if (drawData == null || drawData.length == 0) {
	        	DDLog.e(logTag, "drawData error, datalist is null");
	        	return;
	        }
		    
		    
	        // Every element is spread evenly across drawWidth: 11025 values over 540 pixels gives
	        // about 0.049 pixels per value, so many points share one column.
	        int dataLen = drawData.length;
			float xSmudge = 0;
			
			// 把所有数据均匀铺满绘制宽度
			float xFactor = drawWidth/ dataLen;
		
			// The polyline starts at the left end of the centre line, so the first segment runs
			// from there to the first sample.
			lastDrawX = 0;
			lastDrawY = getHeight()/2;
	        for (int i = 0; i < drawData.length; i++) {
	        	float x = i * xFactor + xSmudge;
	        	// scaleSample keeps each point within half the height of the centre. Positive
	        	// samples plot below it because y grows downward.
	        	float y = getHeight()/2 + scaleSample(drawData[i]);
	            
	        	// In this drawing the selection test uses the x pixel position.
	        	if( (drawState == DrawState.edit_pause || drawState == DrawState.edit_play) && 
	        			(x<startPos || x> endPos) ) {  				
	            	canvas.drawLine( (int)lastDrawX, (int)lastDrawY, (int)x, (int)y, unselectPaint);
	        	}
	        	else {
	            	canvas.drawLine( (int)lastDrawX, (int)lastDrawY, (int)x, (int)y, linePaint);
	        	}
				lastDrawX = x;
	        	lastDrawY = y;
	        }
	        
	        drawPlaybackCursor(canvas);
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 画没有edit时，正常的波形, 每个数据画一条竖线
	 * @param canvas
	 * @param drawWidth view绘制的宽度
	 * @param drawData 绘制的数据
	 */
	private void drawWaveformBars(Canvas canvas, float drawWidth, short[] drawData) {
		try {
	        drawBackground(canvas);
	
	        if (drawData == null || drawData.length == 0) {
	        	DDLog.e(logTag, "drawData error, datalist is null");
	        	return;
	        }
		
			lastDrawX = 0;
			lastDrawY = getHeight()/2;
			
	        // Each element becomes a vertical bar at column i, mirrored about the centre, so a
	        // full-scale sample spans nearly the whole height.
	        for (int i = 0; i < drawData.length; i++) {
	        	float y = scaleSample(drawData[i]);
	            
	        	// Here the selection test compares the element index, which is also the column.
	        	if( (drawState == DrawState.edit_pause || drawState == DrawState.edit_play) && 
	        			(i<startPos || i> endPos) ) {  // 编辑状态下，非选中区域使用未选中画笔绘制
	            	canvas.drawLine( i, (getHeight()/2 - Math.abs(y) ), i, (getHeight()/2 + Math.abs(y) ), unselectPaint);
	        	}
	        	else {
	            	canvas.drawLine( i, (getHeight()/2 - Math.abs(y) ), i, (getHeight()/2 + Math.abs(y) ), linePaint);
	        	}
	        }
	        
	        drawPlaybackCursor(canvas);
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	
	/**
	 * 画以中线对称的波形，高度是振幅大小
	 * @param canvas
	 * @param drawWidth
	 * @param drawData
	 */
	private void drawWaveformSymmetric(Canvas canvas, float drawWidth, short[] drawData) {
		try {
	        drawBackground(canvas);
	
	        if (drawData == null || drawData.length == 0) {
	        	DDLog.e(logTag, "drawData error, datalist is null");
	        	return;
	        }
		    
		    
	        int dataLen = drawData.length;
	        
			lastDrawX = 0;
			lastDrawY = getHeight()/2;
			

	        // Produces the same mirrored bars as drawWaveformBars, with the centre held in y and
	        // the scaling recomputed for each bar end.
	        for (int i = 0; i < dataLen; i++) {
	        	float x = i;
	        	float y = getHeight()/2;
	            
	        	if( (drawState == DrawState.edit_pause || drawState == DrawState.edit_play) && 
	        			(i<startPos || i> endPos) ) {  // 编辑状态下，非选中区域使用未选中画笔绘制
	            	canvas.drawLine( x, (y - Math.abs(scaleSample(drawData[i]))), x, (y + Math.abs(scaleSample(drawData[i]))), unselectPaint);
	        	}
	        	else {
	            	canvas.drawLine( x, (y - Math.abs(scaleSample(drawData[i]))), x, (y + Math.abs(scaleSample(drawData[i]))), linePaint);
	        	}
	        }
	        
	        drawPlaybackCursor(canvas);

        
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public DrawState getDrawState() {
		return drawState;
	}

	@Override
	protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
		
		// An unset endPos of 0 is taken as the full width, so the edit selection reaches the right
		// edge by default.
		if (endPos == 0)
			endPos = getWidth();
		
		// With a processor of type 0, recording draws the live trace and every other state draws
		// bars. Otherwise only the two edit states draw, and other states leave the canvas
		// unpainted.
		if (wavDataProcess != null && wavDataProcess.getProcessType() == 0) {
			if (drawState == WaveformView.DrawState.recording) {			// 录音时的处理
				drawRecordedData(canvas);
			} else
			{
				// The array is fetched again only when the processor's total length or dataBegin
				// has changed since the last frame. A redraw for the cursor or the selection
				// reuses it.
				if (drawData != null 
						&& lastDataLen == (int)wavDataProcess.getTotalDataLen()
						 && lastDataBegin == dataBegin){
					drawWaveformBars(canvas, getWidth(), drawData);
				}
				else
				{
					// Requests getWidth() values starting at dataBegin, one per pixel column.
					drawData = WavDataProcess.getInstance().getDrawData(dataBegin, 0, getWidth());
		        	drawWaveformBars(canvas, getWidth(), drawData);
				}		
				
				lastDataLen = (int)wavDataProcess.getTotalDataLen() ;
				lastDataBegin = dataBegin;
			}
		}else {
			if (drawState == DrawState.edit_pause || drawState == DrawState.edit_play) {

				if (drawData != null && lastDataLen == (int) wavDataProcess.getTotalDataLen() && lastDataBegin == dataBegin) {
					DDLog.i(logTag, "onDraw, use old data");
					drawWaveformSymmetric(canvas, getWidth(), drawData);
				} else {
					// This branch always starts at 0 and ignores dataBegin, although dataBegin
					// still takes part in the cache check.
					drawData = WavDataProcess.getInstance().getDrawData(0, 0, getWidth());
					DDLog.i(logTag, "onDraw, use new data");
					drawWaveformSymmetric(canvas, getWidth(), drawData);
				}



				lastDataLen = (int) wavDataProcess.getTotalDataLen();
				lastDataBegin = dataBegin;
			}
		}
		
		
		// Runs after every onDraw, even when no drawing branch was taken.
		if (waveformListener != null)
			waveformListener.waveformDraw();			

        
	}
	
	@Override    
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false while recording declines the gesture, so no later events of it arrive
		// here.
		if (drawState.equals(DrawState.recording))
			return false;
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// ACTION_DOWN breaks out of the switch instead of returning. It therefore reports
		// waveformTouchStart and then also waveformTouchMove with the same x.
		case MotionEvent.ACTION_DOWN:
			if (waveformListener != null)
				waveformListener.waveformTouchStart(event.getX());
			break;
		case MotionEvent.ACTION_MOVE:
			break;
			
		// ACTION_UP and any other action return early and never reach the move callback below.
		case MotionEvent.ACTION_UP:
			if (waveformListener != null)
				waveformListener.waveformTouchEnd();
			
			return true;

		default:
			return true;
		}

		if (waveformListener != null)
			waveformListener.waveformTouchMove(event.getX());
		
		return true;
	}

	/**
	 * dataBegin set here becomes the start argument of getDrawData for the bar drawing, and it
	 * forces a fresh fetch on the next draw.
	 */
	public void setAniParameters(float drawwidth, int databegin){
		DDLog.d(logTag, "drawwidth:" + drawwidth + "   databegin:" + databegin);
		this.drawWidth = (int)drawwidth;
		this.dataBegin = databegin;
	}
	
	
	/**
	 * 录音时绘制最近一段（sampleRate个）数据；数据不足时按比例缩短绘制宽度
	 */
	private void drawRecordedData(Canvas canvas) {
		try {
		
			long dataLen = wavDataProcess.getTotalDataLen();
			float drawWidth = getWidth();
			short[] data;
	        // Up to sampleRate values, the trace is shortened in proportion, so it grows from the
	        // left as recording goes on: 5512 values on a 1080-pixel view draw across 540 pixels.
	        if (dataLen <= sampleRate) { 
	        	drawWidth = (dataLen/(float)(sampleRate)) * getWidth();
	        	data = wavDataProcess.getDrawData(0, 0, sampleRate); // 获得所有录制的数据
	        	drawWaveformLines(canvas, drawWidth, data);
	        }else {
	        	// Beyond that, the start of the newest sampleRate values is divided by
	        	// getBlockBufferSize and truncated. A length of 50000 with a block size of 1024
	        	// gives (50000 - 11025) / 1024 = 38.
	        	int startIndex = (int) ((float)(dataLen-sampleRate)/wavDataProcess.getBlockBufferSize());
	        	data = wavDataProcess.getDrawData(startIndex, 0, sampleRate);
	        	drawWaveformLines(canvas, drawWidth, data);
	        }

		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	public void setListener(WaveformListener listener) {
		this.waveformListener = listener;
	}

	public void setParameters(int start, int end) {
		startPos = start;
		endPos = end;
	}

	public void setDrawState(DrawState state) {
		DDLog.i(logTag, "set draw state:" + state.toString());
		drawState = state;
	}
	
	public void setPlayback(int pos) {
		playbackPos = pos;
	}
	
	public void setStartPos(int pos) {
		startPos = pos;
	}
	
	public void setEndPos(int pos) {
		endPos = pos;
	}
	
	public void setWavDataProcess(WavDataProcess w) {
		wavDataProcess = w;
	}
	private void drawPlaybackCursor(Canvas canvas) {
		// Drawn last by every routine, so the cursor sits on top of the waveform.
		if (playbackPos != -1)
			canvas.drawLine(playbackPos, 0, playbackPos, getHeight(), cursorPaint);
	}
	

	/**
	 * 等比例缩放
	 * @param sample
	 * @return
	 */
	private float scaleSample(short sample) {
		//      This function needs to convert a sample (-32768 to 32767)
		//      into a height (0 to getHeight()).
		return (sample) * (getHeight() / 65536.0f);

	}
	
	/**
	 * 画背景。编辑或者播放的状态背景和正常的背景不一致，
	 * 绘制波形背景
	 * @param canvas
	 */
	private void drawBackground(Canvas canvas) {
		// In edit states the areas left of startPos and right of endPos get editPaint, and the
		// selection between them gets editSelPaint. Each clip is wrapped in save and restore
		// because clipRect only narrows the clip; without the restore, the next region would be
		// clipped away.
		if (drawState == DrawState.edit_pause || drawState == DrawState.edit_play) {
			canvas.save();
	        canvas.clipRect(0, 0, startPos, getHeight());
	        canvas.drawPaint(editPaint);
	        canvas.restore();
	        
	        canvas.save();
	        canvas.clipRect(endPos, 0, getWidth(), getHeight());
	        canvas.drawPaint(editPaint);
	        canvas.restore();
	        
	        canvas.save();
	        canvas.clipRect(startPos, 0, endPos, getHeight());
	        canvas.drawPaint(editSelPaint);
	        canvas.restore();
	        
		}else{
			canvas.drawPaint(backgroundPaint);
		}
	}
}
