/*
 * Describes one sticker's config.json as a JSON-mapped bean. StickerDetailInfo.parseConfig fills
 * it through JsonParserUtil.jsonToBean, and StickerDetailInfo then reads it to pick animation
 * frames and text content. The class has only plain getters and setters, with no validation.
 */
package com.soldaren.template.model;

import java.util.List;

public class StickerConifgInfo {
	/**
	 * Frame ids in play order. StickerDetailInfo.getBitmap turns an id n into the file img<n>.png
	 * in the sticker directory, and the list length sets how many frames one animation loop has.
	 */
	private List<Integer> frames;
	private float height;
	/**
	 * Combined with the playback time to choose an index into frames; a value of 0 maps every time
	 * to index 0.
	 */
	private int fps;
	private float width;
	private int type;	// TYPE_IMAGE 或TYPE_TEXT 或TYPE_GIF
	/**
	 * Consulted by StickerDetailInfo.hasText only when type equals StickerDetailInfo.TYPE_TEXT.
	 */
	private StickerTextContentInfo content;

	public StickerTextContentInfo getContent() {
		return content;
	}

	public int getFps() {
		return fps;
	}

	public List<Integer> getFrames() {
		return frames;
	}

	public float getHeight() {
		return height;
	}

	public int getType() {
		return type;
	}

	public float getWidth() {
		return width;
	}

	public void setContent(StickerTextContentInfo content) {
		this.content = content;
	}

	public void setFps(int fps) {
		this.fps = fps;
	}

	public void setFrames(List<Integer> frames) {
		this.frames = frames;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	/**
	 * Text box as read from the JSON: x and y position, width and height, font name, a colour
	 * string and text size.
	 */
	public static class StickerTextContentInfo {
		private String font;
		private float height;
		private String text;
		private String text_color;
		private float text_size;
		private float width;
		private float x;
		private float y;

		public String getFont() {
			return font;
		}

		public float getHeight() {
			return height;
		}

		public String getText() {
			return text;
		}

		public String getText_color() {
			return text_color;
		}

		public float getText_size() {
			return text_size;
		}

		public float getWidth() {
			return width;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

		public void setFont(String font) {
			this.font = font;
		}

		public void setHeight(float height) {
			this.height = height;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setText_color(String text_color) {
			this.text_color = text_color;
		}

		public void setText_size(float text_size) {
			this.text_size = text_size;
		}

		public void setWidth(float width) {
			this.width = width;
		}

		public void setX(float x) {
			this.x = x;
		}

		public void setY(float y) {
			this.y = y;
		}
	}
}
