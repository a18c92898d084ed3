package messaging.alerts;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Properties;

/**
 * Stand-in for the framework's alert raiser. Each alert becomes a row of the gw_alerts table in
 * the logs database (gateway.db.logs, else gateway.db.config), from which AlertManager reports it.
 */
public class GWAlerts {
	static GWAlerts m_objAlerts = null;
	String m_strDriver;
	String m_strURL;

	public static synchronized GWAlerts getInstance(Properties props) {
		if (m_objAlerts == null) {
			m_objAlerts = new GWAlerts();
			m_objAlerts.m_strDriver = props.getProperty("gateway.db.driver");
			m_objAlerts.m_strURL = props.getProperty("gateway.db.logs", props.getProperty("gateway.db.config"));
		}
		return m_objAlerts;
	}

	public void generateAlert(String strCode, String strSource, String strObject, int nCategory, int nSeverity, String strText) {
		raise(strCode, strSource, strObject, nCategory, nSeverity, strText, 0);
	}

	/** An alert about one session or object of a component rather than the component itself. */
	public void generateSessionAlert(String strCode, String strSource, String strObject, int nCategory, int nSeverity, String strText) {
		raise(strCode, strSource, strObject, nCategory, nSeverity, strText, 1);
	}

	void raise(String strCode, String strSource, String strObject, int nCategory, int nSeverity, String strText, int nSession) {
		Connection con = null;
		PreparedStatement ps = null;
		try {
			Class.forName(m_strDriver);
			con = DriverManager.getConnection(m_strURL);
			ps = con.prepareStatement("INSERT INTO gw_alerts (alert_code, source, object, category, severity, message, session_alert, created_on) VALUES (?, ?, ?, ?, ?, ?, ?, NOW(3))");
			ps.setString(1, strCode);
			ps.setString(2, strSource);
			ps.setString(3, strObject);
			ps.setInt(4, nCategory);
			ps.setInt(5, nSeverity);
			ps.setString(6, strText);
			ps.setInt(7, nSession);
			ps.executeUpdate();
		} catch (Exception ex) {
			System.out.println("GWAlerts: alert " + strCode + " from " + strSource + " not raised: " + ex.getMessage());
		} finally {
			try { if (ps != null) ps.close(); } catch (Exception ex) {}
			try { if (con != null) con.close(); } catch (Exception ex) {}
		}
	}
}
