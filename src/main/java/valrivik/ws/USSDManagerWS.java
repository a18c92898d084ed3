/*
 * Exposes a USSD routing table, held by a USSDManager, to web-service callers. Lookups come back
 * as XML text, and add, update and delete calls are passed through. getInstance must succeed
 * before any other method is used, because the instance methods all work through the static
 * manager it builds from ConfigLoaderWS properties. getXML renders each record, and the lookups
 * wrap those fragments in an outer xml element, returning null when nothing is found.
 */
package valrivik.ws;

import java.util.Properties;

import messaging.common.GWUtil;

import valrivik.router.USSDInfo;
import valrivik.router.USSDManager;

public class USSDManagerWS
{
	/**
	 * Shared by all callers; set during the first successful getInstance and read by every
	 * instance method.
	 */
	private static USSDManager m_Manager = null;
	private static USSDManagerWS m_MgrWS = null;

	private USSDManagerWS()
	{
	}

	public static synchronized USSDManagerWS getInstance()
	{
		// When properties are missing or setup throws, m_MgrWS stays null, so null is returned and
		// the next call tries the whole setup again.
		if (m_MgrWS == null)
		{
			try
			{
				Properties props = ConfigLoaderWS.getInstance().getProperties();
				
				if (props == null)
				{
					return null;
				}

				m_Manager = new USSDManager();
				
				if(m_Manager == null)
				{
					return null;
				}

				// init runs before the wrapper is created, so a failure here leaves no instance
				// published.
				m_Manager.init(props);
				m_MgrWS = new USSDManagerWS();
				
				return m_MgrWS;
			}		
			catch(Exception e)
			{
				System.out.println("USSDManagerWS : getInstance() : Ex : " + e.getMessage());
				return null;
			}		
		}

		return m_MgrWS;
	}

	public String getUSSDRouter(String strOperatorId, String strServiceCode)
	{	
		// A single match is wrapped in a routers element, whereas the list methods below use
		// ussds.
		USSDInfo ussd = m_Manager.getUSSDRouter(strOperatorId, strServiceCode);
		
		if(ussd != null)
		{
			StringBuffer buf = new StringBuffer();

			buf.append("<xml>\r\n");
			buf.append("<routers>\r\n");
	
			buf.append(getXML(ussd));
	
			buf.append("</routers>\r\n");
			buf.append("</xml>\r\n");
	
			return buf.toString();
		}
		
		return null;
	}

	public String getUSSDRouters()
	{	
		USSDInfo[] rList = m_Manager.getUSSDRouters();

		if(rList != null && rList.length > 0)
		{
			StringBuffer buf = new StringBuffer();

			buf.append("<xml>\r\n");
			buf.append("<ussds>\r\n");

			for(int i=0; i < rList.length; i++)
			{
				buf.append(getXML(rList[i]));
			}

			buf.append("</ussds>\r\n");
			buf.append("</xml>\r\n");

			return buf.toString();
		}

		return null;
	}

	public String getUSSDRouters(String strAppID)
	{	
		USSDInfo[] rList = m_Manager.getUSSDRouters(strAppID);

		if(rList != null && rList.length > 0)
		{
			StringBuffer buf = new StringBuffer();

			buf.append("<xml>\r\n");
			buf.append("<ussds>\r\n");

			for(int i=0; i < rList.length; i++)
			{
				buf.append(getXML(rList[i]));
			}

			buf.append("</ussds>\r\n");
			buf.append("</xml>\r\n");

			return buf.toString();
		}

		return null;
	}

	public int deleteUSSDInfo(String strOperatorId, String strServiceCode)
	{	
		return m_Manager.deleteUSSDInfo(strOperatorId, strServiceCode);
	}

	public int addUSSDInfo(String strOperatorId, String strServiceCode, String strAppId)
	{
		try
		{
			USSDInfo objRouter = new USSDInfo();					
			objRouter.setOperatorId(strOperatorId);
			objRouter.setShortCode(strServiceCode);
			objRouter.setAppId(strAppId);

			return m_Manager.addUSSDInfo(objRouter);
		}
		catch(Exception ex)
		{
			// Any exception while building or storing the record is reported as result code 200
			// instead of being thrown.
			return 200;
		}
	}

	public int updateUSSDInfo(String strOperatorId, String strServiceCode, String strAppId)
	{
		try
		{			
			USSDInfo objRouter = new USSDInfo();					
			objRouter.setOperatorId(strOperatorId);
			objRouter.setShortCode(strServiceCode);
			objRouter.setAppId(strAppId);

			return m_Manager.updateUSSDInfo(objRouter);
		}
		catch(Exception ex)
		{
			return 200;
		}
	}

	/**
	 * Emits one ussd element with five child tags in fixed order, each appended through
	 * GWUtil.addXMLTag; ussd must be non-null.
	 */
	public static String getXML(USSDInfo ussd)
	{
		StringBuffer buf = new StringBuffer();
		buf.append("<ussd>\r\n");
		GWUtil.addXMLTag(buf, "operator-id", ussd.getOperatorId());
		GWUtil.addXMLTag(buf, "service-code", ussd.getShortCode());
		GWUtil.addXMLTag(buf, "app-id", ussd.getAppId());
		GWUtil.addXMLTag(buf, "created-on", ussd.getCreatedOn());
		GWUtil.addXMLTag(buf, "updated-on", ussd.getUpdatedOn());
		buf.append("</ussd>\r\n");
	
		return buf.toString();
	}	
}
