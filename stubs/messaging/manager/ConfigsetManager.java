package messaging.manager;

import messaging.common.DBConnector;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Stand-in for the framework's manager of the gateway-wide settings: the rows of the default set
 * of the config_params table, which every program loads at its start when active. Results as
 * ConfigManager's.
 */
public class ConfigsetManager {
	public static ConfigsetManager createInstance(Properties props) {
		return new ConfigsetManager();
	}

	public int addConfigset(Configset set) {
		return DBConnector.execute("INSERT INTO config_params (configset_id, param_name, param_value, description, status, updated_on) VALUES ('default', ?, ?, ?, ?, NOW(3))",
				set.m_strParamName, set.m_strParamValue, set.m_strDescription, set.m_nStatus);
	}

	public int updateConfigset(Configset set) {
		return DBConnector.execute("UPDATE config_params SET param_value = ?, description = ?, status = ?, updated_on = NOW(3) WHERE configset_id = 'default' AND param_name = ?",
				set.m_strParamValue, set.m_strDescription, set.m_nStatus, set.m_strParamName);
	}

	public int deleteConfigset(String strParamName) {
		return DBConnector.execute("DELETE FROM config_params WHERE configset_id = 'default' AND param_name = ?", strParamName);
	}

	/** strCnd, when given, is an SQL condition on the config_params columns. Null on a database error. */
	public Configset[] getConfigsetList(String strCnd, int nMaxRecords) {
		ArrayList<Configset> list = DBConnector.query("SELECT * FROM config_params WHERE configset_id = 'default'"
				+ (strCnd != null && strCnd.length() > 0 ? " AND (" + strCnd + ")" : "") + " ORDER BY param_name LIMIT ?",
				Configset::new, ConfigManager.limit(nMaxRecords));
		return list == null ? null : list.toArray(new Configset[list.size()]);
	}
}
