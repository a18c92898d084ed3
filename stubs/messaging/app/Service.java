package messaging.app;

/** Stand-in for the messaging.app.Service class that this code uses. */
public class Service {
	public String getServiceHandler() {
		throw new UnsupportedOperationException("issue 6");
	}

	public int getServiceID() {
		throw new UnsupportedOperationException("issue 6");
	}

	public String getServiceKey() {
		throw new UnsupportedOperationException("issue 6");
	}

	public String getServiceName() {
		throw new UnsupportedOperationException("issue 6");
	}

	public int getStatus() {
		throw new UnsupportedOperationException("issue 6");
	}

	public boolean isIPAllowed(String p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public boolean isIPValidationAllowed() {
		throw new UnsupportedOperationException("issue 6");
	}

	public boolean isMsisdnAllowed(String p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public void setStatus(int p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public String toXML() {
		throw new UnsupportedOperationException("issue 6");
	}
}
