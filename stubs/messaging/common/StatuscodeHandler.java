package messaging.common;

import java.util.Properties;

/** Stand-in for the messaging.common.StatuscodeHandler class that this code uses. */
public class StatuscodeHandler {
	public static StatuscodeHandler createInstance(Properties p0) {
		throw new UnsupportedOperationException("issue 4");
	}

	public int getCamp2Statuscode(int p0, int p1, int p2) {
		throw new UnsupportedOperationException("issue 4");
	}
}
