/*
 * Holds a slide-show template's id and the default music associated with that template.
 */
package com.soldaren.wallpaper.data;

public class SlideTemplateData {
	private int id; // 放映模板的 id
	private String defaultMusic;
}
