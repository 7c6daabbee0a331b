package pki.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * This class is for the error message used.
 * Singleton mode, need to know which problem to raise,
 * just provide the properties file for this class.
 */
public final class ErrorMessage {
	
	private Properties errorStack = null;

	private ErrorMessage() throws IOException {
		errorStack = new Properties();
		// Reads from the classpath. If the resource is absent, the stream is null and load fails.
		InputStream in = getClass().getResourceAsStream("/pki/util/ErrorMessage.properties");
		try {
			errorStack.load(in);
		} finally {
			in.close();
		}
	}
	
	private static ErrorMessage instance = null;
	
	/**
	 * Created on first call; later calls return the same instance.
	 */
	public static synchronized ErrorMessage getInstance() throws IOException {
		if (instance == null) {
			instance = new ErrorMessage();
		}
		return instance;
	}
	
	public String getErrorMessage(String errorCode) {
		return errorStack.getProperty(errorCode);
	}
	
	public void setErrorProperty(String errorCode, String errorMessage) {
		// Changes the shared instance for every caller, in memory only.
		errorStack.setProperty(errorCode, errorMessage);
	}
	
	public Properties getProperties() {
		// Returns the live Properties, so edits made through it show in getErrorMessage.
		return errorStack;
	}
}
