/*
 * Converts ints and longs to and from big-endian bytes (ByteBuffer's default order), joins two
 * arrays and copies a slice of one.
 */
package net.calrovio.rodit.util;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class ByteUtil {
	
	public static byte[] getBytes(int value) {
		return ByteBuffer.allocate(4).putInt(value).array();
	}
	
	public static byte[] getBytes(long value) {
		return ByteBuffer.allocate(8).putLong(value).array();
	}
	
	public static int getInt(byte[] data) {
		return ByteBuffer.wrap(data).getInt();
	}
	
	public static long getLong(byte[] data) {
		return ByteBuffer.wrap(data).getLong();
	}
	
	public static byte[] concat(byte[] first, byte[] second) {
		byte[] data = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, data, first.length, second.length);
		return data;
	}
	
	public static byte[] read(byte[] data, int offset, int length) {
		// The length is clamped to what remains, so for a 10-byte array, offset 8 and length 5
		// return just bytes 8 and 9.
		return Arrays.copyOfRange(data, offset, offset + Math.min(length, data.length - offset));
	}
}
