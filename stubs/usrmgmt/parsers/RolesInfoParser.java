package usrmgmt.parsers;

import java.io.StringReader;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import messaging.common.XMLUtil;
import usrmgmt.RoleInfo;

/** Stand-in for the framework's reader of the role elements of console role XML, with their access elements. */
public class RolesInfoParser {
	public RolesInfoParser() {
	}

	/** Null when the XML does not parse. */
	public RoleInfo[] getRoles(String strXML) {
		final ArrayList<RoleInfo> list = new ArrayList<RoleInfo>();
		DefaultHandler hdlr = new DefaultHandler() {
			String m_strId, m_strName, m_strScreen, m_strAction, m_strPermission;
			ArrayList<String[]> m_Access = new ArrayList<String[]>();
			StringBuffer m_Text = new StringBuffer();

			public void startElement(String uri, String local, String qName, Attributes attrs) {
				m_Text.setLength(0);
			}

			public void characters(char[] ch, int nStart, int nLength) {
				m_Text.append(ch, nStart, nLength);
			}

			public void endElement(String uri, String local, String qName) {
				String strText = m_Text.toString();
				m_Text.setLength(0);
				switch (qName) {
				case "role-id": m_strId = strText; break;
				case "role-name": m_strName = strText; break;
				case "screen": m_strScreen = strText; break;
				case "action": m_strAction = strText; break;
				case "permission": m_strPermission = strText; break;
				case "access":
					m_Access.add(new String[] { m_strScreen, m_strAction, m_strPermission });
					m_strScreen = m_strAction = m_strPermission = null;
					break;
				case "role":
					RoleInfo role = new RoleInfo(m_strId, m_strName);
					for (String[] acc : m_Access)
						role.addAccess(acc[0], acc[1], acc[2]);
					list.add(role);
					m_strId = m_strName = null;
					m_Access.clear();
				}
			}
		};
		if (!XMLUtil.parse(new InputSource(new StringReader(strXML)), hdlr))
			return null;
		return list.toArray(new RoleInfo[list.size()]);
	}
}
