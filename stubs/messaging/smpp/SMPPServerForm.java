package messaging.smpp;

/** Stand-in for the messaging.smpp.SMPPServerForm class that this code uses. */
public class SMPPServerForm {
	public String toXML() {
		throw new UnsupportedOperationException("issue 8");
	}
}
