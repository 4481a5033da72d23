/*
 * A plain entity for one LOCAL_VIDEO row. Boxed fields let null stand for SQL NULL. id stays null
 * until LocalVideoDao's updateKeyAfterInsert writes the generated row id.
 */
package com.soldaren.wallpaper.gen;

public class LocalVideo {
    private Long duration;

    private Long id;

    private String path;

    private String thumbPath;

    public LocalVideo(Long id, String path, Long duration, String thumbPath) {
        this.id = id;
        this.path = path;
        this.duration = duration;
        this.thumbPath = thumbPath;
    }

    public LocalVideo() {
    }

    public Long getDuration() {
        return this.duration;
    }

    public Long getId() {
        return this.id;
    }

    public String getPath() {
        return this.path;
    }

    public String getThumbPath() {
        return this.thumbPath;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }
}
