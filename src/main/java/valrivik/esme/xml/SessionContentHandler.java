/*
 * Builds SessionInfo objects from an esme-sessions/esme-session document using SAX callbacks.
 * startElement creates the list or the current session and resets the text builder. characters
 * appends text, and endElement either adds the finished session to the list or passes a child
 * element's name and text to the current session's setValue. After parsing, getESMESessionInfo
 * returns the collected sessions as an array.
 */
package valrivik.esme.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import valrivik.esme.SessionInfo;

public class SessionContentHandler extends DefaultHandler
{
    /**
     * Null until an esme-sessions start tag is seen, so an esme-session end tag with no enclosing
     * esme-sessions fails on add.
     */
    private ArrayList<SessionInfo>	m_listSession = null;
    private StringBuilder			m_strBuilder = new StringBuilder();
    private SessionInfo				m_objSession = null;

    /**
     * Used to get the ESME Session Details
     */
    public SessionInfo[] getESMESessionInfo()
    {
        // Returns null instead of an empty array when nothing was parsed.
        if(m_listSession != null && m_listSession.size() > 0)
        {
            // Return as an Array
            return m_listSession.toArray(new SessionInfo[1]);
        }
        return null;
    }

    public void startElement (String uri, String localName, String qName, Attributes attributes)
        throws SAXException
    {
        if(qName.equalsIgnoreCase("esme-sessions"))
        {
        // Create a List
            m_listSession = new ArrayList<SessionInfo>();
        } 
        else if(qName.equalsIgnoreCase("esme-session"))
        {
            m_objSession = new SessionInfo();
        }
        // Reset at every start tag, so an end tag sees only the text since the latest start tag.
        m_strBuilder = new StringBuilder();
    }

    public void endElement(String uri, String localName, String qName)
        throws SAXException
    {
        String strValue = (m_strBuilder != null && m_strBuilder.length() != 0) ? m_strBuilder.toString() : "";
        
        if(qName.equalsIgnoreCase("esme-sessions"))
        {
                // Nothing Here
        } 
        else if (qName.equalsIgnoreCase("esme-session"))
        {
            m_listSession.add(m_objSession);
        }
        else
        {
            // Child elements before the first esme-session are skipped.
            if(m_objSession != null)
            {
                m_objSession.setValue(qName, strValue);
            }
        }
    }

    public void characters(char[] ch, int start, int length)
        throws SAXException
    {
        m_strBuilder.append(ch,start,length);
    }
}
