package messaging.app;

import messaging.router.Keyword;

/** Stand-in for the messaging.app.PolicyAppInfo class that this code uses. */
public class PolicyAppInfo {
	public Application getApp() {
		throw new UnsupportedOperationException("issue 7");
	}

	public String getAppName() {
		throw new UnsupportedOperationException("issue 7");
	}

	public Keyword[] getKeywords() {
		throw new UnsupportedOperationException("issue 7");
	}

	public String getMoReportPolicy() {
		throw new UnsupportedOperationException("issue 7");
	}

	public String getMtSenderId() {
		throw new UnsupportedOperationException("issue 7");
	}

	public void setAppName(int p0) {
		throw new UnsupportedOperationException("issue 7");
	}
}
