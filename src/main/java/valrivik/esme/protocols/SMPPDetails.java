/*
 * Holds one endpoint's bind settings: system id, password, system type, address range, server IP
 * and port, version, extra parameters, keep-alive interval, rebind delay, and six numbering
 * integers named TON, STON, DTON, NPI, SNPI and DNPI. setValue sets one field from a named text
 * value, and setValues copies all sixteen fields from the current JDBC row. toXML writes all
 * sixteen inside an smpp element using the same tag names setValue reads. The only state is the
 * instance fields, and calls may come in any order.
 */
package valrivik.esme.protocols;

import java.sql.ResultSet;
import java.sql.SQLException;

import messaging.common.GWUtil;

import valrivik.esme.ESMEInfo;
import valrivik.esme.IProtocolDetails;

/** 
* ESME Protocol Information
* 
* Database table VALRIVIK_SMPP_ESME
* 		SYSTEM_ID
* 		PASSWORD 
* 		SYSTEM_TYPE 
* 		ADDRESS_RANGE
* 		SERVER_IP 
* 		SERVER_PORT
* 		EXTRAPARAM 
* 		ALIVE_RES_INTERVAL 
* 		REBIND_DELAY
* 		VERSION
* 		SNPI
* 		DNPI
* 		STON
* 		DTON 
* 		TON 
* 		NPI
*/
public class SMPPDetails implements IProtocolDetails
{
	/**
	 * The text fields other than the version start as null, not empty, until setValue or setValues
	 * assigns them. setValues never leaves them null, because it turns NULL columns into empty
	 * strings. The six numbering fields start at 0.
	 */
	private String m_strVersion = "3.4";
	private String m_strServerIP = null;
	private int	m_nServerPort = 0;
	private String	m_strSystemId = null;		
	private String	m_strPassword = null;		
	private String	m_strSystemType = null;		
	private String	m_strAddressRange = null;
	private int	m_nTON;
	private int	m_nDTON;
	private int	m_nSTON;
	private int	m_nNPI;
	private int	m_nDNPI;
	private int	m_nSNPI;
	private String	m_strExtraParams = null;
	private int	m_nAlivePDUInterval = 10;
	private int m_nReBindDelay = 60;
	
	public SMPPDetails()
	{
	}

	@Override
	public String getTableName()
	{
		return "valrivik_smpp_esme";
	}

	@Override
	public boolean setValue(String qName, String strValue)
	{
		// Names match without regard to case; an unknown name returns false and changes nothing.
		// No exception is caught, so a null qName throws to the caller. Integers go through
		// GWUtil.intVal with a fallback of 0 for the port and the six numbering fields, 15 for the
		// alive interval and 30 for the rebind delay, while those two fields start at 10 and 60.
		if(qName.equalsIgnoreCase("system-id"))
			setSystemId(strValue);
		else if(qName.equalsIgnoreCase("password"))
			setPassword(strValue);
		else if(qName.equalsIgnoreCase("system-type"))
			setSystemType(strValue);
		else if(qName.equalsIgnoreCase("address-range"))
			setAddressRange(strValue);
		else if(qName.equalsIgnoreCase("server-ip"))
			setServerIP(strValue);
		else if(qName.equalsIgnoreCase("server-port"))
			setServerPort(GWUtil.intVal(strValue, 0));
		else if(qName.equalsIgnoreCase("version"))
			setVersion(strValue);
		else if(qName.equalsIgnoreCase("extra-params"))
			setExtraParams(GWUtil.htmlDecode(strValue));
		else if(qName.equalsIgnoreCase("ton"))
			setTON(GWUtil.intVal(strValue, 0));
		else if(qName.equalsIgnoreCase("dton"))
			setDTON(GWUtil.intVal(strValue, 0));
		else if(qName.equalsIgnoreCase("ston"))
			setSTON(GWUtil.intVal(strValue, 0));
		else if(qName.equalsIgnoreCase("npi"))
			setNPI(GWUtil.intVal(strValue, 0));
		else if(qName.equalsIgnoreCase("snpi"))
			setSNPI(GWUtil.intVal(strValue, 0));
		else if(qName.equalsIgnoreCase("dnpi"))
			setDNPI(GWUtil.intVal(strValue, 0));
		else if(qName.equalsIgnoreCase("alivepdu-interval"))
			setAlivePDUInterval(GWUtil.intVal(strValue, 15));
		else if(qName.equalsIgnoreCase("rebind-delay"))
			setReBindDelay(GWUtil.intVal(strValue, 30));
		else 
			return false;

		return true;
	}

	@Override
	public boolean setValues(ResultSet rs) 
	{
		try
		{
			// Columns are applied in this order. If one is missing, the SQLException skips the
			// rest, leaving the earlier ones set, and false is returned. A NULL text column
			// becomes empty and other text is trimmed.
			setVersion(rs.getString("VERSION") == null? "": rs.getString("VERSION").trim());
			setServerIP(rs.getString("SERVER_IP") == null? "": rs.getString("SERVER_IP").trim());
			// getInt gives 0 for SQL NULL, so a NULL numeric column here or below stores 0 rather
			// than any field default.
			setServerPort(rs.getInt("SERVER_PORT"));
			setSystemId(rs.getString("SYSTEM_ID") == null? "": rs.getString("SYSTEM_ID").trim());
			setPassword(rs.getString("PASSWORD") == null? "": rs.getString("PASSWORD").trim());
			setSystemType(rs.getString("SYSTEM_TYPE") == null? "": rs.getString("SYSTEM_TYPE").trim());
			setAddressRange(rs.getString("ADDRESS_RANGE") == null? "": rs.getString("ADDRESS_RANGE").trim());
			setAlivePDUInterval(rs.getInt("ALIVE_RES_INTERVAL"));
			setReBindDelay(rs.getInt("REBIND_DELAY"));
			setExtraParams(rs.getString("EXTRAPARAM") == null? "": rs.getString("EXTRAPARAM").trim());
			setTON(rs.getInt("TON"));
			setDTON(rs.getInt("DTON"));
			setSTON(rs.getInt("STON"));
			setNPI(rs.getInt("NPI"));
			setDNPI(rs.getInt("DNPI"));
			setSNPI(rs.getInt("SNPI"));

			return true;
		}
		catch (SQLException sqlex)
		{
			sqlex.printStackTrace();
		}
		return false;
	}

	@Override
	public String toXML() 
	{
		StringBuffer buf = new StringBuffer();

		// Lines end in CRLF. The tag order differs from setValues: the alive interval comes
		// between system type and address range. system-type, address-range and extra-params use
		// the four-argument addXMLTag with an empty string.
		buf.append("<smpp>\r\n");

		ESMEInfo.addXMLTag(buf, "version", m_strVersion);
		ESMEInfo.addXMLTag(buf, "server-ip", m_strServerIP);
		ESMEInfo.addXMLTag(buf, "server-port", m_nServerPort);
		ESMEInfo.addXMLTag(buf, "system-id", m_strSystemId);
		ESMEInfo.addXMLTag(buf, "password", m_strPassword);
		ESMEInfo.addXMLTag(buf, "system-type", m_strSystemType, "");
		ESMEInfo.addXMLTag(buf, "alivepdu-interval", m_nAlivePDUInterval);
		ESMEInfo.addXMLTag(buf, "address-range", m_strAddressRange, "");
		ESMEInfo.addXMLTag(buf, "rebind-delay", m_nReBindDelay);
		ESMEInfo.addXMLTag(buf, "npi", m_nNPI);
		ESMEInfo.addXMLTag(buf, "ton", m_nTON);
		ESMEInfo.addXMLTag(buf, "snpi", m_nSNPI);
		ESMEInfo.addXMLTag(buf, "ston", m_nSTON);
		ESMEInfo.addXMLTag(buf, "dnpi", m_nDNPI);
		ESMEInfo.addXMLTag(buf, "dton", m_nDTON);
		ESMEInfo.addXMLTag(buf, "extra-params", m_strExtraParams, "");

		buf.append("</smpp>\r\n");

		return buf.toString();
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
	
	public String getSystemId() 
	{
		return m_strSystemId;
	}
	
	public void setSystemId(String m_strSystemId) 
	{
		this.m_strSystemId = m_strSystemId;
	}
	
	public String getPassword() 
	{
		return m_strPassword;
	}
	
	public void setPassword(String m_strPassword) 
	{
		this.m_strPassword = m_strPassword;
	}
	
	public String getSystemType() 
	{
		return m_strSystemType;
	}
	
	public void setSystemType(String m_strSystemType) 
	{
		this.m_strSystemType = m_strSystemType;
	}
	
	public String getAddressRange() 
	{
		return m_strAddressRange;
	}
	
	public void setAddressRange(String m_strAddressRange) 
	{
		this.m_strAddressRange = m_strAddressRange;
	}
	
	public int getTON() 
	{
		return m_nTON;
	}
	
	public void setTON(int m_nTON) 
	{
		this.m_nTON = m_nTON;
	}
	
	public int getDTON() 
	{
		return m_nDTON;
	}
	
	public void setDTON(int m_nDTON) 
	{
		this.m_nDTON = m_nDTON;
	}
	
	public int getSTON() 
	{
		return m_nSTON;
	}
	
	public void setSTON(int m_nSTON) 
	{
		this.m_nSTON = m_nSTON;
	}
	
	public int getNPI() 
	{
		return m_nNPI;
	}
	
	public void setNPI(int m_nNPI) 
	{
		this.m_nNPI = m_nNPI;
	}
	
	public int getDNPI() 
	{
		return m_nDNPI;
	}
	
	public void setDNPI(int m_nDNPI) 
	{
		this.m_nDNPI = m_nDNPI;
	}

	public int getSNPI() 
	{
		return m_nSNPI;
	}
	
	public void setSNPI(int m_nSNPI) 
	{
		this.m_nSNPI = m_nSNPI;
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
	
	public void setReBindDelay(int m_nReBindDelay)
	{
		this.m_nReBindDelay = m_nReBindDelay;
	}
}
