/*
 * Checks the hex and binary-string helpers of StringConverter, including how they treat lowercase
 * and odd-length hex.
 */
package pki.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringConverterTest {

	@Test
	public void convertsBetweenBytesAndUpperCaseHex() {
		byte[] bytes = { 0x00, 0x1A, (byte) 0xFF, 0x7F };
		assertEquals("001AFF7F", StringConverter.toHexadecimal(bytes));
		assertArrayEquals(bytes, StringConverter.toBinary("001AFF7F"));
	}

	@Test
	public void readsOnlyUpperCaseHexAndIgnoresAnOddLastDigit() {
		// Lowercase digits are not read as hex: "ff" gives 0xEF, so only uppercase input
		// round-trips.
		assertArrayEquals(new byte[] { (byte) 0xEF }, StringConverter.toBinary("ff"));
		// An odd last digit is dropped: "1A2" gives the single byte 0x1A.
		assertArrayEquals(new byte[] { 0x1A }, StringConverter.toBinary("1A2"));
	}

	@Test
	public void padsBinaryStringsWithoutTruncating() {
		assertEquals("00000101", StringConverter.decimalToBinaryString(5, 8));
		// 256 needs nine bits, so width 4 adds no padding and nothing is cut.
		assertEquals("100000000", StringConverter.decimalToBinaryString(256, 4));
	}
}
