package pki.util;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

/**
 * This is a class for generating nonce value.
 * It's a static method based on the random algorithm.
 */
public final class NonceGenerator {

	public static BigInteger genNonce() {
		Random random = new SecureRandom();
		byte[] binary = new byte[8];
		random.nextBytes(binary);
		// The eight bytes are read as a signed two's-complement value, so the nonce lies between
		// -2^63 and 2^63-1.
		return new BigInteger(binary);
	}
}
