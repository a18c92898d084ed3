package messaging.app;

import java.sql.ResultSet;

import messaging.common.GWUtil;

/**
 * Stand-in for the framework's application: a row of valrivik_application. An application of a
 * service on a channel receives its MO messages (app_type 1: answered with the text in mo_url;
 * 3: put into dest_queue; others: sent to mo_url through app_handler), its delivery
 * notifications at notify_url, and sends MT with uname/password through app_queue. Status 1 is
 * active, 0 inactive. Extra parameters are "k=v&k2=v2".
 */
public class Application {
	int m_nAppId;
	String m_strAppName;
	String m_strServiceId;
	int m_nChannel;
	int m_nApplicationType;
	String m_strMOUrl;
	String m_strNotifyUrl;
	int m_nNotifyFlag;
	int m_nTimeout;
	int m_nRetries;
	String m_strExtraParams;
	String m_strAppHandler;
	String m_strAppQueue;
	String m_strDestQueue;
	String m_strUname;
	String m_strPassword;
	int m_nAppStatus = 1;
	String m_strUpdatedOn;

	public Application() {
	}

	public int getAppId() {
		return m_nAppId;
	}

	public String getAppName() {
		return m_strAppName;
	}

	public String getServiceId() {
		return m_strServiceId;
	}

	public int getChannel() {
		return m_nChannel;
	}

	public int getApplicationType() {
		return m_nApplicationType;
	}

	public String getMOUrl() {
		return m_strMOUrl;
	}

	public void setMOUrl(String strURL) {
		m_strMOUrl = strURL;
	}

	public String getNotifyUrl() {
		return m_strNotifyUrl;
	}

	public void setNotifyUrl(String strURL) {
		m_strNotifyUrl = strURL;
	}

	public int getNotifyFlag() {
		return m_nNotifyFlag;
	}

	public void setNotifyFlag(int nFlag) {
		m_nNotifyFlag = nFlag;
	}

	public int getTimeout() {
		return m_nTimeout;
	}

	public void setTimeout(int nTimeout) {
		m_nTimeout = nTimeout;
	}

	public int getRetries() {
		return m_nRetries;
	}

	public void setRetries(int nRetries) {
		m_nRetries = nRetries;
	}

	public String getExtraParams() {
		return m_strExtraParams;
	}

	public void setExtraParams(String strParams) {
		m_strExtraParams = strParams;
	}

	/** The value of one "k=v" pair of the extra parameters, null when absent. */
	public String getExtraParam(String strKey) {
		if (m_strExtraParams == null)
			return null;
		for (String strPair : m_strExtraParams.split("&")) {
			int nPos = strPair.indexOf('=');
			if (nPos > 0 && strPair.substring(0, nPos).equals(strKey))
				return strPair.substring(nPos + 1);
		}
		return null;
	}

	public String getAppHandler() {
		return m_strAppHandler;
	}

	public String getAppQueue() {
		return m_strAppQueue;
	}

	public String getDestQueue() {
		return m_strDestQueue;
	}

	public String getUname() {
		return m_strUname;
	}

	public String getPassword() {
		return m_strPassword;
	}

	public int getAppStatus() {
		return m_nAppStatus;
	}

	public String getUpdatedOn() {
		return m_strUpdatedOn;
	}

	public void setUpdatedOn(String strUpdatedOn) {
		m_strUpdatedOn = strUpdatedOn;
	}

	static String text(ResultSet rs, String strColumn) throws Exception {
		String strValue = rs.getString(strColumn);
		return strValue == null ? "" : strValue.trim();
	}

	/** A NULL column becomes "". */
	public void setValues(ResultSet rs) {
		try {
			m_nAppId = rs.getInt("app_id");
			m_strAppName = text(rs, "app_name");
			m_strServiceId = text(rs, "service_id");
			m_nChannel = rs.getInt("channel");
			m_nApplicationType = rs.getInt("app_type");
			m_strMOUrl = text(rs, "mo_url");
			m_strNotifyUrl = text(rs, "notify_url");
			m_nNotifyFlag = rs.getInt("notify_flag");
			m_nTimeout = rs.getInt("timeout");
			m_nRetries = rs.getInt("retries");
			m_strExtraParams = text(rs, "extra_params");
			m_strAppHandler = text(rs, "app_handler");
			m_strAppQueue = text(rs, "app_queue");
			m_strDestQueue = text(rs, "dest_queue");
			m_strUname = text(rs, "uname");
			m_strPassword = text(rs, "password");
			m_nAppStatus = rs.getInt("app_status");
			m_strUpdatedOn = text(rs, "updated_on");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** Sets the field of one tag that toXML writes; unknown tags are ignored. */
	public void setValue(String strTag, String strValue) {
		switch (strTag.toLowerCase()) {
		case "app-id": m_nAppId = GWUtil.intVal(strValue, 0); break;
		case "app-name": m_strAppName = strValue; break;
		case "service-id": m_strServiceId = strValue; break;
		case "channel": m_nChannel = GWUtil.intVal(strValue, 0); break;
		case "app-type": m_nApplicationType = GWUtil.intVal(strValue, 0); break;
		case "mo-url": m_strMOUrl = strValue; break;
		case "notify-url": m_strNotifyUrl = strValue; break;
		case "notify-flag": m_nNotifyFlag = GWUtil.intVal(strValue, 0); break;
		case "timeout": m_nTimeout = GWUtil.intVal(strValue, 0); break;
		case "retries": m_nRetries = GWUtil.intVal(strValue, 0); break;
		case "extra-params": m_strExtraParams = strValue; break;
		case "app-handler": m_strAppHandler = strValue; break;
		case "app-queue": m_strAppQueue = strValue; break;
		case "dest-queue": m_strDestQueue = strValue; break;
		case "uname": m_strUname = strValue; break;
		case "password": m_strPassword = strValue; break;
		case "status": m_nAppStatus = GWUtil.intVal(strValue, 1); break;
		case "updated-on": m_strUpdatedOn = strValue; break;
		}
	}

	public String toXML() {
		StringBuffer buf = new StringBuffer("<application>\r\n");
		GWUtil.addXMLTag(buf, "app-id", m_nAppId);
		GWUtil.addXMLTag(buf, "app-name", m_strAppName, "");
		GWUtil.addXMLTag(buf, "service-id", m_strServiceId, "");
		GWUtil.addXMLTag(buf, "channel", m_nChannel);
		GWUtil.addXMLTag(buf, "app-type", m_nApplicationType);
		GWUtil.addXMLTag(buf, "mo-url", m_strMOUrl, "");
		GWUtil.addXMLTag(buf, "notify-url", m_strNotifyUrl, "");
		GWUtil.addXMLTag(buf, "notify-flag", m_nNotifyFlag);
		GWUtil.addXMLTag(buf, "timeout", m_nTimeout);
		GWUtil.addXMLTag(buf, "retries", m_nRetries);
		GWUtil.addXMLTag(buf, "extra-params", m_strExtraParams, "");
		GWUtil.addXMLTag(buf, "app-handler", m_strAppHandler, "");
		GWUtil.addXMLTag(buf, "app-queue", m_strAppQueue, "");
		GWUtil.addXMLTag(buf, "dest-queue", m_strDestQueue, "");
		GWUtil.addXMLTag(buf, "uname", m_strUname, "");
		GWUtil.addXMLTag(buf, "password", m_strPassword, "");
		GWUtil.addXMLTag(buf, "status", m_nAppStatus);
		GWUtil.addXMLTag(buf, "updated-on", m_strUpdatedOn, "");
		return buf.append("</application>\r\n").toString();
	}
}
