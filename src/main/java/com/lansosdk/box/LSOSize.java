package com.lansosdk.box;

/**
 * 用于记录2个整形变量.
 * 
*/
public class LSOSize {
	public int width;
	public int height;

	/**
	 * X值和Y值使用float型.
	 * @param x 第一个参数X,会转成int型.
	 * @param y 第二个参数Y,会转成int型,
	 */
	public LSOSize(float x, float y) {
		// The casts truncate toward zero, so 10.9f becomes 10 and -1.5f becomes -1.
		width = (int)x;
		height = (int)y;
	}

	/**
	 * X值和Y值使用int型.
	 * @param x 第一个参数X
	 * @param y 第二个参数Y
	 */
	public LSOSize(int x, int y) {
		width = x;
		height = y;
	}

}
