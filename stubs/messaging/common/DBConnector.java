package messaging.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Stand-in for the framework's connection pool. createDataSource keeps the JDBC driver and the
 * config and queues URLs of the settings (gateway.db.driver, gateway.db.config,
 * gateway.db.queues) and checks that both databases answer; each get opens a plain JDBC
 * connection, which releaseDBResources closes again. query, execute and rows run one
 * parameterised statement on the config database for the other stand-ins.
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

	/** Reads one object from the current row of a result. */
	public interface Row<T> {
		T read(ResultSet rs) throws SQLException;
	}

	/** The rows of the query on the config database; null on a database error. */
	public static <T> ArrayList<T> query(String strSQL, Row<T> row, Object... args) {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = getConfigConnection();
			ps = con.prepareStatement(strSQL);
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			rs = ps.executeQuery();
			ArrayList<T> list = new ArrayList<T>();
			while (rs.next())
				list.add(row.read(rs));
			return list;
		} catch (SQLException ex) {
			System.out.println("DBConnector: " + ex.getMessage());
			return null;
		} finally {
			releaseDBResources(rs, null, ps, con);
		}
	}

	/** 0 when the statement changed a row, otherwise 200. */
	public static int execute(String strSQL, Object... args) {
		return rows(strSQL, args) > 0 ? 0 : 200;
	}

	/** The rows the statement changed; -1 on a database error. */
	public static int rows(String strSQL, Object... args) {
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = getConfigConnection();
			ps = con.prepareStatement(strSQL);
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			return ps.executeUpdate();
		} catch (SQLException ex) {
			System.out.println("DBConnector: " + ex.getMessage());
			return -1;
		} finally {
			releaseDBResources(null, null, ps, con);
		}
	}
}
