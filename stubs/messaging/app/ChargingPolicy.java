package messaging.app;

/**
 * Stand-in for the framework's charging policy of a service, read from a policy element of type
 * "charging": bulk-enable ("1" when charging goes in bulk) and the charging notify-url.
 */
public class ChargingPolicy {
	String m_strBulkEnable = "0";
	String m_strNotifyUrl;

	public String getBulkEnable() {
		return m_strBulkEnable;
	}

	public String getNotifyUrl() {
		return m_strNotifyUrl;
	}

	/** Sets the field of one tag; unknown tags are ignored. */
	public void setValue(String strTag, String strValue) {
		if (strTag.equalsIgnoreCase("bulk-enable"))
			m_strBulkEnable = strValue;
		else if (strTag.equalsIgnoreCase("notify-url"))
			m_strNotifyUrl = strValue;
	}
}
