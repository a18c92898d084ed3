package imi.nio.http;

/** Stand-in for the imi.nio.http.HTTPResultListener class that this code uses. */
public interface HTTPResultListener {
	public void httpResult(HTTPClient p0);
}
