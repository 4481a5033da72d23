/*
 * Checked exception for MP3 tag failures, such as ID3V1 finding no TAG marker.
 */
package com.soldaren.util.mp3cut;

public class MP3Exception extends Exception {

	private static final long serialVersionUID = -6734334312288901229L;

	public MP3Exception() {
	}

	public MP3Exception(String message) {
		super(message);
	}

}
