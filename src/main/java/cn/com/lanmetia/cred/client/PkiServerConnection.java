/*
 * Base class for the PKI service clients. It holds the server host, port and context paths, builds
 * http URLs from them plus a service name, and keeps the last error text. For each request,
 * subclasses take a parameter-name and a service-name constant from here, check algorithm names
 * with isAlgoValid and digest streams with digestAndClose. The error lookup object is obtained
 * once in the constructor, and subclasses use it to turn response codes into messages.
 */
package cn.com.lanmetia.cred.client;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

import pki.util.ErrorMessage;
import pki.util.MessageDigester;

public abstract class PkiServerConnection {

    // The parameter name for http post request.
    protected final String CERT = "cert";

    protected final String SIGNATURE = "signature";

    protected final String DATA = "data";

    protected final String ALGO = "algo";

    protected final String P7DATA = "p7data";

    protected final String TIMESTAMP = "tsr";

    protected final String DIGEST = "digest";

    protected final String LICENSEKEY = "licensekey";

    protected final String ID = "id";

    protected final String PASSWORD = "passwd";

    protected final String FULLCHAIN = "fullchain";

    // Service address for PKIServer.
    protected final String VERIFY_PKCS1 = "vp1.svr";

    protected final String VERIFY_PKCS7 = "vp7.svr";

    protected final String VERIFY_CERTIFICATE = "vc.svr";

    protected final String VERIFY_TIMESTAMP = "tsav.svr";

    protected final String CREATE_TIMESTAMP = "tsac.svr";

    protected final String CREATE_PKCS1 = "smp1.svr";

    protected final String CREATE_PKCS7 = "smp7.svr";

    protected final String GET_KEYID = "sl.svr";

    protected final String GET_CERTIFICATE = "sg.svr";

    protected final String PK_ENCRYPT = "spe.svr";

    protected final String PK_DECRYPT = "spd.svr";

    /**
     * Local status that subclasses return when isAlgoValid rejects an algorithm, without making a
     * request.
     */
    protected final String ERROR_INVALID_ALGO = "705";

    /**
     * Set in the constructor; subclasses call getErrorMessage on it with a response code.
     */
    protected ErrorMessage errorStack = null;

    protected String serverIP;

    protected int serverPORT;

    /**
     * Both paths start as "/" and grow with each set call; constructConnectionURL appends the
     * service name directly, so the path must end in "/".
     */
    protected String contextPath = "/";
    protected String secondContextPath = "/";

    public String primaryTsaUrl = null;
    public String reservedTsaUrl = null;
    public boolean setReserved = false;

    /**
     * error message returned from the ErrorMessage
     */
    private String errorMessage;

    public final String SUCCESS = "200";

    public final String SERVICE_UNAVAILABLE = "503";

    /**
     * Initialize the field ServerIP and ServerPort.
     * 
     * @param serverIP
     * @param serverPort
     * @throws IOException
     */
    public PkiServerConnection(String serverIP, int serverPort)
            throws IOException {
        this.serverIP = serverIP;
        this.serverPORT = serverPort;

        errorStack = ErrorMessage.getInstance();
    }

    public void setContextPath(String path) {
        if (path == null || path.equals(""))
            return;

        // Appends rather than replaces: from "/", a call with "pki" gives "/pki/", and a second
        // call with "v2" gives "/pki/v2/". Null or empty input is ignored, so the path cannot be
        // reset here.
        this.contextPath = this.contextPath + path + "/";
    }

    public void setSecondContextPath(String path) {
        if (path == null || path.equals(""))
            return;

        secondContextPath = secondContextPath + path + "/";
    }

    protected boolean isAlgoValid(String algo) {
        // Only RSA-SHA1 and RSA-MD5 pass, in any letter case; the stream overloads rely on the
        // "RSA-" prefix being four characters. A null algo throws NullPointerException.
        return algo.equalsIgnoreCase("RSA-SHA1")
                || algo.equalsIgnoreCase("RSA-MD5");
    }

    /**
     * Digests the stream with the named hash and closes it, also when reading
     * it fails.
     */
    protected byte[] digestAndClose(InputStream inputStream, String hashAlgo)
            throws IOException, NoSuchAlgorithmException {
        try {
            return MessageDigester.digest(inputStream, hashAlgo);
        } finally {
            inputStream.close();
        }
    }

    public void setServerIP(String ip) {
        this.serverIP = ip;
    }

    public void setServerPORT(int port) {
        this.serverPORT = port;
    }

    protected String constructConnectionURL(String serverIP, int serverPort,
            String action) {
        StringBuffer buff = new StringBuffer("http://");
        buff.append(serverIP);
        buff.append(":");
        buff.append(serverPort);
        buff.append(contextPath);
        buff.append(action);

        return buff.toString();
    }

    protected String constructSecondConnectionURL(String serverIP,
            int serverPort) {
        StringBuffer buff = new StringBuffer("http://");
        buff.append(serverIP);
        buff.append(":");
        buff.append(serverPort);
        // Same form, but it ends with secondContextPath and takes no service name.
        buff.append(secondContextPath);

        return buff.toString();
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getServerIP() {
        return this.serverIP;
    }

    public int getServerPORT() {
        return this.serverPORT;
    }

    @Override
    public abstract String toString();

}
