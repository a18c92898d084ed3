package messaging.callflow;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;

import messaging.common.DBConnector;

/**
 * Stand-in for the framework's manager of the call flows, kept in the callflow table of the
 * config database (which RouterManager.getCallFlow reads). Results: 0 done, 200 failed (a
 * duplicate, an unknown flow, a database error).
 */
public class CallFlowManager {
	public static CallFlowManager createInstance(Properties props) {
		return new CallFlowManager();
	}

	public int addFlowDetails(CallFlowBean bean) {
		return execute("INSERT INTO callflow (flow_id, service_id, flow_name, flow_data, updated_on) VALUES (?, ?, ?, ?, NOW(3))",
				bean.m_nFlowId, bean.m_strServiceId, bean.m_strFlowName, bean.m_strFlowData);
	}

	public int updateFlowDetails(CallFlowBean bean) {
		return execute("UPDATE callflow SET service_id = ?, flow_name = ?, flow_data = ?, updated_on = NOW(3) WHERE flow_id = ?",
				bean.m_strServiceId, bean.m_strFlowName, bean.m_strFlowData, bean.m_nFlowId);
	}

	public int deleteFlowDetails(String strFlowId) {
		return execute("DELETE FROM callflow WHERE flow_id = ?", strFlowId);
	}

	/** The flows of the service, all when it is empty; null on a database error. */
	public ArrayList<CallFlowBean> getFlows(String strServiceId) {
		strServiceId = strServiceId == null ? "" : strServiceId;
		return query("SELECT * FROM callflow WHERE (? = '' OR service_id = ?) ORDER BY flow_id", strServiceId, strServiceId);
	}

	/** Null when there is no such flow. */
	public CallFlowBean getFlow(String strFlowId) {
		ArrayList<CallFlowBean> list = query("SELECT * FROM callflow WHERE flow_id = ?", strFlowId);
		return list == null || list.size() == 0 ? null : list.get(0);
	}

	ArrayList<CallFlowBean> query(String strSQL, Object... args) {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = DBConnector.getConfigConnection();
			ps = con.prepareStatement(strSQL);
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			rs = ps.executeQuery();
			ArrayList<CallFlowBean> list = new ArrayList<CallFlowBean>();
			while (rs.next())
				list.add(new CallFlowBean(rs));
			return list;
		} catch (SQLException ex) {
			System.out.println("CallFlowManager: " + ex.getMessage());
			return null;
		} finally {
			DBConnector.releaseDBResources(rs, null, ps, con);
		}
	}

	int execute(String strSQL, Object... args) {
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = DBConnector.getConfigConnection();
			ps = con.prepareStatement(strSQL);
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			return ps.executeUpdate() > 0 ? 0 : 200;
		} catch (SQLException ex) {
			System.out.println("CallFlowManager: " + ex.getMessage());
			return 200;
		} finally {
			DBConnector.releaseDBResources(null, null, ps, con);
		}
	}
}
