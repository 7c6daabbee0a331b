/*
 * Stand-in for the PCS, SVS, TSS and TSA servers, which cannot be had here: one process serves all
 * four kinds over HTTP, doing the real work with BouncyCastle. It refuses every TSA licence key.
 */
package cn.com.lanmetia.cred.stub;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.util.encoders.Hex;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import pki.util.PKIErrorConstants;

/**
 * Answers a POST by the last segment of its path, whatever the context path. The HTTP status is
 * the result code; on 200 the body is the result.
 */
public class PkiStandInServer implements HttpHandler {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private static final String SIGNING = "SHA256withRSA";

    private static final String TSA_POLICY = "1.2.3.4.1";

    /** The message imprint algorithms the time stamp services accept. */
    private static final Set<ASN1ObjectIdentifier> IMPRINTS = new HashSet<ASN1ObjectIdentifier>(
            Arrays.asList(TSPAlgorithms.SHA1, TSPAlgorithms.MD5));

    private final Map<String, String> passwords = new LinkedHashMap<String, String>();

    private final Map<String, KeyPair> keys = new HashMap<String, KeyPair>();

    private final Map<String, X509Certificate> certificates = new HashMap<String, X509Certificate>();

    private final KeyPair caKeys;

    private final X509Certificate caCert;

    private final KeyPair tsaKeys;

    private final X509Certificate tsaCert;

    private long serial = 1;

    private HttpServer server;

    /**
     * Generates a CA, a TSA key and, for each key ID, a key with a CA-issued certificate.
     *
     * @param idsAndPasswords key ID, password, key ID, password, ...
     */
    public PkiStandInServer(String[] idsAndPasswords) throws Exception {
        caKeys = newKeyPair();
        caCert = issue("CN=Stand-in CA", caKeys.getPublic(), null);
        tsaKeys = newKeyPair();
        tsaCert = issue("CN=Stand-in TSA", tsaKeys.getPublic(), new ExtendedKeyUsage(
                KeyPurposeId.id_kp_timeStamping));
        for (int i = 0; i + 1 < idsAndPasswords.length; i += 2) {
            KeyPair pair = newKeyPair();
            keys.put(idsAndPasswords[i], pair);
            passwords.put(idsAndPasswords[i], idsAndPasswords[i + 1]);
            certificates.put(idsAndPasswords[i], issue("CN=" + idsAndPasswords[i],
                    pair.getPublic(), null));
        }
    }

    /**
     * Listens on the loopback address; port 0 takes a free one.
     *
     * @return the port listened on
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    /**
     * Arguments: port, then key ID and password pairs.
     */
    public static void main(String[] args) throws Exception {
        PkiStandInServer stub = new PkiStandInServer(Arrays.copyOfRange(args, 1, args.length));
        System.out.println("Stand-in PKI servers on port " + stub.start(Integer.parseInt(args[0])));
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = IOUtils.toString(exchange.getRequestBody(), "ASCII").trim();
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        int status = 200;
        byte[] answer;
        try {
            answer = serve(path.substring(path.lastIndexOf('/') + 1), params);
        } catch (Refusal r) {
            status = Integer.parseInt(r.code);
            answer = new byte[0];
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = new byte[0];
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    private byte[] serve(String service, Map<String, String> p) throws Exception {
        if ("sl.svr".equals(service)) {
            StringBuffer ids = new StringBuffer();
            for (String id : passwords.keySet())
                ids.append(ids.length() == 0 ? "" : "\n").append(id);
            return Base64.encodeBase64(ids.toString().getBytes("UTF-8"));
        }
        if ("sg.svr".equals(service)) {
            if (!certificates.containsKey(p.get("id")))
                throw new Refusal(PKIErrorConstants.PCS_ERR_NO_CERT_CORRESPONDING_TO_KEYID);
            return certificates.get(p.get("id")).getEncoded();
        }
        if ("smp1.svr".equals(service)) {
            PrivateKey key = heldKey(p);
            Signature signature = Signature.getInstance(signatureAlgorithm(p.get("algo")));
            signature.initSign(key);
            signature.update(Base64.decodeBase64(p.get("data")));
            return Base64.encodeBase64(signature.sign());
        }
        if ("smp7.svr".equals(service)) {
            PrivateKey key = heldKey(p);
            X509Certificate cert = certificates.get(p.get("id"));
            List<X509Certificate> chain = new ArrayList<X509Certificate>();
            chain.add(cert);
            if ("1".equals(p.get("fullchain")))
                chain.add(caCert);
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build(
                    SIGNING, key, cert));
            generator.addCertificates(new JcaCertStore(chain));
            return generator.generate(new CMSProcessableByteArray(Base64.decodeBase64(p.get("data"))),
                    true).getEncoded();
        }
        if ("spe.svr".equals(service) || "spd.svr".equals(service)) {
            PrivateKey key = heldKey(p);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            boolean encrypt = "spe.svr".equals(service);
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key);
            byte[] result = cipher.doFinal(Base64.decodeBase64(p.get("data")));
            return encrypt ? result : Base64.encodeBase64(result);
        }
        if ("vc.svr".equals(service)) {
            X509Certificate cert;
            try {
                cert = certificate(p.get("cert"));
            } catch (Exception e) {
                throw new Refusal(PKIErrorConstants.PARAMETER_ERR_INVALID_BASE64_CERT);
            }
            try {
                cert.verify(caKeys.getPublic());
            } catch (GeneralSecurityException e) {
                throw new Refusal(PKIErrorConstants.X509_V_ERR_UNABLE_TO_GET_ISSUER_CERT_LOCALLY);
            }
            try {
                cert.checkValidity();
            } catch (CertificateNotYetValidException e) {
                throw new Refusal(PKIErrorConstants.X509_V_ERR_CERT_NOT_YET_VALID);
            } catch (CertificateExpiredException e) {
                throw new Refusal(PKIErrorConstants.X509_V_ERR_CERT_HAS_EXPIRED);
            }
            return new byte[0];
        }
        if ("vp1.svr".equals(service)) {
            Signature signature = Signature.getInstance(signatureAlgorithm(p.get("algo")));
            boolean verified;
            try {
                signature.initVerify(certificate(p.get("cert")));
                signature.update(Base64.decodeBase64(p.get("data")));
                verified = signature.verify(Base64.decodeBase64(p.get("signature")));
            } catch (Exception e) {
                verified = false;
            }
            if (!verified)
                throw new Refusal(PKIErrorConstants.SVS_ERROR_VERIFY);
            return new byte[0];
        }
        if ("vp7.svr".equals(service)) {
            CMSSignedData signed;
            try {
                signed = new CMSSignedData(Base64.decodeBase64(p.get("p7data")));
            } catch (Exception e) {
                throw new Refusal(PKIErrorConstants.PKCS7_R_PKCS7_PARSE_ERROR);
            }
            for (SignerInformation signer : signed.getSignerInfos().getSigners()) {
                Collection<X509CertificateHolder> found = signed.getCertificates().getMatches(
                        signer.getSID());
                boolean verified;
                try {
                    verified = !found.isEmpty() && signer.verify(
                            new JcaSimpleSignerInfoVerifierBuilder().build(found.iterator().next()));
                } catch (Exception e) {
                    verified = false;
                }
                if (!verified)
                    throw new Refusal(PKIErrorConstants.PKCS7_R_SIGNATURE_FAILURE);
            }
            return new byte[0];
        }
        if ("tsac.svr".equals(service)) {
            if (p.containsKey("licensekey"))
                throw new Refusal(PKIErrorConstants.PARAMETER_ERR_INVALID_LICENSE);
            TimeStampRequest request = new TimeStampRequestGenerator().generate(
                    hashAlgorithm(p.get("algo")), Hex.decode(p.get("digest")));
            TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
                    new JcaSimpleSignerInfoGeneratorBuilder().build(SIGNING, tsaKeys.getPrivate(), tsaCert),
                    new JcaDigestCalculatorProviderBuilder().build().get(
                            new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
                    new ASN1ObjectIdentifier(TSA_POLICY));
            tokens.addCertificates(new JcaCertStore(Arrays.asList(tsaCert)));
            return new TimeStampResponseGenerator(tokens, IMPRINTS).generate(request, nextSerial(),
                    new Date()).getEncoded();
        }
        if ("tsav.svr".equals(service)) {
            TimeStampToken token;
            try {
                token = new TimeStampResponse(Base64.decodeBase64(p.get("tsr"))).getTimeStampToken();
            } catch (Exception e) {
                throw new Refusal(PKIErrorConstants.TIMESTAMP_ERR_PARSE_ERROR);
            }
            if (token == null)
                throw new Refusal(PKIErrorConstants.TIMESTAMP_ERR_PARSE_ERROR);
            try {
                token.validate(new JcaSimpleSignerInfoVerifierBuilder().build(tsaCert), IMPRINTS);
            } catch (Exception e) {
                throw new Refusal(PKIErrorConstants.TIMESTAMP_ERR_TIMESTAMP_ISSUER_MISMATCH);
            }
            if (!Arrays.equals(token.getTimeStampInfo().getMessageImprintDigest(),
                    Hex.decode(p.get("digest"))))
                throw new Refusal(PKIErrorConstants.TIMESTAMP_ERR_TIMESTAMP_DIGEST_MISMATCH);
            return new byte[0];
        }
        throw new Refusal("404");
    }

    /**
     * The private key of the request's key ID, once its password matches.
     */
    private PrivateKey heldKey(Map<String, String> p) throws Refusal {
        String id = p.get("id");
        if (!keys.containsKey(id))
            throw new Refusal(PKIErrorConstants.PCS_ERR_NO_KEYID_WAS_FOUND);
        if (!passwords.get(id).equals(p.get("passwd")))
            throw new Refusal(PKIErrorConstants.PCS_ERR_INVALID_ACCESS_PASSWORD);
        return keys.get(id).getPrivate();
    }

    private static String signatureAlgorithm(String algo) throws Refusal {
        if ("RSA-SHA1".equalsIgnoreCase(algo))
            return "SHA1withRSA";
        if ("RSA-MD5".equalsIgnoreCase(algo))
            return "MD5withRSA";
        throw new Refusal(PKIErrorConstants.PARAMETER_ERR_INVALID_ALGORITHM);
    }

    private static ASN1ObjectIdentifier hashAlgorithm(String algo) throws Refusal {
        return "SHA1withRSA".equals(signatureAlgorithm(algo)) ? TSPAlgorithms.SHA1 : TSPAlgorithms.MD5;
    }

    private static X509Certificate certificate(String base64) throws GeneralSecurityException {
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(Base64.decodeBase64(base64)));
    }

    private static KeyPair newKeyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private synchronized BigInteger nextSerial() {
        return BigInteger.valueOf(serial++);
    }

    /**
     * A certificate for the key, issued by the CA; self-signed when the CA itself is not made yet.
     */
    private X509Certificate issue(String subject, PublicKey key, ExtendedKeyUsage usage)
            throws Exception {
        long now = System.currentTimeMillis();
        X500Name issuer = caCert == null ? new X500Name(subject)
                : X500Name.getInstance(caCert.getSubjectX500Principal().getEncoded());
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, nextSerial(),
                new Date(now - DAY), new Date(now + 365 * DAY), new X500Name(subject), key);
        if (caCert == null)
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        if (usage != null)
            builder.addExtension(Extension.extendedKeyUsage, true, usage);
        PrivateKey signer = caKeys.getPrivate();
        return new JcaX509CertificateConverter().getCertificate(builder.build(
                new JcaContentSignerBuilder(SIGNING).build(signer)));
    }

    /**
     * A result code other than 200, answered as the HTTP status.
     */
    private static class Refusal extends Exception {
        final String code;

        Refusal(String code) {
            this.code = code;
        }
    }
}
