package messaging.manager;

import messaging.common.DBConnector;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Stand-in for the framework's store of the console users' access rights, the
 * usrmgmt_user_access table of the config database. Results: 0 done, 200 failed.
 */
public class UserAccessManager {
	public static UserAccessManager createInstance(Properties props) {
		return new UserAccessManager();
	}

	public int addUserAcess(UserAcess acc) {
		return DBConnector.execute("INSERT INTO usrmgmt_user_access (user_id, operators, services, updated_on) VALUES (?, ?, ?, NOW(3))",
				acc.m_strUserId, acc.m_strOperators, acc.m_strServices);
	}

	/** Also stores the rights of a user who had none. */
	public int updateUserAcess(UserAcess acc) {
		return DBConnector.execute("REPLACE INTO usrmgmt_user_access (user_id, operators, services, updated_on) VALUES (?, ?, ?, NOW(3))",
				acc.m_strUserId, acc.m_strOperators, acc.m_strServices);
	}

	/** 0 also when the user had no rights stored. */
	public int deleteUserAcess(String strUserId) {
		return DBConnector.rows("DELETE FROM usrmgmt_user_access WHERE user_id = ?", strUserId) >= 0 ? 0 : 200;
	}

	/** The rights of the user (all users when empty) in a user-access-list element; null when none. */
	public String getUserAccessInfo(String strUserId, int nLimit) {
		strUserId = strUserId == null ? "" : strUserId;
		ArrayList<UserAcess> list = DBConnector.query("SELECT * FROM usrmgmt_user_access WHERE (? = '' OR user_id = ?) ORDER BY user_id LIMIT ?",
				UserAcess::new, strUserId, strUserId, ConfigManager.limit(nLimit));
		if (list == null || list.size() == 0)
			return null;
		StringBuffer buf = new StringBuffer("<xml><user-access-list>\r\n");
		for (UserAcess acc : list)
			buf.append(acc.toXML());
		return buf.append("</user-access-list></xml>").toString();
	}
}
