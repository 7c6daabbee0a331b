/*
 * Checks the verdicts of SVSConnection against the server StandIn starts, using a PCSConnection to
 * make the signatures it verifies. Each test pairs a passing case with altered input and expects a
 * specific PKIErrorConstants code, showing which code each kind of failure maps to. Algorithm
 * checks are expected to give 705 even on a dead port.
 */
package cn.com.lanmetia.cred.client;

import static cn.com.lanmetia.cred.client.StandIn.HOST;
import static cn.com.lanmetia.cred.client.StandIn.KEY_ID;
import static cn.com.lanmetia.cred.client.StandIn.PASSWORD;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;
import org.junit.Before;
import org.junit.Test;

import pki.util.PKIErrorConstants;
import pki.util.TestCertificates;

public class SVSConnectionTest {

    private static final String TEXT = "Pay 100 to Alice";

    private SVSConnection svs;

    private PCSConnection pcs;

    @Before
    public void connect() throws Exception {
        svs = new SVSConnection(HOST, StandIn.port());
        pcs = new PCSConnection(HOST, StandIn.port());
    }

    @Test
    public void checksACertificate() throws Exception {
        assertEquals("200", svs.verifyCertificate(StandIn.certificate()));

        long now = System.currentTimeMillis();
        // A self-signed certificate valid from a day ago to a day ahead, so the expected failure
        // concerns its unknown issuer rather than its dates.
        String foreign = new String(Base64.encodeBase64(TestCertificates.selfSigned("CN=Foreign", 7,
                new Date(now - TestCertificates.DAY), new Date(now + TestCertificates.DAY))
                .getEncoded()));
        assertEquals(PKIErrorConstants.X509_V_ERR_UNABLE_TO_GET_ISSUER_CERT_LOCALLY,
                svs.verifyCertificate(foreign));
        assertEquals(PKIErrorConstants.PARAMETER_ERR_INVALID_BASE64_CERT,
                svs.verifyCertificate("bm90IGEgY2VydA=="));
        assertEquals("Invalid Base64 certificate", svs.getErrorMessage());
    }

    @Test
    public void verifiesPKCS1OverATextOrAStream() throws Exception {
        String cert = StandIn.certificate();
        pcs.createPKCS1(KEY_ID, PASSWORD, TEXT, "RSA-SHA1");
        assertEquals("200", svs.verifyPKCS1(TEXT, cert, pcs.getPKCS1(), "RSA-SHA1"));
        // The same signature and certificate over a changed amount must give SVS_ERROR_VERIFY.
        assertEquals(PKIErrorConstants.SVS_ERROR_VERIFY,
                svs.verifyPKCS1("Pay 900 to Alice", cert, pcs.getPKCS1(), "RSA-SHA1"));

        pcs.createPKCS1(KEY_ID, PASSWORD, new ByteArrayInputStream(TEXT.getBytes()), "RSA-SHA1");
        assertEquals("200", svs.verifyPKCS1(new ByteArrayInputStream(TEXT.getBytes()), cert,
                pcs.getPKCS1(), "RSA-SHA1"));
        assertEquals(PKIErrorConstants.SVS_ERROR_VERIFY, svs.verifyPKCS1(
                new ByteArrayInputStream("Pay 900".getBytes()), cert, pcs.getPKCS1(), "RSA-SHA1"));
    }

    @Test
    public void rejectsOtherAlgorithmsWithoutARequest() throws Exception {
        SVSConnection offline = new SVSConnection(HOST, StandIn.deadPort());
        assertEquals("705", offline.verifyPKCS1(TEXT, "", "", "RSA-SHA256"));
        // The stream form checks the algorithm too, and SHA1 without the RSA prefix is refused.
        assertEquals("705", offline.verifyPKCS1(new ByteArrayInputStream(new byte[0]), "", "",
                "SHA1"));
        assertEquals("Invalid algorithm", offline.getErrorMessage());
    }

    @Test
    public void verifiesAPKCS7Packet() throws Exception {
        pcs.createPKCS7(KEY_ID, PASSWORD, TEXT, 1);
        assertEquals("200", svs.verifyPKCS7(pcs.getPKCS7()));

        byte[] packet = Base64.decodeBase64(pcs.getPKCS7());
        // ISO-8859-1 maps each byte to one char, so indexOf on this string gives the byte offset
        // of the signed text inside the packet.
        String encoded = new String(packet, "ISO-8859-1");
        // Flipping the low bit of the fifth byte of the text changes the signed content but keeps
        // the structure parseable, so a signature failure is expected rather than a parse error.
        packet[encoded.indexOf(TEXT) + 4] ^= 1;
        assertEquals(PKIErrorConstants.PKCS7_R_SIGNATURE_FAILURE,
                svs.verifyPKCS7(new String(Base64.encodeBase64(packet))));
        // A short value that is not a PKCS#7 structure gives the parse error instead.
        assertEquals(PKIErrorConstants.PKCS7_R_PKCS7_PARSE_ERROR, svs.verifyPKCS7("AAAA"));
    }
}
