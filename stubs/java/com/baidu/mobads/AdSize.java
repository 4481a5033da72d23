/*
 * Stand-in for the Baidu mobile ad SDK (com.baidu.mobad / com.baidu.mobads), which no registry
 * serves. There is no ad service on this machine: every request answers "no ad" on the main thread.
 * The ad sizes the SDK knows.
 */
package com.baidu.mobads;

public enum AdSize {
    Banner, Square, InterstitialGame, InterstitialForVideoBeforePlay, InterstitialForVideoPausePlay,
    PrerollVideoNative, FeedNative
}
