/*
 * Checks the static CertificateBuilder methods that build X.509 certificates, certificate paths
 * and CRLs from Base64 strings or streams. Each result is compared with an object made directly
 * through TestCertificates, the JCA CertificateFactory or Bouncy Castle. Empty or null input is
 * expected to throw the matching JCA exception.
 */
package pki.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CRLException;
import java.security.cert.CertPath;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.junit.Test;

public class CertificateBuilderTest {

	/**
	 * Makes a self-signed certificate with serial 1, valid for one day from now; the tests only
	 * need distinct subjects.
	 */
	private static X509Certificate certificate(String dn) throws Exception {
		long now = System.currentTimeMillis();
		return TestCertificates.selfSigned(dn, 1, new Date(now), new Date(now + TestCertificates.DAY));
	}

	@Test
	public void buildsACertificateFromBase64DerOrPem() throws Exception {
		X509Certificate cert = certificate("CN=Built");
		String base64 = new String(Base64.encodeBase64(cert.getEncoded()));
		// Certificate equality compares encoded forms, so each assertion means the rebuilt
		// certificate has the same DER bytes.
		assertEquals(cert, CertificateBuilder.buildCertificate(base64));
		assertEquals(cert, CertificateBuilder.buildCertificate(new ByteArrayInputStream(cert
				.getEncoded())));
		// The stream form also accepts PEM: the same Base64 between BEGIN and END lines.
		String pem = "-----BEGIN CERTIFICATE-----\n" + base64 + "\n-----END CERTIFICATE-----\n";
		assertEquals(cert, CertificateBuilder.buildCertificate(new ByteArrayInputStream(pem
				.getBytes())));
	}

	@Test
	public void buildsACertificatePathFromPKCS7() throws Exception {
		// The JCA path is encoded as PKCS7 and must come back with the same certificates in the
		// same order.
		CertPath path = CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(
				certificate("CN=Leaf"), certificate("CN=Root")));
		CertPath built = CertificateBuilder.buildCertificatePath(new ByteArrayInputStream(path
				.getEncoded("PKCS7")));
		assertEquals(path.getCertificates(), built.getCertificates());
	}

	@Test
	public void buildsACrlFromDer() throws Exception {
		X509v2CRLBuilder builder = new X509v2CRLBuilder(new X500Name("CN=Issuer"), new Date());
		// One revoked serial, 42, with reason code 0; the built CRL must list exactly that entry.
		builder.addCRLEntry(BigInteger.valueOf(42), new Date(), 0);
		byte[] der = builder.build(TestCertificates.signer()).getEncoded();
		X509CRL crl = CertificateBuilder.buildX509Crl(new ByteArrayInputStream(der));
		assertEquals(1, crl.getRevokedCertificates().size());
		assertEquals(BigInteger.valueOf(42), crl.getRevokedCertificate(BigInteger.valueOf(42))
				.getSerialNumber());
	}

	@Test(expected = CertificateException.class)
	public void refusesAnEmptyCertificate() throws Exception {
		CertificateBuilder.buildCertificate("");
	}

	@Test(expected = CertificateException.class)
	public void refusesAnEmptyCertificatePath() throws Exception {
		CertificateBuilder.buildCertificatePath(new ByteArrayInputStream(new byte[0]));
	}

	@Test(expected = CRLException.class)
	public void refusesAnEmptyCrl() throws Exception {
		// A null stream is expected to give CRLException rather than a NullPointerException.
		CertificateBuilder.buildX509Crl(null);
	}
}
