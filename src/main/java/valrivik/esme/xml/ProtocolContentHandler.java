/*
 * Fills a single protocol-details object from XML that has one smpp, cimd, http, uap or ucp
 * element. When an object is supplied to the constructor, it is reused whatever the tag, and a new
 * object of the tag's class is made only when none exists yet. After the first protocol start tag,
 * every end tag, including the protocol tag itself, passes its name and buffered text to setValue.
 * The text at an end tag is everything since the latest start tag, so a closing protocol tag also
 * carries its last child's value plus any trailing text.
 */
package valrivik.esme.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import valrivik.esme.IProtocolDetails;
import valrivik.esme.protocols.CIMDDetails;
import valrivik.esme.protocols.HTTPDetails;
import valrivik.esme.protocols.SMPPDetails;
import valrivik.esme.protocols.UAPDetails;
import valrivik.esme.protocols.UCPDetails;

public class ProtocolContentHandler extends DefaultHandler
{
	IProtocolDetails	m_objDetails = null;
	
	String name = "";
	StringBuffer buffer = new StringBuffer();
	
	/**
	 * Set by the first protocol start tag and never cleared, so elements seen later still go to
	 * setValue.
	 */
	boolean m_bStarted = false;
	
	public IProtocolDetails getProtocolDetails()
	{
		return m_objDetails;
	}

	public ProtocolContentHandler(IProtocolDetails objDetails)
	{
		m_objDetails = objDetails;
	}
	public ProtocolContentHandler()
	{
	}
	public void startDocument ()
	{
	}
	
	public void startElement (String uri, String localName, String qName, Attributes attributes)
			throws SAXException
	{
		if(qName.equalsIgnoreCase("smpp"))
		{
			// Keeps an existing object. For example, an SMPPDetails passed in stays in use even
			// when the tag is cimd.
			m_objDetails = (m_objDetails != null) ? m_objDetails : new SMPPDetails();
			m_bStarted = true;
		}
		else if(qName.equalsIgnoreCase("cimd"))
		{
			m_objDetails = (m_objDetails != null) ? m_objDetails : new CIMDDetails();
			m_bStarted = true;
		}
		else if(qName.equalsIgnoreCase("http"))
		{
			m_objDetails = (m_objDetails != null) ? m_objDetails : new HTTPDetails();
			m_bStarted = true;
		}
		else if(qName.equalsIgnoreCase("uap"))
		{
			m_objDetails = (m_objDetails != null) ? m_objDetails : new UAPDetails();
			m_bStarted = true;
		}
		else if(qName.equalsIgnoreCase("ucp"))
		{
			m_objDetails = (m_objDetails != null) ? m_objDetails : new UCPDetails();
			m_bStarted = true;
		}
		
		buffer = new StringBuffer();
	}
	
	// captures the data
	public void characters(char[] ch, int start, int length) throws SAXException {
		buffer.append(ch,start,length);
	}
	
	public void endElement (String uri, String localName,
	String qName) throws SAXException {

		String strValue = (buffer != null && buffer.length() != 0) ? buffer.toString() : "";
		
		if(m_bStarted)
		{
			// If no protocol start tag has been seen, nothing is set, and an element is never
			// passed to a null object.
			m_objDetails.setValue(qName,strValue);
		}
	}
}
