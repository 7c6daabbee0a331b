/*
 * Client for an SVS verification server: it checks a certificate, a PKCS1 signature over text or
 * over a stream's digest, and a PKCS7 packet. Each method posts parameters built from the base
 * class constants to a service URL and returns only the response code; no response body is read or
 * stored. The error message is updated only when the code is not SUCCESS, so after a success
 * getErrorMessage may still hold an earlier failure. Stream verification encodes the digest the
 * same way as PCSConnection's stream createPKCS1, so both sides send the same form of data.
 */
package cn.com.lanmetia.cred.client;

import cn.com.lanmetia.cred.util.ParameterBuilder;
import cn.com.lanmetia.cred.util.PkiServerConnector;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Base64;

import pki.util.StringConverter;

/** 
 * 
 * SVS Server Client-end interface
 * 
 */

public class SVSConnection extends PkiServerConnection {

    public SVSConnection(String serverIP, int serverPort) throws IOException {
        super(serverIP, serverPort);
    }
    
    /**
     * verify the input certificate's validity
     * 
     * @param certificate the certificate with base64 encoded
     * @return
     * @throws IOException
     */
    public String verifyCertificate(String certificate) throws IOException{
        // The certificate is sent as given; nothing is decoded or parsed locally.
        String certUrl = constructConnectionURL(this.serverIP, this.serverPORT, VERIFY_CERTIFICATE);
        PkiServerConnector conn = new PkiServerConnector(certUrl);
        ParameterBuilder params = new ParameterBuilder();
        
        params.add(CERT, certificate);
        
        String requestValue = params.toString();
        params.clear();
        conn.setRequestValue(requestValue);
        
        // The no-argument getResponseCode is used because only the status matters.
        String responseValue = conn.getResponseCode();
        if (!SUCCESS.equals(responseValue)){
            this.setErrorMessage(this.errorStack.getErrorMessage(responseValue));
        }
        return responseValue;
    }

    /**
     * Verify PKCS1 packet using the certificate
     * 
     * @param plainText the signed data
     * @param certificate the base64encoded certificate
     * @param pkcs1 the base64encoded PKCS1packet
     * @param algo such as RSA-SHA1
     * @return
     * @throws IOException
     */
    public String verifyPKCS1(String plainText, String certificate, String pkcs1,
            String algo) throws IOException {
        // A rejected algorithm returns ERROR_INVALID_ALGO before any request is made.
        if (!isAlgoValid(algo)) {
            this.setErrorMessage(this.errorStack.getErrorMessage(ERROR_INVALID_ALGO));
            return ERROR_INVALID_ALGO;
        }

        String pkcs1url = constructConnectionURL(this.serverIP, this.serverPORT, VERIFY_PKCS1);
        PkiServerConnector conn = new PkiServerConnector(pkcs1url);
        ParameterBuilder params = new ParameterBuilder();

        // The signed text is Base64-encoded here from its default-charset bytes, as createPKCS1
        // does, so the server is given the same bytes the signer sent.
        String b64Data = new String(Base64.encodeBase64(plainText.getBytes()));
        params.add(CERT, certificate);
        params.add(SIGNATURE, pkcs1);
        params.add(DATA, b64Data);
        params.add(ALGO, algo);

        String requestValue = params.toString();
        params.clear();
        conn.setRequestValue(requestValue);

        String responseValue = conn.getResponseCode();
        
        if (!SUCCESS.equals(responseValue)) {
            this.setErrorMessage(this.errorStack.getErrorMessage(responseValue));
        }

        return responseValue;
    }
    
    /**
     * Verify PKCS1 packet over the digest of the stream using the certificate
     * 
     * @param inputStream the signed data
     * @param certificate the base64encoded certificate
     * @param pkcs1 the base64encoded PKCS1packet
     * @param algo such as RSA-SHA1
     * @return
     * @throws IOException
     */
    public String verifyPKCS1(InputStream inputStream, String certificate,
            String pkcs1, String algo) throws IOException,
            NoSuchAlgorithmException {
        // An invalid algo returns before the stream is read or closed.
        if (!isAlgoValid(algo)) {
            this.setErrorMessage(this.errorStack.getErrorMessage(ERROR_INVALID_ALGO));
            return ERROR_INVALID_ALGO;
        }

        String pkcs1url = constructConnectionURL(this.serverIP, this.serverPORT, VERIFY_PKCS1);
        PkiServerConnector conn = new PkiServerConnector(pkcs1url);
        ParameterBuilder params = new ParameterBuilder();

        // digest name follows the "RSA-" prefix of the algorithm
        String hashAlgo = algo.substring(4);
        // Example: "RSA-MD5" digests with "MD5"; the stream is closed afterwards even if reading
        // fails.
        byte[] digest = digestAndClose(inputStream, hashAlgo);
        String hexDigest = StringConverter.toHexadecimal(digest);

        // Base64 of the hex digest text: a 16-byte MD5 digest becomes 32 hex characters, which
        // encode to 44 Base64 characters.
        String streamDigest = new String(Base64.encodeBase64(hexDigest
                .getBytes()));

        params.add(CERT, certificate);
        params.add(SIGNATURE, pkcs1);
        params.add(DATA, streamDigest);
        params.add(ALGO, algo);
        String requestValue = params.toString();
        conn.setRequestValue(requestValue);
        // Clearing after setRequestValue does not change the request, because it was already built
        // into requestValue.
        params.clear();
        String responseValue = conn.getResponseCode();
        
        if (!SUCCESS.equals(responseValue)) {
            this.setErrorMessage(this.errorStack.getErrorMessage(responseValue));
        }

        return responseValue;
    }
    
    /**
     * Verify a PKCS7 packet
     * 
     * @param pkcs7 the base64encoded PKCS7packet
     * @return
     * @throws IOException
     */
    public String verifyPKCS7(String pkcs7) throws IOException {
        String pkcs7url = constructConnectionURL(this.serverIP, this.serverPORT, VERIFY_PKCS7);
        PkiServerConnector conn = new PkiServerConnector(pkcs7url);
        ParameterBuilder params = new ParameterBuilder();
        
        // Only the packet is sent, with no certificate or algorithm.
        params.add(P7DATA, pkcs7);
        
        String requestValue = params.toString();
        params.clear();
        
        conn.setRequestValue(requestValue);
        String responseValue = conn.getResponseCode();
        
        if (!SUCCESS.equals(responseValue)) {
            this.setErrorMessage(this.errorStack.getErrorMessage(responseValue));
        }
        return responseValue;
    }
    
    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer("SVSConnection:");
        buff.append(" The Server IP is ");
        buff.append(this.getServerIP());
        buff.append("; The Server PORT is ");
        buff.append(this.getServerPORT());
        // Also prints the description to standard output on every call, so any string conversion
        // of this object writes to the console.
        System.out.println(buff.toString());
        return buff.toString();
    }

}
