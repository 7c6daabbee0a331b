/*
 * Walks one signed text through the PKI servers at a single host and port. The PCS server lists
 * key IDs, returns the certificate of the given key and signs the text, SVS checks the certificate
 * and the signatures, TSS stamps the text and TSA checks the stamp. Each call returns a result
 * code string that report prints. A verify step runs only when the create step before it returned
 * "200", because it reads the result that create stored on its connection object.
 */
import cn.com.lanmetia.cred.client.PCSConnection;
import cn.com.lanmetia.cred.client.PkiServerConnection;
import cn.com.lanmetia.cred.client.SVSConnection;
import cn.com.lanmetia.cred.client.TSAConnection;
import cn.com.lanmetia.cred.client.TSSConnection;
import cn.com.lanmetia.cred.util.CertificateParser;

/**
 * A caller of the library: signs a text with a key held by the PCS server, verifies the signatures
 * with the SVS server, and time-stamps the text.
 * Arguments: host, port, key ID, password.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        String host = args[0];
        int port = Integer.parseInt(args[1]);
        String keyID = args[2];
        String password = args[3];
        String text = "Pay 100 to Alice";

        PCSConnection pcs = new PCSConnection(host, port);
        report("listKeyID", pcs.listKeyID(), pcs);
        System.out.println("  key IDs: " + pcs.getKeyID());
        report("searchCertificate", pcs.searchCertificate(keyID), pcs);
        // getCertificate reads what the searchCertificate call above stored, so the search must
        // come first.
        String cert = pcs.getCertificate();

        CertificateParser parser = new CertificateParser();
        // initialize must run before any getter; the parser tests expect every getter to throw
        // UninitializedException until it has.
        parser.initialize(cert);
        System.out.println("  subject: " + parser.getSubject() + ", serial: " + parser.getSerial()
                + ", valid " + parser.getNotBefore() + " to " + parser.getNotAfter());

        SVSConnection svs = new SVSConnection(host, port);
        report("verifyCertificate", svs.verifyCertificate(cert), svs);

        if (report("createPKCS1", pcs.createPKCS1(keyID, password, text, "RSA-SHA1"), pcs))
            report("verifyPKCS1", svs.verifyPKCS1(text, cert, pcs.getPKCS1(), "RSA-SHA1"), svs);
        // The last argument 1 asks for the chain too; the PCS tests expect two certificates for 1
        // and one for 0.
        if (report("createPKCS7", pcs.createPKCS7(keyID, password, text, 1), pcs))
            report("verifyPKCS7", svs.verifyPKCS7(pcs.getPKCS7()), svs);

        TSSConnection tss = new TSSConnection(host, port);
        if (report("createTimeStamp", tss.createTimeStamp(text, "RSA-SHA1"), tss)) {
            TSAConnection tsa = new TSAConnection(host, port);
            report("verifyTimeStamp", tsa.verifyTimeStamp(tss.getStringTimeStamp(), text, "RSA-SHA1"),
                    tsa);
            System.out.println("  time stamped at " + tsa.getTimeStamp());
        }
    }

    /**
     * Prints the step's result code, with its message when it failed.
     */
    private static boolean report(String step, String code, PkiServerConnection connection) {
        // Comparing from the literal side gives false, not a NullPointerException, when code is
        // null.
        boolean success = "200".equals(code);
        System.out.println(step + ": " + code + (success ? "" : " " + connection.getErrorMessage()));
        return success;
    }
}
