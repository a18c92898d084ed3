package messaging.router;

/** Stand-in for the messaging.router.Router class that this code uses. */
public class Router {
	public Router() {
	}

	public String getDefaultURL() {
		throw new UnsupportedOperationException("issue 6");
	}

	public int getKeywordCount() {
		throw new UnsupportedOperationException("issue 6");
	}

	public int getNoOfWords() {
		throw new UnsupportedOperationException("issue 6");
	}

	public int getRouterType() {
		throw new UnsupportedOperationException("issue 6");
	}

	public String getRouterValue() {
		throw new UnsupportedOperationException("issue 6");
	}

	public String getServiceID() {
		throw new UnsupportedOperationException("issue 6");
	}

	public void setCreatedOn(String p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public void setKeywordCount(int p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public void setNoOfWords(int p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public void setRouterType(int p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public void setRouterValue(String p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public void setServiceID(String p0) {
		throw new UnsupportedOperationException("issue 6");
	}
}
