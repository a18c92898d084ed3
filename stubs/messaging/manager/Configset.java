package messaging.manager;

/** Stand-in for the messaging.manager.Configset class that this code uses. */
public class Configset {
	public String toXML() {
		throw new UnsupportedOperationException("issue 8");
	}
}
