package messaging.common;

/** Stand-in for the messaging.common.URLResponse class that this code uses. */
public class URLResponse {
	public byte[] m_bContent;

	public int m_nStatusCode;

	public String m_strContentType;

	public String m_strStatusText;

	public String getHeader(String p0) {
		throw new UnsupportedOperationException("issue 6");
	}
}
