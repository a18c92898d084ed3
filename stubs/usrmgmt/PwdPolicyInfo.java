package usrmgmt;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import messaging.common.GWUtil;

/**
 * Stand-in for the framework's console password policy: least length, digits and other signs,
 * the days a password lasts (0 for ever) and the failed sign-ins the console allows; the row of
 * the usrmgmt_pwd_policy table, written and read as a pwd-policy element.
 */
public class PwdPolicyInfo {
	int m_nMinLength;
	int m_nMinDigits;
	int m_nMinSpecial;
	int m_nExpiryDays;
	int m_nMaxFailures;

	public PwdPolicyInfo(Hashtable<String, String> xml) {
		m_nMinLength = GWUtil.intVal(xml.get("min-length"), 0);
		m_nMinDigits = GWUtil.intVal(xml.get("min-digits"), 0);
		m_nMinSpecial = GWUtil.intVal(xml.get("min-special"), 0);
		m_nExpiryDays = GWUtil.intVal(xml.get("expiry-days"), 0);
		m_nMaxFailures = GWUtil.intVal(xml.get("max-failures"), 0);
	}

	PwdPolicyInfo(ResultSet rs) throws SQLException {
		m_nMinLength = rs.getInt("min_length");
		m_nMinDigits = rs.getInt("min_digits");
		m_nMinSpecial = rs.getInt("min_special");
		m_nExpiryDays = rs.getInt("expiry_days");
		m_nMaxFailures = rs.getInt("max_failures");
	}

	String toXML() {
		StringBuffer buf = new StringBuffer("<pwd-policy>\r\n");
		GWUtil.addXMLTag(buf, "min-length", m_nMinLength);
		GWUtil.addXMLTag(buf, "min-digits", m_nMinDigits);
		GWUtil.addXMLTag(buf, "min-special", m_nMinSpecial);
		GWUtil.addXMLTag(buf, "expiry-days", m_nExpiryDays);
		GWUtil.addXMLTag(buf, "max-failures", m_nMaxFailures);
		return buf.append("</pwd-policy>\r\n").toString();
	}
}
