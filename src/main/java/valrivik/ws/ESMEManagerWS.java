/*
 * Turns requests to start, stop, enable and disable ESMEs, and to start and stop their sessions,
 * into status updates on shared managers, and reports each outcome as an int code. getInstance
 * builds the single object once and runs init, which loads the configuration, connects the logger
 * and creates the ESME manager, the session manager and the alert object. If init fails, the
 * cached instance is cleared, so a later call tries again. Every instance method reads the static
 * managers and logger, so all of them depend on a successful init. A result of 0 means success;
 * other values are error codes such as 107 for an unknown ESME and 108 for a disabled one.
 */
package valrivik.ws;

import java.util.Properties;

import messaging.alerts.GWAlerts;
import messaging.common.GWUtil;
import messaging.logger.Logger;

import valrivik.esme.ESMEInfo;
import valrivik.esme.ESMEManager;
import valrivik.esme.IProtocolDetails;
import valrivik.esme.SessionManager;
import valrivik.esme.protocols.CIMDDetails;
import valrivik.esme.protocols.HTTPDetails;
import valrivik.esme.protocols.SMPPDetails;
import valrivik.esme.protocols.UAPDetails;
import valrivik.esme.protocols.UCPDetails;
import valrivik.exceptions.VALRIVIKException;

public class ESMEManagerWS {

	/**
	 * Set by init and cleared when init fails; every ESME-level method starts with a lookup on it.
	 */
	static ESMEManager		m_Manager = null;
	/**
	 * Created in init next to m_Manager but never checked for null there; only startSession and
	 * stopSession use it.
	 */
	static SessionManager	m_SESManager = null;
	static ESMEManagerWS 	m_objWS = null;
	/**
	 * Created when the class loads but only connected to the log server inside init, so messages
	 * logged before that depend on the logger's unconnected state.
	 */
	static Logger			m_Logger = new Logger();
	/**
	 * Used only by the HTTP branches of startESME and stopESME to raise the start and stop alerts.
	 */
	static GWAlerts			m_AlertObj = null;

	private ESMEManagerWS(){
	}

	/**
	 * synchronized, so two first callers cannot both run init. A failed init leaves m_objWS null
	 * and returns null, and the next caller builds a fresh object and retries the whole setup.
	 */
	public static synchronized ESMEManagerWS getInstance()
	{
		if(m_objWS!=null)
			return m_objWS;
		m_objWS = new ESMEManagerWS();
		if(m_objWS.init())
			return m_objWS;
		m_objWS = null;
		return null;
	}


	/**
	 * This method initialises the ESMEManager
	 * */
	private boolean init()
	{
		try
		{
			Properties	props = ConfigLoaderWS.getInstance().getProperties();

			// A missing configuration ends the JVM with status 1 instead of letting getInstance
			// return null.
			if(props == null)
			{
				System.out.println("Loading Properties Failed. ");
				System.exit(1);
			}

			String strLogIP = props.getProperty("log.server.ip", "127.0.0.1");
			int nPort		= GWUtil.intVal(props.getProperty("log.server.port", "6009"), 6009);

			// The logger must be initialised before the first logMessage below, including the
			// failure message when the manager cannot be created.
			m_Logger.init(strLogIP, nPort, "ESMEManagerWS");
			GWUtil.setDebugLogger(m_Logger, props);

			m_Manager = ESMEManager.createInstance(props);
			// The session manager is created whatever happens to the ESME manager, and only
			// m_Manager decides success.
			m_SESManager = SessionManager.createInstance(props);
			if(m_Manager == null)
			{
				m_Manager = null;
				m_Logger.logMessage(1, "ESME Manager Failed");
				return false;
			}

			m_Logger.logMessage(8, "ESME Manager Initialized");
			// The alert object is created only after the ESME manager succeeds, so a failed init
			// leaves it as it was.
			m_AlertObj = GWAlerts.getInstance(props);
			return true;
		}
		catch(Exception ex)
		{
			m_Manager = null;
			m_Logger.logMessage(1, "Exception raised while m_Manager.init() Ex : " + ex.toString());
			return false;
		}
	}


	/**
	 * This method is used for starting the ESME with the given ESMEId
	 * */
	public int startESME(int nESMEId)
	{
		// Checks run in a fixed order: an unknown ESME gives 107, a DISABLED one 108, missing
		// protocol details 102, and an unrecognised protocol type 101. For example, a disabled
		// ESME 5 returns 108 without its status being touched.
		ESMEInfo	info = m_Manager.getESMEInfo(nESMEId);

		if(info == null)
		{
			m_Logger.logMessage(4, "Failed Starting ESME : " + nESMEId + ". Reason : ESME_DOESNT_EXIST");
			return 107;
		}
		// Only DISABLED is refused here; an ESME in any other status, including one already
		// started, is passed on to updateESMEStatus.
		if(info.getESMEStatus()==ESMEInfo.ESME_STATUS_DISABLED)
		{
			m_Logger.logMessage(4, "Failed Starting ESME : " + nESMEId + ". ESME_DISABLED");
			return 108;
		}

		IProtocolDetails	pd = info.getProtocolDetails();

		if(pd == null)
		{
			m_Logger.logMessage(4, "Failed Starting ESME : " + nESMEId + ". INVALID_PROTOCOL_DATA");
			return 102;
		}

		try
		{
			// For HTTP the status is set directly to STARTED. Bind request and response log
			// entries and alert 201106 are written around the update.
			if(pd instanceof HTTPDetails)
			{
				m_Logger.logBindReq(nESMEId,"ESME "+nESMEId+" Start Request","",0,"","",0);
				int nVal = m_Manager.updateESMEStatus(nESMEId, ESMEInfo.ESME_STATUS_STARTED);
				// Any nonzero value from updateESMEStatus is returned unchanged as this method's
				// result code.
				if(nVal == 0)
				{
					m_Logger.logMessage(8, "ESME Stared : " + nESMEId);
					m_Logger.logBindRes(nESMEId, "", "ESME "+nESMEId+" Started.", 0, "", "Resp :" + nVal, 0);
					m_AlertObj.generateAlert("201106", "ESMEClient", "ESMEID:"+info.getId(), 1, 0," ESME "+info.getId()+" Started");
					return 0;
				}
				m_Logger.logBindRes(nESMEId, "", "ESME "+nESMEId+" Failed.", 0, "", "Resp :" + nVal, 1);
				m_Logger.logMessage(4, "Failed Starting ESME : " + nESMEId + ". Error Code : " + nVal);
				return nVal;

			}
			else if(pd instanceof SMPPDetails || pd instanceof CIMDDetails || pd instanceof UAPDetails || pd instanceof UCPDetails)
			{
				// For SMPP, CIMD, UAP and UCP the ESME is only marked START_PENDING, and 0 is
				// returned as soon as that status is stored.
				int nVal = m_Manager.updateESMEStatus(nESMEId, ESMEInfo.ESME_STATUS_STARTPENDING);
				if(nVal == 0)
				{
					m_Logger.logMessage(8, "ESME Stared : " + nESMEId);
					return 0;
				}
				m_Logger.logMessage(4, "Failed Starting ESME : " + nESMEId + ". Error Code : " + nVal);
				return nVal;
			}
			else
			{
				m_Logger.logMessage(4, "Failed Starting ESME : " + nESMEId + ". INVALID_PROTOCOL");
				return 101;
			}
		}
		catch(VALRIVIKException ex)
		{
			// Only VALRIVIKException is mapped to its own code; other runtime exceptions reach the
			// caller.
			m_Logger.logMessage(4, "Failed Starting ESME : " + nESMEId + ". Error Code : " + ex.getMessage());
			return ex.getCode();
		}
	}



	/**
	 * This method stops the ESME with the given ESMEId
	 * */
	public int	stopESME(int nESMEId)
	{
		// Uses the same order of checks as startESME, with two differences: a STOPPED ESME is also
		// refused with 108, and a transmitter ESME is first checked against its alternates.
		ESMEInfo	info = m_Manager.getESMEInfo(nESMEId);
		if(info == null)
		{
			m_Logger.logMessage(4, "Failed Stopping ESME : " + nESMEId + ". Reason : ESME_DOESNT_EXIST");
			return 107;
		}
		if(info.getESMEStatus()==ESMEInfo.ESME_STATUS_DISABLED ||info.getESMEStatus()==ESMEInfo.ESME_STATUS_STOPPED )
		{
			m_Logger.logMessage(4, "Failed Stopping ESME : " + nESMEId + ". ESME_DISABLED");
			return 108;
		}
		if(info.getBindType() == ESMEInfo.ESME_BIND_TYPE_TX)
		{
			// refuse to stop while any alternate ESME is still bound
			String	strXIDs = info.getAlternateESMEs();
			if(strXIDs !=null && strXIDs.length()>0)
			{
				// Alternates are stored as a comma-separated ID list. Example: with "3,7", ID 3
				// having no record is logged and skipped; if 7 is STARTED, the method returns 202
				// before any status changes. Any exception during the checks returns 200.
				String[]		arrXIDs = strXIDs.split(",");
				if(arrXIDs != null && arrXIDs.length>0)
				{
					for(int i=0;i<arrXIDs.length;i++)
					{
						try
						{
							ESMEInfo altInfo = m_Manager.getESMEInfo(GWUtil.intVal(arrXIDs[i], 0));
							if(altInfo == null)
							{
								m_Logger.logMessage(4, "Invalid X ESMEID : "+arrXIDs[i]+" for ESMEID : " + nESMEId);
								continue;
							}
							// Only STARTED blocks the stop; an alternate in any other status,
							// pending states included, does not.
							if(altInfo.getESMEStatus() == ESMEInfo.ESME_STATUS_STARTED)
								return 202;
						}
						catch(Exception ex)
						{
							m_Logger.logMessage(4, "stopESME() Exception while checking status of X ESMEID : "+arrXIDs[i]+" for ESMEID : " + nESMEId + ". Ex : " + ex.getMessage());
							return 200;
						}
					}
				}
			}
		}


		// Unlike in startESME, the null check on the protocol details sits inside the try, though
		// it raises nothing itself.
		IProtocolDetails	pd = info.getProtocolDetails();
		try
		{
			if(pd == null)
			{
				m_Logger.logMessage(4, "Failed Stopping ESME : " + nESMEId + ". INVALID_PROTOCOL_DATA");
				return 102;
			}

			// For HTTP the status goes directly to STOPPED. Unbind log entries and alert 201105
			// are written around the update.
			if(pd instanceof HTTPDetails)
			{
				m_Logger.logUnBindReq(nESMEId,"ESME "+nESMEId+" Stop Request","",0,"","",0);
				int nVal = m_Manager.updateESMEStatus(nESMEId, ESMEInfo.ESME_STATUS_STOPPED);
				if(nVal == 0)
				{
					m_Logger.logMessage(8, "ESME Stopped  : " + nESMEId);
					m_Logger.logUnBindRes(nESMEId, "", "ESME "+nESMEId+" Stopped.", 0, "", "Resp :" + nVal, 0);
					m_AlertObj.generateAlert("201105", "ESMEClient", "ESMEID:"+info.getId(), 1, 0," ESME "+info.getId()+" Stopped");
					return 0;
				}
				m_Logger.logUnBindRes(nESMEId, "", "ESME "+nESMEId+" failed.", 0, "", "Resp :" + nVal, 1);
				m_Logger.logMessage(4, "Failed Stopping ESME : " + nESMEId + ". Error Code : " + nVal);
				return nVal;
			}
			else if(pd instanceof SMPPDetails || pd instanceof CIMDDetails || pd instanceof UAPDetails || pd instanceof UCPDetails)
			{
				// The session-based protocols are only marked STOP_PENDING, and 0 is returned once
				// that status is stored.
				int nVal = m_Manager.updateESMEStatus(nESMEId, ESMEInfo.ESME_STATUS_STOPPENDING);
				if(nVal == 0)
				{
					m_Logger.logMessage(8, "ESME Stopped  : " + nESMEId);
					return 0;
				}
				m_Logger.logMessage(4, "Failed Stopping ESME : " + nESMEId + ". Error Code : " + nVal);
				return nVal;
			}
			else
			{
				m_Logger.logMessage(4, "Failed Stopping ESME : " + nESMEId + ". INVALID_PROTOCOL");
				return 101;
			}
		}
		catch(VALRIVIKException ex)
		{
			m_Logger.logMessage(4, "Failed Stopping ESME : " + nESMEId + ". Error Code : " + ex.getMessage());
			return ex.getCode();
		}
	}

	/**
	 * This method is used for retrieving the status of given ESME
	 * */
	int			getESMEStatus(int nESMEId)
	{
		// Package-private; -1 stands for an unknown ESME, so callers must keep it apart from real
		// status values.
		ESMEInfo		info = m_Manager.getESMEInfo(nESMEId);

		if(info != null)
			return info.getESMEStatus();
		return -1;
	}

	/**
	 * This method is used for retrieving ESME Information
	 * @return ESME XML.
	 * */
	public String	getESMEInfo()
	{
		// Returns null rather than an empty wrapper when no ESMEs come back; otherwise each
		// record's XML is concatenated inside one <xml><esmes> element.
		ESMEInfo[]		info = m_Manager.getESMEInfoList("",0);
		if(info == null || info.length<=0)
			return null;

		StringBuffer	buf = new StringBuffer();
		for(int i=0;i<info.length;i++)
			buf.append(info[i].toXML());

		return "<xml><esmes>\r\n" +buf.toString() + "</esmes></xml>";
	}

	/**
	 * This method disables the given ESMEId
	 */
	public int		disableESME(int nESMEId)
	{
		// Only a STOPPED ESME may be disabled; any other status gives 204. An unknown ESME skips
		// this check, and the update's own result or exception code decides the outcome.
		ESMEInfo	info = m_Manager.getESMEInfo(nESMEId);
		if(info != null && info.getESMEStatus() != ESMEInfo.ESME_STATUS_STOPPED)
		{
			m_Logger.logMessage(4, "Disable not allowed in Current State For ESME Id : " + nESMEId);
			return 204;
		}
		try
		{
			return m_Manager.updateESMEStatus(nESMEId, ESMEInfo.ESME_STATUS_DISABLED);
		}
		catch(VALRIVIKException ex)
		{
			return ex.getCode();
		}
	}

	/**
	 * This method enables the given ESMEID
	 */
	public int		enableESME(int nESMEId)
	{
		// Enabling moves a DISABLED ESME back to STOPPED, not STARTED, so it still needs startESME
		// afterwards. Any other current status gives 204.
		ESMEInfo	info = m_Manager.getESMEInfo(nESMEId);
		if(info != null && info.getESMEStatus() != ESMEInfo.ESME_STATUS_DISABLED)
		{
			m_Logger.logMessage(4, "Enable not allowed in current state for ESME Id : " + nESMEId);
			return 204;
		}
		try
		{
			return m_Manager.updateESMEStatus(nESMEId, ESMEInfo.ESME_STATUS_STOPPED);
		}
		catch(VALRIVIKException ex)
		{
			return ex.getCode();
		}
	}

	/**
	 * This method is used for starting the given session of the given ESMEID
	 * This is valid only for SMPP, CIMD, UAP and UCP protocols
	 * */
	public int		startSession(int nESMEId, int iSessionId)
	{
		ESMEInfo	info = m_Manager.getESMEInfo(nESMEId);
		if(info == null)
		{
			m_Logger.logMessage(4, "Failed Starting Session : " + iSessionId + ". Reason ESME: " + nESMEId + " ESME_DOESNT_EXIST");
			return 107;
		}
		// Sessions cannot be started while their ESME is DISABLED or STOPPED; both cases return
		// 108.
		if(info.getESMEStatus()==ESMEInfo.ESME_STATUS_DISABLED || info.getESMEStatus()==ESMEInfo.ESME_STATUS_STOPPED)
		{
			m_Logger.logMessage(4, "Failed Starting Session : " + iSessionId + ". Reason ESME: " + nESMEId + " ESME_DISABLED");
			return 108;
		}

		IProtocolDetails	pd = info.getProtocolDetails();
		if(pd == null)
		{
			m_Logger.logMessage(4, "Failed Starting ESME : " + nESMEId + ". INVALID_PROTOCOL_DATA");
			return 102;
		}

		try
		{
			// Sessions are refused for HTTP ESMEs with 202, the same code stopESME uses when an
			// alternate is bound.
			if(pd instanceof HTTPDetails)
				return 202;
			else if(pd instanceof SMPPDetails || pd instanceof CIMDDetails || pd instanceof UAPDetails || pd instanceof UCPDetails)
			{
				// Passes status 11 for a start, where stopSession passes 10; SessionManager
				// interprets both values.
				int nVal = m_SESManager.updateSessionStatus(nESMEId, iSessionId, 11);
				if(nVal == 0)
				{
					m_Logger.logMessage(8, "ESME "+nESMEId+" Session "+iSessionId+" Stared");
					return 0;
				}
				m_Logger.logMessage(4, "Failed Starting ESME : " + nESMEId + ". Session "+iSessionId+" Error Code : " + nVal);
				return nVal;
			}
			else
			{
				m_Logger.logMessage(4, "Failed Starting ESME : " + nESMEId + ". Session "+iSessionId+". INVALID_PROTOCOL");
				return 101;
			}
		}
		catch(Exception ex)
		{
			m_Logger.logMessage(4, "Failed Starting ESME : " + nESMEId + ". Session "+iSessionId+". Error Code : " + ex.getMessage());
			return 200;
		}
	}


	/**
	 * This method is used to stop session with given information
	 * This is valid only for SMPP, CIMD, UAP and UCP protocols
	 * */
	public int		stopSession(int nESMEId, int iSessionId)
	{
		ESMEInfo	info = m_Manager.getESMEInfo(nESMEId);
		if(info == null)
		{
			m_Logger.logMessage(4, "Failed Stopping Session : " + iSessionId + ". Reason ESME: " + nESMEId + " ESME_DOESNT_EXIST");
			return 107;
		}
		// Only DISABLED is refused, so a session can still be stopped while its ESME is STOPPED,
		// which startSession would refuse.
		if(info.getESMEStatus()==ESMEInfo.ESME_STATUS_DISABLED)
		{
			m_Logger.logMessage(4, "Failed Stopping Session : " + iSessionId + ". Reason ESME: " + nESMEId + ". ESME_DISABLED");
			return 108;
		}

		IProtocolDetails	pd = info.getProtocolDetails();
		try
		{
			if(pd == null)
			{
				m_Logger.logMessage(4, "Failed Stopping ESME : " + nESMEId + ". INVALID_PROTOCOL_DATA");
				return 102;
			}

			if(pd instanceof HTTPDetails)
				return 202;
			else if(pd instanceof SMPPDetails || pd instanceof CIMDDetails || pd instanceof UAPDetails || pd instanceof UCPDetails)
			{
				int nVal = m_SESManager.updateSessionStatus(nESMEId, iSessionId, 10);
				if(nVal == 0)
				{
					m_Logger.logMessage(8, "ESME "+nESMEId+" Session : "+iSessionId+" Stopped");
					return 0;
				}
				m_Logger.logMessage(4, "Failed StoppingESME : " + nESMEId + ". Session "+iSessionId+". Error Code : " + nVal);
				return nVal;
			}
			else
			{
				m_Logger.logMessage(4, "Failed Stopping ESME : " + nESMEId + ". Session "+iSessionId+". INVALID_PROTOCOL");
				return 101;
			}
		}
		catch(Exception ex)
		{
			m_Logger.logMessage(4, "Failed Stopping ESME : " + nESMEId + ". Session "+iSessionId+". Error Code : " + ex.getMessage());
			return 200;
		}
	}

	public String[] getEsmes(String stroper,int type)
	{
		// Passed straight to the manager, with no logging or exception handling.
		return m_Manager.getEsmes(stroper,type);
	}
	
	public int updateESMEStatus(int esmeId,int state){
		try
		{
			// Sets any state directly, without the status checks in startESME, stopESME,
			// enableESME or disableESME; any exception becomes 200.
			return m_Manager.updateESMEStatus(esmeId, state);
		}
		catch(Exception e)
		{
			m_Logger.logMessage(4, "Failed updating ESME : " + esmeId + ". State "+state+". Error Code : " + e.getMessage());
			return 200;
		}
	}
		

}
