package messaging.app;

/** Stand-in for the messaging.app.ChargingPolicy class that this code uses. */
public class ChargingPolicy {
	public String getBulkEnable() {
		throw new UnsupportedOperationException("issue 7");
	}

	public String getNotifyUrl() {
		throw new UnsupportedOperationException("issue 7");
	}
}
