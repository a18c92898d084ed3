package messaging.smpp;

/** Stand-in for the messaging.smpp.SMPPAccountsForm class that this code uses. */
public class SMPPAccountsForm {
	public String toXML() {
		throw new UnsupportedOperationException("issue 8");
	}
}
