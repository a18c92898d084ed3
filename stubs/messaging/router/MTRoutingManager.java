package messaging.router;

import java.util.Properties;

/** Stand-in for the messaging.router.MTRoutingManager class that this code uses. */
public class MTRoutingManager {
	public MTRoutingManager() {
	}

	public MTRoutingInfo getMTRoutingInfo(int p0) {
		throw new UnsupportedOperationException("issue 5");
	}

	public MTRoutingInfo getMTRoutingInfo(int p0, String p1) {
		throw new UnsupportedOperationException("issue 5");
	}

	public boolean init(Properties p0) {
		throw new UnsupportedOperationException("issue 5");
	}
}
