package messaging.uscid;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import messaging.common.GWUtil;

/**
 * Stand-in for the framework's USCID campaign code: the status code (USCID) a campaign's delivery
 * report carries for an operator's error code; one row of the camp2_statuscode or
 * camp3_statuscode table, written and read as a uscid-campcode element.
 */
public class USCIDCampInfo {
	int m_nUSCIDCode;
	int m_nOperatorId;
	int m_nErrCode;

	public USCIDCampInfo(Hashtable<String, String> xml) {
		m_nUSCIDCode = GWUtil.intVal(xml.get("uscid-code"), 0);
		m_nOperatorId = GWUtil.intVal(xml.get("operator-id"), 0);
		m_nErrCode = GWUtil.intVal(xml.get("err-code"), 0);
	}

	USCIDCampInfo(ResultSet rs) throws SQLException {
		m_nUSCIDCode = rs.getInt("status_code");
		m_nOperatorId = rs.getInt("operator_id");
		m_nErrCode = rs.getInt("err_code");
	}

	public String toXML() {
		StringBuffer buf = new StringBuffer("<uscid-campcode>\r\n");
		GWUtil.addXMLTag(buf, "uscid-code", m_nUSCIDCode);
		GWUtil.addXMLTag(buf, "operator-id", m_nOperatorId);
		GWUtil.addXMLTag(buf, "err-code", m_nErrCode);
		return buf.append("</uscid-campcode>\r\n").toString();
	}
}
