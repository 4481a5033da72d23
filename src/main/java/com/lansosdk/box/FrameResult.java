/*
 * Carries one decoded frame's bytes and index; decoded says whether data is usable.
 */
package com.lansosdk.box;

/**
 * 一次解码的结果: 是否解出了画面, 画面数据和它的帧序号.
 */
public class FrameResult {
    public boolean decoded;
    public byte[] data;
    public int frameIndex;
}
