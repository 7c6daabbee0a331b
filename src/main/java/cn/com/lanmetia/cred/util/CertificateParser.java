/*
 * Decodes a Base64 X.509 certificate once through initialize and then reads its serial, issuer,
 * subject, validity dates and a digest fingerprint from the stored copy. Each getter checks that a
 * certificate has been loaded and throws UninitializedException otherwise, so initialize must
 * succeed first.
 */
package cn.com.lanmetia.cred.util;

import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import pki.util.CertificateBuilder;
import pki.util.MessageDigester;
import pki.util.StringConverter;

/**
 * This class is for X.509 certificates' parsing. The certificate has to be
 * loaded by the initialize method before it can be parsed.
 */
public final class CertificateParser {
	
	private X509Certificate cert;

	public void initialize(String base64Cert) throws CertificateException {
		// If decoding fails, the CertificateException leaves cert unchanged, keeping any earlier
		// certificate or null.
		cert = CertificateBuilder.buildCertificate(base64Cert);
	}

	public String getSerial() throws UninitializedException {
		if (cert == null)
			throw new UninitializedException();

		// Hex without leading zeros, upper-cased; a serial of 255 gives "FF".
		return cert.getSerialNumber().toString(16).toUpperCase();
	}

	public String getIssuer() throws UninitializedException {
		if (cert == null)
			throw new UninitializedException();

		return cert.getIssuerDN().getName();
	}

	public String getSubject() throws UninitializedException {
		if (cert == null)
			throw new UninitializedException();

		return cert.getSubjectDN().getName();
	}

	public String getFingerprint(String algo)
			throws UninitializedException, NoSuchAlgorithmException,
			CertificateEncodingException {
		if (cert == null)
			throw new UninitializedException();

		// Digests the DER encoding of the whole certificate with the named algorithm.
		byte[] digest = MessageDigester.digestBinary(cert.getEncoded(), algo);
		return StringConverter.toHexadecimal(digest);
	}

	public Date getNotBefore() throws UninitializedException {
		if (cert == null)
			throw new UninitializedException();

		return cert.getNotBefore();
	}

	public Date getNotAfter() throws UninitializedException {
		if (cert == null)
			throw new UninitializedException();

		return cert.getNotAfter();
	}

	/**
	 * Inner rather than static, so it is created only from a parser instance; printStackTrace
	 * writes a notice to standard output before the trace.
	 */
	class UninitializedException extends Exception {
		@Override
		public void printStackTrace() {
			System.out.println("CertificateParser failed to initialize");
			super.printStackTrace();
		}

		public UninitializedException() {
		}
	}
}
