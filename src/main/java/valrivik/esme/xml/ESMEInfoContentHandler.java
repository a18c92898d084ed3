/*
 * Builds a list of ESMEInfo objects from an esmes/esme document, where each esme may hold one
 * protocol block tagged smpp, cimd, http, uap or ucp. startElement creates the current ESMEInfo or
 * a protocol-details object of the matching class and raises a flag for it. endElement uses those
 * flags to route each child element's name and text. Children inside a protocol block go to the
 * details object, and other children of esme go to the ESMEInfo. A closing protocol tag attaches
 * the details to the current ESMEInfo, and a closing esme tag adds that ESMEInfo to the list and
 * clears it.
 */
package valrivik.esme.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import valrivik.esme.ESMEInfo;
import valrivik.esme.IProtocolDetails;
import valrivik.esme.protocols.CIMDDetails;
import valrivik.esme.protocols.HTTPDetails;
import valrivik.esme.protocols.SMPPDetails;
import valrivik.esme.protocols.UAPDetails;
import valrivik.esme.protocols.UCPDetails;

public class ESMEInfoContentHandler extends DefaultHandler
{
	/**
	 * Starts empty and is replaced by a fresh list at each esmes start tag. getList hands out this
	 * same list, not a copy.
	 */
	ArrayList	list = new ArrayList();
	ESMEInfo m_objESMEInfo = null;
	boolean		m_bESMEStarted = false;
	
	IProtocolDetails	m_objDetails = null;
	
	String name = "";
	StringBuffer buffer = new StringBuffer();
	
	boolean		m_bProtocolStarted = false;
	
	public ArrayList getList()
	{
		return list;
	}
	public ESMEInfo[] getESMEInfo()
	{
		if(list != null && list.size() > 0)
		{
			return (ESMEInfo[])list.toArray(new ESMEInfo[1]);
		}
		
		return null;
	}

	/**
	 * Any protocol start tag replaces this object with a new one of the matching class.
	 */
	public ESMEInfoContentHandler(IProtocolDetails objDetails)
	{
		m_objDetails = objDetails;
	}
	public ESMEInfoContentHandler()
	{
	}
	
	public void startElement (String uri, String localName, String qName, Attributes attributes)
			throws SAXException
	{
		if(qName.equalsIgnoreCase("esmes"))
		{
			list = new ArrayList();
		} 
		else if(qName.equalsIgnoreCase("esme"))
		{
			m_objESMEInfo = new ESMEInfo();
			// Together with m_bProtocolStarted, this picks the target of each child value in
			// endElement.
			m_bESMEStarted = true;
		}
		else if(qName.equalsIgnoreCase("smpp"))
		{
			m_objDetails = new SMPPDetails();
			m_bProtocolStarted = true;
		}
		else if(qName.equalsIgnoreCase("cimd"))
		{
			m_objDetails = new CIMDDetails();
			m_bProtocolStarted = true;
		}
		else if(qName.equalsIgnoreCase("http"))
		{
			m_objDetails = new HTTPDetails();
			m_bProtocolStarted = true;
		}
		else if(qName.equalsIgnoreCase("uap"))
		{
			m_objDetails = new UAPDetails();
			m_bProtocolStarted = true;
		}
		else if(qName.equalsIgnoreCase("ucp"))
		{
			m_objDetails = new UCPDetails();
			m_bProtocolStarted = true;
		}

		// Cleared at every start tag, so an end tag sees the text since the most recent start tag.
		buffer = new StringBuffer();
	}
	
	// captures the data
	public void characters(char[] ch, int start, int length) throws SAXException {
		buffer.append(ch,start,length);
	}
	
	public void endElement (String uri, String localName,
	String qName) throws SAXException {

		String strValue = (buffer != null && buffer.length() != 0) ? buffer.toString() : "";
		
		if(qName.equalsIgnoreCase("esmes"))
		{}
		else if(qName.equalsIgnoreCase("esme"))
		{
			// Nulling the current entry means a protocol tag outside an esme element fails on the
			// null reference when it closes.
			list.add(m_objESMEInfo);
			m_bESMEStarted = false;
			m_objESMEInfo = null;
		}
		else if(qName.equalsIgnoreCase("smpp")
				|| qName.equalsIgnoreCase("cimd")
				|| qName.equalsIgnoreCase("http")
				|| qName.equalsIgnoreCase("uap")
				|| qName.equalsIgnoreCase("ucp"))
		{
			m_objESMEInfo.setProtocolDetails(m_objDetails);
			// From here until the next protocol tag, child values go to the ESMEInfo again.
			m_bProtocolStarted = false;
		}
		else
		{
			try
			{
				// Elements outside any esme are ignored. Inside one, the protocol flag decides
				// between the details object and the ESMEInfo.
				if(m_bESMEStarted)
				{
					if(m_bProtocolStarted)
					{
						m_objDetails.setValue(qName,strValue);
					}
					else
					{
						m_objESMEInfo.setValue(qName,strValue);
					}
				}
			}
			catch(Exception ex)
			{
				// Failures from setValue are turned into a SAXException with the message text,
				// which ends the parse.
				throw new SAXException(ex.toString());
			}
		}
	}
}
