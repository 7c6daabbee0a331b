/*
 * Checks the digest helpers of MessageDigester on the input "abc". Hex results are uppercase, and
 * the binary and stream forms agree with them. A null algorithm means MD5, and an unknown one
 * gives null.
 */
package pki.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class MessageDigesterTest {

	private static final String MD5_ABC = "900150983CD24FB0D6963F7D28E17F72";

	private static final String SHA1_ABC = "A9993E364706816ABA3E25717850C26C9CD0D89D";

	@Test
	public void digestsBytesStringsAndStreams() throws Exception {
		assertEquals(SHA1_ABC, MessageDigester.digest("abc".getBytes(), "SHA-1"));
		// digestBinary accepts the alias SHA1 as well as SHA-1.
		assertArrayEquals(StringConverter.toBinary(SHA1_ABC),
				MessageDigester.digestBinary("abc".getBytes(), "SHA1"));
		// The stream overload returns bytes, while digestToHexString below gives the hex form.
		assertArrayEquals(StringConverter.toBinary(SHA1_ABC),
				MessageDigester.digest(new ByteArrayInputStream("abc".getBytes()), "SHA-1"));
		assertEquals(MD5_ABC, MessageDigester.digestToHexString(
				new ByteArrayInputStream("abc".getBytes()), "MD5"));
	}

	@Test
	public void fallsBackToMD5WithoutAnAlgorithm() {
		assertEquals(MD5_ABC, MessageDigester.digest("abc".getBytes(), null));
		assertArrayEquals(StringConverter.toBinary(MD5_ABC),
				MessageDigester.digestBinary("abc".getBytes(), null));
		// The one-argument String form uses MD5.
		assertEquals(MD5_ABC, MessageDigester.digest("abc"));
	}

	@Test
	public void answersNullForAnUnknownAlgorithm() {
		assertNull(MessageDigester.digest("abc".getBytes(), "NOPE"));
		assertNull(MessageDigester.digestBinary("abc".getBytes(), "NOPE"));
	}

	@Test
	public void revertsTheDigest() {
		// The hex MD5 string is reversed character by character, not byte by byte, so the expected
		// value is MD5_ABC read backwards.
		assertEquals(new StringBuilder(MD5_ABC).reverse().toString(),
				MessageDigester.digestAndRevert("abc"));
	}
}
