package messaging.uscid;

/** Stand-in for the messaging.uscid.USCIDCampInfo class that this code uses. */
public class USCIDCampInfo {
	public String toXML() {
		throw new UnsupportedOperationException("issue 8");
	}
}
