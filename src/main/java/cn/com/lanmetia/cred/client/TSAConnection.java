package cn.com.lanmetia.cred.client;

import cn.com.lanmetia.cred.util.ParameterBuilder;
import cn.com.lanmetia.cred.util.PkiServerConnector;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampResponse;

import pki.util.MessageDigester;
import pki.util.StringConverter;

/**
 * connects to the corresponding TSA server
 * 
 */
public class TSAConnection extends PkiServerConnection {

    /**
     * @see TSAConnection#getStringTimeStamp()
     * @see TSAConnection#setStringTimeStamp(String)
     */
    private String stringTimeStamp;

    /**
     * @see TSAConnection#getTimeStamp()
     * @see TSAConnection#setTimeStamp(Date)
     */
    private Date timeStamp;

    /**
     * @param tsaIP
     *            TSA server IP
     * @param tsaPort
     *            TSA server port
     * @throws IOException
     *             when error occurs, will throw this exception
     */
    public TSAConnection(String tsaIP, int tsaPort) throws IOException {
        super(tsaIP, tsaPort);
    }

    /**
     * set the another TSA server relate information for redundancy
     * 
     * @param reservedIP
     *            reserved TSA server IP
     * @param reservedPort
     *            reserved TSA server port
     * @param contextPath
     *            Context path
     */
    public void setReservedTSAConnection(String reservedIP, int reservedPort,
            String contextPath) {
        setSecondContextPath(contextPath);
        reservedTsaUrl = constructSecondConnectionURL(reservedIP, reservedPort);
        // This flag is what enables the 503 fallback in both createTimeStamp and both
        // verifyTimeStamp methods. Until this method is called, a 503 from the primary server is
        // returned as is.
        setReserved = true;
    }

    /**
     * requests a time stamp for the digest of the plain text from the TSA
     * server; on HTTP 503 the reserved server is tried if one is set
     * 
     * @param plainText
     *            plain text to add time stamp
     * @param algo
     *            Algorithmic time stamp
     * @param licenseKey
     *            license key sent to the TSA server
     * @return TSA any problem back to the result code 
     * @throws IOException
     *             when error occurs, will throw this exception
     */
    public String createTimeStamp(String plainText, String algo, String licenseKey)
            throws NoSuchAlgorithmException, IOException {

        // An algo rejected here costs no digest and no network call. The result is "705", and the
        // stored time stamps keep their earlier values.
        if (!isAlgoValid(algo)) {

            setErrorMessage(errorStack.getErrorMessage(ERROR_INVALID_ALGO));
            return ERROR_INVALID_ALGO;
        }
        // The primary URL is rebuilt on every request, so the field always holds the endpoint of
        // the latest call: tsac.svr for creation, tsav.svr for verification.
        primaryTsaUrl = constructConnectionURL(serverIP, serverPORT, CREATE_TIMESTAMP);
        PkiServerConnector conn = new PkiServerConnector(primaryTsaUrl);
        ParameterBuilder params = new ParameterBuilder();

        // The hash name is algo without its first four characters, so a 10-character algo yields a
        // 6-character name. This relies on isAlgoValid having accepted algo.
        String hashAlgo = algo.substring(4);
        // getBytes() uses the platform default charset, so the same text can give a different
        // digest, and thus a different request, on machines with different defaults.
        byte[] digest = MessageDigester.digestBinary(plainText.getBytes(), hashAlgo);
        String hexDigest = StringConverter.toHexadecimal(digest);
        params.add(DIGEST, hexDigest);
        params.add(ALGO, algo);
        params.add(LICENSEKEY, licenseKey);
        // The request string is captured before clear(), so the same parameters can be resent
        // unchanged to the reserved server.
        String requestValue = params.toString();
        params.clear();
        conn.setRequestValue(requestValue);

        StringBuffer buff = new StringBuffer();
        String responseValue = conn.getResponseCode(buff);
        
        // Only HTTP 503 triggers the retry; any other failure from the primary server is returned
        // without trying the reserved one. The service name is appended directly to the reserved
        // URL.
        if (SERVICE_UNAVAILABLE.equals(responseValue) && setReserved) {
            conn = new PkiServerConnector(reservedTsaUrl + CREATE_TIMESTAMP);
            conn.setRequestValue(requestValue);
            // A fresh buffer keeps any body from the primary server out of the reserved server's
            // result.
            buff = new StringBuffer();
            responseValue = conn.getResponseCode(buff);
        }
        // The message is set for every code, including 200, so it always describes the last
        // response.
        setErrorMessage(errorStack.getErrorMessage(responseValue));

        // On any other code the packet stored by an earlier call is left in place, so
        // getStringTimeStamp can still return that older result.
        if (SUCCESS.equals(responseValue)) {
            setStringTimeStamp(buff.toString());
        }

        return responseValue;
    }

    /**
     * requests a time stamp for the digest of the stream content from the TSA
     * server; on HTTP 503 the reserved server is tried if one is set
     * 
     * @param inputStream
     *            the content to add time stamp, first calculate the
     *            corresponding digest value for HASH algorithm; the stream is
     *            closed afterwards
     * @param algo
     *            Algorithmic time stamp
     * @param licenseKey
     *            license key sent to the TSA server
     * @return TSA any problem back to the result code
     * @throws IOException
     *             when error occurs, will throw this exception
     */
    public String createTimeStamp(InputStream inputStream, String algo, String licenseKey)
            throws NoSuchAlgorithmException, IOException {

        if (!isAlgoValid(algo)) {

            setErrorMessage(errorStack.getErrorMessage(ERROR_INVALID_ALGO));
            return ERROR_INVALID_ALGO;
        }
        primaryTsaUrl = constructConnectionURL(serverIP, serverPORT, CREATE_TIMESTAMP);
        PkiServerConnector conn = new PkiServerConnector(primaryTsaUrl);
        ParameterBuilder params = new ParameterBuilder();

        String hashAlgo = algo.substring(4);
        // The stream is read to its end for the digest and then closed, so the caller cannot reuse
        // it.
        byte[] digest = digestAndClose(inputStream, hashAlgo);
        String hexDigest = StringConverter.toHexadecimal(digest);
        params.add(DIGEST, hexDigest);
        params.add(ALGO, algo);
        params.add(LICENSEKEY, licenseKey);
        String requestValue = params.toString();
        params.clear();
        conn.setRequestValue(requestValue);

        StringBuffer buff = new StringBuffer();
        String responseValue = conn.getResponseCode(buff);
        
        if (SERVICE_UNAVAILABLE.equals(responseValue) && setReserved) {
            conn = new PkiServerConnector(reservedTsaUrl + CREATE_TIMESTAMP);
            conn.setRequestValue(requestValue);
            buff = new StringBuffer();
            responseValue = conn.getResponseCode(buff);
        }
        
        setErrorMessage(errorStack.getErrorMessage(responseValue));

        if (SUCCESS.equals(responseValue)) {
            setStringTimeStamp(buff.toString());
        }

        return responseValue;
    }

    /**
     * sends the time-stamp packet and the digest of the plain text to the TSA
     * server for verification; on HTTP 503 the reserved server is tried if
     * one is set
     * 
     * @param timeStamp
     *            BASE64-encoded string of time-stamp packet
     * @param plainText
     *            plain text to verify time stamp
     * @param algo
     *            time stamp signature algorithm
     * @return TSA any problem back to the result code
     * @throws IOException
     *             when error occurs, will throw this exception
     * @throws NoSuchAlgorithmException
     * @throws TSPException
     */
    public String verifyTimeStamp(String timeStamp, String plainText, String algo)
            throws IOException, NoSuchAlgorithmException, TSPException {
        if (!isAlgoValid(algo)) {

            setErrorMessage(errorStack.getErrorMessage(ERROR_INVALID_ALGO));
            return ERROR_INVALID_ALGO;
        }
        primaryTsaUrl = constructConnectionURL(serverIP, serverPORT, VERIFY_TIMESTAMP);
        PkiServerConnector conn = new PkiServerConnector(primaryTsaUrl);
        ParameterBuilder params = new ParameterBuilder();

        // The packet is parsed before anything is sent, so a malformed packet throws here with no
        // network call. The generation time is stored even if the server later rejects the
        // verification.
        setTimeStamp(parseTimeStamp(timeStamp));
        String hashAlgo = algo.substring(4);
        byte[] digest = MessageDigester.digestBinary(plainText.getBytes(), hashAlgo);
        String hexDigest = StringConverter.toHexadecimal(digest);
        // Verification sends the packet, the digest and the algorithm, but no license key, unlike
        // creation.
        params.add(TIMESTAMP, timeStamp);
        params.add(DIGEST, hexDigest);
        params.add(ALGO, algo);
        String requestValue = params.toString();
        params.clear();
        conn.setRequestValue(requestValue);
        // Only the status code is read; the verification response body is not kept.
        String responseValue = conn.getResponseCode();
        
        if (SERVICE_UNAVAILABLE.equals(responseValue) && setReserved) {
            conn = new PkiServerConnector(reservedTsaUrl + VERIFY_TIMESTAMP);
            conn.setRequestValue(requestValue);
            responseValue = conn.getResponseCode();
        }
        
        setErrorMessage(errorStack.getErrorMessage(responseValue));

        return responseValue;
    }

    /**
     * sends the time-stamp packet and the digest of the stream content to the
     * TSA server for verification; on HTTP 503 the reserved server is tried
     * if one is set
     * 
     * @param timeStamp
     *            BASE64-encoded string of time-stamp packet
     * @param inputStream
     *            the content to verify time stamp, first calculate the
     *            corresponding digest value for HASH algorithm; the stream is
     *            closed afterwards
     * @param algo
     *            time stamp signature algorithm
     * @return TSA any problem back to the result code
     * @throws IOException
     *             when error occurs, will throw this exception
     * @throws NoSuchAlgorithmException
     * @throws TSPException
     */
    public String verifyTimeStamp(String timeStamp, InputStream inputStream, String algo)
            throws IOException, NoSuchAlgorithmException, TSPException {
        if (!isAlgoValid(algo)) {

            setErrorMessage(errorStack.getErrorMessage(ERROR_INVALID_ALGO));
            return ERROR_INVALID_ALGO;
        }
        primaryTsaUrl = constructConnectionURL(serverIP, serverPORT, VERIFY_TIMESTAMP);
        PkiServerConnector conn = new PkiServerConnector(primaryTsaUrl);
        ParameterBuilder params = new ParameterBuilder();

        byte[] digest;
        try {
            setTimeStamp(parseTimeStamp(timeStamp));
            String hashAlgo = algo.substring(4);
            digest = MessageDigester.digest(inputStream, hashAlgo);
        } finally {
            inputStream.close();
        }
        String hexDigest = StringConverter.toHexadecimal(digest);
        params.add(TIMESTAMP, timeStamp);
        params.add(DIGEST, hexDigest);
        params.add(ALGO, algo);
        String requestValue = params.toString();
        params.clear();
        conn.setRequestValue(requestValue);
        String responseValue = conn.getResponseCode();
        
        if (SERVICE_UNAVAILABLE.equals(responseValue) && setReserved) {
            conn = new PkiServerConnector(reservedTsaUrl + VERIFY_TIMESTAMP);
            conn.setRequestValue(requestValue);
            responseValue = conn.getResponseCode();
        }
        
        setErrorMessage(errorStack.getErrorMessage(responseValue));

        return responseValue;
    }

    /**
     * parse the generation time from a BASE64-encoded time-stamp response
     * 
     * @param timeStamp
     *            BASE64-encoded string of time-stamp packet
     * @return generation time of the time-stamp token
     * @throws TSPException
     * @throws IOException
     */
    public Date parseTimeStamp(String timeStamp) throws TSPException, IOException {
        // Only a response that carries a token yields a time; the call chain assumes the token is
        // present.
        TimeStampResponse response = new TimeStampResponse(Base64.decodeBase64(timeStamp));
        return response.getTimeStampToken().getTimeStampInfo().getGenTime();
    }

    /**
     * @return time-stamp packet string returned by the server
     * @see TSAConnection#createTimeStamp(String, String, String)
     * @see TSAConnection#createTimeStamp(InputStream, String, String)
     */
    public String getStringTimeStamp() {
        return stringTimeStamp;
    }

    /**
     * @param stringTimeStamp
     *            time stamp String
     * @see TSAConnection#stringTimeStamp
     */
    private void setStringTimeStamp(String stringTimeStamp) {
        this.stringTimeStamp = stringTimeStamp;
    }

    /**
     * @return time stamp value of Time-Stamp packet
     * @see TSAConnection#verifyTimeStamp(String, String, String)
     * @see TSAConnection#verifyTimeStamp(String, InputStream, String)
     */
    public Date getTimeStamp() {
        return timeStamp;
    }

    /**
     * @param timeStamp
     *            time stamp value of Time-Stamp packet
     * @see TSAConnection#timeStamp
     */
    private void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append("TSAConnection:");
        buff.append(" The Server IP is ");
        buff.append(this.getServerIP());
        buff.append("; The Server PORT is ");
        buff.append(this.getServerPORT());
        System.out.println(buff.toString());
        return buff.toString();
    }
}
