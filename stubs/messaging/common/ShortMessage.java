package messaging.common;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Stand-in for the framework's short message: source, destination, data coding scheme, the text
 * (or a binary UDH and UD pair) and the extra parameters, kept as "key=value&key=value".
 */
public class ShortMessage implements Serializable {
	Address m_Source;
	Address m_Destination;
	int m_nDCS = 0;
	String m_strMessage;
	String m_strUDH;
	String m_strUD;
	boolean m_bUDH = false;
	LinkedHashMap<String, String> m_ExtraParams = new LinkedHashMap<String, String>();

	public ShortMessage() {
	}

	public ShortMessage createCopy() {
		ShortMessage sms = new ShortMessage();
		sms.m_Source = (m_Source == null) ? null : m_Source.createCopy();
		sms.m_Destination = (m_Destination == null) ? null : m_Destination.createCopy();
		sms.m_nDCS = m_nDCS;
		sms.m_strMessage = m_strMessage;
		sms.m_strUDH = m_strUDH;
		sms.m_strUD = m_strUD;
		sms.m_bUDH = m_bUDH;
		sms.m_ExtraParams.putAll(m_ExtraParams);
		return sms;
	}

	public Address getSource() {
		return m_Source;
	}

	public void setSource(Address addr) {
		m_Source = addr;
	}

	public Address getDestination() {
		return m_Destination;
	}

	public void setDestination(Address addr) {
		m_Destination = addr;
	}

	public int getDCS() {
		return m_nDCS;
	}

	public void setDCS(int nDCS) {
		m_nDCS = nDCS;
	}

	/** GSM default alphabet: data coding 0, or the message-class group with the default alphabet. */
	public boolean isTextDCS() {
		return m_nDCS == 0 || ((m_nDCS & 0xF4) == 0xF0);
	}

	/** UCS2 text. */
	public boolean isUnicode() {
		return m_nDCS == 8;
	}

	public String getMessage() {
		return m_strMessage;
	}

	public void setMessage(String strMessage) {
		m_strMessage = strMessage;
	}

	/** A binary message: user data header and user data, both as hex. */
	public void setMessage(String strUDH, String strUD) {
		m_strUDH = strUDH;
		m_strUD = strUD;
		m_strMessage = strUD;
		if (strUDH != null && strUDH.length() > 0)
			m_bUDH = true;
	}

	public String getUDH() {
		return m_strUDH;
	}

	public String getUD() {
		return m_strUD;
	}

	public boolean isUDHAvailable() {
		return m_bUDH;
	}

	public void setUDHAvailable() {
		m_bUDH = true;
	}

	public String getExtraParam(String strKey) {
		return m_ExtraParams.get(strKey);
	}

	public void setExtraParam(String strKey, String strValue) {
		m_ExtraParams.put(strKey, strValue);
	}

	public void removeExtraParam(String strKey) {
		m_ExtraParams.remove(strKey);
	}

	/** Adds the "key=value" pairs of the string, replacing keys already held. */
	public void setExtraParams(String strParams) {
		if (strParams == null)
			return;
		StringTokenizer st = new StringTokenizer(strParams, "&");
		while (st.hasMoreTokens()) {
			String strPair = st.nextToken();
			int nPos = strPair.indexOf('=');
			if (nPos > 0)
				m_ExtraParams.put(strPair.substring(0, nPos), strPair.substring(nPos + 1));
		}
	}

	public String getExtraParams() {
		StringBuffer buf = new StringBuffer();
		Iterator<Map.Entry<String, String>> itr = m_ExtraParams.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry<String, String> e = itr.next();
			if (buf.length() > 0)
				buf.append('&');
			buf.append(e.getKey()).append('=').append(e.getValue());
		}
		return buf.toString();
	}
}
