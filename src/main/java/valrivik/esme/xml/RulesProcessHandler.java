/*
 * Gathers RulesProcessInfo entries through the SAX callbacks: an opening rulesprocess tag creates
 * an entry, the text of each inner element is buffered and handed to setValue under the element's
 * name when it closes, and the entry joins the list at its own closing tag. getRules reads the
 * list after parsing.
 */
package valrivik.esme.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import valrivik.esme.RulesProcessInfo;

/**
 * Reads rulesprocess elements into RulesProcessInfo entries, each inner element through setValue.
 */
public class RulesProcessHandler extends DefaultHandler
{
	ArrayList	list = new ArrayList();
	RulesProcessInfo obj = null;
	StringBuffer buffer = new StringBuffer();

	public RulesProcessHandler()
	{
	}

	public void startElement (String uri, String localName, String qName, Attributes attributes)
			throws SAXException
	{
		if(qName.equalsIgnoreCase("rulesprocess"))
		{
			obj = new RulesProcessInfo();
		}

		// Reset at each opening tag so text from earlier elements never leaks into the next value.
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
			// With no open entry, obj is null and the value is ignored.
			obj.setValue(qName, strValue);
		}
	}

	public RulesProcessInfo[] getRules()
	{
		if(list != null && list.size() > 0)
		{
			// Null rather than an empty array when the document held no entries.
			return (RulesProcessInfo[])list.toArray(new RulesProcessInfo[1]);
		}

		return null;
	}
}
