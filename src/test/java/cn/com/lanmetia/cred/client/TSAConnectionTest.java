/*
 * Checks TSAConnection, which verifies stamps made by TSS and can retry against a reserved server.
 * The method marked Before stamps the text through TSSConnection and keeps the Base64 response in
 * tsr for each test. The server refuses any licence key, so only the code that createTimeStamp
 * returns is checked. The fallback tests expect a retry on the reserved server only when the
 * primary answers 503 and a reserved server has been set. Any other code from the primary is
 * returned as it is.
 */
package cn.com.lanmetia.cred.client;

import static cn.com.lanmetia.cred.client.StandIn.HOST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import org.junit.Before;
import org.junit.Test;

import pki.util.PKIErrorConstants;

public class TSAConnectionTest {

    private static final String TEXT = "Contract of 17 December";

    private String tsr;

    @Before
    public void stamp() throws Exception {
        TSSConnection tss = new TSSConnection(HOST, StandIn.port());
        tss.createTimeStamp(TEXT, "RSA-SHA1");
        tsr = tss.getStringTimeStamp();
    }

    @Test
    public void sendsTheLicenceKeyWhichTheStandInRefuses() throws Exception {
        TSAConnection tsa = new TSAConnection(HOST, StandIn.port());
        assertEquals(PKIErrorConstants.PARAMETER_ERR_INVALID_LICENSE,
                tsa.createTimeStamp(TEXT, "RSA-SHA1", "any-key"));
        assertEquals("Invalid licence key", tsa.getErrorMessage());
        assertEquals(PKIErrorConstants.PARAMETER_ERR_INVALID_LICENSE,
                tsa.createTimeStamp(new ByteArrayInputStream(TEXT.getBytes()), "RSA-MD5", ""));
        // After a refused request no stamp is stored on the connection, so the getter gives null.
        assertNull(tsa.getStringTimeStamp());
    }

    @Test
    public void verifiesAStampAndReadsItsTime() throws Exception {
        TSAConnection tsa = new TSAConnection(HOST, StandIn.port());
        assertEquals("200", tsa.verifyTimeStamp(tsr, TEXT, "RSA-SHA1"));
        assertEquals("Success", tsa.getErrorMessage());
        // After a passing verify, getTimeStamp equals the time that parseTimeStamp reads from the
        // same response.
        assertEquals(tsa.parseTimeStamp(tsr), tsa.getTimeStamp());

        TSAConnection other = new TSAConnection(HOST, StandIn.port());
        assertEquals("200", other.verifyTimeStamp(tsr, new ByteArrayInputStream(TEXT.getBytes()),
                "RSA-SHA1"));
        // The text and stream forms of verify give the same stamp time.
        assertEquals(tsa.getTimeStamp(), other.getTimeStamp());
        assertEquals(PKIErrorConstants.TIMESTAMP_ERR_TIMESTAMP_DIGEST_MISMATCH, other.verifyTimeStamp(
                tsr, new ByteArrayInputStream("Another".getBytes()), "RSA-SHA1"));
    }

    @Test
    public void fallsBackToTheReservedServerWhenThePrimaryIsDown() throws Exception {
        int dead = StandIn.deadPort();
        TSAConnection tsa = new TSAConnection(HOST, dead);
        tsa.setContextPath("primary");
        tsa.setReservedTSAConnection(HOST, StandIn.port(), "tsa");
        assertEquals("http://" + HOST + ":" + StandIn.port() + "/tsa/", tsa.reservedTsaUrl);

        // Nothing listens on the primary port, so these 200 results can only come from the
        // reserved server.
        assertEquals("200", tsa.verifyTimeStamp(tsr, TEXT, "RSA-SHA1"));
        assertEquals("200", tsa.verifyTimeStamp(tsr, new ByteArrayInputStream(TEXT.getBytes()),
                "RSA-SHA1"));
        // Create calls fall back as well, and the reserved server answers with the licence refusal
        // instead of 503.
        assertEquals(PKIErrorConstants.PARAMETER_ERR_INVALID_LICENSE,
                tsa.createTimeStamp(TEXT, "RSA-SHA1", "any-key"));
        assertEquals(PKIErrorConstants.PARAMETER_ERR_INVALID_LICENSE,
                tsa.createTimeStamp(new ByteArrayInputStream(TEXT.getBytes()), "RSA-SHA1", "k"));
        // The primary URL still points at the dead port with the tsac.svr path, so the fallback
        // did not replace the primary.
        assertEquals("http://" + HOST + ":" + dead + "/primary/tsac.svr", tsa.primaryTsaUrl);
    }

    @Test
    public void fallsBackOnlyOn503AndOnlyWhenAReservedServerIsSet() throws Exception {
        TSAConnection alone = new TSAConnection(HOST, StandIn.deadPort());
        // Without a reserved server, the 503 from the dead port is returned unchanged.
        assertEquals("503", alone.verifyTimeStamp(tsr, TEXT, "RSA-SHA1"));
        assertEquals("503", alone.createTimeStamp(TEXT, "RSA-SHA1", "any-key"));

        TSAConnection up = new TSAConnection(HOST, StandIn.port());
        // A reserved server is set on a dead port, but the primary answers with a digest mismatch
        // rather than 503, so no retry happens and the mismatch code is returned.
        up.setReservedTSAConnection(HOST, StandIn.deadPort(), "");
        assertEquals(PKIErrorConstants.TIMESTAMP_ERR_TIMESTAMP_DIGEST_MISMATCH,
                up.verifyTimeStamp(tsr, "Another contract", "RSA-SHA1"));
    }

    @Test
    public void rejectsOtherAlgorithmsWithoutARequest() throws Exception {
        TSAConnection offline = new TSAConnection(HOST, StandIn.deadPort());
        assertEquals("705", offline.createTimeStamp(TEXT, "SHA1", "any-key"));
        // An empty algorithm name is refused like any other unsupported one.
        assertEquals("705", offline.createTimeStamp(new ByteArrayInputStream(new byte[0]), "", "k"));
        assertEquals("705", offline.verifyTimeStamp(tsr, TEXT, "RSA-SHA256"));
        assertEquals("705", offline.verifyTimeStamp(tsr, new ByteArrayInputStream(new byte[0]), ""));
        assertEquals("Invalid algorithm", offline.getErrorMessage());
    }
}
