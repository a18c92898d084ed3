/*
 * Builds USSDInfo objects from SAX events. A "ussd" start tag creates the current object, and text
 * is gathered into buffer. At the end tag of a child such as "operator-id" that text is set on the
 * object, which is added to list when its "ussd" element closes. getUssdRouters is read after
 * parsing and returns null when no "ussd" element was seen.
 */
package valrivik.router.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import valrivik.router.USSDInfo;

public class USSDContentHandler extends DefaultHandler {
	ArrayList list = new ArrayList();
	USSDInfo obj = null;
	String name = "";
	StringBuffer buffer = new StringBuffer();
	boolean m_bStarted = false;
	
	public USSDInfo[] getUssdRouters() {
		if (list != null && list.size() > 0)
			return (USSDInfo[])list.toArray(new USSDInfo[1]);
		return null;
	}
	
	public void startDocument() {
		
	}
	
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (qName.equalsIgnoreCase("ussd")) {
			obj = new USSDInfo();		
		}
		
		// The buffer is reset at every start tag, so a value holds only the text after the latest
		// one; tag names are compared ignoring case.
		buffer = new StringBuffer();
		
	}
	
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		buffer.append(ch, start, length);
	}
	
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String strValue = buffer == null || buffer.length() == 0 ? "":buffer.toString();
		if (qName.equalsIgnoreCase("ussd")) {
			list.add(obj);
			obj = null;
		}else if (qName.equalsIgnoreCase("operator-id")) { 
			obj.setOperatorId(strValue);		
		}else if (qName.equalsIgnoreCase("service-code")) { 
			obj.setShortCode(strValue);		
		}else if (qName.equalsIgnoreCase("app-id")) { 
			obj.setAppId(strValue);		
		}else if (qName.equalsIgnoreCase("created-on")) { 
			obj.setCreatedOn(strValue);		
		}else if (qName.equalsIgnoreCase("updated-on")) { 
			obj.setUpdatedOn(strValue);		
		}
	}
}
