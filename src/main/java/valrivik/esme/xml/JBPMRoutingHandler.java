/*
 * Collects routing entries as a SAX parser streams the XML: startElement opens an entry and clears
 * the text buffer, characters fills it, and endElement either closes the entry into the list or
 * passes the trimmed text to it by element name. Call getJBPMRouting after parsing ends.
 */
package valrivik.esme.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import valrivik.esme.JBPMRoutingInfo;

/**
 * Reads jbpmrouting elements into JBPMRoutingInfo entries, each inner element through setValue.
 */
public class JBPMRoutingHandler extends DefaultHandler
{
	ArrayList	list = new ArrayList();
	JBPMRoutingInfo obj = null;
	StringBuffer buffer = new StringBuffer();

	public JBPMRoutingHandler()
	{
	}

	public void startElement (String uri, String localName, String qName, Attributes attributes)
			throws SAXException
	{
		if(qName.equalsIgnoreCase("jbpmrouting"))
		{
			obj = new JBPMRoutingInfo();
		}

		// Cleared at every opening tag, so a closing tag sees only text read since the last one
		// opened.
		buffer = new StringBuffer();
	}

	// captures the data
	public void characters(char[] ch, int start, int length) throws SAXException {
		buffer.append(ch,start,length);
	}

	public void endElement (String uri, String localName,
	String qName) throws SAXException {

		String strValue = (buffer != null && buffer.length() != 0) ? buffer.toString().trim() : "";

		if(qName.equalsIgnoreCase("jbpmrouting"))
		{
			list.add(obj);
			obj = null;
		}
		else if(obj != null)
		{
			obj.setValue(qName, strValue);
		}
	}

	public JBPMRoutingInfo[] getJBPMRouting()
	{
		if(list != null && list.size() > 0)
		{
			// No entries give null, not an empty array.
			return (JBPMRoutingInfo[])list.toArray(new JBPMRoutingInfo[1]);
		}

		return null;
	}
}
