/*
 * Draws a horizontal video timeline: a play/pause button on the left, a strip of frame thumbnails
 * scrolled so the current progress sits under a fixed center cursor, and the two handles and
 * tinted span of the one sticker whose isDrawHelpTool returns true. Progress maps linearly to
 * pixels: scrollOffset = progress * totalWidth / maxProgress, and a progress p is drawn at centerX
 * - scrollOffset + p * totalWidth / maxProgress. Touches go to the play button, then the sticker
 * handles, then the track, and whichever handler claims ACTION_DOWN keeps the gesture through its
 * own flag. Thumbnails and handles are clipped to the track between trackLeft and trackRight.
 * Thumb size and view size must both be set before positions are meaningful.
 */
package com.soldaren.template.ui.aetemp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.soldaren.common.utils.DensityUtil;
import com.soldaren.template.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EditPlaySeekView extends View
{
	private int viewWidth;
	private int viewHeight;
	private boolean initialized = false;
	private Paint paint;

	// 边距信息
	private int smallMargin;
	private int midMargin;
	private int largeMargin;

	// 视频播放、暂停信息
	private Bitmap playBitmap;
	private Bitmap pauseBitmap;
	private int buttonWidth;
	private int buttonHeight;
	private boolean playing;
	private Rect playRect;

	// 视频帧相关
	private IBitmapCache thumbCache;
	private RectF thumbRect;
	private Rect thumbSrcRect;
	private int thumbWidth;
	private int thumbHeight;

	// 其他绘制信息
	private int scrollOffset;
	/**
	 * Pixel length of the whole strip, covering progress 0 to maxProgress.
	 */
	private int totalWidth;
	private int centerX;
	private float progress;
	private float maxProgress;
	private int thumbGap;

	// 播放范围相关
	private int trackLeft;
	private int trackRight;

	// 贴纸控制
	private RectF stickerHandleRect;
	private Rect handleSrcRect;
	/**
	 * Half the drawn handle width, so a handle spans its edge x plus or minus this value.
	 */
	private float handleWidth;
	/**
	 * Shortest sticker length allowed, in progress units.
	 */
	private float stickerMinValue;

	// 已选择区域相关
	private RectF selectionRect;
	private Paint selectionPaint;

	// 其他
	private Bitmap seekBarBitmap;
	private Paint cursorPaint;
	private RectF cursorRect;
	private int cursorWidth;
	/**
	 * Created lazily by addSticker.
	 */
	private Set<StickerItem> stickers;

	private OnSeekListener seekListener;
	private OnPlayStatusChangedListener playStatusListener;
	private OnStickerSeekListener stickerSeekListener;

	private static final String TAG = "EditPlaySeekView";

	public EditPlaySeekView(Context context) {
		super(context);
		init();
	}

	public EditPlaySeekView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditPlaySeekView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * 计算视频帧的位置信息
	 */
	private void layoutThumbs()
	{
		// 视频帧的总宽度
		totalWidth = thumbWidth * thumbCache.size() + (thumbCache.size() - 1) * thumbGap;
		stickerHandleRect.top = (int)((viewHeight - thumbHeight) / 2f);
		stickerHandleRect.bottom = stickerHandleRect.top + thumbHeight;
		// An 80px thumb height gives a 10px half-width, so a handle is drawn 20px wide.
		handleWidth = thumbHeight/8f;
		selectionRect.top = stickerHandleRect.top;
		selectionRect.bottom = stickerHandleRect.bottom;
	}

	private boolean isInTrackArea(float x, float y) {
		return x >= trackLeft && x <= trackRight && y >= 0 && y <= viewHeight;
	}

	private void init()
	{
		if (initialized) {
			return;
		}

		paint = new Paint();
		paint.setAntiAlias(true);
		playing = false;
		playBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.template_ae_temp_edit_video_play);
		pauseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.template_ae_temp_edit_video_pause);


		// One dp truncated to whole pixels by the cast, so every margin and the button size are
		// integer multiples of it.
		int magnification = (int)DensityUtil.dp2px(1);
		smallMargin = 5*magnification;
		midMargin = 10*magnification;
		largeMargin = 15*magnification;
		buttonHeight = buttonWidth = 26*magnification;
		playRect = new Rect();
		// Only the horizontal position is fixed here; top and bottom are set in onSizeChanged once
		// the height is known.
		playRect.left = smallMargin + midMargin;
		playRect.right = playRect.left + buttonWidth;

		thumbCache = new BitmapLruCache();
		thumbRect = new RectF();
		thumbSrcRect = new Rect();
		scrollOffset = 0;

		progress = 0;
		maxProgress = 1.0f;
		thumbGap = (int)DensityUtil.dp2px(1);

		stickerHandleRect = new RectF();
		handleSrcRect = new Rect();
		selectionRect = new RectF();
		selectionPaint = new Paint();

		seekBarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.template_ae_temp_edit_video_seek_bar);
		handleSrcRect.top = 0;
		handleSrcRect.bottom = seekBarBitmap.getHeight();
		// Translucent blue, alpha 100 of 255, so thumbs show through the selected span.
		selectionPaint.setColor(Color.argb(100, 21, 192, 255));

		cursorWidth = (int)DensityUtil.dp2px(2);
		cursorPaint = new Paint();
		cursorPaint.setColor(Color.WHITE);
		cursorPaint.setStrokeWidth(cursorWidth);
		cursorRect = new RectF();
	}

	/**
	 * 绘制视频帧信息
	 *
	 * @param canvas
	 */
	private void drawThumbs(Canvas canvas)
	{
		if (thumbCache == null || thumbCache.size() == 0) {
			return;
		}

		// 起始的偏移量
		float drawLeft = centerX - scrollOffset;
		// 垂直方向的位置
		thumbRect.top = (int)((viewHeight - thumbHeight) / 2.0f);
		thumbRect.bottom = thumbRect.top + thumbHeight;
		for (int i = 0; i < thumbCache.size(); i++) {
			thumbRect.left = drawLeft;
			thumbRect.right = thumbRect.left + thumbWidth;
			// 移动drawLeft
			drawLeft = thumbRect.right + thumbGap;
			if (thumbRect.right <= trackLeft || thumbRect.left >= trackRight) {
				// 位置不在区域内，则直接过
				continue;
			}
			Bitmap bitmap = thumbCache.get(i);
			if (bitmap == null) {
				// thumb不存在，绘制一个占位矩形
				canvas.drawRect(thumbRect, paint);
			} else {
				thumbSrcRect.top = 0;
				thumbSrcRect.bottom = bitmap.getHeight();
				thumbSrcRect.left = 0;
				thumbSrcRect.right = bitmap.getWidth();
				// 计算实际区域
				if (thumbRect.left < trackLeft) {
					// Maps the hidden screen width back to bitmap pixels: thumbWidth 60, a 120px
					// bitmap and 15px hidden left of trackLeft give a source left of 30.
					thumbSrcRect.left = (int)((trackLeft - thumbRect.left) * bitmap.getWidth()/ thumbWidth);
					thumbRect.left = trackLeft;
				}
				if (thumbRect.right > trackRight) {
					thumbSrcRect.right = (int)(bitmap.getWidth() - (thumbRect.right - trackRight) * bitmap.getWidth() / thumbWidth);
					thumbRect.right = trackRight;
				}
				canvas.drawBitmap(bitmap, thumbSrcRect, thumbRect, paint);
			}
		}
	}

	public void addSticker(StickerItem sticker)
	{
		if (stickers == null) {
			stickers = new HashSet<>();
		}
		// End is capped at maxProgress. With progress 2, min 3 and max 10 the sticker gets (2, 5).
		float value = Math.min(progress + stickerMinValue, maxProgress);
		// The sticker always spans exactly stickerMinValue, ending at the capped value.
		sticker.setProgress(value - stickerMinValue, value);
		stickers.add(sticker);
		invalidate();
	}

	public void addThumb(Bitmap bitmap)
	{
		thumbCache.add(bitmap);
		// Recomputes totalWidth; scrollOffset keeps its pixel value until the next seekTo.
		layoutThumbs();
		invalidate();
	}

	public void changePlayStatus(boolean play)
	{
		// Returning early means the listener fires only on a real change of state.
		if (playing == play) {
			return;
		}

		playing = play;
		if (playStatusListener != null) {
			playStatusListener.onPlayStatusChanged(playing);
		}
		invalidate();
	}

	public void deleteSticker(StickerItem sticker)
	{
		if (sticker != null) {
			stickers.remove(sticker);
			invalidate();
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Later calls paint over earlier ones, so the cursor ends up on top of the thumbs and
		// sticker span.
		drawPlayButton(canvas);
		drawThumbs(canvas);
		drawStickers(canvas);
		drawCursor(canvas);
	}

	/**
	 * 计算实际控件的位置信息
	 *  @param width
	 * @param height
	 * @param oldw
	 * @param oldh
	 */
	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh)
	{
		super.onSizeChanged(width, height, oldw, oldh);
		viewWidth = width;
		viewHeight = height;
		playRect.top = (viewHeight - buttonHeight) / 2;
		playRect.bottom = playRect.top + buttonHeight;

		// Fixed x of the cursor; the current progress is always drawn here.
		centerX = viewWidth / 2;

		layoutThumbs();
		// With 5dp, 10dp and 15dp margins and a 26dp button, the button ends at 41dp and the track
		// starts at 61dp.
		trackLeft = playRect.right + smallMargin + largeMargin;
		trackRight = width;

		stickerHandleRect.top = (int)((viewHeight - thumbHeight) / 2.0f);
		stickerHandleRect.bottom = stickerHandleRect.top + thumbHeight;
		selectionRect.top = stickerHandleRect.top;
		selectionRect.bottom = stickerHandleRect.bottom;
		handleWidth = thumbHeight/8f;

		// A 2px cursor spans centerX - 1 to centerX + 1.
		cursorRect.left = centerX - (int)(cursorWidth / 2f);
		cursorRect.right = centerX + (int)(cursorWidth / 2f);
		cursorRect.top = 0;
		cursorRect.bottom = height;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Short-circuit order matters: taps on the button never reach the seek handler, and handle
		// drags never scroll the strip.
		return handlePlayTouch(event)
				|| handleStickerTouch(event)
				|| handleSeekTouch(event)
				|| super.onTouchEvent(event);
	}

	/**
	 * 定位到某个位置
	 *
	 * @param position
	 */
	public void seek(float position)
	{
		// Programmatic seek, reported to the listener with fromUser false after clamping into 0 to
		// maxProgress.
		seekTo(position, false);
	}

	public void setMax(float max)
	{
		// Does not recompute scrollOffset; the new scale applies from the next seekTo or redraw.
		maxProgress = max;
	}

	public void setOnPlayStatusChangedListener(OnPlayStatusChangedListener listener)
	{
		playStatusListener = listener;
	}

	public void setOnSeekListener(OnSeekListener listener)
	{
		seekListener = listener;
	}

	public void setOnStickerSeekListener(OnStickerSeekListener listener)
	{
		stickerSeekListener = listener;
	}

	public void setStickerMinValue(float value)
	{
		stickerMinValue = value;
	}

	public void setThumb(List<Bitmap> bitmaps)
	{
		// Replaces all thumbs rather than appending to them.
		thumbCache.clear();
		for (Bitmap bitmap : bitmaps) {
			thumbCache.add(bitmap);
		}
		layoutThumbs();
		invalidate();
	}

	public void setThumbCache(IBitmapCache cache)
	{
		// layoutThumbs calls size() on it at once, so a null cache throws here.
		this.thumbCache = cache;
		layoutThumbs();
		invalidate();
	}

	/**
	 * 设置视频帧的宽度和高度
	 *
	 * @param width
	 * @param height
	 */
	public void setThumbSize(int width, int height)
	{
		// 设置视频帧的宽度
		thumbWidth = width;
		thumbHeight = height;
		layoutThumbs();
		invalidate();
	}

	/**
	 * Per-gesture flags set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL; lastTouchX
	 * is shared by the sticker and seek handlers.
	 */
	private boolean draggingSeek = false;
	private boolean draggingStartHandle = false;
	private boolean draggingEndHandle = false;
	private boolean seekingPlay = false;
	private float lastTouchX = 0f;

	private boolean handleStickerTouch(MotionEvent event)
	{
		StickerItem sticker = findActiveSticker();
		if (sticker == null) {
			return false;
		}

		// Screen x of each sticker edge, using the same mapping as drawStickers.
		float startX = (centerX - scrollOffset + sticker.getStartProgress() * totalWidth / maxProgress);
		float endX = (centerX - scrollOffset + sticker.getEndProgress() * totalWidth / maxProgress);

		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			// 判断一下是否正在拖动handle
			float touchRange = handleWidth + (int)DensityUtil.dp2px(3);
			draggingStartHandle = event.getX() >= startX - touchRange
					&& event.getX() <= startX + touchRange
					&& event.getY() >= 0 && event.getY() <= viewHeight;
			// When both ranges overlap on a short sticker, the start handle wins.
			if (!draggingStartHandle) {
				draggingEndHandle = event.getX() >= endX - touchRange
						&& event.getX() <= touchRange + endX
						&& event.getY() >= 0 && event.getY() <= viewHeight;
			}
			lastTouchX = event.getX();
		}

		// Returning false lets the event fall through to the seek handler.
		if (!draggingStartHandle && !draggingEndHandle) {
			// 没有在handle区域
			return false;
		}

		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			draggingStartHandle = false;
			draggingEndHandle = false;
		} else if (action == MotionEvent.ACTION_MOVE) {
			float dv = event.getX() - lastTouchX;
			// The finger position is tracked even when the update below is clamped.
			lastTouchX += dv;
			// Converts stickerMinValue to pixels: min 3, max 10 and a 600px strip give 180px.
			float minWidth = 1 * stickerMinValue * totalWidth / maxProgress;
			if (draggingStartHandle) {
				// The start edge is clamped between the strip start and endX - minWidth; the
				// inequality checks skip repeated updates and listener calls while it stays
				// pinned.
				if (startX + dv < centerX - scrollOffset) {
					if (startX != centerX - scrollOffset) {
						updateSticker(sticker, centerX - scrollOffset, endX, false);
					}
				} else if (startX + dv > endX - minWidth) {
					if (startX != endX - minWidth) {
						// The boolean passed is true only where the sticker is pinned at its
						// minimum length.
						updateSticker(sticker, endX - minWidth, endX, true);
					}
				} else {
					updateSticker(sticker, startX + dv, endX, false);
				}
			} else {
				if (endX + dv < startX + minWidth) {
					if (endX != startX + minWidth) {
						updateSticker(sticker, startX, startX + minWidth, true);
					}
				} else if (endX + dv > totalWidth - scrollOffset + centerX) {
					if (endX != totalWidth - scrollOffset + centerX) {
						updateSticker(sticker, startX, totalWidth - scrollOffset + centerX, false);
					}
				} else {
					updateSticker(sticker, startX, endX + dv, false);
				}
			}
		}

		return true;
	}

	private boolean isInPlayArea(float x, float y)
	{
		// The hit area is the button rect grown by smallMargin on each side.
		return x >= playRect.left - smallMargin && x <= playRect.right + smallMargin
				&& y >= playRect.top - smallMargin && y <= playRect.bottom + smallMargin;
	}

	private boolean handlePlayTouch(MotionEvent event)
	{
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			// Decided only at ACTION_DOWN; the tap toggles only if ACTION_UP is still inside the
			// area, so dragging off the button cancels it.
			seekingPlay = isInPlayArea(event.getX(), event.getY());
		}
		if (seekingPlay) {
			if (action == MotionEvent.ACTION_CANCEL) {
				seekingPlay = false;
			} else if (action == MotionEvent.ACTION_UP) {
				seekingPlay = false;
				if (isInPlayArea(event.getX(), event.getY())) {
					changePlayStatus(!playing);
				}
			}
			return true;
		}
		return false;
	}

	private void seekTo(float p, boolean fromUser)
	{
		if (p < 0) {
			p = 0;
		}
		if (p > maxProgress) {
			p = maxProgress;
		}
		progress = p;
		double offset = progress * totalWidth / maxProgress;
		// Rounded to the nearest pixel: progress 3.33, max 10 and a 600px strip give 199.8, stored
		// as 200.
		scrollOffset = (int)(offset + 0.5);
		invalidate();

		if (seekListener != null) {
			seekListener.onSeek(p, fromUser);
		}
	}

	/**
	 * 更新贴纸的进度
	 *
	 * @param sticker
	 * @param left
	 * @param right
	 * @param fromStart
	 */
	private void updateSticker(StickerItem sticker, float left, float right, boolean fromStart)
	{
		// left 和 right 加上scrollOffset后才是实际的位置
		float lv = (left - centerX + scrollOffset) * maxProgress / totalWidth;
		float rv = (right - centerX + scrollOffset) * maxProgress / totalWidth;
		sticker.setProgress(lv, rv);
		invalidate();

		if (stickerSeekListener != null) {
			stickerSeekListener.onSeek(sticker, fromStart);
		}
	}

	private void drawPlayButton(Canvas canvas)
	{
		Bitmap bitmap = playing ? pauseBitmap : playBitmap;
		// A null source rect scales the whole bitmap into playRect.
		canvas.drawBitmap(bitmap, null, playRect, paint);
	}

	private StickerItem findActiveSticker()
	{
		if (stickers == null) {
			return null;
		}
		// HashSet order is unspecified, so if several stickers have the flag set, any one of them
		// may be returned.
		for (StickerItem sticker : stickers) {
			if (sticker.isDrawHelpTool()) {
				return sticker;
			}
		}
		return null;
	}

	private void drawCursor(Canvas canvas)
	{
		canvas.drawRect(cursorRect, cursorPaint);
	}

	private boolean handleSeekTouch(MotionEvent event)
	{
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			// A seek drag starts only when the press lands in the track, right of the button.
			draggingSeek = isInTrackArea(event.getX(), event.getY());
			lastTouchX = event.getX();
		}
		if (!draggingSeek) {
			return false;
		}
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			draggingSeek = false;
		} else if (action == MotionEvent.ACTION_MOVE) {
			float dv = event.getX() - lastTouchX;
			lastTouchX += dv;
			// Dragging right makes dv positive and lowers the offset, moving back in time; the
			// offset is clamped to 0 to totalWidth.
			if (scrollOffset - dv < 0) {
				if (scrollOffset != 0) {
					seekTo(0, true);
				}
			} else if (scrollOffset - dv > totalWidth) {
				if (scrollOffset != totalWidth) {
					seekTo(maxProgress, true);
				}
			} else {
				// scrollOffset 150, dv -10, a 600px strip and max 10 give (160 + 0.5) / 600 * 10 =
				// 2.675.
				seekTo((scrollOffset - dv + 0.5f) / totalWidth * maxProgress, true);
			}
		}
		return true;
	}

	/**
	 * 绘制贴纸信息
	 *
	 * @param canvas
	 */
	private void drawStickers(Canvas canvas)
	{
		StickerItem sticker = findActiveSticker();
		if (sticker == null) {
			return;
		}
		float left = centerX - scrollOffset + sticker.getStartProgress()/ maxProgress * totalWidth;
		stickerHandleRect.left = left - handleWidth;
		stickerHandleRect.right = left + handleWidth;
		// The handle is drawn only if some part of it overlaps the track.
		if (stickerHandleRect.right > trackLeft && stickerHandleRect.left < trackRight) {
			handleSrcRect.left = 0;
			handleSrcRect.right = seekBarBitmap.getWidth();

			// 实际范围判断
			if (stickerHandleRect.left < trackLeft) {
				// Crops the handle bitmap by the share of handleWidth hidden left of trackLeft,
				// rounded to the nearest pixel.
				handleSrcRect.left = (int)(seekBarBitmap.getWidth() * (trackLeft - stickerHandleRect.left) / handleWidth + 0.5f);
				stickerHandleRect.left = trackLeft;
			}
			if (stickerHandleRect.right > trackRight) {
				handleSrcRect.right = (int)(seekBarBitmap.getWidth() - seekBarBitmap.getWidth() * (stickerHandleRect.right - trackRight) / handleWidth + 0.5f);
				stickerHandleRect.right = trackRight;
			}
			canvas.drawBitmap(seekBarBitmap, handleSrcRect, stickerHandleRect, paint);
		}
		// The end handle uses the same clipping as the start handle.
		float right = centerX - scrollOffset + sticker.getEndProgress() / maxProgress * totalWidth;
		stickerHandleRect.left = right - handleWidth;
		stickerHandleRect.right = right + handleWidth;
		if (stickerHandleRect.right > trackLeft && stickerHandleRect.left < trackRight) {
			handleSrcRect.left = 0;
			handleSrcRect.right = seekBarBitmap.getWidth();

			// 实际范围判断
			if (stickerHandleRect.left < trackLeft) {
				handleSrcRect.left = (int)(seekBarBitmap.getWidth() * (trackLeft - stickerHandleRect.left) / handleWidth + 0.5f);
				stickerHandleRect.left = trackLeft;
			}
			if (stickerHandleRect.right > trackRight) {
				handleSrcRect.right = (int)(seekBarBitmap.getWidth() - seekBarBitmap.getWidth() * (stickerHandleRect.right - trackRight) / handleWidth + 0.5f);
				stickerHandleRect.right = trackRight;
			}
			canvas.drawBitmap(seekBarBitmap, handleSrcRect, stickerHandleRect, paint);
		}

		// 计算被选中的区域
		selectionRect.left = Math.max(left, trackLeft);
		selectionRect.right = Math.min(right, trackRight);
		if (selectionRect.left < selectionRect.right) {
			canvas.drawRect(selectionRect, selectionPaint);
		}
	}


	public interface OnPlayStatusChangedListener
	{
		/**
		 * Called from changePlayStatus, which covers both button taps and calls from code.
		 */
		void onPlayStatusChanged(boolean playing);
	}

	public interface OnSeekListener
	{
		/**
		 * position is the clamped progress; fromUser is true for drags and false for seek.
		 */
		void onSeek(float position, boolean fromUser);
	}

	public interface OnStickerSeekListener
	{
		/**
		 * fromStart carries the flag from updateSticker, which is true only when the sticker is
		 * pinned at its minimum length.
		 */
		void onSeek(StickerItem sticker, boolean fromStart);
	}
}
