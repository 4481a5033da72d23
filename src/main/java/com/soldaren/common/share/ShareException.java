/*
 * Carries a numeric share error code with either a message or a cause; it extends Throwable
 * directly, so it is checked but is not an Exception. Constructors are private, so instances come
 * only from the create factories.
 */
package com.soldaren.common.share;

/**
 * 分享错误异常信息
 */
public class ShareException extends Throwable {

    public static final int UNKNOW = -1;
    public static final int SD_CARD_NOT_MOUNTED = -2;
    public static final int NO_STORAGE_PERMISSION = -3;
    public static final int QQ_UNINSTALL = -4;

    private int code;

    private ShareException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    private ShareException(int code, Throwable t) {
        super(t);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static ShareException create(int code, String msg) {
        return new ShareException(code, msg);
    }

    public static ShareException create(int code, Throwable t) {
        return new ShareException(code, t);
    }
}
