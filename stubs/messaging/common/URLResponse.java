package messaging.common;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the framework's answer to a URL fetched by GWUtil.executeURL: status code and
 * text, content type, body and headers (names matched without regard to case).
 */
public class URLResponse {
	public byte[] m_bContent;

	public int m_nStatusCode;

	public String m_strContentType;

	public String m_strStatusText;

	Map<String, String> m_Headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public String getHeader(String strName) {
		return m_Headers.get(strName);
	}
}
