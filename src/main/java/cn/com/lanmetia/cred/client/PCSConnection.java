/*
 * Client for a PCS server that holds private keys. Listing keys, looking up certificates,
 * private-key encryption and decryption, and PKCS1 and PKCS7 signing are sent as HTTP requests,
 * built from the base class's URL and parameter constants. Public-key encryption and decryption
 * run locally with RSA and the public key from a certificate. Each operation returns a status
 * string, either SUCCESS ("200") or another code, and on success stores its result in a field that
 * the matching getter reads. Callers must therefore check the returned code before reading a
 * getter. Results stay in the instance until a later successful call of the same kind overwrites
 * them, so calls on one instance share that state.
 */
package cn.com.lanmetia.cred.client;

import cn.com.lanmetia.cred.util.ParameterBuilder;
import cn.com.lanmetia.cred.util.PkiServerConnector;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import pki.util.CertificateBuilder;
import pki.util.StringConverter;

/**
 * 
 * PCS Server Client-end Interface
 * 
 * 
 */
public class PCSConnection extends PkiServerConnection {

    // BouncyCastle provides the "RSA/None/PKCS1Padding" transformation.
    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Response text of the last successful createPKCS1 call, from either overload; null until one
     * succeeds.
     */
    private String PKCS1;

    /**
     * Response text of the last successful createPKCS7 call; null until one succeeds.
     */
    private String PKCS7;

    /**
     * Key list from the last successful listKeyID call, either the hex text as received or the
     * Base64-decoded text.
     */
    private String keyID;

    /**
     * Written by both encryptWithPrivateKey (server response as received) and encryptWithPublicKey
     * (Base64 of the local RSA output), so it holds the result of whichever of the two succeeded
     * last.
     */
    private String ciphertext;

    /**
     * Written by both decryptWithPublicKey and decryptWithPrivateKey, each building the String
     * from decrypted bytes with the platform default charset.
     */
    private String plaintext;

    /**
     * Certificate text from the last successful searchCertificate call; the local RSA methods do
     * not read it and take their certificate as an argument instead.
     */
    private String certificate;

    /**
     * Stores the host and port in the base class; each operation later creates its own
     * PkiServerConnector for its URL.
     */
    public PCSConnection(String serverIP, int serverPort) throws IOException {
        super(serverIP, serverPort);
    }

    /**
     * 
     * @return KeyIDs that are held by PCS server
     * @throws IOException
     */
    public String listKeyID() throws IOException {
        // The request carries an empty parameter string; the GET_KEYID service name alone selects
        // the operation.
        String kidurl = constructConnectionURL(this.serverIP, this.serverPORT,
                GET_KEYID);
        PkiServerConnector conn = new PkiServerConnector(kidurl);
        conn.setRequestValue("");

        StringBuffer buff = new StringBuffer();
        String responseValue = conn.getResponseCode(buff);
        String keyid = "";
        if (responseValue.equals(SUCCESS)) {
            // Newlines are stripped first, so a line-wrapped response is tested and decoded as one
            // string.
            String keys = buff.toString().replaceAll("\n", "");
            try {
                // a hexadecimal key list is used as is, anything else is Base64-decoded
                new BigInteger(keys, 16);
                keyid = keys;
            } catch (Exception ex) {
                // Also reached for an empty response, since BigInteger rejects an empty string,
                // and Base64-decoding an empty string gives an empty key list. Any character
                // outside 0-9 and a-f, in either case, forces this branch.
                keyid = new String(Base64.decodeBase64(keys));
            }
            // keyID is replaced only on success; after a failure the previous list remains.
            this.setKeyID(keyid);
        }
        // The error text is set for every response code, including SUCCESS, so success must be
        // judged by the returned code, not by whether an error message is present.
        this.setErrorMessage(this.errorStack.getErrorMessage(responseValue));
        return responseValue;
    }

    /**
     * Search a X.509 Certificate in PCS server with the KeyID given
     * 
     * @param keyID
     * @return
     * @throws IOException
     */
    public String searchCertificate(String keyID) throws IOException {
        String certUrl = constructConnectionURL(this.serverIP, this.serverPORT,
                GET_CERTIFICATE);
        PkiServerConnector conn = new PkiServerConnector(certUrl);
        ParameterBuilder params = new ParameterBuilder();

        params.add(ID, keyID);

        String requestValue = params.toString();
        // The parameter string was already captured in requestValue, so clearing the builder does
        // not change what is sent.
        params.clear();
        conn.setRequestValue(requestValue);

        StringBuffer buff = new StringBuffer();
        String responseValue = conn.getResponseCode(buff);
        if (responseValue.equals(SUCCESS)) {
            // Stored exactly as the response text, without decoding.
            this.setCertificate(buff.toString());
        }

        this.setErrorMessage(this.errorStack.getErrorMessage(responseValue));
        return responseValue;
    }

    /**
     * Encrypt data using the private key in PCS server with the KeyID. The
     * encrypted data will be storaged in the PCSConnection.ciphertext
     * 
     * @param plainText base64encoded data
     * @return
     * @throws IOException
     */
    public String encryptWithPrivateKey(String keyID, String password,
            String plainText) throws IOException {
        // The encryption happens on the server. plainText is sent as given, so the caller supplies
        // it already Base64-encoded, unlike createPKCS1, which encodes the text itself.
        String pkeurl = constructConnectionURL(this.serverIP, this.serverPORT,
                PK_ENCRYPT);
        PkiServerConnector conn = new PkiServerConnector(pkeurl);
        ParameterBuilder params = new ParameterBuilder();

        params.add(ID, keyID);
        params.add(PASSWORD, password);
        params.add(DATA, plainText);

        String requestValue = params.toString();
        params.clear();
        conn.setRequestValue(requestValue);

        StringBuffer buff = new StringBuffer();
        String responseValue = conn.getResponseCode(buff);
        if (responseValue.equals(SUCCESS)) {
            // Kept unchanged in ciphertext, overwriting any earlier result of
            // encryptWithPublicKey.
            this.setCiphertext(buff.toString());
        }

        this.setErrorMessage(this.errorStack.getErrorMessage(responseValue));
        return responseValue;
    }

    /**
     * Decrypt base64encoded data using public key contained in the Certificate.
     * The decrypted text will be storaged in the
     * PCSConnection.plaintext.
     * 
     * @param base64CipherText base64encoded ciphertext
     * @param base64Certificate base64encoded certificate
     * @return
     */
    public String decryptWithPublicKey(String base64CipherText,
            String base64Certificate) {
        // Decrypting with the public key reverses a private-key encryption; no server request is
        // made.
        String transformation = "RSA/None/PKCS1Padding";
        byte[] cipherText = null;
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            X509Certificate cert = CertificateBuilder
                    .buildCertificate(base64Certificate);
            cipher.init(Cipher.DECRYPT_MODE, cert.getPublicKey());

            // The certificate is parsed and the cipher initialised before this line, so a bad
            // certificate fails before the ciphertext is decoded.
            cipherText = Base64.decodeBase64(base64CipherText);
            cipher.update(cipherText);
            cipherText = cipher.doFinal();

        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            String errorCode = "IllegalBlockSizeException";
            this.setErrorMessage(errorCode);
            return errorCode;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            String errorCode = "InvalidKeyException";
            this.setErrorMessage(errorCode);
            return errorCode;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            String errorCode = "NoSuchAlgorithmException";
            this.setErrorMessage(errorCode);
            return errorCode;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            String errorCode = "NoSuchPaddingException";
            this.setErrorMessage(errorCode);
            return errorCode;
        } catch (CertificateParsingException e) {
            e.printStackTrace();
            String errorCode = "CertificateParsingException";
            this.setErrorMessage(errorCode);
            return errorCode;
        } catch (BadPaddingException e) {
            e.printStackTrace();
            String errorCode = "BadPaddingException";
            this.setErrorMessage(errorCode);
            return errorCode;
        } catch (CertificateException e) {
            e.printStackTrace();
            String errorCode = "CertificateException";
            this.setErrorMessage(errorCode);
            return errorCode;
        }

        // Reached only when no exception occurred; the RSA output bytes are turned into text with
        // the default charset.
        this.setPlaintext(new String(cipherText));

        // errorMessage is not reset here, so it may still hold the text of an earlier failure.
        return SUCCESS;
    }

    /**
     * Encrypt data using public key contained in the Certificate.
     * The base64encoded encrypted text will be storaged in the
     * PCSConnection.ciphertext.
     * 
     * @param plainText data to encrypt
     * @param base64Certificate base64encoded certificate
     * @return
     */
    public String encryptWithPublicKey(String plainText,
            String base64Certificate) {
        // PKCS#1 v1.5 padding limits plainText to the modulus length minus 11 bytes, for example
        // 245 bytes with a 2048-bit key; longer input cannot be encrypted in one block.
        String transformation = "RSA/None/PKCS1Padding";
        byte[] cipherText = null;
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            X509Certificate cert = CertificateBuilder
                    .buildCertificate(base64Certificate);
            cipher.init(Cipher.ENCRYPT_MODE, cert.getPublicKey());

            // getBytes uses the platform default charset, the same charset decryptWithPublicKey
            // uses to rebuild the String.
            cipher.update(plainText.getBytes());
            cipherText = cipher.doFinal();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            String errorCode = "IllegalBlockSizeException";
            this.setErrorMessage(errorCode);
            return errorCode;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            String errorCode = "InvalidKeyException";
            this.setErrorMessage(errorCode);
            return errorCode;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            String errorCode = "NoSuchAlgorithmException";
            this.setErrorMessage(errorCode);
            return errorCode;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            String errorCode = "NoSuchPaddingException";
            this.setErrorMessage(errorCode);
            return errorCode;
        } catch (CertificateParsingException e) {
            e.printStackTrace();
            String errorCode = "CertificateParsingException";
            this.setErrorMessage(errorCode);
            return errorCode;
        } catch (BadPaddingException e) {
            e.printStackTrace();
            String errorCode = "BadPaddingException";
            this.setErrorMessage(errorCode);
            return errorCode;
        } catch (CertificateException e) {
            e.printStackTrace();
            String errorCode = "CertificateException";
            this.setErrorMessage(errorCode);
            return errorCode;
        }
        // Stored as Base64 text so the binary RSA output fits in a String; decryptWithPublicKey
        // expects the ciphertext in this same form.
        this.setCiphertext(new String(Base64.encodeBase64(cipherText)));

        return SUCCESS;
    }

    /**
     * Decrypt base64encoded data using private key storage in PCS server
     * according to the KeyID.
     * 
     * @param cipherText base64encoded ciphertext
     * @return
     */
    public String decryptWithPrivateKey(String keyID, String password,
            String cipherText) throws IOException {
        // cipherText is sent as given, already Base64, together with keyID and password; the
        // decryption happens on the server.
        String pkdurl = constructConnectionURL(this.serverIP, this.serverPORT,
                PK_DECRYPT);
        PkiServerConnector conn = new PkiServerConnector(pkdurl);

        ParameterBuilder params = new ParameterBuilder();
        params.add(ID, keyID);
        params.add(PASSWORD, password);
        params.add(DATA, cipherText);

        String requestValue = params.toString();
        params.clear();

        conn.setRequestValue(requestValue);

        StringBuffer buff = new StringBuffer();
        String responseValue = conn.getResponseCode(buff);

        if (responseValue.equals(SUCCESS)) {
            // The response is Base64 of the plaintext; it is decoded and rebuilt as a String with
            // the default charset.
            this.setPlaintext(new String(Base64.decodeBase64(buff.toString())));
        } else {
            // Set only on failure, unlike listKeyID and the encrypt methods, so after a success
            // getErrorMessage still returns whatever an earlier call left there.
            this.setErrorMessage(this.errorStack.getErrorMessage(responseValue));
        }

        return responseValue;
    }

    /**
     * Sign a PKCS1 packet from the data using private key
     * storaged in PCS server with the KeyID.
     * 
     * @param keyID
     * @param password
     * @param plainText
     * @param algo
     * @return
     * @throws IOException
     */
    public String createPKCS1(String keyID, String password, String plainText,
            String algo) throws IOException {
        // The algorithm is checked locally before any request; an unsupported name returns
        // ERROR_INVALID_ALGO ("705") without contacting the server.
        if (!isAlgoValid(algo)) {
            this.setErrorMessage(this.errorStack.getErrorMessage(ERROR_INVALID_ALGO));
            return ERROR_INVALID_ALGO;
        }

        String pkcs1url = constructConnectionURL(this.serverIP, this.serverPORT,
                CREATE_PKCS1);
        PkiServerConnector conn = new PkiServerConnector(pkcs1url);
        ParameterBuilder params = new ParameterBuilder();

        // The data is Base64-encoded here from its default-charset bytes, so callers pass raw
        // text, unlike encryptWithPrivateKey.
        String b64Data = new String(Base64.encodeBase64(plainText.getBytes()));
        params.add(ID, keyID);
        params.add(PASSWORD, password);
        params.add(DATA, b64Data);
        params.add(ALGO, algo);

        String requestValue = params.toString();
        params.clear();
        conn.setRequestValue(requestValue);

        StringBuffer buff = new StringBuffer();
        String responseValue = conn.getResponseCode(buff);
        if (responseValue.equals(SUCCESS)) {
            this.setPKCS1(buff.toString());
        } else {
            this.setErrorMessage(this.errorStack.getErrorMessage(responseValue));
        }

        return responseValue;
    }

    /**
     * Sign a PKCS1 packet from the digest of the stream using private key
     * storaged in PCS server with the KeyID.
     * 
     * @param keyID
     * @param password
     * @param inputStream
     * @param algo
     * @return
     * @throws IOException
     */
    public String createPKCS1(String keyID, String password,
            InputStream inputStream, String algo) throws IOException,
            NoSuchAlgorithmException {
        // When the algorithm is rejected, the stream is returned unread and not closed; only the
        // path below closes it.
        if (!isAlgoValid(algo)) {
            this.setErrorMessage(this.errorStack.getErrorMessage(ERROR_INVALID_ALGO));
            return ERROR_INVALID_ALGO;
        }

        String pkcs1url = constructConnectionURL(this.serverIP, this.serverPORT,
                CREATE_PKCS1);
        PkiServerConnector conn = new PkiServerConnector(pkcs1url);
        ParameterBuilder params = new ParameterBuilder();

        // digest name follows the "RSA-" prefix of the algorithm
        String hashAlgo = algo.substring(4);
        // Example: "RSA-SHA1" gives "SHA1" and "RSA-MD5" gives "MD5"; since isAlgoValid ignores
        // case, "rsa-sha1" passes "sha1". digestAndClose closes the stream even when digesting
        // fails.
        byte[] digest = digestAndClose(inputStream, hashAlgo);
        String hexDigest = StringConverter.toHexadecimal(digest);

        // The server receives Base64 of the hex text of the digest, not of the raw digest bytes. A
        // 20-byte SHA1 digest becomes 40 hex characters, which encode to 56 Base64 characters.
        String streamDigest = new String(Base64.encodeBase64(hexDigest
                .getBytes()));
        params.add(ID, keyID);
        params.add(PASSWORD, password);
        params.add(DATA, streamDigest);
        params.add(ALGO, algo);

        String requestValue = params.toString();
        params.clear();
        conn.setRequestValue(requestValue);

        StringBuffer buff = new StringBuffer();
        String responseValue = conn.getResponseCode(buff);
        if (responseValue.equals(SUCCESS)) {
            this.setPKCS1(buff.toString());
        } else {
            this.setErrorMessage(this.errorStack.getErrorMessage(responseValue));
        }

        return responseValue;
    }

    /**
     * Sign a PKCS7 packet from the data using private key
     * storaged in PCS server with the KeyID.
     * 
     * @param keyID
     * @param password
     * @param plainText
     * @param fullchain
     * @return
     * @throws IOException
     */
    public String createPKCS7(String keyID, String password, String plainText,
            int fullchain) throws IOException {
        // There is no algorithm check here, because PKCS7 signing sends no ALGO parameter.
        String pkcs7url = constructConnectionURL(this.serverIP, this.serverPORT,
                CREATE_PKCS7);
        PkiServerConnector conn = new PkiServerConnector(pkcs7url);
        ParameterBuilder params = new ParameterBuilder();

        String b64Data = new String(Base64.encodeBase64(plainText.getBytes()));
        params.add(ID, keyID);
        params.add(PASSWORD, password);
        params.add(DATA, b64Data);
        // fullchain is sent as decimal text, for example 1 becomes "1"; its value is not
        // restricted here.
        params.add(FULLCHAIN, String.valueOf(fullchain));
        String requestValue = params.toString();
        params.clear();
        conn.setRequestValue(requestValue);
        StringBuffer buff = new StringBuffer();
        String responseValue = conn.getResponseCode(buff);
        if (responseValue.equals(SUCCESS)) {
            this.setPKCS7(buff.toString());
        } else {
            this.setErrorMessage(this.errorStack.getErrorMessage(responseValue));
        }

        return responseValue;
    }

    /**
     * Each getter returns null until its operation first succeeds, and a failed call leaves the
     * previous value in place.
     */
    public String getPKCS1() {
        return PKCS1;
    }

    /**
     * The setters are private, so only the operations of this class can change the stored results.
     */
    private void setPKCS1(String PKCS1) {
        this.PKCS1 = PKCS1;
    }

    public String getPKCS7() {
        return PKCS7;
    }

    private void setPKCS7(String PKCS7) {
        this.PKCS7 = PKCS7;
    }

    public String getKeyID() {
        return keyID;
    }

    private void setKeyID(String keyID) {
        this.keyID = keyID;
    }

    public String getCiphertext() {
        return ciphertext;
    }

    private void setCiphertext(String ciphertext) {
        this.ciphertext = ciphertext;
    }

    public String getPlaintext() {
        return plaintext;
    }

    private void setPlaintext(String plaintext) {
        this.plaintext = plaintext;
    }

    public String getCertificate() {
        return certificate;
    }

    private void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    @Override
    public String toString() {
        // Describes only the host and port; the stored results are left out.
        StringBuffer buff = new StringBuffer("PCSConnection:");
        buff.append(" The Server IP is ");
        buff.append(this.getServerIP());
        buff.append("; The Server PORT is ");
        buff.append(this.getServerPORT());
        return buff.toString();
    }

}
