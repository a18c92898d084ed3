package messaging;

/** Stand-in for the messaging.GWMessages class that this code uses. */
public class GWMessages {
	public static String getMessage(int p0) {
		throw new UnsupportedOperationException("issue 7");
	}
}
