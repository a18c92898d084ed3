package messaging.smpp;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import messaging.common.GWUtil;

/**
 * Stand-in for the framework's SMPP server instance: where it listens and the state last asked
 * for it (status 1 started, 0 stopped), one row of the smpp_servers table, written and read as
 * an smpp-server element. The status is set by SMPPServerManager.startStopServer only.
 */
public class SMPPServerForm {
	String m_strServerId;
	String m_strInstanceId;
	String m_strServerName;
	String m_strServerIP;
	int m_nServerPort;
	int m_nStatus;
	String m_strUpdatedOn;

	public SMPPServerForm(Hashtable<String, String> xml) {
		m_strServerId = xml.get("server-id");
		m_strInstanceId = xml.get("instance-id");
		m_strServerName = xml.get("server-name");
		m_strServerIP = xml.get("server-ip");
		m_nServerPort = GWUtil.intVal(xml.get("server-port"), 0);
	}

	SMPPServerForm(ResultSet rs) throws SQLException {
		m_strServerId = rs.getString("server_id");
		m_strInstanceId = rs.getString("instance_id");
		m_strServerName = rs.getString("server_name");
		m_strServerIP = rs.getString("server_ip");
		m_nServerPort = rs.getInt("server_port");
		m_nStatus = rs.getInt("status");
		m_strUpdatedOn = rs.getString("updated_on");
	}

	public String toXML() {
		StringBuffer buf = new StringBuffer("<smpp-server>\r\n");
		GWUtil.addXMLTag(buf, "server-id", m_strServerId);
		GWUtil.addXMLTag(buf, "instance-id", m_strInstanceId);
		GWUtil.addXMLTag(buf, "server-name", m_strServerName);
		GWUtil.addXMLTag(buf, "server-ip", m_strServerIP);
		GWUtil.addXMLTag(buf, "server-port", m_nServerPort);
		GWUtil.addXMLTag(buf, "status", m_nStatus);
		GWUtil.addXMLTag(buf, "updated-on", m_strUpdatedOn);
		return buf.append("</smpp-server>\r\n").toString();
	}
}
