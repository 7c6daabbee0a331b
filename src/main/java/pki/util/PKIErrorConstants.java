/*
 * Holds the result codes of the PKI layer as public string constants. They are grouped into
 * numeric bands: one success value, then the 600s, parameter codes from 701, certificate and path
 * validation codes from 794 to 850, PKCS7 codes from 900 to 948, time-stamp codes from 950 to 970,
 * pcs codes from 971 to 990, global codes from 991 to 999, engine codes from 1101, and CMS codes
 * from 1131. Every value is distinct, so a code alone identifies its constant. The class has no
 * state and no methods; callers only read these fields.
 */
package pki.util;

/**
 * Every field is a compile-time constant, so javac copies its value into each class that reads it.
 * After changing a value, every dependent class must be recompiled, or it keeps the old code.
 */
public class PKIErrorConstants {

	//svs	
	public static final String SUCCESS = "200";	
	
	/**
	 * Keystore and file codes fill 601 to 607 with no gaps; no constant uses 608 or any value from
	 * there up to 700.
	 */
	public static final String PKI_ERR_UNINITIALIZED_KEYSTORE = "601";
    
    public static final String PKI_ERR_WRONG_KEYSTORE_FORMAT_OR_PASSWORD = "602";
    
    public static final String PKI_ERR_NO_CERT_FOUND_IN_KEYSTORE = "603";
    
    public static final String PKI_ERR_KEYSTORE_KEY_UNRECOVERABLE = "604";
    
    public static final String PKI_ERR_KEYSTORE_NO_ALGORIGHTM = "605";
    
    public static final String PKI_ERR_FILE_NOT_FOUND = "606";
    
    public static final String PKI_ERR_INVALID_FILE_TYPE = "607";
    
	//系统参数
	public static final String PARAMETER_ERR_INVALID_BASE64_CERT = "701";
	
	/**
	 * Parameter codes run from 701 to 711 without gaps; values 712 to 793 are unused before the
	 * next band.
	 */
	public static final String PARAMETER_ERR_INVALID_BASE64_PKCS1DATA = "702";
	
	public static final String PARAMETER_ERR_INVALID_BASE64_PKCS7DATA = "703";
	
	public static final String PARAMETER_ERR_INVALID_BASE64_DATA = "704";
	
	public static final String PARAMETER_ERR_INVALID_ALGORITHM = "705";

	public static final String PARAMETER_ERR_INVALID_BASE64_TIMESTAMP = "706";
	
	public static final String PARAMETER_ERR_INVALID_DIGEST = "707";
	
	public static final String PARAMETER_ERR_INVALID_KEYID = "708";
	
	public static final String PARAMETER_ERR_INVALID_LICENSE = "709";
	
	public static final String PARAMETER_ERR_INVALID_FULLCHAIN = "710";
	
	/**
	 * Null-related names appear in three bands, at 711, 798 and 943. Their values differ, so code
	 * that groups null failures together must check each value it needs.
	 */
	public static final String PARAMETER_ERR_NULLPOINTER = "711";
	
	/**
	 * The validation band starts here at 794 and runs to 850. Its catch-all code sits at the
	 * bottom of the band rather than the top.
	 */
	public static final String SVS_ERROR_UNDEF = "794";
    
    public static final String X509_V_ERR_NOTINTRUSTEDSTORE = "795";
    
    public static final String X509_V_ERR_ISSUER_LOCALLYREVOKED = "796";

    public static final String X509_V_ERR_CERT_LOCALLYREVOKED = "797";

    public static final String SVS_ERROR_ARGISNULL = "798";
    
    public static final String SVS_ERROR_NOMEM = "799";
    
    /**
     * No constant uses 801, so the numbering jumps from 800 to 802 here.
     */
    public static final String SVS_ERROR_VERIFY = "800";    
        
    /**
     * From 802 to 850 each value is used exactly once and in declaration order, so the next free
     * value in this band is 851.
     */
    public static final String X509_V_ERR_UNABLE_TO_GET_ISSUER_CERT = "802";
        
    public static final String X509_V_ERR_UNABLE_TO_GET_CRL = "803";
        
    public static final String X509_V_ERR_UNABLE_TO_DECRYPT_CERT_SIGNATURE = "804";
        
    public static final String X509_V_ERR_UNABLE_TO_DECRYPT_CRL_SIGNATURE = "805";
        
    public static final String X509_V_ERR_UNABLE_TO_DECODE_ISSUER_PUBLIC_KEY = "806";
        
    public static final String X509_V_ERR_CERT_SIGNATURE_FAILURE = "807";
    
    public static final String X509_V_ERR_CRL_SIGNATURE_FAILURE = "808";
    
    public static final String X509_V_ERR_CERT_NOT_YET_VALID = "809";
    
    public static final String X509_V_ERR_CERT_HAS_EXPIRED = "810";
    
    public static final String X509_V_ERR_CRL_NOT_YET_VALID = "811";
    
    public static final String X509_V_ERR_CRL_HAS_EXPIRED = "812";
    
    public static final String X509_V_ERR_ERROR_IN_CERT_NOT_BEFORE_FIELD = "813";
    
    public static final String X509_V_ERR_ERROR_IN_CERT_NOT_AFTER_FIELD = "814";
    
    public static final String X509_V_ERR_ERROR_IN_CRL_LAST_UPDATE_FIELD = "815";
    
    public static final String X509_V_ERR_ERROR_IN_CRL_NEXT_UPDATE_FIELD = "816";
    
    public static final String X509_V_ERR_OUT_OF_MEM = "817";
    
    public static final String X509_V_ERR_DEPTH_ZERO_SELF_SIGNED_CERT = "818";
    
    public static final String X509_V_ERR_SELF_SIGNED_CERT_IN_CHAIN = "819";
    
    public static final String X509_V_ERR_UNABLE_TO_GET_ISSUER_CERT_LOCALLY = "820";
    
    public static final String X509_V_ERR_UNABLE_TO_VERIFY_LEAF_SIGNATURE = "821";
    
    public static final String X509_V_ERR_CERT_CHAIN_TOO_LONG = "822";
    
    public static final String X509_V_ERR_CERT_REVOKED = "823";
    
    public static final String X509_V_ERR_INVALID_CA = "824";
    
    public static final String X509_V_ERR_PATH_LENGTH_EXCEEDED = "825";
    
    public static final String X509_V_ERR_INVALID_PURPOSE = "826";
    
    public static final String X509_V_ERR_CERT_UNTRUSTED = "827";
    
    public static final String X509_V_ERR_CERT_REJECTED = "828";
            
    public static final String X509_V_ERR_SUBJECT_ISSUER_MISMATCH = "829";
    
    public static final String X509_V_ERR_AKID_SKID_MISMATCH = "830";
    
    public static final String X509_V_ERR_AKID_ISSUER_SERIAL_MISMATCH = "831";
    
    public static final String X509_V_ERR_KEYUSAGE_NO_CERTSIGN = "832";
    
    
    /**
     * The blank lines around some entries below do not separate groups; the numbering continues
     * straight on from 832.
     */
    public static final String X509_V_ERR_UNABLE_TO_GET_CRL_ISSUER = "833";
    
    public static final String X509_V_ERR_UNHANDLED_CRITICAL_EXTENSION = "834";
    
    public static final String X509_V_ERR_KEYUSAGE_NO_CRL_SIGN = "835";
    
    
    public static final String X509_V_ERR_UNHANDLED_CRITICAL_CRL_EXTENSION = "836";
    
    
    public static final String X509_V_ERR_INVALID_NON_CA = "837";
    
    
    public static final String X509_V_ERR_PROXY_PATH_LENGTH_EXCEEDED = "838";
    
    public static final String X509_V_ERR_KEYUSAGE_NO_DIGITAL_SIGNATURE = "839";
    
    
    public static final String X509_V_ERR_PROXY_CERTIFICATES_NOT_ALLOWED = "840";
    

    public static final String X509_V_ERR_INVALID_EXTENSION = "841";
    
    
    public static final String X509_V_ERR_INVALID_POLICY_EXTENSION = "842";
    

    public static final String X509_V_ERR_NO_EXPLICIT_POLICY = "843";
    
    
    public static final String X509_V_ERR_UNNESTED_RESOURCE = "844";
    
	/**
	 * Values 845 to 850 use a tab indent in places but still continue the same band. 850 is the
	 * last validation code, and nothing uses 851 to 899.
	 */
	public static final String X509_V_ERR_INVALID_CERTPATH_ENCODING = "845";
	
	public static final String X509_V_ERR_INVALID_CRL_ENCODING = "846";
    
    public static final String X509_V_ERR_UNINITIALIZED_CRL = "847";
    
    public static final String X509_V_ERR_UNINITIALIZED_CERTPATH = "848";
    
    public static final String X509_V_ERR_CERT_CONSTRUCT_FAILURE = "849";
    
    public static final String X509_V_ERR_UNINITIALIZED_CERTPATH_OR_CRL = "850";
    
    //secerr
    public static final String PKCS7_R_DECRYPTED_KEY_IS_WRONG_LENGTH = "900";

    /**
     * The PKCS7 band starts at 900 just above. No constant uses 902, so the numbering jumps from
     * 901 to 903.
     */
    public static final String PKCS7_R_DIGEST_FAILURE = "901";

    public static final String PKCS7_R_MISSING_CERIPEND_INFO = "903";

    public static final String PKCS7_R_OPERATION_NOT_SUPPORTED_ON_THIS_TYPE = "904";

    public static final String PKCS7_R_SIGNATURE_FAILURE = "905";

    public static final String PKCS7_R_UNABLE_TO_FIND_CERTIFICATE = "906";

    public static final String PKCS7_R_UNABLE_TO_FIND_MEM_BIO = "907";

    public static final String PKCS7_R_UNABLE_TO_FIND_MESSAGE_DIGEST = "908";

    public static final String PKCS7_R_UNKNOWN_DIGEST_TYPE = "909";

    public static final String PKCS7_R_UNKNOWN_OPERATION = "910";

    public static final String PKCS7_R_UNSUPPORTED_CIPHER_TYPE = "911";

    public static final String PKCS7_R_UNSUPPORTED_CONTENT_TYPE = "912";

    public static final String PKCS7_R_WRONG_CONTENT_TYPE = "913";

    public static final String PKCS7_R_WRONG_PKCS7_TYPE = "914";
    
    public static final String PKCS7_R_NO_RECIPIENT_MATCHES_CERTIFICATE = "915";
    
    public static final String PKCS7_R_CIPHER_NOT_INITIALIZED = "916";

    public static final String PKCS7_R_CERTIFICATE_VERIFY_ERROR = "917";

    public static final String PKCS7_R_CONTENT_AND_DATA_PRESENT = "918";

    public static final String PKCS7_R_DECRYPT_ERROR = "919";

    public static final String PKCS7_R_ERROR_ADDING_RECIPIENT = "920";

    public static final String PKCS7_R_ERROR_SETTING_CIPHER = "921";

    public static final String PKCS7_R_NO_CONTENT = "922";

    public static final String PKCS7_R_NO_SIGNATURES_ON_DATA = "923";

    public static final String PKCS7_R_PKCS7_ADD_SIGNATURE_ERROR = "924";

    public static final String PKCS7_R_PKCS7_DATAFINAL_ERROR = "925";

    /**
     * Both 925 and 926 have names built on DATAFINAL, but they are separate values, so a caller
     * matching one will not match the other.
     */
    public static final String PKCS7_R_PKCS7_DATAFINAL = "926";

    public static final String PKCS7_R_PRIVATE_KEY_DOES_NOT_MATCH_CERTIFICATE = "927";

    public static final String PKCS7_R_SIGNER_CERTIFICATE_NOT_FOUND = "928";

    public static final String PKCS7_R_SMIME_TEXT_ERROR = "929";
 
    public static final String PKCS7_R_DECODE_ERROR = "930";

    /**
     * From here to 248 the declarations are written final static instead of static final. Java
     * treats both orders the same, and the fields are still compile-time constants.
     */
    public final static String PKCS7_R_INVALID_MIME_TYPE = "931";

    public final static String PKCS7_R_MIME_NO_CONTENT_TYPE = "932";

    public final static String PKCS7_R_MIME_PARSE_ERROR = "933";

    public final static String PKCS7_R_MIME_SIG_PARSE_ERROR = "934";

    public final static String PKCS7_R_NO_CONTENT_TYPE = "935";

    public final static String PKCS7_R_NO_MULTIPART_BODY_FAILURE = "936";

    public final static String PKCS7_R_NO_MULTIPART_BOUNDARY = "937";

    public final static String PKCS7_R_NO_SIG_CONTENT_TYPE = "938";

    public final static String PKCS7_R_PKCS7_PARSE_ERROR = "939";

    public final static String PKCS7_R_PKCS7_SIG_PARSE_ERROR = "940";

    public final static String PKCS7_R_SIG_INVALID_MIME_TYPE = "941";
    
    public static final String PKCS7_R_NO_SIGNERS = "942";
    
	public static final String PKCS7_R_INVALID_NULL_POINTER = "943";
	
	public static final String PKCS7_R_CIPHER_HAS_NO_OBJECT_IDENTIFIER = "944";
	
    public static final String PKCS7_R_PKCS7_DATASIGN = "945";
    
    public static final String PKCS7_R_NO_RECIPIENT_MATCHES_KEY = "946";
    
    public static final String PKCS7_R_NO_SUCH_ALGORITHM = "947";
    
    /**
     * 948 closes the PKCS7 band, and 949 is unused before the time-stamp codes begin at 950.
     */
    public static final String PKCS7_R_ERR_BUILD_CERT_STORE_FAILURE = "948";

	//timestamp
    public static final String TIMESTAMP_ERR_PARSE_ERROR = "950";
    
    /**
     * Time-stamp codes use 950 to 958 and 960 to 962; no constant uses 959.
     */
    public static final String TIMESTAMP_ERR_TIMESTAMP_DIGEST_MISMATCH = "951";
    
    public static final String TIMESTAMP_ERR_X509_CERT_NOT_YET_VALID = "952";
    
    public static final String TIMESTAMP_ERR_X509_CERT_HAS_EXPIRED = "953";
    
    public static final String TIMESTAMP_ERR_NO_SUCH_ALGORITHM = "954";
    
    public static final String TIMESTAMP_ERR_UNINITIALIZED_PRIVATEKEY = "955";   
    
    public static final String TIMESTAMP_ERR_UNINITIALIZED_CERT = "956";  
    
    public static final String TIMESTAMP_ERR_TIMESTAMP_ISSUER_MISMATCH = "957";
    
    public static final String TIMESTAMP_ERR_CERT_CONSTRUCT_FAILURE = "958";
   
    /**
     * This code opens a small group from 960 to 962, one step past the unused 959.
     */
    public static final String TIMESTAMP_ERR_MODULE_UNINITIALIZED = "960";
    
    public static final String TIMESTAMP_ERR_NO_CERT_CORRESPONDING_TO_KEYID = "961";
	
	public static final String TIMESTAMP_ERR_INVALID_PRIVATEKEYSPEC = "962"; 
	    	
	/**
	 * The time-stamp catch-all sits at 970, just below the first pcs code, 971. New specific
	 * time-stamp codes therefore fit only between 963 and 969.
	 */
	public static final String TIMESTAMP_ERR_UNDEF = "970";
	
	
	//pcs
	public static final String PCS_ERR_NO_CERT_CORRESPONDING_TO_KEYID = "971";
	
	/**
	 * Pcs codes fill 971 to 979 without gaps.
	 */
	public static final String PCS_ERR_NO_CERT_CORRESPONDING_TO_FINGERPRINT = "972";
	
	public static final String PCS_ERR_NO_KEYID_WAS_FOUND = "973";
	
	public static final String PCS_ERR_NO_CERT_WAS_FOUND = "974";
	
	public static final String PCS_ERR_INVALID_PRIVATEKEYSPEC = "975";

	public static final String PCS_ERR_CREATE_SIGNATURE_FAILURE = "976";
	
	public static final String PCS_ERR_INVALID_ACCESS_PASSWORD = "977";
	
	public static final String PCS_ERR_CERT_CONSTRUCT_FAILURE = "978";    
    
    public static final String PCS_ERR_UNINITIALIZED_CERT_PATH = "979";
	
	/**
	 * The pcs catch-all takes 990, which leaves 980 to 989 unused between it and the last specific
	 * pcs code.
	 */
	public static final String PCS_ERR_UNDEF = "990";
	
	
	//global
	public static final String GLOBAL_ERR_SVS_OFF = "991";
	
	/**
	 * Global codes fill 991 to 999, the top of the three-digit range, so this band cannot grow
	 * without going to four digits.
	 */
	public static final String GLOBAL_ERR_PCS_OFF = "992";
	
	public static final String GLOBAL_ERR_TSS_OFF = "993";

	public static final String GLOBAL_ERR_CRL_NOT_FOUND = "994";
	
	public static final String GLOBAL_ERR_CERT_PATH_NOT_FOUND = "995";
	
	public static final String GLOBAL_ERR_LICENSE_NOT_FOUND = "996";
	
	public static final String GLOBAL_ERR_NO_SUCH_PARSER = "997";
	
	public static final String GLOBAL_ERR_NO_SUCH_CREATOR = "998";

	/**
	 * The engine and CMS bands below use four-digit strings. Sorting codes as text therefore puts
	 * 1101 before 200, because the character 1 sorts before 2. To order codes numerically, parse
	 * them with Integer.parseInt first.
	 */
	public static final String GLOBAL_ERR_NO_SUCH_VERIFIER = "999";
	
	
	
	//engine
	public static final String ENGINE_ERR_ILLEGAL_ACCESS = "1101";
	
	/**
	 * Engine codes run from 1101 to 1106, leaving 1107 to 1130 free before the CMS band.
	 */
	public static final String ENGINE_ERR_NO_SUCH_ALGORIGHTM = "1102";
	
	public static final String ENGINE_ERR_INVALID_KEY = "1103";
	
	public static final String ENGINE_ERR_ILLEGAL_BLOCKSIZE = "1104";
	
	public static final String ENGINE_ERR_BAD_PADDING = "1105";
	
	public static final String ENGINE_ERR_INVALID_ALGORITHM_PARAMETER = "1106";
	
	
	//cms
	
	public static final String CMS_ERR_NO_SUCH_ALGORIGHTM = "1131";
	
	/**
	 * CMS codes run from 1131 to 1138. No constant uses 1139, so the verify code below jumps to
	 * 1140.
	 */
	public static final String CMS_ERR_NO_SUCH_PROVIDER = "1132";
	
	public static final String CMS_ERR_ENVELOPE_CREATE_FAILURE = "1133";
	
	public static final String CMS_ERR_ENVELOPE_CONSTRUCT_FAILURE = "1134";
	
	public static final String CMS_ERR_INVALID_CHARSET_ENCODING = "1135";
	
	public static final String CMS_ERR_ENVELOPE_NO_RECIPIENT = "1136";
	
	public static final String CMS_ERR_INVALID_PRIVATE_KEY = "1137";
	
	public static final String CMS_ERR_PARSE_FAILURE = "1138";
	
	/**
	 * 1140 is the highest value in the class.
	 */
	public static final String CMS_ERR_VERIFY = "1140";
	
}
