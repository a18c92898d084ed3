package messaging.router;

/** Stand-in for the messaging.router.RoutingInfo class that this code uses. */
public class RoutingInfo {
	public RoutingInfo() {
	}

	public String getOperatorId() {
		throw new UnsupportedOperationException("issue 6");
	}

	public String getServiceId() {
		throw new UnsupportedOperationException("issue 6");
	}

	public String getShortCode() {
		throw new UnsupportedOperationException("issue 6");
	}

	public void setCreatesOn(String p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public void setOperatorId(String p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public void setServiceId(String p0) {
		throw new UnsupportedOperationException("issue 6");
	}

	public void setShortCode(String p0) {
		throw new UnsupportedOperationException("issue 6");
	}
}
