/*
 * Static helpers that format doubles with shared DecimalFormat constants and convert between
 * bytes, hex strings and integers. Every byte-to-number path formats the bytes as two-digit hex
 * through bytesToHexString and parses that in base 16. So bytes are read as unsigned, with the
 * first byte most significant, and the bit-field readers build on this.
 */
package com.zaldeto.utils;

import java.text.DecimalFormat;
import java.util.Formatter;

public class DigitalUtil {
	public static final DecimalFormat decimalFormat1 = new DecimalFormat("0.0");
	public static final DecimalFormat decimalFormat2 = new DecimalFormat("0.00");

	public static final DecimalFormat decimalFormat3 = new DecimalFormat("##0.0");
	public static final DecimalFormat decimalFormat4 = new DecimalFormat("##0.00");

	public static String getDecimal(double src, DecimalFormat decimalFormat) {

		return decimalFormat.format(src);
	}

	/**
	 * Returns bits 3 to 7 as a value from 0 to 31; 0xA8 is 168, and 168 >>> 3 = 21, which the mask
	 * keeps as 21.
	 */
	public static int parserecord(byte b) {
		byte[] a = new byte[1];
		a[0] = b;
		return (bytesToInt(a) >>> 3) & 0x1F;
	}

	public static long parsedataguide(byte b) {
		byte[] a = new byte[1];
		a[0] = b;
		return bytesToLong(a);
	}

	/**
	 * Reads a little-endian 16-bit value at offsets 5 and 6, so b needs at least seven bytes;
	 * b[5]=0x34 and b[6]=0x12 give "1234", which is 4660.
	 */
	public static int parsedataguidenum(byte[] b) {
		byte[] c = new byte[2];
		c[0] = b[6];
		c[1] = b[5];
		return Integer.parseInt(bytesToHexString(c), 16);
	}

	/**
	 * Joins both bytes big-endian and returns bits 6 to 10; 0x01, 0x40 is 320, and 320 >>> 6 = 5.
	 */
	public static int parsestatus(byte b, byte b1) {
		byte[] a = new byte[2];
		a[0] = b;
		a[1] = b1;
		return (bytesToInt(a) >>> 6) & 0x1F;
	}

	public static byte[] hexStringToBytes(String hexString) {
		// An odd length drops the last character, because the loop stops once fewer than two
		// remain; "abc" gives one byte, 0xab.
		byte[] retBytes = new byte[hexString.length() / 2];
		for (int i = 0, j = 0; i <= hexString.length() - 2; i += 2) // 将两个16进制位的字符转换成字节。
		{
			retBytes[j++] = (byte) (Integer.parseInt(
					hexString.substring(i, i + 2), 16));
		}
		return retBytes;
	}

	public static byte[] stringToHexBytes(String string) {
		String noPoint;
		int idx = string.indexOf(".");
		if (idx == -1) {
			noPoint = string.substring(0, string.length());
		} else {
			noPoint = string.substring(0, idx);
		}
		// Anything after the first dot is dropped before parsing. Integer.toHexString may give an
		// odd number of digits, for example 10 gives "a", so a leading zero is added before
		// conversion.
		String hexString = Integer.toHexString(Integer.parseInt(noPoint));
		if (hexString.length() % 2 != 0) {
			hexString = "0" + hexString;
		}
		return hexStringToBytes(hexString);
	}
	/* 字节转换为16进制字符串 */

	public static String bytesToHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		Formatter formatter = new Formatter(sb);
		for (byte bt : b) {
			// Formatter prints a negative byte as unsigned, so -1 becomes "ff" and each byte
			// always takes exactly two digits.
			formatter.format("%02x", bt);
		}
		formatter.close();
		return sb.toString();
	}

	/*将字节数组 转换成 64位的整数。*/
	public static long bytesToLong(byte[] b) {
		if (b.length > 63) {
			return 0;
		} else {
			return Long.parseLong(bytesToHexString(b), 16);
		}
	}

	/*将字节数组 转换成 32位的整数。*/
	public static int bytesToInt(byte[] b) {
		if (b.length > 4) {
			return 0;
		} else {
			return Integer.parseInt(bytesToHexString(b), 16);
		}
	}

	/*判断两个byte数组是否相等*/
	public static boolean isTwoByteArrayEqual(byte[] src, byte[] dst) {
		if (src == null && dst == null) {
			return true;
		} else if ((src == null && dst != null) || (src != null && dst == null)) {
			return false;
		}
		if (src.length != dst.length) {
			return false;
		} else {
			for (int i = 0; i != src.length; ++i) {
				if (src[i] != dst[i]) {
					return false;
				}
			}
		}
		return true;
	}
}
