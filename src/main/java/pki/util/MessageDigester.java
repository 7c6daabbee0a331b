package pki.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * This class is for message digesting.
 * The digesting algorithm can be input as a parameter or the default MD5.
 * Digesting results can be a String or an array of byte, depending on the method you 
 * calling. The digesting operation can be applied to a byte array, a string or an input stream.
 */
public final class MessageDigester {
	
	/**
	 * Used whenever a null algorithm is passed to digest(byte[], String), digestBinary or
	 * digest(String).
	 */
	private static String ALGORITHM = "MD5";
	
	/**
	 * digest the input byte array and return the digest as hex
	 * 
	 * @param _mess	the content needed for digesting 
	 * @param _algorithm the algorithm to be used for digesting, could be provided or null
	 * @return 		hex formatted String that represents the digest value of the input _mess
	 */
	public static String digest(byte[] _mess, String _algorithm) {
		// For an unknown algorithm, prints the stack trace and returns null instead of throwing.
		String hexDigest = null;
		MessageDigest md = null;
		try { 
			if (_algorithm != null) {
				md = MessageDigest.getInstance(_algorithm);
			}
			else {
				md = MessageDigest.getInstance(ALGORITHM);
			}
			
			md.update(_mess);
			byte[] mess = md.digest();

			hexDigest = StringConverter.toHexadecimal(mess);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return hexDigest;
	}
	
	/**
	 * digest the input byte array and return the raw digest
	 * 
	 * @param _mess	the content needed for digesting 
	 * @param _algorithm the algorithm to be used for digesting, could be provided or null
	 * @return 		byte[] array of the digesting result of input parameter
	 */
	public static byte[] digestBinary(byte[] _mess, String _algorithm) {
		// Same null fallback and same null-on-unknown-algorithm behaviour as digest(byte[],
		// String), but returns the raw bytes.
		MessageDigest md = null;
		byte[] mess = null;
		try {
			if (_algorithm != null) {
				md = MessageDigest.getInstance(_algorithm);
			} else {
				md = MessageDigest.getInstance(ALGORITHM);
			}
			md.update(_mess);
			mess = md.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return mess;
	}
	
	public static String digest(String content) {
		String hexDigest = null;
		try {
			// Always uses the default algorithm. UTF-8 is required on every Java platform, so the
			// catch cannot trigger.
			hexDigest = digest(content.getBytes("UTF-8"), null);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return hexDigest;
	}
	
	/**
	 * digest the content read from the input stream
	 * 
	 * @param _stream		inputstream with the content to digest
	 * @param _algorithm	the algorithm to be used for the digesting 
	 * @return byte[]		byte array that represents the digest of the stream content
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 */
	public static byte[] digest(InputStream _stream, String _algorithm)
			throws IOException, NoSuchAlgorithmException {
		// No default is applied here; _algorithm must name an available algorithm.
		MessageDigest md = MessageDigest.getInstance(_algorithm);
		DigestInputStream dis = new DigestInputStream(_stream, md);
		// Reading through DigestInputStream feeds every byte to md; the loop only drains the
		// stream. The stream is left open.
		while (dis.read() != -1) {
		}
		
		return md.digest();
	}
	
	/**
	 * digest the content read from the input stream and return it as hex
	 * 
	 * @param _stream		inputstream with the content to digest
	 * @param _algorithm	the algorithm to be used for the digesting
	 * @return			hex formatted String of the digest
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 */
	public static String digestToHexString(InputStream _stream,
			String _algorithm) throws IOException, NoSuchAlgorithmException {
		// Same as digest(InputStream, String), returning hex instead of bytes.
		MessageDigest md = MessageDigest.getInstance(_algorithm);
		DigestInputStream dis = new DigestInputStream(_stream, md);
		while (dis.read() != -1)
			;
		byte[] _mess = md.digest();
		return StringConverter.toHexadecimal(_mess);
	}

	/**
	 * Digest the string and reverse it.
	 * @param _content
	 * @return
	 */
	public static String digestAndRevert(String _content) {
		// Reverses the hex text character by character, e.g. "0a1f" becomes "f1a0".
		String str = MessageDigester.digest(_content);
		StringBuilder builder = new StringBuilder(str);
		return builder.reverse().toString();
	}
}
