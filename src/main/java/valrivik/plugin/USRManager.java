/*
 * Keeps one shared connection to a user store and maps MSISDNs to stored profile XML records.
 * createInstance builds the single instance and init sets up the logger, alerts, store name and
 * connector. Every later call goes through that connector, using the store name in mnpstore and
 * the MSISDN without a leading "+" as the key. Failures come back as -1 or null rather than
 * exceptions, and the lookup methods need a successful createInstance first so the connector
 * exists.
 */
package valrivik.plugin;

import imi.usr.users.IMIUSRConnectorUser;

import java.util.Properties;

import messaging.alerts.GWAlerts;
import messaging.common.GWUtil;
import messaging.logger.Logger;
import messaging.manager.UserProfile;

public class USRManager 
{
	Logger m_logger = null;
	Properties m_props = null;
	UserProfile objINFO = null;
	/**
	 * Default store name, replaced by the imsi.lookup.store property in init when it is set.
	 */
	String mnpstore = "mnp";
	GWAlerts m_objAlert = null;
	IMIUSRConnectorUser m_objIMIUSRConnector = null;

	/**
	 * Shared instance, read and written only inside createInstance, which holds the class lock.
	 */
	private static USRManager m_ObjUsrManager = null;
	
	/**
	 * Only the first call builds and initialises the instance, so only its props are used; later
	 * calls return the same object and ignore their props. When init fails, null is returned and
	 * the next call builds anew.
	 */
	public static synchronized USRManager createInstance(Properties props)
	{
		if (m_ObjUsrManager == null)
		{
			m_ObjUsrManager = new USRManager();
				
			if (m_ObjUsrManager.init(props))
			{
				return m_ObjUsrManager;
			}
			else
			{
				m_ObjUsrManager = null;
				return null;
			}
		}
		return m_ObjUsrManager;			
	}
	
	/**
	 * Sets up the logger, alerts, store name, props and connector in that order. Returns true only
	 * when the connector's own init succeeds; an exception along the way is logged and gives
	 * false.
	 */
	public boolean init(Properties props)
	{
		try
		{
			this.m_logger = new Logger();		
			
			String strIP = props.getProperty("log.server.ip", "127.0.0.1");
			// A non-numeric log.server.port throws NumberFormatException here, which the catch
			// below turns into false.
			int nPort = Integer.parseInt(props.getProperty("log.server.port", "6009"));
			m_logger.init(strIP, nPort, "USRManager");
			
			this.m_objAlert = GWAlerts.getInstance(props);
			
			mnpstore = props.getProperty("imsi.lookup.store", this.mnpstore);

			m_props = props;
			
			String strImiUSRConnectorUrl = props.getProperty("usr.connector.url");
			
			m_objIMIUSRConnector = new IMIUSRConnectorUser(strImiUSRConnectorUrl, 2);
			
			if ( m_objIMIUSRConnector.init())
			{
				System.out.println("USR Initailized.");
			}
			else
			{
				m_logger.logMessage(8, "USR initialization () failed");
				return false;
			}
			return true;
		}
		catch (Exception ex)
		{
			m_logger.print("USRManager initialization () failed | Exception : "+ ex.getMessage());
		}
		return false;
	}

	/**
	 * The profile XML is built with a "+"-prefixed MSISDN, but the store key has no "+". For
	 * example, "12345" is stored under key "12345" with "+12345" inside the XML. Returns the
	 * connector's result, or -1 on an exception.
	 */
	public int registerUser(String strMSISDN, int nOperatorId, String strMCC, String strMNC)
	{
		String strXML = null;
		strMSISDN = (strMSISDN.startsWith("+")) ? strMSISDN : "+"+strMSISDN;

		try
		{
			strXML = GWUtil.registerUserProfileXML(0,strMSISDN, nOperatorId, strMCC, strMNC);
			strMSISDN = (strMSISDN.startsWith("+")) ? strMSISDN.substring(1) : strMSISDN;
			return m_objIMIUSRConnector.setUserValue(mnpstore, strMSISDN, strXML);
		}
		
		catch (Exception ex)
		{
			m_logger.logMessage(1, "IMIUserManager registerMO() failed ex :"+ ex.getMessage());
			ex.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * Returns -1 both when no record exists for the key and on an exception; otherwise it returns
	 * the connector's delete result.
	 */
	public int deleteRegisterdUser(String strMSISDN)
	{		
		strMSISDN = (strMSISDN.startsWith("+")) ? strMSISDN.substring(1) : strMSISDN;

		try
		{
			if (m_objIMIUSRConnector.getUserValue(mnpstore, strMSISDN) == null)			
			{
				return -1;
			}
			return m_objIMIUSRConnector.deleteUser(mnpstore, strMSISDN);
		}
		
		catch (Exception ex)
		{
			m_logger.logMessage(1, "IMIUserManager deleteRegisterdUser() failed ex :"+ ex.getMessage());
			ex.printStackTrace();
			return -1;
		}
	}
	
	
	/**
	 * Reads the stored XML for the MSISDN and returns the operator id parsed from it. Gives -1
	 * when there is no record or parsing throws.
	 */
	public int getOperatorId(String strMSISDN)
	{		
		String strXML = null;
		try
		{
			strMSISDN = (strMSISDN.startsWith("+")) ? strMSISDN.substring(1) : strMSISDN;
			strXML = m_objIMIUSRConnector.getUserValue(mnpstore, strMSISDN);
		
			if (strXML == null)
			{
				return -1;
			}
			return GWUtil.parseXMLDetails(strXML).getOperatorId();
		}
		catch (Exception ex)
		{
			m_logger.logMessage(1, "getOperatorId() from MNP  MSISDN :"+strMSISDN+" |ex :"+ ex.getMessage() );
			ex.printStackTrace();
			return -1;
		}		
	}
	/**
	 * Same lookup as getOperatorId but returns the whole parsed profile, or null when there is no
	 * record or on failure.
	 */
	public UserProfile getUserProfile(String strMSISDN)
	{
		try
		{
			strMSISDN = (strMSISDN.startsWith("+")) ? strMSISDN.substring(1) : strMSISDN;
			
			String strXML = m_objIMIUSRConnector.getUserValue(mnpstore, strMSISDN);
			
			if (strXML == null)
			{
				return null;
			}
			return GWUtil.parseXMLDetails(strXML);
		}
		catch (Exception ex)
		{
			m_logger.logMessage(1, "getUserProfile() from MNP store MSISDN :"+strMSISDN+" |ex :"+ ex.getMessage() );
			ex.printStackTrace();
			return null;
		}
	}

	
}
