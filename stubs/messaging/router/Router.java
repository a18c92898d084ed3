package messaging.router;

/**
 * Stand-in for the framework's MO router of a service (a row of routers): how its messages are
 * routed (route type and value), how many words of a message make its command, and how many
 * keywords the service has. No caller sets a default URL.
 */
public class Router {
	String m_strServiceID;
	String m_strRouterValue;
	String m_strDefaultURL;
	String m_strCreatedOn;
	int m_nRouterType;
	int m_nNoOfWords;
	int m_nKeywordCount;

	public Router() {
	}

	public String getDefaultURL() {
		return m_strDefaultURL;
	}

	public int getKeywordCount() {
		return m_nKeywordCount;
	}

	public void setKeywordCount(int nCount) {
		m_nKeywordCount = nCount;
	}

	public int getNoOfWords() {
		return m_nNoOfWords;
	}

	public void setNoOfWords(int nNoOfWords) {
		m_nNoOfWords = nNoOfWords;
	}

	public int getRouterType() {
		return m_nRouterType;
	}

	public void setRouterType(int nType) {
		m_nRouterType = nType;
	}

	public String getRouterValue() {
		return m_strRouterValue;
	}

	public void setRouterValue(String strValue) {
		m_strRouterValue = strValue;
	}

	public String getServiceID() {
		return m_strServiceID;
	}

	public void setServiceID(String strServiceID) {
		m_strServiceID = strServiceID;
	}

	public void setCreatedOn(String strCreatedOn) {
		m_strCreatedOn = strCreatedOn;
	}
}
