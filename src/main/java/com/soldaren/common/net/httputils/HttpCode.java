/*
 * Result codes for the HTTP layer; CODE_NO_RESULT is CODE_SUCCESS plus one.
 */
package com.soldaren.common.net.httputils;

public interface HttpCode {
    public int CODE_SUCCESS = 2000000;
    public int CODE_NO_RESULT = CODE_SUCCESS+1;
    public int CODE_UNKNOW = 3000000;
}
