/*
 * Reads a status report of live ESME connections from an esme-details/esme document into
 * LiveEsmeInfo objects, which callers get through getStatus. Each esme start tag creates a new
 * LiveEsmeInfo, and each esme end tag adds it to the list. Every other element's text is stored
 * into a field of the current object, chosen by a case-insensitive match on the tag name. Tags
 * that match no field are ignored, as is anything before the first esme.
 */
package valrivik.esme.xml;

import java.util.ArrayList;

import messaging.common.GWUtil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import valrivik.esme.LiveEsmeInfo;

public class VALRIVIKInfoContentHandler extends DefaultHandler
{
	/**
	 * Replaced by a new list at each esme-details start tag, so an earlier partial result is
	 * discarded.
	 */
	ArrayList	list = new ArrayList();
	LiveEsmeInfo obj = null;
	StringBuffer buffer = new StringBuffer();
	
	public void startElement (String uri, String localName, String qName, Attributes attributes)
			throws SAXException
	{
		if(qName.equalsIgnoreCase("esme-details"))
		{
			list = new ArrayList();
		} 
		else if(qName.equalsIgnoreCase("esme"))
		{
			obj = new LiveEsmeInfo();
		}

		// Cleared at every start tag, so the value at an end tag is the text since the most recent
		// start tag.
		buffer = new StringBuffer();
	}
	
	// captures the data
	public void characters(char[] ch, int start, int length) throws SAXException {
		buffer.append(ch,start,length);
	}
	
	public void endElement (String uri, String localName,
	String qName) throws SAXException {

		String strValue = (buffer != null && buffer.length() != 0) ? buffer.toString() : "";
		
		if(qName.equalsIgnoreCase("esme-details"))
		{
		}
		else if(qName.equalsIgnoreCase("esme"))
		{
			// The current object is not cleared here, so a field tag after this end tag but before
			// the next esme still writes into the entry already added.
			list.add(obj);
		}
		else
		{
			if(obj != null)
			{
				// Counts go through GWUtil.intVal with 0 as the second argument. inq, outq, mo and
				// mt use Long.parseLong, which throws NumberFormatException on empty or
				// non-numeric text and aborts the parse. max-reached is true only for the text
				// true in any letter case. Time-like fields are kept as raw strings.
				if(qName.equalsIgnoreCase("id"))
					obj.m_esmeid = GWUtil.intVal(strValue,0);
				else
				if(qName.equalsIgnoreCase("session-id"))
					obj.m_sessionid = GWUtil.intVal(strValue,0);
				else
				if(qName.equalsIgnoreCase("short-code"))
					obj.m_shortcode = strValue;
				else
				if(qName.equalsIgnoreCase("bind-mode"))
					obj.m_bindmode = GWUtil.intVal(strValue,0);
				else
				if(qName.equalsIgnoreCase("status"))
					obj.m_status = GWUtil.intVal(strValue,0);
				else
				if(qName.equalsIgnoreCase("inq"))
					obj.m_inq = Long.parseLong(strValue);
				else
				if(qName.equalsIgnoreCase("outq"))
					obj.m_outq = Long.parseLong(strValue);
				else
				if(qName.equalsIgnoreCase("mo"))
					obj.m_mo = Long.parseLong(strValue);
				else
				if(qName.equalsIgnoreCase("mt"))
					obj.m_mt = Long.parseLong(strValue);
				else
				if(qName.equalsIgnoreCase("last-mo"))
					obj.m_lastMO = strValue;
				else
				if(qName.equalsIgnoreCase("last-mt"))
					obj.m_lastMT = strValue;
				else
				if(qName.equalsIgnoreCase("max-reached"))
					obj.m_max = new Boolean(strValue);
				else
				if(qName.equalsIgnoreCase("up-time"))
					obj.m_uptime = strValue;
				else
				if(qName.equalsIgnoreCase("start-time"))
					obj.m_starttime = strValue;
				else
				if(qName.equalsIgnoreCase("disconnects"))
					obj.m_disconnect = GWUtil.intVal(strValue,0);
				else
				if(qName.equalsIgnoreCase("updated-on"))
					obj.m_updated_on = strValue;
				else
				if(qName.equalsIgnoreCase("instance"))
					obj.m_instance = GWUtil.intVal(strValue, 0);
			}
		}
	}

	public LiveEsmeInfo[] getStatus()
	{
		if(list != null && list.size() > 0)
		{
			// A one-slot array is enough, because toArray allocates a correctly sized one when the
			// list holds more entries.
			return (LiveEsmeInfo[])list.toArray(new LiveEsmeInfo[1]);
		}
		
		return null;
	}
}
