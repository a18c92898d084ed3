package imi.nio.http;

/** Stand-in for the imi.nio.http.HTTPResponse class that this code uses. */
public class HTTPResponse {
	public byte[] getContent() {
		throw new UnsupportedOperationException("issue 4");
	}

	public String getHeader(String p0) {
		throw new UnsupportedOperationException("issue 4");
	}

	public String getResponseString() {
		throw new UnsupportedOperationException("issue 4");
	}

	public String getStatusCode() {
		throw new UnsupportedOperationException("issue 4");
	}

	public String getStatusMessage() {
		throw new UnsupportedOperationException("issue 4");
	}
}
