package messaging.uscid;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Properties;

import messaging.common.DBConnector;

/**
 * Stand-in for the framework's manager of the USCID campaign codes: for each operator's error
 * code, the status code the delivery reports of a Camp2 or Camp3 campaign carry, kept in the
 * camp2_statuscode and camp3_statuscode tables of the config database (the push threads read
 * camp2_statuscode through StatuscodeHandler). Results: 0 done, 200 failed (a duplicate, an
 * unknown code, a database error).
 */
public class USCIDCampManager {
	public static USCIDCampManager createInstance(Properties props) {
		return new USCIDCampManager();
	}

	public int addUSCIDCamp2Info(USCIDCampInfo info) {
		return add("camp2_statuscode", info);
	}

	public int addUSCIDCamp3Info(USCIDCampInfo info) {
		return add("camp3_statuscode", info);
	}

	public int updateUSCIDCamp2Info(USCIDCampInfo info) {
		return update("camp2_statuscode", info);
	}

	public int updateUSCIDCamp3Info(USCIDCampInfo info) {
		return update("camp3_statuscode", info);
	}

	/** Removes the operator's error codes that give the status code. */
	public int deleteUSCIDCamp2Info(int nUSCIDCode, int nOperatorId) {
		return DBConnector.execute("DELETE FROM camp2_statuscode WHERE status_code = ? AND operator_id = ?", nUSCIDCode, nOperatorId);
	}

	public int deleteUSCIDCamp3Info(int nUSCIDCode, int nOperatorId) {
		return DBConnector.execute("DELETE FROM camp3_statuscode WHERE status_code = ? AND operator_id = ?", nUSCIDCode, nOperatorId);
	}

	public USCIDCampInfo[] getUSCIDCam2List(String strOperatorId, String strUSCIDCode, int nMaxRecords) {
		return list("camp2_statuscode", strOperatorId, strUSCIDCode, nMaxRecords);
	}

	public USCIDCampInfo[] getUSCIDCamp3List(String strOperatorId, String strUSCIDCode, int nMaxRecords) {
		return list("camp3_statuscode", strOperatorId, strUSCIDCode, nMaxRecords);
	}

	/** The status codes in use by the campaigns. */
	public String[] getStatusCode() {
		ArrayList<String> list = DBConnector.query("SELECT status_code FROM camp2_statuscode UNION SELECT status_code FROM camp3_statuscode ORDER BY 1", (ResultSet rs) -> rs.getString(1));
		return list == null ? null : list.toArray(new String[list.size()]);
	}

	int add(String strTable, USCIDCampInfo info) {
		return DBConnector.execute("INSERT INTO " + strTable + " (operator_id, err_code, status_code) VALUES (?, ?, ?)", info.m_nOperatorId, info.m_nErrCode, info.m_nUSCIDCode);
	}

	int update(String strTable, USCIDCampInfo info) {
		return DBConnector.execute("UPDATE " + strTable + " SET status_code = ? WHERE operator_id = ? AND err_code = ?", info.m_nUSCIDCode, info.m_nOperatorId, info.m_nErrCode);
	}

	/** An empty operator or code matches all; nMaxRecords of 0 or less is no limit. Null on a database error. */
	USCIDCampInfo[] list(String strTable, String strOperatorId, String strUSCIDCode, int nMaxRecords) {
		strOperatorId = strOperatorId == null ? "" : strOperatorId;
		strUSCIDCode = strUSCIDCode == null ? "" : strUSCIDCode;
		ArrayList<USCIDCampInfo> list = DBConnector.query("SELECT * FROM " + strTable + " WHERE (? = '' OR operator_id = ?) AND (? = '' OR status_code = ?) ORDER BY operator_id, err_code LIMIT ?",
				USCIDCampInfo::new, strOperatorId, strOperatorId, strUSCIDCode, strUSCIDCode, nMaxRecords > 0 ? nMaxRecords : Integer.MAX_VALUE);
		return list == null ? null : list.toArray(new USCIDCampInfo[list.size()]);
	}
}
