package messaging;

import messaging.common.GWUtil;

/**
 * Stand-in for the framework's provisioning answers: a response element with the status code and
 * its description (and the available aliases), alone or in a responses document.
 */
public class APIUtil {
	static final String HEADER = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><responses>";

	/** Appends a response to the buffer and returns the buffer's text. */
	public static String getResponseXMLString(StringBuffer buf, int nStatus, String strDescription) {
		buf.append("<response><status>").append(nStatus).append("</status><description>").append(GWUtil.htmlEncode(strDescription)).append("</description></response>");
		return buf.toString();
	}

	public static void getAliasResponseXMLString(StringBuffer buf, int nStatus, String strAliases, String strDescription) {
		buf.append("<response><status>").append(nStatus).append("</status><alias>").append(GWUtil.htmlEncode(strAliases)).append("</alias><description>")
				.append(GWUtil.htmlEncode(strDescription)).append("</description></response>");
	}

	/** A responses document holding the one response. */
	public static String getResponseXMLString(int nStatus, String strDescription) {
		return getResponseXMLString(new StringBuffer(HEADER), nStatus, strDescription) + "</responses>";
	}

	public static String getFailResponseXMLString(int nStatus, String strDescription) {
		return getResponseXMLString(nStatus, strDescription);
	}
}
