/*
 * Builds self-signed X.509 certificates for the tests with Bouncy Castle, all sharing one RSA key
 * pair generated once when the class loads.
 */
package pki.util;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Small self-signed certificates made for the tests.
 */
public final class TestCertificates {

	public static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * Every certificate and signer uses this one 1024-bit pair, so certificates differ only by DN,
	 * serial and dates.
	 */
	public static final KeyPair KEYS = generate();

	public static X509Certificate selfSigned(String dn, long serial, Date notBefore, Date notAfter)
			throws Exception {
		// Issuer and subject are the same DN and the private key of the pair signs, which makes
		// the certificate self-signed.
		return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
				new X500Name(dn), BigInteger.valueOf(serial), notBefore, notAfter, new X500Name(dn),
				KEYS.getPublic()).build(signer()));
	}

	public static ContentSigner signer() throws Exception {
		return new JcaContentSignerBuilder("SHA256withRSA").build(KEYS.getPrivate());
	}

	private static KeyPair generate() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			return generator.generateKeyPair();
		} catch (Exception e) {
			// A checked exception cannot leave a static initializer, so it is wrapped; a failure
			// here leaves the class unusable.
			throw new IllegalStateException(e);
		}
	}
}
