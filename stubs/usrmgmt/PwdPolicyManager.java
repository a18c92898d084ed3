package usrmgmt;

import messaging.common.DBConnector;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Stand-in for the framework's console password policy, kept as the one row of the
 * usrmgmt_pwd_policy table, and the users' passwords in usrmgmt_users. Without a policy row a
 * password meets the policy and never expires.
 */
public class PwdPolicyManager {
	public static PwdPolicyManager createInstance(Properties props) {
		return new PwdPolicyManager();
	}

	PwdPolicyInfo getPolicy() {
		ArrayList<PwdPolicyInfo> list = DBConnector.query("SELECT * FROM usrmgmt_pwd_policy WHERE policy_id = 1", PwdPolicyInfo::new);
		return list == null || list.size() == 0 ? null : list.get(0);
	}

	/** Null when no policy is set. */
	public String getPwdPolicyInfo() {
		PwdPolicyInfo info = getPolicy();
		return info == null ? null : "<xml>" + info.toXML() + "</xml>";
	}

	public int updatePwdPolicy(PwdPolicyInfo info) {
		return DBConnector.execute("REPLACE INTO usrmgmt_pwd_policy (policy_id, min_length, min_digits, min_special, expiry_days, max_failures, updated_on) VALUES (1, ?, ?, ?, ?, ?, NOW(3))",
				info.m_nMinLength, info.m_nMinDigits, info.m_nMinSpecial, info.m_nExpiryDays, info.m_nMaxFailures);
	}

	/** "OK" when the password meets the policy, otherwise the rule it breaks. */
	public String validateAgainstPwdPolicy(String strUserId, String strPassword) {
		PwdPolicyInfo info = getPolicy();
		if (info == null)
			return "OK";
		if (strPassword == null || strPassword.length() < info.m_nMinLength)
			return "Password must have at least " + info.m_nMinLength + " characters";
		if (strPassword.replaceAll("[^0-9]", "").length() < info.m_nMinDigits)
			return "Password must have at least " + info.m_nMinDigits + " digits";
		if (strPassword.replaceAll("[A-Za-z0-9]", "").length() < info.m_nMinSpecial)
			return "Password must have at least " + info.m_nMinSpecial + " special characters";
		if (strUserId != null && strUserId.length() > 0 && strPassword.toLowerCase().contains(strUserId.toLowerCase()))
			return "Password must not contain the user name";
		return "OK";
	}

	/** "true" when the user's password is older than the policy allows, "false" when not; null for an unknown user. */
	public String isPwdExpired(String strUserId) {
		ArrayList<Boolean> list = DBConnector.query("SELECT p.expiry_days > 0 AND u.pwd_changed_on < NOW(3) - INTERVAL p.expiry_days DAY FROM usrmgmt_users u"
				+ " LEFT JOIN usrmgmt_pwd_policy p ON p.policy_id = 1 WHERE u.user_id = ?", (ResultSet rs) -> rs.getInt(1) == 1, strUserId);
		return list == null || list.size() == 0 ? null : "" + list.get(0);
	}

	public int updatePassword(String strUserId, String strPassword) {
		return DBConnector.execute("UPDATE usrmgmt_users SET password = ?, pwd_changed_on = NOW(3), updated_on = NOW(3) WHERE user_id = ?", strPassword, strUserId);
	}
}
