/*
 * Holds one endpoint's username, password, MO and MT URLs and extra parameters. setValue sets one
 * of them from a named text value, and setValues fills all five from the current JDBC row. toXML
 * writes them inside an http element whose tag names are the ones setValue reads.
 */
package valrivik.esme.protocols;

import java.net.URLDecoder;
import java.sql.ResultSet;
import java.sql.SQLException;

import messaging.common.GWUtil;

import valrivik.esme.ESMEInfo;
import valrivik.esme.IProtocolDetails;

/** 
* ESME Protocol information.
* 
* Table VALRIVIK_HTTP_ESME
* 		USER_NAME
* 		PASSWORD 
* 		MO_URL
* 		MT_URL 
* 		EXTRAPARAM
*/
public class HTTPDetails implements IProtocolDetails
{
	private String m_strUsr = "";
	private String m_strPwd = "";
	private String m_strMOUrl = "";
	private String m_strMTUrl = "";
	private String m_strExtraParams = "";

	public HTTPDetails()
	{
	}
	
	@Override
	public String getTableName()
	{
		return "valrivik_http_esme";
	}

	@Override
	public boolean setValue(String qName, String strValue)
	{
		// Names match without regard to case, and unknown ones return false. Nothing is caught
		// here: a null qName throws from equalsIgnoreCase, and a malformed percent escape in a URL
		// makes URLDecoder.decode throw out of this method.
		if(qName.equalsIgnoreCase("mo-url"))
			setMOUrl(URLDecoder.decode(strValue));
		else if(qName.equalsIgnoreCase("mt-url"))
			setMTUrl(URLDecoder.decode(strValue));
		else if(qName.equalsIgnoreCase("username"))
			setUsername(strValue);
		else if(qName.equalsIgnoreCase("password"))
			setPassword(strValue);
		else if(qName.equalsIgnoreCase("extra-params"))
			setExtraParams(GWUtil.htmlDecode(strValue));
		else
			return false;
		
		return true;
	}

	@Override
	public boolean setValues(ResultSet rs) 
	{
		try
		{
			// A NULL text column becomes empty and other text is trimmed. On an SQLException the
			// columns already read stay set and false is returned.
			setExtraParams(rs.getString("EXTRAPARAM") == null? "": rs.getString("EXTRAPARAM").trim());
			setMOUrl(rs.getString("MO_URL") == null? "": rs.getString("MO_URL").trim());
			setMTUrl(rs.getString("MT_URL") == null? "": rs.getString("MT_URL").trim());
			setPassword(rs.getString("PASSWORD") == null? "": rs.getString("PASSWORD").trim());
			setUsername(rs.getString("USER_NAME") == null? "": rs.getString("USER_NAME").trim());

			return true;
		}
		catch (SQLException sex)
		{
			sex.printStackTrace();
		}
		return false;
	}
	
	@Override
	public String toXML() 
	{
		StringBuffer buf = new StringBuffer();

		// No CRLF follows the opening or closing tag, so the element's tags run on without line
		// breaks between them.
		buf.append("<http>");
		
		ESMEInfo.addXMLTag(buf, "username", m_strUsr);
		ESMEInfo.addXMLTag(buf, "password", m_strPwd);
		ESMEInfo.addXMLTag(buf, "mo-url", m_strMOUrl, "");
		ESMEInfo.addXMLTag(buf, "mt-url", m_strMTUrl);
		ESMEInfo.addXMLTag(buf, "extra-params", m_strExtraParams, "");

		buf.append("</http>");

		return buf.toString();
	}

	public String getMOUrl() 
	{
		return m_strMOUrl;
	}
	
	public void setMOUrl(String m_strMOUrl) 
	{
		this.m_strMOUrl = m_strMOUrl;
	}	

	public String getMTUrl() 
	{
		return m_strMTUrl;
	}
	
	public void setMTUrl(String m_strMTUrl) 
	{
		this.m_strMTUrl = m_strMTUrl;
	}
	
	public String getUsername() 
	{
		return m_strUsr;
	}
	
	public void setUsername(String m_strUsr) 
	{
		this.m_strUsr = m_strUsr;
	}
	
	public String getPassword() 
	{
		return m_strPwd;
	}
	
	public void setPassword(String m_strPwd) 
	{
		this.m_strPwd = m_strPwd;
	}

	public String getExtraParams() 
	{
		return m_strExtraParams;
	}
	
	public void setExtraParams(String m_strExtraParams) 
	{
		this.m_strExtraParams = m_strExtraParams;
	}
}
