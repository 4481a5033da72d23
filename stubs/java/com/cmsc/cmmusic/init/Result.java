/*
 * Stand-in for the China Mobile music SDK (com.cmsc.cmmusic), which no registry serves. There is
 * no carrier service on this machine: no SIM identity is known and SDK init answers a failure
 * code, so the app takes its "service unavailable" paths.
 * A result code with its description.
 */
package com.cmsc.cmmusic.init;

public class Result {
    private String resCode;
    private String resMsg;

    public Result() {
    }

    public Result(String resCode, String resMsg) {
        this.resCode = resCode;
        this.resMsg = resMsg;
    }

    public String getResCode() {
        return resCode;
    }

    public void setResCode(String resCode) {
        this.resCode = resCode;
    }

    public String getResMsg() {
        return resMsg;
    }

    public void setResMsg(String resMsg) {
        this.resMsg = resMsg;
    }
}
