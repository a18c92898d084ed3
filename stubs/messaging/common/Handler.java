package messaging.common;

/** Stand-in for the messaging.common.Handler class that this code uses. */
public class Handler {
	public Handler() {
	}

	public void setValue(String p0, String p1) {
		throw new UnsupportedOperationException("issue 3");
	}
}
