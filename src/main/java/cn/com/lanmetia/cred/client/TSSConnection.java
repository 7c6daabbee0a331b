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
 * connects to the corresponding TSS server
 * 
 */
public class TSSConnection extends PkiServerConnection {

    /**
     * @see TSSConnection#getStringTimeStamp()
     * @see TSSConnection#setStringTimeStamp(String)
     */
    private String stringTimeStamp;

    /**
     * @see TSSConnection#getTimeStamp()
     * @see TSSConnection#setTimeStamp(Date)
     */
    private Date timeStamp;

    /**
     * @param tssIP
     *            TSS server IP
     * @param tssPort
     *            TSS server port
     * @throws IOException
     *             when error occurs, will throw this exception
     */
    public TSSConnection(String tssIP, int tssPort) throws IOException {
        super(tssIP, tssPort);
    }

    /**
     * requests a time stamp for the digest of the plain text from the TSS
     * server
     * 
     * @param plainText
     *            the plain text to add time stamp , first calculate the
     *            corresponding digest value for HASH algorithm
     * @param algo
     *            Algorithmic time stamp
     * @return TSS any problem back to the result code , if the service returned
     *         success, will set the stringTimeStamp variable value, otherwise
     *         set error information to response code description string
     * @throws IOException
     *             when error occurs, will throw this exception
     */
    public String createTimeStamp(String plainText, String algo)
            throws NoSuchAlgorithmException, IOException {

        // An algo rejected here costs no digest and no network call. The result is "705", and the
        // stored time stamps keep their earlier values.
        if (!isAlgoValid(algo)) {

            setErrorMessage(errorStack.getErrorMessage(ERROR_INVALID_ALGO));
            return ERROR_INVALID_ALGO;
        }
        // There is no reserved server in this class, so any failure, including 503, is returned
        // directly.
        String tsaurl = constructConnectionURL(serverIP, serverPORT, CREATE_TIMESTAMP);
        PkiServerConnector conn = new PkiServerConnector(tsaurl);
        ParameterBuilder params = new ParameterBuilder();

        // The hash name is algo without its first four characters, so a 10-character algo yields a
        // 6-character name. This relies on isAlgoValid having accepted algo.
        String hashAlgo = algo.substring(4);
        // getBytes() uses the platform default charset, so the same text can give a different
        // digest on machines with different defaults.
        byte[] digest = MessageDigester.digestBinary(plainText.getBytes(), hashAlgo);
        String hexDigest = StringConverter.toHexadecimal(digest);
        params.add(DIGEST, hexDigest);
        params.add(ALGO, algo);
        String requestValue = params.toString();
        params.clear();
        conn.setRequestValue(requestValue);

        StringBuffer buff = new StringBuffer();
        String responseValue = conn.getResponseCode(buff);
        // The error message is only updated on failure, so after a success it may still describe
        // an earlier failed call.
        if (!SUCCESS.equals(responseValue)) {

            setErrorMessage(errorStack.getErrorMessage(responseValue));
        } else {
            // The packet is stored only on 200; on failure the value from an earlier call stays
            // readable through getStringTimeStamp.
            setStringTimeStamp(buff.toString());
        }

        return responseValue;
    }
    
    /**
     * requests a time stamp for the digest of the stream content from the TSS
     * server
     * 
     * @param inputStream
     *            the content to add time stamp , first calculate the
     *            corresponding digest value for HASH algorithm; the stream is
     *            closed afterwards
     * @param algo
     *            Algorithmic time stamp
     * @return TSS any problem back to the result code , if the service returned
     *         success, will set the stringTimeStamp variable value, otherwise
     *         set error information to response code description string
     * @throws IOException
     *             when error occurs, will throw this exception
     */
    public String createTimeStamp(InputStream inputStream, String algo)
            throws NoSuchAlgorithmException, IOException {

        if (!isAlgoValid(algo)) {

            setErrorMessage(errorStack.getErrorMessage(ERROR_INVALID_ALGO));
            return ERROR_INVALID_ALGO;
        }
        String tsaurl = constructConnectionURL(serverIP, serverPORT, CREATE_TIMESTAMP);
        PkiServerConnector conn = new PkiServerConnector(tsaurl);
        ParameterBuilder params = new ParameterBuilder();

        String hashAlgo = algo.substring(4);
        // The stream is read to its end for the digest and then closed, so the caller cannot reuse
        // it.
        byte[] digest = digestAndClose(inputStream, hashAlgo);
        String hexDigest = StringConverter.toHexadecimal(digest);
        params.add(DIGEST, hexDigest);
        params.add(ALGO, algo);
        String requestValue = params.toString();
        params.clear();
        conn.setRequestValue(requestValue);

        StringBuffer buff = new StringBuffer();
        String responseValue = conn.getResponseCode(buff);
        if (!SUCCESS.equals(responseValue)) {

            setErrorMessage(errorStack.getErrorMessage(responseValue));
        } else {
            setStringTimeStamp(buff.toString());
        }
        
        return responseValue;
    }
    
    /**
     * sends the time-stamp packet and the digest of the plain text to the TSS
     * server for verification
     * 
     * @param timeStamp
     *            BASE64-encoded string of time-stamp packet
     * @param plainText
     *            the plain text to verify time stamp , first calculate the
     *            corresponding digest value for HASH algorithm
     * @param algo
     *            time stamp signature algorithm
     * @return TSS any problem back to the result code
     * @throws IOException
     *             when error occurs, will throw this exception
     */
    public String verifyTimeStamp(String timeStamp, String plainText, String algo)
            throws IOException, NoSuchAlgorithmException, TSPException {
        if (!isAlgoValid(algo)) {

            setErrorMessage(errorStack.getErrorMessage(ERROR_INVALID_ALGO));
            return ERROR_INVALID_ALGO;
        }
        String tsaurl = constructConnectionURL(serverIP, serverPORT, VERIFY_TIMESTAMP);
        PkiServerConnector conn = new PkiServerConnector(tsaurl);
        ParameterBuilder params = new ParameterBuilder();

        // The packet is parsed before anything is sent, so a malformed packet throws here with no
        // request made. The generation time is stored even if the server later rejects the
        // verification.
        setTimeStamp(parseTimeStamp(timeStamp));
        String hashAlgo = algo.substring(4);
        byte[] digest = MessageDigester.digestBinary(plainText.getBytes(), hashAlgo);
        String hexDigest = StringConverter.toHexadecimal(digest);
        params.add(TIMESTAMP, timeStamp);
        params.add(DIGEST, hexDigest);
        params.add(ALGO, algo);
        String requestValue = params.toString();
        params.clear();
        conn.setRequestValue(requestValue);
        // Only the status code is read; the verification response body is not kept.
        String responseValue = conn.getResponseCode();
        // As in creation, a success leaves the previous error message untouched.
        if (!SUCCESS.equals(responseValue)) {

            setErrorMessage(errorStack.getErrorMessage(responseValue));
        }

        return responseValue;
    }
    
    /**
     * sends the time-stamp packet and the digest of the stream content to the
     * TSS server for verification
     * 
     * @param timeStamp
     *            BASE64-encoded string of time-stamp packet
     * @param inputStream
     *            the content to verify time stamp , first calculate the
     *            corresponding digest value for HASH algorithm; the stream is
     *            closed afterwards
     * @param algo
     *            time stamp signature algorithm
     * @return TSS any problem back to the result code
     * @throws IOException
     *             when error occurs, will throw this exception
     */
    public String verifyTimeStamp(String timeStamp, InputStream inputStream, String algo)
            throws IOException, NoSuchAlgorithmException, TSPException {
        if (!isAlgoValid(algo)) {

            setErrorMessage(errorStack.getErrorMessage(ERROR_INVALID_ALGO));
            return ERROR_INVALID_ALGO;
        }
        String tsaurl = constructConnectionURL(serverIP, serverPORT, VERIFY_TIMESTAMP);
        PkiServerConnector conn = new PkiServerConnector(tsaurl);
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
        if (!SUCCESS.equals(responseValue)) {

            setErrorMessage(errorStack.getErrorMessage(responseValue));
        }
        
        return responseValue;
    }

    /**
     * Reads the generation time from a Base64-encoded time-stamp response. Only a response that
     * carries a token yields a time; the call chain assumes the token is present.
     */
    public Date parseTimeStamp(String timeStamp) throws TSPException, IOException {
        TimeStampResponse response = new TimeStampResponse(Base64.decodeBase64(timeStamp));
        return response.getTimeStampToken().getTimeStampInfo().getGenTime();
    }

    /**
     * @return time-stamp packet string returned by the server
     * @see TSSConnection#createTimeStamp(String, String)
     * @see TSSConnection#createTimeStamp(InputStream, String)
     */
    public String getStringTimeStamp() {
        return stringTimeStamp;
    }

    /**
     * @param stringTimeStamp
     *            time stamp String
     * @see TSSConnection#stringTimeStamp
     */
    private void setStringTimeStamp(String stringTimeStamp) {
        this.stringTimeStamp = stringTimeStamp;
    }

    /**
     * @return time stamp value of Time-Stamp packet
     * @see TSSConnection#verifyTimeStamp(String, String, String)
     * @see TSSConnection#verifyTimeStamp(String, InputStream, String)
     */
    public Date getTimeStamp() {
        return timeStamp;
    }

    /**
     * @param timeStamp
     *            time stamp value of Time-Stamp packet
     * @see TSSConnection#timeStamp
     */
    private void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append("TSSConnection:");
        buff.append(" The Server IP is ");
        buff.append(this.getServerIP());
        buff.append("; The Server PORT is ");
        buff.append(this.getServerPORT());
        System.out.println(buff.toString());
        return buff.toString();
    }
}
