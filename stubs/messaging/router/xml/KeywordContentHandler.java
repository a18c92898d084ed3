package messaging.router.xml;

import java.util.ArrayList;

import messaging.common.GWUtil;
import messaging.router.Keyword;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stand-in for the framework's reader of keyword XML: one Keyword per keyword element, with the
 * tags the console's keyword XML writes (channel, operator-id, shortcode, keyword-id,
 * service-id, application-id, status, flag, resetflag, session-value, keylifeflag, keylifetime,
 * one alias element per alias or an aliases list, and the names).
 */
public class KeywordContentHandler extends DefaultHandler {
	ArrayList<Keyword> m_List = new ArrayList<Keyword>();
	Keyword m_Keyword = null;
	StringBuffer m_Buffer = new StringBuffer();

	public KeywordContentHandler() {
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equalsIgnoreCase("keyword"))
			m_Keyword = new Keyword();
		m_Buffer = new StringBuffer();
	}

	public void characters(char[] ch, int start, int length) {
		m_Buffer.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName) {
		String strValue = m_Buffer.toString().trim();
		String strTag = qName.toLowerCase();
		if (strTag.equals("keyword")) {
			if (m_Keyword != null)
				m_List.add(m_Keyword);
			m_Keyword = null;
			return;
		}
		if (m_Keyword == null)
			return;
		int nValue = GWUtil.intVal(strValue, 0);
		switch (strTag) {
		case "channel": m_Keyword.setChannelId(nValue); break;
		case "operator-id": m_Keyword.setOperatorId(nValue); break;
		case "operator-name": m_Keyword.setOperatorName(strValue); break;
		case "shortcode": m_Keyword.setShortcode(strValue); break;
		case "keyword-id": m_Keyword.setKeyword(strValue); break;
		case "service-id": m_Keyword.setServiceId(nValue); break;
		case "service-name": m_Keyword.setServiceName(strValue); break;
		case "application-id": m_Keyword.setAppId(nValue); break;
		case "application-name": m_Keyword.setAppName(strValue); break;
		case "keyword-status": case "status": m_Keyword.setStatus(GWUtil.intVal(strValue, -1)); break;
		case "flag": m_Keyword.setFlag(nValue); break;
		case "resetflag": m_Keyword.setResetSessionFlag(nValue); break;
		case "session-value": m_Keyword.setSessionValue(nValue); break;
		case "keylifeflag": m_Keyword.setKeylifeTimeFlag(nValue); break;
		case "keylifetime": if (strValue.length() > 0) m_Keyword.setKeylifeTime(strValue); break;
		case "alias": if (strValue.length() > 0) m_Keyword.addAliasToObj(strValue); break;
		case "aliases": if (strValue.length() > 0) m_Keyword.setAliases(strValue); break;
		}
	}

	public Keyword[] getKeywords() {
		return m_List.isEmpty() ? null : m_List.toArray(new Keyword[0]);
	}
}
