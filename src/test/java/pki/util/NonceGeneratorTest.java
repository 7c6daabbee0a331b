/*
 * Checks that genNonce fits in 63 bits and that two calls in a row give different values.
 */
package pki.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;

import org.junit.Test;

public class NonceGeneratorTest {

	@Test
	public void makesDifferentEightByteNonces() {
		BigInteger first = NonceGenerator.genNonce();
		assertTrue(first.bitLength() <= 63);
		assertFalse(first.equals(NonceGenerator.genNonce()));
	}
}
