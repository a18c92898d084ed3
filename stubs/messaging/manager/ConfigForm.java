package messaging.manager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import messaging.common.GWUtil;

/**
 * Stand-in for the framework's runtime setting of a module: one row of the config_params table
 * (the module in configset_id), written and read as a config-set element.
 */
public class ConfigForm {
	String m_strModule;
	String m_strParamName;
	String m_strParamValue;
	String m_strDescription;
	int m_nStatus;
	String m_strUpdatedOn;

	/** A missing module is the default one; a missing status is 1 (active). */
	public ConfigForm(Hashtable<String, String> xml) {
		m_strModule = xml.containsKey("module") ? xml.get("module") : "default";
		m_strParamName = xml.get("param-name");
		m_strParamValue = xml.get("param-value");
		m_strDescription = xml.get("description");
		m_nStatus = GWUtil.intVal(xml.get("status"), 1);
	}

	ConfigForm(ResultSet rs) throws SQLException {
		m_strModule = rs.getString("configset_id");
		m_strParamName = rs.getString("param_name");
		m_strParamValue = rs.getString("param_value");
		m_strDescription = rs.getString("description");
		m_nStatus = rs.getInt("status");
		m_strUpdatedOn = rs.getString("updated_on");
	}

	public String toXML() {
		StringBuffer buf = new StringBuffer("<config-set>\r\n");
		GWUtil.addXMLTag(buf, "module", m_strModule);
		GWUtil.addXMLTag(buf, "param-name", m_strParamName);
		GWUtil.addXMLTag(buf, "param-value", m_strParamValue);
		GWUtil.addXMLTag(buf, "description", m_strDescription);
		GWUtil.addXMLTag(buf, "status", m_nStatus);
		GWUtil.addXMLTag(buf, "updated-on", m_strUpdatedOn);
		return buf.append("</config-set>\r\n").toString();
	}
}
