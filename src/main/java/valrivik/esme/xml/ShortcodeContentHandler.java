/*
 * Reads short elements during a SAX parse into ShortcodeInfo entries, keeping the open entry and a
 * text buffer between the callbacks. Inner elements set values on the open entry as they close,
 * and the closing short tag adds it to the list. getshortcodes returns the entries after parsing.
 */
package valrivik.esme.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import valrivik.esme.ShortcodeInfo;

/**
 * Reads short elements into ShortcodeInfo entries, each inner element through setValue.
 */
public class ShortcodeContentHandler extends DefaultHandler
{
	ArrayList	list = new ArrayList();
	ShortcodeInfo obj = null;
	StringBuffer buffer = new StringBuffer();

	public ShortcodeContentHandler()
	{
	}

	public void startElement (String uri, String localName, String qName, Attributes attributes)
			throws SAXException
	{
		if(qName.equalsIgnoreCase("short"))
		{
			obj = new ShortcodeInfo();
		}

		// Restarted at each opening tag, so the text passed to setValue belongs to the element
		// just closed.
		buffer = new StringBuffer();
	}

	// captures the data
	public void characters(char[] ch, int start, int length) throws SAXException {
		buffer.append(ch,start,length);
	}

	public void endElement (String uri, String localName,
	String qName) throws SAXException {

		String strValue = (buffer != null && buffer.length() != 0) ? buffer.toString().trim() : "";

		if(qName.equalsIgnoreCase("short"))
		{
			list.add(obj);
			obj = null;
		}
		else if(obj != null)
		{
			// Elements outside any short element are ignored, as obj is null.
			obj.setValue(qName, strValue);
		}
	}

	public ShortcodeInfo[] getshortcodes()
	{
		if(list != null && list.size() > 0)
		{
			// Null when no short element was read.
			return (ShortcodeInfo[])list.toArray(new ShortcodeInfo[1]);
		}

		return null;
	}
}
