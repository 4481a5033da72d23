/*
 * Ad error made of a numeric code and a readable message.
 */
package com.melnodex.mobads.gdt;

public interface IGdtAdError {
    int getErrorCode();

    String getErrorMsg();
}
