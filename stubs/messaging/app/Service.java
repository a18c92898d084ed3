package messaging.app;

import java.sql.ResultSet;
import java.sql.SQLException;

import messaging.common.GWUtil;

/**
 * Stand-in for the framework's service: a row of valrivik_services. Status 1 is live, 2 test
 * (only the MSISDNs of its comma-separated whitelist get through), 3 inactive. Its service
 * handler class treats its MO messages; with IP validation on, only its listed IPs may call.
 */
public class Service {
	int m_nServiceID;
	String m_strServiceName;
	String m_strServiceKey;
	String m_strServiceHandler;
	int m_nStatus = 1;
	String m_strWhitelist;
	String m_strIPList;
	int m_nIPValidation;
	String m_strChargeUrl;
	String m_strUpdatedOn;

	public int getServiceID() {
		return m_nServiceID;
	}

	public String getServiceName() {
		return m_strServiceName;
	}

	public String getServiceKey() {
		return m_strServiceKey;
	}

	public String getServiceHandler() {
		return m_strServiceHandler;
	}

	public int getStatus() {
		return m_nStatus;
	}

	public void setStatus(int nStatus) {
		m_nStatus = nStatus;
	}

	static boolean listed(String strList, String strValue) {
		if (strList == null || strValue == null)
			return false;
		for (String strItem : strList.split(","))
			if (strItem.trim().equals(strValue.trim()))
				return true;
		return false;
	}

	public boolean isMsisdnAllowed(String strMSISDN) {
		return listed(m_strWhitelist, strMSISDN);
	}

	public boolean isIPAllowed(String strIP) {
		return listed(m_strIPList, strIP);
	}

	public boolean isIPValidationAllowed() {
		return m_nIPValidation == 1;
	}

	void setValues(ResultSet rs) throws SQLException {
		m_nServiceID = rs.getInt("service_id");
		m_strServiceName = rs.getString("service_name");
		m_strServiceKey = rs.getString("service_key");
		m_strServiceHandler = rs.getString("service_handler");
		m_nStatus = rs.getInt("status");
		m_strWhitelist = rs.getString("whitelist");
		m_strIPList = rs.getString("ip_list");
		m_nIPValidation = rs.getInt("ip_validation");
		m_strChargeUrl = rs.getString("charge_url");
		m_strUpdatedOn = rs.getString("updated_on");
	}

	/** Sets the field of one tag that toXML writes; unknown tags are ignored. */
	public void setValue(String strTag, String strValue) {
		switch (strTag.toLowerCase()) {
		case "service-id": m_nServiceID = GWUtil.intVal(strValue, 0); break;
		case "service-name": m_strServiceName = strValue; break;
		case "service-key": m_strServiceKey = strValue; break;
		case "handler": m_strServiceHandler = strValue; break;
		case "status": m_nStatus = GWUtil.intVal(strValue, 1); break;
		case "whitelist": m_strWhitelist = strValue; break;
		case "ip-list": m_strIPList = strValue; break;
		case "ip-validation": m_nIPValidation = GWUtil.intVal(strValue, 0); break;
		case "charge-url": m_strChargeUrl = strValue; break;
		case "updated-on": m_strUpdatedOn = strValue; break;
		}
	}

	public String toXML() {
		StringBuffer buf = new StringBuffer("<service>\r\n");
		GWUtil.addXMLTag(buf, "service-id", m_nServiceID);
		GWUtil.addXMLTag(buf, "service-name", m_strServiceName, "");
		GWUtil.addXMLTag(buf, "service-key", m_strServiceKey, "");
		GWUtil.addXMLTag(buf, "handler", m_strServiceHandler, "");
		GWUtil.addXMLTag(buf, "status", m_nStatus);
		GWUtil.addXMLTag(buf, "whitelist", m_strWhitelist, "");
		GWUtil.addXMLTag(buf, "ip-list", m_strIPList, "");
		GWUtil.addXMLTag(buf, "ip-validation", m_nIPValidation);
		GWUtil.addXMLTag(buf, "charge-url", m_strChargeUrl, "");
		GWUtil.addXMLTag(buf, "updated-on", m_strUpdatedOn, "");
		return buf.append("</service>\r\n").toString();
	}
}
