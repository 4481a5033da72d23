package com.cmsc.cmmusic.init;

/**
 * Stand-in for the China Mobile music SDK (cmmusic): the result of an SDK call, a code
 * ("000000" for success) and a message.
 */
public class Result {
    private String resCode;
    private String resMsg;

    public Result(String resCode, String resMsg) {
        this.resCode = resCode;
        this.resMsg = resMsg;
    }

    public String getResCode() {
        return resCode;
    }

    public String getResMsg() {
        return resMsg;
    }
}
