/*
 * Error given to a failed native request, as a string code.
 */
package com.melnodex.mobads.baidu;

public interface INativeErrorCode {
    String getErrorCode();
}
