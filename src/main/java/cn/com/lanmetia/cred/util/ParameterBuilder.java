package cn.com.lanmetia.cred.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * This class is for the request parameters sent to the PKI servers.
 * The parameters are set by the add() method in the order they are sent;
 * toString() gives them as form text, name=value pairs joined by "&amp;"
 * with every value URL-encoded.
 */
public class ParameterBuilder {

	private StringBuffer params = new StringBuffer();

	public void add(String name, String value) {
		if (params.length() > 0)
			params.append("&");
		params.append(name);
		params.append("=");
		try {
			// Base64 values carry '+', '/' and '=', which must not reach the server as is.
			params.append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void clear() {
		params.setLength(0);
	}

	@Override
	public String toString() {
		return params.toString();
	}
}
