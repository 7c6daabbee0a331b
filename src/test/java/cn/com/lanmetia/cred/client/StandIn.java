package cn.com.lanmetia.cred.client;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import cn.com.lanmetia.cred.stub.PkiStandInServer;

/**
 * The stand-in servers of stubs/, started once for all the tests on a free loopback port.
 */
final class StandIn {

    static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();

    static final String KEY_ID = "signer";

    static final String PASSWORD = "secret";

    private static int port;

    static synchronized int port() throws Exception {
        if (port == 0)
            port = new PkiStandInServer(new String[] { KEY_ID, PASSWORD, "other", "other-pw" })
                    .start(0);
        return port;
    }

    /**
     * A loopback port where nothing listens.
     */
    static int deadPort() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        int free = socket.getLocalPort();
        socket.close();
        return free;
    }

    /**
     * The certificate of KEY_ID, Base64, as the PCS server gives it.
     */
    static String certificate() throws Exception {
        PCSConnection pcs = new PCSConnection(HOST, port());
        pcs.searchCertificate(KEY_ID);
        return pcs.getCertificate();
    }
}
