package messaging.router;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import messaging.app.Application;

/**
 * Stand-in for the framework's routing keyword: a keyword on a channel, operator and short code
 * (a row of router_keywords), routed to a service's application, with its session settings
 * (session_flag 1 = the keyword keeps a session for session_value seconds), its expiry
 * (expiry_flag 1 = it expires at expiry_date) and its aliases. The keyword "*" is the default.
 * A status of -1 (none set) stands for the service's status.
 */
public class Keyword {
	String m_strKeyword;
	String m_strShortcode;
	String m_strAppName;
	String m_strOperatorName;
	String m_strServiceName;
	String m_strKeylifeTime = "0000-00-00 00:00:00";
	String m_strAliases;
	int m_nChannelId;
	int m_nOperatorId;
	int m_nServiceId;
	int m_nAppId;
	int m_nStatus = -1;
	int m_nFlag;
	int m_nResetSessionFlag;
	int m_nSessionValue;
	int m_nKeylifeTimeFlag;
	Application m_Application;
	ArrayList m_alAlias = new ArrayList();

	public Keyword() {
	}

	public void addAliasToObj(String strAlias) {
		m_alAlias.add(strAlias);
	}

	public ArrayList getAlias() {
		return m_alAlias;
	}

	/** The aliases added to this keyword, else those of its comma-separated list; null if none. */
	public String[] getAliasList() {
		if(m_alAlias.size() > 0)
			return (String[])m_alAlias.toArray(new String[0]);
		if(m_strAliases != null && m_strAliases.length() > 0)
			return m_strAliases.split(",");
		return null;
	}

	public String getAliases() {
		return (m_strAliases != null) ? m_strAliases : String.join(",", m_alAlias);
	}

	public void setAliases(String strAliases) {
		m_strAliases = strAliases;
	}

	public int getAppId() {
		return m_nAppId;
	}

	public void setAppId(int nAppId) {
		m_nAppId = nAppId;
	}

	public String getAppName() {
		return m_strAppName;
	}

	public void setAppName(String strAppName) {
		m_strAppName = strAppName;
	}

	public Application getApplicationObj() {
		return m_Application;
	}

	public void setApplicationObj(Application app) {
		m_Application = app;
	}

	public int getChannelId() {
		return m_nChannelId;
	}

	public void setChannelId(int nChannelId) {
		m_nChannelId = nChannelId;
	}

	public int getFlag() {
		return m_nFlag;
	}

	public void setFlag(int nFlag) {
		m_nFlag = nFlag;
	}

	public String getKeylifeTime() {
		return m_strKeylifeTime;
	}

	public void setKeylifeTime(String strKeylifeTime) {
		m_strKeylifeTime = strKeylifeTime;
	}

	public int getKeylifeTimeFalg() {
		return m_nKeylifeTimeFlag;
	}

	public void setKeylifeTimeFlag(int nFlag) {
		m_nKeylifeTimeFlag = nFlag;
	}

	public boolean isKeylifeTimeEnable() {
		return m_nKeylifeTimeFlag == 1;
	}

	/** The expiry time in epoch seconds; 0 when it is no date. */
	public long getKeylifeTimeInLog() {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(m_strKeylifeTime).getTime()/1000;
		} catch(Exception ex) {
			return 0;
		}
	}

	public String getKeyword() {
		return m_strKeyword;
	}

	public void setKeyword(String strKeyword) {
		m_strKeyword = strKeyword;
	}

	public boolean isDefaultKeyword() {
		return "*".equals(m_strKeyword);
	}

	public int getOperatorId() {
		return m_nOperatorId;
	}

	public void setOperatorId(int nOperatorId) {
		m_nOperatorId = nOperatorId;
	}

	public String getOperatorName() {
		return m_strOperatorName;
	}

	public void setOperatorName(String strOperatorName) {
		m_strOperatorName = strOperatorName;
	}

	public int getResetSessionFlag() {
		return m_nResetSessionFlag;
	}

	public void setResetSessionFlag(int nFlag) {
		m_nResetSessionFlag = nFlag;
	}

	public int getServiceId() {
		return m_nServiceId;
	}

	public void setServiceId(int nServiceId) {
		m_nServiceId = nServiceId;
	}

	public String getServiceName() {
		return m_strServiceName;
	}

	public void setServiceName(String strServiceName) {
		m_strServiceName = strServiceName;
	}

	public int getSessionValue() {
		return m_nSessionValue;
	}

	public void setSessionValue(int nSessionValue) {
		m_nSessionValue = nSessionValue;
	}

	public boolean isSessionEnabled() {
		return m_nFlag == 1;
	}

	public String getShortcode() {
		return m_strShortcode;
	}

	public void setShortcode(String strShortcode) {
		m_strShortcode = strShortcode;
	}

	public int getStatus() {
		return m_nStatus;
	}

	public void setStatus(int nStatus) {
		m_nStatus = nStatus;
	}
}
