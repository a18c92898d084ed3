package messaging.smpp;

import messaging.common.DBConnector;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the framework's manager of the ESME accounts of the SMPP servers, kept in the
 * smpp_accounts table of the config database. Results as SMPPServerManager's.
 */
public class SMPPAccountsManager {
	public static SMPPAccountsManager createInstance(Properties props) {
		return new SMPPAccountsManager();
	}

	public int addSMPPESMEAccount(SMPPAccountsForm form) {
		return DBConnector.execute("INSERT INTO smpp_accounts (esme_id, server_id, system_id, password, service_id, in_queue, report_queue, account_type, status, updated_on) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, NOW(3))",
				form.m_strESMEId, form.m_strServerId, form.m_strSystemId, form.m_strPassword, form.m_strServiceId, form.m_strInQueue, form.m_strReportQueue, form.m_nType, form.m_nStatus);
	}

	public int updateSMPPESMEAccount(SMPPAccountsForm form) {
		return DBConnector.execute("UPDATE smpp_accounts SET system_id = ?, password = ?, service_id = ?, in_queue = ?, report_queue = ?, account_type = ?, status = ?, updated_on = NOW(3) WHERE esme_id = ? AND server_id = ?",
				form.m_strSystemId, form.m_strPassword, form.m_strServiceId, form.m_strInQueue, form.m_strReportQueue, form.m_nType, form.m_nStatus, form.m_strESMEId, form.m_strServerId);
	}

	public int deleteSMPPESMEAccount(String strESMEId, String strServerId) {
		return DBConnector.execute("DELETE FROM smpp_accounts WHERE esme_id = ? AND server_id = ?", strESMEId, strServerId);
	}

	/** The accounts of the service, all when it is empty; nMaxRecords of 0 or less is no limit. */
	public SMPPAccountsForm[] getSMPPESMEAccountsList(String strServiceId, int nMaxRecords) {
		strServiceId = strServiceId == null ? "" : strServiceId;
		return accounts("(? = '' OR service_id = ?) ORDER BY esme_id, server_id LIMIT ?", strServiceId, strServiceId, nMaxRecords > 0 ? nMaxRecords : Integer.MAX_VALUE);
	}

	/** The accounts of type 2 (CC). */
	public SMPPAccountsForm[] getSMPPCCList() {
		return accounts("account_type = 2 ORDER BY esme_id, server_id");
	}

	public SMPPAccountsForm[] getSMPPESMEAccountList(String strESMEId, String strServerId) {
		return accounts("esme_id = ? AND server_id = ?", strESMEId, strServerId);
	}

	/** The account that logs in with the system id on the server. */
	public SMPPAccountsForm[] getSMPPESMEAccount(String strSystemId, String strServerId) {
		return accounts("system_id = ? AND server_id = ?", strSystemId, strServerId);
	}

	public String[] getServerIds() {
		return strings("SELECT DISTINCT server_id FROM smpp_servers ORDER BY server_id");
	}

	/** The queues the accounts' messages go to. */
	public String[] getInQList() {
		return strings("SELECT DISTINCT in_queue FROM smpp_accounts WHERE in_queue IS NOT NULL ORDER BY in_queue");
	}

	/** The queues the accounts' delivery reports come from. */
	public String[] getReportQList() {
		return strings("SELECT DISTINCT report_queue FROM smpp_accounts WHERE report_queue IS NOT NULL ORDER BY report_queue");
	}

	/** ESME id to system id of every account. */
	public Map getSMPPs() {
		ArrayList<String[]> list = DBConnector.query("SELECT esme_id, system_id FROM smpp_accounts ORDER BY esme_id", (ResultSet rs) -> new String[] { rs.getString(1), rs.getString(2) });
		if (list == null)
			return null;
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String[] pair : list)
			map.put(pair[0], pair[1]);
		return map;
	}

	SMPPAccountsForm[] accounts(String strCondition, Object... args) {
		ArrayList<SMPPAccountsForm> list = DBConnector.query("SELECT * FROM smpp_accounts WHERE " + strCondition, SMPPAccountsForm::new, args);
		return list == null ? null : list.toArray(new SMPPAccountsForm[list.size()]);
	}

	String[] strings(String strSQL) {
		ArrayList<String> list = DBConnector.query(strSQL, (ResultSet rs) -> rs.getString(1));
		return list == null ? null : list.toArray(new String[list.size()]);
	}
}
