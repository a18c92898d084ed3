package messaging.app;

import messaging.router.Keyword;

/**
 * Stand-in for the framework's application policy of a service, read from a policy element:
 * the settings of the service's application on a channel (the Application tags), its MO report
 * policy ("retries|..."), its MT sender ids and its keyword elements. The policy's application
 * belongs to the service and is named after it, the service id also being its uname and password.
 */
public class PolicyAppInfo {
	Application m_App = new Application();
	Keyword[] m_Keywords;
	String m_strMoReportPolicy;
	String m_strMtSenderId;

	public Application getApp() {
		return m_App;
	}

	public String getAppName() {
		return m_App.m_strAppName;
	}

	public void setAppName(int nServiceId) {
		m_App.m_strAppName = m_App.m_strUname = m_App.m_strPassword = m_App.m_strServiceId = "" + nServiceId;
	}

	public Keyword[] getKeywords() {
		return m_Keywords;
	}

	public void setKeywords(Keyword[] keywords) {
		m_Keywords = keywords;
	}

	public String getMoReportPolicy() {
		return m_strMoReportPolicy;
	}

	public String getMtSenderId() {
		return m_strMtSenderId;
	}

	/** Sets the field of one tag: the report policy, the sender ids, else an application tag. */
	public void setValue(String strTag, String strValue) {
		if (strTag.equalsIgnoreCase("mo-report-policy"))
			m_strMoReportPolicy = strValue;
		else if (strTag.equalsIgnoreCase("mt-sender-id"))
			m_strMtSenderId = strValue;
		else
			m_App.setValue(strTag, strValue);
	}
}
