/*
 * Checks PCSConnection against the server that StandIn starts on a loopback port, which holds the
 * key IDs signer and other. Each test calls a server method and expects a result code string. It
 * then reads the value that call left on the connection through its getter and checks it with JCA,
 * Bouncy Castle or Commons Codec. A fresh connection is made before every test, so no stored
 * result carries from one test to the next. The last two tests expect some failures to be decided
 * locally: an unsupported algorithm gives 705, and broken cipher input gives the exception's
 * simple name.
 */
package cn.com.lanmetia.cred.client;

import static cn.com.lanmetia.cred.client.StandIn.HOST;
import static cn.com.lanmetia.cred.client.StandIn.KEY_ID;
import static cn.com.lanmetia.cred.client.StandIn.PASSWORD;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.security.Signature;
import java.security.cert.X509Certificate;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.cms.CMSSignedData;
import org.junit.Before;
import org.junit.Test;

import pki.util.CertificateBuilder;
import pki.util.ErrorMessage;
import pki.util.PKIErrorConstants;

public class PCSConnectionTest {

    private static final String TEXT = "Pay 100 to Alice";

    private PCSConnection pcs;

    @Before
    public void connect() throws Exception {
        pcs = new PCSConnection(HOST, StandIn.port());
    }

    @Test
    public void listsTheKeyIDs() throws Exception {
        assertEquals("200", pcs.listKeyID());
        // The key IDs come back as one string joined by newlines, in the order StandIn gave them
        // to the server.
        assertEquals(KEY_ID + "\nother", pcs.getKeyID());
    }

    @Test
    public void fetchesTheCertificateOfAKeyID() throws Exception {
        assertEquals("200", pcs.searchCertificate(KEY_ID));
        X509Certificate cert = CertificateBuilder.buildCertificate(pcs.getCertificate());
        assertEquals("CN=" + KEY_ID, cert.getSubjectX500Principal().getName());
    }

    @Test
    public void signsATextWithPKCS1() throws Exception {
        assertEquals("200", pcs.createPKCS1(KEY_ID, PASSWORD, TEXT, "RSA-SHA1"));
        // The server's RSA-SHA1 is checked as the JCA SHA1withRSA, so the raw PKCS#1 signature is
        // verified locally against the certificate's public key.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initVerify(CertificateBuilder.buildCertificate(StandIn.certificate()));
        signature.update(TEXT.getBytes());
        assertTrue(signature.verify(Base64.decodeBase64(pcs.getPKCS1())));
    }

    @Test
    public void signsTheDigestOfAStreamWithPKCS1() throws Exception {
        // The stream signature is handed to SVS together with a fresh stream of the same bytes.
        assertEquals("200", pcs.createPKCS1(KEY_ID, PASSWORD,
                new ByteArrayInputStream(TEXT.getBytes()), "RSA-MD5"));
        SVSConnection svs = new SVSConnection(HOST, StandIn.port());
        assertEquals("200", svs.verifyPKCS1(new ByteArrayInputStream(TEXT.getBytes()),
                StandIn.certificate(), pcs.getPKCS1(), "RSA-MD5"));
    }

    @Test
    public void signsATextWithPKCS7WithOrWithoutTheChain() throws Exception {
        assertEquals("200", pcs.createPKCS7(KEY_ID, PASSWORD, TEXT, 0));
        CMSSignedData signed = new CMSSignedData(Base64.decodeBase64(pcs.getPKCS7()));
        // The content is attached, so the decoded packet itself carries the signed text bytes.
        assertArrayEquals(TEXT.getBytes(), (byte[]) signed.getSignedContent().getContent());
        // getMatches(null) returns every certificate in the store: flag 0 is expected to embed one
        // certificate, and flag 1 below embeds two.
        assertEquals(1, signed.getCertificates().getMatches(null).size());

        assertEquals("200", pcs.createPKCS7(KEY_ID, PASSWORD, TEXT, 1));
        signed = new CMSSignedData(Base64.decodeBase64(pcs.getPKCS7()));
        assertEquals(2, signed.getCertificates().getMatches(null).size());
    }

    @Test
    public void encryptsWithTheHeldKeyAndDecryptsWithTheCertificate() throws Exception {
        // encryptWithPrivateKey takes Base64 input while encryptWithPublicKey in the next test
        // takes the plain text; both decryptions are expected to give the plain text back.
        String data = new String(Base64.encodeBase64(TEXT.getBytes()));
        assertEquals("200", pcs.encryptWithPrivateKey(KEY_ID, PASSWORD, data));
        assertEquals("200", pcs.decryptWithPublicKey(pcs.getCiphertext(), StandIn.certificate()));
        assertEquals(TEXT, pcs.getPlaintext());
    }

    @Test
    public void encryptsWithTheCertificateAndDecryptsWithTheHeldKey() throws Exception {
        assertEquals("200", pcs.encryptWithPublicKey(TEXT, StandIn.certificate()));
        assertEquals("200", pcs.decryptWithPrivateKey(KEY_ID, PASSWORD, pcs.getCiphertext()));
        assertEquals(TEXT, pcs.getPlaintext());
    }

    @Test
    public void refusesUnknownKeyIDsAndWrongPasswords() throws Exception {
        assertEquals(PKIErrorConstants.PCS_ERR_NO_CERT_CORRESPONDING_TO_KEYID,
                pcs.searchCertificate("nobody"));
        assertEquals(PKIErrorConstants.PCS_ERR_NO_KEYID_WAS_FOUND,
                pcs.createPKCS7("nobody", PASSWORD, TEXT, 0));
        assertEquals(PKIErrorConstants.PCS_ERR_INVALID_ACCESS_PASSWORD,
                pcs.createPKCS1(KEY_ID, "wrong", TEXT, "RSA-SHA1"));
        // After the wrong password, getErrorMessage is expected to hold the shared table's text
        // for code 977.
        assertEquals(ErrorMessage.getInstance().getErrorMessage("977"), pcs.getErrorMessage());
        assertEquals(PKIErrorConstants.PCS_ERR_INVALID_ACCESS_PASSWORD,
                pcs.decryptWithPrivateKey(KEY_ID, "wrong", "AAAA"));
    }

    @Test
    public void rejectsOtherAlgorithmsWithoutARequest() throws Exception {
        // nothing listens there, so a request sent would give 503
        PCSConnection offline = new PCSConnection(HOST, StandIn.deadPort());
        assertEquals("705", offline.createPKCS1(KEY_ID, PASSWORD, TEXT, "RSA-SHA256"));
        // The expected text comes from the shared ErrorMessage table, so editing that table
        // changes what this assertion compares.
        assertEquals(ErrorMessage.getInstance().getErrorMessage("705"), offline.getErrorMessage());
        // The stream overload applies the same algorithm check, here to DSA-SHA1.
        assertEquals("705", offline.createPKCS1(KEY_ID, PASSWORD,
                new ByteArrayInputStream(TEXT.getBytes()), "DSA-SHA1"));
    }

    @Test
    public void reportsBrokenInputToTheLocalCiphers() throws Exception {
        // An empty certificate makes local encryption fail while reading it, and the result code
        // is the exception's simple class name rather than a number.
        assertEquals("CertificateException", pcs.encryptWithPublicKey(TEXT, ""));
        // 256 zero bytes, Base64-encoded, are decrypted with the certificate's public key and fail
        // the padding check.
        assertEquals("BadPaddingException", pcs.decryptWithPublicKey(
                new String(Base64.encodeBase64(new byte[256])), StandIn.certificate()));
    }
}
