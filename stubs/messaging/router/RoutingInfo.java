package messaging.router;

/** Stand-in for the framework's routing-table entry (routing_table): operator, short code, service. */
public class RoutingInfo {
	String m_strOperatorId;
	String m_strShortCode;
	String m_strServiceId;
	String m_strCreatedOn;

	public RoutingInfo() {
	}

	public String getOperatorId() {
		return m_strOperatorId;
	}

	public void setOperatorId(String strOperatorId) {
		m_strOperatorId = strOperatorId;
	}

	public String getShortCode() {
		return m_strShortCode;
	}

	public void setShortCode(String strShortCode) {
		m_strShortCode = strShortCode;
	}

	public String getServiceId() {
		return m_strServiceId;
	}

	public void setServiceId(String strServiceId) {
		m_strServiceId = strServiceId;
	}

	public void setCreatesOn(String strCreatedOn) {
		m_strCreatedOn = strCreatedOn;
	}
}
