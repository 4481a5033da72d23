/*
 * Mutable holder of a size and a time value, both starting at zero.
 */
package cn.symetix.aichang.rtmpclient;

public class DataSizeTime {
	public int size = 0;
	public long time = 0;
}
