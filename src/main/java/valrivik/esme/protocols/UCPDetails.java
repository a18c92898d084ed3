/*
 * Holds the settings for one UCP ESME link: server address and port, version, oadc, password,
 * opid, TON/NPI values, keep-alive interval, rebind delay, address range and extra parameters.
 * They can be filled two ways: setValue sets one setting by its tag name, and setValues reads a
 * whole database row. toXML writes them back out as a <ucp> block. Every tag that toXML writes is
 * a name setValue accepts, so its output can be read back one tag at a time.
 */
package valrivik.esme.protocols;

import java.sql.ResultSet;

import messaging.common.GWUtil;

import valrivik.esme.ESMEInfo;
import valrivik.esme.IProtocolDetails;

public class UCPDetails implements IProtocolDetails
{
	/**
	 * Stays "3.4" only until setValues runs, because setValues copies the version column even when
	 * that column is NULL.
	 */
	private String m_strVersion = "3.4";
	private String m_strServerIP = null;
	private int m_nServerPort = 0;
	private String m_strOadc = null;
	private String m_strPassword = null;
	private String m_strOPID = null;
	/**
	 * The four TON/NPI fields start at 0, the Java default for int, until a setter runs.
	 */
	private int m_nOTON;
	private int m_nLTON;
	private int m_nONPI;
	private int m_nLNPI;
	private String m_strExtraParams = null;
	/**
	 * These defaults (10 and 60) differ from the 15 and 30 that setValue passes as the second
	 * argument to GWUtil.intVal for the same keys.
	 */
	private int m_nAlivePDUInterval = 10;
	private int m_nReBindDelay = 60;
	private String m_strAddressRange = null;

  public String getTableName()
  {
    return "valrivik_ucp_esme";
  }

	/**
	 * Tag names are matched ignoring case, and an unknown name returns false without changing any
	 * field. A null qName throws NullPointerException. "server-port" goes through
	 * Integer.parseInt, so a non-numeric or null value throws NumberFormatException out of this
	 * method. The TON/NPI, interval and delay keys go through GWUtil.intVal instead.
	 */
	public boolean setValue(String qName, String strValue)
	{
		if (qName.equalsIgnoreCase("oadc"))
		{
			setAddressCodeOriginator(strValue);
		} 
		else if (qName.equalsIgnoreCase("password"))
		{
			setPassword(strValue);
		} 
		else if (qName.equalsIgnoreCase("opid"))
		{
			setOriginatorPID(strValue);
		} 
		else if (qName.equalsIgnoreCase("server-ip"))
		{
			setServerIP(strValue);
		} 
		else if (qName.equalsIgnoreCase("server-port"))
		{
			setServerPort(Integer.parseInt(strValue));
		} 
		else if (qName.equalsIgnoreCase("version"))
		{
			setVersion(strValue);
		} 
		else if (qName.equalsIgnoreCase("extra-params"))
		{
			setExtraParams(strValue);
		} 
		else if (qName.equalsIgnoreCase("oton"))
		{
			setOriginatorTON(GWUtil.intVal(strValue, 0));
		} 
		else if (qName.equalsIgnoreCase("lton"))
		{
			setListAddressTON(GWUtil.intVal(strValue, 0));
		} 
		else if (qName.equalsIgnoreCase("onpi"))
		{
			setOriginatorNPI(GWUtil.intVal(strValue, 0));
		} 
		else if (qName.equalsIgnoreCase("lnpi"))
		{
			setListAddressNPI(GWUtil.intVal(strValue, 0));
		} 
		else if (qName.equalsIgnoreCase("alivepdu-interval"))
		{
			setAlivePDUInterval(GWUtil.intVal(strValue, 15));
		} 
		else if (qName.equalsIgnoreCase("rebind-delay"))
		{
			setReBindDelay(GWUtil.intVal(strValue, 30));
		} 
		else if (qName.equalsIgnoreCase("address-range"))
		{
			setAddressRange(strValue);
		} 
		else
		{
			return false;
		}
		return true;
	}

	/**
	 * Columns are read in this order, and any exception from the first failing column is caught,
	 * printed and turned into false. Fields set before that column keep their new values, so a
	 * false result can leave the object partly updated. Under JDBC, getInt returns 0 for a NULL
	 * column and getString returns null.
	 */
	public boolean setValues(ResultSet rs)
	{
		try
		{
			setVersion(rs.getString("version"));
			setServerIP(rs.getString("server_ip"));
			setServerPort(rs.getInt("server_port"));
			setAddressCodeOriginator(rs.getString("oadc"));
			setPassword(rs.getString("password"));
			setOriginatorPID(rs.getString("opid"));
			// The column name alive_res_interval differs from the "alivepdu-interval" tag name,
			// but both feed the same field.
			setAlivePDUInterval(rs.getInt("alive_res_interval"));
			setReBindDelay(rs.getInt("rebind_delay"));
			setExtraParams(rs.getString("extraparam"));
			setOriginatorTON(rs.getInt("oton"));
			setListAddressTON(rs.getInt("lton"));
			setOriginatorNPI(rs.getInt("onpi"));
			setListAddressNPI(rs.getInt("lnpi"));
			setAddressRange(rs.getString("address_range"));

			return true;
		} 
		catch (Exception sqlex)
		{
			System.out.println("failed to build UCPDetails object from setValues. Exception :" + sqlex.toString());
			sqlex.printStackTrace();
			return false;
		}

	}

  /**
   * Writes one tag per field, each line ending in CRLF. The tag names are the keys setValue
   * expects. Four tags (server-ip, opid, address-range, extra-params) use the addXMLTag overload
   * that takes an extra "" argument.
   */
  public String toXML()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("<ucp>\r\n");
    ESMEInfo.addXMLTag(buf, "version", m_strVersion);
    ESMEInfo.addXMLTag(buf, "server-ip", m_strServerIP, "");
    ESMEInfo.addXMLTag(buf, "server-port", m_nServerPort);
    ESMEInfo.addXMLTag(buf, "oadc", m_strOadc);
    ESMEInfo.addXMLTag(buf, "password", m_strPassword);
    ESMEInfo.addXMLTag(buf, "alivepdu-interval", m_nAlivePDUInterval);
    ESMEInfo.addXMLTag(buf, "opid", m_strOPID, "");
    ESMEInfo.addXMLTag(buf, "rebind-delay", m_nReBindDelay);

    ESMEInfo.addXMLTag(buf, "oton", m_nOTON);
    ESMEInfo.addXMLTag(buf, "lton", m_nLTON);
    ESMEInfo.addXMLTag(buf, "onpi", m_nONPI);
    ESMEInfo.addXMLTag(buf, "lnpi", m_nLNPI);
    ESMEInfo.addXMLTag(buf, "address-range", m_strAddressRange, "");

    ESMEInfo.addXMLTag(buf, "extra-params", m_strExtraParams, "");
    buf.append("</ucp>\r\n");

    return buf.toString();
  }

	//getters and setters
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

	public String getAddressCodeOriginator()
	{
		return m_strOadc;
	}

	public void setAddressCodeOriginator(String m_strOadc)
	{
		this.m_strOadc = m_strOadc;
	}

	public String getPassword()
	{
		return m_strPassword;
	}

	public void setPassword(String m_strPassword)
	{
		this.m_strPassword = m_strPassword;
	}

	public String getOriginatorPID()
	{
		return m_strOPID;
	}

	public void setOriginatorPID(String m_strOPID)
	{
		this.m_strOPID = m_strOPID;
	}

	public int getOriginatorTON()
	{
		return m_nOTON;
	}

	public void setOriginatorTON(int m_nOTON)
	{
		this.m_nOTON = m_nOTON;
	}

	public int getListAddressTON()
	{
		return m_nLTON;
	}

	public void setListAddressTON(int m_nLTON)
	{
		this.m_nLTON = m_nLTON;
	}

	public int getOriginatorNPI()
	{
		return m_nONPI;
	}

	public void setOriginatorNPI(int m_nONPI)
	{
		this.m_nONPI = m_nONPI;
	}

	public int getListAddressNPI()
	{
		return m_nLNPI;
	}

	public void setListAddressNPI(int m_nLNPI)
	{
		this.m_nLNPI = m_nLNPI;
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

	public String getAddressRange()
	{
		return m_strAddressRange;
	}

	public void setAddressRange(String m_strAddressRange)
	{
		this.m_strAddressRange = m_strAddressRange;
	}

}
