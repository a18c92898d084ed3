package imi.nio.http;

/** Stand-in for the framework's callback of an HTTPClient: called once its request has succeeded or failed. */
public interface HTTPResultListener {
	public void httpResult(HTTPClient client);
}
