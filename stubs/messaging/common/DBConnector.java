package messaging.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Stand-in for the framework's connection pool. createDataSource keeps the JDBC driver and the
 * config and queues URLs of the settings (gateway.db.driver, gateway.db.config,
 * gateway.db.queues) and checks that both databases answer; each get opens a plain JDBC
 * connection, which releaseDBResources closes again.
 */
public class DBConnector {
	static String m_strConfigURL = null;
	static String m_strQueuesURL = null;

	public static void createDataSource(String strPoolName, Properties props) throws Exception {
		Class.forName(props.getProperty("gateway.db.driver"));
		String strConfigURL = props.getProperty("gateway.db.config");
		String strQueuesURL = props.getProperty("gateway.db.queues", strConfigURL);
		DriverManager.getConnection(strConfigURL).close();
		DriverManager.getConnection(strQueuesURL).close();
		m_strConfigURL = strConfigURL;
		m_strQueuesURL = strQueuesURL;
	}

	public static Connection getConfigConnection() throws SQLException {
		if (m_strConfigURL == null)
			throw new SQLException("No data source created");
		return DriverManager.getConnection(m_strConfigURL);
	}

	public static Connection getQueuesConnection() throws SQLException {
		if (m_strQueuesURL == null)
			throw new SQLException("No data source created");
		return DriverManager.getConnection(m_strQueuesURL);
	}

	public static void releaseDBResources(ResultSet rs, Statement st, PreparedStatement ps, Connection con) {
		try { if (rs != null) rs.close(); } catch (Exception ex) {}
		try { if (st != null) st.close(); } catch (Exception ex) {}
		try { if (ps != null) ps.close(); } catch (Exception ex) {}
		try { if (con != null) con.close(); } catch (Exception ex) {}
	}
}
