/*
 * Holds one endpoint's settings: account name, password, system type, server IP and port, version
 * string, extra parameters, keep-alive interval and rebind delay. setValue applies one named text
 * value, and setValues copies all nine fields from the current JDBC row. toXML writes them inside
 * a uap element with the same tag names setValue reads, including the unhyphenated accountname and
 * systemtype. The only state is the instance fields, and later calls overwrite earlier ones.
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
* Table VALRIVIK_UAP_ESME
* 		ACCOUNT_NAME
* 		PASSWORD
* 		SYSTEM_TYPE
* 		SERVER_IP
* 		SERVER_PORT
* 		VERSION
* 		EXTRAPARAM
* 		ALIVE_RES_INTERVAL
* 		REBIND_DELAY
*/
public class UAPDetails implements IProtocolDetails
{
	/**
	 * Text fields start as empty strings and numbers at 0, 10 and 60; setValues overwrites all of
	 * them.
	 */
	private String m_strVersion = "0X10";
	private String m_strServerIP = "";
	private int	m_nServerPort = 0;
	private String m_strAccountName = "";
	private String	m_strPassword = "";		
	private String	m_strSystemType = "";
	private String	m_strExtraParams = "";		
	private int	m_nAlivePDUInterval = 10;
	private int m_nReBindDelay = 60;
	
	@Override
	public String getTableName()
	{
		return "valrivik_uap_esme";
	}
	
	@Override
	public boolean setValue(String qName, String strValue)
	{
		try
		{
			// Names match without regard to case; accountname and systemtype have no hyphen, while
			// the other multi-word names do. Unknown names return false. Integers go through
			// GWUtil.intVal with fallbacks of 0 for the port, 10 for the interval and 15000 for
			// the rebind delay.
			if(qName.equalsIgnoreCase("accountname"))
				setAccountName(strValue);
			else if(qName.equalsIgnoreCase("password"))
				setPassword(strValue);
			else if(qName.equalsIgnoreCase("systemtype"))
				setSystemType(strValue);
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
			// Any exception, including a null qName failing in equalsIgnoreCase, is printed and
			// the call returns false.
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
	
	public String getAccountName() {
		return m_strAccountName;
	}

	public void setAccountName(String accountName) {
		this.m_strAccountName = accountName;
	}

	public String getSystemType() {
		return m_strSystemType;
	}

	public void setSystemType(String systemType) {
		this.m_strSystemType = systemType;
	}

	@Override
	public boolean setValues(ResultSet rs)
	{
		try
		{
			// A NULL text column becomes empty and other text is trimmed. A missing column throws
			// SQLException, which stops the sequence with the earlier columns already applied, and
			// the method returns false.
			setVersion(rs.getString("VERSION") == null? "": rs.getString("VERSION").trim());
			setExtraParams(rs.getString("EXTRAPARAM") == null? "": rs.getString("EXTRAPARAM").trim());
			setPassword(rs.getString("PASSWORD") == null? "": rs.getString("PASSWORD").trim());
			setServerIP(rs.getString("SERVER_IP") == null? "": rs.getString("SERVER_IP").trim());
			setAccountName(rs.getString("ACCOUNT_NAME") == null? "": rs.getString("ACCOUNT_NAME").trim());
			setSystemType(rs.getString("SYSTEM_TYPE") == null? "": rs.getString("SYSTEM_TYPE").trim());
			// getInt returns 0 for SQL NULL, so a NULL interval, delay or port stores 0.
			setAlivePDUInterval(rs.getInt("ALIVE_RES_INTERVAL"));
			setReBindDelay(rs.getInt("REBIND_DELAY"));
			setServerPort(rs.getInt("SERVER_PORT"));
			
			return true;
		}
		catch (SQLException se)
		{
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
		buf.append("<uap>\r\n");
		
		ESMEInfo.addXMLTag(buf, "version", m_strVersion);
		ESMEInfo.addXMLTag(buf, "server-ip", m_strServerIP);
		ESMEInfo.addXMLTag(buf, "server-port", m_nServerPort);
		ESMEInfo.addXMLTag(buf, "accountname", m_strAccountName);
		ESMEInfo.addXMLTag(buf, "password", m_strPassword);
		ESMEInfo.addXMLTag(buf, "systemtype", m_strSystemType);
		ESMEInfo.addXMLTag(buf, "alivepdu-interval", m_nAlivePDUInterval);
		ESMEInfo.addXMLTag(buf, "rebind-delay", m_nReBindDelay);
		ESMEInfo.addXMLTag(buf, "extra-params", m_strExtraParams, "");

		buf.append("</uap>\r\n");

		return buf.toString();
	}
}
