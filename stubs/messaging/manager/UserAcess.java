package messaging.manager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import messaging.common.GWUtil;

/**
 * Stand-in for the framework's access rights of a console user: the operators and services
 * (comma lists) the user may administer, one row of the usrmgmt_user_access table, written and
 * read as a user-access element.
 */
public class UserAcess {
	String m_strUserId;
	String m_strOperators;
	String m_strServices;

	public UserAcess(Hashtable<String, String> xml) {
		m_strUserId = xml.get("user-id");
		m_strOperators = xml.get("operators");
		m_strServices = xml.get("services");
	}

	UserAcess(ResultSet rs) throws SQLException {
		m_strUserId = rs.getString("user_id");
		m_strOperators = rs.getString("operators");
		m_strServices = rs.getString("services");
	}

	String toXML() {
		StringBuffer buf = new StringBuffer("<user-access>\r\n");
		GWUtil.addXMLTag(buf, "user-id", m_strUserId);
		GWUtil.addXMLTag(buf, "operators", m_strOperators);
		GWUtil.addXMLTag(buf, "services", m_strServices);
		return buf.append("</user-access>\r\n").toString();
	}
}
