/*
 * Plain mutable pair holding a picture's width and height.
 */
package com.soldaren.wallpaper.kernel;

public class PicSize {
	public int width;
	public int height;

	public PicSize(int w, int h) {
		width = w;
		height = h;
	}
}
