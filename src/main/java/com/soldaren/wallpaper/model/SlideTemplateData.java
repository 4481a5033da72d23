/*
 * Holds a template id and a default music string, with no accessors.
 */
package com.soldaren.wallpaper.model;

public class SlideTemplateData {
    private int id;
    private String defaultMusic;
}
