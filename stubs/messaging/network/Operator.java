package messaging.network;

/** Stand-in for the messaging.network.Operator class that this code uses. */
public class Operator {
	public String getMobileCountryCode() {
		throw new UnsupportedOperationException("issue 3");
	}

	public String getMobileNetworkCode() {
		throw new UnsupportedOperationException("issue 3");
	}

	public String getOperatorID() {
		throw new UnsupportedOperationException("issue 3");
	}

	public String getOperatorName() {
		throw new UnsupportedOperationException("issue 3");
	}

	public String getUpdatedOn() {
		throw new UnsupportedOperationException("issue 3");
	}

	public String toXML() {
		throw new UnsupportedOperationException("issue 3");
	}
}
