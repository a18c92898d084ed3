package messaging.manager;

import java.util.ArrayList;
import java.util.Properties;

import messaging.common.DBConnector;

/**
 * Stand-in for the framework's manager of the modules' runtime settings, kept in the
 * config_params table of the config database; the active rows are what a program loads at its
 * start (select.configmanager.active). Results: 0 done, 200 failed (a duplicate, an unknown
 * setting, a database error).
 */
public class ConfigManager {
	public static ConfigManager createInstance(Properties props) {
		return new ConfigManager();
	}

	public int addConfigset(ConfigForm form) {
		return DBConnector.execute("INSERT INTO config_params (configset_id, param_name, param_value, description, status, updated_on) VALUES (?, ?, ?, ?, ?, NOW(3))",
				form.m_strModule, form.m_strParamName, form.m_strParamValue, form.m_strDescription, form.m_nStatus);
	}

	public int updateConfigset(ConfigForm form) {
		return DBConnector.execute("UPDATE config_params SET param_value = ?, description = ?, status = ?, updated_on = NOW(3) WHERE configset_id = ? AND param_name = ?",
				form.m_strParamValue, form.m_strDescription, form.m_nStatus, form.m_strModule, form.m_strParamName);
	}

	public int deleteConfigset(String strParamName, String strModule) {
		return DBConnector.execute("DELETE FROM config_params WHERE param_name = ? AND configset_id = ?", strParamName, strModule);
	}

	/** An empty module or parameter matches all; nMaxRecords of 0 or less is no limit. Null on a database error. */
	public ConfigForm[] getConfigsetList(String strModule, String strParam, int nMaxRecords) {
		strModule = strModule == null ? "" : strModule;
		strParam = strParam == null ? "" : strParam;
		ArrayList<ConfigForm> list = DBConnector.query("SELECT * FROM config_params WHERE (? = '' OR configset_id = ?) AND (? = '' OR param_name = ?) ORDER BY configset_id, param_name LIMIT ?",
				ConfigForm::new, strModule, strModule, strParam, strParam, limit(nMaxRecords));
		return list == null ? null : list.toArray(new ConfigForm[list.size()]);
	}

	static int limit(int nMaxRecords) {
		return nMaxRecords > 0 ? nMaxRecords : Integer.MAX_VALUE;
	}
}
