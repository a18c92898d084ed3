package imi.nio.http;

/** Stand-in for the imi.nio.http.HTTPBox class that this code uses. */
public class HTTPBox {
	public HTTPBox() {
	}

	public boolean addRequest(HTTPClient p0) {
		throw new UnsupportedOperationException("issue 4");
	}

	public int getPending() {
		throw new UnsupportedOperationException("issue 4");
	}

	public int getProcssing() {
		throw new UnsupportedOperationException("issue 4");
	}

	public void init() {
		throw new UnsupportedOperationException("issue 4");
	}

	public void setMaxInProcess(int p0) {
		throw new UnsupportedOperationException("issue 4");
	}
}
