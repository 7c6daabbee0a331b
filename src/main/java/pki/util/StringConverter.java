/*
 * Converts between hexadecimal text and byte arrays using uppercase digits, and left-pads the
 * binary form of an int with zeros to a minimum width.
 */
package pki.util;

public class StringConverter {
	
	private static final String HEX_DIGITS = "0123456789ABCDEF";
	
	/*16进制转换为字节数组 */
	public static byte[] toBinary(String str) {
		// Each byte comes from two characters, and an odd trailing character is dropped. A
		// lowercase or non-hex character gives indexOf -1, so "G0" yields -16, which masks to
		// 0xF0.
		byte[] bytes = new byte[str.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int temp = HEX_DIGITS.indexOf(str.substring(2 * i, 2 * i + 1)) * 16;
			temp += HEX_DIGITS.indexOf(str.substring(2 * i + 1, 2 * i + 2));
			bytes[i] = (byte) (temp & 0xff);
		}
		return bytes;
	}


	/* 字节数组转换为16进制 */
	public static String toHexadecimal(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (byte aB : b) {
			// Masking with 0xf0 before shifting avoids sign extension: byte -1 gives nibbles 15
			// and 15, producing "FF".
			int bit = (aB & 0xf0) >> 4;
			sb.append(HEX_DIGITS.substring(bit, bit + 1));
			bit = aB & 0xf;
			sb.append(HEX_DIGITS.substring(bit, bit + 1));
		}
		return sb.toString();
	}

	public static String decimalToBinaryString(int decimal, int len) {
		String strTemp = Integer.toBinaryString(decimal);
		// Longer results are never cut to len: decimalToBinaryString(5, 2) returns "101", and a
		// negative input gives 32 two's-complement digits.
		if (strTemp.length() < len) {
			StringBuffer buff = new StringBuffer();
			for (int i = 0; i < len - strTemp.length(); i++) {
				buff.append("0");
			}
			buff.append(strTemp);
			strTemp = buff.toString();
		}
		return strTemp;
	}

}
