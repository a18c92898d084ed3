/*
 * Turns service-mapping elements met during a SAX parse into ServiceMappingInfo entries.
 * startElement creates an entry and empties the buffer, characters gathers text, and endElement
 * either stores the finished entry or gives it the trimmed text keyed by element name.
 * getServiceMapping returns what was gathered.
 */
package valrivik.esme.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import valrivik.esme.ServiceMappingInfo;

/**
 * Reads service-mapping elements into ServiceMappingInfo entries, each inner element through setValue.
 */
public class ServiceMappingContentHandler extends DefaultHandler
{
	ArrayList	list = new ArrayList();
	ServiceMappingInfo obj = null;
	StringBuffer buffer = new StringBuffer();

	public ServiceMappingContentHandler()
	{
	}

	public void startElement (String uri, String localName, String qName, Attributes attributes)
			throws SAXException
	{
		if(qName.equalsIgnoreCase("service-mapping"))
		{
			obj = new ServiceMappingInfo();
		}

		// Emptied at every opening tag, so each value carries only text read after its own tag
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

		if(qName.equalsIgnoreCase("service-mapping"))
		{
			list.add(obj);
			obj = null;
		}
		else if(obj != null)
		{
			// Text of elements outside a service-mapping is dropped, as obj is null there.
			obj.setValue(qName, strValue);
		}
	}

	public ServiceMappingInfo[] getServiceMapping()
	{
		if(list != null && list.size() > 0)
		{
			// An empty list gives null.
			return (ServiceMappingInfo[])list.toArray(new ServiceMappingInfo[1]);
		}

		return null;
	}
}
