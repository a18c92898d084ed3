package usrmgmt;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import messaging.common.GWUtil;

/**
 * Stand-in for the framework's console user: login and password as given, name, e-mail, role,
 * status (1 active, 0 blocked), and the sign-in and password state kept for it; one row of the
 * usrmgmt_users table, written and read as a user element.
 */
public class UserInfo {
	String m_strUserId;
	String m_strPassword;
	String m_strUserName;
	String m_strEmail;
	String m_strRoleId;
	int m_nStatus;
	int m_nFailures;
	String m_strLastLogin;
	int m_nPwdState;
	String m_strPwdChangedOn;

	/** A missing status is 1 (active). */
	public UserInfo(Hashtable<String, String> xml) {
		m_strUserId = xml.get("user-id");
		m_strPassword = xml.get("password");
		m_strUserName = xml.get("user-name");
		m_strEmail = xml.get("email");
		m_strRoleId = xml.get("role-id");
		m_nStatus = GWUtil.intVal(xml.get("status"), 1);
	}

	UserInfo(ResultSet rs) throws SQLException {
		m_strUserId = rs.getString("user_id");
		m_strPassword = rs.getString("password");
		m_strUserName = rs.getString("user_name");
		m_strEmail = rs.getString("email");
		m_strRoleId = rs.getString("role_id");
		m_nStatus = rs.getInt("status");
		m_nFailures = rs.getInt("failures");
		m_strLastLogin = rs.getString("last_login");
		m_nPwdState = rs.getInt("pwd_state");
		m_strPwdChangedOn = rs.getString("pwd_changed_on");
	}

	String toXML(boolean bPassword) {
		StringBuffer buf = new StringBuffer("<user>\r\n");
		GWUtil.addXMLTag(buf, "user-id", m_strUserId);
		if (bPassword)
			GWUtil.addXMLTag(buf, "password", m_strPassword);
		GWUtil.addXMLTag(buf, "user-name", m_strUserName);
		GWUtil.addXMLTag(buf, "email", m_strEmail);
		GWUtil.addXMLTag(buf, "role-id", m_strRoleId);
		GWUtil.addXMLTag(buf, "status", m_nStatus);
		GWUtil.addXMLTag(buf, "failures", m_nFailures);
		GWUtil.addXMLTag(buf, "last-login", m_strLastLogin);
		GWUtil.addXMLTag(buf, "pwd-state", m_nPwdState);
		GWUtil.addXMLTag(buf, "pwd-changed-on", m_strPwdChangedOn);
		return buf.append("</user>\r\n").toString();
	}
}
