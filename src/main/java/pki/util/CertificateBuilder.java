package pki.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRLException;
import java.security.cert.CertPath;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

import org.apache.commons.codec.binary.Base64;

/**
 * This class is for the certificate's building.
 * Based on several input parameters, certificate can be created thru this class.
 * The certificate or certificatePath or x509CRL can be created, depending on the 
 * different method you call.
 */
public final class CertificateBuilder {

	/**
	 * Build a java.security.cert.X509Certificate from a stream of X509 cert value
	 * 
	 * @param ins	InputStream object that contain a X509 cert value
	 * @return		a X509Certificate object
	 */
	public static X509Certificate buildCertificate(InputStream ins)
			throws CertificateException {
		// Builds a certificate from DER or PEM bytes. A null or empty stream or an I/O failure
		// gives CertificateException, so null is never returned.
		X509Certificate x509cert = null;
		boolean buildResult = false; 
		try {
			if (ins != null) {
				// Reads certificates until no bytes remain. With several concatenated
				// certificates, only the last one is returned.
				while (ins.available() > 0) { 
					CertificateFactory factory = CertificateFactory
							.getInstance("X.509");
					x509cert = (X509Certificate) factory.generateCertificate(ins);
					buildResult = true; 
				}
				ins.close();
			}
			if (!buildResult) {
				throw new CertificateException();
			}
		} catch (IOException e) {
			// The IOException is not attached as a cause.
			throw new CertificateException();
		}
		return x509cert;
	}
	
	public static X509Certificate buildCertificate(String certValue)
	throws CertificateException {
		// Decodes the Base64 text and reuses the stream overload, so empty text ends in
		// CertificateException.
		InputStream fis = new ByteArrayInputStream(Base64
				.decodeBase64(certValue));
		return buildCertificate(fis);
	}
	
	/**
	 * Build a PKCS#7 certification chain from a stream that contains the PKCS#7 value
	 * 
	 * @param ins		InputStream object that has the PKCS#7 value
	 * @return		a CertPath object
	 */
	public static CertPath buildCertificatePath(InputStream ins)
			throws CertificateException {
		CertPath path = null; 
		boolean buildResult = false; 
		// Obtained outside the try, so a failure to get the factory propagates unchanged.
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		try {
			if (ins != null) {
				// Expects PKCS#7 encoding. As above, the last path read wins.
				while (ins.available() > 0) {
					path = factory.generateCertPath(ins, "PKCS7");
					buildResult = true; 
				}
				ins.close();
			}
			if (!buildResult) {
				throw new CertificateException();
			}
		} catch (IOException e) {
			throw new CertificateException();
		}
		return path;
	}
	
	/**
	 * Build a java.security.cert.X509CRL from a stream of 
	 * DER encoded X.509 CRL information
	 * 
	 * @param ins		InputStream object that has the value of DER encoded X.509 CRL
	 * @return		a X509CRL object
	 */
	public static X509CRL buildX509Crl(InputStream ins)
			throws  CertificateException,CRLException {
		X509CRL x509crl = null;
		CertificateFactory fac = CertificateFactory.getInstance("X.509");
		boolean buildResult = false; 
		try {
			if (ins != null) {
				while (ins.available() > 0) { 
					
					// Builds a CRL. A null or empty stream or an I/O failure is reported as
					// CRLException.
					x509crl = (X509CRL) fac.generateCRL(ins);
					buildResult = true; 
				}
				ins.close();
			}
			if (!buildResult) {
				throw new CRLException();
			}
		} catch (IOException e) {
			throw new CRLException();
		}
		return x509crl;
	}
}
