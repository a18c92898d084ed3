package messaging.ftp;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import messaging.common.GWUtil;

/**
 * Stand-in for the framework's FTP account: where the gateway fetches message files (host, port,
 * login, directory), the queue their messages go to and its status; one row of the ftp_accounts
 * table, written and read as an ftp-account element.
 */
public class FTPInfo {
	int m_nFTPId;
	String m_strHost;
	int m_nPort;
	String m_strUserName;
	String m_strPassword;
	String m_strDirectory;
	String m_strQName;
	int m_nStatus;
	String m_strUpdatedOn;

	/** A missing port is 21, a missing status 1 (active). */
	public FTPInfo(Hashtable<String, String> xml) {
		m_nFTPId = GWUtil.intVal(xml.get("ftp-id"), 0);
		m_strHost = xml.get("host");
		m_nPort = GWUtil.intVal(xml.get("port"), 21);
		m_strUserName = xml.get("user-name");
		m_strPassword = xml.get("password");
		m_strDirectory = xml.get("directory");
		m_strQName = xml.get("qname");
		m_nStatus = GWUtil.intVal(xml.get("status"), 1);
	}

	FTPInfo(ResultSet rs) throws SQLException {
		m_nFTPId = rs.getInt("ftp_id");
		m_strHost = rs.getString("host");
		m_nPort = rs.getInt("port");
		m_strUserName = rs.getString("user_name");
		m_strPassword = rs.getString("password");
		m_strDirectory = rs.getString("directory");
		m_strQName = rs.getString("qname");
		m_nStatus = rs.getInt("status");
		m_strUpdatedOn = rs.getString("updated_on");
	}

	public String toXML() {
		StringBuffer buf = new StringBuffer("<ftp-account>\r\n");
		GWUtil.addXMLTag(buf, "ftp-id", m_nFTPId);
		GWUtil.addXMLTag(buf, "host", m_strHost);
		GWUtil.addXMLTag(buf, "port", m_nPort);
		GWUtil.addXMLTag(buf, "user-name", m_strUserName);
		GWUtil.addXMLTag(buf, "password", m_strPassword);
		GWUtil.addXMLTag(buf, "directory", m_strDirectory);
		GWUtil.addXMLTag(buf, "qname", m_strQName);
		GWUtil.addXMLTag(buf, "status", m_nStatus);
		GWUtil.addXMLTag(buf, "updated-on", m_strUpdatedOn);
		return buf.append("</ftp-account>\r\n").toString();
	}
}
