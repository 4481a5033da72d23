package com.tencent;

/**
 * Stand-in for Tencent IM's conversation types.
 */
public enum TIMConversationType {
    Invalid, C2C, Group, System
}
