/*
 * Builds RulesProcess entries while a SAX parser walks the XML, keeping the entry being filled and
 * the current element's text as state between callbacks. Each rulesprocess closing tag moves the
 * entry into the list, and other closing tags set a value on it; getRules returns the list once
 * parsing ends.
 */
package valrivik.esme.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import valrivik.esme.RulesProcess;

/**
 * Reads rulesprocess elements into RulesProcess entries, each inner element through setValue.
 */
public class RulesHandler extends DefaultHandler
{
	ArrayList	list = new ArrayList();
	RulesProcess obj = null;
	StringBuffer buffer = new StringBuffer();

	public RulesHandler()
	{
	}

	public void startElement (String uri, String localName, String qName, Attributes attributes)
			throws SAXException
	{
		if(qName.equalsIgnoreCase("rulesprocess"))
		{
			obj = new RulesProcess();
		}

		// The buffer restarts at each opening tag, so a value holds only its own element's text,
		// trimmed at the end.
		buffer = new StringBuffer();
	}

	// captures the data
	public void characters(char[] ch, int start, int length) throws SAXException {
		buffer.append(ch,start,length);
	}

	public void endElement (String uri, String localName,
	String qName) throws SAXException {

		String strValue = (buffer != null && buffer.length() != 0) ? buffer.toString().trim() : "";

		if(qName.equalsIgnoreCase("rulesprocess"))
		{
			list.add(obj);
			obj = null;
		}
		else if(obj != null)
		{
			// Elements outside any rulesprocess find obj null and are dropped.
			obj.setValue(qName, strValue);
		}
	}

	public RulesProcess[] getRules()
	{
		if(list != null && list.size() > 0)
		{
			// Null when nothing was read.
			return (RulesProcess[])list.toArray(new RulesProcess[1]);
		}

		return null;
	}
}
