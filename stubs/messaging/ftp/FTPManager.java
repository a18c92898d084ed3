package messaging.ftp;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Properties;

import messaging.common.DBConnector;

/**
 * Stand-in for the framework's manager of the FTP accounts, kept in the ftp_accounts table of the
 * config database. Results: 0 done, 200 failed (a duplicate, an unknown account, a database
 * error).
 */
public class FTPManager {
	public static FTPManager createInstance(Properties props) {
		return new FTPManager();
	}

	public int addFTPInfo(FTPInfo info) {
		return DBConnector.execute("INSERT INTO ftp_accounts (ftp_id, host, port, user_name, password, directory, qname, status, updated_on) VALUES (?, ?, ?, ?, ?, ?, ?, ?, NOW(3))",
				info.m_nFTPId, info.m_strHost, info.m_nPort, info.m_strUserName, info.m_strPassword, info.m_strDirectory, info.m_strQName, info.m_nStatus);
	}

	public int updateFTPInfo(FTPInfo info) {
		return DBConnector.execute("UPDATE ftp_accounts SET host = ?, port = ?, user_name = ?, password = ?, directory = ?, qname = ?, status = ?, updated_on = NOW(3) WHERE ftp_id = ?",
				info.m_strHost, info.m_nPort, info.m_strUserName, info.m_strPassword, info.m_strDirectory, info.m_strQName, info.m_nStatus, info.m_nFTPId);
	}

	public int deleteFTPInfo(int nFTPId) {
		return DBConnector.execute("DELETE FROM ftp_accounts WHERE ftp_id = ?", nFTPId);
	}

	public String[] getFTPIDs() {
		ArrayList<String> list = DBConnector.query("SELECT ftp_id FROM ftp_accounts ORDER BY ftp_id", (ResultSet rs) -> rs.getString(1));
		return list == null ? null : list.toArray(new String[list.size()]);
	}

	/** The account with the id, all when it is empty; nMaxRecords of 0 or less is no limit. Null on a database error. */
	public FTPInfo[] getFTPList(String strFTPId, int nMaxRecords) {
		strFTPId = strFTPId == null ? "" : strFTPId;
		ArrayList<FTPInfo> list = DBConnector.query("SELECT * FROM ftp_accounts WHERE (? = '' OR ftp_id = ?) ORDER BY ftp_id LIMIT ?",
				FTPInfo::new, strFTPId, strFTPId, nMaxRecords > 0 ? nMaxRecords : Integer.MAX_VALUE);
		return list == null ? null : list.toArray(new FTPInfo[list.size()]);
	}
}
