package queue.common;

import java.io.Serializable;

/** Stand-in for a message property of the framework's queue: a name, its value and its type. */
public class PropertyBean implements Serializable {
	String m_strName;
	String m_strValue;
	int m_nType;

	public PropertyBean(String strName, String strValue, int nType) {
		m_strName = strName;
		m_strValue = strValue;
		m_nType = nType;
	}

	public String getName() {
		return m_strName;
	}

	public String getValue() {
		return m_strValue;
	}
}
