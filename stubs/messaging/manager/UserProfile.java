package messaging.manager;

/**
 * Stand-in for the framework's subscriber profile of the MNP store, as GWUtil.parseXMLDetails
 * reads it from the profile XML that GWUtil.registerUserProfileXML writes.
 */
public class UserProfile {
	int m_nOperatorId;

	public UserProfile(int nOperatorId) {
		m_nOperatorId = nOperatorId;
	}

	public int getOperatorId() {
		return m_nOperatorId;
	}
}
