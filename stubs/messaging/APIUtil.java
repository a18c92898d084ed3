package messaging;

/** Stand-in for the messaging.APIUtil class that this code uses. */
public class APIUtil {
	public static void getAliasResponseXMLString(StringBuffer p0, int p1, String p2, String p3) {
		throw new UnsupportedOperationException("issue 7");
	}

	public static String getFailResponseXMLString(int p0, String p1) {
		throw new UnsupportedOperationException("issue 7");
	}

	public static String getResponseXMLString(int p0, String p1) {
		throw new UnsupportedOperationException("issue 7");
	}

	public static String getResponseXMLString(StringBuffer p0, int p1, String p2) {
		throw new UnsupportedOperationException("issue 7");
	}
}
