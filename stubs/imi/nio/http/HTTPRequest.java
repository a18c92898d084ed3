package imi.nio.http;

/** Stand-in for the framework's HTTP request: the method and the URL an HTTPClient sends. */
public class HTTPRequest {
	String m_strMethod = "GET";
	String m_strURL = null;

	public void setMethod(String strMethod) {
		m_strMethod = strMethod;
	}

	public void setURL(String strURL) {
		m_strURL = strURL;
	}
}
