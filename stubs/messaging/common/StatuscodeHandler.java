package messaging.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

/**
 * Stand-in for the framework's campaign status codes: maps an operator's error code to the status
 * code a campaign report carries, read with select.statuscodehandler.camp2 on the config database.
 */
public class StatuscodeHandler {
	static StatuscodeHandler m_Instance = null;
	Properties m_Props = null;

	public static synchronized StatuscodeHandler createInstance(Properties props) {
		if (m_Instance == null) {
			m_Instance = new StatuscodeHandler();
			m_Instance.m_Props = props;
		}
		return m_Instance;
	}

	/** The status code mapped to the operator's error code, nDefault when none is. */
	public int getCamp2Statuscode(int nOperatorId, int nErrorCode, int nDefault) {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = DBConnector.getConfigConnection();
			ps = con.prepareStatement(m_Props.getProperty("select.statuscodehandler.camp2"));
			ps.setInt(1, nOperatorId);
			ps.setInt(2, nErrorCode);
			rs = ps.executeQuery();
			if (rs.next())
				return rs.getInt(1);
		} catch (Exception ex) {
			GWUtil.debug("getCamp2Statuscode() failed : " + ex.getMessage());
		} finally {
			DBConnector.releaseDBResources(rs, null, ps, con);
		}
		return nDefault;
	}
}
