/*
 * Checks behaviour the connection classes share: a context path set after construction goes into
 * the request URL, and an unreachable server gives 503 and a readable message.
 */
package cn.com.lanmetia.cred.client;

import static cn.com.lanmetia.cred.client.StandIn.HOST;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PkiServerConnectionTest {

    @Test
    public void reachesAServerUnderAContextPath() throws Exception {
        // The setters below replace the constructor's host and port, so only the set values and
        // the context path reach the URL.
        SVSConnection svs = new SVSConnection("unset", 0);
        svs.setServerIP(HOST);
        svs.setServerPORT(StandIn.port());
        svs.setContextPath("pki");
        assertEquals("http://" + HOST + ":" + StandIn.port() + "/pki/vc.svr",
                svs.constructConnectionURL(svs.getServerIP(), svs.getServerPORT(), "vc.svr"));
        assertEquals("200", svs.verifyCertificate(StandIn.certificate()));
    }

    @Test
    public void reportsAServerThatCannotBeReached() throws Exception {
        SVSConnection svs = new SVSConnection(HOST, StandIn.deadPort());
        assertEquals("503", svs.verifyPKCS7("x"));
        assertEquals("Service unavailable: the server cannot be reached", svs.getErrorMessage());
    }
}
