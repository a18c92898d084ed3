package messaging.smpp;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import messaging.common.GWUtil;

/**
 * Stand-in for the framework's account of an ESME on an SMPP server: its login, its service,
 * the queue its messages go to and the queue its delivery reports come from, its type (1 ESME,
 * 2 CC) and status; one row of the smpp_accounts table, written and read as an smpp-account
 * element.
 */
public class SMPPAccountsForm {
	String m_strESMEId;
	String m_strServerId;
	String m_strSystemId;
	String m_strPassword;
	String m_strServiceId;
	String m_strInQueue;
	String m_strReportQueue;
	int m_nType;
	int m_nStatus;
	String m_strUpdatedOn;

	/** A missing type is 1 (ESME), a missing status 1 (active). */
	public SMPPAccountsForm(Hashtable<String, String> xml) {
		m_strESMEId = xml.get("esme-id");
		m_strServerId = xml.get("server-id");
		m_strSystemId = xml.get("system-id");
		m_strPassword = xml.get("password");
		m_strServiceId = xml.get("service-id");
		m_strInQueue = xml.get("in-queue");
		m_strReportQueue = xml.get("report-queue");
		m_nType = GWUtil.intVal(xml.get("account-type"), 1);
		m_nStatus = GWUtil.intVal(xml.get("status"), 1);
	}

	SMPPAccountsForm(ResultSet rs) throws SQLException {
		m_strESMEId = rs.getString("esme_id");
		m_strServerId = rs.getString("server_id");
		m_strSystemId = rs.getString("system_id");
		m_strPassword = rs.getString("password");
		m_strServiceId = rs.getString("service_id");
		m_strInQueue = rs.getString("in_queue");
		m_strReportQueue = rs.getString("report_queue");
		m_nType = rs.getInt("account_type");
		m_nStatus = rs.getInt("status");
		m_strUpdatedOn = rs.getString("updated_on");
	}

	public String toXML() {
		StringBuffer buf = new StringBuffer("<smpp-account>\r\n");
		GWUtil.addXMLTag(buf, "esme-id", m_strESMEId);
		GWUtil.addXMLTag(buf, "server-id", m_strServerId);
		GWUtil.addXMLTag(buf, "system-id", m_strSystemId);
		GWUtil.addXMLTag(buf, "password", m_strPassword);
		GWUtil.addXMLTag(buf, "service-id", m_strServiceId);
		GWUtil.addXMLTag(buf, "in-queue", m_strInQueue);
		GWUtil.addXMLTag(buf, "report-queue", m_strReportQueue);
		GWUtil.addXMLTag(buf, "account-type", m_nType);
		GWUtil.addXMLTag(buf, "status", m_nStatus);
		GWUtil.addXMLTag(buf, "updated-on", m_strUpdatedOn);
		return buf.append("</smpp-account>\r\n").toString();
	}
}
