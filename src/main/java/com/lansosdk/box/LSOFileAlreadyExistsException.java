/*
 * Checked exception carrying a message, for a file that already exists.
 */
package com.lansosdk.box;

/**
 * 文件已存在时抛出的异常.
 **/
public class LSOFileAlreadyExistsException extends Exception {
	public LSOFileAlreadyExistsException(String detailMessage)
	{
		super(detailMessage);
	}

}
