package com.melnodex.componentbase.youkuvideo.config;

/**
 * Implemented by the component's fragment to react when its tab is tapped again.
 */
public interface IYoukuVideoTabClick {
    /**
     * Takes no arguments; the fragment decides what a repeat tap does.
     */
    void reClick();
}
