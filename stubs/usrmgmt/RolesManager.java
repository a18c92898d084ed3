package usrmgmt;

import messaging.common.DBConnector;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Stand-in for the framework's console roles, kept in the usrmgmt_roles and usrmgmt_role_access
 * tables of the config database. Results as UserManager's.
 */
public class RolesManager {
	public static RolesManager createInstance(Properties props) {
		return new RolesManager();
	}

	public int addRoleInfo(RoleInfo role) {
		int nResult = DBConnector.execute("INSERT INTO usrmgmt_roles (role_id, role_name, updated_on) VALUES (?, ?, NOW(3))", role.m_strRoleId, role.m_strRoleName);
		return nResult == 0 ? addAccess(role) : nResult;
	}

	/** The role's access becomes the one given. */
	public int updateRoleInfo(RoleInfo role) {
		int nResult = DBConnector.execute("UPDATE usrmgmt_roles SET role_name = ?, updated_on = NOW(3) WHERE role_id = ?", role.m_strRoleName, role.m_strRoleId);
		if (nResult != 0)
			return nResult;
		DBConnector.execute("DELETE FROM usrmgmt_role_access WHERE role_id = ?", role.m_strRoleId);
		return addAccess(role);
	}

	public int deleteRoleInfo(String strRoleId) {
		int nResult = DBConnector.execute("DELETE FROM usrmgmt_roles WHERE role_id = ?", strRoleId);
		if (nResult == 0)
			DBConnector.execute("DELETE FROM usrmgmt_role_access WHERE role_id = ?", strRoleId);
		return nResult;
	}

	int addAccess(RoleInfo role) {
		for (String[] acc : role.m_Access) {
			int nResult = DBConnector.execute("INSERT INTO usrmgmt_role_access (role_id, screen, action, permission) VALUES (?, ?, ?, ?)", role.m_strRoleId, acc[0], acc[1], acc[2]);
			if (nResult != 0)
				return nResult;
		}
		return 0;
	}

	/** The roles meeting strCondition (an SQL condition on the usrmgmt_roles columns; all when empty) with their access, in a roles element; null when none. */
	public String getUserRolesInfo(String strCondition, int nLimit) {
		ArrayList<RoleInfo> list = DBConnector.query("SELECT * FROM usrmgmt_roles" + UserManager.where(strCondition) + " ORDER BY role_id LIMIT ?",
				(ResultSet rs) -> new RoleInfo(rs.getString("role_id"), rs.getString("role_name")), UserManager.limit(nLimit));
		if (list == null || list.size() == 0)
			return null;
		StringBuffer buf = new StringBuffer("<xml><roles>\r\n");
		for (RoleInfo role : list) {
			ArrayList<String[]> access = DBConnector.query("SELECT screen, action, permission FROM usrmgmt_role_access WHERE role_id = ? ORDER BY screen, action",
					(ResultSet rs) -> new String[] { rs.getString(1), rs.getString(2), rs.getString(3) }, role.m_strRoleId);
			if (access != null)
				role.m_Access = access;
			buf.append(role.toXML());
		}
		return buf.append("</roles></xml>").toString();
	}

	public String[] getRoleIDs() {
		ArrayList list = getRoleIDsList();
		return list == null ? null : (String[]) list.toArray(new String[list.size()]);
	}

	public ArrayList getRoleIDsList() {
		return DBConnector.query("SELECT role_id FROM usrmgmt_roles ORDER BY role_id", (ResultSet rs) -> rs.getString(1));
	}

	/** Each screen with the actions the roles name on it. */
	public Hashtable<String, ArrayList<String>> getScreensInfo() {
		ArrayList<String[]> list = DBConnector.query("SELECT DISTINCT screen, action FROM usrmgmt_role_access ORDER BY screen, action",
				(ResultSet rs) -> new String[] { rs.getString(1), rs.getString(2) });
		if (list == null)
			return null;
		Hashtable<String, ArrayList<String>> table = new Hashtable<String, ArrayList<String>>();
		for (String[] row : list)
			table.computeIfAbsent(row[0], k -> new ArrayList<String>()).add(row[1]);
		return table;
	}

	/** Each action of the role with the permission the role gives on it. */
	public Hashtable<String, String> getActionsAndPermissions(String strRoleId) {
		ArrayList<String[]> list = DBConnector.query("SELECT action, permission FROM usrmgmt_role_access WHERE role_id = ?",
				(ResultSet rs) -> new String[] { rs.getString(1), rs.getString(2) }, strRoleId);
		if (list == null)
			return null;
		Hashtable<String, String> table = new Hashtable<String, String>();
		for (String[] row : list)
			table.put(row[0], row[1] == null ? "" : row[1]);
		return table;
	}
}
