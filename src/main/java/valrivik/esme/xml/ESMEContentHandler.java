/*
 * Turns an XML document of esme-handlers/esme-handler elements into AppHandler objects through SAX
 * callbacks, and also offers a static helper that parses an XML string into ESMEInfo objects. In
 * the handler, startElement creates the list or the current AppHandler and clears the text buffer.
 * characters fills that buffer, and endElement either files the finished handler or passes a child
 * element's name and text to the current one. The static helper does not use this class: it drives
 * an ESMEInfoContentHandler through a SAX XMLReader.
 */
package valrivik.esme.xml;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import valrivik.common.AppHandler;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

import valrivik.esme.ESMEInfo;

public class ESMEContentHandler extends DefaultHandler
{
	/**
	 * Stays null until an esme-handlers start tag is seen.
	 */
	ArrayList	list = null;
	AppHandler objHandler = null;
	
	StringBuffer buffer = new StringBuffer();
	
	public AppHandler[] getHandlers()
	{
		if(list != null && list.size() > 0)
		{
			// toArray with a one-slot array returns a correctly sized new array when the list
			// holds more than one entry.
			return (AppHandler[])list.toArray(new AppHandler[1]);
		}
		
		return null;
	}
	
	public void startElement (String uri, String localName, String qName, Attributes attributes)
			throws SAXException
	{
		if(qName.equalsIgnoreCase("esme-handlers"))
		{
			list = new ArrayList();
		} else
		if(qName.equalsIgnoreCase("esme-handler"))
		{
			objHandler = new AppHandler();
		}

		// Cleared at every start tag, so at an end tag the buffer holds all text seen since the
		// most recent start tag. For a leaf element that is just its own text.
		buffer = new StringBuffer();
	}
	
	// captures the data
	public void characters(char[] ch, int start, int length) throws SAXException {
		buffer.append(ch,start,length);
	}
	
	public void endElement (String uri, String localName,
	String qName) throws SAXException {

		String strValue = (buffer != null && buffer.length() != 0) ? buffer.toString() : "";
		
		if(qName.equalsIgnoreCase("esme-handlers"))
		{
		}
		else
		if(qName.equalsIgnoreCase("esme-handler"))
		{
			// Add to Array;
			list.add(objHandler);
		}
		else
		{
			// Child elements that appear before any esme-handler has started are dropped.
			if(objHandler != null)
			{
				objHandler.setValue(qName,strValue);
			}
		}
	}

	public static ESMEInfo[] getEsmeInfoArray(String strXML)
	{
		try
		{
			ESMEInfoContentHandler hdlr = new ESMEInfoContentHandler();
			
			// The reader class comes from the org.xml.sax.driver system property, falling back to
			// the Xerces parser class name.
			String driver = System.getProperty("org.xml.sax.driver","org.apache.xerces.parsers.SAXParser");
			XMLReader xr = XMLReaderFactory.createXMLReader(driver);
			
			// don't resolve external entities; ignored if the driver doesn't support the features
			try
			{
				// Both features are turned off together. A driver that rejects either one leaves
				// the rest of the parse unchanged.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch(SAXException ignored)
			{
			}
			
			// getBytes uses the platform default charset, so non-ASCII text relies on that
			// matching what the parser detects.
			ByteArrayInputStream bin = new ByteArrayInputStream(strXML.getBytes());
			InputSource src = new InputSource(bin);
			
			xr.setContentHandler(hdlr);
			xr.parse(src);
			
			ArrayList list = hdlr.getList();
			if(list != null && list.size() > 0)
			{
				return (ESMEInfo[])list.toArray(new ESMEInfo[1]);
			}
			else
			{
				// Gets here when the parse succeeds but finds no esme element, and null is
				// returned.
				System.out.println("No ESME Found");
			}
		}
		catch(Exception ex)
		{
			// Any parse or setup failure is printed rather than thrown, and the caller sees null.
			System.out.println(ex);
		}
		
		return null;
	}
}
