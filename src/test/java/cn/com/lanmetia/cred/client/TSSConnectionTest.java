/*
 * Checks stamping and verifying through TSSConnection against the server StandIn starts. The
 * stamps are decoded with Bouncy Castle to confirm that the message imprint is the digest of the
 * text under the algorithm asked for. Verify tests use a second connection to show that a response
 * can be checked by a connection that did not create it. They also show that the stamp time is
 * stored even when the digest does not match.
 */
package cn.com.lanmetia.cred.client;

import static cn.com.lanmetia.cred.client.StandIn.HOST;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.Before;
import org.junit.Test;

import pki.util.PKIErrorConstants;

public class TSSConnectionTest {

    private static final String TEXT = "Contract of 17 December";

    private TSSConnection tss;

    @Before
    public void connect() throws Exception {
        tss = new TSSConnection(HOST, StandIn.port());
    }

    @Test
    public void stampsATextOrAStream() throws Exception {
        assertEquals("200", tss.createTimeStamp(TEXT, "RSA-SHA1"));
        // The stored stamp is a Base64 TimeStampResponse; its token's imprint must equal the SHA-1
        // digest of the text bytes, as RSA-SHA1 names.
        TimeStampToken token = new TimeStampResponse(Base64.decodeBase64(tss.getStringTimeStamp()))
                .getTimeStampToken();
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(TEXT.getBytes()),
                token.getTimeStampInfo().getMessageImprintDigest());

        // RSA-MD5 gives an MD5 imprint, here for the stream form.
        assertEquals("200", tss.createTimeStamp(new ByteArrayInputStream(TEXT.getBytes()), "RSA-MD5"));
        token = new TimeStampResponse(Base64.decodeBase64(tss.getStringTimeStamp()))
                .getTimeStampToken();
        assertArrayEquals(MessageDigest.getInstance("MD5").digest(TEXT.getBytes()),
                token.getTimeStampInfo().getMessageImprintDigest());
    }

    @Test
    public void verifiesAStampAndReadsItsTime() throws Exception {
        tss.createTimeStamp(TEXT, "RSA-SHA1");
        String tsr = tss.getStringTimeStamp();
        // parseTimeStamp reads the time from a response locally, giving the value getTimeStamp
        // should hold after verify.
        Date time = tss.parseTimeStamp(tsr);
        assertEquals("200", tss.verifyTimeStamp(tsr, TEXT, "RSA-SHA1"));
        assertEquals(time, tss.getTimeStamp());

        TSSConnection other = new TSSConnection(HOST, StandIn.port());
        assertEquals("200", other.verifyTimeStamp(tsr, new ByteArrayInputStream(TEXT.getBytes()),
                "RSA-SHA1"));
        assertEquals(time, other.getTimeStamp());
    }

    @Test
    public void storesTheTimeOfAStampThatDoesNotMatch() throws Exception {
        tss.createTimeStamp(TEXT, "RSA-SHA1");
        TSSConnection other = new TSSConnection(HOST, StandIn.port());
        assertEquals(PKIErrorConstants.TIMESTAMP_ERR_TIMESTAMP_DIGEST_MISMATCH,
                other.verifyTimeStamp(tss.getStringTimeStamp(), "Another contract", "RSA-SHA1"));
        // The stamp time is expected on the connection even though verify failed, so a mismatching
        // stamp's time can still be read.
        assertEquals(tss.parseTimeStamp(tss.getStringTimeStamp()), other.getTimeStamp());
        assertEquals(PKIErrorConstants.TIMESTAMP_ERR_TIMESTAMP_DIGEST_MISMATCH,
                other.verifyTimeStamp(tss.getStringTimeStamp(),
                        new ByteArrayInputStream("Another".getBytes()), "RSA-SHA1"));
        assertEquals("The time stamp digest does not match", other.getErrorMessage());
    }

    @Test
    public void rejectsOtherAlgorithmsWithoutARequest() throws Exception {
        TSSConnection offline = new TSSConnection(HOST, StandIn.deadPort());
        // SHA1 and MD5 without the RSA prefix are refused, as are RSA-SHA256 and the empty name.
        assertEquals("705", offline.createTimeStamp(TEXT, "SHA1"));
        assertEquals("705", offline.createTimeStamp(new ByteArrayInputStream(new byte[0]), "MD5"));
        assertEquals("705", offline.verifyTimeStamp("", TEXT, "RSA-SHA256"));
        assertEquals("705", offline.verifyTimeStamp("", new ByteArrayInputStream(new byte[0]), ""));
        assertEquals("Invalid algorithm", offline.getErrorMessage());
    }
}
