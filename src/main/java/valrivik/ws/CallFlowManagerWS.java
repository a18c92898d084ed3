/*
 * Gives web-service callers one shared CallFlowManager built from the ConfigLoaderWS properties.
 * Each add, update, delete and lookup is passed straight to it with no checks of its own.
 * getInstance must succeed first, since the methods use the static manager it sets.
 */
package valrivik.ws;

import java.util.ArrayList;
import java.util.Properties;

import messaging.callflow.CallFlowBean;
import messaging.callflow.CallFlowManager;

public class CallFlowManagerWS
{
	private static CallFlowManager m_Mgr	= null;
	private static CallFlowManagerWS m_MgrWS= null;
	
	private CallFlowManagerWS(){
	}
	
	/**
	 * Returns null on any failure, including a null manager. m_MgrWS then stays null, so the next
	 * call tries again.
	 */
	public static synchronized CallFlowManagerWS getInstance()
	{
		{
			if (m_MgrWS == null)
			{
				try {
					Properties props = ConfigLoaderWS.getInstance().getProperties(); 
					if (props == null)
						return null;
					
					m_Mgr = CallFlowManager.createInstance(props);
					if (m_Mgr == null)
						return null;
					m_MgrWS = new CallFlowManagerWS();
										
				} catch (Exception e) {
					System.out.println("CallFlowManagerWS : getInstance() : Ex : " + e.getMessage());
					return null;
				}
			}			
		}	
		return m_MgrWS;		
	}
	public int addCallFlow(CallFlowBean infoBean)
	{
		return m_Mgr.addFlowDetails(infoBean);
	}
	  public int updateCallFlow(CallFlowBean infoBean)
	  {
		  return m_Mgr.updateFlowDetails(infoBean);
	  }
	  public int deleteCallFlow(String strFlowID)
	{
		return m_Mgr.deleteFlowDetails(strFlowID);
	}
	  public ArrayList<CallFlowBean> getFlowlist(String strService)
	{
		return m_Mgr.getFlows(strService);
	}
	  public CallFlowBean getFlow(String strFlowID)
	{		
		return m_Mgr.getFlow(strFlowID);
	}
	
}
