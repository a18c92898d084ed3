package imi.nio.http;

/** Stand-in for the imi.nio.http.HTTPRequest class that this code uses. */
public class HTTPRequest {
	public void setMethod(String p0) {
		throw new UnsupportedOperationException("issue 4");
	}

	public void setURL(String p0) {
		throw new UnsupportedOperationException("issue 4");
	}
}
