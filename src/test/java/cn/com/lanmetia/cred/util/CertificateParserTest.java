/*
 * Checks CertificateParser on self-signed certificates from TestCertificates, passed in as Base64
 * DER. One test reads every field, one shows that a failed initialize leaves the earlier
 * certificate in place, and one counts that each getter throws UninitializedException before any
 * initialize.
 */
package cn.com.lanmetia.cred.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

import pki.util.StringConverter;
import pki.util.TestCertificates;

public class CertificateParserTest {

	/**
	 * Fixed instants in milliseconds, both whole seconds, so the dates read back from the
	 * certificate can be compared exactly.
	 */
	private static final Date NOT_BEFORE = new Date(1700000000000L);

	private static final Date NOT_AFTER = new Date(1900000000000L);

	@Test
	public void readsACertificate() throws Exception {
		X509Certificate cert = TestCertificates.selfSigned("O=Lanmetia,CN=Parser Test", 255,
				NOT_BEFORE, NOT_AFTER);
		CertificateParser parser = new CertificateParser();
		parser.initialize(new String(Base64.encodeBase64(cert.getEncoded())));

		// Serial 255 comes back as uppercase hex without leading zeros: FF.
		assertEquals("FF", parser.getSerial());
		// The DN is given with O first and read back with CN first, parts joined by a comma and a
		// space.
		assertEquals("CN=Parser Test, O=Lanmetia", parser.getSubject());
		// Self-signed, so the issuer equals the subject.
		assertEquals("CN=Parser Test, O=Lanmetia", parser.getIssuer());
		assertEquals(NOT_BEFORE, parser.getNotBefore());
		assertEquals(NOT_AFTER, parser.getNotAfter());
		assertEquals(StringConverter.toHexadecimal(MessageDigest.getInstance("SHA-1").digest(
				cert.getEncoded())), parser.getFingerprint("SHA-1"));
		// A null algorithm name falls back to MD5, and the fingerprint is the uppercase hex digest
		// of the DER bytes.
		assertEquals(StringConverter.toHexadecimal(MessageDigest.getInstance("MD5").digest(
				cert.getEncoded())), parser.getFingerprint(null));
	}

	@Test
	public void keepsTheLoadedCertificateWhenANewOneFails() throws Exception {
		CertificateParser parser = new CertificateParser();
		parser.initialize(new String(Base64.encodeBase64(TestCertificates.selfSigned("CN=Kept", 9,
				NOT_BEFORE, NOT_AFTER).getEncoded())));
		try {
			// A Base64 string that is not a certificate must throw CertificateException without
			// replacing the loaded certificate.
			parser.initialize("bm90IGEgY2VydA==");
			fail("not a certificate");
		} catch (CertificateException expected) {
		}
		assertEquals("CN=Kept", parser.getSubject());
	}

	@Test
	public void throwsFromEveryGetterBeforeInitialize() throws Exception {
		CertificateParser parser = new CertificateParser();
		// Each getter sits in its own try, so one that does not throw lowers the count below 6
		// instead of stopping the test early.
		int thrown = 0;
		try { parser.getSerial(); } catch (CertificateParser.UninitializedException e) { thrown++; }
		try { parser.getIssuer(); } catch (CertificateParser.UninitializedException e) { thrown++; }
		try { parser.getSubject(); } catch (CertificateParser.UninitializedException e) { thrown++; }
		try { parser.getFingerprint("SHA-1"); } catch (CertificateParser.UninitializedException e) { thrown++; }
		try { parser.getNotBefore(); } catch (CertificateParser.UninitializedException e) { thrown++; }
		try { parser.getNotAfter(); } catch (CertificateParser.UninitializedException e) { thrown++; }
		assertEquals(6, thrown);
	}
}
