package messaging.alerts;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

/**
 * Stand-in for the framework's alert dispatcher. Its thread takes the alerts that GWAlerts left
 * in gw_alerts, claims each one and reports it once on the program's output.
 */
public class AlertManager implements Runnable {
	String m_strURL;
	volatile boolean m_bRunning = false;
	Thread m_Thread = null;

	public AlertManager() {
	}

	public boolean init(Properties props) {
		try {
			Class.forName(props.getProperty("gateway.db.driver"));
			m_strURL = props.getProperty("gateway.db.logs", props.getProperty("gateway.db.config"));
			DriverManager.getConnection(m_strURL).close();
			return true;
		} catch (Exception ex) {
			System.out.println("AlertManager init failed: " + ex.getMessage());
			return false;
		}
	}

	public void startAlertMonitoring() {
		m_bRunning = true;
		m_Thread = new Thread(this, "AlertManager");
		m_Thread.start();
	}

	public void stopAlertMonitoring() {
		m_bRunning = false;
		if (m_Thread != null) {
			m_Thread.interrupt();
			try { m_Thread.join(5000); } catch (InterruptedException ex) {}
		}
	}

	public void run() {
		while (m_bRunning) {
			dispatchAlerts();
			try { Thread.sleep(1000); } catch (InterruptedException ex) {}
		}
	}

	void dispatchAlerts() {
		Connection con = null;
		PreparedStatement ps = null;
		PreparedStatement psClaim = null;
		ResultSet rs = null;
		try {
			con = DriverManager.getConnection(m_strURL);
			ps = con.prepareStatement("SELECT id, alert_code, source, object, category, severity, message, created_on FROM gw_alerts WHERE reported = 0 ORDER BY id");
			psClaim = con.prepareStatement("UPDATE gw_alerts SET reported = 1 WHERE id = ? AND reported = 0");
			rs = ps.executeQuery();
			while (rs.next()) {
				psClaim.setLong(1, rs.getLong("id"));
				// Only the monitor whose update claims the row reports it.
				if (psClaim.executeUpdate() == 1) {
					System.out.println("ALERT " + rs.getString("alert_code") + " source=" + rs.getString("source")
							+ " object=" + rs.getString("object") + " category=" + rs.getInt("category")
							+ " severity=" + rs.getInt("severity") + " at " + rs.getString("created_on") + " : " + rs.getString("message"));
				}
			}
		} catch (Exception ex) {
			System.out.println("AlertManager: reading alerts failed: " + ex.getMessage());
		} finally {
			try { if (rs != null) rs.close(); } catch (Exception ex) {}
			try { if (ps != null) ps.close(); } catch (Exception ex) {}
			try { if (psClaim != null) psClaim.close(); } catch (Exception ex) {}
			try { if (con != null) con.close(); } catch (Exception ex) {}
		}
	}
}
