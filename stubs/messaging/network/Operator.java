package messaging.network;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import messaging.common.GWUtil;

/**
 * Stand-in for the framework's operator: a row of master_operators (id, name, mobile country and
 * network codes). toXML writes the operator element that GWUtil.getOperators reads back.
 */
public class Operator {
	String m_strOperatorID = "";
	String m_strOperatorName = "";
	String m_strMCC = "";
	String m_strMNC = "";
	String m_strUpdatedOn = "";

	Operator(ResultSet rs) throws SQLException {
		m_strOperatorID = rs.getString("operator_id");
		m_strOperatorName = rs.getString("operator_name");
		m_strMCC = rs.getString("mcc");
		m_strMNC = rs.getString("mnc");
		m_strUpdatedOn = rs.getString("updated_on");
	}

	/** From the text of an operator element's children by their names. */
	public Operator(Hashtable<String, String> tags) {
		m_strOperatorID = tags.getOrDefault("operator-id", "");
		m_strOperatorName = tags.getOrDefault("operator-name", "");
		m_strMCC = tags.getOrDefault("mcc", "");
		m_strMNC = tags.getOrDefault("mnc", "");
	}

	public String getOperatorID() {
		return m_strOperatorID;
	}

	public String getOperatorName() {
		return m_strOperatorName;
	}

	public String getMobileCountryCode() {
		return m_strMCC;
	}

	public String getMobileNetworkCode() {
		return m_strMNC;
	}

	public String getUpdatedOn() {
		return m_strUpdatedOn;
	}

	public String toXML() {
		StringBuffer buf = new StringBuffer("<operator>\r\n");
		GWUtil.addXMLTag(buf, "operator-id", m_strOperatorID);
		GWUtil.addXMLTag(buf, "operator-name", m_strOperatorName);
		GWUtil.addXMLTag(buf, "mcc", m_strMCC);
		GWUtil.addXMLTag(buf, "mnc", m_strMNC);
		GWUtil.addXMLTag(buf, "updated-on", m_strUpdatedOn);
		return buf.append("</operator>\r\n").toString();
	}
}
