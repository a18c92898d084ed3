package usrmgmt;

import java.util.ArrayList;

import messaging.common.GWUtil;

/**
 * Stand-in for the framework's console role: its id, name and the permission it gives on each
 * action of each console screen; a row of usrmgmt_roles with its rows of usrmgmt_role_access,
 * written and read as a role element holding one access element per action.
 */
public class RoleInfo {
	String m_strRoleId;
	String m_strRoleName;
	ArrayList<String[]> m_Access = new ArrayList<String[]>();

	public RoleInfo(String strRoleId, String strRoleName) {
		m_strRoleId = strRoleId;
		m_strRoleName = strRoleName;
	}

	public void addAccess(String strScreen, String strAction, String strPermission) {
		m_Access.add(new String[] { strScreen, strAction, strPermission });
	}

	String toXML() {
		StringBuffer buf = new StringBuffer("<role>\r\n");
		GWUtil.addXMLTag(buf, "role-id", m_strRoleId);
		GWUtil.addXMLTag(buf, "role-name", m_strRoleName);
		for (String[] acc : m_Access) {
			buf.append("<access>\r\n");
			GWUtil.addXMLTag(buf, "screen", acc[0]);
			GWUtil.addXMLTag(buf, "action", acc[1]);
			GWUtil.addXMLTag(buf, "permission", acc[2]);
			buf.append("</access>\r\n");
		}
		return buf.append("</role>\r\n").toString();
	}
}
