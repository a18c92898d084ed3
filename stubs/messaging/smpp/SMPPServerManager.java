package messaging.smpp;

import java.util.ArrayList;
import java.util.Properties;

import messaging.common.DBConnector;

/**
 * Stand-in for the framework's manager of the SMPP server instances, kept in the smpp_servers
 * table of the config database. The SMPP server is another program: starting and stopping an
 * instance records the state asked for in its status, for that program to act on. Results: 0
 * done, 200 failed (a duplicate, an unknown instance, a database error).
 */
public class SMPPServerManager {
	public static SMPPServerManager createInstance(Properties props) {
		return new SMPPServerManager();
	}

	public int addSMPPServer(SMPPServerForm form) {
		return DBConnector.execute("INSERT INTO smpp_servers (server_id, instance_id, server_name, server_ip, server_port, status, updated_on) VALUES (?, ?, ?, ?, ?, 0, NOW(3))",
				form.m_strServerId, form.m_strInstanceId, form.m_strServerName, form.m_strServerIP, form.m_nServerPort);
	}

	public int updateSMPPServer(SMPPServerForm form) {
		return DBConnector.execute("UPDATE smpp_servers SET server_name = ?, server_ip = ?, server_port = ?, updated_on = NOW(3) WHERE server_id = ? AND instance_id = ?",
				form.m_strServerName, form.m_strServerIP, form.m_nServerPort, form.m_strServerId, form.m_strInstanceId);
	}

	public int deleteSMPPServer(String strServerId, String strInstanceId) {
		return DBConnector.execute("DELETE FROM smpp_servers WHERE server_id = ? AND instance_id = ?", strServerId, strInstanceId);
	}

	public SMPPServerForm[] getSMPPServersList(int nMaxRecords) {
		return toArray(DBConnector.query("SELECT * FROM smpp_servers ORDER BY server_id, instance_id LIMIT ?", SMPPServerForm::new, nMaxRecords > 0 ? nMaxRecords : Integer.MAX_VALUE));
	}

	public SMPPServerForm[] getSMPPServer(String strServerId, String strInstanceId) {
		return toArray(DBConnector.query("SELECT * FROM smpp_servers WHERE server_id = ? AND instance_id = ?", SMPPServerForm::new, strServerId, strInstanceId));
	}

	public void startStopServer(String strServerId, String strInstanceId, boolean bStart) {
		DBConnector.execute("UPDATE smpp_servers SET status = ?, updated_on = NOW(3) WHERE server_id = ? AND instance_id = ?", bStart ? 1 : 0, strServerId, strInstanceId);
	}

	static SMPPServerForm[] toArray(ArrayList<SMPPServerForm> list) {
		return list == null ? null : list.toArray(new SMPPServerForm[list.size()]);
	}
}
