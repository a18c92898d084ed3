package messaging.router;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import messaging.common.DBConnector;

/**
 * Stand-in for the framework's MT routing manager: reads an application's route, or its route for
 * one operator fragment, with select.mtrouting.app and select.mtrouting.fragment on the config
 * database.
 */
public class MTRoutingManager {
	Properties m_RoutingProps = null;

	public MTRoutingManager() {
	}

	public boolean init(Properties props) {
		m_RoutingProps = props;
		return true;
	}

	/** The application's route, null when it has none. */
	public MTRoutingInfo getMTRoutingInfo(int nAppId) {
		return getMTRoutingInfo("select.mtrouting.app", nAppId, null);
	}

	/** The application's route for the operator fragment, null when it has none. */
	public MTRoutingInfo getMTRoutingInfo(int nAppId, String strFragment) {
		return getMTRoutingInfo("select.mtrouting.fragment", nAppId, strFragment);
	}

	MTRoutingInfo getMTRoutingInfo(String strKey, int nAppId, String strFragment) {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = DBConnector.getConfigConnection();
			ps = con.prepareStatement(m_RoutingProps.getProperty(strKey));
			ps.setInt(1, nAppId);
			if (strFragment != null)
				ps.setString(2, strFragment);
			rs = ps.executeQuery();
			return rs.next() ? new MTRoutingInfo(rs) : null;
		} catch (Exception ex) {
			System.out.println("getMTRoutingInfo() failed for application " + nAppId + " : " + ex.getMessage());
			return null;
		} finally {
			DBConnector.releaseDBResources(rs, null, ps, con);
		}
	}
}
