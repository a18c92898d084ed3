package messaging.callflow;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in for the framework's call flow as the admin console builds and reads it: its id (0 for
 * a new one, which the table numbers), the service it belongs to, its name and its flow
 * definition; one row of the callflow table.
 */
public class CallFlowBean {
	int m_nFlowId;
	String m_strServiceId;
	String m_strFlowName;
	String m_strFlowData;
	String m_strUpdatedOn;

	public CallFlowBean() {
	}

	CallFlowBean(ResultSet rs) throws SQLException {
		m_nFlowId = rs.getInt("flow_id");
		m_strServiceId = rs.getString("service_id");
		m_strFlowName = rs.getString("flow_name");
		m_strFlowData = rs.getString("flow_data");
		m_strUpdatedOn = rs.getString("updated_on");
	}

	public int getFlowId() {
		return m_nFlowId;
	}

	public void setFlowId(int nFlowId) {
		m_nFlowId = nFlowId;
	}

	public String getServiceId() {
		return m_strServiceId;
	}

	public void setServiceId(String strServiceId) {
		m_strServiceId = strServiceId;
	}

	public String getFlowName() {
		return m_strFlowName;
	}

	public void setFlowName(String strFlowName) {
		m_strFlowName = strFlowName;
	}

	public String getFlowData() {
		return m_strFlowData;
	}

	public void setFlowData(String strFlowData) {
		m_strFlowData = strFlowData;
	}

	public String getUpdatedOn() {
		return m_strUpdatedOn;
	}
}
