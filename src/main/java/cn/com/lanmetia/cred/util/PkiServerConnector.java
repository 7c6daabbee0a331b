/*
 * Sends requestValue as the body of an HTTP POST to a fixed URL and returns the three-digit status
 * code as a string. Callers set the body with setRequestValue before calling;
 * getResponseCode(StringBuffer) also appends the response body on status 200, while the
 * no-argument form only returns the code. A refused connection is reported as "503" instead of
 * throwing, and connecting and reading each time out after 5000 ms.
 */
package cn.com.lanmetia.cred.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;

/**
 * This class is for the connection between server and client.
 * The url is given to the constructor and the parameter is set by
 * the setRequestValue() method, uses the method of getResponseCode() or 
 * getResponseCode(StringBuffer buff) to get the response value.
 */
public class PkiServerConnector {

	private URL url;
	protected String requestValue;
	/**
	 * Kept as strings so they compare directly with the code cut from the status line.
	 */
	private final String SUCCESS = "200";
	private final String SERVICE_UNAVAILABLE = "503";
	private final int TIMEOUT = 5000;
	
	public PkiServerConnector(String urlString) throws MalformedURLException {
		url = new URL(urlString);
	}

	public String getRequestValue() {
		return requestValue;
	}

	public void setRequestValue(String requestValue) {
		this.requestValue = requestValue;
	}
	
	public String getResponseCode(StringBuffer buff) throws IOException {
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setRequestMethod("POST");
		con.setConnectTimeout(TIMEOUT);
		con.setReadTimeout(TIMEOUT);
		con.setDoOutput(true);
		OutputStreamWriter out = null;
		try {
			// Opening the output stream makes the connection, so a refused connect is caught here;
			// other IOExceptions pass to the caller.
			out = new OutputStreamWriter(con.getOutputStream(), "ASCII");
		} catch (ConnectException e) {
			con.disconnect();
			return SERVICE_UNAVAILABLE;
		}
		// With the ASCII charset, characters in requestValue outside ASCII are replaced rather
		// than rejected.
		out.write(requestValue);
		out.write("\r\n");
		out.write("\r\n");
		out.flush();
		out.close();
		// status line "HTTP/1.x NNN ...": take the three-digit code
		String responseStatus = con.getHeaderField(0);
		// For "HTTP/1.1 200 OK", indices 9 to 11 give "200".
		responseStatus = responseStatus.substring(9, 12);
		System.err.println(responseStatus);
		
		if (responseStatus.equals(SUCCESS)) {
			InputStream stream = con.getInputStream();
			byte[] bytes = IOUtils.toByteArray(stream);
			stream.close();
			// A body made only of Base64 characters is appended as text; other bytes are
			// Base64-encoded first, so buff receives Base64 either way.
			if (Base64.isArrayByteBase64(bytes))
				buff.append(new String(bytes));
			else {
				buff.append(new String(Base64.encodeBase64(bytes)));
			}
		}
		con.disconnect();
		return responseStatus;
	}

	public String getResponseCode() throws IOException {
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setRequestMethod("POST");
		con.setConnectTimeout(TIMEOUT);
		con.setReadTimeout(TIMEOUT);
		con.setDoOutput(true);
		OutputStreamWriter out = null;
		try {
			out = new OutputStreamWriter(con.getOutputStream(), "ASCII");
		} catch (ConnectException e) {
			con.disconnect();
			return SERVICE_UNAVAILABLE;
		}
		out.write(requestValue);
		out.write("\r\n");
		out.write("\r\n");
		out.flush();
		out.close();
		String responseStatus = con.getHeaderField(0);
		responseStatus = responseStatus.substring(9, 12);
		System.err.println(responseStatus);
		con.disconnect();
		return responseStatus;
	}
}
