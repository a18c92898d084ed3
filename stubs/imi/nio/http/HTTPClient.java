package imi.nio.http;

/** Stand-in for the imi.nio.http.HTTPClient class that this code uses. */
public class HTTPClient {
	public HTTPClient() {
	}

	public void addResultListener(HTTPResultListener p0) {
		throw new UnsupportedOperationException("issue 4");
	}

	public Object getAttachment() {
		throw new UnsupportedOperationException("issue 4");
	}

	public HTTPRequest getRequestObj() {
		throw new UnsupportedOperationException("issue 4");
	}

	public HTTPResponse getResponseObj() {
		throw new UnsupportedOperationException("issue 4");
	}

	public void setAttachment(Object p0) {
		throw new UnsupportedOperationException("issue 4");
	}

	public void setReadTimeout(int p0) {
		throw new UnsupportedOperationException("issue 4");
	}
}
