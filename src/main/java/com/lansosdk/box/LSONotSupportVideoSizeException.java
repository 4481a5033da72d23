/*
 * Checked exception for a video resolution the device cannot take.
 */
package com.lansosdk.box;

public class LSONotSupportVideoSizeException extends Exception {
	public LSONotSupportVideoSizeException(String s) {
		super(s);
	}
}
