package com.tencent;

/**
 * Stand-in for Tencent IM's log levels (com.tencent.imsdk, not served).
 */
public enum TIMLogLevel {
    OFF, ERROR, WARN, INFO, DEBUG
}
