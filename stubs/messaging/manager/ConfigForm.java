package messaging.manager;

/** Stand-in for the messaging.manager.ConfigForm class that this code uses. */
public class ConfigForm {
	public String toXML() {
		throw new UnsupportedOperationException("issue 8");
	}
}
