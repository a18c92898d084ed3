/*
 * Holds one endpoint's settings (username, password, server IP and port, version string, extra
 * parameters, keep-alive interval and rebind delay) and moves them between three forms. setValue
 * fills one field from a named text value, and setValues fills every field from the current row of
 * a JDBC ResultSet. toXML writes all eight fields inside a cimd element, using the same tag names
 * setValue accepts. The only state is the instance fields, so calls can come in any order and
 * later ones overwrite earlier ones.
 */
package valrivik.esme.protocols;

import java.sql.ResultSet;
import java.sql.SQLException;

import messaging.common.GWUtil;

import valrivik.esme.ESMEInfo;
import valrivik.esme.IProtocolDetails;

/** 
* ESME Protocol Information.
* 
* Table VALRIVIK_CIMD_ESME
* 		USER_NAME 
* 		PASSWORD
* 		SERVER_IP
* 		SERVER_PORT
* 		VERSION
* 		EXTRAPARAM
* 		ALIVE_RES_INTERVAL
* 		REBIND_DELAY
*/
public class CIMDDetails implements IProtocolDetails
{
	/**
	 * These defaults hold only until setValue replaces a field or setValues replaces all eight.
	 */
	private String m_strVersion = "5.0";
	private String m_strServerIP = "";
	private int	m_nServerPort = 0;
	private String	m_strUsername = "";		
	private String	m_strPassword = "";		
	private String	m_strExtraParams = "";		
	private int	m_nAlivePDUInterval = 10;
	private int m_nReBindDelay = 60;
	
	@Override
	public String getTableName()
	{
		return "valrivik_cimd_esme";
	}
	
	@Override
	public boolean setValue(String qName, String strValue)
	{
		try
		{
			// Names match without regard to case, and an unknown name returns false without
			// changing any field. Integers go through GWUtil.intVal with a fallback per field: 0
			// for the port, 10 for the interval and 15000 for the rebind delay, whose field starts
			// at 60.
			if(qName.equalsIgnoreCase("username"))
				setUsername(strValue);
			else if(qName.equalsIgnoreCase("password"))
				setPassword(strValue);
			else if(qName.equalsIgnoreCase("server-ip"))
				setServerIP(strValue);
			else if(qName.equalsIgnoreCase("server-port"))
				setServerPort(GWUtil.intVal(strValue, 0));
			else if(qName.equalsIgnoreCase("version"))
				setVersion(strValue);
			else if(qName.equalsIgnoreCase("extra-params"))
				setExtraParams(GWUtil.htmlDecode(strValue));
			else if(qName.equalsIgnoreCase("alivepdu-interval"))
				setAlivePDUInterval(GWUtil.intVal(strValue, 10));
			else if(qName.equalsIgnoreCase("rebind-delay"))
				setReBindDelay(GWUtil.intVal(strValue,15000));
			else
				return false;
	
			return true;
		}
		catch (Exception ex) 
		{
			// Any exception, including a null qName failing in equalsIgnoreCase, is printed here
			// and the call returns false.
			ex.printStackTrace();
		}	
		return false;
	}
	
	public String getVersion() 
	{
		return m_strVersion;
	}
	
	public void setVersion(String m_strVersion) 
	{
		this.m_strVersion = m_strVersion;
	}
	
	public String getServerIP() 
	{
		return m_strServerIP;
	}
	
	public void setServerIP(String m_strServerIP) 
	{
		this.m_strServerIP = m_strServerIP;
	}
	
	public int getServerPort() 
	{
		return m_nServerPort;
	}
	
	public void setServerPort(int m_nServerPort) 
	{
		this.m_nServerPort = m_nServerPort;
	}
	
	public String getUsername() 
	{
		return m_strUsername;
	}
	
	public void setUsername(String m_strUsername) 
	{
		this.m_strUsername = m_strUsername;
	}
	
	public String getPassword() 
	{
		return m_strPassword;
	}
	
	public void setPassword(String m_strPassword) 
	{
		this.m_strPassword = m_strPassword;
	}

	public String getExtraParams() 
	{
		return m_strExtraParams;
	}

	public void setExtraParams(String m_strExtraParams) 
	{
		this.m_strExtraParams = m_strExtraParams;
	}

	public int getAlivePDUInterval() 
	{
		return m_nAlivePDUInterval;
	}
	
	public void setAlivePDUInterval(int m_nAlivePDUInterval) 
	{
		this.m_nAlivePDUInterval = m_nAlivePDUInterval;
	}

	public int getReBindDelay()
	{
		return m_nReBindDelay;
	}
	
	public void setReBindDelay(int nVal)
	{
		m_nReBindDelay = nVal;
	}

	@Override
	public boolean setValues(ResultSet rs) 
	{
		try
		{
			// A NULL text column becomes an empty string and other text is trimmed; each column is
			// read twice, once for the null check and once for the value.
			setVersion(rs.getString("VERSION") == null? "": rs.getString("VERSION").trim());
			setExtraParams(rs.getString("EXTRAPARAM") == null? "": rs.getString("EXTRAPARAM").trim());
			setPassword(rs.getString("PASSWORD") == null? "": rs.getString("PASSWORD").trim());
			setServerIP(rs.getString("SERVER_IP") == null? "": rs.getString("SERVER_IP").trim());
			setUsername(rs.getString("USER_NAME") == null? "": rs.getString("USER_NAME").trim());
			// getInt returns 0 for SQL NULL, so a NULL interval, delay or port stores 0 rather
			// than keeping 10 or 60.
			setAlivePDUInterval(rs.getInt("ALIVE_RES_INTERVAL"));
			setReBindDelay(rs.getInt("REBIND_DELAY"));
			setServerPort(rs.getInt("SERVER_PORT"));

			return true;
		}
		catch (SQLException se)
		{
			// A missing column stops the sequence at that column, leaving the columns before it
			// already applied, and the method returns false.
			se.printStackTrace();
		}
		return false;
	}

	@Override
	public String toXML() 
	{
		StringBuffer buf = new StringBuffer();

		// The opening and closing tags end in CRLF; only extra-params uses the four-argument
		// addXMLTag with an empty string.
		buf.append("<cimd>\r\n");
		
		ESMEInfo.addXMLTag(buf, "version", m_strVersion);
		ESMEInfo.addXMLTag(buf, "server-ip", m_strServerIP);
		ESMEInfo.addXMLTag(buf, "server-port", m_nServerPort);
		ESMEInfo.addXMLTag(buf, "username", m_strUsername);
		ESMEInfo.addXMLTag(buf, "password", m_strPassword);
		ESMEInfo.addXMLTag(buf, "alivepdu-interval", m_nAlivePDUInterval);
		ESMEInfo.addXMLTag(buf, "rebind-delay", m_nReBindDelay);
		ESMEInfo.addXMLTag(buf, "extra-params", m_strExtraParams, "");

		buf.append("</cimd>\r\n");

		return buf.toString();
	}
}
