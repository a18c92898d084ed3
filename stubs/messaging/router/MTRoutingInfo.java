package messaging.router;

/** Stand-in for the messaging.router.MTRoutingInfo class that this code uses. */
public class MTRoutingInfo {
	public int getESMEId() {
		throw new UnsupportedOperationException("issue 5");
	}

	public String getFragment() {
		throw new UnsupportedOperationException("issue 5");
	}

	public String getPluginQueue() {
		throw new UnsupportedOperationException("issue 5");
	}

	public boolean isFixedRoute() {
		throw new UnsupportedOperationException("issue 5");
	}

	public boolean isFragRouting() {
		throw new UnsupportedOperationException("issue 5");
	}

	public boolean isPluginRouting() {
		throw new UnsupportedOperationException("issue 5");
	}
}
