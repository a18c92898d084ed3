package imi.nio.http;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the framework's HTTP response: status, headers and body of the answer an
 * HTTPClient got. When no answer came (connection refused, timeout), the status code is "-1" and
 * the status message tells why.
 */
public class HTTPResponse {
	String m_strStatusCode = "-1";
	String m_strStatusMessage = "";
	byte[] m_bContent = null;
	Map<String, String> m_Headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public byte[] getContent() {
		return m_bContent;
	}

	public String getHeader(String strName) {
		return m_Headers.get(strName);
	}

	public Map<String, String> getHeaders() {
		return m_Headers;
	}

	/** The body as UTF-8 text, null when no answer came. */
	public String getResponseString() {
		return (m_bContent == null) ? null : new String(m_bContent, StandardCharsets.UTF_8);
	}

	public String getStatusCode() {
		return m_strStatusCode;
	}

	public String getStatusMessage() {
		return m_strStatusMessage;
	}
}
