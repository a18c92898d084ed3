package valrivik.ws;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import valrivik.common.VALRIVIKUtil;
import valrivik.esme.ESMEInfo;
import valrivik.esme.ESMEManager;
import valrivik.esme.IProtocolDetails;
import valrivik.esme.LiveEsmeInfo;
import valrivik.esme.SessionInfo;
import valrivik.esme.SessionManager;

public class ESMEConfigWS
{
	
	static SessionManager m_SessionManager	= null;
	static ESMEManager m_ESMEManager		= null;
	static ESMEConfigWS	m_objWS				= null;
	
	private ESMEConfigWS(){
	}
	
	/**
	 * To Get Instance of this Web service 
	 * @return
	 */
	public static synchronized ESMEConfigWS getInstance()
	{
		{
			if (null == m_objWS)
			{
				try {
					//Get configuration properties
					Properties props = ConfigLoaderWS.getInstance().getProperties();
					if (null == props)
					{
						return null;
					}					
					// Both managers are built from the same properties. If either creation throws
					// or gives no manager, null is returned.
					m_ESMEManager = ESMEManager.createInstance(props);
					m_SessionManager = SessionManager.createInstance(props);
					if (null == m_ESMEManager || null == m_SessionManager)
					{
						return null;
					}
					m_objWS = new ESMEConfigWS();
				} catch (Exception e) {
					return null;
				}
			}

		}
		return m_objWS;
	}	

	/**
	 * To add ESME configuration info from its XML
	 * @return result of the add, or 104 if the XML gives no ESME
	 */
	public int addEsmeInfo(String strXML)
	{
		ESMEInfo info = m_ESMEManager.getESMEInfo(strXML);
		if (info != null)
		{
			return m_ESMEManager.addEsmeInfo(info);
		}
		return 104;		
	}
	
	/**
	 * The channel type argument replaces whatever the XML set, before the ESME is stored.
	 */
	public int addEsmeInfo(String strXML,int nChannelType)
	{
		ESMEInfo info = m_ESMEManager.getESMEInfo(strXML);
		if ( info != null )
		{
			info.setChanneltype(nChannelType);
			return m_ESMEManager.addEsmeInfo(info);
		}
		return 104;		
	}
	
	/**
	 * 
	 * @param XML for ESME as a String
	 * @return BEAN of ESME Info
	 */
	public ESMEInfo getESMEInfo(String strXML )
	{
		// Returns the parsed ESMEInfo or null; nothing is stored.
		ESMEInfo info = m_ESMEManager.getESMEInfo(strXML);
		if ( info != null )
		{
			return info;
		}		
		return null;
	}
	/**
	 * To get ESME Info
	 * @param strCnd : return collective or specific ESME
	 * @param nMaxRecords : Maximum no of info returned
	 * @return ESME list as XML
	 */
	public String getESMEInfo(String strCnd , int nMaxRecords )
	{
		ESMEInfo[] info = m_ESMEManager.getESMEInfoList(strCnd, nMaxRecords);
		if (null != info &&  info.length > 0)
		{
			StringBuilder buf = new StringBuilder();
			for(int i=0; i< info.length; ++i)
			{
				buf.append(info[i].toXML());
			}
			return "<xml><esmes>\r\n" + buf.toString() + "</esmes></xml>";
		}
		return null;
	}
	
	
	/**
	 * To get ESME Info for display
	 * @param strCnd : return collective or specific ESME
	 * @param nMaxRecords : Maximum no of info returned
	 * @return ESME list as XML
	 */
	public String getESMEInfoDisplay(String strCnd , int nMaxRecords )
	{
		// Queries through the manager's getESMEInfo list call rather than getESMEInfoList, which
		// getESMEInfo(String, int) uses. The output wrapper is the same.
		ESMEInfo[] info = m_ESMEManager.getESMEInfo(strCnd, nMaxRecords);
		if (null != info &&  info.length > 0)
		{
			StringBuilder buf = new StringBuilder();
			for(int i=0; i< info.length; ++i)
			{
				buf.append(info[i].toXML());
			}
			return "<xml><esmes>\r\n" + buf.toString() + "</esmes></xml>";
		}
		return null;
	}
	
	/**
	 * To get ESME Info for display
	 * @param strCnd : return collective or specific ESME
	 * @param nMaxRecords : Maximum no of info returned
	 * @param param : Additional fields to return
	 * @return ESME list as XML
	 */
	public String getESMEInfoDisplay(String strCnd , int nMaxRecords,ArrayList<String> param)
	{
		ESMEInfo[] info = m_ESMEManager.getESMEInfo(strCnd, nMaxRecords,param);
		if (null != info &&  info.length > 0)
		{
			StringBuilder buf = new StringBuilder();
			for(int i=0; i< info.length; ++i)
			{
				buf.append(info[i].toXML());
			}
			return "<xml><esmes>\r\n" + buf.toString() + "</esmes></xml>";
		}
		return null;
	}
	/**
	 * To get ESME information in details
	 * @param id of ESME
	 * @return
	 * null if not exists
	 */
	
	public String getESMEInfo( int nId )
	{
		ESMEInfo info = m_ESMEManager.getESMEInfo(nId);
		if (null != info)
		{
			String strXML=info.toXML();
			// A record whose toXML() is null is reported as null, the same as a missing ESME.
			if (null != strXML)
			{
				return "<xml><esmes>\r\n" + strXML + "</esmes></xml>";
			} 
		}
		return null;
	}
	/**
	 * Returns 104 when the ESME does not exist and 109 when its status is not 0. Only an ESME with
	 * status 0 is deleted.
	 */
	public int deleteESMEInfo( int nESMEId )
	{
		ESMEInfo info = m_ESMEManager.getESMEInfo(nESMEId);
		if (null != info)
		{
			if (info.getESMEStatus() == ESMEInfo.ESME_STATUS_STOPPED)
			{
				return m_ESMEManager.deleteESME(nESMEId);
			}
			return 109;
		}
		return 104;
	}
	
	/**
	 * Returns 107 when nESMEId is not found, 109 when its status is not 0, and 104 when the XML
	 * does not parse. Returns 202 when the id in the XML differs from the stored ESME's id.
	 */
	public int updateESME( String strXML, int nESMEId )
	{
		ESMEInfo info = m_ESMEManager.getESMEInfo(nESMEId);
		if ( null == info )
		{
			return 107;
		}
		
		if (info.getESMEStatus() == ESMEInfo.ESME_STATUS_STOPPED)
		{
			ESMEInfo newinfo = m_ESMEManager.getESMEInfo(strXML);
			if ( null == newinfo )
			{
				return 104;
			}
			// The check is against the stored record's id, so the XML cannot redirect the update
			// to a different ESME.
			if (info.getId() == newinfo.getId())
			{
				return 	m_ESMEManager.updateESME(newinfo);
			}
			else
			{
				return 202;
			} 
		}
		else
		{
			return 109;
		}		
	}
	
	/**
	 * Same status rule as updateESME. Returns 102 when the protocol XML does not parse, and -1 for
	 * any exception, after printing the stack trace.
	 */
	public int updateProtocolDetails(int nESMEId, String strProtocolXML  )
	{
		try
		{
			ESMEInfo info = m_ESMEManager.getESMEInfo(nESMEId);
			if ( null == info )
			{
				return 107;
			}
			
			if (info.getESMEStatus() == ESMEInfo.ESME_STATUS_STOPPED)
			{
				IProtocolDetails pd = VALRIVIKUtil.getProtocolDetail(strProtocolXML);
				if (null == pd)
				{
					return 102;
				}
				return m_ESMEManager.updateProtocolDetails(nESMEId, pd);
			}
			else
			{
				return 109;
			}		

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return -1;			
		}
	}
	public String[] getShortCodes(String strCnd )
	{
		return m_ESMEManager.getShortCodes(strCnd);
	}
	
	public String[] getESMEHandlers( )
	{
		return m_ESMEManager.getESMEHandlers();
	}
	public ArrayList getESMEHandlersList( )
	{
		return m_ESMEManager.getESMEHandlersList();
	}
	public String getESMEHandlerDetails()
	{
		return m_ESMEManager.getESMEHandlerDetails();
	}
	
	/**
	 * Both the handler class name and the description must be non-empty; otherwise 100 is
	 * returned.
	 */
	public int addESMEHandler(String strCls, String strDescription )
	{
		if( (strCls != null  && strCls.length() > 0) && (strDescription != null  && strDescription.length() > 0) )
		{
			return m_ESMEManager.addESMEHandler(strCls, strDescription);
		}
		return 100;
	}
	
	public int deleteESMEHandler(String strCls)
	{
		if( strCls != null  && strCls.length() > 0 )
		{
			return m_ESMEManager.deleteESMEHandler(strCls);
		}
		return 100;
	}
	
	public int updateRouter( int iESMEId, String strRouters )
	{
		return m_ESMEManager.updateRouter(iESMEId, strRouters);
	}
	public Hashtable<String, String>  getESMERouterList(String strCnd,int nMaxRecords)
	{
		return m_ESMEManager.getESMERouterList(strCnd,nMaxRecords);
	}
	
	public String[] getRouterNames()
	{
		return m_ESMEManager.getRouterNames();
	}
	

	/**
	 * Each parsed session goes to the manager. The first non-zero result of the manager is
	 * returned, else 0; 104 means no session was parsed.
	 */
	public int addSessionInfo(String strXML)
	{		
		SessionInfo[] info = VALRIVIKUtil.getESMESessionInfo(strXML);		
        if (null != info &&  info.length > 0)
        {
        	int nResult = 0;
        	for(int i=0; i< info.length; ++i)
			{
				SessionInfo sessionInfo = info[i];
				int nSessionResult = m_SessionManager.addSessionInfo(sessionInfo);
				if (nResult == 0)
					nResult = nSessionResult;
			}
        	return nResult;
        }
        return 104;
	}
	
	public int updateSessionInfo(String strXML)
	{		
		SessionInfo[] info = VALRIVIKUtil.getESMESessionInfo(strXML);		
        if (null != info &&  info.length > 0)
        {
        	int nResult = 0;
        	for(int i=0; i< info.length; ++i)
			{
				SessionInfo sessionInfo = info[i];
				int nSessionResult = m_SessionManager.updateSessionInfo(sessionInfo);
				if (nResult == 0)
					nResult = nSessionResult;
			}
        	return nResult;
        }
        return 104;
	}
	public int deleteSessionInfo( int iESMEId, int iSessionId )
	{
		return m_SessionManager.deleteSessionInfo(iESMEId, iSessionId);
	}
	
	public String getSessionInfo(int nESMEId )
	{
		SessionInfo[] info = m_SessionManager.getSessionInfo(nESMEId);
		if (null != info &&  info.length > 0)
		{
			StringBuilder buf = new StringBuilder();
			for(int i=0; i< info.length; ++i)
			{
				buf.append(info[i].toXML());
			}
			return "<xml><esme-sessions>" + buf.toString() + "</esme-sessions></xml>";
		}
		return null;
		
	}
	
	/**
	 * A single session is wrapped in the same esme-sessions element as the list, so callers can
	 * parse both alike.
	 */
	public String getSessionInfo(int nESMEId, int nSessionId )
	{
		SessionInfo info = m_SessionManager.getSessionInfo(nESMEId, nSessionId);
		if (null != info)
		{
			StringBuilder buf = new StringBuilder();
			buf.append(info.toXML());
			return "<xml><esme-sessions>" + buf.toString() + "</esme-sessions></xml>";
		}
		return null;
		
	}
	/**
	 * To get information of connected ESMEs with current binding session(s)
	 * @param strCnd : selection criteria
	 * @param nMaxRecords : Maximum no of info returned
	 * @return
	 * null if none found
	 */
	
	public String getLiveEsmes(String strCnd , int nMaxRecords)
	{
		// Unlike the other list methods, an empty array still yields an empty esme-details
		// wrapper. Only a null result gives null.
		LiveEsmeInfo[] info = m_ESMEManager.getLiveEsmes(strCnd,nMaxRecords);
		if (null != info)
		{
			StringBuilder buf = new StringBuilder();
			for (int i=0;i<info.length;i++)
			{
				LiveEsmeInfo liveEsmeInfo = info[i];
				buf.append(liveEsmeInfo.toXML());				
			}			
			return "<xml><esme-details>" + buf.toString() + "</esme-details></xml>";
		}
		return null;
	}
	
	public String getLiveEsmes(String strCnd , int nMaxRecords,ArrayList param)
	{
		LiveEsmeInfo[] info = m_ESMEManager.getLiveEsmes(strCnd,nMaxRecords,param);
		if (null != info)
		{
			StringBuilder buf = new StringBuilder();
			for (int i=0;i<info.length;i++)
			{
				LiveEsmeInfo liveEsmeInfo = info[i];
				buf.append(liveEsmeInfo.toXML());				
			}			
			return "<xml><esme-details>" + buf.toString() + "</esme-details></xml>";
		}
		return null;
	}
	
	public ArrayList getEsmes(String strChannel)
	{
		return m_ESMEManager.getESMEs(strChannel);
	}	
	
	public ArrayList getEsmes(String strChannel, String strOper)
	{
		return m_ESMEManager.getESMEs(strChannel,strOper);
	}
	
}
