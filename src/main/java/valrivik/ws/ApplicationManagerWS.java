/*
 * Wraps one shared ApplicationManager for web-service callers. It turns XML text into Application
 * objects on the way in, and Application arrays into one XML string on the way out. getInstance
 * must run first: it reads the properties from ConfigLoaderWS, builds the manager, and only then
 * creates the wrapper, so every instance has a manager. Add and update calls return 100 when the
 * input is empty or does not parse to exactly one application. The delivery-receipt calls turn
 * numeric manager results into response XML through APIUtil.
 */
package valrivik.ws;

import java.util.Properties;

import messaging.APIUtil;
import messaging.app.Application;
import messaging.app.ApplicationManager;
import messaging.common.GWUtil;

public class ApplicationManagerWS 
{
	/**
	 * Set by getInstance before m_AppMgrWS is created, and used by every instance method. It is
	 * static, so all callers share one manager.
	 */
	private static ApplicationManager m_AppMgr			= null;
	private static ApplicationManagerWS m_AppMgrWS		= null;
	
	private ApplicationManagerWS(){
	}
	
	/**
	 * Synchronized so that concurrent first calls build the manager only once. Any failure returns
	 * null and leaves m_AppMgrWS null, so the next call tries again. A null ConfigLoaderWS makes
	 * the getProperties call throw, and the catch also turns that into null.
	 */
	public static synchronized ApplicationManagerWS getInstance()
	{
		{
			if (m_AppMgrWS == null)
			{
				try {
					Properties props = ConfigLoaderWS.getInstance().getProperties(); 
					if (props == null)
						return null;
					
					m_AppMgr = ApplicationManager.createInstance(props);
					if (m_AppMgr == null)
						return null;
					m_AppMgrWS = new ApplicationManagerWS();
										
				} catch (Exception e) {
					System.out.println("ApplicationManagerWS : getInstance() : Ex : " + e.getMessage());
					return null;
				}
			}			
		}	
		return m_AppMgrWS;		
	}
	
	public int addApplication(String strXML)
	{
	if(strXML != null && strXML.length() > 0)
	{
		// The XML may yield several applications. Only a result of exactly one is added; anything
		// else falls through to 100.
		Application[] objApp =  GWUtil.getMTAppInfo(strXML);
		if(objApp != null && objApp.length == 1)
		{
			return m_AppMgr.addApplication(objApp[0]);
		}
	}
	return 100;
	}
	public int addApplication(Application objApp)
	{
	if(objApp != null)
	{
		return m_AppMgr.addApplication(objApp);
	}
	return 100;
	}
	public int updateApplication(String strXML)
	{
	if(strXML != null && strXML.length() > 0)
	{
		Application[] objApp =  GWUtil.getMTAppInfo(strXML);
		if(objApp != null && objApp.length == 1)
		{
			// Success is reported as 0 as soon as this call returns; no result from the manager is
			// checked.
			m_AppMgr.updateApplication(objApp[0]);
			return 0;
		}
	}
	return 100;
	}
	public int updateApplication(Application objApp)
	{
	if(objApp != null)
	{		
		m_AppMgr.updateApplication(objApp);
		return 0;
	}
	return 100;	
	}
	public int deleteApplication(int nAppID)
	{	
		return m_AppMgr.deleteApplication(nAppID);		
	}
	
	public int deleteApplications(int nServiceId)
	{	
		return m_AppMgr.deleteApplications(nServiceId);		
	}
	
	public String getApplicationList(int nAppId,String strUpdatedOn,int nLimit)
	{
		Application[] objApp = m_AppMgr.getApplicationList(nAppId,strUpdatedOn,nLimit);
		// Gives null rather than an empty root when the manager returns nothing. For two
		// applications A and B the result is "<xml><applications>\r\n" + A.toXML() + B.toXML() +
		// "</applications></xml>".
		if(objApp != null && objApp.length > 0)
		{
			StringBuilder strBuilder = new StringBuilder();
			for(int i=0;i<objApp.length;i++)
			{
				strBuilder.append(objApp[i].toXML());
			}			
			return "<xml><applications>\r\n"+strBuilder.toString()+"</applications></xml>";			
		}
		return null;
	}
	public String getApplicationList(String strServiceId,String strChannel,String strAppID,int nLimit)
	{
		Application[] objApp = m_AppMgr.getApplicationList(strServiceId,strChannel,strAppID,nLimit);
		if(objApp != null && objApp.length > 0)
		{
			StringBuilder strBuilder = new StringBuilder();
			for(int i=0;i<objApp.length;i++)
			{
				strBuilder.append(objApp[i].toXML());
			}			
			return "<xml><applications>\r\n"+strBuilder.toString()+"</applications></xml>";			
		}
		return null;
	}
	public Application[] getApplicationList(String strXML)
	{
		return m_AppMgr.getApplicationList(strXML);
	}
	
	public String[] getApplicationIDs(String strServiceID)
	{
		return m_AppMgr.getApplicationIDs(strServiceID);	
	}
	 
	public String[] getFlowlist(int channel)
	{
		return m_AppMgr.getFlowlist(channel);
	}
	public int getApplicationId(String username, String password)
	{
		return m_AppMgr.getApplicationId(username, password); 
	}
	
	public int getApplicationId(int nChannel,int serviceId)
	{
		return m_AppMgr.getApplicationId(nChannel,serviceId); 
	}
	public String startSMSDeliveryReceiptNotification(String service,String endpoint,String interfaceName,String correlator)
	{
		StringBuffer sb = new StringBuffer();
		// Channel code 1 is passed here and 3 in the MMS variant; the call is otherwise the same.
		int nResult = m_AppMgr.startDeliveryReceiptNotification(1,service, endpoint, interfaceName, correlator);
			// Only results 0, 1003 and 1001 write to sb. Any other result leaves sb empty, so the
			// length check below falls back to the 1002 failure response.
			if(nResult == 0)
			{
				APIUtil.getResponseXMLString(sb, 0, "Success");
			}
			else if(nResult == 1003)
			{
				APIUtil.getResponseXMLString(sb, 1003,"Correlator & Service Already Exist");
			}
			else if( nResult == 1001 )
			{
				APIUtil.getResponseXMLString(sb, 1001,"Retry Again ");
			}
		if( sb.length() > 0 )
		{
			return sb.toString();
		}
			return APIUtil.getFailResponseXMLString(1002, "Operation Failed ");
	}
	
	public String stopSMSDeliveryReceiptNotification(String correlator,String service)
	{
		StringBuffer sb = new StringBuffer();
		// No channel code is passed, so this method and stopMMSDeliveryReceiptNotification make
		// the same manager call.
		boolean bResult = m_AppMgr.stopDeliveryReceiptNotification(correlator, service);
		if(bResult )
		{
			APIUtil.getResponseXMLString(sb, 0, "Success");
		}
		else 
		{
			APIUtil.getResponseXMLString(sb, 1002,"Operation Failed ");
		}
		if( sb.length() > 0 )
		{
			return sb.toString();
		}
		return APIUtil.getFailResponseXMLString(1002, "Operation Failed ");
	}

	public String startMMSDeliveryReceiptNotification(String service,String endpoint,String interfaceName,String correlator)
	{
		StringBuffer sb = new StringBuffer();
		
		int nResult = m_AppMgr.startDeliveryReceiptNotification(3,service, endpoint, interfaceName, correlator);
			if(nResult == 0)
			{
				APIUtil.getResponseXMLString(sb, 0, "Success");
			}
			else if(nResult == 1003)
			{
				APIUtil.getResponseXMLString(sb, 1003,"Correlator & Service Already Exist");
			}
			else if( nResult == 1001 )
			{
				APIUtil.getResponseXMLString(sb, 1001,"Retry Again ");
			}
		if( sb.length() > 0 )
		{
			return sb.toString();
		}
			return APIUtil.getFailResponseXMLString(1002, "Operation Failed ");
	}
	
	public String stopMMSDeliveryReceiptNotification(String correlator,String service)
	{
		StringBuffer sb = new StringBuffer();
		boolean bResult = m_AppMgr.stopDeliveryReceiptNotification(correlator, service);
		if(bResult )
		{
			APIUtil.getResponseXMLString(sb, 0, "Success");
		}
		else 
		{
			APIUtil.getResponseXMLString(sb,1002,"Operation Failed ");
		}
		if( sb.length() > 0 )
		{
			return sb.toString();
		}
		return APIUtil.getFailResponseXMLString(1002, "Operation Failed ");
	}
}
