/*
 * Stands in for the native video SDK (LanSong): the SDK's own player of a video layer. No caller
 * here gets one (VideoLayer.getVideoPlayer answers null), so it has no members.
 */
package com.lansosdk.box;

public class VideoPlayer {
}
