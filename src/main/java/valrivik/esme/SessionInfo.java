/*
 * Holds one ESME session record: ids, status, timestamps, instance numbers, bind type and the
 * server IP, port, system id, password, system type and address range. It is filled either tag by
 * tag from XML through setValue or all at once from a JDBC row through setValues. toXML writes it
 * out as an esme-session element whose tag names are the ones setValue accepts, so its output can
 * be read back field by field. extraparam is URL-encoded in the XML form and decoded on the way
 * in, so the field keeps plain text.
 */
package valrivik.esme;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.SQLException;

import messaging.common.GWUtil;

public class SessionInfo
{
	/**
	 * Bind type codes; a new object starts as ESME_BIND_TYPE_TRX.
	 */
	public static final int ESME_BIND_TYPE_RX = 1;
	public static final int ESME_BIND_TYPE_TX = 2;
	public static final int ESME_BIND_TYPE_TRX = 9;

	private int m_nEsmeId = 0;
	private int m_nSessionId = 0;
	private String m_strProtocol = "";
	private int m_nSessionStatus = 0;
	private String m_strCreatedOn = "";
	private String m_strUpdatedOn = "";
	private int m_nInstanceId = 0;
	private int m_nCurInstance = 0;
	private String m_strExtraParams = "";
	private String serverIP = "";
	private int serverPort = 0;
	private String sysID = "";
	private String password = "";
	private String sysType = "";
	private String addrRange = "";

	private int m_nBindType = ESME_BIND_TYPE_TRX;


	/**
	 * Compares qName without regard to case, so "ADDRRANGE" also matches addrRange; an unknown
	 * name changes nothing. Returns true even when an exception, such as one from a null qName or
	 * a malformed extraparam escape, is caught and printed.
	 */
	public boolean setValue(String qName, String strValue)
	{
		try
		{
			// Numeric tags pass GWUtil.intVal a second argument that differs by tag: -1 for
			// esme-id and session-id, 0 for session-status, instance-id and cur-instance,
			// ESME_BIND_TYPE_TRX for bind-type, and 9 for serverport.
			if (qName.equalsIgnoreCase("esme-id"))
				this.setEsmeId(GWUtil.intVal(strValue, -1));
			else if (qName.equalsIgnoreCase("session-id"))
				this.setSessionId(GWUtil.intVal(strValue, -1));
			else if (qName.equalsIgnoreCase("protocol"))
				this.setProtocol(strValue);
			else if (qName.equalsIgnoreCase("session-status"))
				this.setSessionStatus(GWUtil.intVal(strValue, 0));
			else if (qName.equalsIgnoreCase("created-on"))
				this.setCreatedOn(strValue);
			else if (qName.equalsIgnoreCase("updated-on"))
				this.setUpdatedOn(strValue);
			else if (qName.equalsIgnoreCase("extraparam"))
				this.setExtraparam(URLDecoder.decode(strValue, "UTF-8"));
			else if (qName.equalsIgnoreCase("instance-id"))
				this.setInstanceId(GWUtil.intVal(strValue, 0));
			else if (qName.equalsIgnoreCase("cur-instance"))
				this.setCurInstance(GWUtil.intVal(strValue, 0));
			else if (qName.equalsIgnoreCase("bind-type"))
				this.setBindType(GWUtil.intVal(strValue, ESME_BIND_TYPE_TRX));
			else if (qName.equalsIgnoreCase("serverip"))
				this.setServerIP(strValue);
			else if (qName.equalsIgnoreCase("serverport"))
				this.setServerPort(GWUtil.intVal(strValue, 9));
			else if (qName.equalsIgnoreCase("password"))
				this.setPassword(strValue);
			else if (qName.equalsIgnoreCase("systemid"))
				this.setSysID(strValue);
			else if (qName.equalsIgnoreCase("sys-type"))
				this.setSysType(strValue);
			else if (qName.equalsIgnoreCase("addrRange"))
				this.setAddrRange(strValue);
			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return true;
	}

	/**
	 * Reads the row the cursor is on without moving it, so the caller must have called next first;
	 * on an SQLException it returns false, and fields set before the failing column keep their new
	 * values.
	 */
	public boolean setValues(ResultSet rs)
	{
		try
		{
			// Integer columns follow JDBC getInt, so a SQL NULL becomes 0.
			this.setEsmeId(rs.getInt("esme_id"));
			this.setSessionId(rs.getInt("session_id"));
			// protocol, extraparam, system_id, system_type and address_range become "" when null
			// and are trimmed otherwise, so " ab " is stored as "ab"; created_on, updated_on,
			// server_ip and password are stored as returned and may be null.
			this.setProtocol(rs.getString("protocol") == null ? "" : rs.getString("protocol").trim());
			this.setSessionStatus(rs.getInt("session_status"));
			this.setCreatedOn(rs.getString("created_on"));
			this.setUpdatedOn(rs.getString("updated_on"));
			this.setExtraparam(rs.getString("extraparam") == null ? "" : rs
					.getString("extraparam").trim());
			this.setInstanceId(rs.getInt("instance_id"));
			this.setCurInstance(rs.getInt("cur_instance"));
			this.setBindType(rs.getInt("bind_type"));
			this.setServerIP(rs.getString("server_ip"));
			this.setServerPort(rs.getInt("server_port"));

			this.setSysID(rs.getString("system_id") == null ? "" : rs.getString(
					"system_id").trim());

			this.setPassword(rs.getString("password"));


			this.setSysType(rs.getString("system_type") == null ? "" : rs
					.getString("system_type").trim());

			this.setAddrRange(rs.getString("address_range") == null ? "" : rs
					.getString("address_range").trim());

			return true;

		}
		catch (SQLException ex)
		{
			ex.printStackTrace();
			return false;
		}
	}

	public String toXML()
	{
		StringBuffer buf = new StringBuffer();
		// If anything in the block throws, the empty catch lets the method return what was
		// appended so far, which may lack the closing tag.
		try
		{
			buf.append("<esme-session>\r\n");
			GWUtil.addXMLTag(buf, "esme-id", this.m_nEsmeId);
			GWUtil.addXMLTag(buf, "session-id", this.m_nSessionId);
			GWUtil.addXMLTag(buf, "protocol", this.m_strProtocol);
			GWUtil.addXMLTag(buf, "session-status", this.getSessionStatus());
			GWUtil.addXMLTag(buf, "created-on",	this.m_strCreatedOn);			
			// URL-encoding keeps characters such as & and < in extraparam from breaking the XML:
			// "a b&c" is written as "a+b%26c", and setValue decodes it back.
			GWUtil.addXMLTag(buf, "extraparam",
					URLEncoder.encode(m_strExtraParams, "UTF-8"));
			GWUtil.addXMLTag(buf, "updated-on", this.m_strUpdatedOn);
			GWUtil.addXMLTag(buf, "instance-id", this.m_nInstanceId);
			GWUtil.addXMLTag(buf, "cur-instance", this.m_nCurInstance);
			GWUtil.addXMLTag(buf, "bind-type", this.m_nBindType);
			GWUtil.addXMLTag(buf, "addrRange", this.addrRange);
			GWUtil.addXMLTag(buf, "serverip", this.serverIP);
			GWUtil.addXMLTag(buf, "serverport", this.serverPort);
			GWUtil.addXMLTag(buf, "systemid", this.sysID);
			GWUtil.addXMLTag(buf, "sys-type", this.sysType);
			GWUtil.addXMLTag(buf, "password", this.password);

			buf.append("</esme-session>");
		}
		catch (Exception ex)
		{

		}

		return buf.toString();
	}

	/**
	 * @return the esmeId
	 */
	public int getEsmeId()
	{
		return m_nEsmeId;
	}

	/**
	 * @param m_nEsmeId
	 *            the esmeId to set
	 */
	public void setEsmeId(int m_nEsmeId)
	{
		this.m_nEsmeId = m_nEsmeId;
	}

	/**
	 * @return the sessionId
	 */
	public int getSessionId()
	{
		return m_nSessionId;
	}

	/**
	 * @param m_nSessionId
	 *            the sessionId to set
	 */
	public void setSessionId(int m_nSessionId)
	{
		this.m_nSessionId = m_nSessionId;
	}

	/**
	 * @return the protocol
	 */
	public String getProtocol()
	{
		return m_strProtocol;
	}

	/**
	 * @param m_strProtocol
	 *            the protocol to set
	 */
	public void setProtocol(String m_strProtocol)
	{
		this.m_strProtocol = m_strProtocol;
	}

	/**
	 * @return the session status
	 */
	public int getSessionStatus()
	{
		return m_nSessionStatus;
	}

	/**
	 * @param m_nSessionStatus
	 *            the session status to set
	 */
	public void setSessionStatus(int m_nSessionStatus)
	{
		this.m_nSessionStatus = m_nSessionStatus;
	}

	/**
	 * @return the createdOn
	 */
	public String getCreatedOn()
	{
		return m_strCreatedOn;
	}

	/**
	 * @param m_strCreatedOn
	 *            the createdOn to set
	 */
	public void setCreatedOn(String m_strCreatedOn)
	{
		this.m_strCreatedOn = m_strCreatedOn;
	}

	/**
	 * @return the updatedOn
	 */
	public String getUpdatedOn()
	{
		return m_strUpdatedOn;
	}

	/**
	 * @param m_strUpdatedOn
	 *            the updatedOn to set
	 */
	public void setUpdatedOn(String m_strUpdatedOn)
	{
		this.m_strUpdatedOn = m_strUpdatedOn;
	}
	/**
	 * @return the instanceId
	 */
	public int getInstanceId()
	{
		return m_nInstanceId;
	}
	/**
	 * @param m_nInstanceId the instanceId to set
	 */
	public void setInstanceId(int m_nInstanceId)
	{
		this.m_nInstanceId = m_nInstanceId;
	}
	/**
	 * @return the bindType
	 */
	public int getBindType()
	{
		return m_nBindType;
	}
	/**
	 * @param m_nBindType the bindType to set
	 */
	public void setBindType(int m_nBindType)
	{
		// Any int is stored here; nothing checks it against the three ESME_BIND_TYPE constants.
		this.m_nBindType = m_nBindType;
	}
	/**
	 * @return the curInstance
	 */
	public int getCurInstance()
	{
		return m_nCurInstance;
	}
	/**
	 * @param n the curInstance to set
	 */
	public void setCurInstance(int n)
	{
		this.m_nCurInstance = n;
	}
	/**
	 * @return the extraparam
	 */
	public String getExtraparam()
	{
		return m_strExtraParams;
	}
	/**
	 * @param m_strExtraParams the extraparam to set
	 */
	public void setExtraparam(String m_strExtraParams)
	{
		// setValue passes the already decoded text and setValues the trimmed column, so this field
		// never holds the URL-encoded form from those paths.
		this.m_strExtraParams = m_strExtraParams;
	}

	/**
	 * @return the addrRange
	 */
	public String getAddrRange() {
		return addrRange;
	}

	/**
	 * @param addrRange the addrRange to set
	 */
	public void setAddrRange(String addrRange) {
		this.addrRange = addrRange;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the serverIP
	 */
	public String getServerIP() {
		return serverIP;
	}

	/**
	 * @param serverIP the serverIP to set
	 */
	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	/**
	 * @return the serverPort
	 */
	public int getServerPort() {
		return serverPort;
	}

	/**
	 * @param serverPort the serverPort to set
	 */
	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	/**
	 * @return the sysID
	 */
	public String getSysID() {
		return sysID;
	}

	/**
	 * @param sysID the sysID to set
	 */
	public void setSysID(String sysID) {
		this.sysID = sysID;
	}

	/**
	 * @return the sysType
	 */
	public String getSysType() {
		return sysType;
	}

	/**
	 * @param sysType the sysType to set
	 */
	public void setSysType(String sysType) {
		// From setValues this is the trimmed system_type column, or "" when that column is null.
		this.sysType = sysType;
	}
}
