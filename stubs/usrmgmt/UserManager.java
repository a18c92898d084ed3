package usrmgmt;

import java.util.ArrayList;
import java.util.Properties;

import messaging.common.DBConnector;

/**
 * Stand-in for the framework's console user store: the usrmgmt_users table of the config
 * database, keeping what it is given (no authentication system behind it). createInstance opens
 * the config database for the whole console user management. Results: 0 done, 200 failed (a
 * duplicate, an unknown user, a database error).
 */
public class UserManager {
	public static UserManager createInstance(Properties props) {
		try {
			DBConnector.createDataSource(null, props);
		} catch (Exception ex) {
			System.out.println("UserManager: config database not reached : " + ex.getMessage());
		}
		return new UserManager();
	}

	public int addUserInfo(UserInfo info) {
		return DBConnector.execute("INSERT INTO usrmgmt_users (user_id, password, user_name, email, role_id, status, pwd_changed_on, updated_on) VALUES (?, ?, ?, ?, ?, ?, NOW(3), NOW(3))",
				info.m_strUserId, info.m_strPassword, info.m_strUserName, info.m_strEmail, info.m_strRoleId, info.m_nStatus);
	}

	/** The password is changed through PwdPolicyManager.updatePassword only. */
	public int updateUserInfo(UserInfo info) {
		return DBConnector.execute("UPDATE usrmgmt_users SET user_name = ?, email = ?, role_id = ?, status = ?, updated_on = NOW(3) WHERE user_id = ?",
				info.m_strUserName, info.m_strEmail, info.m_strRoleId, info.m_nStatus, info.m_strUserId);
	}

	public int deleteUserInfo(String strUserId) {
		return DBConnector.execute("DELETE FROM usrmgmt_users WHERE user_id = ?", strUserId);
	}

	public int blockUserInfo(String strUserId) {
		return DBConnector.execute("UPDATE usrmgmt_users SET status = 0, updated_on = NOW(3) WHERE user_id = ?", strUserId);
	}

	/** A valid sign-in clears the failures and stamps the time; an invalid one counts a failure. */
	public void updateLoginDetails(String strUserId, boolean bValidLogin) {
		DBConnector.execute(bValidLogin ? "UPDATE usrmgmt_users SET failures = 0, last_login = NOW(3) WHERE user_id = ?"
				: "UPDATE usrmgmt_users SET failures = failures + 1 WHERE user_id = ?", strUserId);
	}

	public boolean isUserExists(String strUserId) {
		ArrayList<UserInfo> list = DBConnector.query("SELECT * FROM usrmgmt_users WHERE user_id = ?", UserInfo::new, strUserId);
		return list != null && list.size() > 0;
	}

	/** -1 for an unknown user. */
	public int getNoOfFailures(String strUserId) {
		ArrayList<UserInfo> list = DBConnector.query("SELECT * FROM usrmgmt_users WHERE user_id = ?", UserInfo::new, strUserId);
		return list == null || list.size() == 0 ? -1 : list.get(0).m_nFailures;
	}

	/** The users meeting strCondition (an SQL condition on the usrmgmt_users columns; all when empty), with passwords. */
	public String getUsersInfo(String strCondition, int nLimit) {
		return users("SELECT * FROM usrmgmt_users" + where(strCondition) + " ORDER BY user_id LIMIT ?", true, limit(nLimit));
	}

	/** As getUsersInfo, without passwords. */
	public String getUsersInfoDisplay(String strCondition, int nLimit) {
		return users("SELECT * FROM usrmgmt_users" + where(strCondition) + " ORDER BY user_id LIMIT ?", false, limit(nLimit));
	}

	public String getUserInfo(String strUserId, int nLimit) {
		return users("SELECT * FROM usrmgmt_users WHERE user_id = ? LIMIT ?", true, strUserId, limit(nLimit));
	}

	/** The console sign-in: the user when the password is the one stored, otherwise null. */
	public String getUsersInfo(String strUserId, String strPassword) {
		return users("SELECT * FROM usrmgmt_users WHERE user_id = ? AND password = ?", true, strUserId, strPassword);
	}

	/** The users in a users element; null when none. */
	String users(String strSQL, boolean bPassword, Object... args) {
		ArrayList<UserInfo> list = DBConnector.query(strSQL, UserInfo::new, args);
		if (list == null || list.size() == 0)
			return null;
		StringBuffer buf = new StringBuffer("<xml><users>\r\n");
		for (UserInfo info : list)
			buf.append(info.toXML(bPassword));
		return buf.append("</users></xml>").toString();
	}

	static String where(String strCondition) {
		return strCondition != null && strCondition.length() > 0 ? " WHERE " + strCondition : "";
	}

	static int limit(int nLimit) {
		return nLimit > 0 ? nLimit : Integer.MAX_VALUE;
	}
}
