package messaging.router;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in for the framework's MT route of an application: a fixed ESME (route type 1), an ESME
 * per operator fragment after an MNP lookup (2), or a plugin queue (3).
 */
public class MTRoutingInfo {
	int m_nRouteType;
	int m_nESMEId;
	String m_strFragment;
	String m_strPluginQueue;

	MTRoutingInfo(ResultSet rs) throws SQLException {
		m_nRouteType = rs.getInt("route_type");
		m_nESMEId = rs.getInt("esme_id");
		m_strFragment = rs.getString("fragment");
		m_strPluginQueue = rs.getString("plugin_queue");
	}

	public int getESMEId() {
		return m_nESMEId;
	}

	public String getFragment() {
		return m_strFragment;
	}

	public String getPluginQueue() {
		return m_strPluginQueue;
	}

	public boolean isFixedRoute() {
		return m_nRouteType == 1;
	}

	public boolean isFragRouting() {
		return m_nRouteType == 2;
	}

	public boolean isPluginRouting() {
		return m_nRouteType == 3;
	}
}
